/*
 * Receives each SystemLogEvent published in the Spring context and writes its model as one info
 * line. The line holds the URI, HTTP method, client address, user id and user name.
 */
package com.lc.ibps.base.framework.data.logger;

import com.lc.ibps.base.framework.data.logger.event.SystemLogEvent;
import com.lc.ibps.base.framework.data.logger.event.SystemLogModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：系统日志监听，每条系统日志记为一行
 * </pre>
 */
@Component
public class SystemLogListener {
	private static final Logger logger = LoggerFactory.getLogger(SystemLogListener.class);

	@EventListener
	public void onSystemLog(SystemLogEvent event) {
		SystemLogModel model = event.getModel();
		// A recorded exception adds ", error=" and its message. Without one the suffix is empty,
		// so the last placeholder prints nothing.
		String error = null == model.getThr() ? "" : ", error=" + model.getThr().getMessage();
		logger.info("System log: uri={}, method={}, ip={}, userId={}, userName={}{}", model.getUri(),
				model.getMethod(), model.getIp(), model.getUserId(), model.getUserName(), error);
	}
}

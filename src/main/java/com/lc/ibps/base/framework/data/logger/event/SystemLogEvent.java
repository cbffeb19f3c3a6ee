/*
 * Spring event whose source is a SystemLogModel; getModel casts that source back.
 */
package com.lc.ibps.base.framework.data.logger.event;

import org.springframework.context.ApplicationEvent;

/**
 * <pre>
 * 描述：系统日志事件
 * </pre>
 */
public class SystemLogEvent extends ApplicationEvent {
	private static final long serialVersionUID = 1L;

	public SystemLogEvent(SystemLogModel model) {
		super(model);
	}

	public SystemLogModel getModel() {
		return (SystemLogModel) getSource();
	}
}

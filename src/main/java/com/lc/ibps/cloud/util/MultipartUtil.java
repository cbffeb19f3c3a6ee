/*
 * Turns an upload-size failure into an APIResult with state 413 and a cause that quotes the
 * configured limits.
 */
package com.lc.ibps.cloud.util;

import com.lc.ibps.cloud.entity.APIResult;

import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.http.HttpStatus;
import org.springframework.web.multipart.MaxUploadSizeExceededException;

/**
 * <pre>
 * 描述：上传工具
 * </pre>
 */
public class MultipartUtil {

    /**
     * 描述：上传超限时，返回 413 与配置的上传限制
     */
    public static APIResult<Object> createWebMultipartExceptionResult(MultipartProperties properties, MaxUploadSizeExceededException exception) {
        APIResult<Object> result = new APIResult<>();
        result.setState(HttpStatus.PAYLOAD_TOO_LARGE.value());
        // The limits print through DataSize's toString in bytes, such as 1024B. message stays
        // null.
        result.setCause("The upload exceeds the limits: max-file-size " + properties.getMaxFileSize()
                + ", max-request-size " + properties.getMaxRequestSize() + ".");
        return result;
    }
}

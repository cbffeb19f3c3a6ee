/*
 * Contract for turning a secret key and ordered parameters into a signature string.
 */
package com.lc.ibps.base.framework.request.signature;

import com.lc.ibps.base.framework.model.OperatorParamter;

/**
 * <pre>
 * 描述：请求签名
 * </pre>
 */
public interface IRequestSignature {

    String signature(String secretKey, OperatorParamter[] paramters);
}

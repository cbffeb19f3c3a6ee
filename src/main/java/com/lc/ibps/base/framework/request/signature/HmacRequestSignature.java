/*
 * HMAC-SHA256 signer whose result depends on parameter order, since the pairs are joined exactly
 * as given.
 */
package com.lc.ibps.base.framework.request.signature;

import com.lc.ibps.base.framework.model.OperatorParamter;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;
import java.util.StringJoiner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：HMAC-SHA256 请求签名，以秘钥签名按顺序用“&amp;”连接的 name=value，返回十六进制
 * </pre>
 */
@Component
public class HmacRequestSignature implements IRequestSignature {
    private static final String ALGORITHM = "HmacSHA256";

    @Override
    public String signature(String secretKey, OperatorParamter[] paramters) {
        StringJoiner joiner = new StringJoiner("&");
        for (OperatorParamter paramter : paramters) {
            // Names and values are not escaped: a=1 then b=2 give "a=1&b=2", and a null value is
            // written as "null".
            joiner.add(paramter.getName() + "=" + paramter.getValue());
        }
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            // The digest is 32 bytes, so the result is always 64 hex characters; HexFormat.of()
            // writes lowercase.
            return HexFormat.of().formatHex(mac.doFinal(joiner.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Algorithm lookup and key errors become an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}

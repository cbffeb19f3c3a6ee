/*
 * Guards public provider methods annotated with @Signature against repeated identical calls.
 * before signs the method name and the non-empty arguments with the secret key and registers a
 * unique-handler validator for that signature. In delay mode it also claims the signature as a
 * Redis key with setIfAbsent. A failed check makes before return sendResult's result instead of
 * null. The validator and the signature travel from before to after or thr in
 * TransmittableThreadLocal fields, which those methods clear. On completion, delay mode keeps the
 * Redis key and gives it the annotation's value as a lifetime in milliseconds, while non-delay
 * mode deletes it through removeLocal.
 */
package com.lc.ibps.cloud.validator.aop;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.spring.annotation.AbsMethodInterceptor;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.model.OperatorParamter;
import com.lc.ibps.base.framework.request.signature.IRequestSignature;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * <pre>
 * 描述：签名验证拦截类
 * </pre>
 */
@Configuration
@ConfigurationProperties(prefix = "aop.method.signature")
public class SignatureMethodInterceptor extends AbsMethodInterceptor {
    private static final Logger logger = LoggerFactory.getLogger(SignatureMethodInterceptor.class);
    /**
     * Holds the validator created in before so that after and thr can hand it to
     * HandlerValidationUtil.processAfterInvoke.
     */
    private ThreadLocal<IHandlerValidator<UniqueHandlerValidation>> uniqueHandlerValidatorLocal = new TransmittableThreadLocal<>();
    private ThreadLocal<String> signLocal = new TransmittableThreadLocal<>(); // 用于存放签名的变量
    /**
     * When true, a duplicate is answered with a REQUEST_DUPLICATE result; when false, it is
     * answered with a success result. sendResult raises no exception in either case.
     */
    private boolean errorThrow = false;// 发生错误是否抛异常。true是；false否
    /**
     * Chooses whether the Redis key outlives the call for the annotation's duration (true) or is
     * deleted when the call ends (false).
     */
    private boolean delay = false;// 是否延时。true是；false否

    /**
     * Passed to requestSignature.signature and replaceable through setSecretKey, which Spring Boot
     * can bind from the aop.method.signature properties.
     */
    private String secretKey = "<SIGNATURE_SECRET_KEY>";

    private IRequestSignature requestSignature;

    @Autowired
    public void setRequestSignature(IRequestSignature requestSignature) {
        this.requestSignature = requestSignature;
    }

    @Override
    protected String[] defExpression() {
        return new String[]{"execution(public * com.lc.ibps..*.provider..*.*(..))"};
    }

    @Override
    protected String[] defExcludes() {
        return null;
    }

    @Override
    protected boolean hasRtn() {
        return true;
    }

    @Override
    protected Object before(MethodInvocation invocation) {
        IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;
        String sign = null;
        if (isEnabled(invocation)) {
            String secretKey = getSecretKey();
            OperatorParamter[] paramters = getOperatorParamters(invocation);
            sign = requestSignature.signature(secretKey, paramters);
            if (logger.isDebugEnabled()) {
                logger.debug("Signature is starting -> {}", sign);
            }

            // 开启校验
            uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator2(sign, "signature", null, null);
            // The validator is stored in the thread-local before validate runs, so it is set even
            // on the rejecting path.
            uniqueHandlerValidatorLocal.set(uniqueHandlerValidator);
            HandlerValidationErrors errors = uniqueHandlerValidator.validate(new String[]{sign});

            // 校验不通过，发生错误
            if (null != errors && errors.hasError()) {
                return sendResult();
            } else {
                signLocal.set(sign);
                if (isDelay()) {
                    // Stores 0 under the signature with no expiry, since the lifetime is set only
                    // in after or thr. A false reply means the key already exists.
                    Boolean ifAbsent = RedisUtil.redisTemplate.opsForValue().setIfAbsent(sign, 0);
                    // A null reply is treated like false, so the call is reported as a duplicate.
                    ifAbsent = Optional.ofNullable(ifAbsent).orElse(false);
                    if (!ifAbsent) {
                        logger.error("The time to live for key {} in {}.", sign, RedisUtil.redisTemplate.getExpire(sign, TimeUnit.MILLISECONDS));
                        logger.error("The request '{}' is duplicate of {}.", sign, getMethod(invocation));
                        return sendResult();
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void after(MethodInvocation invocation) {
        if (isEnabled(invocation)) {
            HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidatorLocal.get());
            uniqueHandlerValidatorLocal.remove();
            if (logger.isDebugEnabled()) {
                logger.debug("signature is end = {}", signLocal.get());
            }
            if (isDelay()) {
                Signature signature = getSignature(invocation);
                // Example: @Signature with value 3000 keeps the key alive for 3 seconds after the
                // call finishes, so an identical call in that window fails setIfAbsent.
                RedisUtil.redisTemplate.expire(signLocal.get(), signature.value(), TimeUnit.MILLISECONDS);
                signLocal.remove();
            } else {
                removeLocal(invocation);
            }
        }
    }

    @Override
    protected void thr(MethodInvocation invocation, Exception e) {
        // 根据配置接口是否开启验证
        boolean isOpen = isEnabled(invocation);
        if (isOpen) {// 开启
            // 出现异常执行解锁
            HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidatorLocal.get());
            uniqueHandlerValidatorLocal.remove();
            // 有异常直接执行解锁操作
            if (isDelay()) {
                Signature signature = getSignature(invocation);
                RedisUtil.redisTemplate.expire(signLocal.get(), signature.value(), TimeUnit.MILLISECONDS);
                signLocal.remove();
            } else {
                removeLocal(invocation);
            }
        }
    }

    /**
     * 描述：获取发生错误是否抛异常
     *
     * @return - true是；false否
     */
    public boolean isErrorThrow() {
        return errorThrow;
    }

    public void setErrorThrow(boolean errorThrow) {
        this.errorThrow = errorThrow;
    }

    /**
     * 描述：获取是否延时
     *
     * @return - true是；false否
     */
    public boolean isDelay() {
        return delay;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }


    /**
     * 描述：获取签名秘钥。这边使用默认的。可以根据业务的需求，获取不同的秘钥。
     *
     * @return 返回签名的秘钥。
     */
    private String getSecretKey() {
        return secretKey;
    }

    /**
     * 判断在方法上，注解开启切面
     */
    private boolean isEnabled(MethodInvocation invocation) {
        // Requires both the inherited enabled switch and a @Signature annotation on the Method
        // taken from the invocation.
        return isEnabled() && isSignaturable(invocation);
    }

    /**
     * 判断在方法上，注解验证
     */
    private boolean isSignaturable(MethodInvocation invocation) {
        // 获取方法以及标注类型，并做空判断
        Method method = invocation.getMethod();
        Annotation annotation = method.getAnnotation(Signature.class);
        return null != annotation;
    }

    /**
     * 获取在方法上的注解
     */
    private Signature getSignature(MethodInvocation invocation) {
        // 获取方法以及标注类型
        Method method = invocation.getMethod();
        return method.getAnnotation(Signature.class);
    }

    /**
     * 描述：清除存储的线程变量。
     */
    private void removeLocal(MethodInvocation invocation) {
        // Rechecks enablement, then clears the signature thread-local and deletes the Redis key
        // named by it; a blank or absent signature skips the delete.
        if (isEnabled(invocation)) {
            String sign = signLocal.get();
            signLocal.remove();
            if (StringUtil.isNotBlank(sign)) {
                RedisUtil.redisTemplate.delete(sign);
            }
        }
    }

    /**
     * 描述：重复请求时，发送返回数据<br/>
     *
     * @return 返回重复请求异常类切面方法的返回结果
     */
    private Object sendResult() {
        if (isErrorThrow()) {
            APIResult<Object> result = new APIResult<>();
            // The duplicate result carries the REQUEST_DUPLICATE code as state, and its cause is
            // the localized text under 'state.' plus that code.
            result.setState(StateEnum.REQUEST_DUPLICATE.getCode());
            result.setCause(I18nUtil.getMessage("state." + StateEnum.REQUEST_DUPLICATE.getCode()));
            return result;
        } else {
            APIResult<Object> result = new APIResult<>();
            result.setState(StateEnum.SUCCESS.getCode());
            result.setMessage("success");
            return result;
        }
    }

    /**
     * 描述：获取方法
     */
    private String getMethod(MethodInvocation invocation) {
        // 获取方法
        Method method = invocation.getMethod();
        // Example: a method save in com.example.FooProvider gives 'com.example.FooProvider.save'.
        // Overloads share this string, so only their arguments tell their signatures apart.
        String className = method.getDeclaringClass().getName();
        StringBuilder builder = new StringBuilder();
        builder.append(className).append(".").append(method.getName());
        return builder.toString();
    }


    /**
     * 返回 OperatorParamter 列表
     */
    private OperatorParamter[] getOperatorParamters(MethodInvocation invocation) {
        OperatorParamter.Builder builder = OperatorParamter.Builder.create();
        // 添加方法
        builder.add("method", getMethod(invocation));
        // 获取方法
        Method method = invocation.getMethod();
        // 获取方法的参数信息
        Parameter[] parameters = method.getParameters();
        Object[] args = invocation.getArguments();
        int len = parameters.length;
        Parameter parameter = null;
        Object arg = null;
        for (int i = 0; i < len; i++) {
            parameter = parameters[i];
            arg = args[i];
            // Arguments that BeanUtils considers empty are left out, so calls that differ only in
            // empty arguments sign identically. Names come from reflection and are synthesized as
            // arg0, arg1 and so on when the class file has no parameter names. Values whose class
            // reports primitive use toString; all others are serialized to JSON.
            if (BeanUtils.isNotEmpty(arg) && arg.getClass().isPrimitive()) {
                builder.add(parameter.getName(), arg.toString());
            } else if (BeanUtils.isNotEmpty(arg) && false == arg.getClass().isPrimitive()) {
                builder.add(parameter.getName(), JacksonUtil.toJsonString(arg));
            }
        }
        return builder.build();
    }
}

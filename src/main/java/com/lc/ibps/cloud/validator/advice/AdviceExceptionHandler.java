/*
 * Turns exceptions thrown from Spring MVC controllers into APIResult bodies. Bean-validation
 * failures, missing request parameters and oversized uploads each have their own handler, and any
 * other exception goes to the catch-all handler. The validation handlers join one message per
 * error into a single cause string, with a ';' after each message. For @Valid failures, each field
 * error's text is chosen by looking at the ConstraintViolation inside the error's source: the
 * literal default message, an i18n lookup of a {key} template, or an i18n lookup of the error
 * code. The upload handler hands the building of its result to MultipartUtil, passing the injected
 * multipart properties.
 */
package com.lc.ibps.cloud.validator.advice;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.web.context.RequestContext;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.util.MultipartUtil;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import jodd.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.http.HttpStatus;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MaxUploadSizeExceededException;

/**
 *
 * <pre>
 * 描述：全局异常处理
 * </pre>
 */
@ControllerAdvice
public class AdviceExceptionHandler {
    private static final Logger logger = LoggerFactory.getLogger(AdviceExceptionHandler.class);

    /**
     * Filled by the autowired setter and read only when building the oversized-upload result.
     */
    private MultipartProperties multipartProperties;

    @Autowired
    public void setMultipartProperties(MultipartProperties multipartProperties) {
        this.multipartProperties = multipartProperties;
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseBody
    public APIResult<Object> handleMethodArgumentNotValidException(MethodArgumentNotValidException exception) {
        if (logger.isDebugEnabled()) {
            logger.debug("Handle method argument not valid exception...");
        }
        APIResult<Object> result = new APIResult<>();
        // Validation failures are reported with state 400 and the joined messages as cause.
        result.setState(HttpStatus.BAD_REQUEST.value());
        BindingResult bindingResult = exception.getBindingResult();

        String err = buildErrorMessage(bindingResult);
        result.setCause(err);
        logger.error("Global handleMethodArgumentNotValidException:{}", err);
        return result;
    }

    /**
     * Field errors come first, in BindingResult order, followed by global errors. For example,
     * field messages 'name required' and 'age too small' plus a global 'dates overlap' give 'name
     * required;age too small;dates overlap;'. An empty binding result gives the empty string.
     */
    private String buildErrorMessage(BindingResult result) {
        StringBuilder builder = new StringBuilder();
        for (FieldError error : result.getFieldErrors()) {
            // 直接拿message
            String defaultMessage = error.getDefaultMessage();

            // 有默认错误
            if (hasDefaultMessage(error)) {
                // The template is literal text or '{}', so the already resolved default message is
                // used without lookup.
                builder.append(defaultMessage).append(";");
            } else if (hasI18nMessage(error)) {// 国际化
                // Once the first argument is dropped, placeholder {0} in the resource text
                // receives the error's second argument.
                Object[] args = createArgs(error);

                // message的结构应该为：{com.jb.encrypt.code}或其他，因为国际化中要是以花括号(“{”、“}”)作为关键字的。（这点要与hibernate的要加以区别）
                if (defaultMessage.startsWith("{") && defaultMessage.endsWith("}")) {
                    // Example: '{user.name.required}' becomes the code 'user.name.required', which
                    // is resolved with the trimmed arguments.
                    String code = defaultMessage.substring(1, defaultMessage.length() - 1);// 去除“{”、“}”
                    String message = I18nUtil.getMessage(code, args);

                    builder.append(message).append(";");
                }
                // message不是以“{”、“}”包装的。（可能手动获取了某个key的value）
                else {
                    // The template was braced but this message is not, so the message text is
                    // appended unchanged.
                    builder.append(defaultMessage).append(";");
                }
            }
            // 未设置message，则取其Error code
            else {
                // Reached when no ConstraintViolation is attached to the error, or when the
                // template contains 'constraints' but is not a braced key. The error code is
                // resolved through I18nUtil, and the default message is used when that lookup is
                // blank.
                Object[] args = createArgs(error);
                String code = I18nUtil.getMessage(error.getCode(), args);

                builder.append(StringUtil.isBlank(code) ? defaultMessage : code).append(";");
            }
        }
        // Object-level errors use their default message as is; a null message appends the text
        // 'null;'.
        for (ObjectError globalError : result.getGlobalErrors()) {
            builder.append(globalError.getDefaultMessage()).append(";");
        }
        return builder.toString();
    }

    /**
     * The first argument is dropped and the rest are passed on as message arguments. For example,
     * [field, 10, 1] becomes [10, 1]. Null, empty or single-element arguments give an empty array.
     */
    private Object[] createArgs(FieldError error) {
        Object[] arguments = error.getArguments();

        // 把第一个值去除，基本上是属性名称
        Object[] args;
        if (arguments != null && arguments.length > 1) {
            args = new Object[arguments.length - 1];
            System.arraycopy(arguments, 1, args, 0, args.length);
        } else {
            args = new Object[]{};
        }
        return args;
    }

    /**
     * 判断是否有默认值
     *
     * <ul>
     * <li>message模版不包含constraints且不是“{xxx}”结构时，有默认值</li>
     * <li>message结构为：“{}”时，有默认值</li>
     * </ul>
     *
     * @param fieldError
     */
    private boolean hasDefaultMessage(FieldError fieldError) {
        ConstraintViolation<?> constraintViolation = getConstraintViolation(fieldError);
        // Examples: 'must be set' gives true, and '{}' gives true because its length is 2.
        // '{user.name}' gives false, and so does '{javax.validation.constraints.NotNull.message}',
        // because it contains 'constraints'. A missing violation gives false.
        return BeanUtils.isNotEmpty(constraintViolation) && !constraintViolation.getMessageTemplate().contains("constraints") && !(constraintViolation.getMessageTemplate().startsWith("{") && constraintViolation.getMessageTemplate().endsWith("}") && constraintViolation.getMessageTemplate().length() > 2);
    }

    /**
     * 判断是否有国际化
     *
     * <ul>
     * <li>对于message结构已“{}”的形式，则代表国际化</li>
     * </ul>
     *
     * @param fieldError
     */
    private boolean hasI18nMessage(FieldError fieldError) {
        ConstraintViolation<?> constraintViolation = getConstraintViolation(fieldError);
        // This test is the exact condition that hasDefaultMessage excludes, so at most one of the
        // two predicates holds for an error. A braced template that contains 'constraints' is
        // routed to the i18n branch.
        return BeanUtils.isNotEmpty(constraintViolation) && constraintViolation.getMessageTemplate().startsWith("{") && constraintViolation.getMessageTemplate().endsWith("}") && constraintViolation.getMessageTemplate().length() > 2;
    }

    /**
     * 获取约束条件
     */
    private ConstraintViolation<?> getConstraintViolation(FieldError fieldError) {
        Object source;
        try {
            // ObjectError keeps the validator's original object in a private field named 'source',
            // which is read reflectively. Any reflection failure yields null, so both predicates
            // report false and the error-code branch is used.
            Field field = ObjectError.class.getDeclaredField("source");
            field.setAccessible(true);
            source = field.get(fieldError);
        } catch (Exception ex) {
            return null;
        }
        if (source instanceof ConstraintViolation) {
            return (ConstraintViolation<?>) source;
        }
        return null;
    }

    /**
     * 处理 validation 框架异常 参数校验未通过
     */
    @ExceptionHandler(ConstraintViolationException.class)
    @ResponseBody
    public APIResult<Object> handleValidatorException(ConstraintViolationException exception) {
        if (logger.isDebugEnabled()) {
            logger.debug("Handle constraint violation exception...");
        }
        APIResult<Object> result = new APIResult<>();
        result.setState(HttpStatus.BAD_REQUEST.value());
        Set<ConstraintViolation<?>> violations = exception.getConstraintViolations();
        StringBuilder errBuilder = new StringBuilder();
        // Each violation's interpolated message is used directly and the template is only logged.
        // The iteration order of the Set decides the order of the messages.
        for (ConstraintViolation<?> item : violations) {
            String messageTemplate = item.getMessageTemplate();// 默认为message，如果设置了message则为message的模版
            String message = item.getMessage();
            if (logger.isDebugEnabled()) {
                logger.debug("Message template key is {}, message is {}.", messageTemplate, message);
            }
            errBuilder.append(message).append(";");
        }
        result.setCause(errBuilder.toString());
        logger.error("Global handleValidatorException:{}", errBuilder.toString());
        return result;
    }

    /**
     * MissingServletRequestParameterException
     * <p>
     * 缺少表单参数时,抛此异常
     */
    @ExceptionHandler(MissingServletRequestParameterException.class)
    @ResponseBody
    public APIResult<Object> handleException(MissingServletRequestParameterException exception) {
        if (logger.isDebugEnabled()) {
            logger.debug("Handle MissingServletRequestParameterException...");
        }
        APIResult<Object> result = new APIResult<>();
        result.setState(HttpStatus.BAD_REQUEST.value());
        // The missing parameter's name becomes argument {0} of the message stored under 'state.'
        // plus the REQUEST_406 code.
        result.setCause(I18nUtil.getMessage("state." + StateEnum.REQUEST_406.getCode(), new Object[]{exception.getParameterName()}));
        logger.error("Global MissingServletRequestParameterException:", exception);
        return result;
    }

    /**
     * MaxUploadSizeExceededException
     * <p>
     * 上传文件过大的时，抛此异常
     */
    @ExceptionHandler(MaxUploadSizeExceededException.class)
    @ResponseBody
    public APIResult<Object> handleException(MaxUploadSizeExceededException exception) {
        if (logger.isDebugEnabled()) {
            logger.debug("Handle MaxUploadSizeExceededException...");
        }
        // State and cause come entirely from MultipartUtil, which is given the configured
        // multipart limits.
        APIResult<Object> result = MultipartUtil.createWebMultipartExceptionResult(this.multipartProperties, exception);
        logger.error("Global MaxUploadSizeExceededException:", exception);
        return result;
    }

    /**
     * handleException
     */
    @ExceptionHandler(Exception.class)
    @ResponseBody
    public APIResult<Object> handleException(Exception exception) {
        // Catches exceptions that have no more specific handler. Spring picks the handler with the
        // closest matching exception type, so the handlers above win for their own types.
        if (logger.isDebugEnabled()) {
            logger.debug("Handle Exception...");
        }
        // The current request is read only so that its parameter names can be debug-logged.
        HttpServletRequest request = RequestContext.getHttpServletRequest();
        Enumeration<String> parameterNames = request.getParameterNames();
        if (logger.isDebugEnabled()) {
            logger.debug("{}", parameterNames);
        }
        APIResult<Object> result = new APIResult<>();
        result.setState(HttpStatus.BAD_REQUEST.value());
        // Every unhandled exception is answered with state 400 and its message as cause; 'Non'
        // covers a null exception.
        result.setCause(null == exception ? "Non" : exception.getMessage());
        logger.error("Global Exception:", exception);
        return result;
    }
}

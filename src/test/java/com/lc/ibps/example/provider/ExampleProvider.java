/*
 * REST endpoints for the tests. save echoes a validated JSON name and carries Signature(2000), and
 * get echoes an id that must be at least 1. upload reports a file's size, and fail always throws.
 * Successful calls return an APIResult with state 200 and a message.
 */
package com.lc.ibps.example.provider;

import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.cloud.entity.APIResult;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <pre>
 * 描述：示例 provider 接口
 * </pre>
 */
@RestController
@Validated
public class ExampleProvider {

    /**
     * Two thousand milliseconds is the window the duplicate test expects for a repeated body.
     */
    @Signature(2000)
    @PostMapping("/example/save")
    public APIResult<Object> save(@RequestBody @Valid ExampleForm form) {
        return success("saved " + form.name);
    }

    /**
     * Min on a request parameter is enforced through method validation, which the class-level
     * Validated annotation turns on.
     */
    @GetMapping("/example/get")
    public APIResult<Object> get(@RequestParam @Min(1) Long id) {
        return success("item " + id);
    }

    @PostMapping("/example/upload")
    public APIResult<Object> upload(MultipartFile file) {
        return success("uploaded " + file.getSize() + " bytes");
    }

    @GetMapping("/example/fail")
    public APIResult<Object> fail() {
        // Throws an unchecked exception so the tests can check both the error response and the
        // logged failure.
        throw new IllegalStateException("example failure");
    }

    private APIResult<Object> success(String message) {
        APIResult<Object> result = new APIResult<>();
        result.setState(200);
        result.setMessage(message);
        return result;
    }

    public static class ExampleForm {
        @NotBlank(message = "name is required")
        public String name;
        /**
         * Size accepts null, so a form without code passes this check.
         */
        @Size(max = 8)
        public String code;
    }
}

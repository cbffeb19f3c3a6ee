/*
 * Boots the example application on a random port and checks the APIResult bodies that the global
 * exception handler produces. Validation failures give state 400 with each message ended by a
 * semicolon. An oversized upload gives 413 with the limits, and other exceptions pass their own
 * message through. Requests go through MockMvc, except the upload, which uses TestRestTemplate
 * over the real port. The last test calls the handler directly.
 */
package com.lc.ibps.cloud.validator.advice;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.example.ExampleApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class AdviceExceptionHandlerTest {
    @Autowired
    private MockMvc mvc;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private AdviceExceptionHandler handler;

    @Test
    void invalidBodyGivesEveryFieldMessage() throws Exception {
        // The body has no name and an 11-character code, so both NotBlank and Size(max = 8) on
        // ExampleForm fail, and both messages must appear.
        mvc.perform(post("/example/save").contentType(MediaType.APPLICATION_JSON).content("{\"code\":\"toolongcode\"}"))
                .andExpect(jsonPath("$.state").value(400))
                .andExpect(jsonPath("$.cause", containsString("name is required;")))
                .andExpect(jsonPath("$.cause", containsString("size must be between 0 and 8;")));
    }

    @Test
    void missingOrInvalidParameterGives400() throws Exception {
        // Without id the parameter is missing. With id 0 the Min(1) constraint fails, and its
        // default message is expected.
        mvc.perform(get("/example/get")).andExpect(jsonPath("$.state").value(400))
                .andExpect(jsonPath("$.cause").value("Required request parameter id is missing."));
        mvc.perform(get("/example/get").param("id", "0")).andExpect(jsonPath("$.state").value(400))
                .andExpect(jsonPath("$.cause").value("must be greater than or equal to 1;"));
    }

    @Test
    void oversizedUploadGives413WithTheLimits() {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // getFilename is overridden because a ByteArrayResource has no file name, and the form
        // writer sends a part as a file only when it has one.
        form.add("file", new ByteArrayResource(new byte[2048]) {
            @Override
            public String getFilename() {
                return "big.bin";
            }
        });
        // The 2048-byte part must exceed the configured file limit; the cause must quote both
        // configured limits.
        APIResult<?> result = rest.postForObject("/example/upload", form, APIResult.class);
        assertThat(result.getState()).isEqualTo(413);
        assertThat(result.getCause()).contains("1024B", "10485760B");
    }

    @Test
    void otherExceptionGivesItsMessage() throws Exception {
        // An IllegalStateException thrown by the endpoint must still map to 400, with its own
        // message as the cause.
        mvc.perform(get("/example/fail")).andExpect(jsonPath("$.state").value(400))
                .andExpect(jsonPath("$.cause").value("example failure"));
    }

    @Test
    void bindingErrorWithoutConstraintFallsBackToDefaultMessageThenGlobalErrors() {
        BindingResult binding = new BeanPropertyBindingResult(new Object(), "form");
        // One binding failure with null arguments and one rejected value with empty arguments.
        // Their codes match no message, so each must fall back to its default message.
        binding.addError(new FieldError("form", "id", "x", true, new String[]{"typeMismatch.unknown"}, null, "id is not a number"));
        binding.addError(new FieldError("form", "code", "x", false, new String[]{"rejected.unknown"}, new Object[0], "code is rejected"));
        binding.addError(new ObjectError("form", "form is inconsistent"));
        APIResult<Object> result = handler.handleMethodArgumentNotValidException(new MethodArgumentNotValidException(null, binding));
        // Expected order: field errors as added, then the global error, each followed by a
        // semicolon.
        assertThat(result.getCause()).isEqualTo("id is not a number;code is rejected;form is inconsistent;");
    }
}

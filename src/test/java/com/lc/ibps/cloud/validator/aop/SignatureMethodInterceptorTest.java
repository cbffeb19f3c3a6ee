/*
 * Exercises the duplicate-request guard on the save endpoint, which carries Signature(2000),
 * through the Redis template. In delay mode a first call leaves one key that expires within 2000
 * ms, and an identical call is rejected with the duplicate state. Delay off lets repeats pass and
 * leaves no key, and errorThrow off answers a duplicate as plain success. The last test checks the
 * UniqueHandlerValidation holds directly.
 */
package com.lc.ibps.cloud.validator.aop;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.example.ExampleApplication;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class SignatureMethodInterceptorTest {
    @Autowired
    private MockMvc mvc;
    @Autowired
    private SignatureMethodInterceptor interceptor;

    @Test
    void delayModeRejectsTheSameCallForTheAnnotationTime() throws Exception {
        String body = body();
        // Keys added by the save are found by diffing the key sets from before and after, since
        // other keys may already exist.
        Set<String> before = keys();
        save(body).andExpect(jsonPath("$.message").value("saved " + body));
        Set<String> added = keys();
        added.removeAll(before);
        assertThat(added).hasSize(1);
        // A key with no expiry or a missing key gives a negative TTL, so the range also proves the
        // key expires within the annotation's 2000 ms.
        assertThat(RedisUtil.redisTemplate.getExpire(added.iterator().next(), TimeUnit.MILLISECONDS)).isBetween(1L, 2000L);

        // The same body inside the window is rejected with REQUEST_DUPLICATE's code and this
        // cause.
        save(body).andExpect(jsonPath("$.state").value(StateEnum.REQUEST_DUPLICATE.getCode()))
                .andExpect(jsonPath("$.cause").value("Duplicate request, please try again later."));
        // A fresh body is a different call, so it passes at once.
        save(body()).andExpect(jsonPath("$.state").value(200));
    }

    @Test
    void withoutDelayTheSameCallPassesAndLeavesNoKey() throws Exception {
        // setDelay changes a shared bean, so finally restores the default for other tests.
        interceptor.setDelay(false);
        try {
            String body = body();
            Set<String> before = keys();
            save(body).andExpect(jsonPath("$.message").value("saved " + body));
            save(body).andExpect(jsonPath("$.message").value("saved " + body));
            Set<String> added = keys();
            added.removeAll(before);
            // With delay off, both saves run and neither leaves a key.
            assertThat(added).isEmpty();
        } finally {
            interceptor.setDelay(true);
        }
    }

    @Test
    void duplicateIsAnsweredAsSuccessWhenErrorThrowIsOff() throws Exception {
        // The errorThrow flag is restored in finally for the same reason as delay.
        interceptor.setErrorThrow(false);
        try {
            String body = body();
            save(body).andExpect(jsonPath("$.message").value("saved " + body));
            // The second answer is "success" rather than the "saved" text, so the duplicate did
            // not reach the method.
            save(body).andExpect(jsonPath("$.state").value(200)).andExpect(jsonPath("$.message").value("success"));
        } finally {
            interceptor.setErrorThrow(true);
        }
    }

    @Test
    void uniqueHoldBlocksOthersUntilItsOwnerReleases() {
        // Both validators use the name "test", so they compete for the same hold "test:v".
        IHandlerValidator<?> owner = HandlerValidationUtil.createUniqueHandlerValidator2("k", "test", null, null);
        IHandlerValidator<?> other = HandlerValidationUtil.createUniqueHandlerValidator2("k", "test", null, null);
        assertThat(owner.validate(new String[]{"v"}).hasError()).isFalse();
        assertThat(other.validate(new String[]{"v"}).hasError()).isTrue();
        // Releasing other frees nothing, because its validate took nothing, and the owner's hold
        // still blocks it.
        HandlerValidationUtil.processAfterInvoke(other);
        assertThat(other.validate(new String[]{"v"}).hasError()).isTrue();
        HandlerValidationUtil.processAfterInvoke(owner);
        // After the owner releases, other takes the hold. The final release frees it, because the
        // set is static and would carry the hold into later tests.
        assertThat(other.validate(new String[]{"v"}).hasError()).isFalse();
        HandlerValidationUtil.processAfterInvoke(other);
    }

    private String body() {
        // nanoTime makes each name distinct, so a key left in Redis by an earlier call cannot make
        // a first save count as a duplicate.
        return "n" + System.nanoTime();
    }

    private ResultActions save(String name) throws Exception {
        return mvc.perform(post("/example/save").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"" + name + "\"}"));
    }

    private Set<String> keys() {
        // keys("*") returns every key in the Redis database, including keys not made by this test.
        return new HashSet<>(RedisUtil.redisTemplate.keys("*"));
    }
}

/*
 * Builds a RedisTemplate in the constructor and publishes it through a public static field. Static
 * callers can use it only after this component is created.
 */
package com.lc.ibps.cloud.redis.utils;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：Redis 工具，启动时以 Boot 的连接工厂创建 redisTemplate，键为普通字符串
 * </pre>
 */
@Component
public class RedisUtil {
    public static RedisTemplate<String, Object> redisTemplate;

    public RedisUtil(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        // Only keys get the string serializer; values keep the template's default serializer.
        template.setKeySerializer(RedisSerializer.string());
        // Required because the template is built by hand rather than as a container bean, so
        // nothing else would initialize it.
        template.afterPropertiesSet();
        redisTemplate = template;
    }
}

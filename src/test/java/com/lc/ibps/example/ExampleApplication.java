/*
 * Test entry point; its component scan covers all of com.lc.ibps, so the library's components and
 * the example provider load together.
 */
package com.lc.ibps.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * <pre>
 * 描述：示例服务，其 provider 接口由本库的拦截器与全局处理包裹
 * </pre>
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}

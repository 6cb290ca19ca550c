/*
 * Starts the Spring Boot application with servlet component scanning, tk.mybatis mapper scanning
 * of com.talnero.dstask.mapper, caching, scheduling, transaction management and async execution
 * all switched on, and limits component scanning to com.talnero.dstask.
 */
package com.talnero.dstask;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import tk.mybatis.spring.annotation.MapperScan;

@ServletComponentScan
@MapperScan(basePackages = {"com.talnero.dstask.mapper"})
@EnableCaching
@EnableScheduling
@EnableTransactionManagement
@EnableAsync
@SpringBootApplication(scanBasePackages = { "com.talnero.dstask"})
public class DsApiGatewayApplication {
  // Passes the command-line arguments to SpringApplication, which builds the context from the
  // annotations above.
  public static void main(String[] args) {
    SpringApplication.run(DsApiGatewayApplication.class, args);
  }
}

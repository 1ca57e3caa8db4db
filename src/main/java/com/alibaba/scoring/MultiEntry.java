/*
 * Starts the scoring service: it loads the expected checksums, blocks until the local services
 * report ready and receive this port, and only then starts Spring with the same server.port value.
 */
package com.alibaba.scoring;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;

@EnableAutoConfiguration
@ComponentScan(basePackages = {"com.alibaba.scoring"})
public class MultiEntry {
    public static void main(String[] args) {
        String serviceName="Scoring";
        ResultController.initResultMap();
        StartingService.checkStart();
        String port=System.getProperty("server.port","8080");
        SpringApplication.run(MultiEntry.class,
                new String[] {"--spring.application.name="+serviceName,"--server.port="+port});
    }
}

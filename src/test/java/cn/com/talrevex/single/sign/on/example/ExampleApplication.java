package cn.com.talrevex.single.sign.on.example;

import cn.com.talrevex.single.sign.on.client.tool.SsoRequestTool;
import cn.com.talrevex.single.sign.on.server.InMemorySsoServer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example host app: the SSO client is loaded by its auto-configuration, and the SSO server is the
 * in-memory stand-in seeded in application.properties.
 */
@SpringBootApplication
@EnableConfigurationProperties(InMemorySsoServer.class)
@RestController
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @GetMapping("/")
    public String home() {
        return "admin " + SsoRequestTool.getLoginState().getAdminId();
    }
}

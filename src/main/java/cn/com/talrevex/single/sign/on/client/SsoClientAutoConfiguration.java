/*
 * Wires the SSO client into Spring MVC. It binds SsoProperties, scans the client packages so the
 * SsoFilterHandler beans and other client components are created, and passes the properties to
 * SsoRequestTool through a static setter. addInterceptors then registers a MobileInterceptor on
 * the mobile path patterns, followed by an SsoInterceptor on the main path patterns. The
 * SsoInterceptor gets a queue built from the injected handler list. Both interceptors keep the
 * default order, so for a path matched by both, the mobile marking runs before the SSO check.
 */
package cn.com.talrevex.single.sign.on.client;

import cn.com.talrevex.single.sign.on.client.constants.SsoProperties;
import cn.com.talrevex.single.sign.on.client.interceptor.MobileInterceptor;
import cn.com.talrevex.single.sign.on.client.interceptor.SsoFilterHandlerQueue;
import cn.com.talrevex.single.sign.on.client.interceptor.SsoInterceptor;
import cn.com.talrevex.single.sign.on.client.interceptor.handler.SsoFilterHandler;
import cn.com.talrevex.single.sign.on.client.tool.SsoRequestTool;

import java.util.List;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 单点登录客户端自动配置
 */
@Configuration
@EnableConfigurationProperties(SsoProperties.class)
@ComponentScan({"cn.com.talrevex.single.sign.on.client", "cn.com.talrevex.cloud.single.sign.on.client"})
public class SsoClientAutoConfiguration implements WebMvcConfigurer {

    private final SsoProperties ssoProperties;
    /**
     * Spring 注入时已按 getOrder() 排序
     */
    private final List<SsoFilterHandler> ssoFilterHandlers;

    // Spring supplies every SsoFilterHandler bean as the list, and that list becomes the handler
    // queue as it stands.
    public SsoClientAutoConfiguration(SsoProperties ssoProperties, List<SsoFilterHandler> ssoFilterHandlers) {
        this.ssoProperties = ssoProperties;
        this.ssoFilterHandlers = ssoFilterHandlers;
        // SsoRequestTool reads its properties on every getRequest/getResponse call, so they must
        // be set here, before any request reaches the interceptors.
        SsoRequestTool.setSsoProperties(ssoProperties);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Registered before the SSO interceptor so that SsoRequestTool.isMobile already sees the
        // mobile mark when the SSO handlers run.
        registry.addInterceptor(new MobileInterceptor()).addPathPatterns(ssoProperties.getMobilePathPatterns());
        SsoInterceptor ssoInterceptor = new SsoInterceptor();
        // The queue keeps the injected list, so handler order is whatever Spring sorted.
        ssoInterceptor.setHandleQueue(new SsoFilterHandlerQueue(ssoFilterHandlers));
        InterceptorRegistration registration = registry.addInterceptor(ssoInterceptor)
                .addPathPatterns(ssoProperties.getPathPatterns());
        // Exclusions are applied only when configured, for example /sso/index in HostSettingsTest.
        if (ssoProperties.getExcludePathPatterns() != null) {
            registration.excludePathPatterns(ssoProperties.getExcludePathPatterns());
        }
    }
}

/*
 * Guards handler calls for sign-on. Static resources pass at once; other requests are stored in
 * thread context and, unless sent as RPC, the configured home URL must parse. Requests that are
 * flagged, on a fixed path list, or mapped to a CanAccess method pass. The handler queue decides
 * the rest, and any exception ends the request with an error body.
 */
package cn.com.talrevex.single.sign.on.client.interceptor;

import cn.com.talrevex.single.sign.on.client.constants.SsoConstants;
import cn.com.talrevex.single.sign.on.client.interceptor.annotation.CanAccess;
import cn.com.talrevex.single.sign.on.client.tool.JsonRender;
import cn.com.talrevex.single.sign.on.client.tool.SsoRequestTool;

import com.google.common.collect.Sets;

import java.net.URL;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;

/**
 * sso interceptor
 * SSO系统配置拦截
 * 
 */
public class SsoInterceptor extends HandlerInterceptorAdapter {

    /**
     * Matched exactly against the request URI, which includes the context path, so "/error" passes
     * but "/app/error" or "/error/" do not.
     */
    private final static Set<String> EXCLUDE_PATHS = Sets.newHashSet();

    static {
        EXCLUDE_PATHS.add("/favicon.ico");
        EXCLUDE_PATHS.add("/monitor/check");
        EXCLUDE_PATHS.add("/swagger-ui.html");
        EXCLUDE_PATHS.add("/swagger-resources");
        EXCLUDE_PATHS.add("/swagger-resources/configuration/ui");
        EXCLUDE_PATHS.add("/v2/api-docs");
        EXCLUDE_PATHS.add("/error");
    }

    /**
     * Must be set through setHandleQueue before requests arrive, since every request that is not
     * excluded goes to it.
     */
    private SsoFilterHandlerQueue queue;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        if (handler instanceof ResourceHttpRequestHandler) {
            return true;
        }
        //将 request response 塞入线程上下文
        SsoRequestTool.setRequestInThreadLocal(request, response);
        try {
            //非远程调用时校验首页地址
            if (!"true".equals(request.getHeader("X-Rpc"))) {
                // A malformed home URL throws here, so the request is rejected before any
                // exclusion applies.
                new URL(SsoRequestTool.getHomeURL());
            }
            if (excludeSpecialRequest(request, handler)) {
                return true;
            }
            return queue.doHandler(handler);
        } catch (Exception e) {
            //是否是异步请求
            if (SsoRequestTool.isAsynchronousRequests()) {
                response.setHeader("Content-Type", "application/json;charset=UTF-8");
                response.getWriter().write(JsonRender.failResult(e).toJSONString());
            } else {
                response.setHeader("Content-Type", "text/html;charset=UTF-8");
                response.getWriter().write(e.getMessage());
            }
        }

        // Only reached after an exception; returning false stops the chain so the body written
        // above is the response.
        return false;
    }

    public void setHandleQueue(SsoFilterHandlerQueue queue) {
        this.queue = queue;
    }

    /**
     * 排除特殊请求
     */
    private Boolean excludeSpecialRequest(HttpServletRequest request, Object handler) {
        // CAN_ACCESS 标记
        Boolean accessFlag = Optional.ofNullable((Boolean) request.getAttribute(SsoConstants.CAN_ACCESS)).orElse(false);
        // 项目启动标记
        Boolean bootFlag = Optional.ofNullable((Boolean) request.getAttribute("APP_BOOT_MAPPING_MODE")).orElse(false);
        // A missing attribute counts as false; a value that is not a Boolean throws, and preHandle
        // reports that as a failure.
        if (accessFlag || bootFlag) return true;

        String url = request.getRequestURI();
        if (EXCLUDE_PATHS.contains(url)) {
            return true;
        }
        //如果是控制器
        if (handler instanceof HandlerMethod) {
            HandlerMethod method = (HandlerMethod) handler;
            // Looks only at the method, including annotations it inherits or that are
            // meta-annotated, not at the controller class.
            CanAccess canAccess = AnnotationUtils.findAnnotation(method.getMethod(), CanAccess.class);
            if (canAccess != null) {
                return true;
            }
        }
        return Boolean.FALSE;
    }
}

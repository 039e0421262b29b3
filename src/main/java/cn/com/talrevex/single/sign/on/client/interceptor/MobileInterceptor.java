/*
 * Tags each request it intercepts as mobile by setting a request attribute to true, then lets the
 * request continue.
 */
package cn.com.talrevex.single.sign.on.client.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * mobile interceptor
 * 
 */
public class MobileInterceptor extends HandlerInterceptorAdapter {

    /**
     * Attribute name under which Boolean true is stored, for later code that reads a request's
     * mobile flag.
     */
    public final static String IS_MOBILE_MARK = "mobile";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        request.setAttribute(IS_MOBILE_MARK, true);
        return super.preHandle(request, response, handler);
    }
}

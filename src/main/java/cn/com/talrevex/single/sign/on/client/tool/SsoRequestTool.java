/*
 * Gives static access to the current request and response, and to the login state stored on the
 * request. getRequest and getResponse choose their source from canDirectAccess: when it is true
 * they use Spring's RequestContextHolder, otherwise the thread-locals filled by
 * setRequestInThreadLocal. Every getter goes through ssoProperties, so setSsoProperties must run
 * first; the auto-configuration constructor does this. The login state lives as a request
 * attribute, so it ends with the request.
 */
package cn.com.talrevex.single.sign.on.client.tool;

import cn.com.talrevex.single.sign.on.client.constants.SsoProperties;
import cn.com.talrevex.single.sign.on.client.domain.dto.LoginStateDto;
import cn.com.talrevex.single.sign.on.client.interceptor.MobileInterceptor;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.WebUtils;

/**
 * 请求工具
 * 当前线程的 request / response 与登陆状态
 */
public class SsoRequestTool {

    /**
     * Read only when canDirectAccess is false.
     */
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();
    private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<>();

    /**
     * request 中储存登陆状态的标识
     */
    private static final String LOGIN_STATE = "ssoLoginState";

    private static SsoProperties ssoProperties;

    public static void setSsoProperties(SsoProperties properties) {
        ssoProperties = properties;
    }

    public static void setRequestInThreadLocal(HttpServletRequest request, HttpServletResponse response) {
        REQUEST.set(request);
        RESPONSE.set(response);
    }

    public static HttpServletRequest getRequest() {
        // With canDirectAccess false, the result is null unless setRequestInThreadLocal ran on
        // this thread.
        return ssoProperties.getCanDirectAccess() ? currentRequestAttributes().getRequest() : REQUEST.get();
    }

    public static HttpServletResponse getResponse() {
        return ssoProperties.getCanDirectAccess() ? currentRequestAttributes().getResponse() : RESPONSE.get();
    }

    private static ServletRequestAttributes currentRequestAttributes() {
        // Spring throws IllegalStateException when no request is bound to the current thread.
        return (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
    }

    /**
     * 项目首页地址
     */
    public static String getHomeURL() {
        HttpServletRequest request = getRequest();
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + ssoProperties.getRootPath();
    }

    /**
     * 当前请求的完整地址
     */
    public static String getUrl() {
        HttpServletRequest request = getRequest();
        String query = request.getQueryString();
        return query == null ? request.getRequestURL().toString() : request.getRequestURL() + "?" + query;
    }

    /**
     * 是否是异步请求
     */
    public static boolean isAsynchronousRequests() {
        // The comparison ignores case, and a missing header gives false.
        return "XMLHttpRequest".equalsIgnoreCase(getRequest().getHeader("X-Requested-With"));
    }

    public static boolean isMobile() {
        // An absent attribute gives false; only MobileInterceptor sets the mark, on the mobile
        // path patterns.
        return Boolean.TRUE.equals(getRequest().getAttribute(MobileInterceptor.IS_MOBILE_MARK));
    }

    public static String getCookie(String name) {
        Cookie cookie = WebUtils.getCookie(getRequest(), name);
        // Returns null when the request has no cookie with that name.
        return cookie == null ? null : cookie.getValue();
    }

    public static void addCookie(Cookie cookie) {
        getResponse().addCookie(cookie);
    }

    /**
     * 从 cookie 或请求参数中获取 ticket
     */
    public static String findTicket() {
        String ticket = getCookie(CookieUtil.LOGIN_COOKIE_NAME);
        // A cookie wins over a request parameter of the same name; the parameter covers the first
        // request after login, before the cookie exists.
        return ticket != null ? ticket : getRequest().getParameter(CookieUtil.LOGIN_COOKIE_NAME);
    }

    public static void setLoginState(LoginStateDto loginState) {
        // Stored per request, so one request's login never shows up in another.
        getRequest().setAttribute(LOGIN_STATE, loginState);
    }

    public static LoginStateDto getLoginState() {
        return (LoginStateDto) getRequest().getAttribute(LOGIN_STATE);
    }

    /**
     * 退出登陆
     */
    public static void outLogin() {
        // Both the ticket cookie and this request's login state are removed, so later calls in the
        // same request see no login.
        CookieUtil.deleteCookie(CookieUtil.LOGIN_COOKIE_NAME);
        getRequest().removeAttribute(LOGIN_STATE);
    }
}

/*
 * Guards requests by checking a login ticket before the business method runs. before() reads the
 * ticket from SsoRequestTool, looks it up in LoginStateCache and, on a hit, stores the login state
 * on SsoRequestTool. On a blank ticket or a cache miss it writes the not-logged-in response itself
 * and returns false. That response is JSON for asynchronous requests, or a redirect to the SSO
 * login page that carries the encoded current URL.
 */
package cn.com.talrevex.single.sign.on.client.interceptor.handler.impl;

import cn.com.talrevex.single.sign.on.client.cache.LoginStateCache;
import cn.com.talrevex.single.sign.on.client.common.exception.SsoRunTimeException;
import cn.com.talrevex.single.sign.on.client.constants.SsoProperties;
import cn.com.talrevex.single.sign.on.client.domain.dto.LoginStateDto;
import cn.com.talrevex.single.sign.on.client.interceptor.handler.SsoFilterHandler;
import cn.com.talrevex.single.sign.on.client.remoteservice.RemoteSsoService;
import cn.com.talrevex.single.sign.on.client.tool.CookieUtil;
import cn.com.talrevex.single.sign.on.client.tool.SsoRequestTool;
import cn.com.talrevex.wolf.utils.UrlUtils2;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 登陆验证
 *
 */
@Component
public class LoginFilterHandler implements SsoFilterHandler {

    private static final Logger log = LoggerFactory.getLogger(LoginFilterHandler.class);
    @Resource
    private SsoProperties ssoProperties;
    @Resource
    private RemoteSsoService remoteSsoService;

    @Resource
    private LoginStateCache loginStateCache;

    @Override
    public Boolean before(Object handler) {
        String ticket = SsoRequestTool.findTicket();
        if (StringUtils.isBlank(ticket)) {
            returnNotLogin();
            return false;
        }
        LoginStateDto loginState = verifyTicket(ticket);
        if (loginState == null) {
            returnNotLogin();
            return false;
        }
        // The login state is published only once the ticket has resolved, so code after this
        // handler never sees a state for a missing or unknown ticket.
        SsoRequestTool.setLoginState(loginState);
        return true;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    /**
     * 未登陆
     *
     * @throws SsoRunTimeException
     */
    protected void returnNotLogin() {
        try {
            // Asynchronous callers get a JSON body with code SSO:01001, success false and notLogin
            // true instead of a redirect. The content type is set before the body is written.
            if (SsoRequestTool.isAsynchronousRequests()) {
                SsoRequestTool.getResponse().setHeader("Content-Type", "application/json;charset=UTF-8");
                JSONObject model = new JSONObject();
                model.put("code", "SSO:01001");
                model.put("success", false);
                model.put("notLogin", true);
                model.put("message", "登录失效，请刷新页面");
                SsoRequestTool.getResponse().getWriter().write(model.toJSONString());
            } else {
                SsoRequestTool.getResponse().sendRedirect(getLoginRedirectUrl());
            }
        } catch (Exception e) {
            log.error("获取地址错误", e);
            throw new SsoRunTimeException(e);
        }

    }

    /**
     * The login URL is the remote SSO home URL with "/login" appended, plus a "redirect"
     * parameter. That parameter holds the already URL-encoded value from getCurrentRedirect.
     */
    private String getLoginRedirectUrl() {
        Map<String, String> params = Maps.newHashMap();
        String redirect = getCurrentRedirect();
        params.put("redirect", redirect);
        String ssoHomeUrl = remoteSsoService.findSsoHomeUrl();
        String loginUrl = ssoHomeUrl + "/login";
        return UrlUtils2.appendParams(loginUrl, params);
    }

    protected String getCurrentRedirect() {
        HttpServletRequest request = SsoRequestTool.getRequest();
        final String defaultUri = "/";
        String redirect;
        // A request for exactly "/" is sent back to the home URL plus the mobile or desktop
        // default path. Any other URI returns to the full current URL.
        if (StringUtils.equals(defaultUri, request.getRequestURI())) {
            redirect = SsoRequestTool.getHomeURL() + getDefaultRedirectUrl();
        } else {
            redirect = SsoRequestTool.getUrl();
        }
        try {
            // URLEncoder encodes with UTF-8, so spaces become "+" and "/" becomes "%2F".
            return URLEncoder.encode(redirect, "utf-8");
        } catch (Exception e) {
            throw new SsoRunTimeException(e);
        }

    }

    private String getDefaultRedirectUrl() {
        if (SsoRequestTool.isMobile()) {
            return ssoProperties.getMobileDefaultRedirectUrl();
        } else {
            return ssoProperties.getDefaultRedirectUrl();
        }
    }

    /**
     * 验证ticket
     *
     * @param ticket
     * @return
     */
    protected LoginStateDto verifyTicket(String ticket) {
        if (StringUtils.isBlank(ticket)) {
            return null;
        }
        // Verification here is only a cache lookup; remoteSsoService.verifyTicket is not called on
        // this path. A missing entry counts as not logged in.
        LoginStateDto loginState = loginStateCache.get(ticket);
        if (Objects.isNull(loginState)) {
            return null;
        }
        // 如果cookie中没有ticket，则添加到cookie中
        if (StringUtils.isBlank(SsoRequestTool.getCookie(CookieUtil.LOGIN_COOKIE_NAME))) {
            CookieUtil.setLoginCookie(ticket);
        }
        return loginState;
    }

}

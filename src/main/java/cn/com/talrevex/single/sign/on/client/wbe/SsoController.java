/*
 * Serves the /sso endpoints. ssoIndex carries @CanAccess and turns an ssoStamp into a login: it
 * fetches the ticket remotely, verifies it, stores the login state and cookie, publishes a
 * LoginSuccessEvent, then redirects. outLogin delegates to SsoRequestTool, and index sets a test
 * cookie.
 */
package cn.com.talrevex.single.sign.on.client.wbe;

import cn.com.talrevex.single.sign.on.client.common.exception.SsoException;
import cn.com.talrevex.single.sign.on.client.constants.SsoProperties;
import cn.com.talrevex.single.sign.on.client.domain.dto.LoginStateDto;
import cn.com.talrevex.single.sign.on.client.interceptor.annotation.CanAccess;
import cn.com.talrevex.single.sign.on.client.remoteservice.RemoteSsoService;
import cn.com.talrevex.single.sign.on.client.tool.CookieUtil;
import cn.com.talrevex.single.sign.on.client.tool.JsonRender;
import cn.com.talrevex.single.sign.on.client.tool.SsoRequestTool;
import cn.com.duibaboot.ext.autoconfigure.web.login.LoginSuccessEvent;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sso")
public class SsoController {

    @Resource
    private RemoteSsoService remoteSsoService;
    @Resource
    private SsoProperties properties;
    @Resource
    private ApplicationContext applicationContext;

    /**
     * 免登跳转
     *
     * @param ssoStamp
     * @return
     */
    @CanAccess
    @RequestMapping("/ssoIndex")
    public String ssoIndex(@RequestParam Long ssoStamp,
                           @RequestParam(required = false) String redirect) throws SsoException {
        // A blank ticket and an unverifiable ticket raise SsoException with different messages.
        // Nothing is stored or published unless both steps succeed.
        String ticket = remoteSsoService.findTicketByStamp(ssoStamp);
        if (StringUtils.isBlank(ticket)) {
            throw new SsoException("获取SSO通行证失败");
        }
        LoginStateDto loginState = remoteSsoService.verifyTicket(ticket);
        if (loginState == null) {
            throw new SsoException("ticket失效");
        }
        SsoRequestTool.setLoginState(loginState);
        CookieUtil.setLoginCookie(ticket);
        LoginSuccessEvent event = new LoginSuccessEvent();
        event.setSession(loginState);
        event.setRequest(SsoRequestTool.getRequest());
        event.setResponse(SsoRequestTool.getResponse());
        // The event carries the login state, the current request and response, and an expiry taken
        // from loginState.getLoginTimeout().
        event.setExpirationTime(loginState.getLoginTimeout());
        applicationContext.publishEvent(event);
        // A null or non-local redirect falls back to the desktop default URL, even on mobile,
        // unlike LoginFilterHandler.
        return "redirect:" + Optional.ofNullable(redirect).filter(SsoController::isLocalRedirect)
                .orElse(properties.getDefaultRedirectUrl());
    }

    /**
     * "/a/b" is accepted because it has no scheme and no authority. "//evil/x" has an authority
     * but no scheme, so the http check rejects it. An http(s) URL passes only if its host equals
     * the home host, ignoring case; "javascript:x" and unparseable input return false.
     */
    public static boolean isLocalRedirect(String redirect) {
        try {
            URI target = new URI(redirect);
            if (target.getScheme() == null && target.getRawAuthority() == null) {
                return !redirect.startsWith("//");
            }
            if (!"http".equalsIgnoreCase(target.getScheme()) && !"https".equalsIgnoreCase(target.getScheme())) {
                return false;
            }
            URI home = new URI(SsoRequestTool.getHomeURL());
            return target.getHost() != null && target.getHost().equalsIgnoreCase(home.getHost());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * 退出
     *
     * @return
     */
    @ResponseBody
    @RequestMapping("/outLogin")
    public JsonRender outLogin() {
        SsoRequestTool.outLogin();
        return JsonRender.successResult();
    }

    @RequestMapping("/index")
    @ResponseBody
    public String index() {
        // The cookie has no path set, a max age of 1000 seconds, and the response body is the
        // literal "test".
        Cookie cookie = new Cookie("single", "9999");
        cookie.setMaxAge(1000);
        SsoRequestTool.getResponse().addCookie(cookie);
        return "test";
    }


}

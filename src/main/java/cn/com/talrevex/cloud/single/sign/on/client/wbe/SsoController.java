/*
 * Serves the client side of single sign-on under /ssoApp123: logging in with a stamp, logging the
 * current user out, and evicting tickets when a logout is broadcast. Login turns the stamp into a
 * ticket and then into a login state through RemoteSsoService, stores the state on the request,
 * sets the login cookie and publishes a LoginSuccessEvent before redirecting. Both logout paths
 * remove tickets from the shared LoginStateCache.
 */
package cn.com.talrevex.cloud.single.sign.on.client.wbe;

import cn.com.talrevex.single.sign.on.client.cache.LoginStateCache;
import cn.com.talrevex.single.sign.on.client.domain.dto.LoginStateDto;
import cn.com.talrevex.single.sign.on.client.domain.request.OutLoginParam;
import cn.com.talrevex.single.sign.on.client.remoteservice.RemoteSsoService;
import cn.com.talrevex.single.sign.on.client.common.exception.SsoException;
import cn.com.talrevex.single.sign.on.client.constants.SsoProperties;
import cn.com.talrevex.single.sign.on.client.interceptor.annotation.CanAccess;
import cn.com.talrevex.single.sign.on.client.tool.CookieUtil;
import cn.com.talrevex.single.sign.on.client.tool.JsonRender;
import cn.com.talrevex.single.sign.on.client.tool.SsoRequestTool;
import cn.com.duibaboot.ext.autoconfigure.web.login.LoginSuccessEvent;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The explicit bean name keeps this controller apart from the other SsoController class whose
 * isLocalRedirect it uses, since both would otherwise get the same default bean name.
 */
@Controller("cloudSsoController")
@RequestMapping("/ssoApp123")
public class SsoController {

    private static final Logger log = LoggerFactory.getLogger(SsoController.class);

    @Resource
    private RemoteSsoService remoteSsoService;

    @Resource
    private SsoProperties properties;

    @Resource
    private ApplicationContext applicationContext;

    /**
     * Both logout endpoints evict tickets from this cache.
     */
    @Resource
    private LoginStateCache loginStateCache;
    @Resource
    private Environment environment;

    /**
     * 拿门票进门
     * @param ssoStamp sso通行证
     * @param redirect 跳转地址
     * @return 跳转
     * @throws SsoException e
     */
    @CanAccess
    @RequestMapping("/ssoIndex")
    public String ssoIndex(@RequestParam Long ssoStamp, @RequestParam(required = false) String redirect) throws SsoException {

        //拿到门票
        String ticket = this.remoteSsoService.findTicketByStamp(ssoStamp);

        // A null, empty or whitespace-only ticket stops the login before verification is
        // attempted.
        if (StringUtils.isBlank(ticket)) {
            throw new SsoException("获取SSO通行证失败");
        }

        //验票
        LoginStateDto loginState = remoteSsoService.verifyTicket(ticket);

        // If verification returns no state, the login stops here, so no cookie is set and no event
        // is published.
        if (loginState == null) {
            throw new SsoException("ticket失效");
        }

        //设置门票信息
        SsoRequestTool.setLoginState(loginState);
//      放入登陆cookie
        CookieUtil.setLoginCookie(ticket);

//        发送登陆消息
        LoginSuccessEvent loginSuccessEvent=new LoginSuccessEvent();
        // The event carries the login state together with the current request and response; its
        // expiration, 60*60*24*540 = 46,656,000, is 540 days counted in seconds.
        loginSuccessEvent.setSession(loginState);
        loginSuccessEvent.setRequest(SsoRequestTool.getRequest());
        loginSuccessEvent.setResponse(SsoRequestTool.getResponse());
//        540天
        loginSuccessEvent.setExpirationTime(60*60*24*540);
        applicationContext.publishEvent(loginSuccessEvent);

        // The given redirect is used only if it is present and isLocalRedirect accepts it.
        // Otherwise, for example when no redirect is passed, the configured default redirect URL
        // is used.
        return "redirect:" + Optional.ofNullable(redirect)
                .filter(cn.com.talrevex.single.sign.on.client.wbe.SsoController::isLocalRedirect)
                .orElse(properties.getDefaultRedirectUrl());

    }

    /**
     * 退出登录
     *
     * @param redirect 要跳转的地址
     */
    @RequestMapping("/outLogin")
    @ResponseBody
    @CanAccess
    public JsonRender<Void> outLogin(@RequestParam(defaultValue = "/") String redirect) {
        log.info("退出登录redirect:{}", redirect);
        String ticket = SsoRequestTool.findTicket();
        // The single ticket is wrapped in a list because invalidateAll takes a collection. The
        // local entry is dropped before the remote service is told about the logout.
        loginStateCache.invalidateAll(Lists.newArrayList(ticket));
        remoteSsoService.outLogin(ticket);
        return JsonRender.success();
    }

    /**
     * 单点登出
     *
     * @param param 参数
     * @return s
     */
    @CanAccess
    @ResponseBody
    @RequestMapping("/logout")
    public JsonRender<Map<String, String>> logout(@RequestBody @Valid OutLoginParam param) {
        // Every ticket in the validated body is evicted locally, and the reply identifies which
        // application instance handled it.
        loginStateCache.invalidateAll(param.getTickets());
        HashMap<String, String> appInfo = Maps.newHashMap();
        // If a property is missing, its entry defaults to an empty string rather than being left
        // out.
        appInfo.put("name", environment.getProperty("spring.application.name", ""));
        appInfo.put("port", environment.getProperty("server.port", ""));
        try {
            appInfo.put("ip", InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException e) {
            // When the host address can't be resolved, the error is logged and the reply is still
            // sent, just without an ip entry.
            log.error("获取本地ip失败", e);
        }
        return JsonRender.success(appInfo);
    }
}

/*
 * Boots the example app with an exclude pattern, a mobile pattern, canDirectAccess and one host
 * handler, then checks that each setting changes routing. /sso/index passes without a ticket, / is
 * treated as mobile, and StopHandler can end a request after the login check has passed.
 */
package cn.com.talrevex.single.sign.on.client;

import static cn.com.talrevex.single.sign.on.client.LoginGateTest.loginRedirect;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.com.talrevex.single.sign.on.client.interceptor.handler.SsoFilterHandler;
import cn.com.talrevex.single.sign.on.client.tool.SsoRequestTool;
import cn.com.talrevex.single.sign.on.example.ExampleApplication;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * can-direct-access=true makes SsoRequestTool read the request from RequestContextHolder, which
 * StopHandler uses.
 */
@SpringBootTest(classes = {ExampleApplication.class, HostSettingsTest.StopHandler.class}, properties = {
        "talrevex.sso.exclude-path-patterns=/sso/index",
        "talrevex.sso.mobile-path-patterns=/",
        "talrevex.sso.can-direct-access=true"})
@AutoConfigureMockMvc
class HostSettingsTest {

    /**
     * A host's own handler, ordered after the login check, that stops requests carrying X-Stop.
     */
    static class StopHandler implements SsoFilterHandler {

        @Override
        public Boolean before(Object handler) {
            // Any X-Stop value, even an empty one, makes this return false and stops the queue.
            return SsoRequestTool.getRequest().getHeader("X-Stop") == null;
        }

        @Override
        public int getOrder() {
            // The last test shows this runs after the login check, since a request without a
            // ticket still gets the login redirect.
            return 1;
        }
    }

    @Autowired
    private MockMvc mvc;

    @Test
    void excludePathPatternsPassWithoutTicket() throws Exception {
        // The excluded path reaches the controller with no ticket at all.
        mvc.perform(get("/sso/index")).andExpect(content().string("test"));
    }

    @Test
    void mobileHomeRedirectsToMobileDefault() throws Exception {
        // For a mobile path, the redirect target is a home-based address with an explicit :80, not
        // the request URL.
        mvc.perform(get("/")).andExpect(redirectedUrl(loginRedirect("http://localhost:80/mobile/index")));
    }

    @Test
    void hostHandlerRunsInItsOrderAndStopsTheRequest() throws Exception {
        // Without a ticket, the login check answers with a 302 before StopHandler runs.
        mvc.perform(get("/").header("X-Stop", "1")).andExpect(status().isFound());
        // With a verified ticket, StopHandler stops the request, so the status is 200 with an
        // empty body and the controller never runs.
        mvc.perform(get("/").header("X-Stop", "1").cookie(new Cookie("sso_ticket", "ticket-1")))
                .andExpect(status().isOk())
                .andExpect(content().string(""));
    }
}

/*
 * Checks the SSO gate with default settings. A page request without a verified ticket is
 * redirected to the SSO server's login page, with the current address URL-encoded as redirect. An
 * Ajax request gets a not-login JSON body instead. A verified ticket reaches the handler. Static
 * resources, fixed exclude paths, @CanAccess handlers and requests marked with CAN_ACCESS pass
 * without a ticket.
 */
package cn.com.talrevex.single.sign.on.client;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.com.talrevex.single.sign.on.client.constants.SsoConstants;
import cn.com.talrevex.single.sign.on.example.ExampleApplication;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
class LoginGateTest {

    static String loginRedirect(String current) {
        return "http://localhost:8080/sso-server/login?redirect=" + URLEncoder.encode(current, StandardCharsets.UTF_8);
    }

    @Autowired
    private MockMvc mvc;

    @Test
    void pageWithoutValidTicketRedirectsToSsoLogin() throws Exception {
        // The query string is kept in the redirect target.
        mvc.perform(get("/sso/index?a=1"))
                .andExpect(status().isFound())
                .andExpect(redirectedUrl(loginRedirect("http://localhost/sso/index?a=1")));
        // A ticket the server does not verify is handled like no ticket at all.
        mvc.perform(get("/sso/index").cookie(new Cookie("sso_ticket", "refused-ticket")))
                .andExpect(redirectedUrl(loginRedirect("http://localhost/sso/index")));
        // For / the target is the home URL with :80 written out, unlike /sso/index, whose request
        // URL leaves the default port out.
        mvc.perform(get("/")).andExpect(redirectedUrl(loginRedirect("http://localhost:80/")));
    }

    @Test
    void asynchronousRequestWithoutTicketGetsNotLoginJson() throws Exception {
        // An Ajax request gets 200 with a JSON body carrying code SSO:01001 and notLogin true,
        // instead of a 302 the browser script could not follow.
        mvc.perform(get("/sso/index").header("X-Requested-With", "XMLHttpRequest"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value("SSO:01001"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.notLogin").value(true))
                .andExpect(jsonPath("$.message").value("登录失效，请刷新页面"));
    }

    @Test
    void validTicketRunsTheHandler() throws Exception {
        // A verified cookie ticket reaches the handler. The handler sets cookie single=9999, and
        // no new sso_ticket cookie is sent because the ticket already came as one.
        mvc.perform(get("/sso/index").cookie(new Cookie("sso_ticket", "ticket-1")))
                .andExpect(content().string("test"))
                .andExpect(cookie().value("single", "9999"))
                .andExpect(cookie().doesNotExist("sso_ticket"));
        // a ticket that came without the cookie gets it set
        mvc.perform(get("/").param("sso_ticket", "ticket-1"))
                .andExpect(content().string("admin 1"))
                .andExpect(cookie().value("sso_ticket", "ticket-1"));
    }

    /**
     * Each case passes the gate, so its status comes from what follows: 404 for a missing
     * resource, 500 from /error and 400 from ssoIndex without ssoStamp.
     */
    @Test
    void passesWithoutTicket() throws Exception {
        // static resource
        mvc.perform(get("/missing.css")).andExpect(status().isNotFound());
        // fixed exclude path
        mvc.perform(get("/error")).andExpect(status().isInternalServerError());
        // @CanAccess handler: reached, and a missing ssoStamp is a bad request
        mvc.perform(get("/sso/ssoIndex")).andExpect(status().isBadRequest());
        // The CAN_ACCESS request attribute alone is enough to pass without a ticket.
        mvc.perform(get("/sso/index").requestAttr(SsoConstants.CAN_ACCESS, true)).andExpect(content().string("test"));
    }
}

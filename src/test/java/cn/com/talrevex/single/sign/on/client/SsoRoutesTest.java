/*
 * Exercises the client's own routes under /sso and under the cloud prefix /ssoApp123: stamp login,
 * out-login and single sign-out. They run against the InMemorySsoServer bean, which is seeded from
 * the sso-server properties. Application events are recorded so the LoginSuccessEvent of a stamp
 * login can be inspected. All methods share one application context, so each test that ends a
 * ticket uses its own ticket.
 */
package cn.com.talrevex.single.sign.on.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.com.duibaboot.ext.autoconfigure.web.login.LoginSuccessEvent;
import cn.com.talrevex.single.sign.on.client.domain.dto.LoginStateDto;
import cn.com.talrevex.single.sign.on.example.ExampleApplication;
import cn.com.talrevex.single.sign.on.server.InMemorySsoServer;

import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.util.NestedServletException;

/**
 * Recorded events are scoped to each test method, so loginEvent only sees the current test's
 * login.
 */
@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
@RecordApplicationEvents
class SsoRoutesTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private ApplicationEvents events;
    @Autowired
    private InMemorySsoServer ssoServer;

    /**
     * orElseThrow fails the test when no LoginSuccessEvent was published.
     */
    private LoginSuccessEvent loginEvent() {
        return events.stream(LoginSuccessEvent.class).findFirst().orElseThrow();
    }

    @Test
    void stampLoginSetsCookiePublishesEventAndRedirectsLocally() throws Exception {
        // Stamp 1001 resolves to ticket-1, which is set as the cookie; a relative redirect is
        // followed as given.
        mvc.perform(get("/sso/ssoIndex").param("ssoStamp", "1001").param("redirect", "/sso/index"))
                .andExpect(redirectedUrl("/sso/index"))
                .andExpect(cookie().value("sso_ticket", "ticket-1"));
        // The event's session is the verified LoginStateDto, here admin 1.
        assertEquals(1L, ((LoginStateDto) loginEvent().getSession()).getAdminId());
        // A stamp login through /sso reports an expiry of 7200 seconds, that is 2 hours.
        assertEquals(7200, loginEvent().getExpirationTime());
        // A redirect to another host is not followed; the response goes to / instead.
        mvc.perform(get("/sso/ssoIndex").param("ssoStamp", "1001").param("redirect", "https://elsewhere.test/x"))
                .andExpect(redirectedUrl("/"));
    }

    @Test
    void stampLoginFailures() {
        // Stamp 5 yields no ticket, so the handler throws. MockMvc wraps the exception in
        // NestedServletException, and getCause gives back the handler's message.
        assertEquals("获取SSO通行证失败", assertThrows(NestedServletException.class,
                () -> mvc.perform(get("/sso/ssoIndex").param("ssoStamp", "5"))).getCause().getMessage());
        // Stamp 1009 yields a ticket that verification refuses, which produces a different
        // message.
        assertEquals("ticket失效", assertThrows(NestedServletException.class,
                () -> mvc.perform(get("/sso/ssoIndex").param("ssoStamp", "1009"))).getCause().getMessage());
    }

    @Test
    void outLoginDropsLoginCookie() throws Exception {
        // Out-login expires the ticket cookie with max-age 0 and answers with success JSON.
        mvc.perform(get("/sso/outLogin").cookie(new Cookie("sso_ticket", "ticket-1")))
                .andExpect(cookie().maxAge("sso_ticket", 0))
                .andExpect(jsonPath("$.success").value(true));
    }

    @Test
    void cloudStampLoginLastsFiveHundredFortyDaysRedirectsLocallyAndFailsAsJson() throws Exception {
        // With no redirect parameter, the cloud route goes to /.
        mvc.perform(get("/ssoApp123/ssoIndex").param("ssoStamp", "1001"))
                .andExpect(redirectedUrl("/"))
                .andExpect(cookie().value("sso_ticket", "ticket-1"));
        // 60*60*24*540 = 46,656,000 seconds, far longer than the /sso route's 7200.
        assertEquals(60 * 60 * 24 * 540, loginEvent().getExpirationTime());
        // The cloud route also refuses an off-site redirect.
        mvc.perform(get("/ssoApp123/ssoIndex").param("ssoStamp", "1001").param("redirect", "https://elsewhere.test/x"))
                .andExpect(redirectedUrl("/"));
        // On the cloud route a failed stamp login comes back as a JSON body instead of an
        // exception.
        String failure = mvc.perform(get("/ssoApp123/ssoIndex").param("ssoStamp", "5"))
                .andExpect(jsonPath("$.success").value(false))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // The body is read as UTF-8 because the message is Chinese text.
        assertEquals("获取SSO通行证失败", JsonPath.read(failure, "$.message"));
    }

    @Test
    void cloudOutLoginEndsTheTicket() throws Exception {
        // ticket-2 is used only here, since ending it would affect the other tests in the shared
        // context.
        Cookie ticket = new Cookie("sso_ticket", "ticket-2");
        mvc.perform(get("/sso/index").cookie(ticket)).andExpect(status().isOk());
        mvc.perform(get("/ssoApp123/outLogin").cookie(ticket)).andExpect(jsonPath("$.success").value(true));
        // The same ticket that passed before the cloud out-login now gets a 302.
        mvc.perform(get("/sso/index").cookie(ticket)).andExpect(status().isFound());
    }

    @Test
    void singleSignOutEvictsTheCachedLoginState() throws Exception {
        Cookie ticket = new Cookie("sso_ticket", "ticket-3");
        // This request puts ticket-3's verified state in LoginStateCache.
        mvc.perform(get("/sso/index").cookie(ticket)).andExpect(status().isOk());
        // Ending the ticket on the server alone is not enough, because the cached state would
        // still pass for up to 5 seconds after its last access.
        ssoServer.outLogin("ticket-3");
        // The logout call evicts the listed tickets from the cache and reports this app's name,
        // port and IP.
        mvc.perform(post("/ssoApp123/logout").contentType(MediaType.APPLICATION_JSON).content("{\"tickets\":[\"ticket-3\"]}"))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.name").value("sso-example"))
                .andExpect(jsonPath("$.data.port").value("8080"))
                .andExpect(jsonPath("$.data.ip").isNotEmpty());
        // With the cache entry gone, the ticket is verified again, refused, and redirected to
        // login.
        mvc.perform(get("/sso/index").cookie(ticket)).andExpect(status().isFound());
    }
}

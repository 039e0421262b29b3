/*
 * Stand-in for the SSO server that RemoteSsoService calls remotely. It keeps the stamps and tickets
 * seeded under sso-server.* in memory and answers from them; it serves no login page. Test classpath only.
 */
package cn.com.talrevex.single.sign.on.server;

import cn.com.talrevex.single.sign.on.client.domain.dto.LoginStateDto;
import cn.com.talrevex.single.sign.on.client.remoteservice.RemoteSsoService;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "sso-server")
public class InMemorySsoServer implements RemoteSsoService {

    /**
     * The SSO server's home URL; its login page is this + "/login"
     */
    private String homeUrl;

    /**
     * stamp -> ticket
     */
    private Map<Long, String> stamps = new HashMap<>();

    /**
     * ticket -> admin id, for the tickets the server accepts
     */
    private Map<String, Long> adminIds = new HashMap<>();

    /**
     * ticket -> login timeout in seconds
     */
    private Map<String, Integer> loginTimeouts = new HashMap<>();

    @Override
    public LoginStateDto verifyTicket(String ticket) {
        Long adminId = adminIds.get(ticket);
        if (adminId == null) {
            return null;
        }
        return LoginStateDto.builder().adminId(adminId).loginTimeout(loginTimeouts.get(ticket)).build();
    }

    @Override
    public String findSsoHomeUrl() {
        return homeUrl;
    }

    @Override
    public String findTicketByStamp(Long ssoStamp) {
        return stamps.get(ssoStamp);
    }

    @Override
    public void outLogin(String ticket) {
        adminIds.remove(ticket);
    }
}

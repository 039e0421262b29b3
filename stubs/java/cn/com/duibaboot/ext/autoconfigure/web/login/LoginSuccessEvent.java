/*
 * Stand-in for the host framework's LoginSuccessEvent: the application event published after an SSO
 * login, carrying the login state, the request, the response and the login's expiry in seconds.
 */
package cn.com.duibaboot.ext.autoconfigure.web.login;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Data;

@Data
public class LoginSuccessEvent {

    private Object session;
    private HttpServletRequest request;
    private HttpServletResponse response;
    private Integer expirationTime;
}

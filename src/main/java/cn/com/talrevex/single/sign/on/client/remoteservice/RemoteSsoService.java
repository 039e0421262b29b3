/*
 * Declares the remote calls the SSO client uses: exchanging a stamp for a ticket, resolving a
 * ticket to a login state, fetching the SSO home URL, and logging out.
 */
package cn.com.talrevex.single.sign.on.client.remoteservice;

import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;
import cn.com.talrevex.single.sign.on.client.domain.dto.LoginStateDto;

@AdvancedFeignClient
public interface RemoteSsoService {

    /**
     * 验证ticket
     *
     * @param ticket
     */
    LoginStateDto verifyTicket(String ticket);

    /**
     * 获取单点登陆的域名
     *
     * @return
     */
    String findSsoHomeUrl();

    String findTicketByStamp(Long ssoStamp);

    /**
     * 退出登陆
     *
     * @param ticket
     */
    void outLogin(String ticket);
}

/*
 * Shared string keys; SsoInterceptor reads CAN_ACCESS as a request attribute that lets a request
 * skip sign-on checks.
 */
package cn.com.talrevex.single.sign.on.client.constants;

public class SsoConstants {

    /**
     * session中储存时间戳的标识
     */
    public static final String SSO_TICKET_STAMP = "ssoStamp";

    /**
     * 请求拦截器不进行拦截
     */
    public static final String CAN_ACCESS = "CanAccess";

}

package cn.com.talrevex.single.sign.on.client.tool;

import javax.servlet.http.Cookie;

/**
 * Cookie 工具
 *
 */
public class CookieUtil {

	public final static String LOGIN_COOKIE_NAME = "sso_ticket";
	public final static String DEVICE_NO = "device_no";

	/**
	 * 构建cookie
	 * @param name
	 * @param value
	 * @param timeout
	 * @return
	 */
	public static Cookie createCookie(String name, String value, Integer timeout) {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath("/");
		cookie.setMaxAge(timeout);
		return cookie;
	}

	/**
	 * 设置一个cookie
	 * @param name
	 * @param value
	 * @param timeout
	 */
	public static void setCookie(String name, String value, Integer timeout) {
		Cookie cookie = createCookie(name, value, timeout);
		SsoRequestTool.addCookie(cookie);
	}

	/**
	 * 设置登陆cookie
	 * @param ticket
	 */
	public static void setLoginCookie(String ticket) {
		// 登陆cookie有效期15年
		Cookie cookie = createCookie(LOGIN_COOKIE_NAME, ticket, 15 * 365 * 24 * 3600);
		SsoRequestTool.addCookie(cookie);
	}

	/**
	 * 删除一个cookie
	 * @param name 名称
	 */
	public static void deleteCookie(String name) {
		Cookie cookie = createCookie(name, null, 0);
		SsoRequestTool.addCookie(cookie);
	}

	/**
	 * 获取一个cookie
	 * @param name
	 * @return 值
	 */
	public static String getCookie(String name) {
		return SsoRequestTool.getCookie(name);
	}
}

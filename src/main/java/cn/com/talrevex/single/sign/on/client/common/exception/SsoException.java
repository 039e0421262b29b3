/*
 * Checked exception for sign-on failures, built from either a message or a wrapped cause.
 */
package cn.com.talrevex.single.sign.on.client.common.exception;

/**
 * 单点登录异常类
 *
 */
public class SsoException extends Exception {
    public SsoException(String message) {
        super(message);
    }

    public SsoException(Throwable throwable) {
        super(throwable);
    }
}

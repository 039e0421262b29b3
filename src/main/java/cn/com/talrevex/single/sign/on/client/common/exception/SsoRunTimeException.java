/*
 * Unchecked counterpart of SsoException, so callers need not declare it; it is built from a
 * message, a cause, or both.
 */
package cn.com.talrevex.single.sign.on.client.common.exception;

public class SsoRunTimeException extends RuntimeException {
    public SsoRunTimeException(String message) {
        super(message);
    }

    public SsoRunTimeException(Throwable throwable) {
        super(throwable);
    }

    public SsoRunTimeException(String message, Throwable cause) {
        super(message, cause);
    }
}

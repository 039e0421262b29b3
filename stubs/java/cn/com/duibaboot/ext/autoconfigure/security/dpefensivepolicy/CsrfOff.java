/*
 * Stand-in for the host framework's CsrfOff annotation (turns its CSRF policy off for a handler).
 * Only the annotation itself is used here; nothing reads it in this project.
 */
package cn.com.duibaboot.ext.autoconfigure.security.dpefensivepolicy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CsrfOff {
}

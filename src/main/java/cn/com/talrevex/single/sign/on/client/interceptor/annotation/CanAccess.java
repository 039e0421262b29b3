package cn.com.talrevex.single.sign.on.client.interceptor.annotation;

import cn.com.duibaboot.ext.autoconfigure.security.dpefensivepolicy.CsrfOff;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可以访问
 * 加了此注解可以跳过登陆验证
 *
 */
@CsrfOff
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Inherited
public @interface CanAccess {

}

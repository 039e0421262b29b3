/*
 * Stand-in for the RPC framework's AdvancedFeignClient annotation, which marks a remote service
 * interface. No RPC client is built from it here: the host app supplies the RemoteSsoService bean.
 */
package cn.com.talrevex.boot.netflix.feign;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdvancedFeignClient {
}

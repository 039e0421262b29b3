package cn.com.talrevex.single.sign.on.client.interceptor.handler;

import cn.com.talrevex.single.sign.on.client.common.exception.SsoException;

import org.springframework.core.Ordered;

/**
 * 请求处理
 */
public interface SsoFilterHandler extends Ordered {
    /**
     * 在调用业务方法前干预
     *
     * @param handler
     * @return 是否进行下面的拦截器，true 是，false 不是
     * @throws SsoException
     */
    Boolean before(Object handler) throws SsoException;
}

/*
 * Runs the SSO filter handlers for one request in list order and stops at the first one that
 * refuses.
 */
package cn.com.talrevex.single.sign.on.client.interceptor;

import cn.com.talrevex.single.sign.on.client.common.exception.SsoException;
import cn.com.talrevex.single.sign.on.client.interceptor.handler.SsoFilterHandler;

import java.util.List;

/**
 * 请求处理队列
 */
public class SsoFilterHandlerQueue {

    /**
     * 按 getOrder() 排序
     */
    private final List<SsoFilterHandler> handlers;

    public SsoFilterHandlerQueue(List<SsoFilterHandler> handlers) {
        this.handlers = handlers;
    }

    /**
     * @return 是否继续执行，有一个处理返回 false 即停止
     */
    public boolean doHandler(Object handler) throws SsoException {
        // No sorting happens here; the order of the list passed in decides which handler runs
        // first.
        for (SsoFilterHandler filterHandler : handlers) {
            if (!filterHandler.before(handler)) {
                return false;
            }
        }
        // An empty handler list lets every request through.
        return true;
    }
}

/*
 * Caches the result of remote ticket verification so requests that reuse a ticket within a short
 * window skip the remote call. An entry expires 5 seconds after its last access. invalidateAll
 * drops listed tickets at once, and SsoRoutesTest relies on this for single sign-out.
 */
package cn.com.talrevex.single.sign.on.client.cache;

import cn.com.talrevex.single.sign.on.client.domain.dto.LoginStateDto;
import cn.com.talrevex.single.sign.on.client.remoteservice.RemoteSsoService;

import com.github.benmanes.caffeine.cache.CacheLoader;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 登陆状态缓存
 */
@Component
public class LoginStateCache {

    @Resource
    private RemoteSsoService remoteSsoService;

    /**
     * On a miss, Caffeine's get calls load; a null result is returned but not stored, so a refused
     * ticket is checked again on each request.
     */
    private final LoadingCache<String, LoginStateDto> loginStateCache = Caffeine.newBuilder()
            .expireAfterAccess(5, TimeUnit.SECONDS)
            .build(new CacheLoader<String, LoginStateDto>() {
                @Override
                public LoginStateDto load(@Nonnull String ticket) {
                    // The injected field is read only when load runs, which is after injection,
                    // even though the cache is built in a field initializer.
                    return remoteSsoService.verifyTicket(ticket);
                }
            });

    public LoginStateDto get(String ticket) {
        return loginStateCache.get(ticket);
    }

    public void invalidateAll(Iterable<String> tickets) {
        loginStateCache.invalidateAll(tickets);
    }
}

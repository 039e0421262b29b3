package cn.com.talrevex.single.sign.on.client.constants;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from properties under talrevex.sso. Path patterns are single strings, and excludePathPatterns
 * has no default, so it stays null when unset.
 */
@Data
@ConfigurationProperties(prefix = "talrevex.sso")
public class SsoProperties {

    /**
     * 项目的访问根路径
     */
    private String rootPath = "";

    /**
     * 默认回调地址
     */
    private String defaultRedirectUrl = "/";

    /**
     * 需要拦截的路径
     */
    private String pathPatterns = "/**";

    /**
     * mobile 端拦截的路径
     */
    private String mobilePathPatterns = "/mobile**/**";

    /**
     * 需要排除的路径
     */
    private String excludePathPatterns;

    /**
     * mobile 端默认回调地址
     */
    private String mobileDefaultRedirectUrl = "/mobile/index";

    /**
     * 是否可以直接使用上下文的 WebRequest 对象
     */
    private Boolean canDirectAccess = false;
}

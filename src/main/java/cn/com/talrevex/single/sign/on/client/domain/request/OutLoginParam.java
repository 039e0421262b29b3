/*
 * Request body of the single sign-out call: the tickets whose cached login state is dropped.
 */
package cn.com.talrevex.single.sign.on.client.domain.request;

import java.util.List;

import lombok.Data;

/**
 * 单点登出参数
 */
@Data
public class OutLoginParam {

    private List<String> tickets;
}

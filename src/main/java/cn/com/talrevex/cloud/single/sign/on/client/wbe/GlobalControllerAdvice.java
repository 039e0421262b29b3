/*
 * Turns any exception thrown by controllers in the cn.com.talrevex.cloud.single.sign.on.client
 * package or its subpackages into a JsonRender error written as the response body.
 */
package cn.com.talrevex.cloud.single.sign.on.client.wbe;

import cn.com.talrevex.single.sign.on.client.tool.JsonRender;

import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 统一问题处理
 */
@ControllerAdvice(value = "cn.com.talrevex.cloud.single.sign.on.client")
public class GlobalControllerAdvice {

    @ResponseBody
    @ExceptionHandler(Exception.class)
    public JsonRender<Void> exceptionHandler(Exception e){
        return JsonRender.error(e);
    }
}

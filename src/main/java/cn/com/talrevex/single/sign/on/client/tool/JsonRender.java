/*
 * Builds the JSON bodies the client returns as fastjson JSONObject maps. Successes carry
 * "success": true and "data"; errors carry "success": false and the exception's message.
 */
package cn.com.talrevex.single.sign.on.client.tool;

import com.alibaba.fastjson.JSONObject;

/**
 * json 返回结果
 */
public class JsonRender<T> extends JSONObject {

    public static <T> JsonRender<T> success(T data) {
        JsonRender<T> render = new JsonRender<>();
        render.put("success", true);
        render.put("data", data);
        return render;
    }

    public static <T> JsonRender<T> success() {
        // Same as success(data) with a null data value.
        return success(null);
    }

    public static <T> JsonRender<T> successResult() {
        // Alias of success().
        return success();
    }

    public static <T> JsonRender<T> error(Exception e) {
        JsonRender<T> render = new JsonRender<>();
        render.put("success", false);
        render.put("message", e.getMessage());
        return render;
    }

    public static <T> JsonRender<T> failResult(Exception e) {
        // Alias of error(e).
        return error(e);
    }
}

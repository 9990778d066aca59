/*
 * Push message parsed from JSON. data stays a raw JsonElement until getData converts it to the
 * class the caller picks, using the shared Gson.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model;

import com.google.gson.JsonElement;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;

/**
 * 推送消息
 */
public class PushMessage {
    public String type;
    public String description;
    public JsonElement data;

    public <T> T getData(Class<T> clazz) {
        return GsonProvider.getInstance().fromJson(data, clazz);
    }
}

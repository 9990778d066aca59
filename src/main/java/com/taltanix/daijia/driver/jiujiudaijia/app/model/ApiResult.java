/*
 * API response envelope. data stays raw JSON so each endpoint can turn it into its own result
 * class with getData, through the shared Gson.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model;

import com.google.gson.JsonElement;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;

/**
 * 接口返回：code为0表示成功
 */
public class ApiResult {
    public int code;
    public String message;
    public JsonElement data;

    public <T> T getData(Class<T> clazz) {
        return GsonProvider.getInstance().fromJson(data, clazz);
    }
}

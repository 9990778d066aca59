/*
 * Like PaoTuiOrderResult but with msg in place of message and no version; getData parses the raw
 * JSON into the requested class.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import com.google.gson.JsonElement;
import com.litesuits.http.data.Json;

public class PaoTuiResult {

    public int code;
    public String msg;
    public JsonElement data;

    public <T> T getData(Class<T> clazz) {
        return Json.get().toObject(data.toString(), clazz);
    }
}

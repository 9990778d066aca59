/*
 * Response with code, message, a version string and raw JSON data; getData turns data back into a
 * JSON string and parses it into the requested class.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import com.google.gson.JsonElement;
import com.litesuits.http.data.Json;

public class PaoTuiOrderResult {

    public int code;
    public String message;
    public JsonElement data;
    public String ver;

    public <T> T getData(Class<T> clazz) {
        return Json.get().toObject(data.toString(), clazz);
    }
}

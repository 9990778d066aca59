/*
 * Response whose data stays raw JSON, decoded later into a concrete type.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import com.google.gson.JsonElement;

public class CommonResult extends BaseResult {

    public JsonElement data;

}

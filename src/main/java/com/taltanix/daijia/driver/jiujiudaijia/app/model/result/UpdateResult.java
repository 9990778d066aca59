/*
 * Update response whose data stays raw JSON for later decoding.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import com.google.gson.JsonElement;

public class UpdateResult extends BaseResult {

    public JsonElement data;

}

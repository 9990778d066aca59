/*
 * Response listing nearby drivers as DriverResult entries under data.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import java.util.List;

/**
 * 附近司机
 */

public class NearDriverResult extends BaseResult {

    public List<DriverResult> data;

}

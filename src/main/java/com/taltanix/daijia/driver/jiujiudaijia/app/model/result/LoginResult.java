/*
 * Login response: the driver's info under data, plus app settings in a separate settings field.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.SettingInfo;

/**
 * 登陆
 */

public class LoginResult extends BaseResult {

    public DriverInfo data;
    public SettingInfo settings;

}

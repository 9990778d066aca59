/*
 * Common response header: a status code and a message; the presenters here treat code 0 as
 * success.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

/**
 * 结果基类
 */

public class BaseResult {

    public int code;

    public String message;

}

/*
 * A type that declares no fields or methods.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

public class PaoTuiOrderData {
}

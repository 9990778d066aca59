/*
 * Update-check payload: introduction text, an up-to-date flag and the version details.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

public class UpdateInfoResult {

	public String introduce;
	public boolean newest;
	public VersionResult appVersion;
}

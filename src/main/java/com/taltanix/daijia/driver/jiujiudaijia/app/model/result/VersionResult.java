/*
 * App version details: size, build number, download link, mandatory flag, notes, version name and
 * title.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

public class VersionResult {

	public long appsize;
	public int buildversion;
	public String downloadurl;
	public boolean mandatory;
	public String notes;
	public String shortversion;
	public String title;
}

/*
 * Holds the fields of an update: a version string, the url of the apk and a description, each with
 * a plain getter and setter.
 */
package com.meltavel.vod.domain;

public class UpdateInfo {
	private String version;
	private String apkurl;
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

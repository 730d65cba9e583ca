/*
 * Carries three string settings for recording; each getter returns the stored value untouched, so
 * any of them may be null when not set.
 */
package com.cynonex.wave.ucm.bean.json;

public class AutoRecordEntity {

	private String RecordType;
	private String DeviceType;
	private String ControlType;

	public String getRecordType() {
		return RecordType;
	}

	public void setRecordType(String recordType) {
		RecordType = recordType;
	}

	public String getDeviceType() {
		return DeviceType;
	}

	public void setDeviceType(String deviceType) {
		DeviceType = deviceType;
	}

	public String getControlType() {
		return ControlType;
	}

	public void setControlType(String controlType) {
		ControlType = controlType;
	}
}

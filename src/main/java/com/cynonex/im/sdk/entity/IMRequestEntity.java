/*
 * Pairs a transaction id with a flag saying whether that request was made; the no-argument
 * constructor leaves tid at 0 and the flag false.
 */
package com.cynonex.im.sdk.entity;

public class IMRequestEntity {
	public long tid;
	public boolean isRequested;

	public IMRequestEntity() {
		isRequested = false;
	}

	public IMRequestEntity(boolean isRequested, long tid) {
		this.isRequested = isRequested;
		this.tid = tid;
	}
}

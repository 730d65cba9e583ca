/*
 * Builds an outgoing request. Builder collects an action, an account and named parameters, and
 * build() passes them to the constructor. The constructor takes a transaction id from MapUtils and
 * starts params from MapUtils.baseParam for that action and id.
 */
package com.cynonex.im.sdk.entity;

import com.cynonex.im.sdk.common.MapUtils;

import java.util.HashMap;
import java.util.Map;

public class IMRequest {
	public String action;
	public long tid;
	public int account;
	public Map<String, Object> params;

	private IMRequest() {
	}

	public IMRequest(Builder builder) {
		action = builder.action;
		account = builder.account;
		tid = MapUtils.getTransactionid();
		params = MapUtils.baseParam(builder.action, tid);
		// Builder entries are added after the base map, so a builder parameter with the same key
		// replaces the base value.
		params.putAll(builder.params);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		int account;
		String action;
		Map<String, Object> params = new HashMap<>();

		Builder() {
		}

		public Builder action(String action) {
			this.action = action;
			return this;
		}

		public Builder account(int account) {
			this.account = account;
			return this;
		}

		public <V> Builder parameter(String paramName, V value) {
			params.put(paramName, value);
			return this;
		}

		public IMRequest build() {
			return new IMRequest(this);
		}
	}

	/**
	 * Adds to params after construction, and replaces any entry that has the same key.
	 */
	public <V> void put(String paramName, V value) {
		params.put(paramName, value);
	}
}

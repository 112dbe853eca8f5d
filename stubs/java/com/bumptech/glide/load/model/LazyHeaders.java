// Stand-in for Glide 4's LazyHeaders (Glide's dependencies can't all be had): request headers made by a Builder.
package com.bumptech.glide.load.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class LazyHeaders {
	private Map<String, String> headers;

	private LazyHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public static class Builder {
		private Map<String, String> headers = new LinkedHashMap<String, String>();

		public Builder addHeader(String key, String value) {
			headers.put(key, value);
			return this;
		}

		public LazyHeaders build() {
			return new LazyHeaders(new LinkedHashMap<String, String>(headers));
		}
	}
}

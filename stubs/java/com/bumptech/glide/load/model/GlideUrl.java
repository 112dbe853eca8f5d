// Stand-in for Glide 4's GlideUrl (Glide's dependencies can't all be had): a URL with its headers.
package com.bumptech.glide.load.model;

public class GlideUrl {
	private String url;
	private LazyHeaders headers;

	public GlideUrl(String url, LazyHeaders headers) {
		this.url = url;
		this.headers = headers;
	}
}

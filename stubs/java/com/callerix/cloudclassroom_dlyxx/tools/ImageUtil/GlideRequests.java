// Stand-in for the GlideRequests that Glide 4's annotation processor would generate: starts a request for an image.
package com.callerix.cloudclassroom_dlyxx.tools.ImageUtil;

public class GlideRequests {

	public GlideRequest load(String model) {
		return new GlideRequest(model);
	}
}

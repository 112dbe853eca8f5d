// Stand-in for Glide 4's AppGlideModule (Glide's dependencies can't all be had): the app's module adds nothing to it.
package com.bumptech.glide.module;

public abstract class AppGlideModule {
}

// Stand-in for Glide 4's @GlideModule (Glide's dependencies can't all be had): a marker; GlideApp is written by hand here.
package com.bumptech.glide.annotation;

public @interface GlideModule {
}

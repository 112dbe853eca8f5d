/*
 * Loads image URLs into ImageViews through the generated GlideApp API, using the application
 * context so requests follow the app's lifecycle rather than a screen's.
 */
package com.callerix.cloudclassroom_dlyxx.tools.ImageUtil;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.callerix.training.MyApp;

public class ImageLoaderUtils {

    /**
     * A null or empty URL gives null; any other URL is wrapped with a fixed Referer header.
     */
    private GlideUrl buildGlideUrl(String url) {
        return TextUtils.isEmpty(url) ? null : new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Referer", "http://cdn.training.example")
                .build());
    }

    public static void load(String i_url, ImageView imageView) {
        GlideApp.with(MyApp.getAppContext().getApplicationContext())
                .load(i_url).dontAnimate()
                .into(imageView);
    }

}

// Stands for xUtils 2's BitmapDisplayConfig (the app only declares a field of this type).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}

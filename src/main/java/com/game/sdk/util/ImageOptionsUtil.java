/*
 * Builds image-loader options on a shared base: the sdk_placeholder colour while loading and on
 * failure, memory and disk caching, and RGB_565 bitmaps.
 */
package com.game.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Universal Image Loader options of the SDK's pictures.
 */
public class ImageOptionsUtil {

    /**
     * A new Builder per call, so the avatar displayer never leaks into the plain options.
     */
    private static DisplayImageOptions.Builder builder(Context context) {
        int placeholder = MResource.getIdByName(context, "color", "sdk_placeholder");
        // RGB_565 uses 2 bytes per pixel instead of 4 but has no alpha channel.
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions getDisplayOptions(Context context) {
        return builder(context).build();
    }

    /** Avatars are shown round. */
    public static DisplayImageOptions getAvatarOptions(Context context) {
        return builder(context).displayer(new CircleBitmapDisplayer()).build();
    }

    /** The CDN path of a w x h rendition of the image at path. */
    public static String resizeImageUrl(String path, int width, int height) {
        // For example, "a.jpg" with 100 and 80 gives "a.jpg?w=100&h=80".
        return path + "?w=" + width + "&h=" + height;
    }
}

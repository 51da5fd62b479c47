/*
 * Loads an image from a path or URL string into an ImageView through Glide, center-cropped,
 * showing the launcher icon while it loads and when loading fails.
 */
package com.alrevia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.android.store.R;

public class ImageLoader {

    /**
     * Built once when the class loads and shared by every load call.
     */
    private static RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher);

    public static void load(Context context, String path, ImageView target) {
        RequestBuilder<Drawable> request = Glide.with(context).load(path);
        request.apply(options);
        request.into(target);
    }

}

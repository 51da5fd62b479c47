package com.alrevia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import b.a.a.i;
import b.a.a.q.e_2;

import com.android.store.R;

public class ImageLoader {

    /**
     * Built once and shared by every load call, so each image gets the same request options.
     */
    private static e_2 options = new e_2()
            .c()
            .b(R.mipmap.ic_launcher)
            .a(R.mipmap.ic_launcher);

    public static void load(Context context, String path, ImageView target) {
        i<Drawable> re = b.a.a.c_2.e(context).a(path);
        re.a(options);
        re.a(target);
    }

}

/*
 * Encodes a decoded bitmap resource into image bytes, using a format and quality fixed at
 * construction and JPEG at 100 by default.
 */
package com.bumptech.glide.load.p.h;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.io.ByteArrayOutputStream;

/**
 * 将位图转换为bytearray
 */
public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {

    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    // 参数压缩格式
    public BitmapBytesTranscoder(Bitmap.CompressFormat format, int quality) {
        this.compressFormat = format;
        // Android's compress takes quality from 0 to 100 and ignores it for lossless formats such
        // as PNG.
        this.quality = quality;
    }

    // 默认压缩格式为jpeg,100
    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> toTranscode, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // compress方法(CompressFormat format, int quality, OutputStream stream)
        toTranscode.get().compress(compressFormat, quality, os);
        // The bitmap is released once its bytes are written, so the input resource must not be
        // used after transcode.
        toTranscode.recycle();
        return new BytesResource(os.toByteArray());
    }
}

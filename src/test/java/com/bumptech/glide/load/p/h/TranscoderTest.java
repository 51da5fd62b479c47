/*
 * Runs each of four Glide transcoders on small in-memory resources: bitmap to compressed bytes,
 * bitmap to BitmapDrawable, GIF drawable to bytes, and the unit transcoder. Native graphics mode
 * lets bitmaps really compress and hold pixels.
 */
package com.bumptech.glide.load.p.h;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranscoderTest {

    // a 1x1 GIF
    private static final byte[] GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0x02, 0x02, 0x44, 0x01, 0, 0x3b};

    /**
     * Each call makes a fresh 4x4 ARGB bitmap with a pool adapter, so a test that recycles one
     * does not affect another.
     */
    private static Resource<Bitmap> bitmap() {
        return BitmapResource.obtain(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new BitmapPoolAdapter());
    }

    @Test
    public void bitmapBytesCompressesAndRecyclesItsInput() {
        Resource<Bitmap> jpeg = bitmap();
        // With the default constructor, the output starts with the JPEG start-of-image marker.
        byte[] bytes = new BitmapBytesTranscoder().transcode(jpeg, new Options()).get();
        assertEquals((byte) 0xff, bytes[0]);
        assertEquals((byte) 0xd8, bytes[1]);
        // The input bitmap is recycled once it is compressed, so the resource can't be used after
        // transcode.
        assertTrue(jpeg.get().isRecycled());

        // With PNG at quality 100, the second byte is the 'P' of the PNG signature.
        byte[] png = new BitmapBytesTranscoder(Bitmap.CompressFormat.PNG, 100).transcode(bitmap(), new Options()).get();
        assertEquals('P', png[1]);
    }

    @Test
    public void bitmapDrawableWrapsTheSameBitmapAndRefusesNoResources() {
        Resource<Bitmap> bitmap = bitmap();
        BitmapDrawable drawable = new BitmapDrawableTranscoder(RuntimeEnvironment.getApplication().getResources())
                .transcode(bitmap, new Options()).get();
        // The drawable wraps the resource's own bitmap, not a copy.
        assertSame(bitmap.get(), drawable.getBitmap());
        try {
            // Null Resources must throw NullPointerException at construction, before any
            // transcode.
            new BitmapDrawableTranscoder(null);
            throw new AssertionError("null Resources taken");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void gifBytesAreTheGifsBytes() {
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter(), new LruArrayPool()));
        // The decoder gets the parsed header and the same bytes; the drawable built on it has a
        // 1x1 first frame.
        decoder.setData(new GifHeaderParser().setData(GIF).parseHeader(), ByteBuffer.wrap(GIF));
        GifDrawable gif = new GifDrawable(RuntimeEnvironment.getApplication(), decoder, UnitTransformation.get(), 1, 1,
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // The bytes that come out must equal the GIF's input bytes exactly.
        assertArrayEquals(GIF, new GifDrawableBytesTranscoder().transcode(new SimpleResource<>(gif), new Options()).get());
    }

    @Test
    public void unitReturnsItsInput() {
        Resource<Bitmap> bitmap = bitmap();
        // The unit transcoder returns the very resource it was given.
        assertSame(bitmap, UnitTranscoder.<Bitmap>get().transcode(bitmap, new Options()));
    }
}

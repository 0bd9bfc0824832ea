/*
 * Decodes GIF bytes into Android drawables. read() checks the signature and decodes up to
 * MAX_FRAMES frames with Glide's StandardGifDecoder. It stores each frame bitmap with its display
 * delay and whether the animation loops. getDrawable() then builds from that stored state, so it
 * returns null until a read has produced frames. Each read() clears the frames of the one before.
 */
package com.student.ischool.framework.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.student.ischool.framework.util.AspLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes GIF data (through Glide's GIF decoder) into an AnimationDrawable, or a BitmapDrawable
 * when the GIF has a single frame. read returns 0 (STATUS_OK) when the data could be decoded.
 */
public class GifDecoder {

    private static final String TAG = "GifDecoder";

    public static final int STATUS_OK = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK;

    /** Frames beyond this are dropped, to bound the memory one picture can take. */
    private static final int MAX_FRAMES = 100;
    /** Delay used for frames that give none (or a too short one). */
    private static final int MIN_DELAY_MS = 20;
    /**
     * For example, a frame delay of 10 ms becomes 100 ms, while 20 ms is kept.
     */
    private static final int DEFAULT_DELAY_MS = 100;

    private final List<Bitmap> mFrames = new ArrayList<Bitmap>();
    private final List<Integer> mDelays = new ArrayList<Integer>();
    private boolean mLoop = true;

    /**
     * Checks the six-byte GIF87a or GIF89a signature starting at offset. Too little data or a
     * negative offset gives false.
     */
    public static boolean isGif(byte[] data, int offset) {
        return data != null && offset >= 0 && data.length >= offset + 6
                && data[offset] == 'G' && data[offset + 1] == 'I' && data[offset + 2] == 'F'
                && data[offset + 3] == '8' && (data[offset + 4] == '7' || data[offset + 4] == '9')
                && data[offset + 5] == 'a';
    }

    public int read(byte[] data, int offset) {
        mFrames.clear();
        mDelays.clear();
        if (!isGif(data, offset)) {
            return com.bumptech.glide.gifdecoder.GifDecoder.STATUS_FORMAT_ERROR;
        }
        byte[] gif = data;
        // The decoder reads from index 0, so data after a nonzero offset is copied into its own
        // array.
        if (offset > 0) {
            gif = new byte[data.length - offset];
            System.arraycopy(data, offset, gif, 0, gif.length);
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider());
        int status;
        try {
            status = decoder.read(gif);
            if (status != STATUS_OK) {
                return status;
            }
            // A GIF with 250 frames yields at most 100 here.
            int count = Math.min(decoder.getFrameCount(), MAX_FRAMES);
            for (int i = 0; i < count; i++) {
                // advance() must come first; it moves the decoder onto the frame that getNextDelay
                // and getNextFrame then describe.
                decoder.advance();
                int delay = decoder.getNextDelay();
                Bitmap frame = decoder.getNextFrame();
                // Decoding stops at the first frame that cannot be produced, keeping the frames
                // before it.
                if (frame == null) {
                    break;
                }
                mFrames.add(frame);
                mDelays.add(delay < MIN_DELAY_MS ? DEFAULT_DELAY_MS : delay);
            }
            // An iteration count of exactly 1 makes the animation one-shot; any other count loops.
            mLoop = decoder.getTotalIterationCount() != 1;
        } catch (OutOfMemoryError e) {
            AspLog.e(TAG, "read gif out of memory, frames=" + mFrames.size());
        } catch (RuntimeException e) {
            AspLog.e(TAG, "read gif fail,reason=" + e);
        } finally {
            decoder.clear();
        }
        // The status reflects whether any frame was kept, not whether every frame decoded.
        return mFrames.isEmpty() ? com.bumptech.glide.gifdecoder.GifDecoder.STATUS_FORMAT_ERROR : STATUS_OK;
    }

    /**
     * A single frame becomes a still BitmapDrawable, and several frames become an
     * AnimationDrawable with the stored delays.
     */
    public Drawable getDrawable(Context context) {
        if (mFrames.isEmpty()) {
            return null;
        }
        if (mFrames.size() == 1) {
            return new BitmapDrawable(context.getResources(), mFrames.get(0));
        }
        AnimationDrawable animation = new AnimationDrawable();
        for (int i = 0; i < mFrames.size(); i++) {
            animation.addFrame(new BitmapDrawable(context.getResources(), mFrames.get(i)), mDelays.get(i));
        }
        animation.setOneShot(!mLoop);
        return animation;
    }

    /**
     * Hands the decoder fresh bitmaps and arrays on every request and reclaims nothing, so frames
     * kept in mFrames are never reused by the decoder.
     */
    private static final class SimpleBitmapProvider
            implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {

        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
            // bitmaps handed out may be frames in use; they are left to the garbage collector
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
            // left to the garbage collector
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
            // left to the garbage collector
        }
    }
}

// Stand-in for android-gif-drawable (pl.droidsonroids.gif), whose native decoder cannot load on the host JVM: a GIF drawable showing the image's first frame (decoded by BitmapFactory); start/stop only mark it running.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {
    private final Bitmap mFrame;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private boolean mRunning;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        this(res.openRawResource(id));
    }

    public GifDrawable(InputStream stream) throws IOException {
        try {
            mFrame = BitmapFactory.decodeStream(stream);
        } finally {
            stream.close();
        }
        if (mFrame == null) {
            throw new IOException("Not a decodable GIF image");
        }
        mRunning = true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws the one decoded frame, scaled to the bounds, on every call. The library's
        // GifDrawable draws the current frame of a running animation and moves on through the
        // later frames.
        canvas.drawBitmap(mFrame, null, getBounds(), mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return mFrame.hasAlpha() || mPaint.getAlpha() < 255 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    @Override
    public void start() {
        // This only sets the flag. The library's start() resumes frame playback, and its stop()
        // pauses it.
        mRunning = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        mRunning = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }
}

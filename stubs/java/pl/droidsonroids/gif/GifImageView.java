// Stand-in for android-gif-drawable (pl.droidsonroids.gif), whose native decoder cannot load on the host JVM: an ImageView that shows a GIF given as android:src or image resource as a GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySource(attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySource(attrs);
    }

    /**
     * Only android:src is read here. The library's GifImageView also turns a GIF given as
     * android:background into a GifDrawable.
     */
    private void applySource(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (id != 0) {
            setGifOrImageResource(id);
        }
    }

    @Override
    public void setImageResource(int resId) {
        setGifOrImageResource(resId);
    }

    private void setGifOrImageResource(int resId) {
        // Only image resources are checked for GIF data here. setImageURI and
        // setBackgroundResource are inherited unchanged, whereas the library's view overrides them
        // to load GIFs as well.
        if (isGif(getResources(), resId)) {
            try {
                setImageDrawable(new GifDrawable(getResources(), resId));
                return;
            } catch (IOException | Resources.NotFoundException ignored) {
            }
        }
        super.setImageResource(resId);
    }

    private static boolean isGif(Resources res, int resId) {
        try {
            String type = res.getResourceTypeName(resId);
            if (!"drawable".equals(type) && !"raw".equals(type) && !"mipmap".equals(type)) {
                return false;
            }
            InputStream in = res.openRawResource(resId);
            try {
                byte[] header = new byte[4];
                int n = in.read(header);
                return n == 4 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8';
            } finally {
                in.close();
            }
        } catch (IOException | Resources.NotFoundException e) {
            return false;
        }
    }
}

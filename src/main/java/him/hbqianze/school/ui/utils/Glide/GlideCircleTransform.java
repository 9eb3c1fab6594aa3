/*
 * Glide transformation that centre-crops the source to a square and paints it through a circular
 * shader onto a pooled ARGB_8888 bitmap of the same side. transform ignores the requested output
 * size and works only from the source's own dimensions. equals, hashCode and updateDiskCacheKey
 * all depend only on the fixed ID. As a result, every instance counts as the same transformation
 * in Glide's memory and disk caches.
 */
package him.hbqianze.school.ui.utils.Glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops the picture to its centred square and clips that to a circle; the corners are
 * transparent.
 */
public class GlideCircleTransform extends BitmapTransformation {

    private static final String ID = "him.hbqianze.school.ui.utils.Glide.GlideCircleTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    public GlideCircleTransform() {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        // For a 300x200 source, size is 200, x is 50 and y is 0, so the middle 200x200 square is
        // used.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // ARGB_8888 keeps an alpha channel so the area outside the circle can stay transparent.
        // drawCircle paints only inside the circle, and setHasAlpha marks the bitmap as having
        // see-through pixels.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        // Detaches the canvas from the result before the result is handed back to Glide.
        canvas.setBitmap(null);
        // createBitmap can return the source itself when the square covers the whole image. So
        // squared goes back to the pool only when it is a separate bitmap.
        if (squared != source) {
            pool.put(squared);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}

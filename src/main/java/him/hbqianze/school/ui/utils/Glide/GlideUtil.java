/*
 * Wraps Glide image loading behind static calls that take a Context, a source and a target
 * ImageView. Each call builds a new RequestOptions and stores it in the shared static field. It
 * then tunes those options (center crop, placeholder or error drawable, a rounded, circular or
 * masked shape, a fixed or original size, caching) and passes them to a Glide request that loads
 * into the view. The short show overloads forward to the six-argument versions, passing null for
 * the parts left out. getCachePath blocks until Glide holds the source in its disk cache and
 * returns that file, and the nested transformation center-crops a bitmap and then draws it with
 * rounded corners.
 */
package him.hbqianze.school.ui.utils.Glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import him.hbqianze.school.R;

import java.io.File;
import java.security.MessageDigest;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.BitmapTransformation;
import jp.wasabeef.glide.transformations.MaskTransformation;

/**
 * Glide封装工具类，提供Glide常用的方法，如：多种图片方式加载，加载大小调整，缓存管理，占位图，圆角图，图片变形等，有需要可自行添加
 */

public class GlideUtil {

    /**
     * Holds the options built by whichever load call ran last; every method below assigns a new
     * instance before using it, so no setting from an earlier call carries over.
     */
    private static RequestOptions options;


    /**
     *  加载一张图片，支持http,file文件路径
     * @param context 上下文
     * @param Url http或者文件路径
     * @param ImageView 显示的ImageView
     * @param placeholder @nullable 加载默认占位图 加载失败的默认图，图大小同原图 @nullable 图片圆角大小，这里传入dp值
     */
    public static void show(Context context, String Url, ImageView ImageView, @Nullable Object placeholder, @Nullable Object error, @Nullable Object radius) {
        // A new RequestOptions per call keeps one request's placeholder, radius or size from
        // leaking into the next view that is loaded.
        options = new RequestOptions();
        // Center crop is set first. A radius transform added below takes its place in the options,
        // but GlideRoundTransForm center-crops by itself before rounding, so the cropped look is
        // kept either way.
        options.centerCrop();
        // placeholder and error are only tested for null here: whatever object is passed, the
        // drawable shown is always R.drawable.defalt.
        if (placeholder != null) {
            options.placeholder(R.drawable.defalt);
        }
        // Unlike the other full overloads, the String one sets the error drawable without testing
        // error, so even show(context, url, view) falls back to R.drawable.defalt when the load
        // fails.
        options.error(R.drawable.defalt);

        if (radius != null) {
            // The cast unboxes radius, so it must be an Integer; a Float or Long throws
            // ClassCastException. The value is in dp, e.g. 8 on a density-2.0 screen gives a 16 px
            // corner.
            options.transform(new GlideRoundTransForm((int) radius));
        }


        //TODO 过度动画
        DrawableCrossFadeFactory drawableCrossFadeFactory =
                new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

        // The 300 ms cross-fade fades the loaded image in over the placeholder. It is attached as
        // a transition rather than inside options, so it applies to this request only.
        Glide.with(context)
                .load(Url)
                //根据RequestOptions配置加载
                .apply(options)
                //加载过程中动画样式
                .transition(DrawableTransitionOptions.with(drawableCrossFadeFactory))
                .into(ImageView);
    }

    /**
     *  加载一张图片，支持file文件
     * @param context 上下文
     * @param file 文件路径
     * @param ImageView 显示的ImageView
     * @param placeholder @nullable 加载默认占位图, 加载失败的默认图(不写则不显示，写了只有传入的值不为null时才会显示)，图大小同原图 @nullable 图片圆角大小，这里传入dp值
     */
    public static void show(Context context, File file, ImageView ImageView, @Nullable Object placeholder, @Nullable Object error, @Nullable Object radius) {
        // The File and Uri loads skip both the memory cache and the disk cache, unlike the String,
        // Bitmap, Drawable and resource overloads, so a file rewritten at the same path is decoded
        // again on every call.
        options = new RequestOptions();
        options.centerCrop();
        if (placeholder != null) {
            options.placeholder(R.drawable.defalt);
        }
        // Here error is honoured: with null, no error drawable is set on the request.
        if (error != null) {
            options.error(R.drawable.defalt);
        }
        if (radius != null) {
            options.transform(new GlideRoundTransForm((int) radius));
        }
        //跳过内存缓存
        options.skipMemoryCache(true);
        //不缓存任何内容
        options.diskCacheStrategy(DiskCacheStrategy.NONE);

        //TODO 过度动画
        DrawableCrossFadeFactory drawableCrossFadeFactory =
                new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

        Glide.with(context)
                .load(file)
                //根据RequestOptions配置加载
                .apply(options)
                //加载过程中动画样式
                .transition(DrawableTransitionOptions.with(drawableCrossFadeFactory))
                .into(ImageView);
    }

    /**
     *  加载一张图片，支持uri
     * @param context 上下文
     * @param uri 文件路径
     * @param ImageView 显示的ImageView
     * @param placeholder @nullable 加载默认占位图, 加载失败的默认图(不写则不显示，写了只有传入的值不为null时才会显示)，图大小同原图 @nullable 图片圆角大小，这里传入dp值
     */
    public static void show(Context context, Uri uri, ImageView ImageView, @Nullable Object placeholder, @Nullable Object error, @Nullable Object radius) {
        // Same steps as the File overload: any Uri the platform can open is decoded fresh each
        // time, with nothing kept in Glide's caches.
        options = new RequestOptions();
        options.centerCrop();
        if (placeholder != null) {
            options.placeholder(R.drawable.defalt);
        }
        if (error != null) {
            options.error(R.drawable.defalt);
        }
        if (radius != null) {
            options.transform(new GlideRoundTransForm((int) radius));
        }
        //跳过内存缓存
        options.skipMemoryCache(true);
        //不缓存任何内容
        options.diskCacheStrategy(DiskCacheStrategy.NONE);

        //TODO 过度动画
        DrawableCrossFadeFactory drawableCrossFadeFactory =
                new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

        Glide.with(context)
                .load(uri)
                //根据RequestOptions配置加载
                .apply(options)
                //加载过程中动画样式
                .transition(DrawableTransitionOptions.with(drawableCrossFadeFactory))
                .into(ImageView);
    }

    /**
     *  加载一张图片，支持bitmap对象
     * @param bitmap bitmap对象
     * @param ImageView 显示的ImageView
     * @param placeholder @nullable 加载默认占位图 加载失败的默认图，图大小同原图 @nullable 图片圆角大小，这里传入dp值
     */
    public static void show(Context context, Bitmap bitmap, ImageView ImageView, @Nullable Object placeholder, @Nullable Object error, @Nullable Object radius) {
        // An in-memory Bitmap still goes through centerCrop or the radius transform, so the view
        // receives the transformed result sized to its bounds.
        options = new RequestOptions();
        options.centerCrop();
        if (placeholder != null) {
            options.placeholder(R.drawable.defalt);
        }
        if (error != null) {
            options.error(R.drawable.defalt);
        }

        if (radius != null) {
            options.transform(new GlideRoundTransForm((int) radius));
        }


        //TODO 过度动画
        DrawableCrossFadeFactory drawableCrossFadeFactory =
                new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

        Glide.with(context)
                .load(bitmap)
                //根据RequestOptions配置加载
                .apply(options)
                //加载过程中动画样式
                .transition(DrawableTransitionOptions.with(drawableCrossFadeFactory))
                .into(ImageView);
    }

    /**
     *  加载一张图片，支持drawable对象
     * @param drawable 图片drawable
     * @param ImageView 显示的ImageView
     * @param placeholder @nullable 加载默认占位图 加载失败的默认图，图大小同原图 @nullable 图片圆角大小，这里传入dp值
     */
    public static void show(Context context, Drawable drawable, ImageView ImageView, @Nullable Object placeholder, @Nullable Object error, @Nullable Object radius) {
        options = new RequestOptions();
        options.centerCrop();
        if (placeholder != null) {
            options.placeholder(R.drawable.defalt);
        }
        if (error != null) {
            options.error(R.drawable.defalt);
        }

        if (radius != null) {
            options.transform(new GlideRoundTransForm((int) radius));
        }


        //TODO 过度动画
        DrawableCrossFadeFactory drawableCrossFadeFactory =
                new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

        Glide.with(context)
                .load(drawable)
                //根据RequestOptions配置加载
                .apply(options)
                //加载过程中动画样式
                .transition(DrawableTransitionOptions.with(drawableCrossFadeFactory))
                .into(ImageView);
    }

    /**
     *  加载一张图片，支持resource id
     * @param resoureid 图片resource
     * @param ImageView 显示的ImageView
     * @param placeholder @nullable 加载默认占位图 加载失败的默认图，图大小同原图 @nullable 图片圆角大小，这里传入dp值
     */
    public static void show(Context context, int resoureid, ImageView ImageView, @Nullable Object placeholder, @Nullable Object error, @Nullable Object radius) {
        // resoureid is loaded through Glide like any other source, so the same crop, radius and
        // fade apply; it has no link to the fixed R.drawable.defalt used for placeholder and
        // error.
        options = new RequestOptions();
        options.centerCrop();
        if (placeholder != null) {
            options.placeholder(R.drawable.defalt);
        }
        if (error != null) {
            options.error(R.drawable.defalt);
        }

        if (radius != null) {
            options.transform(new GlideRoundTransForm((int) radius));
        }


        //TODO 过度动画
        DrawableCrossFadeFactory drawableCrossFadeFactory =
                new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

        Glide.with(context)
                .load(resoureid)
                //根据RequestOptions配置加载
                .apply(options)
                //加载过程中动画样式
                .transition(DrawableTransitionOptions.with(drawableCrossFadeFactory))
                .into(ImageView);
    }

    /**
     * //TODO 最基础的必须传入参数的加载方式，支持http,file文件路径
     *
     * @param Url       加载文件路径
     * @param ImageView 显示的ImageView
     */
    public static void show(Context context, String Url, ImageView ImageView) {
        // All three extras are null, so only center crop, the fade and the error drawable that the
        // String overload always sets take effect.
        show(context, Url, ImageView, null, null, null);

    }

    /**
     * //TODO 最基础的必须传入参数的加载方式，支持uri
     *
     * @param Url       加载文件路径
     * @param ImageView 显示的ImageView
     */
    public static void show(Context context, Uri Url, ImageView ImageView) {
        // With nulls, the Uri overload sets no placeholder and no error drawable, and it still
        // bypasses both caches.
        show(context, Url, ImageView, null, null, null);
    }


    /**
     * //TODO 最基础的必须传入参数的加载方式，支持http,file文件路径
     *
     * @param Url         加载文件路径
     * @param ImageView   显示的ImageView
     * @param placeholder @nullable 加载默认占位图
     */
    public static void show(Context context, String Url, ImageView ImageView, Object placeholder) {
        // Any non-null placeholder value, of any type, results in R.drawable.defalt being shown
        // while loading.
        show(context, Url, ImageView, placeholder, null, null);
    }

    /**
     * //TODO 最基础的必须传入参数的加载方式，支持uri
     *
     * @param Url         加载文件路径
     * @param ImageView   显示的ImageView
     * @param placeholder @nullable 加载默认占位图
     */
    public static void show(Context context, Uri Url, ImageView ImageView, Object placeholder) {
        show(context, Url, ImageView, placeholder, null, null);
    }


    /**
     * //TODO 最基础的必须传入参数的加载方式，支持http,file文件路径
     *
     * @param Url         加载文件路径
     * @param ImageView   显示的ImageView
     * @param placeholder @nullable 加载默认占位图
     * @param error       @nullable 加载失败的默认图
     */
    public static void show(Context context, String Url, ImageView ImageView, Object placeholder, Object error) {
        show(context, Url, ImageView, placeholder, error, null);
    }

    /**
     * //TODO 最基础的必须传入参数的加载方式，支持uri
     *
     * @param Url         加载文件路径
     * @param ImageView   显示的ImageView
     * @param placeholder @nullable 加载默认占位图
     * @param error       @nullable 加载失败的默认图
     */
    public static void show(Context context, Uri Url, ImageView ImageView, Object placeholder, Object error) {
        show(context, Url, ImageView, placeholder, error, null);
    }

    /**
     * 加载圆形图片
     *
     * @param Url       加载文件路径
     * @param ImageView 显示的ImageView
     **/

    public static void showCircleImage(Context context, String Url, ImageView ImageView) {
        // Only CircleCrop is set, with no placeholder or fade. Glide crops the image to the
        // largest centered circle that fits the target size.
        options = new RequestOptions();
        options.transform(new CircleCrop());
        Glide.with(context).load(Url).apply(options).into(ImageView);
    }

    /**
     * 加载圆形图片
     *
     * @param Url       加载文件路径
     * @param ImageView 显示的ImageView
     **/

    public static void showCircleImage(Context context, Uri Url, ImageView ImageView) {
        options = new RequestOptions();
        options.transform(new CircleCrop());
        Glide.with(context).load(Url).apply(options).into(ImageView);
    }

    /**
     * px goes to RoundedCorners without conversion, so 20 means 20 pixels on every screen, unlike
     * the dp radius taken by show.
     */
    public static void showCornerImage(Context context, String url, ImageView ImageView, int px) {
        options = new RequestOptions();
        options.transform(new RoundedCorners(px));
        Glide.with(context).load(url).apply(options).into(ImageView);
    }

    public static void showCornerImage(Context context, Uri url, ImageView ImageView, int px) {
        options = new RequestOptions();
        options.transform(new RoundedCorners(px));
        Glide.with(context).load(url).apply(options).into(ImageView);
    }

    public static void resizeShow(Context context, String url, ImageView ImageView, int x, int y) {
        // override(x, y) makes Glide decode at x by y pixels whatever the view size, and
        // centerCrop fills that box. For example, a 1200x800 image with override(300, 300) is
        // scaled to 450x300 and trimmed to 300x300.
        options = new RequestOptions().centerCrop().override(x, y);
        Glide.with(context).load(url).apply(options).into(ImageView);
    }

    public static void resizeShow(Context context, Uri url, ImageView ImageView, int x, int y) {
        options = new RequestOptions().centerCrop().override(x, y);
        Glide.with(context).load(url).apply(options).into(ImageView);
    }

    /**
     * //TODO 按照原始尺寸加载
     */
    public static void originalShow(Context context, String url, ImageView ImageView) {
        // Target.SIZE_ORIGINAL on both sides asks for the image at its full source size, so a
        // large photo costs its full memory; no crop is set here.
        options = new RequestOptions().override(Target.SIZE_ORIGINAL);
        Glide.with(context).load(url).apply(options).into(ImageView);
    }

    /**
     * //TODO 按照原始尺寸加载
     */
    public static void originalShow(Context context, Uri url, ImageView ImageView) {
        // Unlike the String overload above, this one also adds centerCrop on top of the original
        // size.
        options = new RequestOptions().centerCrop().override(Target.SIZE_ORIGINAL);
        Glide.with(context).load(url).apply(options).into(ImageView);
    }

    /**
     * //TODO 加载自定义形状图片，如三角形
     */
    public static void showCustomShape(Context context, String url, ImageView ImageView, int id) {
        // One resource id serves both as the placeholder and as the mask. MaskTransformation draws
        // the loaded image only where that mask drawable is opaque, so the shape is chosen by id.
        options = new RequestOptions();
        options.placeholder(id);

        // The two apply calls merge; the second adds only the mask transform and keeps the
        // placeholder from the first.
        Glide.with(context).load(url)
                .apply(options)
                .apply(RequestOptions.bitmapTransform(new MaskTransformation(id)))
                .into(ImageView);
    }


    /**
     * //TODO 加载自定义形状图片，如三角形
     */
    public static void showCustomShape(Context context, Uri url, ImageView ImageView, int id) {
        options = new RequestOptions();
        options.placeholder(id);

        Glide.with(context).load(url)
                .apply(options)
                .apply(RequestOptions.bitmapTransform(new MaskTransformation(id)))
                .into(ImageView);
    }

    /**
     * 获取文件缓存路径
     *
     * @param uri     图片地址
     */
    public static File getCachePath(Context context, Uri uri) {
        // Blocks until Glide has downloaded the source into its disk cache at full size. Glide
        // only allows get() off the main thread, so call this from a background thread. If the
        // load fails or is interrupted, the failure is logged and null is returned.
        FutureTarget<File> target = Glide.with(context)
                .load(uri)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        String cacheFilePath = null;
        try {
            // get() returns a File inside Glide's disk cache, so the returned path stays valid
            // only while that cache entry does.
            cacheFilePath = target.get().getAbsolutePath();
            Log.d("GlideUtil", "\u56fe\u7247\u7f13\u5b58\u6210\u529f");

        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            Log.d("GlideUtil", "\u83b7\u53d6\u7f13\u5b58\u56fe\u7247\u5931\u8d25");

        }

        // cacheFilePath is still null when get() threw, and that becomes the null return.
        return cacheFilePath == null ? null : new File(cacheFilePath);
    }

    public static File getCachePath(Context context, String uri) {
        // Same blocking rule as the Uri overload: call it off the main thread, and a failed load
        // returns null.
        FutureTarget<File> target = Glide.with(context)
                .load(uri)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        String cacheFilePath = null;
        try {
            cacheFilePath = target.get().getAbsolutePath();
            Log.d("GlideUtil", "\u56fe\u7247\u7f13\u5b58\u6210\u529f");
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            Log.d("GlideUtil", "\u83b7\u53d6\u7f13\u5b58\u56fe\u7247\u5931\u8d25");

        }

        return cacheFilePath == null ? null : new File(cacheFilePath);
    }

    /**
     * 设置图片为圆角且保持图片长宽比
     */
    public static void showCenterCropRadious(Context context, String url, ImageView ImageView) {
        options = new RequestOptions().transform(new GlideCircleTransform()).optionalCenterCrop();
        Glide.with(context).load(url).apply(options).into(ImageView);
    }

    /**
     * 设置图片为圆角且保持图片长宽比
     */
    public static void showCenterCropRadious(Context context, Uri url, ImageView ImageView) {
        options = new RequestOptions().transform(new GlideCircleTransform()).optionalCenterCrop();
        Glide.with(context).load(url).apply(options).into(ImageView);
    }


    /**
     * Center-crops to the requested target size, then paints the cropped bitmap into a new bitmap
     * of the same size through a BitmapShader, so only a rounded rectangle of pixels is kept.
     */
    private static class GlideRoundTransForm extends BitmapTransformation {

        /**
         * Corner radius in pixels: 10 when built from a Context alone, otherwise the dp argument
         * times the screen density.
         */
        private float defaltRadious = 10f;
        private Context mCtx = null;

        /**
         * 自定义圆角大小，单位dp
         */

        public GlideRoundTransForm(int dp) {
            // Uses the system display metrics rather than a Context, e.g. dp 6 at density 2.75
            // gives 16.5 px.
            defaltRadious = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        /**
         * 默认四角圆角
         */
        public GlideRoundTransForm(Context ctx) {
            // Only stores the Context; the radius keeps its 10 px default.
            mCtx = ctx;
        }

        public GlideRoundTransForm(Context ctx, int dp) {
            mCtx = ctx;
            defaltRadious = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

            // Example: with a 1000x500 source and a 200x200 target, the source is scaled to
            // 400x200, its middle 200x200 is kept, and that square gets the rounded corners.
            return roundCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
        }

        private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
            // A null input passes straight through as null.
            if (source == null) return null;

            // Taking a same-sized ARGB_8888 bitmap from Glide's pool avoids a new allocation;
            // createBitmap covers the case where the pool gives nothing back.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // CLAMP would repeat the edge pixels past the bitmap, but the rectangle drawn equals
            // the bitmap bounds, so only source pixels are painted.
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP,
                    BitmapShader.TileMode.CLAMP));
            // Anti-aliasing smooths the curved corner edges, which would otherwise look jagged.
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());

            //设置圆角
            canvas.drawRoundRect(rectF, defaltRadious, defaltRadious, paint);
            // The returned bitmap has the cropped size; the area outside the rounded rectangle is
            // left unpainted.
            return result;
        }


        @Override
        public boolean equals(Object o) {
            return false;
        }

        @Override
        public int hashCode() {
            return 0;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        }
    }

}

/*
 * Wraps Glide behind a single eagerly created instance. Its constructor routes Glide's URL
 * downloads through an OkHttp client whose interceptor reports each response body's progress to
 * TransferStateManager, keyed by the request URL. Most public load methods fill in an ImageOptions
 * and pass it to loadImageInternal. That method chooses gif, bitmap or default decoding, adds a
 * thumbnail or placeholder, an error image taken from the PlaceholderConfig, caching and
 * listeners, then loads into the view. A separate path downloads gifs for GifMovieView on a worker
 * thread.
 */
package com.calnonia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.account.BaseApplication;
import app.res.ColorRes;
import app.res.IdRes;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.calnonia.core.controller.TransferStateManager;
import com.calnonia.core.http.HttpManager;
import com.calnonia.core.widget.view.SleepableImageView;
import drawable.ModelWrapper;
import com.calnonia.util.ToastUtil;
import com.bumptech.glide.load.model.GlideUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import progress.ProgressHelper;
import upload.UploadProgressListener;
import signature.ImageSignature;
import recorder.ActivityRecorder;
import transform.GlideRoundTransform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageLoader2 {
    static {
        Arrays.asList(new String[]{"com.calnonia.calendar.activity.CalendarPersonalAct"});
    }
    private PlaceholderConfig config;
    /**
     * The instance is built when the class loads, so the Glide setup in the constructor runs at
     * that moment and needs BaseApplication.getInstance() to supply a context by then.
     */
    private static ImageLoader2 INSTANCE = new ImageLoader2();
    /**
     * View tag slot that holds the scale type the view had before its first load through this
     * class.
     */
    private static final int glideTagKey = IdRes.glide_tag_key;

    // 私有构造函数
    private ImageLoader2() {
        new ArrayList<>();
        // The client is derived from the shared HttpManager client with one extra interceptor, and
        // every Glide GlideUrl fetch uses it after the registry swap below.
        OkHttpClient httpClient = HttpManager.getInstance().getClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                Request request = chain.request();
                // Each response first asks TransferStateManager to drop completed entries, then
                // wraps its body so that progress is reported under the full URL string.
                TransferStateManager.getInstance().removeCompleted();
                final String key = request.url().toString();
                return originalResponse.newBuilder()
                        .body(ProgressHelper.wrapResponseBody(originalResponse.body(), new UploadProgressListener() {
                            @Override
                            public void onProgress(long current, long total, float fraction, float rate) {
                                // fraction is turned into a whole percentage, so 0.426 becomes 42.
                                TransferStateManager.getInstance().setProgressByKey(key, (int) (fraction * 100));
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                TransferStateManager.getInstance().markFinished(key);
                            }

                            @Override
                            public void onStart(long total) {
                                super.onStart(total);
                                // onStart marks the key pending and onFinish marks it finished;
                                // the percentage updates above are written under the same key.
                                TransferStateManager.getInstance().markPendingByKey(key);
                            }
                        })).build();
            }
        }).build();

        // GlideUrl models load through the client built above, so their bodies pass through the
        // progress interceptor.
        Glide.get(BaseApplication.getInstance()).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(httpClient));
        // 设置内存策略
        Glide.get(BaseApplication.getInstance()).setMemoryCategory(MemoryCategory.NORMAL);
    }

    public static ImageLoader2 getInstance() {
        return INSTANCE;
    }

    private Target loadImageInternal(Context context, final ImageView view, String url, final ImageOptions imageOptions) {
        // Without setConfig there is no error resource, so nothing loads and the caller gets null,
        // the same result as when any exception is thrown below.
        if (config == null) {
            ToastUtil.log("Glide", "config不能为空,检查是否调用过initDefaultConfig");
            return null;
        }

        url = ImageUrlUtil.normalizeUrl(url);
        try {
            RequestManager glide = Glide.with(context);
            BaseRequestOptions options;
            // Rounded loads start from a GlideRoundTransform bitmap transformation; every later
            // option is added to this same object.
            if (imageOptions.isRounded()) {
                options = RequestOptions.bitmapTransform(new GlideRoundTransform(15, 2));
            } else {
                options = new RequestOptions();
            }

            // Gif detection goes by file extension only, ignoring case. Type 1 overrides it, so a
            // .gif URL then decodes as a still bitmap.
            boolean isGif = url.toLowerCase().endsWith(".gif");

            final RequestBuilder originalRequest;
            if (imageOptions.getType() == 1) {
                isGif = false;
            }
            // Gif views that can sleep are registered with ActivityRecorder before the load
            // starts.
            if (isGif && view instanceof SleepableImageView) {
                ActivityRecorder.getInstance().addSleepableView((SleepableImageView) view);
            }
            if (isGif) {
                // Gifs cache only the decoded resource on disk. The cache choice further down
                // skips gifs, so this setting stays in place.
                options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                originalRequest = glide.asGif().load(url);
            } else {
                // Non-gif decoding follows type: 0 lets Glide decide, 1 forces a bitmap, and any
                // other value requests a gif, for example type 2 on a .jpg URL.
                if (imageOptions.getType() == 0) {
                    originalRequest = glide.load(url);
                } else {
                    if (imageOptions.getType() == 1) {
                        originalRequest = glide.asBitmap().load(url);
                    } else
                        originalRequest = glide.asGif().load(url);
                }
                // The view's flag is true for remote URLs and false for local ones; gif loads
                // leave it untouched.
                KeyboardUtil.setViewFlag(view, !ImageUrlUtil.isLocalUrl(url));
            }


            // A thumbnail is added only for remote URLs that have one, and urlMode picks the
            // thumbnail URL form. If thumbnails are on but the URL has none, the load gets neither
            // a thumbnail nor the grey placeholder.
            if (imageOptions.isThumbnail()) {
                BaseRequestOptions<RequestOptions> thumbnailOptions = new RequestOptions();
                if (!ImageUrlUtil.hasNoThumbnail(url) && !ImageUrlUtil.isLocalUrl(url)) {
                    String thumbnailUrl = ImageUrlUtil.getThumbnailUrl(url);
                    if (imageOptions.getUrlMode() == 2) {
                        thumbnailUrl = ImageUrlUtil.getThumbnailUrlForMode2(url);
                    } else if (imageOptions.getUrlMode() == 4) {
                        thumbnailUrl = ImageUrlUtil.getThumbnailUrlForMode4(url);
                    }
                    RequestBuilder thumbnailRequest;
                    if (imageOptions.getType() == 0) {
                        thumbnailRequest = glide.load(thumbnailUrl);
                    } else {
                        thumbnailRequest = imageOptions.getType() == 1 ? glide.asBitmap().load(thumbnailUrl) : glide.asGif().load(thumbnailUrl);
                    }
                    // scaleType only decides how the thumbnail is cropped: CENTER_CROP crops it,
                    // and any other value, null included, fits it inside.
                    if (imageOptions.getScaleType() != null && imageOptions.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                        thumbnailOptions.centerCrop();
                    } else {
                        thumbnailOptions.fitCenter();
                    }
                    if ((!imageOptions.isDontAnimate() || ImageUrlUtil.isLocalUrl(url)) && !isGif) {//非gif
                        thumbnailOptions.dontAnimate();
                    }

                    thumbnailRequest.apply(thumbnailOptions);
                    originalRequest.thumbnail(thumbnailRequest);
                }
            } else {
                // Without thumbnails the view shows the public_txt_color_ECECEC colour while
                // loading.
                originalRequest.placeholder(ColorRes.public_txt_color_ECECEC);
            }

            //记录view的scaleType
            Object tag = view.getTag(glideTagKey);
            if (tag == null) {
                view.setTag(glideTagKey, view.getScaleType());
            } else {
                ImageView.ScaleType scaleType = (ImageView.ScaleType) tag;
                view.setScaleType(scaleType);
            }

            RequestManager requestManager = Glide.with(context);
            // The config's errorRes is the default. A placeholder above 0 from the options
            // replaces it, so a placeholder of 0 keeps the config value.
            int errorRes = config.errorRes;
            if (imageOptions.getPlaceholder() > 0) {
                errorRes = imageOptions.getPlaceholder();
            }
            // Secondary request built with errorRes. When it delivers a resource, the view
            // switches to the fallback scale type (CENTER_INSIDE if none) and a grey background.
            // It decodes to what the view's target takes: a bitmap for a bitmap request.
            RequestBuilder temCus = (RequestBuilder) (imageOptions.getType() == 1 ? requestManager.asBitmap()
                    : requestManager.asDrawable()).centerInside();
            temCus = temCus.load(errorRes);
            final RequestBuilder finalTemCus = temCus;
            // Both callbacks return false, so Glide still delivers the error image to the view
            // after the scale type and background change.
            finalTemCus.addListener(new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object o, Object o2, Target target, DataSource dataSource, boolean isFirstResource) {
                    if (imageOptions.getFallbackScaleType() == null) {
                        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else {
                        view.setScaleType(imageOptions.getFallbackScaleType());
                    }
                    view.setBackgroundColor(context.getResources().getColor(ColorRes.public_txt_color_ECECEC));
                    return false;
                }
            });
            // crossFade starts true and no setter here changes it, so the error request is
            // attached whenever errorRes is not negative.
            if (imageOptions.isCrossFade() && errorRes >= 0) {
                originalRequest.error(finalTemCus);
            }
            // transformation is a RequestListener; listener sets it as the request's listener, and
            // the ModelWrapper listener is added after it.
            if (imageOptions.getTransformation() != null) {
                originalRequest.listener(imageOptions.getTransformation());
            }

            //尺寸
            if (imageOptions.getWidth() > 0 && imageOptions.getHeight() > 0) {
                //width，height都需要大于0才生效
                options.override(imageOptions.getWidth(), imageOptions.getHeight());
            }
            // Gifs keep RESOURCE. For other images, diskCache on caches both source and result,
            // file URLs included, while off skips both the memory and the disk cache.
            if (!isGif) {
                if (imageOptions.isDiskCache() && url.startsWith("file://")) {
                    options.diskCacheStrategy(DiskCacheStrategy.ALL);
                } else if (imageOptions.isDiskCache()) {
                    options.diskCacheStrategy(DiskCacheStrategy.ALL);
                } else {
                    options.skipMemoryCache(true);
                    options.diskCacheStrategy(DiskCacheStrategy.NONE);
                }
            }
            // dontAnimate is true by default, so non-gif loads appear without Glide's transition
            // unless a caller sets it to false.
            if (imageOptions.isDontAnimate() && !isGif) {
                options.dontAnimate();
            }
            // Every request carries an identical ImageSignature, so it adds the same part to every
            // cache key.
            options.signature(new ImageSignature("1"));
            originalRequest.addListener(new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object model, Object o2, Target target, DataSource dataSource, boolean isFirstResource) {
                    // Sets flag 1 on the model when it is a ModelWrapper and thumbnails are off.
                    // Returning false lets Glide still set the resource on the view.
                    if (model != null && model instanceof ModelWrapper) {
                        //不是缩略图
                        if (!imageOptions.isThumbnail()) {
                            ((ModelWrapper) model).setFlag(1);
                        }
                    }
                    return false;
                }
            });
            // options apply only to the main request, while the thumbnail and error requests keep
            // their own. The returned Target is the value clearRequest takes.
            return originalRequest.apply(options).into(view);
        }catch (Exception e){
            return null;
        }
    }


    /**
     * 清除加载请求
     */
    public void clearRequest(Context context, Target target) {
        // A null Target, as returned by a failed or unconfigured load, is ignored.
        if (target == null) {
            return;
        }
        Glide.with(context).clear(target);
    }

    /**
     * 清除磁盘缓存
     */
    public void clearDiskCache(final Context context) {
        EventManager.getInstance().clear();
        // Glide's clearDiskCache must not run on the main thread, hence the new thread.
        // EventManager is cleared first, on the caller's thread.
        new Thread() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }.start();
    }

    /**
     * 清除内存缓存
     */
    public void clearMemoryCache(Context context) {
        // Glide requires clearMemory to be called on the main thread.
        Glide.get(context).clearMemory();
    }

    /**
     * 下载图片
     */
    public void downloadOnly(Context context, final String url, Target<File> target) {
        try {
            // Fetches the file into Glide's cache and hands it to target; a failure to start the
            // request is only printed.
            Glide.with(context).downloadOnly().load(url).into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are only printed. The listener argument is passed to listener, which Glide calls
     * on the main thread.
     */
    public void loadBitmap(Context context, String url, int width, int height, RequestListener<Bitmap> transformation) {
        try {
            url = ImageUrlUtil.normalizeUrl(url);
            // The target ignores the bitmap. width and height only size the decode, and the result
            // reaches the caller through the listener.
            Glide.with(context).asBitmap().load(url).listener(transformation).into(new SimpleTarget<Bitmap>(width, height) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 配置加载参数
     *
     * @param configUType 默认占位错误图
     */
    public void setConfig(final PlaceholderConfig configUType) {
        // Replaces the config for all later loads; loadImageInternal takes the default error image
        // from it.
        config = configUType;
    }

    public Target loadImage(Context context, ImageView view, String url) {
        // Loads with the disk cache on and every other option at its default: no thumbnail, the
        // grey placeholder, and the error image from the config.
        return loadImageWithFlag(context, view, url, true);
    }

    public Target loadImageWithSize(Context context, ImageView view, String url, int width, int defaultPlaceholder) {
        ImageOptions options = ImageOptions.create();
        // The placeholder argument becomes the error image id when it is above 0.
        options.setPlaceholder(defaultPlaceholder);
        return loadImageInternal(context, view, url, options);
    }

    public Target loadImageWithScaleType(Context context, ImageView view, String url, int width, int defaultPlaceholder, ImageView.ScaleType errorScaleType) {
        ImageOptions options = ImageOptions.create();
        options.setPlaceholder(defaultPlaceholder);
        // errorScaleType reaches the view only when the error image is delivered.
        options.setFallbackScaleType(errorScaleType);
        return loadImageInternal(context, view, url, options);
    }

    /**
     * 加载图片
     *
     * @param type 0 默认加载, 1 位图, 其他 GIF
     */
    public Target loadImageWithPlaceholder(final Context context, final ImageView view, String url, final int type, final PlaceholderConfig placeholderConfig, final RequestListener requestListener) {
        return loadImageInternal(context, view, url, ImageOptions.create().setType(type).setTransformation(requestListener));
    }

    public Target loadImageWithListener(final Context context, final ImageView view, String url, final RequestListener requestListener) {
        return loadImageInternal(context, view, url, ImageOptions.create().setTransformation(requestListener));
    }

    public Target loadImageWithConfig(final Context context, final ImageView view, String url, final PlaceholderConfig placeholderConfig, final RequestListener requestListener) {
        // Same as loadImageWithPlaceholder with type 0.
        return loadImageWithPlaceholder(context, view, url, 0, placeholderConfig, requestListener);
    }

    public Target loadImageWithFlag(final Context context, final ImageView view, String url, boolean useDiskCache) {
        return loadImageInternal(context, view, url, ImageOptions.create().setDiskCache(useDiskCache));
    }

    /**
     * 加载本地资源
     */
    public void loadResource(Context context, final ImageView view, int drawable) {
        // The transparent resource is set directly. Other resources are also set directly first,
        // and if that throws they are loaded through Glide, whose own failure is swallowed.
        if (drawable == ColorRes.transparent) {
            view.setImageResource(drawable);
            return;
        }
        try {
            view.setImageResource(drawable);
        } catch (Exception e) {
            try {
                Glide.with(context).load(drawable).into(view);
            } catch (Exception e1) {
            }
        }
    }

    public Target loadImageDefault(final Context context, final ImageView view, String url) {
        // Type 1 always decodes a bitmap, even for .gif URLs.
        return loadImageInternal(context, view, url, ImageOptions.create().setType(1));
    }

    public Target loadImageWithOverride(final Context context, final ImageView view, String url, final int width, final int height) {
        // The override applies only when both sizes are above 0.
        return loadImageInternal(context, view, url, ImageOptions.create().setWidth(width).setHeight(height));
    }

    public Target loadImageRounded(final Context context, final ImageView view, String url, boolean isRounded) {
        return loadImageInternal(context, view, url, ImageOptions.create().setRounded(isRounded));
    }

    public Target loadImageWithScaleListener(final Context context, final ImageView view, String url, ImageView.ScaleType errorScaleType, RequestListener requestListener) {
        // errorScaleType only decides whether the thumbnail is centre-cropped.
        return loadImageInternal(context, view, url, ImageOptions.create().setScaleType(errorScaleType).setThumbnail(true).setTransformation(requestListener));
    }

    public void loadImageWithThumbnail(Context context, final ImageView view, String url, ImageView.ScaleType errorScaleType, boolean isDontAnimate, RequestListener requestListener) {
        loadImageInternal(context, view, url, ImageOptions.create().setScaleType(errorScaleType).setThumbnail(true).setDontAnimate(isDontAnimate).setTransformation(requestListener));
    }

    public void loadImageWithCrossFade(final Context context, final ImageView view, String url, ImageView.ScaleType errorScaleType, boolean isFitCenter, boolean useDiskCache, RequestListener requestListener) {
        // Same thumbnail load as loadImageWithScaleListener, with the disk cache choice passed
        // through.
        loadImageInternal(context, view, url, ImageOptions.create().setScaleType(errorScaleType).setThumbnail(true).setDiskCache(useDiskCache).setTransformation(requestListener));
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Options for one loadImageInternal call, built with create() and chained setters. Defaults
     * are type 0, placeholder 0 (meaning the config's error image), disk cache and dontAnimate on,
     * and no thumbnail or rounding.
     */
    public static class ImageOptions {
        int type = 0;
        int placeholder;
        boolean crossFade = true;
        boolean thumbnail = false;
        ImageView.ScaleType scaleType = null;
        ImageView.ScaleType fallbackScaleType = null;
        int width = 0;
        int height = 0;
        boolean diskCache = true;
        /**
         * Selects the thumbnail URL form: 2 and 4 each have their own helper, and any other value,
         * 3 by default, uses getThumbnailUrl. This class has no setter for it.
         */
        int urlMode = 3;
        /**
         * Despite the name this is a RequestListener, and it is attached to the main request
         * through listener().
         */
        RequestListener transformation = null;
        boolean rounded = false;
        boolean dontAnimate = true;

        public static ImageOptions create() {
            return new ImageOptions();
        }

        public int getPlaceholder() {
            return placeholder;
        }

        public RequestListener getTransformation() {
            return transformation;
        }

        public ImageView.ScaleType getScaleType() {
            return scaleType;
        }

        public ImageView.ScaleType getFallbackScaleType() {
            return fallbackScaleType;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public int getUrlMode() {
            return urlMode;
        }

        public int getType() {
            return type;
        }

        public boolean isRounded() {
            return rounded;
        }

        public boolean isCrossFade() {
            return crossFade;
        }

        public boolean isDiskCache() {
            return diskCache;
        }

        public boolean isThumbnail() {
            return thumbnail;
        }

        public boolean isDontAnimate() {
            return dontAnimate;
        }


        public ImageOptions setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public ImageOptions setTransformation(RequestListener transformation) {
            this.transformation = transformation;
            return this;
        }

        public ImageOptions setRounded(boolean rounded) {
            this.rounded = rounded;
            return this;
        }

        public ImageOptions setDiskCache(boolean diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public ImageOptions setThumbnail(boolean thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public ImageOptions setDontAnimate(boolean dontAnimate) {
            this.dontAnimate = dontAnimate;
            return this;
        }

        public ImageOptions setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public ImageOptions setFallbackScaleType(ImageView.ScaleType fallbackScaleType) {
            this.fallbackScaleType = fallbackScaleType;
            return this;
        }

        public ImageOptions setHeight(int height) {
            this.height = height;
            return this;
        }

        public ImageOptions setWidth(int width) {
            this.width = width;
            return this;
        }

        public ImageOptions setType(int type) {
            this.type = type;
            return this;
        }
    }

    public static class PlaceholderConfig {
        /**
         * loadImageInternal reads this directly as the default error image; it is 0 unless set.
         */
        private int errorRes;

        public PlaceholderConfig setErrorRes(int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

    }

    // ---------- other names callers use for the loads above ----------

    public Target load(Context context, ImageView view, String url) {
        // load, display and displayImage with three arguments all call loadImage: disk cache on
        // and default options.
        return loadImage(context, view, url);
    }

    public Target display(Context context, ImageView view, String url) {
        return loadImage(context, view, url);
    }

    public Target displayImage(Context context, ImageView view, String url) {
        return loadImage(context, view, url);
    }

    public Target loadImageWithCache(Context context, ImageView view, String url, boolean useDiskCache) {
        return loadImageWithFlag(context, view, url, useDiskCache);
    }

    /** The picture at most 640 x 360 px. */
    public Target loadImage360p(Context context, ImageView view, String url) {
        return loadImageWithOverride(context, view, url, 640, 360);
    }

    public void loadImageRes(Context context, ImageView view, int drawable) {
        loadResource(context, view, drawable);
    }

    public void displayResource(Context context, ImageView view, int drawable) {
        loadResource(context, view, drawable);
    }

    /**
     * Plays a gif in a movie view: a local file is read as it is, a remote one is fetched into
     * the cache folder first (once per url).
     */
    public void load(final Context context, final com.calnonia.core.widget.view.GifMovieView view, final String url) {
        if (view == null || android.text.TextUtils.isEmpty(url)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // Non-HTTP URLs are mapped to a local path and read as they are.
                String path = ImageUrlUtil.toLocalPath(url);
                if (ImageUrlUtil.isHttpUrl(url)) {
                    // Remote gifs are cached under a name built from the URL's MD5, so each URL is
                    // downloaded once and later calls read the cached file.
                    path = new File(context.getCacheDir(), "gif_" + CacheKeyUtil.md5(url) + ".gif").getPath();
                    // A download result of 0 or less stops here without touching the view.
                    if (!new File(path).exists() && FileUtil.download(url, path) <= 0) {
                        return;
                    }
                }
                final byte[] bytes = FileUtil.readBytes(path);
                if (bytes == null) {
                    return;
                }
                // The bytes are read on the worker thread, and the view is updated through post so
                // the change happens on its UI thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setMovieByteArray(bytes);
                    }
                });
            }
        }.start();
    }

    public void attach(Activity activity) {
        onActivityCreated(activity);
    }

    public void detach(Activity activity) {
        onActivityDestroyed(activity);
    }

    /** Stops this screen's pending loads until it resumes them. */
    public void pause(Activity activity) {
        Glide.with(activity).pauseRequests();
    }

    public void loadDrawable(Context context, ImageView view, int drawable) {
        loadResource(context, view, drawable);
    }

    public void displayImageRes(Context context, ImageView view, int drawable) {
        loadResource(context, view, drawable);
    }

    /** Fills view with the colour resource instead of a picture. */
    public void loadColor(Context context, ImageView view, int colorRes) {
        // Clearing first cancels any pending Glide load into the view, which would otherwise
        // replace the colour when it finishes.
        Glide.with(context).clear(view);
        view.setImageDrawable(new android.graphics.drawable.ColorDrawable(context.getResources().getColor(colorRes)));
    }

    public Target displayImage(Context context, ImageView view, String url, int width, int placeholder, ImageView.ScaleType errorScaleType) {
        return loadImageWithScaleType(context, view, url, width, placeholder, errorScaleType);
    }
}

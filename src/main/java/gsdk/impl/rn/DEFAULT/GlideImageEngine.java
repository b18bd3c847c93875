/*
 * Loads images for the media picker library through Glide, as the ImageEngine it expects. Each
 * load method first checks the context with ActivityCompatHelper and returns without loading when
 * that check fails. Otherwise it builds RequestOptions and starts a Glide request bound to that
 * context. loadImageBitmap hands the decoded Bitmap to a listener instead of a view, while
 * pauseRequests and resumeRequests act on the requests tied to a context. One shared instance is
 * handed out by getInstance.
 */
package gsdk.impl.rn.DEFAULT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.ttgame.module.rn.impl.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.utils.ActivityCompatHelper;

public class GlideImageEngine implements ImageEngine {

    /**
     * Created lazily by getInstance; the private constructor leaves getInstance as the only way to
     * obtain an engine.
     */
    private static GlideImageEngine instance;

    /**
     * 加载图片
     *
     * @param context   上下文
     * @param url       资源url
     * @param imageView 目标控件
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // When the check fails, no request starts and imageView is left unchanged.
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    /**
     * 以Bitmap形式加载图片，结果通过回调返回，失败时回调null
     *
     * @param url      资源url
     * @param callback 回调
     */
    @Override
    public void loadImageBitmap(Context context, String url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> callback) {
        // When the check fails the method returns before any request, so callback is never
        // invoked, not even with null.
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, and sizeMultiplier
        // scales the override size, so maxWidth 1080 and maxHeight 1920 decode at most 540x960.
        // Both caches are skipped, so every call decodes from url again.
        RequestOptions options = new RequestOptions()
                .optionalFitCenter()
                .format(DecodeFormat.PREFER_RGB_565)
                .sizeMultiplier(0.5f)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(maxWidth, maxHeight);
        // The anonymous Target never calls back from getSize, so the request gets its size only
        // from the override above; maxWidth and maxHeight must be valid Glide dimensions for
        // onResourceReady or onLoadFailed to be reached.
        Glide.with(context)
                .asBitmap()
                .apply(options)
                .load(url)
                .into(new Target<Bitmap>() {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (callback != null) {
                            callback.onCall(null);
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (callback != null) {
                            callback.onCall(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void getSize(@NonNull SizeReadyCallback cb) {

                    }

                    @Override
                    public void removeCallback(@NonNull SizeReadyCallback cb) {

                    }

                    // setRequest stores nothing and getRequest returns null, so Glide finds no
                    // earlier request on this target to clear, and each call runs as its own
                    // request.
                    @Override
                    public void setRequest(@Nullable Request request) {

                    }

                    @Nullable
                    @Override
                    public Request getRequest() {
                        return null;
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onDestroy() {

                    }

                });
    }

    /**
     * 加载相册目录封面
     *
     * @param url       图片路径
     * @param imageView 目标控件
     */
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // sizeMultiplier halves the 180x180 override to 90x90 pixels. The corner radius of 8 is in
        // pixels and is applied after the center crop, and the placeholder shows until the bitmap
        // is set.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder);
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载图片列表图片
     *
     * @param url       图片路径
     * @param imageView 目标控件
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Grid cells decode at 200x200 with no multiplier. Disk caching is off, but the memory
        // cache stays on, so showing the same url again can reuse its decoded image.
        RequestOptions options = new RequestOptions()
                .optionalFitCenter()
                .override(200, 200)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ps_image_placeholder);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 暂停当前上下文的图片请求
     *
     * @param context
     */
    @Override
    public void pauseRequests(Context context) {
        // Requests tied to this context stay on hold until resumeRequests is called with the same
        // context.
        Glide.with(context).pauseRequests();
    }

    /**
     * 恢复当前上下文的图片请求
     *
     * @param context
     */
    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    private GlideImageEngine() {

    }

    /**
     * 单例模式
     *
     * @return
     */
    public static GlideImageEngine getInstance() {
        // The outer null check avoids locking once the instance exists; the inner one stops two
        // threads that both saw null from each creating an engine.
        if (null == instance) {
            synchronized (GlideImageEngine.class) {
                if (null == instance) {
                    instance = new GlideImageEngine();
                }
            }
        }
        return instance;
    }

}

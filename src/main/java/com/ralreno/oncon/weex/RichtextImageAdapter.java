/*
 * Supplies drawables for Weex rich-text images. setDrawable posts a task that asks Glide for a
 * bitmap at the strategy's width and height. The result goes to the caller's DrawableTarget
 * through a hand-written Glide Target. The adapter also stores the latest target and the latest
 * drawable in fields, so a shared instance holds only the most recent ones, while each callback
 * uses the target captured for its own call.
 */
package com.ralreno.oncon.weex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ralreno.oncon.R;
import com.taobao.weex.adapter.DrawableStrategy;
import com.taobao.weex.adapter.IDrawableLoader;

import unnamed.TaskExecutor;

public class RichtextImageAdapter implements IDrawableLoader {

    /**
     * Used both to start Glide and to supply the Resources that wrap each loaded bitmap.
     */
    private Context mContext;
    /**
     * Overwritten by every successful load.
     */
    BitmapDrawable bitmapDrawable;
    DrawableTarget drawableTarget;

    public RichtextImageAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void setDrawable(final String url, final DrawableTarget drawableTarget, final DrawableStrategy drawableStrategy) {

        // Only stores the latest target; the callbacks below use the final parameter, which
        // shadows this field.
        this.drawableTarget = drawableTarget;

        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Caches both source and transformed data on disk, loads at high priority and
                // resizes to exactly the strategy's width and height.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.defaultpic)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.delete)
                        .priority(Priority.HIGH)
                        .override(drawableStrategy.width, drawableStrategy.height);

                Glide.with(mContext)
                        .asBitmap()
                        .load(url)
                        .apply(options)
                        .into(new Target<Bitmap>() {
                            // Empty, so the placeholder is never passed to the DrawableTarget.
                            @Override
                            public void onLoadStarted(@Nullable Drawable drawable) {

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable drawable) {
                                // Failure passes Glide's error drawable, which may be null, to the
                                // target.
                                drawableTarget.setDrawable(drawable, true);
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                // The bitmap is wrapped with the context's Resources so that
                                // screen density is applied.
                                bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                                drawableTarget.setDrawable(bitmapDrawable,true);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable drawable) {
                                // On clear, the target receives whatever drawable Glide supplies,
                                // which may be null.
                                drawableTarget.setDrawable(drawable, true);
                            }

                            // Never reports a size, so the request depends on the override in the
                            // options; the strategy's width and height must be valid sizes for
                            // Glide to start loading.
                            @Override
                            public void getSize(@NonNull SizeReadyCallback sizeReadyCallback) {

                            }

                            @Override
                            public void removeCallback(@NonNull SizeReadyCallback sizeReadyCallback) {

                            }

                            // The request is discarded and getRequest returns null, so Glide finds
                            // no earlier request on this target to cancel; each call builds a new
                            // Target anyway.
                            @Override
                            public void setRequest(@Nullable Request request) {

                            }

                            @Nullable
                            @Override
                            public Request getRequest() {
                                return null;
                            }

                            // Lifecycle events from Glide are ignored.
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
        },0);

    }
}

package com.pridato.studyplatform.util;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pridato.studyplatform.R;

public class BoxingGlideLoader implements IBoxingMediaLoader {
    @Override
    public void displayThumbnail(@NonNull ImageView img, @NonNull String absPath, int width, int height) {
        // Any IllegalArgumentException while starting the load is swallowed, leaving the ImageView
        // as it was.
        try {
            absPath = "file://" + absPath;
            Glide.with(img.getContext()).load(absPath).placeholder(R.mipmap.fang_default).crossFade().centerCrop().override(width, height).into(img);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void displayRaw(@NonNull ImageView img, @NonNull String absPath, int width, int height, final IBoxingCallback callback) {
        BitmapTypeRequest<String> bitmapRequest;
        absPath = "file://" + absPath;
        bitmapRequest = Glide.with(img.getContext()).load(absPath).asBitmap();
        // Unless both sizes are positive, no override is set and Glide uses its own sizing.
        if (width > 0 && height > 0) {
            bitmapRequest.override(width, height);
        }
        bitmapRequest.listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning true tells Glide the callback has handled the failure; with no
                // callback, false leaves the failure to Glide.
                if (callback != null) {
                    callback.onFail(e);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                // With a callback, the bitmap is set here before onSuccess, and true stops Glide
                // from setting it again; otherwise false lets Glide put it into img itself.
                if (resource != null && callback != null) {
                    img.setImageBitmap(resource);
                    callback.onSuccess();
                    return true;
                }
                return false;
            }
        }).into(img);
    }
}

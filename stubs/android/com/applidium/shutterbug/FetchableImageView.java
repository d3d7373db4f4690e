/*
 * Stand-in for Shutterbug's FetchableImageView, which no registry here serves: an ImageView that
 * shows a placeholder, fetches the image at a URL in the background, shows it, and tells its
 * listener on the main thread.
 */
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FetchableImageView extends ImageView {

    public interface FetchableImageViewListener {
        void onImageFetched(Bitmap bitmap, String url);

        void onImageFailure(String url);
    }

    private FetchableImageViewListener listener;
    /** The URL last asked for; a fetch of an earlier one that ends later is dropped. */
    private String url;

    public FetchableImageView(Context context) {
        super(context);
    }

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(FetchableImageViewListener listener) {
        this.listener = listener;
    }

    /**
     * Every call downloads the image again with no cache, unlike Shutterbug, which caches fetched
     * images.
     */
    public void setImage(final String url, int placeholderDrawableId) {
        this.url = url;
        setImageResource(placeholderDrawableId);
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    // Reported to the listener as a failure.
                }
                final Bitmap fetched = bitmap;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        showFetched(url, fetched);
                    }
                });
            }
        }).start();
    }

    private void showFetched(String fetchedUrl, Bitmap bitmap) {
        if (!fetchedUrl.equals(url)) {
            return;
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
        if (listener == null) {
            return;
        }
        if (bitmap != null) {
            listener.onImageFetched(bitmap, fetchedUrl);
        } else {
            listener.onImageFailure(fetchedUrl);
        }
    }
}

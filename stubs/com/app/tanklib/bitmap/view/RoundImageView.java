/*
 * Replaces the maker's library com.app.tanklib, which no registry serves: an image view that loads
 * its picture from an address off the main thread.
 */
package com.app.tanklib.bitmap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class RoundImageView extends ImageView {
    private String url;
    /** Told on the main thread when a load ends, with or without a picture. */
    Runnable onLoadEnd;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows defaultRes until the picture comes, and keeps it when loading fails. type is the
     * picture's kind, which the address already carries.
     */
    public void setImageUrl(final String url, int type, int defaultRes) {
        this.url = url;
        if (defaultRes != 0) {
            setImageResource(defaultRes);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A later setImageUrl or resertStates wins over a late answer.
                        if (bitmap != null && url.equals(RoundImageView.this.url)) {
                            setImageBitmap(bitmap);
                        }
                        if (onLoadEnd != null) {
                            onLoadEnd.run();
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Clears what the view shows and drops a picture still on its way.
     */
    public void resertStates() {
        url = null;
        setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}

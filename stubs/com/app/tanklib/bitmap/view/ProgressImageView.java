/*
 * Replaces the maker's library com.app.tanklib, which no registry serves: a picture loaded from an
 * address, with a progress bar while it comes.
 */
package com.app.tanklib.bitmap.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ProgressImageView extends FrameLayout {
    public RoundImageView mIgImageView;
    private ProgressBar progressBar;

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIgImageView = new RoundImageView(context);
        mIgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mIgImageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        addView(mIgImageView);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mIgImageView.onLoadEnd = new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    public ImageView getImageView() {
        return mIgImageView;
    }

    /**
     * Sizes the picture.
     */
    public void setLatout(ViewGroup.LayoutParams params) {
        mIgImageView.setLayoutParams(new LayoutParams(params.width, params.height));
    }

    public void setImageUrl(String url) {
        progressBar.setVisibility(View.VISIBLE);
        mIgImageView.setImageUrl(url, 0, 0);
    }
}

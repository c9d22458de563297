/*
 * Replaces the maker's library com.app.tanklib, which no registry serves: the screens' title bar,
 * with a back action, a title, a right-hand action and a progress bar while work goes on. Its
 * child views are built in code, as stubs/ holds no resources.
 */
package com.app.tanklib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BsoftActionBar extends LinearLayout {

    public interface Action {
        void performAction(View view);

        int getDrawable();
    }

    private final ImageView backView;
    private final TextView titleView;
    private final ProgressBar progressBar;
    private final ImageView refreshView;

    public BsoftActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x19, 0x76, 0xd2));
        backView = addImage(context);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(size(), size()));
        refreshView = addImage(context);
    }

    private int size() {
        return (int) (48 * getResources().getDisplayMetrics().density);
    }

    private ImageView addImage(Context context) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setVisibility(View.INVISIBLE);
        addView(image, new LayoutParams(size(), size()));
        return image;
    }

    private static void bind(final ImageView image, final Action action) {
        image.setImageResource(action.getDrawable());
        image.setVisibility(View.VISIBLE);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBackAction(Action action) {
        bind(backView, action);
    }

    /**
     * The right-hand action, showing drawable.
     */
    public void setRefreshImageView(int drawable, Action action) {
        bind(refreshView, action);
        refreshView.setImageResource(drawable);
    }

    public void startTextRefresh() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void endTextRefresh() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The right-hand action gives its place to the progress bar until endImageRefresh.
     */
    public void startImageRefresh() {
        refreshView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void endImageRefresh() {
        progressBar.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
    }
}

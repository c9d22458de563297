/*
 * Binds one picture-style dynamic post into a list row. createView inflates the dynamic_pic
 * layout, looks up its child views once and stores them in a DynamicPicHolder as the view's tag.
 * bind reads that tag back, so it must only be given views made by createView. bind sizes the
 * picture to the screen width at a 3:2 width-to-height ratio, loads the picture and avatar URLs,
 * and records each loaded URL in the shared IndexUrlCache under the row index. It then fills the
 * name, time, content, comment-count and title texts.
 */
package com.dallavan.thxrmyy.pub.activity.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.bitmap.view.ProgressImageView;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.util.StringUtil;
import com.dallavan.thxrmyy.pub.AppApplication;
import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.api.ApiClient;
import com.dallavan.thxrmyy.pub.model.DynamicShow;
import com.dallavan.thxrmyy.pub.util.DateFormatter;

public class DynamicPicBinder {

    /**
     * Refills a row for the post at index. A uid of 1 is treated throughout as the system account,
     * with its own placeholder avatar and a fixed display name.
     */
    public static void bind(View view, final DynamicShow show, Context context, IndexUrlCache indexUrlCache, int index) {

        // The cast throws if the view's tag is not a DynamicPicHolder, which is the case for views
        // not made by createView.
        DynamicPicHolder holder = (DynamicPicHolder) view.getTag();

        //确定图片大小和位置
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = AppApplication.getWidthPixels();
        // The height is two thirds of the width, using integer division: a width of 1080 gives
        // 720, and a width of 1081 gives 720 as well.
        layoutParams.height = layoutParams.width * 2 / 3;
        // A recycled row may still hold the previous post's drawable, so its callback is cleared
        // before the row gets new layout and image state.
        if (holder.progressImage.getImageView() != null) {
            holder.progressImage.getImageView().getDrawable().setCallback(null);
        }
        holder.progressImage.setLatout(layoutParams);
        holder.progressImage.mIgImageView.resertStates();
        // When imgurl is empty, no URL is set and nothing is cached, so the picture stays in
        // whatever state resertStates left it.
        if (!StringUtil.isEmpty(show.imgurl)) {
            holder.progressImage.setImageUrl(ApiClient.buildUrl(show.imgurl, 4));
            // The same size-4 URL passed to the view is stored under this row's index.
            indexUrlCache.add(index, ApiClient.buildUrl(show.imgurl, 4));
        }


        holder.headerImage.resertStates();
        if (!StringUtil.isEmpty(show.header)) {
            // The third argument is the fallback drawable: admin_header for the system account,
            // doc_header for everyone else.
            if (show.uid == 1) {
                holder.headerImage.setImageUrl(ApiClient.buildUrl(show.header, 2), 2, R.drawable.admin_header);
            } else {
                holder.headerImage.setImageUrl(ApiClient.buildUrl(show.header, 2), 2, R.drawable.doc_header);
            }
            // This is a second add under the same index, so a row with both a picture and an
            // avatar registers two URLs.
            indexUrlCache.add(index, ApiClient.buildUrl(show.header, 2));
        } else {
            // With no header URL, only a local drawable is shown and nothing is added to the
            // cache.
            if (show.uid == 1) {
                holder.headerImage.setImageResource(R.drawable.admin_header);
            } else {
                holder.headerImage.setImageResource(R.drawable.doc_header);
            }
        }
        holder.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the system account the click returns at once.
                if (show.uid == 1) {//系统消息
                	return;
                }
            }
        });
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (show.uid == 1) {//系统消息
                	return;
                }
            }
        });
        // The system account always shows the fixed name instead of realname.
        if (show.uid == 1) {
            holder.nameView.setText("健康助手");
        } else {
            holder.nameView.setText(show.realname);
        }
        holder.timeView.setText(DateFormatter.format("yyyy-MM-dd HH:mm:ss", show.createdate));
        holder.contentView.setText(show.content);
        // The label is followed by two spaces and then the raw replycount.
        holder.commentCountView.setText("评论  " + show.replycount);
        holder.titleView.setText(show.title);
    }

    /**
     * Caches the row's child views so bind avoids repeated findViewById calls. It is filled only
     * by createView.
     */
    public static class DynamicPicHolder {
        public ProgressImageView progressImage;
        public RoundImageView headerImage;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public TextView commentCountView;
        public TextView titleView;
    }

    public static View createView(Context context, ViewGroup viewGroup) {
        // attachToRoot is false, so the parent's layout params apply but the view is not added to
        // the parent; the list adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.dynamic_pic, viewGroup, false);
        DynamicPicHolder holder = new DynamicPicHolder();

        holder.progressImage = (ProgressImageView) view.findViewById(R.id.progressImageView);

        holder.headerImage = (RoundImageView) view.findViewById(R.id.header);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.timeView = (TextView) view.findViewById(R.id.time);
        holder.contentView = (TextView) view.findViewById(R.id.content);
        holder.commentCountView = (TextView) view.findViewById(R.id.commentCount);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        // Storing the holder as the tag is what lets bind find the child views later.
        view.setTag(holder);
        return view;
    }
}

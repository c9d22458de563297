/*
 * Binds one text-only dynamic post into a list row, following the same create-then-bind pattern as
 * the picture binder but with no picture. createView inflates dynamic_text and keeps the child
 * views in a DynamicTextHolder set as the view's tag, and bind reads that tag back. bind loads the
 * avatar, records its URL in the IndexUrlCache under the row index, and fills the texts. The post
 * content is parsed as HTML, so markup in it appears as styled text.
 */
package com.dallavan.thxrmyy.pub.activity.dynamic;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.util.StringUtil;
import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.api.ApiClient;
import com.dallavan.thxrmyy.pub.model.DynamicShow;
import com.dallavan.thxrmyy.pub.util.DateFormatter;

public class DynamicTextBinder {
    /**
     * Refills a recycled or new row for the post at index. A uid of 1 marks the system account.
     */
    public static void bind(View view, final DynamicShow show, Context context, IndexUrlCache indexUrlCache, int index) {
        // The view must come from this class's createView, or the cast fails.
        DynamicTextHolder holder = (DynamicTextHolder) view.getTag();

        // Resets the avatar view before loading, so a recycled row does not keep the previous
        // poster's image state.
        holder.headerImage.resertStates();
        if (!StringUtil.isEmpty(show.header)) {
            if (show.uid == 1) {
                // The last argument is the fallback drawable used by the round image view: the
                // admin avatar for the system account, the doctor avatar otherwise.
                holder.headerImage.setImageUrl(ApiClient.buildUrl(show.header, 2), 2, R.drawable.admin_header);
            } else {
                holder.headerImage.setImageUrl(ApiClient.buildUrl(show.header, 2), 2, R.drawable.doc_header);
            }
            // Only the avatar URL is cached here, since text posts have no picture.
            indexUrlCache.add(index, ApiClient.buildUrl(show.header, 2));
        } else {
            // Without a header URL the avatar is a local resource and the cache is left unchanged.
            if (show.uid == 1) {
                holder.headerImage.setImageResource(R.drawable.admin_header);
            } else {
                holder.headerImage.setImageResource(R.drawable.doc_header);
            }
        }
        holder.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The system account gets a fixed display name in place of realname.
        if (show.uid == 1) {
            holder.nameView.setText("健康助手");
        } else {
            holder.nameView.setText(show.realname);
        }

        holder.timeView.setText(DateFormatter.format("yyyy-MM-dd HH:mm:ss", show.createdate));
        // Html.fromHtml turns tags in content into spans, so the raw markup is not shown.
        holder.contentView.setText(Html.fromHtml(show.content));
        holder.commentCountView.setText("评论  " + show.replycount);
        holder.titleView.setText(show.title);
    }

    /**
     * Holds the child views that createView looks up once, so bind can reuse them for every row.
     */
    public static class DynamicTextHolder {
        public RoundImageView headerImage;
        public TextView nameView;
        public TextView timeView;
        public TextView titleView;
        public TextView contentView;
        public TextView commentCountView;
    }

    public static View createView(Context context, ViewGroup viewGroup) {
        // The layout is inflated against viewGroup without attaching it, so the list can add the
        // view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.dynamic_text, viewGroup, false);
        DynamicTextHolder holder = new DynamicTextHolder();
        holder.headerImage = (RoundImageView) view.findViewById(R.id.header);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.timeView = (TextView) view.findViewById(R.id.time);
        holder.contentView = (TextView) view.findViewById(R.id.content);
        holder.commentCountView = (TextView) view.findViewById(R.id.commentCount);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        view.setTag(holder);
        return view;
    }
}

/*
 * Checks the feed binders and the exam result adapters on a bare Robolectric activity. The two
 * binders get a DynamicShow and an IndexUrlCache whose add is recorded, so the tests see which
 * picture urls each item queues, and at which index. The exam tests feed PhysicalVo lists and
 * PhysicalDetailVo groups to the adapters. They then read the texts, colours and drawables of the
 * views the adapters build.
 */
package com.dallavan.thxrmyy.pub;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.dallavan.thxrmyy.pub.activity.dynamic.DynamicPicBinder;
import com.dallavan.thxrmyy.pub.activity.dynamic.DynamicTextBinder;
import com.dallavan.thxrmyy.pub.activity.physical.PhysicalDetailAdapter;
import com.dallavan.thxrmyy.pub.activity.physical.PhysicalListAdapter;
import com.dallavan.thxrmyy.pub.api.ApiClient;
import com.dallavan.thxrmyy.pub.model.DynamicShow;
import com.dallavan.thxrmyy.pub.model.app.physical.PhysicalDetailVo;
import com.dallavan.thxrmyy.pub.model.app.physical.PhysicalItemVo;
import com.dallavan.thxrmyy.pub.model.app.physical.PhysicalVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedAndExamTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    /** Records what the binders add, by index. */
    private final List<String> cached = new ArrayList<>();
    /**
     * The subclass only adds recording; super.add still runs, so the cache keeps its own
     * behaviour.
     */
    private final IndexUrlCache cache = new IndexUrlCache(2) {
        @Override
        public void add(int index, String url) {
            super.add(index, url);
            cached.add(index + " " + url);
        }
    };

    /**
     * uid chooses the header: 1 is shown as the health assistant, any other uid by realname, as
     * the tests below assert.
     */
    private static DynamicShow show(int uid, String header, String imgurl) {
        DynamicShow show = new DynamicShow();
        show.uid = uid;
        show.realname = "刘医生";
        show.header = header;
        show.imgurl = imgurl;
        show.title = "冬季养生";
        show.content = "<b>多喝</b>水";
        // Calendar months count from 0, so month 11 is December and the time text shows it as 12.
        // Single-digit hour, minute and second are zero-padded.
        show.createdate = new GregorianCalendar(2026, 11, 16, 9, 5, 7).getTime();
        show.replycount = 3;
        return show;
    }

    /**
     * Drawables are told apart by their bitmap width, since each header and arrow image here has a
     * different one.
     */
    private static int width(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void picBinderShowsTheItemAndRecordsItsPictures() {
        View assistant = DynamicPicBinder.createView(activity, parent);
        DynamicPicBinder.bind(assistant, show(1, "a.png", "p.png"), activity, cache, 0);
        View doctor = DynamicPicBinder.createView(activity, parent);
        DynamicPicBinder.bind(doctor, show(7, "", "q.png"), activity, cache, 1);

        // For each index the picture url is added before the header url, and an empty header adds
        // nothing.
        assertEquals(Arrays.asList("0 " + ApiClient.buildUrl("p.png", 4), "0 " + ApiClient.buildUrl("a.png", 2),
                "1 " + ApiClient.buildUrl("q.png", 4)), cached);
        ImageView picture = ((com.app.tanklib.bitmap.view.ProgressImageView) assistant.findViewById(R.id.progressImageView)).getImageView();
        // The picture fills the screen width at a 3:2 ratio: a 1080-pixel screen gives 1080 by
        // 720, with integer division.
        assertEquals(AppApplication.getWidthPixels(), picture.getLayoutParams().width);
        assertEquals(AppApplication.getWidthPixels() * 2 / 3, picture.getLayoutParams().height);
        assertEquals("健康助手", text(assistant, R.id.name));
        // uid 1 shows the fixed assistant header even though its header url was still recorded.
        assertEquals(30, width(((ImageView) assistant.findViewById(R.id.header)).getDrawable())); // admin_header
        assertEquals("刘医生", text(doctor, R.id.name));
        assertEquals(36, width(((ImageView) doctor.findViewById(R.id.header)).getDrawable())); // doc_header
        assertEquals("2026-12-16 09:05:07", text(doctor, R.id.time));
        assertEquals("评论  3", text(doctor, R.id.commentCount));
        assertEquals("冬季养生", text(doctor, R.id.title));
        // The picture binder shows the content as raw text, tags included.
        assertEquals("<b>多喝</b>水", text(doctor, R.id.content));
    }

    @Test
    public void textBinderReadsTheContentAsHtml() {
        View assistant = DynamicTextBinder.createView(activity, parent);
        // A null imgurl adds no picture url and the assistant's empty header adds nothing, so only
        // the doctor's header is recorded.
        DynamicTextBinder.bind(assistant, show(1, "", null), activity, cache, 0);
        View doctor = DynamicTextBinder.createView(activity, parent);
        DynamicTextBinder.bind(doctor, show(7, "d.png", null), activity, cache, 1);

        assertEquals(Arrays.asList("1 " + ApiClient.buildUrl("d.png", 2)), cached);
        assertEquals("健康助手", text(assistant, R.id.name));
        assertEquals(30, width(((ImageView) assistant.findViewById(R.id.header)).getDrawable()));
        assertEquals("刘医生", text(doctor, R.id.name));
        // Unlike the picture binder, this one parses the content as HTML, so the tags are dropped
        // and only their text remains.
        assertEquals("多喝水", text(doctor, R.id.content));
        assertEquals("2026-12-16 09:05:07 评论  3 冬季养生",
                text(doctor, R.id.time) + " " + text(doctor, R.id.commentCount) + " " + text(doctor, R.id.title));
    }

    @Test
    public void listAdapterShowsEachExamDateAndEmptiesOnNull() {
        PhysicalListAdapter adapter = new PhysicalListAdapter(activity);
        PhysicalVo first = new PhysicalVo();
        first.tjrq = "2026-03-01";
        PhysicalVo second = new PhysicalVo();
        second.tjrq = "2026-09-15";
        adapter.setItems(Arrays.asList(first, second));
        assertEquals("2026-03-01", text(adapter.getView(0, null, parent), R.id.tv_date));
        assertEquals("2026-09-15", text(adapter.getView(1, null, parent), R.id.tv_date));
        // Null items leave the adapter empty rather than failing.
        adapter.setItems(null);
        assertEquals(0, adapter.getCount());
    }

    private static PhysicalItemVo item(String name, String result, String flag, String range, String unit) {
        PhysicalItemVo item = new PhysicalItemVo();
        item.jcxm = name;
        item.jcjg = result;
        item.ts = flag;
        item.ckfw = range;
        item.dw = unit;
        return item;
    }

    private static PhysicalDetailVo group(String name, PhysicalItemVo... items) {
        PhysicalDetailVo group = new PhysicalDetailVo();
        group.zhxm = name;
        group.zx = new ArrayList<>(Arrays.asList(items));
        return group;
    }

    @Test
    public void detailAdapterShowsGroupsRangesAndFlags() {
        // Two groups: the first has a flagged and an unflagged item, the second has one item.
        PhysicalDetailAdapter adapter = new PhysicalDetailAdapter(activity, new ArrayList<>(Arrays.asList(
                group("血生化", item("血糖", "6.8", "↑", "3.9-6.1", "mmol/L"), item("尿酸", "300", "", "", "μmol/L")),
                group("尿常规", item("尿蛋白", "0.1", "", "", "g/L")))));

        View expanded = adapter.getGroupView(0, true, null, parent);
        assertEquals("血生化", text(expanded, R.id.tv_name));
        assertEquals(10, width(expanded.findViewById(R.id.iv_indicator).getBackground())); // arrow_down
        // The collapsed group's indicator is 16 pixels wide, unlike the expanded one's 10.
        assertEquals(16, width(adapter.getGroupView(1, false, null, parent).findViewById(R.id.iv_indicator).getBackground()));

        // The first group counts 3 children for its 2 items because child 0 is a header row
        // labelled with the result column. Its items start at child 1.
        assertEquals(3, adapter.getChildrenCount(0));
        assertEquals("结果", ((TextView) ((android.view.ViewGroup) adapter.getChildView(0, 0, false, null, parent)).getChildAt(1)).getText());
        View flagged = adapter.getChildView(0, 1, false, null, parent);
        assertEquals("血糖 6.8 ↑ 3.9-6.1mmol/L", text(flagged, R.id.tv_name) + " " + text(flagged, R.id.tv_result) + " " + text(flagged, R.id.tv_reference));
        // A non-empty flag colours the result red; an empty one leaves it black.
        assertEquals(Color.RED, ((TextView) flagged.findViewById(R.id.tv_result)).getCurrentTextColor());
        View plain = adapter.getChildView(0, 2, false, null, parent);
        assertEquals(Color.BLACK, ((TextView) plain.findViewById(R.id.tv_result)).getCurrentTextColor());
        // An empty reference range leaves the reference text empty, even though the item has a
        // unit.
        assertEquals("", text(plain, R.id.tv_reference));

        // The second group has no header row: one item gives one child, and child 0 is that item,
        // its result shown with its unit.
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals("0.1g/L", text(adapter.getChildView(1, 0, true, null, parent), R.id.tv_result));
    }
}

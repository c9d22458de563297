/*
 * Feeds an expandable list in which each group is a PhysicalDetailVo and its children are the
 * PhysicalItemVo entries in its zx list. If any item in a group has a non-empty ckfw, the group
 * gets one extra child at position 0 that renders as a header row, and the item children shift
 * down by one. hasReferenceRange makes that decision and is re-run by getChildrenCount,
 * getChildItem, getChildId and getChildView, so all four stay consistent. Child rows are inflated
 * fresh on every call instead of reusing convertView, because the row layout depends on the group.
 */
package com.dallavan.thxrmyy.pub.activity.physical;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.util.StringUtil;
import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.model.app.physical.PhysicalDetailVo;
import com.dallavan.thxrmyy.pub.model.app.physical.PhysicalItemVo;

import java.util.ArrayList;

/**
 * 检验
 */

public class PhysicalDetailAdapter extends BaseExpandableListAdapter{
	private Context context;
	/**
	 * Backing list of groups. It is replaced or cleared by setDetails.
	 */
	private ArrayList<PhysicalDetailVo> details;

	public PhysicalDetailAdapter(Context context,ArrayList<PhysicalDetailVo> details) {
		this.context=context;
		this.details=details;
	}
	/**
	 * A null argument clears the current list in place rather than swapping in a new one, so the
	 * list passed to the constructor is emptied too.
	 */
	public void setDetails(ArrayList<PhysicalDetailVo> details){
		if(details!=null){
			this.details=details;
		}else{
			this.details.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return details.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(hasReferenceRange(groupPosition)){
			// Example: a group with 3 items, one of which has a ckfw, reports 4 children, with
			// position 0 being the header row.
			return getDetail(groupPosition).zx.size()+1;
		}
		return getDetail(groupPosition).zx.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getDetail(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	public PhysicalDetailVo getDetail(int groupPosition) {
		// Has no bounds check, so an out-of-range position throws IndexOutOfBoundsException.
		return details.get(groupPosition);
	}

	public PhysicalItemVo getChildItem(int groupPosition, int childPosition){
		// In groups that have a reference range, childPosition 0 is the header row. Callers must
		// pass 1 or more here, as getChildId and getChildView do by handling 0 first.
		if(hasReferenceRange(groupPosition)){
			return getDetail(groupPosition).zx.get(childPosition - 1);
		}
		return getDetail(groupPosition).zx.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The header row has no item behind it, so it gets a fixed id of 0.
		if(hasReferenceRange(groupPosition) && childPosition==0){
			return 0;
		}
		// The child id is the item's hashCode.
		return getChildItem(groupPosition, childPosition).hashCode();
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not reported as stable, so the list does not rely on getChildId to keep track of
		// rows.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		// Group rows reuse convertView, and the looked-up views are kept in a GroupHolder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_physical_detail_parent, null);
			holder = new GroupHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_name);
			holder.indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);

			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		// The arrow is reset to arrow_up on every bind, so a recycled row never keeps a stale
		// arrow_down.
		holder.indicator.setBackgroundResource(R.drawable.arrow_up);
		if(isExpanded) {
			holder.indicator.setBackgroundResource(R.drawable.arrow_down);
		}

		holder.title.setText(details.get(groupPosition).zhxm);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
		TextView nameView;
		TextView resultView;
		PhysicalItemVo vo;
		View convert;
		// Ranged groups use the header layout for position 0 and the three-column
		// item_physical_detail_child_two layout for every other row.
		if (hasReferenceRange(groupPosition)) {
			if (childPosition == 0) {
				convert = LayoutInflater.from(context).inflate(R.layout.header_physical_detail_child, null);
			} else {
				convert = LayoutInflater.from(context).inflate(R.layout.item_physical_detail_child_two, null);
				nameView = (TextView) convert.findViewById(R.id.tv_name);
				resultView = (TextView) convert.findViewById(R.id.tv_result);
				TextView referenceView = (TextView) convert.findViewById(R.id.tv_reference);

				vo = getChildItem(groupPosition, childPosition);
				nameView.setText(vo.jcxm);

				// A non-empty ts flags the result: it is drawn in red with ts appended after a
				// space. Otherwise the result is black on its own.
				if (StringUtil.isEmpty(vo.ts)) {
					resultView.setTextColor(Color.BLACK);
					resultView.setText(vo.jcjg);
				} else {
					resultView.setTextColor(Color.RED);
					resultView.setText(vo.jcjg + " " + vo.ts);
				}

				// The reference text is ckfw followed directly by dw, with no separator. Items
				// with an empty ckfw leave the field as the layout defines it.
				if (!StringUtil.isEmpty(vo.ckfw)) {
					referenceView.setText(vo.ckfw + vo.dw);
				}
			}

		} else {
			// Groups with no reference range use the two-column layout, showing the result with
			// its unit and no flag colouring.
			convert = LayoutInflater.from(context).inflate(R.layout.item_physical_detail_child_one, null);
			nameView = (TextView) convert.findViewById(R.id.tv_name);
			resultView = (TextView) convert.findViewById(R.id.tv_result);

			vo = getChildItem(groupPosition, childPosition);
			nameView.setText(vo.jcxm);
			resultView.setTextColor(Color.BLACK);
			// jcjg and dw are joined with no space.
			resultView.setText(vo.jcjg + vo.dw);
		}

		return convert;
	}

	/**
	 * 是否有参考范围
	 */
	private boolean hasReferenceRange(int groupPosition){
		// Scans every item of the group on each call, and returns true at the first non-empty
		// ckfw. An empty zx list yields false.
		for(PhysicalItemVo vo:getDetail(groupPosition).zx){
			if(!StringUtil.isEmpty(vo.ckfw)){
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the title and expand-arrow views for one group row.
	 */
	private class GroupHolder {
		TextView title;
		ImageView indicator;
	}
}

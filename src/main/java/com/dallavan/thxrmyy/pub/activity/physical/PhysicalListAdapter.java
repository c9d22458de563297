/*
 * Backs a flat list of PhysicalVo entries, each row showing only the tjrq text in tv_date.
 * setItems replaces the whole list and refreshes the view, and getView reuses convertView through
 * an ItemHolder tag.
 */
package com.dallavan.thxrmyy.pub.activity.physical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.model.app.physical.PhysicalVo;

import java.util.ArrayList;
import java.util.List;

public class PhysicalListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount returns 0 before the first call to setItems.
	 */
	private List<PhysicalVo> items=new ArrayList<>();

	public PhysicalListAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null argument is swapped for a new empty list, so items is never null.
	 */
	public void setItems(List<PhysicalVo> items) {
		if (items != null) {
			this.items = items;
		} else {
			this.items = new ArrayList<PhysicalVo>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getVo(position);
	}

	public PhysicalVo getVo(int position){
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// A row view is inflated only when no recycled view is available, and the holder keeps its
		// date view for reuse.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.item_physical_list, null);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		PhysicalVo vo = items.get(position);
		// The row shows tjrq exactly as stored, with no reformatting.
		holder.dateView.setText(vo.tjrq);

		return convertView;
	}

	class ItemHolder {
		TextView dateView;
	}
}

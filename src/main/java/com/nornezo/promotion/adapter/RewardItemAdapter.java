/*
 * Reward list rows built in code as a single padded TextView each, showing the item's name and
 * price separated by two spaces.
 */
package com.nornezo.promotion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nornezo.promotion.bean.RewardItemBean;

/**
 * Rows of the reward list: "name  price".
 */
public class RewardItemAdapter extends ArrayAdapter<RewardItemBean> {

	public RewardItemAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(getContext());
			// The padding is 12 dp converted to pixels, so density 2 gives 24 px; it is set only
			// when a row is created, and recycled rows keep it.
			int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
		}
		RewardItemBean item = getItem(position);
		row.setText(item.getName() + "  " + item.getPrice());
		return row;
	}
}

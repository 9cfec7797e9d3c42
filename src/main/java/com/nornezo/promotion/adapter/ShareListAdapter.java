/*
 * Share list rows built in code as a single TextView each, with the target's icon drawn to the
 * left of its name and centred vertically.
 */
package com.nornezo.promotion.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nornezo.promotion.bean.ShareBean;

import java.util.ArrayList;

/**
 * Rows of the share list: the target's icon, then its name.
 */
public class ShareListAdapter extends ArrayAdapter<ShareBean> {

	public ShareListAdapter(Context context, ArrayList<ShareBean> list) {
		// The given list backs the adapter, so the rows show whatever that list holds.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(getContext());
			int pad = (int) (10 * getContext().getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			row.setCompoundDrawablePadding(pad);
			row.setGravity(Gravity.CENTER_VERTICAL);
		}
		ShareBean item = getItem(position);
		// The icon is a drawable resource id placed on the left; the zeros mean no drawable on the
		// other three sides.
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
		row.setText(item.getName());
		return row;
	}
}

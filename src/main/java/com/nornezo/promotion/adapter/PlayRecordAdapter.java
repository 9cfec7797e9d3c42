/*
 * Builds the watch-history grid cells in code and recycles them. Each cell stacks a content column
 * (the poster over the name) and a centred delete badge inside a FrameLayout. The static
 * PlayRecordActivity.isDel flag decides which of the two is visible, and the cell's view ids are
 * derived from fenji_id.
 */
package com.nornezo.promotion.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornezo.platform.bean.PlayRecordBean;
import com.nornezo.promotion.activity.PlayRecordActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velbeno.alpha.ningxia.R;

/**
 * Grid cells of the watch history. Each cell has a content part (poster and name) with the id
 * fenji_id and a delete badge with the id fenji_id+"2"; PlayRecordActivity finds them by these
 * ids to switch between watching and deleting (PlayRecordActivity.isDel).
 */
public class PlayRecordAdapter extends ArrayAdapter<PlayRecordBean> {

	private static final int COLUMNS = 3;

	private int mItemWidth;

	public PlayRecordAdapter(Context context, int screenWidth) {
		super(context, 0);
		// Splits the screen width into three equal columns: a 1080 px screen gives 360 px cells.
		mItemWidth = screenWidth / COLUMNS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells keep their child order (content first, badge second), which the casts
		// below depend on.
		if (convertView == null) {
			convertView = newCell();
		}
		FrameLayout cell = (FrameLayout) convertView;
		LinearLayout content = (LinearLayout) cell.getChildAt(0);
		ImageView poster = (ImageView) content.getChildAt(0);
		TextView name = (TextView) content.getChildAt(1);
		ImageView del = (ImageView) cell.getChildAt(1);

		PlayRecordBean bean = getItem(position);
		content.setId(Integer.parseInt(bean.getFenji_id()));
		// The badge id is fenji_id with the digit 2 appended, so "15" becomes 152; fenji_id must
		// be numeric and short enough for the result to fit in an int.
		del.setId(Integer.parseInt(bean.getFenji_id() + "2"));
		name.setText(bean.getAsset_name());
		// Clearing the poster first stops a recycled cell from showing the previous item's image
		// while the new one loads.
		poster.setImageDrawable(null);
		ImageLoader.getInstance().displayImage(bean.getAsset_img(), poster);
		content.setVisibility(PlayRecordActivity.isDel ? View.GONE : View.VISIBLE);
		del.setVisibility(PlayRecordActivity.isDel ? View.VISIBLE : View.GONE);
		return cell;
	}

	private View newCell() {
		Context ctx = getContext();
		// Posters use a 3:4 width-to-height ratio: a 360 px cell gets a 480 px image.
		int imgHeight = mItemWidth * 4 / 3;
		FrameLayout cell = new FrameLayout(ctx);
		cell.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
		// The minimum height keeps the cell the size of the poster even while the content is GONE
		// and only the badge shows.
		cell.setMinimumHeight(imgHeight);

		LinearLayout content = new LinearLayout(ctx);
		content.setOrientation(LinearLayout.VERTICAL);
		ImageView poster = new ImageView(ctx);
		poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
		content.addView(poster, new LinearLayout.LayoutParams(mItemWidth, imgHeight));
		TextView name = new TextView(ctx);
		name.setSingleLine(true);
		name.setGravity(Gravity.CENTER);
		content.addView(name, new LinearLayout.LayoutParams(mItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		cell.addView(content);

		ImageView del = new ImageView(ctx);
		del.setImageResource(R.drawable.item_delete);
		cell.addView(del, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return cell;
	}
}

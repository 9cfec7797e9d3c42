/*
 * Lists the saved favourites from the local database in a grid. A tap either opens the item's
 * player page or, once the delete icon has switched the screen into edit mode, removes the
 * favourite from both the database and the grid. The list is reloaded from the database every time
 * the screen comes to the front.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velbeno.alpha.ningxia.R;
import com.nornezo.platform.bean.CollectionBean;
import com.nornezo.platform.database.DBUtil;

/**
 * 我的收藏：点击打开播放页；编辑模式下点击删除。
 */
public class MyCollection extends Activity {

	private ImageView imgvDel;
	private ArrayAdapter<CollectionBean> mAdapter;
	/**
	 * Read by the adapter's labels and by the click handler; toggled only by the delete icon.
	 */
	private boolean isDel = false;// 编辑模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mycollection_layout);

		PullToRefreshGridView gvFilms = (PullToRefreshGridView) findViewById(R.id.gvFilm);
		imgvDel = (ImageView) findViewById(R.id.imgvDel);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的收藏");

		mAdapter = new ArrayAdapter<CollectionBean>(this, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// In edit mode every label gets a delete prefix, so the user can see that a tap
				// removes the item.
				tv.setText((isDel ? "删除 " : "") + getItem(position).getAsset_name());
				tv.setTextColor(getContext().getColor(R.color.menuitem_title));
				return tv;
			}
		};
		gvFilms.setAdapter(mAdapter);
		gvFilms.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				CollectionBean bean = mAdapter.getItem(pos);
				if (isDel) {
					DBUtil dbUtil = new DBUtil(MyCollection.this);
					dbUtil.open();
					// fenji_id must be numeric text, since parseInt throws on anything else.
					int ok = dbUtil.delMyCollection(Integer.parseInt(bean.getFenji_id()));
					dbUtil.close();
					// The row leaves the grid only when the database reports at least one deleted
					// row, so the grid never drops an item that is still stored.
					if (ok > 0) {
						mAdapter.remove(bean);
					}
				} else {
					Intent intent = new Intent(MyCollection.this, WasuDetailPlayer.class);
					intent.putExtra("detail_url", bean.getAsset_url());
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.imgvBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgvDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips edit mode and swaps the icon; notifyDataSetChanged redraws the visible
				// labels so their prefix appears or disappears.
				isDel = !isDel;
				imgvDel.setImageResource(isDel ? R.drawable.right : R.drawable.delele);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Reloads on every resume so that changes made on other screens show up; clearing first keeps
	 * the old entries from being listed twice.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		DBUtil dbUtil = new DBUtil(this);
		dbUtil.open();
		mAdapter.clear();
		mAdapter.addAll(dbUtil.queryMyCollection());
		dbUtil.close();
	}
}

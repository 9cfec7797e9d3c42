/*
 * Lists play records from DBUtil in a pull-to-refresh grid, ten at first and ten more on each pull
 * up from the end. The delete icon toggles an edit mode; in that mode a tap deletes the record
 * from the database and from every list, otherwise it opens WasuDetailPlayer for that record.
 * onResume re-reads the database and builds a new adapter, so paging and edit mode start over
 * whenever the screen returns.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velbeno.alpha.ningxia.R;
import com.nornezo.platform.bean.PlayRecordBean;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.adapter.PlayRecordAdapter;

import java.util.ArrayList;

public class PlayRecordActivity extends Activity {

	private ImageView imgvBack;
	private ImageView imgvDel;
	private PullToRefreshGridView gvFilms;
	/**
	 * Index in colList of the last record shown; 9 means records 0 to 9, the first ten.
	 */
	private int curLastIndex = 9;

	private PlayRecordAdapter mAdapter;
	// 当前屏幕宽度
	private int mScreenWidth;
	private String TAG = "PlayRecordActivity";
	
	private DBUtil dbUtil;
	private ArrayList<PlayRecordBean> colList;
	private ArrayList<PlayRecordBean> show_ColList;
	/**
	 * Static, so every instance shares one value; onResume resets it to false along with the
	 * delete icon.
	 */
	public static boolean isDel=false;// 编辑模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mycollection_layout);
		
		gvFilms=(PullToRefreshGridView)findViewById(R.id.gvFilm);
		imgvBack = (ImageView) findViewById(R.id.imgvBack);
		imgvDel = (ImageView) findViewById(R.id.imgvDel);
		//set title
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("观看记录");
		
		btn_click();

	}
	
	@Override
	protected void onResume() {
		isDel = true;
		isDel = false;
		curLastIndex = 9;
		imgvDel.setImageResource(R.drawable.delele);
		// The database is opened only around each query or delete and closed right after.
		dbUtil = new DBUtil(this);
		dbUtil.open();
		colList = dbUtil.queryPlayRecord();
		dbUtil.close();
		
		getScreenWidthAndHeight();
		// init
		mAdapter = new PlayRecordAdapter(this, mScreenWidth);
		gvFilms.setAdapter(mAdapter);
		show_ColList = new ArrayList<PlayRecordBean>();
		if (colList != null && colList.size() > 0) {
			// 先展示前10条
			if (colList.size() >= 10) {
				for (int i = 0; i <= curLastIndex; i++) {
					show_ColList.add(colList.get(i));
				}
			} else {
				show_ColList = colList;
			}
			for (PlayRecordBean ColBean : show_ColList) {
				mAdapter.add(ColBean);
			}
			mAdapter.notifyDataSetChanged();
		}
		
		
		
		// Only pulling from the end is enabled, so the empty pull-down handler is never used for
		// loading.
		gvFilms.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gvFilms.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// GridView滚到底部..加载更多

				if (show_ColList != null && show_ColList.size() < colList.size()) {

					// Example with 25 records: from 9, 19 < 25 adds 10 to 19 and sets 19; next, 29
					// is not below 25, so 20 to 24 are added and curLastIndex becomes 25; a
					// further pull finds 25 shown out of 25 and shows the last-page toast.
					if ((curLastIndex + 10) < colList.size()) {

						for (int i = (curLastIndex + 1); i <= (curLastIndex + 10); i++) {
							show_ColList.add(colList.get(i));
							mAdapter.add(show_ColList
									.get((show_ColList.size() - 1)));
						}
						curLastIndex += 10;
					} else {

						for (int i = (curLastIndex + 1); i < colList.size(); i++) {
							show_ColList.add(colList.get(i));
							mAdapter.add(show_ColList
									.get((show_ColList.size() - 1)));
						}
						curLastIndex = colList.size();
					}
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(PlayRecordActivity.this, "已经到最后一页", Toast.LENGTH_SHORT).show();
				}
				gvFilms.onRefreshComplete();
			}

		});
		gvFilms.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});
		
		gvFilms.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				WasuLog.i(TAG, "POS="+pos);
				// fenji_id must parse as an integer; ok equal to 1 is taken as one record deleted,
				// and only then is the item removed from both lists and the adapter.
				if (isDel) {
					//删除
					dbUtil.open();
					int ok=dbUtil.delPlayRecord(Integer.parseInt(mAdapter.getItem(pos).getFenji_id()));
					WasuLog.i(TAG, "删除ok="+ok);
					dbUtil.close();
					if (ok==1) {
						//UI
						show_ColList.remove(mAdapter.getItem(pos));
						colList.remove(mAdapter.getItem(pos));
						mAdapter.remove(mAdapter.getItem(pos));
						mAdapter.notifyDataSetChanged();
						// Keeps the next page in step: deleting one of the first ten makes
						// curLastIndex 8, so the next pull starts at index 9, the record that
						// moved up.
						curLastIndex--;
					}
				} else {
					//打开播放器
					Intent intent=new Intent(PlayRecordActivity.this, WasuDetailPlayer.class);
					intent.putExtra("detail_url", mAdapter.getItem(pos).getAsset_url());
					// Element 0 is always false; element 1 is true only when play progress is
					// above 90.
					boolean[] fromPlayRecord = new boolean[2];
					fromPlayRecord[0] = false;
					if (mAdapter.getItem(pos).getPlay_progress() > 90)
						fromPlayRecord[1] = true;
					else
						fromPlayRecord[1] = false;
					intent.putExtra("fromPlayRecord", fromPlayRecord);
					startActivity(intent);
				}
			}
		});
		
		
		super.onResume();
	}

		private void btn_click() {
		imgvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgvDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDel) {//由编辑转为观看状态
					isDel = false;
					imgvDel.setImageResource(R.drawable.delele);
				} else {
					isDel = true;
					imgvDel.setImageResource(R.drawable.right);
				}
				// Each item's views are found by id: fenji_id for the content layout and fenji_id
				// with "2" appended for the delete icon, e.g. "37" gives ids 37 and 372. Both
				// views' visibility is swapped, and items whose layout is not found are skipped.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					LinearLayout lly_ct=(LinearLayout)findViewById(Integer.parseInt(mAdapter.getItem(i).getFenji_id()));
					ImageView imv_del=(ImageView)findViewById(Integer.parseInt((mAdapter.getItem(i).getFenji_id()+"2")));
					if (lly_ct != null) {
						if (lly_ct.getVisibility() == View.VISIBLE) {
							lly_ct.setVisibility(View.GONE);
							imv_del.setVisibility(View.VISIBLE);
						} else{
							lly_ct.setVisibility(View.VISIBLE);
							imv_del.setVisibility(View.GONE);
						}
					}
				}
				
			}
		});

		}
		
	/**
	 * The width in pixels is passed to the adapter.
	 */
	private void getScreenWidthAndHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
	}
	
	
	
}

/*
 * Offers a search box filled by typing or by iFlytek speech dictation, plus up to six hot-word
 * shortcuts, and returns the chosen word as extra searchword with result code 101. Hot words are
 * first drawn from a SharedPreferences cache joined by "&". LoadDataTask then fetches the 搜索关键词
 * column in the background, updates the views and rewrites the cache. Pressing the microphone
 * image sets the recognizer parameters and starts listening, releasing it stops listening, and the
 * final recognition result closes the screen. The recognizer is created in onCreate and is
 * cancelled and destroyed in onDestroy.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbeno.alpha.ningxia.R;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.speech.util.JsonParser;
import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.parse.KeyWordBean;
import com.nornezo.platform.bean.parse.ShowBean;
import com.nornezo.platform.util.AsyncTaskUtil;
import com.nornezo.platform.util.WasuLog;

import java.util.List;

public class SpeechSearchActivity extends Activity {
	// 语音识别对象
	private SpeechRecognizer mIat;
	protected WasuColumn mWasuColumn;
	private EditText mResultText;
	private Toast mToast;
	private ImageView back;
	private ImageView record;
	private TextView txt_title;
	Column keyword_col;
	private TextView hotword1, hotword2, hotword3, hotword4, hotword5,
			hotword6;
	/**
	 * Holds the last return code from startListening; a nonzero value means listening did not
	 * start and is shown to the user.
	 */
	int ret = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWasuColumn = new WasuColumn(this, null);
        setContentView(R.layout.speech_search_layout);
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(this,null);
		initControl();
		initControlEvent();

		AsyncTaskUtil.startTask(new LoadDataTask(), null);
	}

	private void initControlEvent() {
		// Returning true consumes the down event, which the view needs in order to receive the
		// later move and up events of the same press.
		record.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_MOVE) {
					WasuLog.d("ting", "ACTION_MOVE ");
				}else if (event.getAction()==MotionEvent.ACTION_UP) {
					WasuLog.d("ting", "ACTION_up ");
					((ImageView)v).setImageResource(R.drawable.speech_up);
					mIat.stopListening();
					showTip("停止听写");
				}else if (event.getAction()==MotionEvent.ACTION_DOWN) {
					((ImageView)v).setImageResource(R.drawable.speech_down);
					WasuLog.d("ting", "ACTION_down ");
					// Parameters are reapplied before every start, so any change made in setParam
					// takes effect on the next press.
					setParam();
					ret = mIat.startListening(recognizerListener);
					if (ret != 0) {
						showTip("听写失败,错误码：" + ret);
					}
				}
				return true;
			}
			
		});
		mResultText.setOnEditorActionListener(new EditText.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				boolean handled = false;
				// IME actions can arrive with a null KeyEvent, hence the null check before reading
				// the key code of a hardware Enter.
				if ((arg1 == EditorInfo.IME_ACTION_SEND)
						|| (arg2 != null && arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						) {
					Intent i = new Intent();
					i.putExtra("searchword",
							mResultText.getText().toString());
					setResult(101, i);
					finish();
					handled = true;
				}
				return handled;
			}
			
		});
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		txt_title.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		TextView[] hotwords={hotword1, hotword2, hotword3, hotword4, hotword5,
				hotword6};
		SharedPreferences sp = getSharedPreferences("hotkeyword", MODE_PRIVATE);			
		// With no cache, "".split("&") gives one empty element, so the first view is blanked and
		// the others keep their layout text until LoadDataTask updates them.
		String[] hotkeywords = sp.getString("hotkeywords", "").split("&");
		for(int i=0;i<hotwords.length;i++){
			TextView txt = hotwords[i]; 
			if(i<hotkeywords.length){
				Log.e("ting", hotkeywords[i]);
				txt.setText(hotkeywords[i]);
			}
			txt.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					TextView txt = (TextView)v;
					// Taps on a view still showing 加载中 are ignored; any other text is returned as
					// the search word.
					if(!txt.getText().toString().equals("加载中")){
						Intent i = new Intent();
						i.putExtra("searchword",
								txt.getText().toString());
						setResult(101, i);
						finish();
					}
				}
				
			});
		}
	}

	private void initControl(){
		back = (ImageView)findViewById(R.id.img_back);
		record = (ImageView)findViewById(R.id.img_searchspeech);
		mResultText = (EditText)findViewById(R.id.txt_searchspeech);
		mToast = Toast.makeText(SpeechSearchActivity.this,"",Toast.LENGTH_SHORT);
		txt_title = (TextView)findViewById(R.id.txt_title); 
		hotword1 = (TextView)findViewById(R.id.hotword1);
		hotword2 = (TextView)findViewById(R.id.hotword2);
		hotword3 = (TextView)findViewById(R.id.hotword3);
		hotword4 = (TextView)findViewById(R.id.hotword4);
		hotword5 = (TextView)findViewById(R.id.hotword5);
		hotword6 = (TextView)findViewById(R.id.hotword6);
	}
	// 语音识别监听器
	private  RecognizerListener recognizerListener=new RecognizerListener()
	{
		@Override
		public void onVolumeChanged(int i, byte[] bytes) {
			showTip("当前正在说话，音量大小：" + i);

		}

		@Override
		public void onBeginOfSpeech() {
			showTip("开始说话");
		}

		@Override
		public void onEndOfSpeech() {
			showTip("结束说话");
		}

		@Override
		public void onError(SpeechError arg0) {
			showTip(arg0.getPlainDescription(true));
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Partial results are appended in arrival order, with the cursor kept at the end. Only
			// the last result sends the whole text back and closes the screen.
			String text = JsonParser.parseIatResult(results.getResultString());
			mResultText.append(text);
			mResultText.setSelection(mResultText.length());
			if(isLast){
				Intent i = new Intent();
				i.putExtra("searchword",
						mResultText.getText().toString());
				setResult(101, i);
				finish();
			}
		}
	};

	/**
	 * Posting to the UI thread lets callbacks from any thread show a tip. Reusing one Toast
	 * replaces its text rather than queueing a new toast for each frequent volume update.
	 */
	private void showTip(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}

	/**
	 * 参数设置
	 */
	public void setParam() {
		// 设置听写领域
		mIat.setParameter("domain", "iat");
		// 设置语言
		mIat.setParameter("language", "zh_cn");
		// 设置口音
		mIat.setParameter("accent", "mandarin");

		mIat.setParameter("appid", "YOUR_IFLYTEK_APPID");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel ends any session still in progress before destroy releases the recognizer.
		mIat.cancel();
		mIat.destroy();
	}

	@Override
	protected void onResume() {
		// The speech service check runs every time the screen returns to the foreground.
		SpeechUtility.getUtility().checkServiceInstalled();
		super.onResume();
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

		private ShowBean mDataBean;

		public ShowBean getShowBean() {
			return mDataBean;
		}

		public void setShowBean(ShowBean mDataBean) {
			this.mDataBean = mDataBean;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both fields are reset on every run, so the column is always looked up again and a
			// failed lookup leaves mDataBean null.
			keyword_col=null;
			mDataBean = null;
			try {
				if (keyword_col == null)
					keyword_col = mWasuColumn.getColumnByName("搜索关键词");
				if (keyword_col != null)
					mDataBean = mWasuColumn.getKeyWords(keyword_col);
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException from either lookup is only logged, leaving mDataBean
				// null so that onPostExecute changes nothing.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mDataBean != null) {
				TextView[] hotwords={hotword1, hotword2, hotword3, hotword4, hotword5,
						hotword6};
				List<KeyWordBean> keyWordBeans = mDataBean.getKeywords();
				String hotkeywords="";
				if (keyWordBeans != null) {
					// Fills at most six views. Keywords a, b, c set views 1 to 3, hide views 4 to
					// 6 and cache "a&b&c". An empty list hides all six views and caches an empty
					// string.
					for (int i = 0; i < 6; i++) {
						
						if(i<keyWordBeans.size()){
							KeyWordBean key = keyWordBeans.get(i);
							if(i==0){
								hotkeywords+=key.getKeyword();
							}else{
								hotkeywords+="&"+key.getKeyword();
							}
							hotwords[i].setText(key.getKeyword());
						}else{
							hotwords[i].setVisibility(View.GONE);
						}
					}
					SharedPreferences sp = getSharedPreferences("hotkeyword", MODE_PRIVATE);			
					SharedPreferences.Editor et = sp.edit();
					et.putString("hotkeywords", hotkeywords);
					// apply writes the cache asynchronously, and initControlEvent reads it back
					// the next time this screen is created.
					et.apply();
				}
				
			}
		}
	}
}

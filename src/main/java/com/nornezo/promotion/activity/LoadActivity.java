/*
 * Shows a splash screen that checks connectivity, runs system init in a background task, and then
 * chooses between a forced update, an optional update and a countdown into the next screen.
 * Control flows through mHandler: SystemInitTask posts ERROR or one of the update codes, and the
 * update dialogs post CONTINUE_PROGRESS, which reruns init in its post-update mode. A successful
 * init with no dialog starts a countdown driven by mRunnable that ends in TO_MAINACTIVITY.
 * Alongside this, a raw thread caches a loading-image URL in "first_pref", mLoadBgRunnable picks a
 * background from the load.dat file that DataTask writes, and initPlayer registers the player and
 * downloader in CommonFunc.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.service.PushMessageRegister;
import com.velbeno.alpha.ningxia.service.UpdateService;
import com.velbeno.alpha.ningxia.service.WasuPushMessageService21;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.UserInfo;
import com.nornezo.platform.bean.WasuError;
import com.nornezo.platform.bean.parse.FolderBean;
import com.nornezo.platform.bean.parse.ShowBean;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.mmstack.MMUpdateVerify;
import com.nornezo.platform.util.AsyncTaskUtil;
import com.nornezo.platform.util.StringUtils;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.anim.ActivitySwitcher;
import com.nornezo.promotion.bean.AppConstant;
import com.nornezo.promotion.bean.LoadPageBean;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.promotion.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.promotion.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.promotion.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.promotion.utils.AsyncCountImg;
import com.nornezo.promotion.utils.AsyncImageLoader;
import com.nornezo.promotion.utils.File2ObjectUtils;
import com.nornezo.promotion.utils.PackageInfoUtils;
import com.nornezo.promotion.utils.PersonUtil;
import com.nornezo.promotion.utils.ServiceUtil;
import com.nornezo.promotion.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class LoadActivity extends Activity {

	/**
	 * Values 6 to 9, 98 and 99 are the what codes that mHandler dispatches on; 12 and 13 only
	 * select a branch in dealWithSelectUpdateCancelTimes, and 100 is only compared in
	 * onActivityResult.
	 */
	public final static int ERROR = 6; // 系统初始化失败
	public final static int UPDATE_MUST_HANDLE = 7; // 强制升级
	public final static int UPDATE_SELECT_HANDLE = 8; // 可选升级
	public final static int CONTINUE_PROGRESS = 9; // 继续跳转后续页面
	public final static int TO_MAINACTIVITY = 99; // 跳转指定页面
	public final static int LOAD_BG_IMG = 98;  //加载图片
	public final static int SELECT_UPDATE_REQUEST_CODE = 100; // 可选升级请求返回码
	public final static int EDIT_TIMES = 12; // 获取可选升级跳转方式
	public final static int GETBOOLEAN =13; // 返回判断是否执行UpdateService

	private final static int SKIP_TIME = 1000; // 俩次跳转的时间间隔
	/**
	 * Countdown start value. mRunnable lowers it once per SKIP_TIME, so with 3 the label reads 3,
	 * 2, 1, 0 over about three seconds before TO_MAINACTIVITY is sent.
	 */
	int mSkipTimes = 3; // 每个页面显示的时间
	private TextView tvTime;

	/**
	 * Kept in a field so the nested animation callbacks in toMainActivity can reach the intent
	 * when they finally start it.
	 */
	Intent mMainIntent = null;
	private WasuColumn mWasuColumn;
	DBUtil dbUtil;

	/**
	 * Set when the user leaves the no-network dialog for wireless settings; onResume clears it and
	 * retries startLoading once on return.
	 */
	private boolean reLoad = false;
	/**
	 * Recomputed by dealWithSelectUpdateCancelTimes(GETBOOLEAN) at the start of each successful
	 * SystemInitTask result, just before the system status is checked.
	 */
	private boolean showSelectUpdateDialog = false;
	/**
	 * Shared by the ERROR dialog and the optional-update dialog, so each button handler closes
	 * whichever of them was created last.
	 */
	private AlertDialog mAlertDialog;
	private AlertDialog.Builder mDialogBuilder;

	private ImageView imgvWelcomeBg;
	/**
	 * The current init task; startLoading and CONTINUE_PROGRESS cancel it before replacing it, and
	 * onDestroy cancels it.
	 */
	private SystemInitTask mInitTask;
	/** Whether DataTask has been started: it runs once, after the first successful init. */
	private boolean mDataStarted = false;
	private DisplayImageOptions options;

	private CPlayer m_cPlayer = null;
	private CDownloader m_cDownloader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.loading_layout);
		dbUtil = new DBUtil(getBaseContext());
		imgvWelcomeBg = (ImageView) findViewById(R.id.imgvBg);
		// Starts push work using the value that StringUtils.getMetaValue returns for "api_key".
		PushManager.startWork(getApplicationContext(), 0,
                StringUtils.getMetaValue(this, "api_key"));
		SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
		// A missing key counts as a first run. This activity only reads the flag: here it decides
		// whether the cached image is shown, and in toMainActivity whether GuideActivity or
		// MainWebActivity opens.
		boolean isFirstIn = preferences.getBoolean("isFirstIn", true);
		
		// Fetches the loading-image JSON off the UI thread and stores its "recImg" URL. The read
		// below does not wait for this thread, so it shows whatever URL an earlier launch stored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String resp = WasuWebUtils.doGet(AppConstant.GET_LOADPAGE_LOADING_IMG, null);
					Log.d("loadingactivity", "pic resp="+(resp==null?"null":resp));
					// optString yields an empty string when "recImg" is absent, so the length
					// check skips the write; any network or JSON failure is only printed.
					if(resp != null && resp.length()> 0) {
						JSONObject object = new JSONObject(resp);
						String picUrl = object.optString("recImg");
						if(picUrl != null && picUrl.length() > 0) {
							Log.d("loadingactivity", "play pic picUrl="+picUrl);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("LOADPAGE_LOADING_IMG", picUrl);
							editor.apply();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		// The cached URL is only shown after the first run; AsyncImageLoader loads it into the
		// background view.
		if(!isFirstIn) {
			String imgUrl = preferences.getString("LOADPAGE_LOADING_IMG", "");
			if(imgUrl.length() > 0) {
				AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
				asyncImageLoader.loadDrawable(imgUrl, imgvWelcomeBg);
			}
		}
		tvTime = (TextView) findViewById(R.id.tvTime);
		// Fade-in of 300 ms with memory and disk caching; loadBgImage uses these options for every
		// display and relies on the disk cache to find images that are already downloaded.
		options = new DisplayImageOptions.Builder()
		.displayer(new FadeInBitmapDisplayer(300))
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		getDensity();
		// The column object is built with mHandler and is then used by both tasks for init,
		// status, errors and column data.
		mWasuColumn = new WasuColumn(getBaseContext(), mHandler);
		startLoading();
		
		// After one second, mLoadBgRunnable posts LOAD_BG_IMG, which runs loadBgImage on the UI
		// thread.
		mHandler.postDelayed(mLoadBgRunnable,1000);
		
		// Player setup runs on the UI thread after startLoading has already queued the init task.
		initPlayer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (reLoad) {
			reLoad = false;
			WasuLog.i("LoadActivity", "Reloading...");
			startLoading();
		}
	}
	
	/**
	 * Only logs the display density and size; no state is changed.
	 */
	private void getDensity() {
		// 返回屏幕相关信息的类
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		int densityDPI = dm.densityDpi;
		Log.i(TAG, "density=" + density + ",densityDPI=" + densityDPI);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Log.i(TAG, "  DisplayMetrics(111) screenWidth=" + screenWidth
				+ "; screenHeight=" + screenHeight);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WasuLog.v(TAG, "onDestroy");

		if (mHandler != null) {
			// Drops any pending countdown tick, so TO_MAINACTIVITY cannot fire after the activity
			// is gone; cancel(true) also interrupts a running init.
			mHandler.removeCallbacks(this.mRunnable);
		}
		if (mInitTask != null) {
			mInitTask.cancel(true);
		}
	}

	private static final String TAG = "LoadActivity";

	private void initPlayer(){
		// Copies both configuration files before appcfg.xml is loaded from CommonFunc.getUserPath,
		// so the load below can find the copy.
		CommonFunc.copyfile(this, "cap.xml", "cap.xml");
		CommonFunc.copyfile(this, "appcfg.xml", "appcfg.xml");

		CommonFunc.setApplicationSharedPreference(PreferenceManager
				.getDefaultSharedPreferences(this));

		// 播放器配置
		AppBehaviorManager abManager = new AppBehaviorManagerImpl(this);
		String filePath = CommonFunc.getUserPath(this) + "/appcfg.xml";
		abManager.loadCfgFile(filePath);

		m_cPlayer = new CPlayer(this);
		m_cPlayer.setBehavior(abManager);
		CommonFunc.setCPlayer(m_cPlayer);

		File localFile  = new File("/sdcard/SamplePlayer");
		File downloadFile  = new File("/sdcard/SamplePlayer/Downloader");
		// mkdir creates only one level, so SamplePlayer must exist before the Downloader subfolder
		// can be created; the two checks keep that order.
		if(localFile.exists() == false){
			localFile.mkdir();
		}

		if(downloadFile.exists() == false){
			downloadFile.mkdir();
		}

		// 下载器配置
		m_cDownloader = new CDownloader(this);
		m_cDownloader.setBehavior(abManager);
		CommonFunc.setCDownloader(m_cDownloader);

	}

	/**
	 * Rotates the splash background through the folder list saved in load.dat. The stored index
	 * moves forward by one and wraps: with 3 folders, index 1 becomes 2 and index 2 becomes 0. If
	 * nothing has been saved yet or the list is empty, the layout's default background stays.
	 */
	private void loadBgImage() {
		File fileDir = getFilesDir();
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		String loadPath = fileDir.getAbsolutePath() + "/load.dat";
		File loadFile = new File(loadPath);

		Object obj = File2ObjectUtils.readFromFile(loadFile);
		
		if (obj != null) {
			// The cast assumes load.dat holds the LoadPageBean that DataTask serializes.
			LoadPageBean loadPageBean = (LoadPageBean) obj;
			List<FolderBean> folders = loadPageBean.getFolders();
			// 替换图片
			if (folders != null && folders.size() > 0) {
				// The index from the previous call is read back through SharedPreferencesUtils
				// from "guide_settings".
				int index = SharedPreferencesUtils.getLoadingPage(getSharedPreferences("guide_settings", MODE_WORLD_READABLE));
				if (folders.size() > index +1)
					index++;
				else
					index = 0;
				FolderBean folder = folders.get(index);
				if (folder != null && folder.getFolder_imgurl() != null
						&& folder.getFolder_imgurl().length() > 0) {
					// Not cached: the chosen image is downloaded for a later launch, and the
					// screen shows the nearest earlier folder whose image is already on disk.
					if (ImageLoader.getInstance().getDiskCache()
							.get(folder.getFolder_imgurl()) == null
							||  !ImageLoader.getInstance().getDiskCache().get(folder.getFolder_imgurl()).exists() ) {
						// This throwaway view is never attached; displaying into it only triggers
						// the download into the disk cache.
						ImageView img = new ImageView(this);
						ImageLoader.getInstance().displayImage(folder.getFolder_imgurl(), img, options);
						// Searches backward from the chosen index down to 0 without wrapping, so a
						// folder after the index is never used here. If no image is cached, the
						// default background stays.
						for (int j = index; j >= 0; j--) {
							FolderBean fb = folders.get(j);
							if (fb != null && fb.getFolder_imgurl() != null
									&& fb.getFolder_imgurl().length() > 0) {
								if (ImageLoader
										.getInstance()
										.getDiskCache()
										.get(fb.getFolder_imgurl()) != null && ImageLoader
												.getInstance()
												.getDiskCache()
												.get(fb.getFolder_imgurl())
												.exists()) {
									// Clears the view's background resource before the cached
									// image is displayed in it.
									imgvWelcomeBg.setBackgroundResource(0);
									ImageLoader.getInstance()
											.displayImage(fb.getFolder_imgurl(), imgvWelcomeBg,
													options);
									break;
								}
							}
						}

					} else {
						imgvWelcomeBg.setBackgroundResource(0);
						ImageLoader.getInstance().displayImage(folder.getFolder_imgurl(), imgvWelcomeBg, options);
					}

					// The new index is saved even when a fallback image was shown, so the rotation
					// still advances on the next launch.
					SharedPreferencesUtils.setLoadingPage(getSharedPreferences("guide_settings", MODE_WORLD_READABLE), index);
				}
			}
		}
	}

	/**
	 * With an active network, starts a fresh SystemInitTask in mode 0. Otherwise a dialog offers
	 * retry, which calls this method again and shows the dialog again while still offline; network
	 * settings, with reLoad so onResume retries; or exit, which finishes the activity.
	 */
	private void startLoading() {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			// 取消首次初始化
			if (mInitTask != null) {
				mInitTask.cancel(true);
				mInitTask = null;
			}
			mInitTask = new SystemInitTask(getApplicationContext());
			AsyncTaskUtil.startTaskWithString(mInitTask);
		} else { // 彈窗說沒有網絡，重新載入還是退出程序
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("当前无网络连接！");
			builder.setPositiveButton("刷新",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startLoading();
						}
					});
			builder.setNeutralButton("设置网络",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							reLoad = true;
							startActivity(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
					});
			builder.setNegativeButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WasuLog.i(TAG, "request=" + requestCode);
		WasuLog.i(TAG, "result=" + resultCode);
		// The result code is ignored: any return for this request continues start-up through
		// CONTINUE_PROGRESS.
		if (requestCode == SELECT_UPDATE_REQUEST_CODE) {
			WasuLog.i(TAG, "可选升级取消返回，继续进入客户端");
			sendMessage(CONTINUE_PROGRESS);
		}
	}

	/**
	 * Shows the current count at once and schedules the first tick one second later; mRunnable
	 * takes over from there.
	 */
	private void beginMainActivity() {
		mHandler.postDelayed(mRunnable, SKIP_TIME);

		if (mSkipTimes > 0) {
			tvTime.setText("" + mSkipTimes);
		} else {
			tvTime.setText("");
		}
	}

	/** login check */
	private void verifyLogin() {
		// The phone number is set as a portal cookie only when the stored login IMSI equals
		// UserInfo.imsi and a phone number exists; in any other case the user is logged out.
		String phone = PersonUtil.getPhoneNum(this);
		String imsi = PersonUtil.getLoginImsi(this);
		if (imsi != null && imsi.equals(UserInfo.imsi) && phone != null) {
			WasuColumn.setCookie("hscq_portal_iphone_name", phone);
			WasuLog.i(TAG, "已经设置cookie=" + phone);
		} else {
			PersonUtil.logout(this);
		}
	}
	
	/**
	 * Counts cancellations of the optional update per remote version, using "null" when no update
	 * file is known. In EDIT_TIMES mode, the same version raises the count (stored 1 becomes 2),
	 * while a new version records that version and stores 1; the later putInt wins because both
	 * writes use the same key in one editor. In GETBOOLEAN mode, the dialog is suppressed only
	 * when the count is exactly 2 and the version matches.
	 */
	private void dealWithSelectUpdateCancelTimes(int what){
		String remote_version = "null";
		if(MMUpdateVerify.updateFile != null){
			remote_version = MMUpdateVerify.updateFile.getVersion();
		}
		Log.i(TAG, "版本号："+ remote_version);
		SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		int update_cancel_times = preferences.getInt("select_update_cancel_times", 0);
		String update_file_version = preferences.getString("update_file_version", "null");
		boolean IsSame = remote_version.equals(update_file_version);
		switch(what){
		case EDIT_TIMES:
			editor.putInt("select_update_cancel_times", update_cancel_times+1);
			if(!IsSame){
				editor.putString("update_file_version", remote_version);
				editor.putInt("select_update_cancel_times", 1);
			}
			editor.apply();
			break;
		case GETBOOLEAN:
			if((update_cancel_times == 2) && IsSame)
				showSelectUpdateDialog = false;
			else
				showSelectUpdateDialog = true;
			break;
		}
	}

	/**
	 * verifyLogin runs first so the cookie or logout is in place before the next screen opens. A
	 * first run goes straight to GuideActivity; otherwise nextInt(5) picks one of five transitions
	 * into MainWebActivity.
	 */
	private void toMainActivity() {
		Random rand = new Random();
		int random = rand.nextInt(5);
		verifyLogin();
		SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
		boolean isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			mMainIntent = new Intent(this, MainWebActivity.class);
			// Case 0 plays the ActivitySwitcher out and in animations on the main window, and
			// starts the next screen only inside the final callback.
			if (random == 0) {
				ActivitySwitcher.animationOut(findViewById(R.id.mainwin),
						getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {

							@Override
							public void onAnimationFinished() {
								ActivitySwitcher.animationIn(
										findViewById(R.id.mainwin),
										getWindowManager(),
										new ActivitySwitcher.AnimationFinishedListener() {

											@Override
											public void onAnimationFinished() {
												startActivity(mMainIntent);
												finish();
												overridePendingTransition(
														android.R.anim.fade_in,
														android.R.anim.fade_out);
											}
										});
							}
						});
			} else {
				startActivity(mMainIntent);
				// overridePendingTransition must follow startActivity directly to take effect;
				// cases 1 to 4 each pick one slide direction pair.
				if(random==1)
					overridePendingTransition(	R.anim.animal_in_from_left, R.anim.animal_out_to_right);
				else if(random==2)
					overridePendingTransition(	R.anim.animal_in_from_right, R.anim.animal_out_to_left);
				else if(random==3) 
					overridePendingTransition( R.anim.animal_in_from_top, R.anim.animal_out_to_bottom);
				else if(random==4)
					overridePendingTransition( R.anim.animal_in_from_bottom, R.anim.animal_out_to_top);
				finish();
			}
		} else {
			mMainIntent = new Intent(this, GuideActivity.class);
			startActivity(mMainIntent);
			finish();
		}
	}

	/**
	 * Created during construction on the main thread, so every message, whether from tasks,
	 * dialogs or runnables, is handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR: // 网络获取失败
				// The ERROR sender puts the init error from getInitError into obj.
				WasuError error = (WasuError) msg.obj;
				mDialogBuilder = new AlertDialog.Builder(LoadActivity.this);
				mDialogBuilder
						.setTitle(R.string.error_title)
						.setMessage(error.getDescription())
						.setPositiveButton(R.string.tryAgain,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										mAlertDialog.cancel();
										startLoading();
									}
								})
						.setNegativeButton(R.string.exit,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										mAlertDialog.cancel();
										// Ends the whole process, not only this activity.
										System.exit(0);
									}
								}).setCancelable(false);
				mAlertDialog = mDialogBuilder.create();
				mAlertDialog.show();
				break;
				
			case LOAD_BG_IMG:
				loadBgImage();
				// Removes the background runnable in case it is still queued, so the image is not
				// loaded twice.
				mHandler.removeCallbacks(mLoadBgRunnable);
				break;
				
			case UPDATE_MUST_HANDLE: // 强制升级
				String tipMsgMust = getString(R.string.update_message);
				// When the "升级提示" column exists, its icon path field is used as the message text,
				// with literal backslash-n sequences turned into line breaks; otherwise the string
				// resource is used.
				Column updateCol = dbUtil.queryColumnByName("升级提示");
				if (updateCol != null) {
					tipMsgMust = updateCol.getColumn_icon_path().replace(
							"\\n", "\n");
				}
				new AlertDialog.Builder(LoadActivity.this)
						.setTitle(R.string.update_title)
						.setMessage(tipMsgMust)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent updateIntent = new Intent();
										updateIntent.setClass(
												LoadActivity.this,
												UpdateActivity.class);
										updateIntent.putExtra("which_update", 0);
										startActivity(updateIntent);
										// The dialog cannot be cancelled, so on a forced update
										// this button is the only way out, and it leaves the
										// splash screen.
										LoadActivity.this.finish();
									}
								}).setCancelable(false).show();
				break;
			case UPDATE_SELECT_HANDLE: // 可选升级
				
				String tipMsgSelect = getString(R.string.update_message);
				Column sUpdateCol = dbUtil.queryColumnByName("升级提示");
				if (sUpdateCol != null) {
					tipMsgSelect = sUpdateCol.getColumn_icon_path().replace(
							"\\n", "\n");
				}
				mDialogBuilder = new AlertDialog.Builder(LoadActivity.this)
						.setTitle(R.string.update_title)
						.setMessage(tipMsgSelect)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Accepting starts UpdateService with which_update 1 and
										// the update file from MMUpdateVerify, then continues
										// start-up without waiting for the download.
										Intent serviceIntent = new Intent();
										serviceIntent.setClass(LoadActivity.this,
												UpdateService.class);
										serviceIntent.putExtra("which_update", 1);
										serviceIntent.putExtra("updateFile",
												MMUpdateVerify.updateFile);
										serviceIntent
												.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										getApplicationContext().startService(
												serviceIntent);
										mAlertDialog.dismiss();
										LoadActivity.this.sendMessage(CONTINUE_PROGRESS);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										mAlertDialog.cancel();
										// The cancellation is recorded before continuing, so
										// GETBOOLEAN can suppress the dialog on a later start.
										dealWithSelectUpdateCancelTimes(EDIT_TIMES);
										Message mmsg = new Message();
										mmsg.what = CONTINUE_PROGRESS;
										sendMessage(mmsg);
									}
								});
				mDialogBuilder.setCancelable(false);
				mAlertDialog = mDialogBuilder.create();
				mAlertDialog.show();
				break;
			case CONTINUE_PROGRESS: // 可选升级完成，继续后面的程序
				// Reruns init in mode 1 (afterUpdateInit) after cancelling any current task. Its
				// success result is checked again against the system status in onPostExecute.
				if (mInitTask == null) {
					mInitTask = new SystemInitTask(getApplicationContext(),1);
				} else {
					mInitTask.cancel(true);
					mInitTask = null;
					mInitTask = new SystemInitTask(getApplicationContext(),1);
				}
				AsyncTaskUtil.startTaskWithString(mInitTask);
				break;
			case TO_MAINACTIVITY:
				// Removes any pending tick before leaving, so the screen switch happens once.
				mHandler.removeCallbacks(mRunnable);
				toMainActivity();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Each tick lowers the count, shows it, and either reposts itself or sends TO_MAINACTIVITY
	 * once the count reaches 0. Removing callbacks first keeps at most one tick queued.
	 */
	private Runnable mRunnable = new Runnable() { // 用于切换页面
		public void run() {
			mSkipTimes--;
			tvTime.setText("" + mSkipTimes);
			mHandler.removeCallbacks(mRunnable);
			if (mSkipTimes > 0) {
				mHandler.postDelayed(mRunnable, SKIP_TIME);
			} else {
				sendMessage(TO_MAINACTIVITY);
			}
		}
	};
	
	private Runnable mLoadBgRunnable = new Runnable() { // 用于加载背景图片
		public void run() {
			sendMessage(LOAD_BG_IMG);
		}
	};

	/**
	 * Both overloads deliver through mHandler, so dialogs, tasks and runnables all funnel into
	 * handleMessage.
	 */
	public void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	public void sendMessage(Message msg) {
		mHandler.sendMessage(msg);
	}

	private void initService() {
		Context context = getApplicationContext();
		ServiceUtil util = new ServiceUtil();
		// The push service is started only when ServiceUtil does not report it as already running.
		if (!util.isServiceRunning(context,
				WasuPushMessageService21.class.getName())) {
			Intent pushIntent = new Intent(context,
					WasuPushMessageService21.class);
			pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(pushIntent);
		}
	}

	/* 获取网络数据进行推荐和请求推送 */
	class DataTask extends AsyncTask<String, Integer, ShowBean> {
		private Context mContext;
		/**
		 * Filled in doInBackground only when the start-page column yields folders; onPostExecute
		 * reads it on the UI thread to prefetch images.
		 */
		private LoadPageBean mLoadbean = null;

		public DataTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			WasuLog.i("timetag", "主页-请求开始");
			super.onPreExecute();
			// Runs on the UI thread before the background work: it reports the login and starts
			// the push service.
			mWasuColumn.reportLogin();

			// 启动程序已登录成功后启动推送
			initService();
		}

		@Override
		protected ShowBean doInBackground(String... params) {
			// Cancellation is checked before and after push registration; a registration failure
			// is only printed, so the splash data is still fetched.
			if (isCancelled()) {
				WasuLog.i(TAG, "isCancelled=1");
				return null;
			}
			try {
				PushMessageRegister.httpRegister(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isCancelled()) {
				WasuLog.i(TAG, "isCancelled=1");
				return null;
			}
			ShowBean showBean = null;
			// On success, the folder list is serialized to load.dat. loadBgImage reads that file
			// when its delayed message fires, so the new list serves whichever call comes after
			// this write.
			Column column = mWasuColumn.getColumnByName("启动页");
			if (column != null) {
				try {
					WasuLog.i(TAG, "========启动页=========");
					WasuLog.i(TAG, column.toString());
					showBean = mWasuColumn.getAssetList(column);
					WasuLog.i(TAG, "========启动页=========");
					if (showBean != null && showBean.getFolders() != null) {
						WasuLog.i(TAG, showBean.toString());
						mLoadbean = new LoadPageBean();
						mLoadbean.setFolders(showBean.getFolders());
						File fileDir = getFilesDir();
						String loadPath = fileDir.getAbsolutePath() +
								"/load.dat";
						File2ObjectUtils.writeToFile(loadPath, mLoadbean);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return showBean;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(ShowBean result) {
			super.onPostExecute(result);
			
			if (mLoadbean != null && mLoadbean.getFolders() != null) {
				List<FolderBean> folders = mLoadbean.getFolders();
				for (FolderBean folder : folders) {
					if(folder != null && folder.getFolder_imgurl() != null && folder.getFolder_imgurl().length() > 0) {
						// Each folder image that passes this disk-cache check is fetched with
						// loadImage and no listener, only to fill the cache.
						if(ImageLoader.getInstance().getDiskCache().get(folder.getFolder_imgurl()) != null
								&& !ImageLoader.getInstance().getDiskCache().get(folder.getFolder_imgurl()).exists()) {
							ImageLoader.getInstance().loadImage(folder.getFolder_imgurl(), null);
						}
					}
				}
			}

			// 如果有闪屏上报的地址，发消息上报闪屏时间
			if (result != null && result.getCount_img() != null
					&& result.getCount_img().length() > 0) {
				// Reports the splash display through AsyncCountImg, using the count URL, the base
				// URI of the parsed document and the package code name.
				AsyncCountImg countImage = new AsyncCountImg(mWasuColumn,
						result.getCount_img(), result.getDocument().baseUri(),
						PackageInfoUtils.getmCodeName());
				AsyncTaskUtil.startTaskWithInt(countImage);
			}

			WasuLog.i("timetag", "主页-请求完成");
		}
	}

	/**
	 * Runs the blocking init call off the UI thread and turns its outcome into a handler message
	 * or a countdown.
	 */
	class SystemInitTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * Mode 0 calls Init and mode 1 calls afterUpdateInit; any other value leaves the result
		 * false, which ends in ERROR.
		 */
		private int which_init;

		public SystemInitTask(Context context) {
			which_init = 0;
		}
		
		public SystemInitTask(Context context,int which) {
			which_init = which;
		}

		@Override
		protected void onPreExecute() {
			WasuLog.i("timetag", "系统初始化-请求开始");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			boolean result = false;
			// Returns -1 only when cancelled, in which case AsyncTask calls onCancelled and not
			// onPostExecute; otherwise it returns 1 on success and 0 on failure.
			if (isCancelled()) {
				return -1;
			}
			if(which_init == 0){
				result = mWasuColumn.Init();
			}else if(which_init ==1){
				result = mWasuColumn.afterUpdateInit();
			}
			if (isCancelled()) {
				return -1;
			}
			if (result) {
				return 1;
			} else {
				return 0;
			}

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On success, status 1 forces the update; status 2 shows the optional dialog only when
			// UpdateService is not running and the cancel count allows it; any other case starts
			// the countdown. A result of 0 sends ERROR with the init error.
			if(result == 1){
				dealWithSelectUpdateCancelTimes(GETBOOLEAN);
				if (mWasuColumn.getSysStatus() == 1) {
					sendMessage(UPDATE_MUST_HANDLE);
				} else if (mWasuColumn.getSysStatus() == 2) {
					ServiceUtil util = new ServiceUtil();
					if(!util.isServiceRunning(getApplicationContext(), UpdateService.class.getName()) && showSelectUpdateDialog){
						WasuLog.i(TAG, "UpdateService run again.");
						sendMessage(UPDATE_SELECT_HANDLE);
					}else {
						beginMainActivity();
					}
				} else {
					beginMainActivity();
				}
			}else{
				Message msg = new Message();
				msg.what = ERROR;
				msg.obj = mWasuColumn.getInitError();
				sendMessage(msg);
			}

			super.onPostExecute(result);
			WasuLog.i("timetag", "系统初始化-请求完成");
			// DataTask starts once, after the first init that succeeds (the update branches run
			// init again).
			if (result == 1 && !mDataStarted) {
				mDataStarted = true;
				AsyncTaskUtil.startTaskWithString(new DataTask(getApplicationContext()));
			}
		}

	}

}

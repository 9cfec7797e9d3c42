/*
 * Plays a video above a WebView detail page and lets that page drive playback through a JavaScript
 * bridge named "demo". Each loaded asset page is queried by script, and bridge callbacks supply
 * the play URL, login, order status and asset data; getIsOrder then posts MSG_DELAYED_OPEN, whose
 * openFileStr hands the URL to the shared CPlayer and calls showLastTimeProgramDialog, which
 * offers to resume or calls playerStart. Player events return through onEvent, which moves
 * m_PlayerState and the controls while mRefreshHandler polls positions every 500 ms. Resume points
 * are kept as numbered "fraction#url" preference records.
 */
package com.nornezo.promotion.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbeno.alpha.ningxia.R;
import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerHDMIImpl;
import com.visualon.OSMPUtils.voSurfaceView;
import com.nornezo.alipay.CustomDialog;
import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.bean.CollectionBean;
import com.nornezo.platform.bean.PlayRecordBean;
import com.nornezo.platform.bean.pushmessage.PushMessageResponse;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.util.AsyncTaskUtil;
import com.nornezo.platform.util.DrawableUtil;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.bean.AppConstant;
import com.nornezo.promotion.dlna.tool.DeviceItem;
import com.nornezo.promotion.dlna.tool.DeviceManage;
import com.nornezo.promotion.dlna.tool.TVProjectionPlayer;
import com.nornezo.promotion.dlna.tool.profile;
import com.nornezo.promotion.dlna.tool.tvPopupMenu;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManagerDelegate;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.promotion.player.PlayerCommonFeatures.APPCommonPlayerAssetSelection;
import com.nornezo.promotion.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.promotion.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.promotion.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.promotion.player.PlayerSpecialFeatures.CSpecialFeatures;
import com.nornezo.promotion.share.GetAssertShareImgThread;
import com.nornezo.promotion.share.ShareUtil;
import com.nornezo.promotion.utils.AsyncImageLoader;
import com.nornezo.promotion.utils.DLNotification;
import com.nornezo.promotion.utils.DisplayUtil;
import com.nornezo.promotion.utils.DownloadApp;
import com.nornezo.promotion.utils.Logger;
import com.nornezo.promotion.utils.MessageDataTask;
import com.nornezo.promotion.utils.PlayUrlHelper;
import com.nornezo.promotion.utils.PlayerUtils;
import com.nornezo.promotion.utils.SharedPreferencesUtils;
import com.nornezo.promotion.utils.StringEllipsize;
import com.nornezo.promotion.utils.TANetChangeObserver;
import com.nornezo.promotion.utils.TANetWorkUtil;
import com.nornezo.promotion.utils.TANetworkStateReceiver;
import com.nornezo.promotion.utils.TimeUtil;
import com.nornezo.promotion.widget.FloatingActionButton;

import java.io.File;
import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

/**
 * The activity implements its own listeners: the surface callbacks bind and release the video
 * view, onClick routes every control button, actionResult receives TV projection results, onEvent
 * and onDownloadEvent receive player and downloader events, and onHDMIStateChangeEvent answers
 * HDMI changes with no action.
 */
@SuppressLint("NewApi")
public class WasuDetailPlayer extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener,
		TVProjectionPlayer.TVProjectionPlayerCallBack, CPlayer.APPUIEventListener,
		VOCommonPlayerHDMI.onHDMIConnectionChangeListener {
	/**
	 * Separates the saved play fraction from the URL in a resume record; getPosition splits on its
	 * first occurrence, so for a stored "0.25#u" the fraction is 0.25 and the URL is u.
	 */
	private static final String BREAK_SIGN = "#";
	public static final int DEFAULT_VOLUME = 40;
	public static final int DELAYMILLIS_CLEAN_SCREEN_ORIENTATION = 5000;
	public static final int DELAYMILLIS_HIDE_BAR = 5000;
	/**
	 * Preference key for the number of resume slots in use; getPosition scans slots 0 up to this
	 * count minus one.
	 */
	private static final String HISTORY_PAUSE_TOTAL = "history_pause_total";
	/**
	 * Cap on resume slots: once history_pause_total reaches 21, a program with no slot of its own
	 * reuses slot 0 instead of taking a new one, so slots stay numbered 0 to 20.
	 */
	private static final int MAX_HISTORY_PAUSE = 21;
	/**
	 * Item id of the scan entry in the device menu; device entries use their list index, so this
	 * id stays apart from them while fewer than 1000 devices are listed.
	 */
	private static final int MENUID_SCANTVDEVICE = 1000;
	/**
	 * What codes handled by mRefreshHandler; they share one switch with the AppConstant download
	 * codes, so the compiler rejects any value that collides with those case labels.
	 */
	public static final int MSG_CONTINUE_PLAY = 16;
	public static final int MSG_DELAYED_HIDE_BAR = 5;
	public static final int MSG_DELAYED_OPEN = 4;
	public static final int MSG_DELAYED_OPEN_EXT = 3;
	public static final int MSG_DELAYED_ORIENTATION = 6;
	public static final int MSG_GET_BUFFERINGPERCENT = 2;
	public static final int MSG_GET_POSITION = 1;
	public static final int MSG_GET_SHARE_IMAGE = 8;
	public static final int MSG_GET_VIDEO_BACKGROUND_PIC = 13;
	public static final int MSG_HIDE_BIG_PLAY = 9;
	public static final int MSG_PLAYCOMPLETE = 202;
	public static final int MSG_SHOW_BIG_PLAY = 7;
	public static final int MSG_SHOW_PLAY_LINKING = 200;
	public static final int MSG_SHOW_PLAY_LOADING = 201;
	public static final int MSG_SHOW_TITLE = 12;
	public static final int MSG_WITHOUT_SHARE = 10;
	public static final int MSG_WITHOUT_SHARE_BUT_TWO_OTHERS = 17;
	public static final int MSG_WITH_SHARE = 11;
	/**
	 * Preferences file holding the resume records and their count; PROGRAM_FLAG plus a slot number
	 * forms each record key, e.g. "program3".
	 */
	private static final String PAUSE_CACHE = "temobi_tplayer_program_cache";
	private static final String PROGRAM_FLAG = "program";
	/**
	 * Step used by the landscape forward and backward buttons: 20 seconds in milliseconds.
	 */
	private static final int SEEK_STEP = 20 * 1000;
	private static final String TAG = "Player";
	/**
	 * Title lengths handed to StringEllipsize for the landscape (14) and portrait (15) title
	 * views.
	 */
	private static final int TITLE_MAX_L_LINE = 14;
	private static final int TITLE_MAX_P_LINE = 15;
	private static VOCommonPlayerHDMIImpl m_HDMIStateCheck = null;
	public static Boolean mLasttimeError = false;
	private Context context;
	TANetWorkUtil.netType lastNetType;
	/**
	 * Login page URL reported by the page through getlogin_url; goToLogin opens it when the user
	 * confirms.
	 */
	public String login_url;
	private String mAssetDesc;
	private String mAssetFenji;
	private String mAssetId;
	private String mAssetImg;
	private String mAssetType;
	private AudioManager mAudioManager;
	private String mDetailUrl;
	Dialog mDialog;
	private DownloadApp mDownloadApp;
	FloatingActionButton mFab;
	private String mFenjiId;
	private GestureDetector mGestureDetector;
	AlertDialog mLastTimeProgramDialog;
	private int mLastVolume;
	private String mPlayUrl;
	private Toast mPlayerErrorToast;
	private PushMessageResponse mPushResponse;
	private String mTitleName;
	private int mTotalVolume;
	ImageView m_imgvLogo;
	LinearLayout m_llLogo;
	public String m_strURL;
	TextView m_tvPlaySeekProgress;
	private Uri m_uri;
	private String mshare;

	/**
	 * Parsed play parameters: PlayUrlHelper.parse fills it from playUrl, onPrepared sets isLive,
	 * and realUrl is the key under which resume points are saved and found.
	 */
	private Params mParameter = new Params();

	/**
	 * Playback state every control consults; onClickPlayButton switches on it, onPause pauses only
	 * from STARTED, and stopPlayback does nothing beyond resetting labels while it is IDLE.
	 */
	AMMF_STATE m_PlayerState = AMMF_STATE.IDLE;
	long m_lDuration = 0;

	/**
	 * Counts position polls while the stream has no positive range; polls run every 500 ms, so
	 * half of this value is the elapsed seconds shown for live streams.
	 */
	private long mLiveTime = 0;

	/**
	 * Profile values written into page URLs: addProfile appends PROFILE to in-app links,
	 * addWAPProfile swaps it for WAP_PROFILE in shared links, and HOMEPAGE is passed to the reward
	 * result dialog.
	 */
	private String PROFILE = "nxClientH5_cj";
	private String WAP_PROFILE = "wasunitedh5_cj";
	private String HOMEPAGE = "http://m.media.example/?profile=nxClientH5_cj";
	/** The detail page shown when the intent names none. */
	private static final String DEFAULT_DETAIL_URL = "http://test.media.example/content,freewap,RDWS_3GZX_IPS_C01_2140177654570170,76629,37,12729630.page?at=tv";
	/**
	 * Launch source from the "FROM" extra; 98 and 99 make back navigation start MainWebActivity,
	 * 99 also takes the detail URL from "TOURL", and goToLogin sets 97 before sending message 99
	 * to mHandler.
	 */
	private int mFromKey = 0;
	private boolean isWifi = false;
	String netState = "";

	/**
	 * Debounce flag for network changes: cleared when a change is seen and set again 3 seconds
	 * later, so a burst of onConnect calls leads to one check.
	 */
	boolean doChange = true;

	private int m_iCurOrientation = 0;
	/**
	 * Target of a horizontal swipe in milliseconds from the left position, clamped to 0..duration;
	 * endGesture turns it into a seek fraction.
	 */
	private long seekvalue = 0;

	/**
	 * Copy of the system auto-rotate setting, 1 when on, refreshed by getSystemRotationStatus.
	 */
	private int m_systemRotationStatus = 0;
	/**
	 * Last URL that failed to load; try_again reloads it, and both onReceivedError and
	 * refleshHandler record it before the error page is shown.
	 */
	private String fail_url = "";

	private RelativeLayout m_bottomBarL = null;
	private RelativeLayout m_topBarP = null;
	private RelativeLayout m_topBarL = null;
	private RelativeLayout m_bottomBarP = null;
	private RelativeLayout m_rlMiddle = null;
	private LinearLayout m_rightBtn = null;

	/**
	 * Bar visibility flags; switchBarDisplay flips m_bShowBottomBar on each call and packs both
	 * into its curDisplay value.
	 */
	private boolean m_bShowBottomBar = true;
	private boolean m_bShowTopBar = false;

	private ImageButton m_imgBtnPlayPauseL = null;
	private ImageButton m_imgBtnPlayPauseP = null;
	private Button m_btnFullL = null;
	private Button m_btnFullP = null;
	private WebView m_webview = null;
	ImageButton m_btnBackP = null;
	TextView m_tvTitleP = null;

	ImageButton m_btnBackL = null;
	TextView m_tvTitleL = null;
	ImageButton m_btnDownL = null;

	ImageButton m_btnLinkL = null;
	ImageButton m_btnMuteL = null;
	ImageButton m_btnBackwardL = null;
	ImageButton m_btnForwardL = null;
	ImageButton m_btnLockScreen = null;
	ImageButton m_btnAddFavorite = null;
	ImageButton m_btnShare = null;

	ImageView m_port_guide = null;
	ImageView m_land_guide = null;

	ImageView m_img_play_big = null;
	RelativeLayout m_rllogo = null;
	ImageView img_logo = null;
	protected Bitmap shareImg = null;
	protected Boolean hasImg = false;
	private Boolean isFavor = false;
	/**
	 * Reloads made after server error pages; refleshHandler reloads while it is below 3 and then
	 * shows the local error page, and onResume resets it to 0.
	 */
	private int mErrorTimes = 0;

	private TextView m_tvDurationL = null;
	private TextView m_tvDurationP = null;
	private TextView m_tvCurrentTimeL = null;
	private TextView m_tvCurrentTimeP = null;
	private RelativeLayout rlLoding = null;
	private TextView m_tvPlayMsg = null;

	private SeekBar m_seekBarL = null;
	private SeekBar m_seekBarP = null;
	private SeekBar m_volumBar = null;

	private boolean m_bSeekBarTouch = false;
	private boolean m_bVolumBarTouch = false;
	private boolean m_bBuffering = false;

	private String mPriceValue = "";

	/**
	 * When 1, stopping, completing or projecting playback also finishes the activity.
	 */
	private int m_lLoadType = 0;

	private String mfolderName = "";
	private String mvideoAssetName = "";
	private boolean isLockScreen = false;
	/**
	 * True when the page reports the asset is not ordered; play presses then go to
	 * showLastTimeProgramDialog, and getIsOrder shows the big play state.
	 */
	private boolean isPause = false;
	private int retry_time = 1;

	private boolean foreground = true;
	private boolean isResume = false;

	/**
	 * Surface pixel format and type; initSurfaceType picks them by API level and createPorSurface
	 * applies the pixel format to the holder.
	 */
	int m_pixelFormat = PixelFormat.RGBA_8888;
	int m_surfaceType = 3;

	private voSurfaceView m_surfaceView = null;
	private SurfaceHolder m_shMain = null;

	private APPCommonPlayerAssetSelection m_asset = null;
	private CPlayer m_cPlayer = null;
	private CSpecialFeatures m_cSpecialPlayer = null;
	private AppBehaviorManager m_abManager = null;
	private CDownloader m_cDownloader = null;
	/**
	 * Player lifecycle flags: m_isResume marks a resume waiting for the surface, m_isPlayerRun a
	 * started player, m_isAppStop a stop ordered by the behaviour manager, m_isPlayerStop a
	 * stopped player that doUpdateUI must not poll, and m_isPlayerCreated whether createPlayer has
	 * run.
	 */
	private boolean m_isResume = false;
	private boolean m_isSurfaceCreated = false;
	private boolean m_isPlayerRun = false;
	private boolean m_isAppStop = false;
	private boolean m_isPlayerStop = false;
	private boolean m_isPlayerCreated = false;
	/**
	 * Aspect ratio reported by the player; configurationChanged resets it to 16:9 on every
	 * rotation.
	 */
	private VOOSMPType.VO_OSMP_ASPECT_RATIO m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_169;
	/**
	 * Last reported video size and the player's left, current and right positions in milliseconds,
	 * all zeroed by playerReset.
	 */
	private int m_nVideoWidth = 0;
	private int m_nVideoHeight = 0;
	private long m_nMaxTime = 0;
	private long m_nCurrentTime = 0;
	private long m_nMinTime = 0;
	int m_nClipWidth = 0;
	int m_nClipHeight = 0;
	int m_frameWidth = 0;
	int m_frameHeight = 0;
	int m_nRotation = 0;

	/**
	 * D-pad seek state: mKeyHolding makes only the first key-down of a hold start tracking, and
	 * onKeyUp clears it and the hold count.
	 */
	private boolean mKeyHolding = false;

	private tvPopupMenu mRemoteMenu = null;
	DeviceManage mDeviceMgr = null;

	/**
	 * Number of horizontal scroll steps in the current gesture; endGesture seeks only when it is
	 * above 0, so vertical slides and taps never seek.
	 */
	private int seektime = 0;
	/**
	 * Brightness when the current slide began; -1 means no brightness slide is in progress, and
	 * endGesture resets it.
	 */
	private float mBrightness = -1f;
	/**
	 * Gesture and button seeking are allowed only while this is true; the buffering start event
	 * clears it and the buffering stop event sets it.
	 */
	private boolean isGestureSeek = true;

	private String mRegion = "";
	private String mIsOrdered = "";
	private boolean mIsLogin = false;
	/**
	 * Set from the "fromPlayRecord" extra: whether to offer resuming, and whether to ignore any
	 * saved point and play from the start.
	 */
	private boolean mShowLastTimeProgramDailog = true;
	private boolean mStartFromBeginning = false;
	private String mOrderMsg = "";
	private String mProductNoWifi = "";

	@SuppressLint("HandlerLeak")
	protected Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_GET_POSITION:
					// Removing before rescheduling keeps a single polling chain even though both
					// onPrepared and the OPEN_FINISHED event send this message; the chain ends
					// once m_cPlayer is null or stopPlayback and onCompletion remove it.
					this.removeMessages(MSG_GET_POSITION);

					if (m_cPlayer != null) {
						doUpdateUI();
						this.sendEmptyMessageDelayed(MSG_GET_POSITION, 500);
					}
					break;
				// Opens the intent's data URI; open failures are printed and otherwise ignored.
				case MSG_DELAYED_OPEN_EXT:
					try {
						openUri(m_uri);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				// Opens the play URL that the page supplied through getfirstplayurl or
				// PlayUrlTask; open failures are printed and otherwise ignored.
				case MSG_DELAYED_OPEN:
					output("openFileStr MSG_DELAYED_OPEN");
					try {
						openFileStr(mPlayUrl);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case MSG_DELAYED_HIDE_BAR:
					switchBarDisplay(false);
					break;
				case MSG_DELAYED_ORIENTATION:
					// Lifts the portrait lock set in onCreate and by button presses so the sensor
					// may rotate again.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					break;
				case MSG_SHOW_BIG_PLAY:
					// Only refreshes both titles and cancels pending loading messages; the big
					// play image keeps its visibility.
					if (m_img_play_big != null) {
						StringEllipsize.resetText(m_tvTitleP, mTitleName, TITLE_MAX_P_LINE);
						StringEllipsize.resetText(m_tvTitleL, mTitleName, TITLE_MAX_L_LINE);
						mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
						mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
					}
					break;
				case MSG_GET_SHARE_IMAGE:
					// Crops the fetched share image to its central square. For a 400x300 bitmap, w
					// > h, so first = 200 - 150 = 50 and the crop is 300x300 starting at x = 50; a
					// null result marks that no share image is available.
					if (msg.obj != null) {
						Bitmap temp = (Bitmap) (msg.obj);
						int w = temp.getWidth();
						int h = temp.getHeight();
						int first = 0;
						if (w <= h) {
							first = h / 2 - w / 2;
							shareImg = Bitmap.createBitmap(temp, 0, first, w, w);
						} else {
							first = w / 2 - h / 2;
							shareImg = Bitmap.createBitmap(temp, first, 0, h, h);
						}

						hasImg = true;
					} else {
						hasImg = false;
					}
					break;
				case MSG_HIDE_BIG_PLAY:
					if (m_img_play_big != null) {
						m_img_play_big.setVisibility(View.GONE);
					}
					break;
				case MSG_WITHOUT_SHARE:
					m_btnLockScreen.setVisibility(View.VISIBLE);
					break;
				case MSG_WITH_SHARE:
					// Checks the favorites table for the current program; isFavor also sets the
					// favorite icon and shows the lock and favorite buttons.
					isFavor(mFenjiId);
					break;
				case MSG_SHOW_TITLE:
					StringEllipsize.resetText(m_tvTitleP, mTitleName, TITLE_MAX_P_LINE);
					StringEllipsize.resetText(m_tvTitleL, mTitleName, TITLE_MAX_L_LINE);
					break;
				case MSG_GET_VIDEO_BACKGROUND_PIC:
					// Loads the cached loading image, if a URL was stored, into the background
					// logo view.
					SharedPreferences pref = getSharedPreferences("first_pref",
							MODE_PRIVATE);
					String imgUrl = pref.getString("PLAY_LOADING_IMG", "");
					output("PLAY_LOADING_IMG=" + imgUrl);
					if (imgUrl.length() > 0) {
						AsyncImageLoader asyncImageLoader = AsyncImageLoader
								.getInstance();
						asyncImageLoader.loadDrawable(imgUrl, img_logo);
					}
					break;
				case MSG_CONTINUE_PLAY:
					playOrNot();
					break;
				case MSG_WITHOUT_SHARE_BUT_TWO_OTHERS:
					m_btnLockScreen.setVisibility(View.VISIBLE);
					m_btnAddFavorite.setVisibility(View.VISIBLE);
					break;
				// Download progress from DownloadApp, which was given this handler in onCreate;
				// msg.obj carries the name, progress, file and context of the download.
				case AppConstant.PROGRESS_UPDATE: {
					// app download progress
					DownloadApp.Progress dp = (DownloadApp.Progress) msg.obj;
					DLNotification notif = mDownloadApp.getDownload(dp.name);
					if (notif != null) {
						notif.downloading(dp.progress);
					}
					break;
				}
				case AppConstant.UPDATE_FAILURE: {
					// app download failed
					DownloadApp.Progress failed = (DownloadApp.Progress) msg.obj;
					Context ctx = failed.ctx;
					final DLNotification failedNotif = mDownloadApp.getDownload(failed.name);
					final File appFile = failed.file;
					// Failure dialog that cannot be cancelled; its OK button deletes the partial
					// file and ends the notification.
					new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT)
							.setMessage("网络不给力，下载应用失败！")
							.setCancelable(false)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											if (appFile.exists()) {
												appFile.delete();
											}
											if (failedNotif != null) {
												failedNotif.end();
											}
										}
									}).create().show();
					break;
				}
				case AppConstant.DOWNLOAD_START: {
					// app download started
					DownloadApp.Progress started = (DownloadApp.Progress) msg.obj;
					DLNotification notify = mDownloadApp.addDownload(started.key, started.name);
					if (notify != null) {
						notify.begin();
					}
					break;
				}
				// Download finished: ends the notification, removes the download entry, then
				// starts the install.
				case AppConstant.INSTALLING: {
					// app download finished
					DownloadApp.Progress finished = (DownloadApp.Progress) msg.obj;
					DLNotification finishedNotif = mDownloadApp.getDownload(finished.name);
					if (finishedNotif != null) {
						finishedNotif.end();
					}
					mDownloadApp.delDownload(finished.name);
					mDownloadApp.installApp(finished.name);
					break;
				}
				// Loading text runs in two stages: this shows the linking text and, 5 seconds
				// later, MSG_SHOW_PLAY_LOADING swaps in the loading text; the start-buffer event
				// cancels both.
				case MSG_SHOW_PLAY_LINKING:
					rlLoding.setVisibility(View.VISIBLE);
					m_rllogo.setVisibility(View.GONE);
					m_tvPlayMsg.setText(R.string.player_url_link_msg);
					m_img_play_big.setVisibility(View.GONE);
					mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LOADING, 5000);
					break;
				case MSG_SHOW_PLAY_LOADING:
					rlLoding.setVisibility(View.VISIBLE);
					m_tvPlayMsg.setText(R.string.player_url_loading_msg);
					m_img_play_big.setVisibility(View.GONE);
					break;
				case MSG_PLAYCOMPLETE:
					// With the loop option unselected (0) playback stops; in either case the
					// auto-hide is cancelled and the bars and logo come back.
					if (m_abManager
							.getOptionItemByID(
									AppBehaviorManagerImpl.OPTION_ID.OPTION_LOOP_ID
											.getValue()).getSelect() == 0) {
						stopVideo();
					}
					mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
					switchBarDisplay(true);
					m_rllogo.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Carries out commands from the behaviour manager: continue and pause clear m_isAppStop, stop
	 * sets it so playerStart refuses to start, and switching engine stops and destroys the player.
	 */
	private AppBehaviorManagerDelegate abManagerDelegate = new AppBehaviorManagerDelegate() {
		@Override
		public VOOSMPType.VO_OSMP_RETURN_CODE handleBehaviorEvent(
				AppBehaviorManager.APP_BEHAVIOR_EVENT_ID nID, String str) {
			output("handleBehaviorEvent nID" + nID + "   str=" + str);
			switch (nID) {
				case APP_BEHAVIOR_CONTINUE_PLAY:
					m_isAppStop = false;
					break;

				case APP_BEHAVIOR_PAUSE_PLAY:
					m_isAppStop = false;
					m_cPlayer.pause();
					break;

				case APP_BEHAVIOR_STOP_PLAY:
					m_isAppStop = true;
					stopVideo();
					break;

				case APP_BEHAVIOR_SWITCH_ENGINE:
					stopVideo();
					uninitPlayer();
					break;

				default:
					break;
			}

			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
	};

	/**
	 * Seek listener shared by both progress bars; seeks are made when a drag ends, not while it
	 * moves.
	 */
	private SeekBar.OnSeekBarChangeListener m_listenerSeekBar = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {

			// Progress changes seek only when the portrait bar carries the "autoTest" tag; the tag
			// is cleared first so one change makes one seek.
			if (m_seekBarP != null && m_seekBarP.getTag() != null
					&& m_seekBarP.getTag() == "autoTest") {

				m_seekBarP.setTag(null);

				float nMax = seekBar.getMax();
				float seekPoint = progress / nMax;
				m_cPlayer.seekTo(seekPoint);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Copies the released bar's position to the other one so portrait and landscape show
			// the same point.
			if (seekBar == m_seekBarL) {
				m_bSeekBarTouch = false;
				m_seekBarP.setProgress(seekBar.getProgress());
			} else if (seekBar == m_seekBarP) {
				m_bSeekBarTouch = false;
				m_seekBarL.setProgress(seekBar.getProgress());
			}

			// A zero range means no duration is known yet, so both bars return to 0 instead of
			// seeking.
			if (m_nMaxTime - m_nMinTime == 0) {
				m_seekBarP.setProgress(0);
				m_seekBarL.setProgress(0);

			} else {
				// The seek point is a fraction of the bar: a release at 30 on a bar of max 100
				// asks the player to seek to 0.3.
				float nCurrent = seekBar.getProgress();
				float nMax = seekBar.getMax();
				float seekPoint = nCurrent / nMax;
				output("showLastTimeProgramDialog seekPoint" + seekPoint
						+ "nCurrent" + nCurrent + "nMax" + nMax);
				m_cPlayer.seekTo(seekPoint);
			}
		}
	};

	/**
	 * Attached in initView to the volume bar only, so its seek bar branches do not fire from
	 * there.
	 */
	private SeekBar.OnSeekBarChangeListener m_listenerVolumeBar = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			output("stop tracking touch");
			if (seekBar == m_seekBarL) {
				m_bSeekBarTouch = false;
				output("stop tracking touch  setProgress");
				m_seekBarL.setProgress(m_seekBarL.getProgress());

			} else if (seekBar == m_seekBarP) {
				m_bSeekBarTouch = false;
				m_seekBarP.setProgress(m_seekBarP.getProgress());

			} else if (seekBar == m_volumBar) {
				m_bVolumBarTouch = false;
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			output("start tracking touch");
			if (seekBar == m_seekBarL || seekBar == m_seekBarP) {
				m_bSeekBarTouch = true;
			} else if (seekBar == m_volumBar) {
				m_bVolumBarTouch = true;
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {

			// Every change, including setProgress calls made by setVolume, comes back here;
			// setVolume returns early when the value equals mVolume, which ends that round trip.
			setVolume(progress);
		}

	};

	boolean m_bVideoSizeChanged = false;
	private int mKeyHoldCount = 0;
	private boolean mIsMute = false;
	private int mVolume = -1;

	/**
	 * Handles message 99, sent by showPayInfo and by goToLogin, to leave for MainWebActivity with
	 * a new URL in "newurl".
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 99:
					Intent aintent = new Intent(WasuDetailPlayer.this, MainWebActivity.class);
					aintent.putExtra("newurl", msg.obj.toString());
					// Result code 100 carries the URL back to a caller that started this activity
					// for a result; playback is stopped right after.
					setResult(100, aintent);
					onClickStopButton();

					// Launch sources 97, 98 and 99 also start MainWebActivity, with 97 reset to 0
					// first; any other source just finishes.
					if (mFromKey == 98 || mFromKey == 99 || mFromKey == 97) {

						if (mFromKey == 97)
							mFromKey = 0;
						startActivity(aintent);
						finish();
					} else {

						finish();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Reacts to server error pages reported by showcontent. With mErrorTimes at 0, 1 and 2 the
	 * page is reloaded; on the fourth report the URL is kept in fail_url, the view is blanked and
	 * error_handler shows the local error page.
	 */
	private Handler refleshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 500:
				case 502:
				case 504:
					if (mErrorTimes < 3) {
						m_webview.reload();
					} else {
						fail_url = m_webview.getUrl();
						clearView(m_webview);
						Message msgerror = error_handler.obtainMessage();
						msgerror.what = 500;
						error_handler.sendMessage(msgerror);
					}
					mErrorTimes++;
					break;

				default:
					break;
			}
		}
	};

	private Handler error_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Any message shows the bundled 404 page; onReceivedError and refleshHandler both send
			// here.
			if (m_webview != null) {
				m_webview.loadUrl("file:///android_asset/404.html");
			}
		}
	};

	int mGestureVolume = -1;

	/**
	 * Hides the gesture overlay; endGesture sends its message 500 ms after a gesture ends.
	 */
	private Handler mDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_llLogo.setVisibility(View.GONE);
		}
	};

	/**
	 * Device menu clicks: the scan entry starts UPnP discovery with a progress spinner; any device
	 * entry stops local playback, starts projection to that device and moves to WasuDlnaPlayer
	 * with the device index, play URL and title.
	 */
	tvPopupMenu.OnTVMenuItemClickListener connection_menuitemClick = new tvPopupMenu.OnTVMenuItemClickListener() {
		@Override
		public boolean onTVMenuItemClick(tvPopupMenu.MenuItem item) {
			if (null == item) {

			} else if (item.mItemID == MENUID_SCANTVDEVICE) {
				mRemoteMenu.showProgress(true);
				mDeviceMgr.startUpnpService();

			} else {
				stopPlayback();
				PlayerUtils.controlBackLight(WasuDetailPlayer.this, false);

				if (m_lLoadType == 1) {
					output("Intent Click stop out");
					finish();
				}

				playDlna(item.mItemID);

				Intent intent = new Intent(WasuDetailPlayer.this,
						WasuDlnaPlayer.class);
				Bundle bundle = getIntent().getExtras();
				bundle.putInt("DeviceID", item.mItemID);

				bundle.putString("playUrl", mPlayUrl);
				bundle.putString("title", mTitleName);
				intent.putExtras(bundle);

				startActivity(intent);
				finish();
			}
			return false;
		}
	};

	/**
	 * Rebuilds the device menu from the DeviceManage list on statuses 4, 10 and 11 and hides its
	 * spinner on status 3; the remote-control device gets an extra label.
	 */
	DeviceManage.statusChangeObserver mScanTVStatusChangeObserver = new DeviceManage.statusChangeObserver() {
		@Override
		public void notify(int status, Object data) {
			switch (status) {
				case 3:
					if (mRemoteMenu != null) {
						mRemoteMenu.showProgress(false);
					}
					break;
				case 4:
				case 10:
				case 11:
					if (mRemoteMenu != null) {
						mRemoteMenu.clearMenuItem();
						mRemoteMenu.addCaption(-1,
								getString(R.string.menu_select_connection));
						for (int i = 0; i < profile.getInstance().getDeviceManage().getCount(); i++) {
							DeviceItem device = profile.getInstance().getDeviceManage().getItem(i);
							String strDeviceName = device.toString();
							if (profile.getInstance().getDeviceManage().getRemoteControlDevice() == device)
								mRemoteMenu.add(
										i,
										strDeviceName,
										getString(R.string.menu_remote),
										false, true, false);
							else
								mRemoteMenu.add(i, strDeviceName);
						}
						mRemoteMenu.add(MENUID_SCANTVDEVICE,
								getString(R.string.tvhelpmain_scan_title));
						mRemoteMenu.showListview();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Resume state of the current program: the slot it is stored in (-1 when it has none), the
	 * number of slots in use, and the saved point as a fraction of the duration.
	 */
	private int mCurPorgramRecordpos = -1;
	private int history_pause_total = 0;
	private float mCurProgramPausePos = 0;

	/**
	 * Below Ice Cream Sandwich the surface uses RGBA_8888 with type 0; from it on, pixel format
	 * value 17 with type 3.
	 */
	private void initSurfaceType() {
		output("initSurfaceType 1" + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			m_pixelFormat = PixelFormat.RGBA_8888;
			m_surfaceType = 0;
		} else {
			m_pixelFormat = 17;
			m_surfaceType = 3;
		}
	}

	@Override
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		output("onCreate ");
		output("CheckCPUinfo ");
		context = this;

		// Two flags from the play record screen: index 0 decides whether to offer resuming, index
		// 1 forces a start from the beginning.
		boolean[] state = getIntent().getBooleanArrayExtra("fromPlayRecord");
		if (state != null) {
			mShowLastTimeProgramDailog = state[0];
			mStartFromBeginning = state[1];

			output(mShowLastTimeProgramDailog + "########" + mStartFromBeginning);
		}

		mDownloadApp = DownloadApp.getInstance(context, mRefreshHandler);
		mDownloadApp.setmContext(context);

		if (getIntent().hasExtra("FROM")) {
			mFromKey = getIntent().getIntExtra("FROM", 0);

			// Only launch source 99 takes its page from "TOURL"; otherwise, or when that extra is
			// absent, "detail_url" is read.
			if (mFromKey == 99) {
				mDetailUrl = getIntent().getStringExtra("TOURL");
			}

		}

		if (mDetailUrl == null) {
			mDetailUrl = getIntent().getStringExtra("detail_url");
		}
		mPushResponse = (PushMessageResponse) getIntent().getSerializableExtra("PUSH_DATA");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		output("width" + width + "height" + height + "density" + dm.density
				+ "densityDpi" + dm.densityDpi + "scaledDensity"
				+ dm.scaledDensity + "xdpi" + dm.xdpi + "ydpi" + dm.ydpi);
		setContentView(R.layout.wasu_player_layout);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Starts in portrait; delayCleanScreenOrientation releases the lock after 5 seconds when
		// system auto-rotate is on.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		delayCleanScreenOrientation();
		createPorSurface();
		m_iCurOrientation = getResources().getConfiguration().orientation;
		isLockScreen = false;
		initView();
		initData();
		initPlayer();
		initVolume();
		switchBarDisplay(true);

		Intent intent = getIntent();
		if (intent != null) {
			// The intent's data URI is kept for MSG_DELAYED_OPEN_EXT.
			m_uri = intent.getData();
		}
		if (mDetailUrl == null) {
			mDetailUrl = DEFAULT_DETAIL_URL;
		}

		initWebView();

		setSurfaceSize();

		mGestureDetector = new GestureDetector(this,
				new PlayerGestureListener());
		getNetStatus();

		initNetChangeObserve();

		ShareUtil.getInstance(this).initShareAPP();
	}

	/**
	 * Requests the column named "40首页" and passes mHandler to receive the reply.
	 */
	private void initData() {
		new WasuColumn(getBaseContext(), mHandler)
				.getColumnByName("40首页");
	}

	/**
	 * Only a wifi connection is written to TANetworkStateReceiver.netType and isWifi here;
	 * lastNetType then records the starting type for the change observer.
	 */
	private void getNetStatus() {
		ConnectivityManager connectMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null) {
			output("info.getTypeName()" + info.getTypeName() + "  "
					+ info.getType() + "info.getSubtype()"
					+ info.getSubtypeName() + "   " + info.getSubtype());

			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				TANetworkStateReceiver.netType = TANetWorkUtil.netType.wifi;
				isWifi = true;
			}

			lastNetType = TANetworkStateReceiver.netType;
		}
	}

	/**
	 * Watches connectivity: on connect, the type is checked 3 seconds later and a toast is shown
	 * only if it differs from lastNetType; on disconnect netState is cleared and a failure toast
	 * is shown.
	 */
	private void initNetChangeObserve() {
		TANetworkStateReceiver
				.registerObserver(new TANetChangeObserver() {

					@Override
					public void onConnect(TANetWorkUtil.netType status) {
						super.onConnect(status);

						output("wasudetailplayer onConnect" + status);
						if (doChange) {
							doChange = false;
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (TANetworkStateReceiver.netType != lastNetType) {

										switchNetStatus(TANetworkStateReceiver.netType);
									}

									doChange = true;

								}
							}, 3000);

						}

					}

					// Records the new type and sets netState; wifi also hides the big play image.
					// A type other than the three listed leaves netState at its last value, which
					// then picks the toast.
					private void switchNetStatus(TANetWorkUtil.netType status) {
						lastNetType = status;
						if (status == TANetWorkUtil.netType.wifi) {
							netState = "Wifi";
							isWifi = true;
						} else if (status == TANetWorkUtil.netType.CMNET) {
							netState = "net";
							isWifi = false;
						} else if (status == TANetWorkUtil.netType.CMWAP) {
							netState = "wap";
							isWifi = false;
						}

						if (netState.equals("Wifi")) {
							Toast.makeText(WasuDetailPlayer.this, "正在使用WIFI网络",
									Toast.LENGTH_SHORT).show();

							if (m_img_play_big != null)
								m_img_play_big.setVisibility(View.GONE);

						} else {
							Toast.makeText(WasuDetailPlayer.this,
									"网络正在切换至2G/3G/4G网络", Toast.LENGTH_SHORT)
									.show();

						}
					}

					@Override
					public void onDisConnect() {
						super.onDisConnect();
						netState = "";
						Toast.makeText(WasuDetailPlayer.this, "连接网络失败",
								Toast.LENGTH_SHORT).show();

						output("mainactivity onDisConnect");
					}

				});

	}

	/**
	 * Sizes the video area to 16:9 of the screen width plus 44 dp for the bar below it; on a
	 * 1080-pixel-wide screen that is 1080 * 9 / 16 = 607 pixels plus the converted 44 dp.
	 */
	private void setSurfaceSize() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_rlMiddle
				.getLayoutParams();
		int screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();

		params.height = screenWidth * 9 / 16
				+ DisplayUtil.dip2px(getBaseContext(), 44);
		params.width = screenWidth;
		params.addRule(RelativeLayout.BELOW, R.id.rlTopP);

		m_rlMiddle.setLayoutParams(params);
	}

	private void delayCleanScreenOrientation() {
		getSystemRotationStatus();
		output("m_systemRotationStatus" + m_systemRotationStatus);

		// auto-rotation is on: release the forced orientation after a delay
		if (m_systemRotationStatus == 1) {

			mRefreshHandler.removeMessages(MSG_DELAYED_ORIENTATION);
			mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_ORIENTATION,
					DELAYMILLIS_CLEAN_SCREEN_ORIENTATION);
		}
	}

	/**
	 * A missing setting reads as 0, treated as auto-rotate off.
	 */
	private void getSystemRotationStatus() {
		m_systemRotationStatus = Settings.System.getInt(
				getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
	}

	@Override
	protected void onResume() {
		output("onResume");
		mErrorTimes = 0;
		mDownloadApp.setmContext(this);
		super.onResume();
		if (!foreground) {
			foreground = true;
		}

		// A push message is reported once and then cleared, so later resumes do not send it again.
		if (mPushResponse != null) {
			MessageDataTask dataTask = new MessageDataTask(getBaseContext(),
					mPushResponse.getId(), mPushResponse.getType());
			dataTask.execute(new String[] { "" });
			mPushResponse = null;
		}

		if (m_isPlayerRun == true)
			m_isResume = true;
		if (m_isSurfaceCreated == true && m_isPlayerRun == true) {
			m_cPlayer.resume(m_surfaceView);
			m_isResume = false;
			m_PlayerState = AMMF_STATE.STARTED;
			m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_pause);
			m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_pause);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent.hasExtra("FROM")) {
			mFromKey = intent.getIntExtra("FROM", 0);

		}

		if (intent.hasExtra("PUSH_DATA")) {
			mPushResponse = (PushMessageResponse) intent
					.getSerializableExtra("PUSH_DATA");
			if (mPushResponse.getUrl() != null && m_webview != null) {
				output("m_webview.loadUrl(mPushResponse.getUrl());");
				if (!WasuColumn.openOutside(this, mPushResponse.getUrl()))
					m_webview.loadUrl(mPushResponse.getUrl());
			}
		} else {
			mPushResponse = null;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		output("onPause");
		foreground = false;
		output("playstate" + m_PlayerState);
		if (m_PlayerState == AMMF_STATE.STARTED) {

			onPlayerStopBackground();
		}

	}

	/**
	 * Pauses only from STARTED, marks PAUSED and swaps both play icons; exceptions from the player
	 * are logged and swallowed.
	 */
	public void onPlayerStopBackground() {
		output("onPlayerStopBackground");
		if (m_cPlayer != null) {
			try {
				if (m_PlayerState == AMMF_STATE.STARTED) {
					m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_play);
					m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_play);
					m_PlayerState = AMMF_STATE.PAUSED;
					m_cPlayer.pause();
				}
			} catch (Exception ex) {
				output("onPlayerStopBackground ex msg" + ex.getMessage());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mDeviceMgr = profile.getInstance().getDeviceManage();
		mDeviceMgr.init(new Handler(), getApplicationContext());
		mDeviceMgr.registerObserver(mScanTVStatusChangeObserver);

	}

	@Override
	protected void onDestroy() {
		output("Destory");
		output("记忆音量" + mVolume);
		// Saves the music stream volume as a percent of the maximum, e.g. 9 of 15 steps is stored
		// as 60, for initVolume to restore.
		mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mTotalVolume;
		SharedPreferencesUtils.putPlayerVolume(getBaseContext(), mVolume);
		if (mPlayerErrorToast != null)
			mPlayerErrorToast.cancel();
		TANetworkStateReceiver.unRegisterNetworkStateReceiver(this);
		if (mRefreshHandler != null)
			mRefreshHandler.removeCallbacksAndMessages(null);
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);

		ShareUtil.getInstance(this).dismissDialog();
		// The WebView is detached from its parent and the cache databases are deleted before it is
		// destroyed.
		if (m_webview != null) {
			ViewGroup parent = (ViewGroup) m_webview.getParent();

			if (parent != null)
				parent.removeView(m_webview);

			clearWebViewCache();
			m_webview.removeAllViews();
			m_webview.destroy();
		}

		// Playback is stopped before the player and downloader are destroyed.
		stopVideo();
		uninitPlayer();

		if (m_HDMIStateCheck != null)
			m_HDMIStateCheck.enableHDMIDetection(this, false);
		super.onDestroy();
	}

	/**
	 * Finds every control and attaches this activity as click listener; times read 0, both
	 * progress bars start empty and the volume bar at 30 until initVolume sets it.
	 */
	private void initView() {

		m_bottomBarL = (RelativeLayout) this.findViewById(R.id.rlBottomL);
		m_topBarP = (RelativeLayout) this.findViewById(R.id.rlTopP);
		m_topBarL = (RelativeLayout) this.findViewById(R.id.rlTopL);
		m_bottomBarP = (RelativeLayout) this.findViewById(R.id.rlBottomP);
		m_rightBtn = (LinearLayout) this.findViewById(R.id.rightBtn);
		m_rllogo = (RelativeLayout) this.findViewById(R.id.rlLogo);

		img_logo = (ImageView) this.findViewById(R.id.img_logo);
		// Queued rather than run here, so the loading image loads after the current setup step
		// returns.
		mRefreshHandler.sendEmptyMessage(MSG_GET_VIDEO_BACKGROUND_PIC);
		m_rlMiddle = (RelativeLayout) this.findViewById(R.id.rlMiddle);

		m_imgBtnPlayPauseL = (ImageButton) this.findViewById(R.id.btnPlayL);
		m_imgBtnPlayPauseL.setOnClickListener(this);
		m_imgBtnPlayPauseP = (ImageButton) this.findViewById(R.id.btnPlayP);
		m_imgBtnPlayPauseP.setOnClickListener(this);

		m_llLogo = (LinearLayout) this.findViewById(R.id.llLogo);
		m_imgvLogo = (ImageView) this.findViewById(R.id.imgvLogo);
		m_tvPlaySeekProgress = (TextView) this
				.findViewById(R.id.tvPlaySeekProgress);
		m_btnLockScreen = (ImageButton) this.findViewById(R.id.btnLockScreen);
		m_btnLockScreen.setOnClickListener(this);
		m_btnAddFavorite = (ImageButton) this.findViewById(R.id.btnFavorite);
		m_btnAddFavorite.setOnClickListener(this);
		m_btnShare = (ImageButton) this.findViewById(R.id.btnShare);
		m_btnShare.setOnClickListener(this);

		m_btnBackP = (ImageButton) this.findViewById(R.id.btnBackP);
		m_btnBackP.setOnClickListener(this);
		m_tvTitleP = (TextView) this.findViewById(R.id.tvTitleP);
		m_btnBackL = (ImageButton) this.findViewById(R.id.btnBackL);
		m_btnBackL.setOnClickListener(this);
		m_tvTitleL = (TextView) this.findViewById(R.id.tvTitleL);

		m_btnDownL = (ImageButton) this.findViewById(R.id.btnDownL);
		m_btnDownL.setOnClickListener(this);

		Button m_btnFullL = (Button) this.findViewById(R.id.btnFullL);
		m_btnFullL.setOnClickListener(this);

		Button m_btnFullP = (Button) this.findViewById(R.id.btnFullP);
		m_btnFullP.setOnClickListener(this);

		m_port_guide = (ImageView) this.findViewById(R.id.portImageView);
		m_land_guide = (ImageView) this.findViewById(R.id.landImageView);

		m_btnLinkL = (ImageButton) this.findViewById(R.id.btnLinkL);
		m_btnLinkL.setOnClickListener(this);

		m_btnMuteL = (ImageButton) this.findViewById(R.id.btnMuteL);
		m_btnMuteL.setOnClickListener(this);

		m_btnBackwardL = (ImageButton) this.findViewById(R.id.btnBackwardL);
		m_btnBackwardL.setOnClickListener(this);

		m_btnForwardL = (ImageButton) this.findViewById(R.id.btnForwardL);
		m_btnForwardL.setOnClickListener(this);

		m_img_play_big = (ImageView) this.findViewById(R.id.img_play_big);
		m_img_play_big.setOnClickListener(this);

		m_tvCurrentTimeL = (TextView) this.findViewById(R.id.tvCurrentTimeL);
		m_tvCurrentTimeL.setText(TimeUtil.stringForTime(0));
		m_tvCurrentTimeP = (TextView) this.findViewById(R.id.tvCurrentTimeP);
		m_tvCurrentTimeP.setText(TimeUtil.stringForTime(0));
		m_tvDurationL = (TextView) this.findViewById(R.id.tvDurationL);
		m_tvDurationL.setText(TimeUtil.stringForTime(0));
		m_tvDurationP = (TextView) this.findViewById(R.id.tvDurationP);
		m_tvDurationP.setText(TimeUtil.stringForTime(0));

		// The reward button opens RewardActivity with the page's price and stays disabled until
		// onActivityResult handles request 1001.
		mFab = (FloatingActionButton) this.findViewById(R.id.fab);
		mFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(WasuDetailPlayer.this,
						RewardActivity.class);
				intent.putExtra("PRICEVALUE", mPriceValue);
				startActivityForResult(intent, 1001);
				overridePendingTransition(R.anim.animal_in_from_bottom,
						R.anim.animal_out_to_bottom);
				mFab.setEnabled(false);

			}
		});

		rlLoding = (RelativeLayout) this.findViewById(R.id.rlLoding);
		rlLoding.setVisibility(View.GONE);
		m_tvPlayMsg = (TextView) this.findViewById(R.id.tvPlayMsg);

		m_seekBarL = (SeekBar) this.findViewById(R.id.seekBarL);
		m_seekBarL.setOnSeekBarChangeListener(m_listenerSeekBar);
		m_seekBarL.setProgress(0);
		m_seekBarL.setSecondaryProgress(0);
		m_seekBarP = (SeekBar) this.findViewById(R.id.seekBarP);
		m_seekBarP.setOnSeekBarChangeListener(m_listenerSeekBar);
		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);

		m_volumBar = (SeekBar) this.findViewById(R.id.volumBar);
		m_volumBar.setOnSeekBarChangeListener(m_listenerVolumeBar);
		m_volumBar.setProgress(30);
		m_volumBar.setSecondaryProgress(0);
		// First-run portrait guide: shown while the "portguide" preference is 0 and dismissed for
		// good on the first touch.
		int guide = getShareValue(WasuDetailPlayer.this.context, "portguide");
		if (guide == 0) {
			m_port_guide.setVisibility(View.VISIBLE);
			m_port_guide.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.setVisibility(View.GONE);
					putShareValue(WasuDetailPlayer.this.context, "portguide", 1);
					return false;
				}
			});
		}
	}

	/**
	 * The player is shared through CommonFunc; only its first creation loads appcfg.xml into a new
	 * behaviour manager. The delegate and UI listener are set on every call so events reach the
	 * current activity.
	 */
	private void initPlayer() {
		createPorSurface();

		m_cPlayer = CommonFunc.getCPlayer();
		if (m_cPlayer == null) {
			AppBehaviorManager abManager = new AppBehaviorManagerImpl(this);
			String filePath = CommonFunc.getUserPath(this) + "/appcfg.xml";
			abManager.loadCfgFile(filePath);
			m_cPlayer = new CPlayer(this);

			m_cPlayer.setBehavior(abManager);

			CommonFunc.setCPlayer(m_cPlayer);

		}
		m_abManager = m_cPlayer.getBehavior();
		m_abManager.setDelegate(abManagerDelegate);
		m_cPlayer.setUIListener(this);

		m_cDownloader = CommonFunc.getCDownloader();
		if (m_cDownloader != null)
			m_cDownloader.setUIListener(this);

	}

	/**
	 * Nothing starts while the behaviour manager has stopped the app. With the download option on,
	 * the downloader opens the URL and playback starts later from the MANIFEST_OK event; otherwise
	 * the player starts now. A return code the manager rates as 1 aborts and leaves m_isPlayerRun
	 * false.
	 */
	private void playerStart() {
		output("Opening isAppStop =" + m_isAppStop);
		if (m_isAppStop == false) {
			VOOSMPType.VO_OSMP_RETURN_CODE nRet;

			if (m_cPlayer == null) {
				initPlayer();
			}

			m_cPlayer.setPlayView(m_surfaceView);
			if (isDownloadEnable()) {
				String strDownloadPath = "/sdcard/SamplePlayer/Downloader";
				nRet = m_cDownloader.open(m_cPlayer.getPlayerURL(), 0,
						strDownloadPath);

				if (m_abManager.processReturnCode("Download open",
						nRet.getValue()) == 1)
					return;
				output("PlayerDownloader is opened.");
			} else {
				nRet = m_cPlayer.start();
				if (m_abManager.processReturnCode("CPlayer start",
						nRet.getValue()) == 1)
					return;
				syncOpenPreparation();
			}

			m_isPlayerRun = true;
		}
	}

	/**
	 * With a synchronous source the player is ready at once, so it becomes the current asset and
	 * position polling may run.
	 */
	private void syncOpenPreparation() {
		if (m_cPlayer.getPlayerSourceFlag() == VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC) {
			m_isPlayerStop = false;
			m_asset = m_cPlayer;
		}
	}

	/**
	 * Marks the player stopped first so doUpdateUI stops reading positions, then stops and closes
	 * player and downloader and clears cached values.
	 */
	private void stopVideo() {
		m_isPlayerStop = true;
		m_isPlayerRun = false;

		if (m_cPlayer != null) {
			m_cPlayer.stop();
		}

		if (m_cDownloader != null) {
			m_cDownloader.stop();
			m_cDownloader.close();
		}

		playerReset();
	}

	private void uninitPlayer() {
		if (m_cPlayer != null) {
			m_cPlayer.destroyPlayer();
		}
		if (m_cDownloader != null) {
			m_cDownloader.destroy();
		}
	}

	/**
	 * Clears the asset and every cached size and position, so later range math sees 0 until the
	 * player reports again; the surface view is hidden and shown again.
	 */
	private void playerReset() {
		m_asset = null;
		m_nVideoWidth = 0;
		m_nVideoHeight = 0;
		m_nMaxTime = 0;
		m_nCurrentTime = 0;
		m_nMinTime = 0;
		m_surfaceView.setVisibility(View.INVISIBLE);
		m_surfaceView.setVisibility(View.VISIBLE);
	}

	/**
	 * Skips while there is no surface or the player is stopped. Progress is the position within
	 * the left-to-right range: with left 0, right 600000 and current 150000 ms the bars show 25.
	 * Live streams or a zero range only count polls.
	 */
	private void doUpdateUI() {
		if ((m_isSurfaceCreated == false) || (m_isPlayerStop == true))
			return;

		m_nCurrentTime = m_cPlayer.getCurrentPosition();
		m_nMaxTime = m_cPlayer.getRightPosition();
		m_nMinTime = m_cPlayer.getLeftPosition();

		long nDuration = m_nMaxTime - m_nMinTime;
		long nPos = m_nCurrentTime - m_nMinTime;

		if (nDuration > 0 && !mParameter.isLive) {
			int progress = (int) (100 * nPos / nDuration);
			m_seekBarP.setProgress(progress);
			m_seekBarL.setProgress(progress);
		} else
			mLiveTime++;

		if (!mParameter.isLive) {
			// When either position is negative, both are negated before display.
			if (m_nMinTime < 0 || m_nCurrentTime < 0) {
				m_nMinTime = -m_nMinTime;
				m_nCurrentTime = -m_nCurrentTime;
			}
			m_tvCurrentTimeL.setText(CommonFunc.formatTime(m_nCurrentTime / 1000));
			m_tvCurrentTimeP.setText(CommonFunc.formatTime(m_nCurrentTime / 1000));
		} else {
			m_tvCurrentTimeL.setText(CommonFunc.formatTime(mLiveTime / 2));
			m_tvCurrentTimeP.setText(CommonFunc.formatTime(mLiveTime / 2));
		}
		m_tvDurationL.setText(CommonFunc.formatTime(m_nMaxTime / 1000));
		m_tvDurationP.setText(CommonFunc.formatTime(m_nMaxTime / 1000));
	}

	/**
	 * Download option selected (1) means streams go through CDownloader before playing.
	 */
	private boolean isDownloadEnable() {
		return m_abManager
				.getOptionItemByID(
						AppBehaviorManagerImpl.OPTION_ID.OPTION_DOWNLOAD_ID
								.getValue()).getSelect() == 1;
	}

	@Override
	public VOOSMPType.VO_OSMP_RETURN_CODE onEvent(CPlayer.APP_UI_EVENT_ID event,
			int nParam1, int nParam2, Object obj) {
		switch (event) {
			// Completion sets PLAYCOMPLETED, lets MSG_PLAYCOMPLETE decide about looping, and
			// resets the controls through onCompletion.
			case APP_UI_EVENT_PLAY_COMPLETE:
				m_PlayerState = AMMF_STATE.PLAYCOMPLETED;
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				mRefreshHandler.sendEmptyMessage(MSG_PLAYCOMPLETE);
				onCompletion();
				break;
			case APP_UI_EVENT_VIDEO_ASPECT_RATIO:
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.valueOf(nParam1);
				break;
			case APP_UI_EVENT_VIDEO_SIZE_CHANGED:
				m_nVideoWidth = nParam1;
				m_nVideoHeight = nParam2;
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				if (m_cSpecialPlayer != null) {
					output("video*width = 1111");
					m_cSpecialPlayer.setVideoWidth(m_nVideoWidth);
					m_cSpecialPlayer.setVideoHeight(m_nVideoHeight);
				}

				output("video*width = " + m_nVideoWidth + " height="
						+ m_nVideoHeight);
				setSurfaceSize();
				break;
			// Buffering ended: hides the loader, re-enables seeking and sets STARTED with pause
			// icons.
			case APP_UI_EVENT_AUDIO_STOP_BUFFER:
			case APP_UI_EVENT_VIDEO_STOP_BUFFER:
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				rlLoding.setVisibility(View.GONE);
				m_seekBarL.setEnabled(true);
				m_seekBarP.setEnabled(true);
				isGestureSeek = true;
				mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);
				m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_pause);
				m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_pause);
				m_PlayerState = AMMF_STATE.STARTED;
				break;
			// Buffering started: cancels the pending linking and loading texts, shows the loader
			// and disables bar and gesture seeks until the stop-buffer event.
			case APP_UI_EVENT_VIDEO_START_BUFFER:
			case APP_UI_EVENT_AUDIO_START_BUFFER:
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
				mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
				m_bBuffering = true;
				rlLoding.setVisibility(View.VISIBLE);
				m_seekBarL.setEnabled(false);
				m_seekBarP.setEnabled(false);
				isGestureSeek = false;
				break;
			case APP_UI_EVENT_PD_DOWNLOAD_POSITION:
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				// Download positions of 99 and above fill the secondary bar completely.
				if (nParam1 >= 99) {
					m_seekBarP.setSecondaryProgress(100);
					m_seekBarL.setSecondaryProgress(100);
				} else {
					m_seekBarP.setSecondaryProgress(nParam1);
					m_seekBarL.setSecondaryProgress(nParam1);
				}
				break;
			case APP_UI_EVENT_PD_BUFFERING_PERCENT:
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				onBufferingUpdate(nParam1);
				break;
			// Opening finished: onPrepared marks the stream live or not and starts polling, then
			// the player seeks to the saved fraction (0 when none) and the play record is added.
			case APP_UI_EVENT_OPEN_FINISHED:
				m_isPlayerStop = false;

				this.onPrepared();
				mRefreshHandler.sendEmptyMessage(MSG_GET_POSITION);
				m_asset = m_cPlayer;
				m_cPlayer.seekTo(mCurProgramPausePos);
				addToPlayRecord();
				break;
			case APP_UI_EVENT_PROGRAM_CHANGED:
			case APP_UI_EVENT_PROGRAM_RESET:
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				break;

			default:
				break;
		}
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	@Override
	public VOOSMPType.VO_OSMP_RETURN_CODE onDownloadEvent(CPlayer.APP_UI_EVENT_ID event, int arg1,
			int arg2, Object obj) {

		switch (event) {
			case APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE: {
				VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS expiredStatus = m_cDownloader
						.getDRMKeyExpiredStatus();
				if (expiredStatus == VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_YES
						|| expiredStatus == VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR) {
					abManagerDelegate
							.handleBehaviorEvent(
									AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_STOP_PLAY,
									"DRM key expired");
				} else {
					m_asset = m_cDownloader;
				}
			}
				break;
			case APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK: {
				m_cPlayer.setPlayerURL((String) obj);
				VOOSMPType.VO_OSMP_RETURN_CODE nRet = m_cPlayer.start();
				m_abManager.processReturnCode("CPlayer start", nRet.getValue());
				syncOpenPreparation();
			}
				break;
			default:
				break;
		}
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	@Override
	public VOOSMPType.VO_OSMP_RETURN_CODE onHDMIStateChangeEvent(
			VOCommonPlayerHDMI.VO_OSMP_HDMI_CONNECTION_STATUS sHDMIConnectStatus) {
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	protected void output(String strLog) {
		Log.i(TAG, strLog);
	}

	/**
	 * Both branches set the surface view to w by h; x and y are only logged.
	 */
	public void SetSurfaceRect(int x, int y, int w, int h) {
		RelativeLayout.LayoutParams lp;
		if (w <= 1 && h <= 1) {
			lp = (RelativeLayout.LayoutParams) m_surfaceView.getLayoutParams();
			lp.width = w;
			lp.height = h;
			m_surfaceView.setLayoutParams(lp);

			output("[0]x=" + x + "y=" + y + "w=" + lp.width + "h=" + lp.height);
		} else {
			output("[1]x=" + x + "y=" + y + "w=" + w + "h=" + h);

			lp = (RelativeLayout.LayoutParams) m_surfaceView.getLayoutParams();

			lp.width = w;
			lp.height = h;
			m_surfaceView.setLayoutParams(lp);
			output("[3]x=" + x + "y=" + y + "w=" + lp.width + "h=" + lp.height);
		}
	}

	/**
	 * Binds the video surface: touches go first to the gesture detector, and ACTION_UP events it
	 * does not consume end the gesture. The holder gets this activity as callback and the chosen
	 * pixel format, while the window format is set to UNKNOWN.
	 */
	public void createPorSurface() {
		m_surfaceView = (voSurfaceView) this.findViewById(R.id.svVideo);
		m_surfaceView.setClickable(true);

		m_surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean retval = false;
				if (mGestureDetector.onTouchEvent(event))
					retval = true;
				else {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {

						case MotionEvent.ACTION_UP:
							endGesture();
							break;
						default:
							break;
					}
				}
				return retval;
			}
		});

		if (m_surfaceView != null) {
			m_surfaceView.setVisibility(View.VISIBLE);
		}
		getWindow().setFormat(PixelFormat.UNKNOWN);
		m_shMain = m_surfaceView.getHolder();
		m_shMain.addCallback(this);
		m_shMain.setFormat(m_pixelFormat);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		output("surfaceChanged");
		output("setDisplay surfaceChanged sh = " + holder);
		if (!m_surfaceView.getHolder().getSurface().isValid())
			output("surfaceCheck surfaceChanged Surface is invalid");

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		output("surfaceCreated");

		Surface sf = m_surfaceView.getHolder().getSurface();

		m_iCurOrientation = getResources().getConfiguration().orientation;

		if (!sf.isValid())
			output("surfaceCheck  surfaceCreated,Surface is invalid");

		m_isSurfaceCreated = true;

		if (!m_isPlayerStop && !m_isAppStop && m_isResume) {
			m_cPlayer.resume(m_surfaceView);
			m_isResume = false;
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		output("surfaceDestroyed");
		m_isSurfaceCreated = false;
		if (m_cPlayer != null)
			m_cPlayer.setPlayView(null);
	}

	/**
	 * Activity-level counterparts of the bar listeners, called by the D-pad key handlers; they
	 * only set the tracking flags and do not seek.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		output("start tracking touch");
		if (seekBar == m_seekBarL || seekBar == m_seekBarP) {
			m_bSeekBarTouch = true;
		} else if (seekBar == m_volumBar) {
			m_bVolumBarTouch = true;
		}
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		output("stop tracking touch");
		if (seekBar == m_seekBarL) {
			m_bSeekBarTouch = false;
			output("stop tracking touch  setProgress");
			m_seekBarL.setProgress(m_seekBarL.getProgress());

		} else if (seekBar == m_seekBarP) {

			m_bSeekBarTouch = false;
			m_seekBarP.setProgress(m_seekBarP.getProgress());

		} else if (seekBar == m_volumBar) {
			m_bVolumBarTouch = false;
		}

	}

	public void keepScreenOn(boolean bOn) {
		SurfaceHolder sfhold = m_surfaceView.getHolder();
		if (sfhold != null) {
			sfhold.setKeepScreenOn(bOn);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		output("onConfigurationChanged, " + newConfig.orientation + ","
				+ newConfig.keyboardHidden + "," + m_iCurOrientation + ","
				+ m_frameWidth + "," + m_frameHeight);
		super.onConfigurationChanged(newConfig);
		configurationChanged(newConfig.orientation);
	}

	/**
	 * Applies a new orientation only when it differs from the stored one. Portrait restores the
	 * window, bars, page and guide; landscape goes full screen, hides the page and reward button,
	 * fills the screen with video and starts the bar auto-hide. Both end by resetting the video to
	 * 16:9, which requires m_cPlayer.
	 */
	private void configurationChanged(int orientation) {

		if (orientation != m_iCurOrientation) {
			m_iCurOrientation = orientation;
			if (m_bShowBottomBar) {
				m_bottomBarP.setVisibility(View.VISIBLE);
				m_bottomBarL.setVisibility(View.VISIBLE);
			}
		} else {
			return;
		}
		if (m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setFullScreen(false);
			mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
			// Asks the page for its amount again so getamountmoney can show the reward button that
			// landscape hid.
			String jsScript = "javascript:window.demo.getamountmoney(document.getElementById('amountMoney').value);";
			loadUrl(jsScript);
			m_bottomBarL.setVisibility(View.GONE);
			m_webview.setVisibility(View.VISIBLE);
			m_bottomBarP.setVisibility(View.VISIBLE);
			m_topBarP.setVisibility(View.VISIBLE);
			m_topBarL.setVisibility(View.GONE);
			setSurfaceSize();

			// A guide is switched to the new orientation only if one was already visible; each
			// stays hidden once its preference is set.
			int guide = getShareValue(WasuDetailPlayer.this.context,
					"portguide");
			if (m_port_guide.getVisibility() == View.VISIBLE
					|| m_land_guide.getVisibility() == View.VISIBLE) {
				if (guide == 0) {
					m_port_guide.setVisibility(View.VISIBLE);
				} else {
					m_port_guide.setVisibility(View.GONE);
				}

				m_land_guide.setVisibility(View.GONE);
			}
		} else {
			setFullScreen(true);
			m_bottomBarL.setVisibility(View.VISIBLE);
			mFab.setVisibility(View.GONE);
			m_topBarP.setVisibility(View.GONE);
			m_topBarL.setVisibility(View.VISIBLE);
			m_webview.setVisibility(View.GONE);
			m_bottomBarP.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			m_rlMiddle.setLayoutParams(params);

			mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
			mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);

			int guide_land = getShareValue(WasuDetailPlayer.this.context,
					"landguide");
			if (guide_land == 0) {
				m_land_guide.setVisibility(View.VISIBLE);
				m_land_guide.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.setVisibility(View.GONE);
						putShareValue(WasuDetailPlayer.this.context,
								"landguide", 1);
						return false;
					}
				});
			}

			if (m_port_guide.getVisibility() == View.VISIBLE
					|| m_land_guide.getVisibility() == View.VISIBLE) {
				m_port_guide.setVisibility(View.GONE);
				if (guide_land == 0) {
					m_land_guide.setVisibility(View.VISIBLE);
				} else {
					m_land_guide.setVisibility(View.GONE);
				}

			}
		}

		m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_169;
		m_cPlayer.updateToDefaultVideoSize(m_nAspectRatio);
	}

	/**
	 * Runs a javascript: URL, through evaluateJavascript from KitKat on and through loadUrl before
	 * it.
	 */
	private void loadUrl(String script) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			loadUrlKitKat(script);
		} else {
			m_webview.loadUrl(script);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void loadUrlKitKat(String script) {
		m_webview.evaluateJavascript(script, null);
	}

	/**
	 * FLAG_LAYOUT_NO_LIMITS is added and cleared together with full screen.
	 */
	private void setFullScreen(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * Play button state machine: IDLE and PLAYCOMPLETED open the URL after 200 ms, STARTED pauses,
	 * PAUSED resumes on the surface, and STOPPED only returns to IDLE so the next press opens
	 * again.
	 */
	private void onClickPlayButton() {

		mRefreshHandler.sendEmptyMessage(MSG_HIDE_BIG_PLAY);
		switch (m_PlayerState) {
			case IDLE: {
				output("onClick,but_open:begin");
				output("onClickPlayButton  MSG_DELAYED_OPEN");
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
				output("onClick,but_open:End");
			}
				break;

			case STARTED:
				if (m_cPlayer != null) {
					output("onClick,case started,but_pause:begin");
					m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_play);
					m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_play);
					m_PlayerState = AMMF_STATE.PAUSED;
					m_cPlayer.pause();
					output("onClick,case started,but_pause:end");
				}
				break;

			case STOPPED:
				output("onClick,case stopped,ut_play:begin");
				if (m_cPlayer != null) {
					m_lDuration = 0;
					m_PlayerState = AMMF_STATE.IDLE;
					output("onClick,case stopped,but_play:end");
				}
				break;

			case PAUSED:
				output("onClick,case paused,but_play:begin");
				if (m_cPlayer != null) {
					m_PlayerState = AMMF_STATE.STARTED;
					m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_pause);
					m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_pause);
					m_cPlayer.resume(m_surfaceView);
					output("onClick,case paused,but_play:end");
				}
				break;

			case PLAYCOMPLETED:
				m_isAppStop = false;
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
				break;

			default:
				break;
		}
	}

	/**
	 * Clears times, icons and bars before stopping, so the controls reset even when stopPlayback
	 * finds the state IDLE.
	 */
	private void onClickStopButton() {

		int res = 0;

		output("onClick,but_stop:Begin");

		m_tvCurrentTimeL.setText(TimeUtil.stringForTime(0));
		m_tvCurrentTimeP.setText(TimeUtil.stringForTime(0));
		m_tvDurationL.setText(TimeUtil.stringForTime(0));
		m_tvDurationP.setText(TimeUtil.stringForTime(0));

		m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_play);
		m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_play);

		m_seekBarL.setProgress(0);
		m_seekBarL.setSecondaryProgress(0);
		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);

		stopPlayback();

		PlayerUtils.controlBackLight(this, false);

		output("onClick,but_stop:end," + res);

		if (m_lLoadType == 1) {
			output("Intent Click stop out");
			finish();
		}
	}

	/**
	 * Gate before playing: a login prompt when not logged in, the not-ordered message for GUIZHOU,
	 * the resume dialog while isPause is set, otherwise the play button logic.
	 */
	public void playOrNot() {

		AppConstant.Region which = AppConstant.Region
				.getEnum(mRegion);
		switch (which) {
			case GUIZHOU:
				if (!mIsLogin) {
					String showMsg = getResources().getString(
							R.string.guizhou_no_phone_number);
					mHandler.post(new goToLogin(showMsg));
				}

				if (mIsOrdered.equals("false")) {
					String showMsg = getResources().getString(
							R.string.guizhou_not_order_yet);
					this.showAlert(showMsg);
				} else if (isPause == true) {
					m_img_play_big.setVisibility(View.GONE);
					showLastTimeProgramDialog(mParameter.realUrl);

				} else
					onClickPlayButton();
				break;
			case TIANJIN:
				if (!mIsLogin) {
					String showMsg = getResources().getString(
							R.string.tianjin_no_phone_number);
					this.showAlert(showMsg);
				} else if (isPause == true) {
					m_img_play_big.setVisibility(View.GONE);
					showLastTimeProgramDialog(mParameter.realUrl);
				} else
					onClickPlayButton();
				break;
			default:
				if (!mIsLogin) {
					String showMsg = getResources().getString(
							R.string.zhejiang_or_shanghai_no_phone_number);
					mHandler.postDelayed(new goToLogin(showMsg), 500);
				} else if (isPause == true) {
					m_img_play_big.setVisibility(View.GONE);
					showLastTimeProgramDialog(mParameter.realUrl);
				} else
					onClickPlayButton();
				break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			// Back in landscape returns to portrait and, if isLockScreen was false, sets it true
			// with the unlock icon before the delayed orientation release.
			case R.id.btnBackL:
				retry_time = 0;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (!isLockScreen) {
					m_btnLockScreen.setBackgroundResource(R.drawable.screen_unlock);
					isLockScreen = !isLockScreen;
				}

				delayCleanScreenOrientation();
				break;

			// Polling stops before stopPlayback saves the position; launch sources 98 and 99 open
			// MainWebActivity while others finish.
			case R.id.btnBackP:
				retry_time = 0;
				mRefreshHandler.removeMessages(MSG_GET_POSITION);
				stopPlayback();
				if (mFromKey == 98 || mFromKey == 99) {
					Intent intent = new Intent(this, MainWebActivity.class);
					startActivity(intent);
				} else {
					finish();
				}
				break;
			// Backward step: position relative to the left edge minus 20 s, floored at 0. With
			// left 0, right 600000 and position 50000, the target 30000 seeks to 0.05 and the bars
			// show 5.
			case R.id.btnBackwardL:

				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);

				if (isGestureSeek == true) {
					m_nCurrentTime = m_cPlayer.getCurrentPosition() - m_nMinTime;

					m_nCurrentTime -= SEEK_STEP;
					if (m_nCurrentTime < 0) {
						m_nCurrentTime = 0;
					}

					long nDuration = m_nMaxTime - m_nMinTime;
					float seekpoint = (float) m_nCurrentTime / nDuration;
					m_cPlayer.seekTo(seekpoint);
					long nPos = m_nCurrentTime - m_nMinTime;

					if (nDuration > 0) {
						int progress = (int) (100 * nPos / nDuration);
						m_seekBarP.setProgress(progress);
						m_seekBarL.setProgress(progress);
					}
				}
				break;
			case R.id.btnForwardL:
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);

				if (isGestureSeek == true) {
					m_nCurrentTime = m_cPlayer.getCurrentPosition() - m_nMinTime;

					m_nCurrentTime += SEEK_STEP;
					// Forward steps are skipped when they would pass the right position.
					if (m_nCurrentTime <= m_nMaxTime) {
						long nDuration = m_nMaxTime - m_nMinTime;
						float seekpoint = (float) m_nCurrentTime / nDuration;
						m_cPlayer.seekTo(seekpoint);
						long nPos = m_nCurrentTime - m_nMinTime;
						if (nDuration > 0) {
							int progress = (int) (100 * nPos / nDuration);
							m_seekBarP.setProgress(progress);
							m_seekBarL.setProgress(progress);
						}
					}
				}
				break;
			case R.id.btnFullL:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (!isLockScreen) {
					m_btnLockScreen.setBackgroundResource(R.drawable.screen_unlock);
					isLockScreen = !isLockScreen;
				}

				delayCleanScreenOrientation();
				break;
			case R.id.btnFullP:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				if (!isLockScreen) {
					m_btnLockScreen.setBackgroundResource(R.drawable.screen_unlock);
					isLockScreen = !isLockScreen;
				}

				delayCleanScreenOrientation();
				break;
			case R.id.btnPlayL:
				output("btnPlayL onclick");
				playOrNot();
				break;
			case R.id.btnPlayP:
				output("btnPlayP onclick");
				playOrNot();
				break;
			// btnStopL cancels the auto-hide and falls through to the shared stop.
			case R.id.btnStopL:
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
			case R.id.btnStopP:
				onClickStopButton();
				break;
			case R.id.btnLockScreen:
				// When isLockScreen is true the press pins the current landscape rotation and
				// shows the lock icon; otherwise orientation is released to UNSPECIFIED. The flag
				// then flips, so it records which action the next press takes.
				if (isLockScreen) {
					m_iCurOrientation = getResources().getConfiguration().orientation;

					if (m_iCurOrientation != Configuration.ORIENTATION_PORTRAIT) {
						int orientation = getWindowManager().getDefaultDisplay().getRotation();
						switch (orientation) {
							case Surface.ROTATION_90:
								m_iCurOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								break;
							case Surface.ROTATION_270:
								m_iCurOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
								break;
							default:
								break;
						}
					}

					mRefreshHandler.removeMessages(MSG_DELAYED_ORIENTATION);
					m_btnLockScreen.setBackgroundResource(R.drawable.screen_lock);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					m_btnLockScreen.setBackgroundResource(R.drawable.screen_unlock);
				}
				isLockScreen = !isLockScreen;
				break;
			case R.id.btnLinkL:
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				showRemoteMenu(getBaseContext());
				break;
			case R.id.btnMuteL:
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				mIsMute = !mIsMute;
				setMute(mIsMute);
				break;
			// Shares the current page with its profile switched to WAP_PROFILE, plus the title,
			// description, image URL and cropped image.
			case R.id.btnShare:
				ShareUtil.getInstance(this).shareAlertDialog(ShareUtil.ShareAssert, addWAPProfile(mDetailUrl));
				ShareUtil.getInstance(this).initDatas(mTitleName, mAssetDesc, mAssetImg, hasImg,
						shareImg);
				break;
			case R.id.img_play_big:
				m_img_play_big.setVisibility(View.GONE);
				showLastTimeProgramDialog(mParameter.realUrl);
				break;
			case R.id.btnFavorite:
				favor();
				break;
			default:
				break;
		}
	}

	/**
	 * Reads the favorites table, sets the icon and isFavor to match, and shows the lock and
	 * favorite buttons.
	 */
	private Boolean isFavor(String fenji_id) {
		DBUtil dbUtil = new DBUtil(this);

		dbUtil.open();
		boolean is = dbUtil.isFavor(fenji_id);
		dbUtil.close();
		if (is) {
			m_btnAddFavorite.setImageResource(R.drawable.favorite_yes);
			isFavor = true;
		} else {
			m_btnAddFavorite.setImageResource(R.drawable.favorite_no);
			isFavor = false;
		}
		m_btnLockScreen.setVisibility(View.VISIBLE);
		m_btnAddFavorite.setVisibility(View.VISIBLE);

		return isFavor;
	}

	/**
	 * Toggles the current program in favorites. Asset id, title, image and detail URL must all be
	 * non-empty, else a failure toast is shown; removal parses mFenjiId as an int and throws
	 * NumberFormatException when it is not a decimal number.
	 */
	private void favor() {
		if (mAssetId != null && !mAssetId.equals("") && mTitleName != null
				&& !mTitleName.equals("") && mAssetImg != null
				&& !mAssetImg.equals("") && mDetailUrl != null
				&& !mDetailUrl.equals("")) {
			DBUtil dbUtil = new DBUtil(this);
			dbUtil.open();
			if (!isFavor) {
				CollectionBean myCol = new CollectionBean();
				myCol.setAsset_id(mAssetId);
				myCol.setAsset_name(mTitleName);
				myCol.setAsset_img(mAssetImg);
				myCol.setAsset_url(mDetailUrl);
				myCol.setFenji_id(mFenjiId);
				myCol.setAsset_type(mfolderName);
				myCol.setAsset_fenji(mAssetFenji);
				myCol.setAsset_video_name(mvideoAssetName);

				if (dbUtil.insertMyCollection(myCol) > 0) {
					WasuLog.i(TAG, "插入成功");
					m_btnAddFavorite
							.setImageResource(R.drawable.favorite_yes);
					isFavor = true;
				} else {
					WasuLog.i(TAG, "插入失败");
				}
			} else {
				if (dbUtil.delMyCollection(Integer.parseInt(mFenjiId)) > 0) {
					WasuLog.i(TAG, "取消收藏成功");
					m_btnAddFavorite.setImageResource(R.drawable.favorite_no);
					isFavor = false;
				} else {
					WasuLog.i(TAG, "取消收藏失败");
				}
			}
			dbUtil.close();

		} else {
			WasuLog.i(TAG, "操作失败");
			Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds one play record per program id at progress 0 when asset id, title, image and URL are
	 * all set; the folder named "直播" is never recorded.
	 */
	private void addToPlayRecord() {
		if ("直播".equals(mfolderName))
			return;

		DBUtil dbUtil = new DBUtil(context);
		dbUtil.open();
		Boolean hasAdded = dbUtil.isPlayRecord(mFenjiId);
		if (!hasAdded) {
			if (mAssetId != null && !mAssetId.equals("") && mTitleName != null
					&& !mTitleName.equals("") && mAssetImg != null
					&& !mAssetImg.equals("") && mDetailUrl != null
					&& !mDetailUrl.equals("")) {
				PlayRecordBean myRec = new PlayRecordBean();
				myRec.setAsset_id(mAssetId);
				myRec.setAsset_name(mTitleName);
				myRec.setAsset_img(mAssetImg);
				myRec.setAsset_url(mDetailUrl);
				myRec.setAsset_type(mfolderName);
				myRec.setAsset_fenji(mAssetFenji);
				myRec.setFenji_id(mFenjiId);
				myRec.setAsset_video_name(mvideoAssetName);
				myRec.setPlay_progress(0);

				int ok = dbUtil.insertPlayRecord(myRec);
				if (ok > 0) {
					WasuLog.i(TAG, "插入成功");
				} else {
					WasuLog.i(TAG, "插入失败");
				}
			}
		}
		dbUtil.close();

		if (hasAdded) {
		}
	}

	/**
	 * Writes either the given value or the current percent, e.g. position 150000 of 600000 gives
	 * "25.0"; the "直播" folder is skipped.
	 */
	private void updatePlayRecordProgressByAssetId(String fenji_id,
			String where) {
		if ("直播".equals(mfolderName))
			return;

		DBUtil dbUtil = new DBUtil(context);
		dbUtil.open();

		long all = m_cPlayer.getRightPosition();
		String percent = String.valueOf(100f
				* m_cPlayer.getCurrentPosition() / all);
		int ok;
		if (where != null) {
			ok = dbUtil.updatePlayRecordById(fenji_id, where);
		} else {
			ok = dbUtil.updatePlayRecordById(fenji_id, percent);
		}

		dbUtil.close();
	}

	@SuppressLint("DefaultLocale")
	protected void stopPlayback() {
		m_tvCurrentTimeL.setText(TimeUtil.stringForTime(0));
		m_tvCurrentTimeP.setText(TimeUtil.stringForTime(0));
		m_tvDurationL.setText(TimeUtil.stringForTime(0));
		m_tvDurationP.setText(TimeUtil.stringForTime(0));

		if (m_PlayerState != AMMF_STATE.IDLE) {
			m_PlayerState = AMMF_STATE.STOPPED;
			m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_play);
			m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_play);

			saveProgramPostion();
			stopVideo();
			output("onClick,but_stop:end");
			PlayerUtils.controlBackLight(this, false);
			mRefreshHandler.removeMessages(MSG_GET_POSITION);
			mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);
		}
	}

	/**
	 * Shows the loader and blocks seeks on the first update; negative percents show as 0, and 42
	 * gives "缓冲中... 42%" with the secondary bars at 42.
	 */
	public void onBufferingUpdate(int percent) {
		output("onBufferingUpdate percent: " + percent);
		if (!rlLoding.isShown()) {
			rlLoding.setVisibility(View.VISIBLE);
			m_seekBarL.setEnabled(false);
			m_seekBarP.setEnabled(false);
			isGestureSeek = false;
		}
		if (percent < 0)
			percent = 0;
		String strText = String.format("缓冲中... %d%%", percent);
		m_tvPlayMsg.setText(strText);

		int DLDPercent = percent;

		output("onBufferingUpdate" + DLDPercent);

		m_seekBarL.setSecondaryProgress(DLDPercent);
		m_seekBarP.setSecondaryProgress(DLDPercent);
	}

	/**
	 * Marks the record finished with "100", resets the controls and polling, and returns to
	 * portrait with the delayed release; with m_lLoadType 1 the activity also finishes.
	 */
	public void onCompletion() {
		output("onCompletion called");
		updatePlayRecordProgressByAssetId(mFenjiId, "100");
		m_PlayerState = AMMF_STATE.PLAYCOMPLETED;
		m_tvCurrentTimeL.setText(TimeUtil.stringForTime(0));
		m_tvCurrentTimeP.setText(TimeUtil.stringForTime(0));
		m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_play);
		m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_play);
		m_seekBarL.setProgress(0);
		m_seekBarL.setSecondaryProgress(0);
		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);
		mRefreshHandler.removeMessages(MSG_GET_POSITION);
		mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);
		m_bVideoSizeChanged = false;
		if (m_lLoadType == 1) {
			output("Intent out");
			finish();
		}
		PlayerUtils.controlBackLight(this, false);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		delayCleanScreenOrientation();
	}

	/**
	 * Stores the frame size and flags a size change only for a non-zero size while STARTED; the
	 * frame size is then zeroed, so the surface is set to the full screen size.
	 */
	public void onVideoSizeChanged(int width, int height) {
		output("onVideoSizeChanged called: " + width + "x" + height);
		m_frameWidth = width;
		m_frameHeight = height;

		if (width != 0 && height != 0
				&& m_PlayerState == AMMF_STATE.STARTED)
			m_bVideoSizeChanged = true;

		output("onVideoSizeChanged m_bVideoSizeChanged: " + m_bVideoSizeChanged);
		int nScreenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		int nScreenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		m_frameWidth = 0;
		m_frameHeight = 0;

		output("after adjuct aspect, w=" + m_frameWidth + ",h=" + m_frameHeight);

		if (m_frameWidth == 0 || m_frameHeight == 0) {
			SetSurfaceRect(0, 0, nScreenWidth, nScreenHeight);
		} else {
			int w, h;
			if (m_frameHeight * nScreenWidth > m_frameWidth * nScreenHeight) {
				w = m_frameWidth * nScreenHeight / m_frameHeight;
				h = nScreenHeight;

				if (w % 4 != 0)
					w -= (w % 4);
			} else {
				w = nScreenWidth;
				h = m_frameHeight * nScreenWidth / m_frameWidth;
				if (h % 4 != 0)
					h -= (h % 4);
			}

			int x = (nScreenWidth - w) / 2;
			int y = (nScreenHeight - h) / 2;

			if (x % 4 != 0)
				x -= (x % 4);

			if (y % 4 != 0)
				y -= (y % 4);

			output(x + ", " + y + ", " + w + "x" + h);

		}
	}

	/**
	 * A positive range marks an on-demand stream; 0 or less marks it live and disables the step
	 * buttons. Polling starts and the state ends at STARTED.
	 */
	public void onPrepared() {
		output("onPrepared called");
		m_PlayerState = AMMF_STATE.PREPARED;

		m_tvCurrentTimeL.setText(TimeUtil.stringForTime(0));
		m_tvCurrentTimeP.setText(TimeUtil.stringForTime(0));

		long nDuration = m_cPlayer.getRightPosition()
				- m_cPlayer.getLeftPosition();

		if (nDuration > 0)
			mParameter.isLive = false;
		else {
			mParameter.isLive = true;

			if (m_btnBackwardL != null && m_btnForwardL != null) {
				m_btnBackwardL.setEnabled(false);
				m_btnForwardL.setEnabled(false);
			}
		}
		output("mParameter.isLive" + mParameter.isLive);
		m_rllogo.setVisibility(View.GONE);
		m_lDuration = nDuration;

		m_seekBarL.setProgress(0);
		m_seekBarL.setSecondaryProgress(0);
		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);

		m_tvDurationL.setText(TimeUtil.stringForTime(nDuration));
		m_tvDurationP.setText(TimeUtil.stringForTime(nDuration));

		mRefreshHandler.sendEmptyMessage(MSG_GET_POSITION);

		m_PlayerState = AMMF_STATE.STARTED;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		output("onKeyUp in");
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				output("KEYCODE_BACK in");

				mRefreshHandler.removeMessages(MSG_GET_POSITION);
				stopPlayback();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				output("KeyEvent.KEYCODE_DPAD_CENTER onClickPlayButton");
				onClickPlayButton();

				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
				mKeyHoldCount = 0;
				mKeyHolding = false;
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
					m_seekBarL.setProgress(m_seekBarL.getProgress()
							- m_seekBarL.getKeyProgressIncrement());
				else
					m_seekBarL.setProgress(m_seekBarL.getProgress()
							+ m_seekBarL.getKeyProgressIncrement());
				// Ending tracking here only clears the flag and does not seek.
				onStopTrackingTouch(m_seekBarL);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				this.switchBarDisplay(false);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				onClickStopButton();
				break;
			default:
				return super.onKeyUp(keyCode, event);
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		output("onKeyDown in");
		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				retry_time = 0;
				onClickStopButton();
				output("KEYCODE_BACK mFromKey" + mFromKey);
				if (mFromKey == 98 || mFromKey == 99) {
					Intent intent = new Intent(this, MainWebActivity.class);
					startActivity(intent);

				}
				finish();

				return super.onKeyDown(keyCode, event);
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				if (!mKeyHolding)
					onStartTrackingTouch(m_seekBarL);
				mKeyHolding = true;
				mKeyHoldCount++;
				output("KeyDown:" + m_seekBarL.getProgress() + "/"
						+ m_seekBarL.getMax() + "??"
						+ m_seekBarL.getKeyProgressIncrement() + " flag="
						+ m_bSeekBarTouch + ", holding=" + mKeyHoldCount);
				if (m_seekBarL.getMax() != 0) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
						m_seekBarL.setProgress(m_seekBarL.getProgress()
								- m_seekBarL.getKeyProgressIncrement());
					else
						m_seekBarL.setProgress(m_seekBarL.getProgress()
								+ m_seekBarL.getKeyProgressIncrement());
				}
				return true;
			}
			default:
				return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Shows or hides the bars for the current orientation and restarts the 5-second auto-hide when
	 * they stay shown. curDisplay packs the flags as bottom = 1 and top = 2; after each call the
	 * bottom flag flips, and the top flag flips when curDisplay was 1 or 3.
	 */
	public void switchBarDisplay(boolean isShow) {
		int curDisplay = (m_bShowBottomBar ? 1 : 0) + (m_bShowTopBar ? 2 : 0);

		if (m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT) {
			m_bottomBarP.setVisibility(View.VISIBLE);
			m_topBarP.setVisibility(View.VISIBLE);
			m_topBarL.setVisibility(View.GONE);
			// In portrait the bars always stay; only the right-hand buttons are hidden.
			if (m_bShowBottomBar && !isShow) {
				m_rightBtn.setVisibility(View.GONE);
			} else {
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR,
						DELAYMILLIS_HIDE_BAR);
				m_rightBtn.setVisibility(View.VISIBLE);
			}

		} else {

			output("m_bShowBottomBar" + m_bShowBottomBar + "isShow" + isShow
					+ "curDisplay" + curDisplay);
			if (m_bShowBottomBar && !isShow) {
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				m_bottomBarL.setVisibility(View.GONE);
				m_topBarP.setVisibility(View.GONE);
				m_topBarL.setVisibility(View.GONE);
				m_rightBtn.setVisibility(View.GONE);
			} else {
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR,
						DELAYMILLIS_HIDE_BAR);
				m_bottomBarL.setVisibility(View.VISIBLE);
				m_topBarP.setVisibility(View.GONE);
				m_topBarL.setVisibility(View.VISIBLE);
				m_rightBtn.setVisibility(View.VISIBLE);
			}
		}
		m_bShowBottomBar = !m_bShowBottomBar;
		if ((curDisplay == 1 || curDisplay == 3) && m_topBarP != null) {
			m_bShowTopBar = !m_bShowTopBar;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			switchBarDisplay(false);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * RTSP URIs are opened as given; others are converted to a file path by
	 * PlayerUtils.uriToFilePath.
	 */
	private void openUri(Uri uri) throws IllegalArgumentException,
			IllegalStateException, IOException {
		output("openFileStr openUri" + uri.toString());
		if (uri.toString().startsWith("rtsp://")) {
			openFileStr(uri.toString());
		} else {
			String path = PlayerUtils.uriToFilePath(this, uri);
			output("Convert URI " + uri + " to: " + path);
			openFileStr(path);
		}
	}

	/**
	 * Schedules the linking text 2 seconds ahead, then returns silently on an invalid source or a
	 * finishing activity. A player created before is stopped first, and createPlayer runs only
	 * once per activity; the URL goes to the player and the resume dialog decides when it starts.
	 */
	private void openFileStr(String source) throws IllegalArgumentException,
			IllegalStateException, IOException {

		mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
		mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
		mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LINKING, 2000);

		boolean bValid = PlayerUtils.isInputTextValid(source);
		if (!bValid)
			return;

		if (isFinishing()) {
			return;
		}

		m_strURL = source;

		long res = -1;
		output("Opening " + m_strURL);

		m_lDuration = 0;

		if (m_isPlayerCreated) {
			stopVideo();
		}

		if (m_cPlayer == null) {
			m_cPlayer = CommonFunc.getCPlayer();
		}

		if (!m_isPlayerCreated) {
			m_cPlayer.createPlayer();
			m_isPlayerCreated = true;
		}
		m_cPlayer.setPlayerURL(source);

		showLastTimeProgramDialog(mParameter.realUrl);
		output("showOpenURLDlg 12" + res);
		output("showOpenURLDlg 13");
		addToPlayRecord();
	}

	public void setVolum() {
		try {
			m_volumBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			PlayerUtils.showToast(this, e.getMessage(), false);
		}
	}

	/**
	 * Restores the saved volume percent as a stream index, e.g. 40% of 15 steps is 6. A stored -1
	 * instead reads the current stream volume and sets 0 in silent or vibrate mode.
	 */
	private void initVolume() {
		mAudioManager = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);
		mTotalVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		mVolume = SharedPreferencesUtils.readPlayerVolume(getBaseContext(), DEFAULT_VOLUME);
		output("读取记忆音量" + mVolume);
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mTotalVolume;

			if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
					|| mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				mVolume = 0;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}

		} else {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (mVolume) * mTotalVolume / 100, 0);
		}

		m_volumBar.setProgress(mVolume);
	}

	public void setMute(boolean mute) {
		if (mute) {
			setVolume(0);
		} else {
			setVolume(mLastVolume);
		}
	}

	/**
	 * Clamps to 0..100 and returns when nothing changes; otherwise sets the music stream and reads
	 * it back. With 15 steps, 50 sets index 7 and reads back 46. The previous value goes to
	 * mLastVolume for unmuting, and the mute icon follows the requested value.
	 */
	public void setVolume(int aVolume) {
		if (aVolume <= 0)
			aVolume = 0;
		if (aVolume > 100)
			aVolume = 100;

		if (mVolume == aVolume) {
			return;
		}

		AudioManager manager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);

		manager.setStreamVolume(AudioManager.STREAM_MUSIC, mTotalVolume * aVolume / 100,
				AudioManager.FLAG_PLAY_SOUND);

		mLastVolume = mVolume;

		mVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mTotalVolume;
		mIsMute = (mVolume == 0) ? true : false;

		if (aVolume == 0) {
			m_btnMuteL.setBackgroundResource(R.drawable.land_volume_mute);
		} else {
			m_btnMuteL.setBackgroundResource(R.drawable.land_volume);
			mIsMute = false;
		}
		output("setVolume m_volumBar.setProgress" + mVolume);
		m_volumBar.setProgress(mVolume);
	}

	/**
	 * No cache, no saved form data or passwords, JavaScript on with the "demo" bridge and a fixed
	 * user agent. A detail URL other than the default that WasuColumn.openOutside accepts is not
	 * loaded here; otherwise the page loads with isWifi=1 or isWifi=0, joined with ? or & as
	 * needed.
	 */
	private void initWebView() {
		m_webview = (WebView) this.findViewById(R.id.webview);
		WebSettings webSettings = m_webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setUserAgentString("wasu_android");
		m_webview.setWebChromeClient(new H5WebChromeClient());
		m_webview.setWebViewClient(new H5WebViewClient());

		m_webview.addJavascriptInterface(new H5JavaScriptInterface(), "demo");
		if (!DEFAULT_DETAIL_URL.equals(mDetailUrl) && WasuColumn.openOutside(this, mDetailUrl)) {
			output(mDetailUrl + " is not the portal's: handed to the browser");
		} else if (TANetworkStateReceiver.netType == TANetWorkUtil.netType.wifi) {
			output(mDetailUrl + "&isWifi=1  loadurl");
			m_webview.loadUrl(mDetailUrl.contains("?") ? mDetailUrl + "&isWifi=1" : mDetailUrl + "?isWifi=1");
		} else {

			output(mDetailUrl + "&isWifi=0   loadurl");
			m_webview.loadUrl(mDetailUrl.contains("?") ? mDetailUrl + "&isWifi=0" : mDetailUrl + "?isWifi=0");
		}
	}

	/**
	 * Shows the message in the login dialog with null button texts and dismisses it after 5
	 * seconds if it is still open.
	 */
	private void showAlert(String msg) {

		mHandler.post(new goToLogin(null, null, msg));
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}

			}
		}, 5 * 1000);

	}

	/**
	 * Stops loading and blanks the view, with clearView before Jelly Bean MR2 and about:blank from
	 * it on.
	 */
	private void clearView(WebView view) {
		view.stopLoading();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			view.clearView();
		} else {
			view.loadUrl("about:blank");
		}
	}

	/**
	 * Ends a touch gesture: the volume and brightness bases reset, a horizontal swipe seeks to
	 * seekvalue as a fraction of the range, and the overlay hides 500 ms later.
	 */
	private void endGesture() {
		mGestureVolume = -1;
		mBrightness = -1f;

		WasuLog.e(TAG, "endGesture");

		if (seektime > 0) {
			long nDuration = m_nMaxTime - m_nMinTime;
			float seekpoint = (float) seekvalue / nDuration;
			m_cPlayer.seekTo(seekpoint);
		}

		seektime = 0;
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * The slide fraction scales the stream range from the starting index: 15 steps, start 5 and a
	 * 0.2 slide give 8, shown as 53%. The index is clamped to 0..max and mirrored to the volume
	 * bar.
	 */
	private void onVolumeSlide(float percent) {
		if (mGestureVolume == -1) {
			mGestureVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mGestureVolume < 0)
				mGestureVolume = 0;
			m_imgvLogo.setImageResource(R.drawable.video_volumn_bg);
			m_llLogo.setVisibility(View.VISIBLE);
		}

		int index = (int) (mTotalVolume * percent) + mGestureVolume;
		if (index > mTotalVolume) {
			index = mTotalVolume;

		} else if (index < 0) {
			index = 0;
		}

		output("percent" + percent + "mTotalVolume" + mTotalVolume + "mGestureVolume" + mGestureVolume + "index" + index);

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_PLAY_SOUND);

		int volume_progress = index * 100 / mTotalVolume;
		Log.d(TAG, "volume_progress" + volume_progress);
		m_tvPlaySeekProgress.setText(volume_progress + "%");

		setVolume(volume_progress);
	}

	/**
	 * A zero or negative window brightness, meaning the system default, starts the slide at 0.5;
	 * each move adds the slide fraction to that start and clamps the result to 0.01..1.
	 */
	private void onBrightnessSlide(float percent) {
		if (mBrightness < 0) {
			mBrightness = getWindow().getAttributes().screenBrightness;

			if (mBrightness <= 0f) {
				mBrightness = 0.50f;
			}
			if (mBrightness < 0.01f) {
				mBrightness = 0.01f;
			}
			m_imgvLogo.setImageResource(R.drawable.video_brightness_bg);
			m_llLogo.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f) {
			lpa.screenBrightness = 1.0f;
		} else if (lpa.screenBrightness < 0.01f) {
			lpa.screenBrightness = 0.01f;
		}

		getWindow().setAttributes(lpa);

		Log.d(TAG, "mBrightness" + mBrightness);

		int index = (int) (lpa.screenBrightness * 100);
		m_tvPlaySeekProgress.setText(index + "%");
	}

	/**
	 * Guide flags live in the "guide" preferences and read 0 until dismissed.
	 */
	private int getShareValue(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("guide",
				Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	private boolean putShareValue(Context context, String key, int value) {
		boolean res = false;
		if (key != null) {
			SharedPreferences sharePrefer = getSharedPreferences("guide",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharePrefer.edit();
			editor.putInt(key, value);
			res = editor.commit();
		}
		return res;
	}

	/**
	 * Without wifi no menu opens and the observer is notified with status 0; otherwise any open
	 * menu closes and a new one lists the known devices plus the scan entry.
	 */
	void showRemoteMenu(Context context) {
		if (!profile.getInstance().getWifiMgr(context).isEnableWifiNetwork()) {
			mScanTVStatusChangeObserver.notify(0, null);
		} else {
			closeCurrentMenu();

			mRemoteMenu = new tvPopupMenu(context);
			mRemoteMenu.addCaption(-1,
					context.getString(R.string.menu_select_connection));
			for (int i = 0; i < profile.getInstance().getDeviceManage().getCount(); i++) {
				DeviceItem device = profile.getInstance().getDeviceManage().getItem(i);
				String strDeviceName = device.toString();
				if (profile.getInstance().getDeviceManage().getRemoteControlDevice() == device)
					mRemoteMenu.add(i, strDeviceName,
							context.getString(R.string.menu_remote), false, true,
							false);
				else
					mRemoteMenu.add(i, strDeviceName);
			}
			mRemoteMenu.add(MENUID_SCANTVDEVICE,
					context.getString(R.string.tvhelpmain_scan_title));
			mRemoteMenu.setOnMenuItemClickListener(connection_menuitemClick);
			mRemoteMenu.show(getWindow().findViewById(android.R.id.content));
		}
	}

	void closeCurrentMenu() {
		if (mRemoteMenu != null && mRemoteMenu.isShowing()) {
			mRemoteMenu.closeMenu();
		}
	}

	/**
	 * Wraps the play URL in a DIDL video item titled with the asset name and sends it to the
	 * chosen device.
	 */
	public void playDlna(int TVPos) {
		DeviceItem tvItem = profile.getInstance().getDeviceManage().getItem(TVPos);
		profile.getInstance().getDeviceManage().setProjectionDevice(tvItem);

		TVProjectionPlayer.getInstance().setCallBack(this);
		VideoItem item = new VideoItem();
		item.setTitle(mTitleName);
		item.setId(mTitleName);
		item.setParentID("1");
		Res res = new Res();

		res.setValue(mPlayUrl);

		ProtocolInfo protocolInfo = new ProtocolInfo(new MimeType());
		res.setProtocolInfo(protocolInfo);

		item.addResource(res);
		setTVVideoURI(item);
	}

	/**
	 * Generates DIDL metadata and asks the projection player to set the URI; on success the
	 * callback stays registered, on failure TV mode and the callback are removed. A metadata error
	 * returns false before TV mode changes.
	 */
	public boolean setTVVideoURI(VideoItem videoItem) {
		String tvURI = videoItem.getFirstResource().getValue();

		output("tvUri = " + tvURI);
		DIDLContent didl = new DIDLContent();

		didl.addItem(videoItem);
		String metaData = null;
		try {
			DIDLParser parser = new DIDLParser();
			metaData = parser.generate(didl);
		} catch (Exception e) {
			Log.e(profile.TAG, "video get DIDLContent failed:" + e.toString());
			e.printStackTrace();
			return false;
		}

		boolean bret = false;
		TVProjectionPlayer.getInstance().setTVMode(true);
		if (TVProjectionPlayer.getInstance().setMultimediaURI(tvURI, metaData, 0)) {
			bret = true;
			TVProjectionPlayer.getInstance().setCallBack(this);
		} else {
			TVProjectionPlayer.getInstance().setTVMode(false);
			TVProjectionPlayer.getInstance().setCallBack(null);
		}

		return bret;
	}

	@Override
	public void actionResult(int ActionType, boolean bSuccess, String errMsg, Object data) {
		String strTipMsg = null;
		boolean bTip = false;
		switch (ActionType) {
			case 0:
				if (bSuccess) {
					Log.d(profile.TAG, "SET_MULTIMEDIAURI_ACTION success");
					TVProjectionPlayer.getInstance().play();
				} else {
					Log.e(profile.TAG, "SET_MULTIMEDIAURI_ACTION failed :" + errMsg);
				}
				break;
			case 1:
				if (bSuccess) {
					Log.d(profile.TAG, "PLAY_ACTION success ");
				} else {
					Log.e(profile.TAG, "PLAY_ACTION failed :" + errMsg);
				}
				break;
			default:
				break;
		}
		if (bTip)
			profile.getInstance().showStatusInfo(strTipMsg, this);
	}

	/**
	 * Looks up the resume point for url. If one exists and resuming is offered, a dialog lets the
	 * user continue or start over, and either choice starts the player once. Otherwise the player
	 * starts now in PREPARING, and the seek to mCurProgramPausePos happens when opening finishes.
	 */
	private void showLastTimeProgramDialog(String url) {

		isPause = false;

		getPosition(url);
		// A forced start from the beginning is one-shot: it zeroes the saved point and is then
		// cleared.
		if (mStartFromBeginning)
			mCurProgramPausePos = 0;
		mStartFromBeginning = false;
		Logger.i("showLastTimeProgramDialog=" + url + "  pos="
				+ mCurProgramPausePos);
		if (mCurProgramPausePos > 0 && mShowLastTimeProgramDailog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage(getString(R.string.play_from_breakpoint));
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							setResult(RESULT_OK);
							m_PlayerState = AMMF_STATE.STARTED;
							if (m_cPlayer != null && !m_isPlayerRun) {
								m_cPlayer.setPlayView(m_surfaceView);
								m_cPlayer.start();
								m_isPlayerRun = true;
								m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_pause);
								m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_pause);

								mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LINKING, 500);

							}
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mCurProgramPausePos = 0;
							m_PlayerState = AMMF_STATE.STARTED;
							if (m_cPlayer != null && !m_isPlayerRun) {
								m_cPlayer.setPlayView(m_surfaceView);
								m_cPlayer.start();
								m_isPlayerRun = true;
								m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_pause);
								m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_pause);

								mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LINKING, 500);
							}
						}
					});

			// Swallows every key, including back, so only the buttons close the dialog.
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					return true;
				}
			});

			builder.setCancelable(false);
			// A new dialog is shown only when none is already showing.
			if (mLastTimeProgramDialog == null
					|| !mLastTimeProgramDialog.isShowing()) {

				mLastTimeProgramDialog = builder.show();
			}
		} else {
			mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LINKING, 500);
			playerStart();
			m_PlayerState = AMMF_STATE.PREPARING;

			m_tvCurrentTimeL.setText(TimeUtil.stringForTime(0));
			m_tvCurrentTimeP.setText(TimeUtil.stringForTime(0));
			m_tvDurationL.setText(TimeUtil.stringForTime(0));
			m_tvDurationP.setText(TimeUtil.stringForTime(0));

			m_lDuration = 0;
		}
	}

	/**
	 * Saves the position as a fraction of the right position, e.g. 150000 of 600000 is 0.25,
	 * stored as "0.25#" plus realUrl in this program's slot; a new program takes the next slot, or
	 * slot 0 once 21 are used. Live streams and a zero fraction save nothing; exceptions are
	 * logged.
	 */
	private void saveProgramPostion() {
		try {
			Logger.e("saveProgramPostion:");
			if (m_cPlayer == null || mParameter.isLive)
				return;

			float max = m_cPlayer.getRightPosition();
			float curr = m_cPlayer.getCurrentPosition();
			mCurProgramPausePos = curr / max;
			output("saveProgramPostion1:" + mCurProgramPausePos + "# maxtime" + max + "# a" + curr);

			if (mCurProgramPausePos > 0) {
				if (mCurPorgramRecordpos < 0) {
					if (history_pause_total >= MAX_HISTORY_PAUSE) {
						mCurPorgramRecordpos = 0;
					} else {
						mCurPorgramRecordpos = history_pause_total++;
					}
				}

				commitRecordData(PROGRAM_FLAG + mCurPorgramRecordpos,
						mCurProgramPausePos + BREAK_SIGN + mParameter.realUrl);
				commitRecordData(HISTORY_PAUSE_TOTAL, history_pause_total);
				updatePlayRecordProgressByAssetId(mFenjiId, null);
			}

		} catch (Exception ex) {
			Logger.e("closePlayer:" + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Same slot logic as saveProgramPostion, but with the given position and without updating the
	 * play record.
	 */
	private void saveProgramPostionWhenError(int errorPosition) {
		try {

			if (m_cPlayer == null || mParameter.isLive)
				return;

			mCurProgramPausePos = errorPosition;
			if (mCurProgramPausePos > 0) {
				if (mCurPorgramRecordpos < 0) {
					if (history_pause_total >= MAX_HISTORY_PAUSE) {
						mCurPorgramRecordpos = 0;
					} else {
						mCurPorgramRecordpos = history_pause_total++;
					}
				}

				commitRecordData(PROGRAM_FLAG + mCurPorgramRecordpos,
						mCurProgramPausePos + BREAK_SIGN + mParameter.realUrl);
				commitRecordData(HISTORY_PAUSE_TOTAL, history_pause_total);

			}

		} catch (Exception ex) {
			Logger.e("closePlayer:" + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the slot count, then scans slots in order for the first record whose URL equals url
	 * with its query removed; a positive match sets the fraction and slot. Records without the
	 * separator are skipped, and an empty url leaves the previous values.
	 */
	private void getPosition(String url) {

		if (url == null || url.length() == 0)
			return;

		history_pause_total = getProgramCount(this,
				HISTORY_PAUSE_TOTAL);
		mCurProgramPausePos = 0;
		mCurPorgramRecordpos = -1;

		if (history_pause_total > 0) {

			int paramPos = url.indexOf("?");
			if (paramPos != -1) {

				url = url.substring(0, paramPos);
			}

			for (int i = 0; i < history_pause_total; i++) {
				String program = getProgramRecordInfo(WasuDetailPlayer.this, i);

				int breakPos = program.indexOf(BREAK_SIGN);

				if (breakPos < 0) {
					Logger.e("error record info : " + program);
					continue;
				}

				String aurl = program.substring(breakPos + 1);

				if (aurl.equals(url)) {

					mCurProgramPausePos = Float.parseFloat(program.substring(0,
							breakPos));
					if (mCurProgramPausePos > 0) {
						mCurPorgramRecordpos = i;
					}
					break;
				}
			}

		}

	}

	/**
	 * Returns "No data record" for a missing slot; it has no separator, so getPosition skips it.
	 */
	public String getProgramRecordInfo(Context context, int programid) {
		SharedPreferences sp = context.getSharedPreferences(PAUSE_CACHE,
				Context.MODE_PRIVATE);
		return sp.getString(PROGRAM_FLAG + programid, "No data record");
	}

	private int getProgramCount(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PAUSE_CACHE,
				Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	/**
	 * Writes a String or Integer under key; other types are ignored but the commit still runs. A
	 * null key or data returns false.
	 */
	private boolean commitRecordData(String key, Object data) {
		output("commitRecordData:" + key + " data=" + data);
		boolean res = false;
		if (key == null || data == null) {
			res = false;
		} else {
			SharedPreferences sharePrefer = getSharedPreferences(
					PAUSE_CACHE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharePrefer.edit();
			if (data instanceof String) {
				editor.putString(key, (String) data);
			} else if (data instanceof Integer) {
				editor.putInt(key, (Integer) data);
			}
			res = editor.commit();
		}
		return res;
	}

	public boolean removePausePos(Context context, int programid) {
		SharedPreferences sharePrefer = context.getSharedPreferences(
				PAUSE_CACHE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePrefer.edit();
		editor.remove(PROGRAM_FLAG + programid);
		return editor.commit();
	}

	/**
	 * Blocking fetch with a 60-second timeout, run from PlayUrlTask off the main thread. Returns
	 * the href of the first link whose text contains "view", or null when it is empty, contains
	 * "invalid", or the request fails.
	 */
	private String getPlayUrl_SH(String url) {
		if (url == null) {
			return null;
		}
		WasuLog.i(TAG, "提取view的地址");
		Connection con = Jsoup.connect(url)
				.userAgent("Mozilla/5.0 (Linux; U; Android 2.3.5; zh-cn; SONIC Build/HuaweiU8660) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1")
				.timeout(60000).method(Connection.Method.GET);
		try {
			Connection.Response res = con.execute();
			Document doc = res.parse();
			WasuLog.i(TAG, "提取view的页面=" + doc);
			Elements es = Selector.select("a:contains(view)", doc);
			String s = es.attr("href");
			WasuLog.i(TAG, es.attr("href"));
			if (s != null && !s.equals("") && !s.contains("invalid")) {
				WasuLog.i(TAG, "提取view的地址=" + s);
				return s;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds profile=PROFILE unless the URL already contains it: a URL with a query gets
	 * "&profile=", one without gets "?profile=".
	 */
	public String addProfile(String url) {
		if (!url.contains(PROFILE)) {
			if (url.contains("?")) {
				url = url + "&profile=" + PROFILE;
			} else {
				url = url + "?profile=" + PROFILE;
			}
		}
		return url;
	}

	/**
	 * Replaces the app profile with WAP_PROFILE, or appends it with ? or & when neither was
	 * present.
	 */
	public String addWAPProfile(String url) {
		String url1 = url.replace("profile=" + PROFILE, "profile=" + WAP_PROFILE);
		if (!url1.contains(WAP_PROFILE)) {
			if (url1.contains("?")) {
				url1 = url1 + "&profile=" + WAP_PROFILE;
			} else {
				url1 = url1 + "?profile=" + WAP_PROFILE;
			}
		}
		return url1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			if (resultCode == 100) {
				String rewardStr = data.getStringExtra("REWARD");
				ShareUtil.getInstance(this).rewardResultDialog(rewardStr, HOMEPAGE, mRefreshHandler);
			} else if (resultCode == 101) {
				Intent intent = new Intent(this, RewardArbitrarilyActivity.class);
				startActivityForResult(intent, 1001);
			}
			mFab.setEnabled(true);
		}
	}

	/**
	 * Deletes the WebView database files; a failure is printed and ignored.
	 */
	public void clearWebViewCache() {

		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves a play URL by scraping its page in the background; a non-empty result becomes
	 * mPlayUrl and is parsed into mParameter.
	 */
	class PlayUrlTask extends AsyncTask<Integer, Integer, String> {

		String before_play_url = null;
		/**
		 * Order status; its default "1" means the one-argument constructor never opens the player
		 * itself.
		 */
		String isorder = "1";

		public PlayUrlTask(String play_url) {
			before_play_url = play_url;
		}

		public PlayUrlTask(String play_url, String orderStatus) {
			before_play_url = play_url;
			isorder = orderStatus;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			output("Post newUrl:" + result);

			if (result != null && result.length() > 0) {
				output("shanghai parseurl=" + result);
				mPlayUrl = result;

				mParameter.playUrl = result;
				PlayUrlHelper.parse(mParameter);

				// Only an order status of "true" clears isPause and schedules the open.
				if (isorder.equals("true")) {
					isPause = false;
					output("getIsOrder isorder == true isPause==" + isPause);
					output("getIsOrder MSG_DELAYED_OPEN");
					mRefreshHandler.removeMessages(MSG_DELAYED_OPEN);
					mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
				}
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			return getPlayUrl_SH(before_play_url);

		}
	}

	/**
	 * Play parameters filled by PlayUrlHelper.parse; the PARA_ names are keys and the other fields
	 * hold values.
	 */
	public static class Params {
		public static final String LANGUAGE_CN = "_cn";
		public static final String LANGUAGE_EN = "_en";
		public static final String PARA_COMMIT_URL = "commitUrl";
		public static final String PARA_DEBUGABLE = "debugable";
		public static final String PARA_FORCE_NO_PROXY = "proxy";
		public static final String PARA_FULLSCREEN = "fullScreen";
		public static final String PARA_LANGUAGE = "language";
		public static final String PARA_LINK_TYPE = "linkType";
		public static final String PARA_LOG_FILE_PATH = "logFilePath";
		public static final String PARA_PLAY_TITLE = "playTitle";
		public static final String PARA_PLAY_URL = "playUrl";
		public static final String PARA_PLAY_URL_LOCATION = "playUrlLocation";
		public static final String PARA_PRINT_LOG_TO_FILE = "printLogToFile";
		public static final String PARA_SHANGHAI_VIEW = "parseSHView";
		public static final String PARA_WASU_CLOSE_ON_FINISH = "closeOnFinish";
		public static final String PARA_WASU_RECORD = "record";

		public static String msisdn = "13800000000";

		public int channelID;
		public String commitUrl;
		boolean debug;
		public String language;
		public String logFilePath;
		public boolean openWasuRecord;
		public String playTitle;
		public String playUrl;
		public String player_title;
		boolean printLogToFile;
		public int programID;
		public String realUrl;

		boolean fullScreen = true;
		boolean isLocation = false;
		boolean isShangHai = false;

		public String billID = null;
		public String served_msisdn = null;
		public String reserved = null;

		public int netType = 0;
		public boolean isLive = false;
		public int type = 0;

		public boolean isDebug = true;
		public boolean tmbrd = false;
		public String tmbversion = "00";

		public boolean closeOnFinish = true;
		public String linkType = null;
		public boolean couldUseProxy = true;
	}

	/**
	 * Reuses one static toast so a new message replaces the one shown.
	 */
	public static class MessageDialog {
		static Toast toast;

		public static void showMessage(int msg, Context context) {
			if (toast == null) {
				toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msg);
			}
			toast.show();
		}

		public static void showMessage(String msg, Context context) {
			if (toast == null) {
				toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msg);
			}
			toast.show();
		}
	}

	/**
	 * Gestures on the video: a tap toggles the bars, vertical slides at the edges change volume or
	 * brightness, and a horizontal slide previews a seek that endGesture performs.
	 */
	private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			switchBarDisplay(false);

			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			float mOldX = e1.getRawX(), mOldY = e1.getRawY();

			int y = (int) e2.getRawY();
			int x = (int) e2.getRawX();

			Display disp = getWindowManager().getDefaultDisplay();

			DisplayMetrics dm = getResources().getDisplayMetrics();
			int windowWidth = dm.widthPixels;
			int windowHeight = dm.heightPixels;

			// In portrait, slides are scaled by the video area's height: the video's own aspect,
			// or 16:9 of the width when its size is unknown.
			if (m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT) {
				if (m_nVideoWidth > 0 && m_nVideoHeight > 0) {
					windowHeight = m_nVideoHeight * windowWidth / m_nVideoWidth;
				} else {
					windowHeight = windowWidth * 9 / 16;
				}
			}

			float deltaY = mOldY - y;

			output("windowWidth" + windowWidth + "windowHeight" + windowHeight
					+ "disp.getHeight()" + disp.getHeight() + "mOldY - y" + deltaY
					+ "mOldY" + mOldY + "y" + y);

			// right edge adjusts volume, left edge adjusts brightness
			if (mOldX > windowWidth * (4.0 / 5.0) && Math.abs(mOldY - y) > 30)
			{
				onVolumeSlide((mOldY - y) / windowHeight);
			} else if (mOldX < windowWidth / 5.0 && Math.abs(mOldY - y) > 30)
			{
				onBrightnessSlide((mOldY - y) / windowHeight);
			}

			// Seek previews run only while playing an on-demand stream with seeking allowed, for
			// mostly horizontal moves over 50 pixels.
			if (m_PlayerState == AMMF_STATE.STARTED && !mParameter.isLive
					&& isGestureSeek
					&& Math.abs(x - mOldX) > Math.abs(y - mOldY)
					&& Math.abs(x - mOldX) > 50) {

				m_nCurrentTime = m_cPlayer.getCurrentPosition();
				m_nMaxTime = m_cPlayer.getRightPosition();
				m_nMinTime = m_cPlayer.getLeftPosition();
				long nDuration = m_nMaxTime - m_nMinTime;
				long nPos = m_nCurrentTime - m_nMinTime;

				if (nDuration > 0) {

					int progress = (int) (100 * nPos / nDuration);
					m_seekBarP.setProgress(progress);
					m_seekBarL.setProgress(progress);
				}

				// The swipe moves by its share of the width times the duration: on a 1080-pixel
				// screen, 270 pixels over 600000 ms is +150000 ms, clamped to 0..duration.
				long seek_temp = (int) (((x - mOldX) / windowWidth) * nDuration);
				seekvalue = nPos + seek_temp;
				seekvalue = seekvalue > nDuration ? nDuration : seekvalue;

				seekvalue = seekvalue < 0 ? 0 : seekvalue;

				if (seek_temp > 0) {
					m_imgvLogo.setImageResource(R.drawable.play_gesture_forward);
				} else {
					m_imgvLogo
							.setImageResource(R.drawable.play_gesture_rewind);
				}
				m_llLogo.setVisibility(View.VISIBLE);
				String playDuration = m_tvDurationL.getText().toString();
				String playCurrent = TimeUtil.stringForTime(seekvalue);
				m_tvPlaySeekProgress.setText(playCurrent + "/"
						+ playDuration);

				if (nDuration > 0) {
					int progress = (int) (100 * seekvalue / nDuration);
					m_seekBarP.setProgress(progress);
					m_seekBarL.setProgress(progress);
				}

				m_tvCurrentTimeL.setText(playCurrent);

				seektime++;
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Routes navigation from the detail page; returning true keeps the WebView from loading the
	 * URL itself.
	 */
	final class H5WebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean can_back = true;

			output("shouldOverrideUrlLoading" + url);

			// Partner pages open in NewWebViewActivity, portal app links download to external
			// storage unless one with that file name is queued, tel: links open the dialer, and
			// other links not opened outside are reloaded with the app profile.
			if (url.contains("mobile.partner.example")) {
				Intent intent = new Intent(WasuDetailPlayer.this, NewWebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			} else if (url.contains("cooperativeapp") && WasuColumn.isPortalPage(url)) {
				String mAppFileName = url.substring(url.lastIndexOf('/') + 1);
				if (!mDownloadApp.mNotifyQueue.containsKey(mAppFileName)) {
					File mAppFile = new File(Environment
							.getExternalStorageDirectory()
							+ File.separator
							+ AppConstant.apk_path
							+ File.separator + mAppFileName);
					// Each new download takes the next notification number.
					mDownloadApp.mNotifyNum = mDownloadApp.mNotifyNum + 1;
					mDownloadApp.downloadApp(mAppFileName, mAppFile,
							mDownloadApp.mNotifyNum, url);
				} else {
					Toast.makeText(context, "该App正在下载中...", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else if (!WasuColumn.openOutside(WasuDetailPlayer.this, url)) {
				view.loadUrl(addProfile(url));
				can_back = false;

			}
			return can_back;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			output("onPageStarted" + url);
			// Tracks the page being shown, so sharing, favorites and play records use the current
			// URL.
			mDetailUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			output("onPageFinished" + url);
			super.onPageFinished(view, url);

			// Asset pages, with "content" in the URL, are queried by script for login URL, product
			// flag, play URL, asset data, share and folder values, phone number, region for
			// sources 98 and 99, amount and body text; each answer comes back through the bridge.
			if (url.contains("content")) {

				mHandler.post(new Runnable() {

					@Override
					public void run() {

						if (m_webview != null) {
							loadUrl("javascript:window.demo.getlogin_url(document.getElementById('login_url').value);");
							loadUrl("javascript:window.demo.getProduct(document.getElementById('isPlayAvalible').value);");
							loadUrl("javascript:geturl()");
							loadUrl("javascript:getassetinfo()");
							loadUrl("javascript:if(document.getElementById('showShare')){window.demo.getShare(document.getElementById('showShare').value);}if(document.getElementById('folderName')){window.demo.getFolderName(document.getElementById('folderName').value);}if(document.getElementById('videoAssetName')){window.demo.getVideoAssetName(document.getElementById('videoAssetName').value);}if(document.getElementById('order_mess')){window.demo.getOrderMsg(document.getElementById('order_mess').value);}");

							loadUrl("javascript:window.demo.getPhoneNumber(document.getElementById('system_user_id').value);");

							if (mFromKey == 98 || mFromKey == 99) {
								loadUrl("javascript:window.demo.getRegion(document.getElementById('region').value);");

								if (login_url == null || login_url.length() == 0) {

									loadUrl("javascript:window.demo.getlogin_url(document.getElementById('login_url').value);");

								}
							}
							String jsScript = "javascript:window.demo.getamountmoney(document.getElementById('amountMoney').value);";

							loadUrl(jsScript);

							loadUrl("javascript:window.demo.showcontent(document.body.innerHTML);");

						}

					}
				});
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			clearView(view);
			fail_url = failingUrl;
			Message msg = error_handler.obtainMessage();
			msg.what = errorCode;
			error_handler.sendMessage(msg);

		}
	}

	/**
	 * Confirms every JavaScript alert at once, so page alerts never block script.
	 */
	final class H5WebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			result.confirm();
			return false;
		}
	}

	/**
	 * Methods the page calls as window.demo; WebView runs them on its own thread, so most hand
	 * their work to a handler.
	 */
	final class H5JavaScriptInterface {
		@JavascriptInterface
		public void showcontent(String content) {

			// Matches error texts in the page body and reports the status to refleshHandler.
			if (content.contains("504 - Gateway Timeout")) {
				refleshHandler.sendEmptyMessage(504);
			} else if (content.contains("500 - ")) {
				refleshHandler.sendEmptyMessage(500);
			} else if (content.contains("502 Bad Gateway")) {
				refleshHandler.sendEmptyMessage(502);
			}

		}

		@JavascriptInterface
		public void getamountmoney(String amount) {

			if (amount != null && amount.length() > 0) {
				mPriceValue = amount;
				output("mPriceValue" + mPriceValue);
				mFab.setVisibility(View.VISIBLE);
			} else {
				mFab.setVisibility(View.GONE);
			}
		}

		/**
		 * Returns 1 when the package is installed and 0 otherwise.
		 */
		@JavascriptInterface
		public int isAppInstalled(String packageName) {
			int installed = 0;
			try {
				PackageInfo pkgInfo = context.getPackageManager()
						.getPackageInfo(packageName, 0);
				if (pkgInfo != null) {
					installed = 1;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
			return installed;
		}

		@JavascriptInterface
		public void launchApp(String packageName) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent != null)
				startActivity(intent);
		}

		@JavascriptInterface
		public void showPayInfo(final String url) {

			mHandler.post(new Runnable() {

				@Override
				public void run() {

					Message msg = new Message();
					msg.obj = url;
					msg.what = 99;
					mHandler.sendMessage(msg);
				}
			});

		}

		@JavascriptInterface
		public void getProduct(String is_wifi_warning) {
			mProductNoWifi = is_wifi_warning;
		}

		@JavascriptInterface
		public void getIsOrder(String isOrdered) {
			output("getIsOrder=" + isOrdered + " isPause=" + isPause);
			mIsOrdered = isOrdered;
			if (isOrdered != null) {
				// Big play is shown only for "false" while isPause is already set; otherwise it is
				// hidden.
				if (isOrdered.equals("false") && isPause) {
					mRefreshHandler.sendEmptyMessage(MSG_SHOW_BIG_PLAY);
				} else {
					mRefreshHandler.sendEmptyMessage(MSG_HIDE_BIG_PLAY);
				}

				if (isOrdered.equals("2")) {
					if (mPlayUrl != null && mPlayUrl.contains("if5ax")) {
						PlayUrlTask playUrlTask = new PlayUrlTask(mPlayUrl);
						AsyncTaskUtil.startTaskWithInt(playUrlTask);
					} else {
						mParameter.playUrl = mPlayUrl;
						PlayUrlHelper.parse(mParameter);

						output("isOrdered.equals(2)  MSG_DELAYED_OPEN");
						mRefreshHandler.removeMessages(MSG_DELAYED_OPEN);
						mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
					}
				} else {

					if (mPlayUrl != null && mPlayUrl.contains("if5ax")) {
						output("getIsOrder if5ax=" + mPlayUrl);
						PlayUrlTask playUrlTask = new PlayUrlTask(mPlayUrl, isOrdered);
						AsyncTaskUtil.startTaskWithInt(playUrlTask);
					} else {
						mParameter.playUrl = mPlayUrl;
						output("getIsOrder if5ax=" + mPlayUrl);
						PlayUrlHelper.parse(mParameter);

						if (isOrdered.equals("true")) {

							AppConstant.Region which = AppConstant.Region
									.getEnum(mRegion);
							switch (which) {
								default:
									break;
							}

							if (mProductNoWifi.equals("true") && TANetworkStateReceiver.netType != TANetWorkUtil.netType.wifi) {
								String showMsg = getResources().getString(R.string.not_wifi_warning);
								showAlert(showMsg);
							} else {
								isPause = false;
								output("getIsOrder MSG_DELAYED_OPEN isPause false");
								mRefreshHandler.removeMessages(MSG_DELAYED_OPEN);
								mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
							}
						} else {
							isPause = true;

							output("getIsOrder MSG_DELAYED_OPEN  isPause true");
							AppConstant.Region which = AppConstant.Region.getEnum(mRegion);

							switch (which) {
								case GUIZHOU:
									if (mIsLogin) {
										String showMsg = getResources().getString(R.string.guizhou_not_order_yet);
										showAlert(showMsg);
									}
									break;

								case TIANJIN:
									if (mIsLogin) {
										String showMsg = getResources().getString(R.string.ningxia_not_order_yet);
										showAlert(showMsg);
									}
									break;
								default:
									if (mIsLogin) {
										String showMsg = getResources().getString(R.string.ningxia_not_order_yet);
										showAlert(showMsg);
									}
									break;
							}
						}
					}
				}
			}

		}

		@JavascriptInterface
		public void showSource(String html) {
			output("HTML" + html);
		}

		@JavascriptInterface
		public void getfirstplayurl(String name, String jishu, String urlString) {
			output("getfirstplayurl1" + urlString);
			mPlayUrl = urlString;
			mTitleName = name;
			mRefreshHandler.sendEmptyMessage(MSG_SHOW_TITLE);
			if (urlString == null || urlString.length() == 0) {

				mIsOrdered = "false";
			}
		}

		@JavascriptInterface
		public void getfirstplayurl(String name, String jishu,
				String urlString, String orderstatus) {
			output("getfirstplayurl2" + urlString + " isorder" + orderstatus);
		}

		/**
		 * Reloads the last failed URL through mRefreshHandler, so the load runs on the main
		 * thread.
		 */
		@JavascriptInterface
		public void try_again() {
			output("try_again");
			if (fail_url != null && fail_url.length() > 0) {

				mRefreshHandler.post(new Runnable() {

					@Override
					public void run() {
						output("loadurl try again");
						m_webview.loadUrl(fail_url);
					}
				});
			}
		}

		@JavascriptInterface
		public void getlogin_url(String loginurl) {
			output("loginurl" + loginurl);
			login_url = loginurl;
		}

		@JavascriptInterface
		public void getRegion(String region) {
			output("getRegion" + region);
			mRegion = region;
		}

		@JavascriptInterface
		public void getPhoneNumber(String phoneNumber) {
			output("getPhoneNumber" + phoneNumber);

			if (phoneNumber == null || phoneNumber.length() == 0
					|| phoneNumber.contains("RD")) {
				mIsLogin = false;
				if (mDialog == null) {
					AppConstant.Region which = AppConstant.Region
							.getEnum(mRegion);
					switch (which) {
						case GUIZHOU:

							String showMsg = getResources().getString(
									R.string.guizhou_no_phone_number);
							mHandler.postDelayed(new goToLogin(showMsg), 500);
							break;
						case TIANJIN:

							String showMsg2 = getResources()
									.getString(
											R.string.tianjin_no_phone_number);
							showAlert(showMsg2);
							break;
						default:

							String showMsg3 = getResources().getString(
									R.string.zhejiang_or_shanghai_no_phone_number);

							mHandler.postDelayed(new goToLogin(showMsg3), 500);
							break;
					}

				}
			} else {

				mIsLogin = true;

				mHandler.post(new Runnable() {

					@Override
					public void run() {

						// Order state sent back to getIsOrder: the isOrder field when present,
						// "false" when a non-empty region field exists, otherwise "2".
						String jsScript = "javascript:if(document.getElementById('isOrder')){window.demo.getIsOrder(document.getElementById('isOrder').value);}else if(document.getElementById('region') && document.getElementById('region').value != ''){window.demo.getIsOrder('false');}else{window.demo.getIsOrder('2');}";

						loadUrl(jsScript);
					}
				});

			}
		}

		@JavascriptInterface
		public void getDetailInfo(String assetId, String imgUrl,
				String programId, String programNum, String assetType,
				String assetDesc) {
			output("assetId" + assetId + "#imgUrl" + imgUrl + "#programId"
					+ programId + "#programNum" + programNum + "#assetType"
					+ assetType + "#assetDesc" + assetDesc);
			mAssetId = assetId;
			mAssetImg = imgUrl;
			mFenjiId = programId;
			mAssetFenji = programNum;
			mAssetType = assetType;
			mAssetDesc = assetDesc;

			if (mAssetType.equals("38")) {
				mRefreshHandler.sendEmptyMessage(MSG_WITHOUT_SHARE);
			} else {
				mRefreshHandler.sendEmptyMessage(MSG_WITH_SHARE);
				GetAssertShareImgThread getShareImg = new GetAssertShareImgThread(
						imgUrl, MSG_GET_SHARE_IMAGE, mRefreshHandler);
				getShareImg.start();
			}
		}

		@JavascriptInterface
		public void getShare(String share) {

			mshare = share;
			if (mshare.equals("false")) {
				mRefreshHandler.sendEmptyMessage(MSG_WITHOUT_SHARE_BUT_TWO_OTHERS);

			}

		}

		@JavascriptInterface
		public void getVideoAssetName(String videoAssetName) {
			mvideoAssetName = videoAssetName;

			output("getVideoAssetName----->" + mvideoAssetName);
		}

		@JavascriptInterface
		public void getFolderName(String folderName) {
			mfolderName = folderName;
			output("getFolderName----->" + mfolderName);
		}

		@JavascriptInterface
		public void getOrderMsg(String msg) {
			mOrderMsg = msg;
			output("getOrderMsg----->" + mOrderMsg);
		}

	}

	/**
	 * Login prompt that keeps at most one dialog in mDialog; the confirm button, given a login
	 * URL, sets source 97 and sends message 99 to open it.
	 */
	class goToLogin implements Runnable {
		String confirmString = "是,我要登录";
		String cancelString = "不，先随便看看";
		String showMsg = null;

		public goToLogin(String showMsg) {
			super();
			this.showMsg = showMsg;
		}

		public goToLogin(String confirmString, String cancelString,
				String showMsg) {
			super();
			this.confirmString = confirmString;
			this.cancelString = cancelString;
			this.showMsg = showMsg;
		}

		@Override
		public void run() {
			if (mDialog == null) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						WasuDetailPlayer.this);
				customBuilder
						.setTitle("提示")
						.setMessage(showMsg)
						.setNegativeButton(cancelString,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										mDialog = null;

									}
								})
						.setPositiveButton(confirmString,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										if (login_url != null
												&& login_url.length() > 0) {
											output("loginurl alert" + login_url);
											mFromKey = 97;
											Message msg = new Message();
											msg.obj = login_url;
											msg.what = 99;
											mHandler.sendMessage(msg);
										}
										dialog.dismiss();
										mDialog = null;

									}
								});
				mDialog = customBuilder.createCustomDialog(0);
				mDialog.setCancelable(false);
				// Shown only while the activity is not finishing, then resized to 300 by 160 dp.
				if (WasuDetailPlayer.this != null
						&& !WasuDetailPlayer.this.isFinishing()) {

					mDialog.show();
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int widthPixels = dm.widthPixels;
					int heightPixels = dm.heightPixels;
					WindowManager.LayoutParams params = mDialog.getWindow()
							.getAttributes();
					params.width = DrawableUtil.dip2px(WasuDetailPlayer.this, 300);
					params.height = DrawableUtil.dip2px(WasuDetailPlayer.this, 160);
					params.x = 0;
					params.y = 0;

					mDialog.getWindow().setAttributes(params);
				}
			}
		}
	}

	/**
	 * Playback states: IDLE until opened, PREPARING after start, PREPARED then STARTED once open,
	 * PAUSED and STOPPED from the controls, PLAYCOMPLETED at the end.
	 */
	enum AMMF_STATE {
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYCOMPLETED
	}
}

/*
 * Hosts the app's main portal page in a WebView and connects it to native screens, search,
 * sharing, rewards, app downloads and a shake feature. onCreate reads any target URL from the
 * launching intent, clears cookies when the SIM subscriber id changes, loads column URLs, builds
 * the views and loads either that target or HOMEPAGE. GWWebViewClient routes each navigation by
 * substrings of its URL to a native activity, an app download or an in-page load. onPageFinished
 * runs scripts that call back into DemoJavaScriptInterface as window.demo to report region, share
 * data, amount, title and login URL; those callbacks fill fields such as upperUrl, page_title and
 * the share fields, and post view changes through handler. Load failures pass through
 * refleshHandler and error_handler, while download events and the share image arrive in myhandler.
 */
package com.nornezo.promotion.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbeno.alpha.ningxia.R;
import com.nornezo.alipay.CustomDialog;
import com.nornezo.encoder.BASE64Encoder;
import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.SysInfo;
import com.nornezo.platform.bean.UserInfo;
import com.nornezo.platform.bean.pushmessage.PushMessageResponse;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.util.DrawableUtil;
import com.nornezo.promotion.bean.AppConstant;
import com.nornezo.promotion.share.GetAssertShareImgThread;
import com.nornezo.promotion.share.ShareUtil;
import com.nornezo.promotion.utils.DLNotification;
import com.nornezo.promotion.utils.DialogUtils;
import com.nornezo.promotion.utils.DownloadApp;
import com.nornezo.promotion.utils.MessageDataTask;
import com.nornezo.promotion.utils.TANetChangeObserver;
import com.nornezo.promotion.utils.TANetWorkUtil;
import com.nornezo.promotion.utils.TANetworkStateReceiver;
import com.nornezo.promotion.widget.EditTextWithImg;
import com.nornezo.promotion.widget.FloatingActionButton;

import java.io.File;

import org.json.JSONObject;

public class MainWebActivity extends Activity {
    private static final String TAG = "mainwebactivity";
    /**
     * 获取到分享图片后发送的消息
     */
    public static final int MSG_GET_SHARE_IMAGE = 8;
    /**
     * Login page URL reported by the page through getlogin_url. It is static, so every instance
     * shares it; once it is non-empty, onPageFinished stops asking the page for it.
     */
    public static String login_url = "";
    private WebView mWebView;
    private Context context;
    private Dialog loadDialog;
    /**
     * Handler bound to the thread that builds the activity, the UI thread. onPageFinished posts
     * its top-bar reset here, and the shake listener posts its script call here.
     */
    private Handler mHandler = new Handler();
    /**
     * Default home URL. initData replaces it when the column named "40首页" exists, and
     * error_handler compares fail_url with it to allow one extra home retry.
     */
    private String HOMEPAGE = "http://m.videoportal.example/?profile=nxClientH5_cj";
    /**
     * Search URL template. String.format puts the Base64-encoded keyword into its %s. initData
     * replaces it with the "40搜索" column URL when that column exists, and that URL needs a %s for
     * the keyword to appear.
     */
    private String SEARCHPAGE = "http://m.videoportal.example/search/?profile=nxClientH5_cj&kw=%s&st=video";
    /**
     * Amount the page reports through getamountmoney. It is passed as PRICEVALUE to RewardActivity
     * when the floating button is tapped.
     */
    private String mPriceValue = null;
    FloatingActionButton mFab;

    private TextView txt_title;
    private EditTextWithImg edit_search;
    private ImageView img_searchbtn;
    private ImageView img_sharebtn;
    private ImageView img_back;
    private ImageView topbar_logo;
    private Button regedit;
    private EditTextWithImg edit_reedit;
    private Button login;


    private boolean is_alert = true;
    /**
     * True while the listener registered by setSensor is active. onBackPressed uses it to
     * unregister that listener exactly once.
     */
    private boolean is_football = false;
    private SensorManager sm;
    private Vibrator vibrator;
    private SensorEventListener lsn;
    private DownloadApp mDownloadApp;
    /**
     * Latest pop-up type and text from getpop_msg. The runnable that getpop_msg posts reads them
     * later.
     */
    String msgtype;
    String popmsg;
    /**
     * Label of the last network type seen by the connect observer. It is cleared on disconnect.
     */
    String netState = "";

    /**
     * Shake progress, counting alternating strong positive and negative acceleration readings. See
     * setSensor.
     */
    private int rockCount = 0;
    /**
     * Server-error reloads made for the current page. onResume resets it to 0, and refleshHandler
     * shows the error page once it reaches 3.
     */
    private int mErrorTimes = 1;
    /**
     * Second UI-thread handler. The JavaScript interface callbacks post their view changes and
     * loads through it.
     */
    private Handler handler = new Handler();
    /**
     * URL that last failed. try_again reloads it, and error_handler uses it to tell whether the
     * home page itself failed.
     */
    private String fail_url = "";
    /**
     * Register page URL from getregister_url. The register button loads it only when it is
     * non-empty.
     */
    private String register_url = "";
    /**
     * Title the page reported through getpagetitle. It is reset on each page start, and when it
     * equals 首页, onKeyDown offers to quit instead of going back.
     */
    private String page_title = "";
    /**
     * Parent URL the page supplied along with its title. When non-empty, back loads it instead of
     * walking history; it is cleared at each page start.
     */
    private String upperUrl = "";
    /**
     * Page that was shown before a voice search, so the next back returns there once. It is
     * cleared after use.
     */
    private String mUpperSearchUrl = "";

    /**
     * Extra home-page retries that error_handler may still make before it shows the local error
     * page. It is restored to 1 whenever that page is shown.
     */
    private int try_again_time = 1;
    /**
     * Target URL from the TOURL or newurl intent extra. It is loaded instead of the home page.
     */
    private String url_from_pushmsg = "";
    /**
     * Type of the last pop-up shown. A new pop-up appears only when its type differs from this
     * one.
     */
    private String popmsg_type = "";
    /**
     * Push message to report as clicked in the next onResume. It is cleared after reporting, so
     * each push is reported once.
     */
    private PushMessageResponse mPushResponse;

    /**
     * Value of the page's region field. On the login page it changes the register button's label.
     */
    private String mRegion = "";

    /**
     * Guard against opening the detail player twice. It is 1 after a player is started and goes
     * back to 0 in onResume and onActivityResult.
     */
    private int mActivityType = 0;

    /**
     * Share data from showShare. The share dialog opens only when all four of these are non-null.
     */
    private String mShareUrl = null;
    private String mSharePic = null;
    /**
     * 分享的图片，已经裁剪成 正方形
     */
    private Bitmap mShareBitmap = null;
    /**
     * 标记是否已经获取了分享图标
     */
    private boolean mHasShareImage = false;
    private String mShareTitle = null;
    private String mShareMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        output("onCreate");
        super.onCreate(savedInstanceState);
        context = this;
        // myhandler is a field initializer, so it already exists here and can receive
        // DownloadApp's download events.
        mDownloadApp = DownloadApp.getInstance(context, myhandler);
        mDownloadApp.setmContext(context);
        Intent intent_from_push = getIntent();
        // A FROM extra of 99 marks a push launch whose TOURL names the page to open. The newurl
        // extra is checked afterwards and wins when both are present. Both must be read before
        // initControls, which loads url_from_pushmsg.
        if (intent_from_push != null && intent_from_push.getIntExtra("FROM", 0) == 99) {
            url_from_pushmsg = intent_from_push.getStringExtra("TOURL");
        }
        if (intent_from_push != null && intent_from_push.hasExtra("newurl")) {
            url_from_pushmsg = intent_from_push.getStringExtra("newurl");
        }
        // This must come before setContentView, because requesting a window feature after content
        // has been set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        // This is read before the WebView exists because MyWebChromeClient compares it on every
        // progress update.
        sysVersion = android.os.Build.VERSION.SDK_INT;
        // Order matters here. Cookies are cleared before initControls issues the first load, and
        // initData sets HOMEPAGE and SEARCHPAGE before that load. initControlEvent attaches
        // listeners to views that initControls looks up.
        cookiesManage();
        initData();
        initControls();
        initControlEvent();
        showNetStateToast();
        initNetChangeObserve();
        ShareUtil.getInstance(this).initShareAPP();
    }

    private int sysVersion;

    /**
     * SIM卡变化时清除cookie
     */
    private void cookiesManage() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getSubscriberId can return null. A null id never equals a stored non-empty value, so it
        // is treated as a change.
        String imsi = mTelephonyMgr.getSubscriberId();
        output("imsi" + imsi);
        SharedPreferences share = getSharedPreferences("phoneismi", MODE_PRIVATE);
        String str = share.getString("ismi", "");
        // An empty stored value means first run, so the id is only remembered and cookies are left
        // alone.
        if (str.length() == 0) {
            SharedPreferences.Editor editor = share.edit();
            editor.putString("ismi", imsi);
            editor.apply();
        } else if (str.equals(imsi)) {
            output("imsi is no change");
        } else {
            // The id changed, so all WebView cookies are dropped before the new id is stored. No
            // cookie set before the change is sent afterwards.
            output("imsi has changed");
            removeCookie(this);
            SharedPreferences.Editor editor = share.edit();
            editor.putString("ismi", imsi);
            editor.apply();
        }
    }

    /**
     * 显示网络状态的提示
     */
    private void showNetStateToast() {
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        // With no active network the result is null and no toast appears. Only Wi-Fi updates the
        // receiver's shared netType here.
        if (info != null) {
            output("info.getTypeName()" + info.getTypeName() + "  " + info.getType() + "info.getSubtype()" + info.getSubtypeName() + "   " + info.getSubtype());
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                TANetworkStateReceiver.netType = TANetWorkUtil.netType.wifi;
                Toast.makeText(this, "正在使用WIFI网络", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 注册网络监听观察者
     */
    private void initNetChangeObserve() {
        TANetworkStateReceiver.registerObserver(new TANetChangeObserver() {

            @Override
            public void onConnect(TANetWorkUtil.netType status) {
                super.onConnect(status);
                output("mainactivity onConnect" + status);
                // Only a status whose text differs from netState is handled. A status other than
                // the three listed leaves netState unchanged.
                if (!status.toString().equals(netState)) {

                    if (status == TANetWorkUtil.netType.wifi) {
                        netState = "Wifi";
                    } else if (status == TANetWorkUtil.netType.CMNET) {
                        netState = "net";
                    } else if (status == TANetWorkUtil.netType.CMWAP) {
                        netState = "wap";
                    }

                    // Any non-Wi-Fi label shows the mobile-data notice, including an empty label
                    // left over from a disconnect.
                    if (!netState.equals("Wifi")) {
                        Toast.makeText(MainWebActivity.this, "您当前使用2G/3G/4G网络", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onDisConnect() {
                super.onDisConnect();
                netState = "";
                Toast.makeText(MainWebActivity.this, "连接网络失败", Toast.LENGTH_SHORT).show();
                output("mainactivity onDisConnect");
            }
        });
    }

    @Override
    protected void onResume() {
        // On return to the foreground, a new detail-player launch is allowed again and the
        // server-error reload count starts from zero.
        mActivityType = 0;
        mErrorTimes = 0;
        mDownloadApp.setmContext(MainWebActivity.this);
        // The push click is reported once: the task starts with the push id and type, then the
        // reference is dropped.
        if (null != mPushResponse) {
            MessageDataTask dataTask = new MessageDataTask(context, mPushResponse.getId(),
                    mPushResponse.getType());// 点击上报
            dataTask.execute("");
            mPushResponse = null;
        }
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A push tapped while this activity already exists arrives here. Its URL is loaded now
        // unless openOutside takes it, and the click is reported in the following onResume.
        if (intent.hasExtra("PUSH_DATA")) {
            mPushResponse = (PushMessageResponse) intent
                    .getSerializableExtra("PUSH_DATA");

            if (mPushResponse.getUrl() != null && !WasuColumn.openOutside(this, mPushResponse.getUrl())) {
                mWebView.loadUrl(addProfile(mPushResponse.getUrl()));
            }

        } else {
            mPushResponse = null;
        }
        // The TOURL and newurl extras each trigger a load. If both are present, the later newurl
        // load replaces the first.
        if (intent.hasExtra("TOURL")) {
            url_from_pushmsg = intent.getStringExtra("TOURL");
            if (mWebView != null && !WasuColumn.openOutside(this, url_from_pushmsg)) mWebView.loadUrl(addProfile(url_from_pushmsg));
        }
        if (intent.hasExtra("newurl")) {
            url_from_pushmsg = intent.getStringExtra("newurl");
            if (mWebView != null && !WasuColumn.openOutside(this, url_from_pushmsg)) mWebView.loadUrl(addProfile(url_from_pushmsg));
        }

    }

    /**
     * 加载数据
     */
    private void initData() {
        // The column lookups override the default home and search URLs when the named columns
        // exist. A null result keeps the defaults.
        WasuColumn mWasuColumn = new WasuColumn(getBaseContext(), mHandler);
        Column homeColumn = mWasuColumn.getColumnByName("40首页");
        if (null != homeColumn) {
            HOMEPAGE = homeColumn.getColumn_url();
        }

        Column searchColumn = mWasuColumn.getColumnByName("40搜索");
        if (null != searchColumn) {
            SEARCHPAGE = searchColumn.getColumn_url();
        }
        final SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
        // Fetches the player loading-image address off the UI thread and stores its recImg value
        // under PLAY_LOADING_IMG. An empty reply, a missing field or any exception leaves the
        // stored value as it was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String resp = WasuWebUtils.doGet(AppConstant.GET_PLAY_LOADING_IMG, null);
                    output("play pic resp=" + resp);
                    if (resp != null && resp.length() > 0) {
                        String picUrl = new JSONObject(resp).optString("recImg");
                        if (picUrl != null && picUrl.length() > 0) {
                            output("play pic picUrl=" + picUrl);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("PLAY_LOADING_IMG", picUrl);
                            editor.apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Push data on the launching intent is kept so that onResume can report the click.
        if (getIntent().hasExtra("PUSH_DATA")) {
            mPushResponse = (PushMessageResponse) getIntent()
                    .getSerializableExtra("PUSH_DATA");
        }
    }

    /**
     * 注册控件的事件
     */
    private void initControlEvent() {
        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The top-bar back button follows the same order as onBackPressed but does not
                // stop the shake listener. It tries the voice-search origin first, then the page's
                // upper URL, then history; with no history it reloads HOMEPAGE.
                if (mWebView.canGoBack()) {
                    if (mUpperSearchUrl.length() > 0) {
                        mWebView.loadUrl(addProfile(mUpperSearchUrl));
                        // Cleared so that only the first back after a voice search returns to the
                        // page shown before the search.
                        mUpperSearchUrl = "";
                    } else if (upperUrl.length() > 0) {
                        mWebView.loadUrl(addProfile(upperUrl));
                    } else {
                        webViewGoBack();
                    }

                } else {
                    mWebView.loadUrl(HOMEPAGE);
                }

            }
        });
        img_sharebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share dialog opens only once showShare has filled all four fields. initDatas
                // runs on every tap, using the cropped image when one has arrived and the bundled
                // share_default image otherwise.
                if ((mShareUrl != null)
                        && (mShareTitle != null)
                        && (mShareMessage != null)
                        && (mSharePic != null)) {
                    ShareUtil.getInstance(MainWebActivity.this).shareAlertDialog(ShareUtil.ShareAssert, mShareUrl);
                }
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_default);
                if (mShareBitmap != null) {
                    bmp = mShareBitmap;
                }
                //得到分享的图片
                ShareUtil.getInstance(MainWebActivity.this).initDatas(mShareTitle,
                        mShareMessage, mSharePic, mHasShareImage, bmp);
            }
        });
        img_searchbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    // The result-page search box takes priority whenever it is visible, even if
                    // empty. The main box is used only when it has text; with neither, the voice
                    // search screen opens under request 100.
                    if (edit_reedit != null && edit_reedit.isShown()) {
                        // The keyword's bytes are Base64-encoded and placed into SEARCHPAGE's %s.
                        // The other search box is then set to the same text so both stay in step.
                        BASE64Encoder encoder = new BASE64Encoder();
                        String encodeString = encoder.encode(edit_reedit.getText().toString().getBytes());
                        String url = String.format(SEARCHPAGE, encodeString);
                        mWebView.loadUrl(addProfile(url));
                        edit_search.setText(edit_reedit.getText().toString());
                    } else if (edit_search != null && edit_search.isShown() && edit_search.getText().toString().length() > 0) {
                        BASE64Encoder encoder = new BASE64Encoder();
                        String encodeString = encoder.encode(edit_search.getText().toString().getBytes());
                        String url = String.format(SEARCHPAGE, encodeString);
                        mWebView.loadUrl(addProfile(url));
                        edit_reedit.setText(edit_search.getText().toString());
                    } else {
                        Intent intent = new Intent(MainWebActivity.this, SpeechSearchActivity.class);
                        startActivityForResult(intent,100);
                    }
                }
            }
        });
        regedit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // register_url stays empty until the login page reports it, so taps before then do
                // nothing.
                if (register_url.length() > 0) {
                    mWebView.loadUrl(addProfile(register_url));
                }
            }
        });
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login button appears on the register page. It steps back through history
                // using the same oauth-aware rule as webViewGoBack.
                if (mWebView.canGoBack()) {
                    webViewGoBack();
                }
            }
        });
        topbar_logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    // The logo always returns to HOMEPAGE, loaded as is without addProfile.
                    mWebView.loadUrl(HOMEPAGE);
                }
            }
        });
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reward screen under request 1001 with the page's amount. The button
                // stays disabled until onActivityResult re-enables it, so a double tap opens only
                // one screen.
                Intent intent = new Intent(MainWebActivity.this, RewardActivity.class);
                intent.putExtra("PRICEVALUE", mPriceValue);
                startActivityForResult(intent, 1001);
                MainWebActivity.this.overridePendingTransition(R.anim.animal_in_from_bottom, R.anim.animal_out_to_bottom);
                mFab.setEnabled(false);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initControls() {

        // The loading dialog is shown on every page start and hidden on finish. Its key listener
        // passes back presses to onKeyDown, so back navigation still works while it is up.
        loadDialog = DialogUtils.createLoadingDialog(this, "加载中..");
        loadDialog.setCancelable(true);
        loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_BACK) {
                    onKeyDown(keyCode, keyEvent);
                    handled = true;
                }
                return handled;
            }
        });
        txt_title = (TextView) findViewById(R.id.txt_title);
        edit_search = (EditTextWithImg) findViewById(R.id.edit_search);
        img_searchbtn = (ImageView) findViewById(R.id.img_searchbtn);
        img_sharebtn = (ImageView) findViewById(R.id.img_sharebtn);
        img_back = (ImageView) findViewById(R.id.topbar_back);
        topbar_logo = (ImageView) findViewById(R.id.topbar_logo);
        regedit = (Button) findViewById(R.id.img_regedit);
        edit_reedit = (EditTextWithImg) findViewById(R.id.edit_reedit_search);
        login = (Button) findViewById(R.id.img_login);
        mFab = (FloatingActionButton) findViewById(R.id.fab);

        mWebView = (WebView) findViewById(R.id.webview);

        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new GWWebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        // Password saving and render priority are set only below API 18, where these deprecated
        // settings still apply.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        webSettings.setSaveFormData(false);
        // Pages always bypass the cache, the user agent string is fixed, and JavaScript is on,
        // which the injected window.demo scripts need.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString("vodclient_android");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // Exposed to pages as window.demo. Every script built in onPageFinished, getpagetitle and
        // getpop_msg reaches native code through this name.
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
        // A pushed target that openOutside handles is not loaded here, so the home page is shown
        // instead.
        if (url_from_pushmsg != null && url_from_pushmsg.length() > 0 && !WasuColumn.openOutside(this, url_from_pushmsg)) {
            mWebView.loadUrl(addProfile(url_from_pushmsg));
        } else {
            mWebView.loadUrl(HOMEPAGE);
        }
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the soft keyboard on each touch-down. Returning false lets the WebView
                // still process the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    public void openSpeechPage(){
        // Public entry that starts voice search under request 100, the same code that
        // onActivityResult handles.
        Intent intent = new Intent(MainWebActivity.this, SpeechSearchActivity.class);
        startActivityForResult(intent,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 100 is the voice search result. Result 101 carries the spoken keyword with the
        // full stop 。 removed. The current URL is recorded for back, then the keyword is searched
        // like a typed one.
        if(requestCode==100){
            if (resultCode ==101) {
                String searchword= data.getStringExtra("searchword") ;
                if(searchword!=null && searchword.length()>0){
                    mUpperSearchUrl=mWebView.getUrl();
                    searchword=searchword.replace("。","");
                    Toast.makeText(this, "搜索了"+searchword, Toast.LENGTH_LONG).show();
                    BASE64Encoder encoder = new BASE64Encoder();
                    String encodeString = encoder.encode(searchword.getBytes());
                    String url = String.format(SEARCHPAGE, encodeString);
                    mWebView.loadUrl(addProfile(url));
                    edit_reedit.setText(searchword);
                }

            }
        } else if (requestCode == 99) {
            // Request 99 comes from the detail player and live special screens. Result 100 with
            // newurl asks this page to load another URL.
            if ((resultCode == 100) && data.hasExtra("newurl")) {
                String newurl = data.getStringExtra("newurl");
                mWebView.loadUrl(addProfile(newurl));
            }
        } else if (requestCode == 1001) {
            // On return from the reward screen the button is re-enabled. Result 100 shows the
            // reward result with HOMEPAGE passed along. Result 101 opens the free-amount reward
            // screen under the same request code, so its result also comes back here.
            mFab.setEnabled(true);
            if (resultCode == 100) {
                String rewardStr = data.getStringExtra("REWARD");
                ShareUtil.getInstance(MainWebActivity.this).rewardResultDialog(rewardStr,HOMEPAGE,null);
            } else if (resultCode == 101) {
                Intent intent = new Intent(MainWebActivity.this, RewardArbitrarilyActivity.class);
                startActivityForResult(intent, 1001);
            }
        }
        // Any returned result also re-arms the detail-player launch.
        mActivityType = 0;
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decides for each navigation whether to stay in the WebView or hand off to native code.
     * Returning true tells the WebView not to load the URL itself.
     */
    private class GWWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean flag = true;
            output("shouldOverrideUrlLoading" + url);
            // URLs accepted by openOutside are consumed without any load.
            if (WasuColumn.openOutside(MainWebActivity.this, url)) {
                return true;
            }
            // The profile parameter is added before matching, so every later check and load sees
            // the augmented URL.
            url = addProfile(url);
            String s = url;
            // The checks run in order and the first substring match wins. A URL with content and
            // without player=1 goes to the player even if it also contains history or error.jsp.
            if (s.contains("content") && !s.contains("player=1")) {
                // Only one player launch is allowed until mActivityType returns to 0. A second
                // content link in the meantime is swallowed, because flag stays true.
                if (0==mActivityType) {
                    Intent intent = new Intent(MainWebActivity.this, WasuDetailPlayer.class);
                    intent.putExtra("detail_url", s);
                    MainWebActivity.this.startActivityForResult(intent, 99);
                    mActivityType = 1;
                }
            } else if (s.contains("history")) {
                Intent intent = new Intent(MainWebActivity.this, PlayRecordActivity.class);
                startActivity(intent);
            } else if (s.contains("collection")) {
                Intent intent = new Intent(MainWebActivity.this, MyCollection.class);
                startActivity(intent);
            } else if (s.contains("error.jsp")) {
                // Server error page: blank the view, remember the URL, and let error_handler
                // choose between a home retry and the local error page.
                clearView(view);
                fail_url = s;
                Message msg = error_handler.obtainMessage();
                msg.what = 500;
                error_handler.sendMessage(msg);
                flag = false;
            } else if (s.contains("liveZtDetail")) {
                Intent intent = new Intent(MainWebActivity.this, WasuLiveSpecial.class);
                intent.putExtra("detail_url", s);
                MainWebActivity.this.startActivityForResult(intent, 99);
            } else if (s.contains("cooperativeapp")) {
                // The file name is the text after the last slash, so .../cooperativeapp/demo.apk
                // gives demo.apk. The same name keys the download queue, so a running download is
                // not started twice.
                String mAppFileName = s.substring(s.lastIndexOf('/') + 1);
                if (!mDownloadApp.mNotifyQueue.containsKey(mAppFileName)) {
                    File mAppFile = new File(Environment.getExternalStorageDirectory()
                            + File.separator + AppConstant.apk_path + File.separator + mAppFileName);
                    // Each new download takes the next notification number.
                    mDownloadApp.mNotifyNum = mDownloadApp.mNotifyNum + 1;
                    mDownloadApp.downloadApp(mAppFileName, mAppFile, mDownloadApp.mNotifyNum, s);
                } else {
                    Toast.makeText(context, "该APP正在下载中...", Toast.LENGTH_SHORT).show();
                }

            } else {
                // Any other URL is loaded in this WebView with the profile added.
                output("shouldOverrideUrlLoading" + s);
                view.loadUrl(s);
                flag = false;
            }
            return flag;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            output("shouldOverrideKeyEvent" + event.getKeyCode());
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            output("onPageStarted" + url);
            // Per-page state from the previous page is cleared so it cannot carry over.
            // getpagetitle sets it again for the new page.
            page_title = "";
            upperUrl = "";
            loadDialog.show();
            super.onPageStarted(view, url, favicon);

        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPageFinished(WebView view, String url) {
            output("onPageFinished" + url);

            loadDialog.hide();
            super.onPageFinished(view, url);
            // First resets the top bar to its default layout. It then runs scripts that read
            // hidden fields of the page and report them through window.demo, and those callbacks
            // may change the bar again.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    edit_search.setVisibility(View.VISIBLE);
                    txt_title.setText("");
                    txt_title.setVisibility(View.GONE);
                    img_back.setVisibility(View.GONE);
                    topbar_logo.setVisibility(View.VISIBLE);
                    img_searchbtn.setVisibility(View.VISIBLE);
                    img_sharebtn.setVisibility(View.GONE);
                    regedit.setVisibility(View.GONE);
                    login.setVisibility(View.GONE);
                    edit_reedit.setVisibility(View.GONE);
                    // document.getElementById(...).value throws when the field is missing, so that
                    // script's call is skipped on pages without it. showcontent comes before
                    // showShare in the same script, so a page without share fields still gets its
                    // body checked.
                    loadUrl("javascript:window.demo.getRegion(document.getElementById('region').value);");
                    String contentJs = "javascript:";
                    contentJs += "window.demo.showcontent(document.body.innerHTML);";
                    contentJs += "window.demo.showShare(document.getElementById('shareUrl').value,document.getElementById('sharePic').value,document.getElementById('shareTitle').value,document.getElementById('shareMessage').value);";
                    loadUrl(contentJs);
                    loadUrl("javascript:window.demo.getamountmoney(document.getElementById('amountMoney').value);");
                    // Calls getpagetitle with two empty strings when the page_title element is
                    // absent, and with an empty upper URL when only upper_url is absent. The title
                    // callback therefore fires on every page.
                    String pageTitleJs = "javascript:if(document.getElementById('page_title'))" +
                            "{if(document.getElementById('upper_url'))" +
                            "{window.demo.getpagetitle(document.getElementById('page_title').value,document.getElementById('upper_url').value);}else" +
                            "{window.demo.getpagetitle(document.getElementById('page_title').value,'');}}" +
                            "else{window.demo.getpagetitle('','');}";
                    loadUrl(pageTitleJs);
                    // The login URL is asked for only until it is known, since the field is
                    // static.
                    if (login_url == null || login_url.length() == 0) {
                        loadUrl("javascript:window.demo.getlogin_url(document.getElementById('login_url').value);");
                    }
                }
            });

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Network-level failure: blank the view, remember the failing URL and hand over to
            // error_handler. The error code is put in msg.what, but error_handler does not read
            // it.
            clearView(view);
            output("onReceivedError" + description);
            fail_url = failingUrl;
            Message msg = error_handler.obtainMessage();
            msg.what = errorCode;
            error_handler.sendMessage(msg);
        }

    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts are logged and confirmed at once, so the page's alert never appears and its
            // script carries on.
            output("onJsAlert" + message);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // On API 10 and lower, the WebView requests focus at every progress step.
            if (sysVersion <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                view.requestFocus();
            }
        }
    }

    /**
     * Methods that page scripts call as window.demo.*. They run on the WebView's JavaScript
     * thread, so any view or WebView work is posted to handler.
     */
    final class DemoJavaScriptInterface {

        @JavascriptInterface
        public String getPhoneNum(){
            return UserInfo.phone_num;
        }

        /**
         * 获得APP反馈页面需要的数据
         */
        @JavascriptInterface
        public String feedbackInfo() {
            String userUniqueCode = UserInfo.imei;//用户的设备号
            String mobileModels = SysInfo.model;//用户的手机型号
            String mobileSystem = SysInfo.mobile_os_ver;//用户的Android安卓版本号
            String clientVersion = AppConstant.versionName;//当前客户端版本号
            // Returns a JSON string with the device id, model, Android version and app version. If
            // a put fails, the error is only logged and the partial object is still returned.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userUniqueCode", userUniqueCode);
                jsonObject.put("mobileModels", mobileModels);
                jsonObject.put("mobileSystem", mobileSystem);
                jsonObject.put("clientVersion", clientVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
            output("Json" + jsonObject.toString());
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void showShare(String url, String imgUrl, String title, String msg) {

            Log.i("FEE", "url =" + url);
            Log.i("FEE", "imgUrl =" + imgUrl);
            Log.i("FEE", "title =" + title);
            Log.i("FEE", "msg =" + msg);
            // Any empty or missing share field hides the share button and shows search instead.
            // The share fields from the previous call stay as they were.
            if ((url == null) || (url.isEmpty())
                    || (imgUrl == null) || (imgUrl.isEmpty())
                    || (title == null) || (title.isEmpty())
                    || (msg == null) || (msg.isEmpty())

                    ) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        img_sharebtn.setVisibility(View.GONE);
                        img_searchbtn.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                // These fields are written on the JavaScript thread and read on the UI thread when
                // the share button is tapped.
                mShareUrl = url;
                mShareTitle = title;
                mShareMessage = msg;
                mSharePic = imgUrl;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the image as pending and starts the fetch. Its reply, with what
                        // set to MSG_GET_SHARE_IMAGE, is cropped in myhandler.
                        mHasShareImage = false;
                        new GetAssertShareImgThread(mSharePic, MSG_GET_SHARE_IMAGE, myhandler).start();
                        img_sharebtn.setVisibility(View.VISIBLE);
                        img_searchbtn.setVisibility(View.GONE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showPayInfo(final String vurl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Loads the given URL as is, without the profile parameter.
                    mWebView.loadUrl(vurl);
                }
            });

        }

        @JavascriptInterface
        public void showcontent(String content) {
            // Scans the page body for gateway or server error text. The first match, in the order
            // 504, 500, 502, sends that code to refleshHandler for a reload or the error page.
            if (content.contains("504 - Gateway Timeout")) {
                refleshHandler.sendEmptyMessage(504);
            } else if (content.contains("500 - ")) {
                refleshHandler.sendEmptyMessage(500);
            } else if (content.contains("502 Bad Gateway")) {
                refleshHandler.sendEmptyMessage(502);
            }

        }

        @JavascriptInterface
        public void getamountmoney(final String amount) {
            // JavaScript calls arrive off the UI thread, so view changes are posted
            if (amount != null && amount.length() > 0) {
                // A non-empty amount shows the reward button and keeps the value for
                // RewardActivity. An empty or null amount hides the button.
                Log.i("FEE", "amont");
                mPriceValue = amount;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFab.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFab.setVisibility(View.GONE);
                    }
                });
            }
        }

        @JavascriptInterface
        public int isAppInstalled(String packageName) {
            // Returns 1 when the package is installed and 0 when the lookup throws
            // NameNotFoundException.
            int flag = 0;
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                if (pkgInfo != null) {
                    flag = 1;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            return flag;
        }

        @JavascriptInterface
        public void launchApp(String packageName) {
            PackageManager pm = getPackageManager();
            // If there is no launch intent for the package, nothing happens.
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                startActivity(intent);
            }

        }

        @JavascriptInterface
        public void getfirstplayurl(String jishu, String urlString) {
            output(urlString);
        }

        @JavascriptInterface
        public void sendMsg(String action) {
            // Any call starts, or restarts, the shake listener. The action text is only logged.
            output(action);
            setSensor();
        }

        @JavascriptInterface
        public void getpop_msg(final String type, String msg) {
            // These are stored in fields because the posted runnable reads them later, so a second
            // call made before it runs replaces them.
            msgtype = type;
            popmsg = msg;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (msgtype == null || msgtype.length() == 0 || popmsg == null || popmsg.length() == 0) {
                        // 没有弹框消息
                    } else {
                        output(msgtype + "    " + popmsg + "  popmsg_type" + popmsg_type);
                        // A pop-up shows only when its type differs from the last one shown, so
                        // the same type never appears twice in a row.
                        if (!msgtype.equals(popmsg_type)) {
                            popmsg = "      " + popmsg;
                            popmsg_type = msgtype;
                            CustomDialog.Builder customBuilder = new CustomDialog.Builder(MainWebActivity.this);
                            String confirmString = null;
                            String cancelString = null;
                            // Only type 0 sets button labels and asks the page for its login URL
                            // through getloginurl(). For any other type both labels stay null.
                            switch (msgtype) {
                                case "0":
                                    loadUrl("javascript:getloginurl()");
                                    confirmString = "是,我要登录";
                                    cancelString = "不，先随便看看";
                                    break;
                            }

                            customBuilder
                                    .setTitle(R.string.exitTitle1)
                                    .setMessage(popmsg)
                                    .setNegativeButton(
                                            cancelString,
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton(
                                            confirmString,
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Uses the final parameter type, not msgtype, which
                                                    // a later call may have changed by the time of the
                                                    // tap. Type 0 opens the login page with the profile
                                                    // added.
                                                    if (type.equals("0")) {
                                                        output("login_url" + login_url);
                                                        mWebView.loadUrl(addProfile(login_url));
                                                    }
                                                    dialog.dismiss();
                                                }
                                            });
                            final Dialog dialog = customBuilder.createCustomDialog(0);
                            dialog.show();
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int widthPixels = dm.widthPixels;
                            int heightPixels = dm.heightPixels;
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            // The dialog is 320dp wide. Its height depends on the type: 1 gives
                            // 200dp, 2 gives 150dp, and any other type gives 180dp.
                            params.width = DrawableUtil.dip2px(MainWebActivity.this, 320);
                            switch (popmsg_type) {
                                case "1":
                                    params.height = DrawableUtil.dip2px(MainWebActivity.this, 200);
                                    break;
                                case "2":
                                    params.height = DrawableUtil.dip2px(MainWebActivity.this, 150);
                                    break;
                                default:
                                    params.height = DrawableUtil.dip2px(MainWebActivity.this, 180);
                                    break;
                            }

                            params.x = 0;
                            params.y = 0;
                            dialog.getWindow().setAttributes(params);
                            if (popmsg_type.equals("1") || popmsg_type.equals("2")) {
                                // 提示类消息5秒后自动关闭
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                }, 5000);
                            }
                        }
                    }

                }
            });
        }

        @JavascriptInterface
        public void try_again() {
            output("try_again");
            // Reloads the last failed URL with the profile added, or HOMEPAGE when no failure was
            // recorded.
            if (fail_url != null && fail_url.length() > 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(addProfile(fail_url));
                    }
                });

            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HOMEPAGE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showSource(String html) {
            output("HTML" + html);
            html.indexOf("login_url");
        }

        @JavascriptInterface
        public void getlogin_url(String loginurl) {
            output("getlogin_url" + loginurl);
            // The URL goes into the static field. Once it is non-empty, onPageFinished stops
            // asking for it, and the type 0 pop-up's confirm button opens it.
            login_url = loginurl;
        }

        @JavascriptInterface
        public void getregister_url(String registerurl) {
            output(registerurl);
            // Once this is non-empty, the register button has a page to load.
            register_url = registerurl;
        }

        @JavascriptInterface
        public void getRegion(String region) {
            output("getRegion" + region);
            // Compared with 贵州 when the login page is shown, to choose the register button's
            // label.
            mRegion = region;
        }

        @JavascriptInterface
        public void getpagetitle(final String title, final String upperurl) {
            output("title" + title);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // A null upper URL keeps the previous value. An empty one makes back fall
                    // through to plain history.
                    if (upperurl != null) {
                        upperUrl = upperurl;
                    }
                    // Pages titled 首页 or 频道 keep the default top bar set in onPageFinished. They
                    // ask the page for a pop-up through getpopmsg(), and the page answers through
                    // getpop_msg.
                    if (title != null && title.equals("首页") || title.equals("频道")) {
                        page_title = title;
                        loadUrl("javascript:getpopmsg()");
                    } else {
                        // Every other page switches the bar to title mode: title text and back
                        // button, with no logo or search box. The two third-party login hosts get
                        // fixed titles.
                        txt_title.setText(title);
                        String url = mWebView.getUrl();
                        if (url != null && url.contains("xui.ptlogin2.qq.com")) {
                            txt_title.setText("QQ登陆");
                        }
                        if (url != null && url.contains("api.weibo.com")) {
                            txt_title.setText("新浪登陆");
                        }
                        edit_search.setVisibility(View.GONE);
                        txt_title.setVisibility(View.VISIBLE);
                        img_back.setVisibility(View.VISIBLE);
                        topbar_logo.setVisibility(View.GONE);
                        // The title checks below are independent and run in order, so a later
                        // match overrides visibility set by an earlier one.
                        if (title.equals("应用推荐")) {
                            img_searchbtn.setVisibility(View.GONE);
                        }
                        if (title.equals("登录")) {
                            if (mRegion.equals("贵州")) {
                                regedit.setText("去订购注册");
                            }

                            regedit.setVisibility(View.VISIBLE);
                            login.setVisibility(View.GONE);
                            img_searchbtn.setVisibility(View.GONE);
                            // Asks the page to report its register URL through getregister_url.
                            loadUrl("javascript:getregisterurl()");
                        }
                        if (title.equals("注册")) {
                            img_searchbtn.setVisibility(View.GONE);
                            regedit.setVisibility(View.GONE);
                            login.setVisibility(View.VISIBLE);
                        }
                        if (title.equals("关于")) {
                            // Writes the app's version name into the versioncode element when the
                            // page has one.
                            String jsScript = "javascript:if(document.getElementById('versioncode'))" +
                                    " document.getElementById('versioncode').innerHTML='" + AppConstant.versionName + "'";
                            loadUrl(jsScript);
                        }
                        if (title.equals("订购")) {
                            img_searchbtn.setVisibility(View.VISIBLE);
                            regedit.setVisibility(View.GONE);
                            login.setVisibility(View.GONE);
                        }
                        if (title.equals("一键登录") || title.equals("登录")) {
                            regedit.setVisibility(View.GONE);
                            login.setVisibility(View.GONE);
                            img_searchbtn.setVisibility(View.GONE);
                        }
                        if (title != null && title.equals("搜索结果")) {
                            edit_reedit.setVisibility(View.VISIBLE);
                            txt_title.setVisibility(View.GONE);
                        }
                        // Stored for onKeyDown, where 首页 means back offers to quit.
                        page_title = title;
                    }

                }
            });

        }
    }

    protected void onRestart() {
        super.onRestart();
        // Coming back to the app while the local error page is shown retries the home page.
        if (mWebView != null && mWebView.getUrl() != null && mWebView.getUrl().contains("404.html")) {
            mWebView.loadUrl(HOMEPAGE);
        }
    }

    protected void onDestroy() {

        super.onDestroy();
        // Releases the accelerometer listener, deletes the WebView databases and stops network
        // callbacks.
        if (sm != null) {
            sm.unregisterListener(lsn);
        }
        if (mWebView != null) {
            clearWebViewCache();
        }
        TANetworkStateReceiver.unRegisterNetworkStateReceiver(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        // Only the back key is handled here; other keys get the default handling.
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            handled = super.onKeyDown(keyCode, keyEvent);
        } else {
            long secondTime = System.currentTimeMillis();
            // Two back presses within 300 ms ask to quit; otherwise the press time is recorded and
            // back acts normally. For example, presses at 1000 and 1200 ms are 200 ms apart, so
            // the second one shows the quit dialog.
            if (secondTime - firstTime > 300) {
                firstTime = secondTime;

                Log.e("devlog", "page_title" + page_title);
                // From the local error page, back goes home. On the home page it asks to quit, and
                // elsewhere it uses onBackPressed.
                if (mWebView != null && mWebView.getUrl() != null && mWebView.getUrl().contains("404.html")) {
                    mWebView.loadUrl(HOMEPAGE);
                } else {
                    if (!page_title.equals("首页")) {
                        onBackPressed();
                    } else {
                        CompletelyQuit(this);
                    }

                }
            } else {
                CompletelyQuit(this);

            }
            handled = true;
        }


        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Overriding without calling super keeps Activity's own key-up back handling from calling
        // onBackPressed a second time after onKeyDown.
        return false;
    }

    /**
     * Time in milliseconds of the last back press that was treated as a single press.
     */
    private long firstTime = 0;

    @Override
    public void onBackPressed() {
        // Same order as the top-bar back button. It also stops an active shake listener, so the
        // shake feature ends when the user navigates back.
        if (mWebView.canGoBack()) {
            if (mUpperSearchUrl.length() > 0) {
                mWebView.loadUrl(addProfile(mUpperSearchUrl));
                mUpperSearchUrl = "";
            } else if (upperUrl.length() > 0) {
                mWebView.loadUrl(addProfile(upperUrl));
            } else {
                webViewGoBack();
            }

            is_alert = false;
            if (is_football && sm != null) {
                sm.unregisterListener(lsn);
                sm = null;
                is_football = false;
            }
        } else {
            // With no history left, the home page is reloaded instead of leaving the activity.
            mWebView.loadUrl(HOMEPAGE);
        }
    }

    @SuppressWarnings("deprecation")
    private void clearView(WebView view) {
        // The failed load is stopped first, then the view is blanked: clearView below API 18, and
        // loading about:blank from API 18 on.
        view.stopLoading();
        if(Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
            view.clearView();
        }else{
            view.loadUrl("about:blank");
        }
    }

    /**
     * Asks before quitting. OK clears the stored play records and then ends the process with
     * System.exit(0); the dialog cannot be dismissed with back or an outside touch.
     */
    public void CompletelyQuit(Context context) {
        AlertDialog.Builder quitDialog =
                new AlertDialog.Builder(context);
        quitDialog.setMessage(R.string.exitMessage1);
        quitDialog.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                output("System.exit(0)");
                DBUtil dbUtil = new DBUtil(MainWebActivity.this);
                dbUtil.open();
                dbUtil.cleanPlayRecord();
                dbUtil.close();
                System.exit(0);
            }
        });

        quitDialog.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        quitDialog.setCancelable(false).show();
    }

    protected void output(String strLog) {
        Log.i(TAG, strLog);
    }

    //服务器错误页时重新加载，多次失败后显示错误页
    private Handler refleshHandler = new Handler() {
        // Allows up to three reloads after a server error page. While mErrorTimes is 0, 1 or 2 the
        // page reloads; at 3 the URL is saved, the view blanked and error_handler shows the error
        // page. The counter keeps rising until onResume resets it.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 500:
                case 502:
                case 504:
                    if (mErrorTimes < 3) {
                        mWebView.reload();
                    } else {
                        fail_url = mWebView.getUrl();
                        clearView(mWebView);
                        Message msgerror = error_handler.obtainMessage();
                        msgerror.what = 500;
                        error_handler.sendMessage(msgerror);
                    }
                    mErrorTimes++;
                default:
                    break;
            }
        }
    };

    private Handler error_handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Retries once when the home page itself failed. Any other failure, or a second home
            // failure, loads the bundled 404.html and re-arms the home retry. For example, home
            // fails, try_again_time drops from 1 to 0 and home reloads; if it fails again,
            // 404.html appears and the count is back at 1.
            if (mWebView != null && fail_url.equals(HOMEPAGE) && try_again_time > 0) {
                try_again_time--;
                mWebView.loadUrl(HOMEPAGE);
            } else if (mWebView != null) {
                mWebView.loadUrl("file:///android_asset/404.html");
                try_again_time = 1;
            }
        }
    };

    private void setSensor() {
        // Any previous listener is removed first, so repeated calls never leave two registered.
        if (sm != null) {
            sm.unregisterListener(lsn);
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        lsn = new SensorEventListener() {
            public void onSensorChanged(SensorEvent e) {

                if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // Three alternating swings complete a shake. The next reading then resets the
                    // count, vibrates for one second and calls the page's getMsg() on the UI
                    // thread.
                    if (rockCount >= 3) {
                        rockCount = 0;
                        vibrator.vibrate(1000);
                        mHandler.post(new Runnable() {

                            @SuppressWarnings("deprecation")
                            @Override
                            public void run() {
                                loadUrl("javascript:getMsg()");
                            }
                        });
                    } else {
                        //获取x轴方向加速度大小
                        float newX = e.values[0];
                        //获取y轴方向加速度大小
                        float newY = e.values[1];
                        //获取z轴方向加速度大小
                        float newZ = e.values[2];
                        //正反方向交替超过阈值时计为摇一摇


                        if (((newX >= 20) || (newY >= 5) || (newZ >= 5)) && (rockCount % 2 == 0)) {
                            // An even count advances on a strong positive reading: x at least 20,
                            // or y or z at least 5. A count of 3 therefore needs positive,
                            // negative, positive.
                            rockCount++;

                        } else if (((newX <= -20) || (newY <= -5) || (newZ <= -5)) && (rockCount % 2 == 1)) {
                            // An odd count advances on a strong negative reading: x at most -20,
                            // or y or z at most -5. Readings in between change nothing.
                            rockCount++;

                        }
                    }
                }
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // SENSOR_DELAY_GAME delivers frequent readings, so short swings are caught.
        sm.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_GAME);
        is_football = true;
    }

    @SuppressWarnings("deprecation")
    private void loadUrl(String script) {
        // Runs script text in the page, using evaluateJavascript from API 19 and loadUrl before
        // that. In evaluateJavascript the javascript: prefix parses as a statement label, so the
        // same strings work on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            loadUrlKitKat(script);
        } else {
            mWebView.loadUrl(script);
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void loadUrlKitKat(String script) {
        mWebView.evaluateJavascript(script, null);
    }

    private void removeCookie(Context context) {
        // createInstance must come before CookieSyncManager.getInstance on older platforms. sync
        // then writes the removal to storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    public String addProfile(String url) {
        if (!(url.contains("nxClientH5_cj") || url.contains("cooperativeapp"))) {
            if (url.contains("?")) {
                url += "&profile=nxClientH5_cj";
            } else {
                url += "?profile=nxClientH5_cj";
            }
        }
        return url;
    }

    public void webViewGoBack() {
        WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
        // Steps back over login redirect entries. If the previous entry contains oauth it goes
        // back 2, or back 3 when the entry before that is also oauth. Otherwise it goes back 4
        // when the entry two back is the fixed third-party login URL, else back 2, at index 3 or
        // more; at index 1 or 2 it goes back 1. For example, at index 5 with entry 4 plain and
        // entry 3 that login URL, goBackOrForward(-4) lands on index 1.
        if (mWebBackForwardList.getCurrentIndex() > 0) {
            if (mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).
                    getUrl().contains("oauth")) {
                if (mWebBackForwardList.getCurrentIndex() > 1 && mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 2).
                        getUrl().contains("oauth")) {
                    mWebView.goBackOrForward(-3);
                } else {
                    mWebView.goBackOrForward(-2);
                }
            } else if (mWebBackForwardList.getCurrentIndex() - 2 > 0) {
                if (mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 2).
                        getUrl().contains("http://xui.ptlogin2.qq.com/cgi-bin/xlogin")) {
                    mWebView.goBackOrForward(-4);
                } else {
                    mWebView.goBackOrForward(-2);
                }
            } else {
                mWebView.goBackOrForward(-1);
            }

        }
    }

    /**
     * 清理webview的数据库
     */
    public void clearWebViewCache(){

        try {
            // Deletes the two WebView database files. Failures are only logged.
            this.context.deleteDatabase("webview.db");
            this.context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 得到分享的图片及处理应用下载的进度
     */
    private Handler myhandler = new Handler() {
        // Runs on the UI thread and receives the share image and DownloadApp's download events.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_GET_SHARE_IMAGE:
                    if (null != msg.obj) {
                        Bitmap temp = (Bitmap) msg.obj;
                        // 底下进行截取
                        int width = temp.getWidth();
                        int height = temp.getHeight();
                        // Crops the centre square of the image. For example, 200x500 gives third =
                        // 250 - 100 = 150, a 200x200 square starting at y = 150; 600x400 gives
                        // third = 300 - 200 = 100, a 400x400 square starting at x = 100.
                        if (width <= height) {// 宽度不大于高度
                            int first = height / 2;
                            int second = width / 2;
                            int third = first - second;
                            mShareBitmap = Bitmap.createBitmap(temp, 0, third, width, width);
                        } else {
                            int first = width / 2;
                            int second = height / 2;
                            int third = first - second;

                            mShareBitmap = Bitmap.createBitmap(temp, third, 0, height, height);
                        }
                        mHasShareImage = true;
                    } else {
                        // A null image marks the share image as missing, so the share button falls
                        // back to share_default.
                        mHasShareImage = false;
                    }
                    break;
                case AppConstant.PROGRESS_UPDATE:
                    DownloadApp.Progress dp = (DownloadApp.Progress) msg.obj;
                    // Progress for a download that has no notification is ignored.
                    DLNotification mNotify = mDownloadApp.getDownload(dp.name);
                    if (mNotify != null) {
                        mNotify.downloading(dp.progress);
                    }
                    break;
                case AppConstant.DOWNLOAD_START:
                    DownloadApp.Progress added = (DownloadApp.Progress) msg.obj;
                    // A started download gets a notification keyed by its name.
                    DLNotification addedNotify = mDownloadApp.addDownload(added.key, added.name);
                    if (addedNotify != null) {
                        addedNotify.begin();
                    }
                    break;
                case AppConstant.UPDATE_FAILURE:
                    DownloadApp.Progress fail = (DownloadApp.Progress) msg.obj;
                    Context ctx = fail.ctx;
                    final DLNotification notification = mDownloadApp.getDownload(fail.name);
                    final File appFile = fail.file;
                    // The failure dialog uses the context carried in the message. Its OK button
                    // deletes the partial file and ends the notification.
                    new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT)
                            .setMessage("网络不给力，下载应用失败！")
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (appFile.exists()) {
                                        appFile.delete();
                                    }
                                    if (notification != null) {
                                        notification.end();
                                    }
                                }
                            }).create().show();
                    break;
                case AppConstant.INSTALLING:
                    DownloadApp.Progress finished = (DownloadApp.Progress) msg.obj;
                    // Finished download: end and forget its notification, then install the file by
                    // its name.
                    DLNotification notify = mDownloadApp.getDownload(finished.name);
                    if (notify != null) {
                        notify.end();
                    }
                    mDownloadApp.delDownload(finished.name);
                    mDownloadApp.installApp(finished.name);
                    break;
                default:
                    break;
            }
        }
    };
}

/*
 * A single shared object lets the user share content to six social apps from a list dialog.
 * initShareAPP must run first to register each app SDK, because the list's click handlers call
 * those SDK objects directly. initDatas stores the title, description, image URL and bitmap, which
 * each shareTo method reads only when an item is tapped. The list position picks the target app,
 * and shareType switches to the reward text and image. rewardResultDialog shows a follow-up dialog
 * after a reward; its share button opens the share list with the reward URL and reward content.
 */
package com.nornezo.promotion.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.velbeno.alpha.ningxia.R;
import com.laiwang.sdk.message.IILWMessage;
import com.laiwang.sdk.openapi.ILWAPI;
import com.laiwang.sdk.openapi.LWAPIFactory;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.adapter.ShareListAdapter;
import com.nornezo.promotion.bean.ShareBean;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ShareUtil {

	/**
	 * Used for every dialog, toast, resource lookup and SDK call; each getInstance call replaces
	 * it.
	 */
	Activity mActivity;
	/**
	 * The one shared instance, created on the first getInstance call.
	 */
	private static ShareUtil mShare = null;

	private IWXAPI mWXAPI;
	private Tencent mTencent;
	private IWeiboShareAPI mWeiboShareAPI = null;

	// 来往SDK
	private ILWAPI mILWAPI;

	private AlertDialog.Builder mShareBuilder;
	private AlertDialog mShareAlertDialog;
	/**
	 * Bound to the activity it was built with; shareAlertDialog compares that context with
	 * mActivity to decide whether to rebuild the list.
	 */
	private ShareListAdapter mShareAdapter;
	private ArrayList<ShareBean> mShareList;
	//奖励分享dialog
	private AlertDialog mRewardShareDialog;

	/**
	 * mTitleName, mAssetDesc and mAssetImgUrl are set only by initDatas and stay null until it
	 * runs.
	 */
	private String mTitleName;
	private String mAssetDesc;
	private String mAssetImgUrl;

	//用于区分分享视屯还是分享打赏的文字
	public  static final int ShareAssert = 1;
	/**
	 * Values for shareType. Only ShareReward is ever tested, so any other value, ShareAssert
	 * included, follows the normal asset-share path.
	 */
	public  static final int ShareReward = 2;

	/**
	 * When true, mShareImg is scaled or sent in place of the default drawable, so it must not be
	 * null then.
	 */
	private boolean mHasImage = false;
	protected Bitmap mShareImg = null;

	/**
	 * Parallel to mShareImgs. Index i gives the list row at position i, and the click switch
	 * handles those positions 0 to 5 in the same order.
	 */
	private String[] mShareNames = { "微信好友", "微信朋友圈", "QQ空间", "新浪微博", "来往好友",
			"来往动态" };
	private int[] mShareImgs = { R.drawable.weixin_icon,
			R.drawable.friends_icon, R.drawable.qq_icon,
			R.drawable.sina_icon, R.drawable.laiw_friend ,R.drawable.laiw_dongtai};

	private static final String TAG="SHARE";

	/**
	 * The instance is reused and only its activity is swapped, so settings from initDatas and
	 * initShareAPP carry over between callers.
	 */
	public static final ShareUtil getInstance(Activity fActivity) {
		if (mShare == null) {
			mShare = new ShareUtil();
		}
		mShare.mActivity = fActivity;
		return mShare;
	}

    /**
     * Only stores the values; nothing is sent until the user taps a share target.
     */
    public void initDatas(String titleName, String assetDesc, String assetImg, boolean fHasImg, Bitmap fShareImg) {
        mHasImage = fHasImg;
        //分享tips所需各种参数
        mTitleName = titleName;
        mAssetDesc = assetDesc;
        mAssetImgUrl = assetImg;
		mShareImg = fShareImg;
    }


    /**
     * Builds a new dialog on every call and keeps it in mShareAlertDialog so the click handler and
     * dismissDialog can close it. The url and shareType are captured by the click handler and
     * passed to the chosen shareTo method.
     */
    public void shareAlertDialog(int shareType, final String url) {

        // The list is rebuilt on the first call and whenever the activity has changed since the
        // adapter was made.
        if (mShareList==null || mShareAdapter.getContext() != mActivity) {
			initShareList();
		}

        //将布局文件转化为view视图对象
      	LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
      	View shareView = inflater.inflate(R.layout.share_listview_layout,(ViewGroup) mActivity.findViewById(R.id.layout_share));
      	//得到视图里面的listview组件
      	ListView myListView = (ListView) shareView.findViewById(R.id.share_listview);
      	//为组件绑定适配器
      	myListView.setAdapter(mShareAdapter);
      	//为组件绑定监听器
      	myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
	            WasuLog.i(TAG, " afterShare"+url);
				// The position is the index into mShareNames: 0 and 1 go to WeChat, 2 to Qzone, 3
				// to Weibo, and 4 and 5 to Laiwang.
				switch (position) {
				case 0:
					// Positions 0 and 1 pass the position itself to shareToWX, where it becomes
					// the WeChat scene.
					if (mWXAPI.isWXAppInstalled()) {
						//微信分享
						shareToWX(0,url,shareType);
						mShareAlertDialog.dismiss();
					}else{
						Toast.makeText(mActivity, "您的手机未安装微信", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:

					if (mWXAPI.isWXAppInstalled()) {
					 //微信分享
					  shareToWX(1,url,shareType);
						mShareAlertDialog.dismiss();
					}else{
						Toast.makeText(mActivity, "您的手机未安装微信", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					// QQ is detected by scanning installed packages, not through the Tencent SDK.
					if (isMobileQQInstalled()) {
						//qq空间
						shareToQzone(url,shareType);
					}else{
						Toast.makeText(mActivity, "您的手机未安装手机QQ", Toast.LENGTH_SHORT).show();
					}
					// Unlike the other cases, the dialog closes here even when QQ is missing and
					// only the toast is shown.
					mShareAlertDialog.dismiss();
					break;
				case 3:
					if (mWeiboShareAPI.isWeiboAppInstalled()) {
						//微博分享
						shareToWeibo(url,shareType);
						mShareAlertDialog.dismiss();
					}else{
						Toast.makeText(mActivity, "您的手机未安装微博", Toast.LENGTH_SHORT).show();
					}
					break;
				//来往好友
				case 4:
                    // Positions 4 and 5 differ only in the flag: true sends to a friend and false
                    // posts to the feed.
                    if (mILWAPI.isLWAppInstalled()) {
                        shareToLaiwang(true,url,shareType);
                        mShareAlertDialog.dismiss();

                    }else{
                        Toast.makeText(mActivity, "您的手机未安装来往", Toast.LENGTH_SHORT).show();

                    }
                    break;
				case 5:
                    if (mILWAPI.isLWAppInstalled()) {
                        shareToLaiwang(false,url,shareType);
                        mShareAlertDialog.dismiss();
                    }else{
                        Toast.makeText(mActivity, "您的手机未安装来往", Toast.LENGTH_SHORT).show();

                    }
                    break;
				}
			}
		});

      	// The builder is created again for each dialog and is kept only in this field.
      	mShareBuilder =  new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
      	mShareBuilder.setView(shareView);
        mShareAlertDialog = mShareBuilder.create();
		mShareAlertDialog.show();
		// The list and adapter are built again whenever the activity has changed, so the rows use
		// the current caller's activity.
		mShareAlertDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 关闭分享dialog
	 */
	public void dismissDialog(){
		// Each dialog is checked for null and for being shown, so this can be called before either
		// dialog has ever been created.
		if (mShareAlertDialog!=null && mShareAlertDialog.isShowing()) {
			mShareAlertDialog.dismiss();
		}
		if (mRewardShareDialog!=null && mRewardShareDialog.isShowing()) {
			mRewardShareDialog.dismiss();
		}
	}


	/**
	 * 注册应用
	 */
	public void initShareAPP() {

		// The WeChat and QQ clients are built from the application context, while Weibo and
		// Laiwang get the activity current at this call.
		mWXAPI = WXAPIFactory.createWXAPI(mActivity.getApplicationContext(), "YOUR_WX_APP_ID", false);
		mWXAPI.registerApp("YOUR_WX_APP_ID");

		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity.getApplicationContext());

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, "YOUR_WEIBO_APP_KEY");

        // 来往SDK
        mILWAPI = LWAPIFactory.createLWAPI(mActivity, "YOUR_LAIWANG_APP_ID",
                "YOUR_LAIWANG_APP_SECRET", 538181890,
                "com.nornezo.promotionapp", "示例视频");
        // The callback adds nothing and passes every answer to the default implementation.
        mILWAPI.registCallback(new ILWAPI.IILaiwangApiCallback() {
            @Override
            public int onResponceAnswer(int arg0) {
                return super.onResponceAnswer(arg0);
            }

        });
    }

    /**
     * Only a reward share attaches a bitmap (mShareImg); an asset share relies on mAssetImgUrl
     * alone.
     */
    private void shareToLaiwang(Boolean fToFriend, String url,int shareType) {
        Bitmap bitmap = null;
        if (ShareReward == shareType) {
			bitmap = mShareImg;
		}
        // The last argument picks the destination: "SMS" when fToFriend is true, "DYNAMIC2"
        // otherwise.
        IILWMessage message = LWAPIFactory.createComMessage(mTitleName,
                mAssetDesc, null, url, bitmap, null, mAssetImgUrl, "来自  示例视频",
                fToFriend ? "SMS" : "DYNAMIC2");
        message.setMessageActiviy("laiwang.share.sdk.1111");
        mILWAPI.transactData(mActivity, message, 538181890);
    }

    /**
     * 分享到微信
     */
    private void shareToWX(int type,String url,int shareType) {

        // The shared url becomes the webpage link; the title and description come from initDatas.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mTitleName;
		// A reward shared to scene 1 uses the description as the title too, so both fields show
		// the reward text.
		if (ShareReward == shareType && type ==1) {
			msg.title = mAssetDesc;
		}
        msg.description = mAssetDesc;

        Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(),
                R.drawable.share_default);
        // The default drawable is always decoded and scaled to 150×150, then replaced by a scaled
        // mShareImg when mHasImage is set.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        if (mHasImage) {
            thumbBmp = Bitmap.createScaledBitmap(mShareImg, 150, 150, true);
        }
        msg.setThumbImage(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // The scene is the list position, 0 or 1, passed through unchanged.
        req.scene = type;

        mWXAPI.sendReq(req);
    }

	/**
	 * 分享到QQ空间
	 * @param url
	 */
	private void shareToQzone(String url,int shareType) {

		// All fields come from initDatas; the url argument becomes the link target.
		Bundle params = new Bundle();
		params.putString("title", mTitleName);
		params.putString("summary", mAssetDesc);
		params.putString("targetUrl", url);
		// An empty or null image URL still puts an empty list under imageUrl, so the key is always
		// present.
		if (mAssetImgUrl != null && !mAssetImgUrl.equals("")) {
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(mAssetImgUrl);
			params.putStringArrayList("imageUrl", imageUrls);
		}else {
			params.putStringArrayList("imageUrl", new ArrayList<String>());
		}
		mTencent.shareToQzone(mActivity, params, new BaseUiListener());
	}

	/**
	 * Only a completed share is shown to the user; errors are logged and a cancel does nothing.
	 */
	private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
        }
        @Override
        public void onComplete(Object arg0) {
            Toast.makeText(mActivity, "分享成功!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError error) {
            WasuLog.i(TAG,"分享失败!"+error.errorCode+","+error.errorDetail+","+error.errorMessage);
        }
    }

    /**
     * 判断是否安装手机QQ
     * @return
     */
    private boolean isMobileQQInstalled() {
        // Lists every installed package and stops at the first one whose name matches exactly;
        // returns false if none matches.
        boolean installed = false;
        String MobileQQ = "com.tencent.mobileqq";
        List<PackageInfo> packages = mActivity.getPackageManager().getInstalledPackages(
                PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo info : packages) {
            if (info.packageName.equals(MobileQQ)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

	/**
	 * 分享到微博
	 * @param url
	 */
	private void shareToWeibo(String url,int shareType) {
		// The app must support the share API before it is registered; if it does not, a toast from
		// string resources is shown instead. Exceptions from the Weibo SDK are reported with a
		// toast carrying their message.
		try {
	          if (mWeiboShareAPI.isWeiboAppSupportAPI()) { // 是否支持微博新协议
	              mWeiboShareAPI.registerApp(); // 注册到新浪
	              if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {// 如果支持微博的新协议
	                  sendMultiMessage(true, mHasImage, true,url,shareType); // 同时分享多种模式时使用，用
	                                                         // 户可以分享文本、图片及其他媒体资源（网页、音乐、视频、声音中的一种）。
	              } else {
	                  sendSingleMessage(true, mHasImage, true,url,shareType);
	              }
	          } else {
	              Toast.makeText(mActivity, R.string.weibosdk_not_support_api_hint, Toast.LENGTH_SHORT)
	                      .show();
	          }
	      } catch (WeiboShareException e) {
	          e.printStackTrace();
	          Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
	      }
	}

	/**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @see {@link #sendMultiMessage} or {@link #sendSingleMessage}
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,String url,int shareType) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Each enabled part fills its own slot, so text, image and webpage can all be sent
        // together.
        if (hasText) {
            weiboMessage.textObject = getTextObj(shareType);
        }
        if (hasImage) {
            weiboMessage.imageObject = getImageObj();
        }
        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj(url);
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @see {@link #sendMultiMessage} or {@link #sendSingleMessage}
     */
    private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage,String url,int shareType) {
        // 1. 初始化微博的分享消息（只保留最后设置的一种媒体）
        WeiboMessage weiboMessage = new WeiboMessage();
        // All three calls write the same field, so with hasWebpage true, as shareToWeibo always
        // passes, only the webpage object is sent.
        if (hasText) {
            weiboMessage.mediaObject = getTextObj(shareType);
        }
        if (hasImage) {
            weiboMessage.mediaObject = getImageObj();
        }
        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj(url);
        }


        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }

    /**
     * 初始化文本值
     * @return TextObject
     */
    private TextObject getTextObj(int shareType) {
        // An asset share uses a fixed sentence built around the title; a reward share uses the
        // description text as the whole post.
        TextObject textObject = new TextObject();
        String defaultText="我正在使用示例视频移动客户端 观看 《"+mTitleName +"》";
        if(ShareReward == shareType){
			defaultText=mAssetDesc;
		}
        textObject.text = defaultText;
        return textObject;
    }

    /**
     * 初始化图片值
     * @return ImageObject
     */
    private ImageObject getImageObj() {
        // Sends the default drawable unless mHasImage is set, in which case the stored bitmap is
        // sent unscaled.
        ImageObject imageObject = new ImageObject();
        Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(),
                R.drawable.share_default);
        if (mHasImage) {
            bmp = mShareImg;
        }
        imageObject.setImageObject(bmp);
        return imageObject;
    }

    /**
     * 初始化Web值
     * @return WebpageObject
     */
    private WebpageObject getWebpageObj(String url) {
        // A new GUID is generated for each call, so every request carries a different identify
        // value.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = mTitleName;
        mediaObject.description = mAssetDesc;
        Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(),
                R.drawable.share_default);

        if (mHasImage) {
            Bitmap sBmp = Bitmap.createScaledBitmap(mShareImg, 100, 100, true);
            int byteCount = sBmp.getByteCount();
            // The scaled thumbnail is kept only below 32,768 bytes. At 4 bytes per pixel, 100×100
            // is 40,000 bytes, so the default drawable is used; at 2 bytes per pixel it is 20,000
            // bytes and is kept.
            if (byteCount < 32 * 1024) {
                bmp = sBmp;
            }
        }
        mediaObject.setThumbImage(bmp);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "test";

        return mediaObject;
    }
	/**
	 * 初始化自定义分享listview各item数据
	 */
	private void initShareList() {

		// Builds one row per entry of mShareNames with the icon at the same index, then an adapter
		// tied to the current mActivity.
		mShareList = new ArrayList<ShareBean>();
		for (int i = 0; i < mShareNames.length; i++) {
			ShareBean sb = new ShareBean();
			sb.setIcon(mShareImgs[i]);
			sb.setName(mShareNames[i]);
			mShareList.add(sb);
		}
		mShareAdapter = new ShareListAdapter(mActivity, mShareList);
	}

	/**
	 * 展示打赏成功后分享with自定义dialog
	 */
	public void rewardResultDialog(final String dsValue,final String url,final Handler fRewardHandler){

		// Shows a two-button dialog. Continue closes it and notifies the caller; Share opens the
		// share list with the reward URL and loads the reward content.
		View rewardShareView = LayoutInflater.from(mActivity).inflate(R.layout.reward_share_dialog_layout, null);
		AlertDialog.Builder shareBuilder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
		shareBuilder.setView(rewardShareView);

        Button btnContinue = (Button) rewardShareView.findViewById(R.id.btnContinue);
        Button btnShare = (Button) rewardShareView.findViewById(R.id.btnShare);

        btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mRewardShareDialog.dismiss();
				if (fRewardHandler!=null) {
					// With a handler given, the caller gets an empty message with what set to 16;
					// with null, nothing is sent.
					fRewardHandler.sendEmptyMessage(16);
				}
			}
		});
        btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// shareAlertDialog runs before initDatas, but nothing is read until a list item is
				// tapped, so the reward title, text, image URL and bitmap are already in place by
				// then.
				shareAlertDialog(ShareReward,addWAPProfile(url));
				Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.fad_reward_share);
				String title="示例视频";
				String content = "示例视频的节目内容很棒，我打赏了小编"+dsValue+"元。";
				String imgUrl = "http://static.example/res/icon/columns/PromotionApp/menus/reward_default.png";
				initDatas(title, content, imgUrl, true, bmp);
				mRewardShareDialog.dismiss();
			}
		});

        // show() returns the dialog that the button listeners dismiss, and it is stored before any
        // click can reach them.
        mRewardShareDialog = shareBuilder.show();
        mRewardShareDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 添加WAP的Profile
	 * @param url
	 * @return
	 */
	private String addWAPProfile(String url) {
		// Rewrites the profile parameter to wasunitedh5_cj. "a.html?id=1&profile=nxClientH5_cj" is
		// replaced in place; "a.html" becomes "a.html?profile=wasunitedh5_cj"; "a.html?id=1"
		// becomes "a.html?id=1&profile=wasunitedh5_cj".
		WasuLog.i(TAG, "before="+url);
		url = url.replace("profile=nxClientH5_cj", "profile=wasunitedh5_cj");
		WasuLog.i(TAG, "after="+url);
		// The check searches the whole URL, so a URL that contains wasunitedh5_cj anywhere is left
		// unchanged.
		if (!url.contains("wasunitedh5_cj")) {
			if (url.contains("?")) {
				url += "&profile=wasunitedh5_cj";
			}else {
				url += "?profile=wasunitedh5_cj";
			}
			WasuLog.i(TAG, "final="+url);
		}
		return url;
	}
}

/*
 * Builds a loading dialog: it inflates a layout, starts an animation on its ring image, sets the
 * message text, and puts the inner layout into a Dialog with the loading_dialog style. The dialog
 * is returned without being shown, so the caller must show it and dismiss it.
 */
package com.nornezo.promotion.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;

/**
 * 对话框的一些辅助方法
 * @ClassName DialogUtils
 */
public class DialogUtils
{
	/**
	 * 关于等待的消息框
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context, String msg)
	{
		// 首先得到整个View
		View view = LayoutInflater.from(context).inflate(R.layout.layout_loading_dialog, null);
		// 获取整个布局
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.view_loading_dialog);
		// 页面中显示文本
		TextView tipTextView = (TextView) view.findViewById(R.id.txt_loading_msg);
		// 显示圆环
		ImageView spaceshipImage = (ImageView) view.findViewById(R.id.iv_loading_dialog_ring);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_laoding);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		// The message is shown exactly as given.
		tipTextView.setText(msg);// 设置加载信息
		// 创建自定义样式dialog
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// With the back key disabled, the dialog only goes away when the caller dismisses it.
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		// 设置布局
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// Not yet shown.
		return loadingDialog;
	}
}

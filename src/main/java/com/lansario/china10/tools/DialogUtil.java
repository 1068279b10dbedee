package com.lansario.china10.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * @Description ： 创建弹框
 */
public class DialogUtil {

	/**
	 * API：用来创建对话框
	 * 
	 * @param context
	 * @param isIcon
	 * @param iconId
	 * @param isTitle
	 * @param tiltle
	 * @param isMsg
	 * @param msg
	 * @param isView
	 * @param view
	 * @param isPosiBt
	 * @param posiBt
	 * @param posiListener
	 * @param isNega
	 * @param negative
	 * @param negaListener
	 * @param isCanc
	 * @param isItems
	 * @param itemsTemp
	 * @param itemsListener
	 * @return 创建好的对话框
	 */
	public static AlertDialog createDialog(Context context, boolean isIcon,
			int iconId, boolean isTitle, String tiltle, boolean isMsg,
			String msg, boolean isView, View view, boolean isPosiBt,
			String posiBt, DialogInterface.OnClickListener posiListener,
			boolean isNega, String negative,
			DialogInterface.OnClickListener negaListener, boolean isCanc,
			boolean isItems, String itemsTemp[],
			DialogInterface.OnClickListener itemsListener) {
		// 1.创建对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
		// 图标
		if (isIcon)
			builder.setIcon(iconId);
		// 标题
		if (isTitle)
			builder.setTitle(tiltle);
		// 提示信息内容
		if (isMsg)
			builder.setMessage(msg);
		// 自定义布局
		if (isView)
			builder.setView(view);
		// 确定按钮
		if (isPosiBt)
			builder.setPositiveButton(posiBt, posiListener);
		// 取消按钮
		if (isNega)
			builder.setNegativeButton(negative, negaListener);
		// 列表
		if (isItems)
			builder.setItems(itemsTemp, itemsListener);
		// 点击屏幕以外区域消失对话框的设置
		builder.setCancelable(isCanc);
		// 2.返回AlertDialog对象
		return builder.create();
	}

}

/*
 * Subclasses the platform AlertDialog.Builder and only forwards both constructors, so it builds
 * dialogs just as the platform builder does.
 */
package com.student.ischool.framework.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 应用内统一使用的对话框构造器。传入主题时使用该主题,否则使用当前Activity主题中的对话框样式。
 */
public class MMAlertDialogBuilder extends AlertDialog.Builder {

	public MMAlertDialogBuilder(Context context) {
		super(context);
	}

	public MMAlertDialogBuilder(Context context, int theme) {
		super(context, theme);
	}
}

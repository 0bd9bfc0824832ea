/*
 * Shows modal dialogs for an activity: a waiting message, a confirm box, list and grid menus, and
 * a full-screen picture preview backed by AppImagePreviewAdapter. Every show method stores its
 * dialog in the single static bottommenudialog, so the latest one replaces the earlier reference
 * and dismissBottomMenu closes whichever is current. All but showPreviewDialog post their work
 * through runOnUiThread, so callers on any thread can use them. showPreviewDialog builds views
 * directly, so its caller must be on the UI thread. In the preview, the cancel, back-key, dismiss
 * and item-tap paths each call the image recycle routines.
 */
package com.student.ischool.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.PictureInfo;
import com.student.ischool.dataitem.BottomMenuItemData;
import com.student.ischool.framework.activity.MMListAdapter;
import com.student.ischool.framework.datafactory.AbstractListItemData;
import com.student.ischool.framework.loader.UItools;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MMAlertDialogBuilder;
import com.student.ischool.framework.view.RecycledImageView;
import com.student.ischool.view.MMDetailGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用：显示底部的菜单
 * 
 */
public class BottomMenuManager {
	final static private String TAG = "BottomMenuManager";

	/**
	 * Holds only the most recently created dialog, and dismissBottomMenu acts on that one.
	 */
	static Dialog bottommenudialog;

	/**
	 * 显示等待界面
	 * 
	 * @param context
	 * @param message
	 */
	public static void showWaitingDialog(final Activity context,
			final String message) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bottommenudialog = new Dialog(context, R.style.MMDialog);
				LinearLayout view = (LinearLayout) LayoutInflater.from(context)
						.inflate(R.layout.loging_dialog, null);
				TextView messageview = (TextView) view.findViewById(R.id.message);
				// A null or empty message keeps whatever text the layout already holds.
				if (!AspireUtils.isEmpty(message)) {
					messageview.setText(message);
				}
				bottommenudialog.setContentView(view, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				if (!bottommenudialog.isShowing()) {
					bottommenudialog.show();
				}
			}
		});
	}

	/**
	 * 显示一个自定 的提示框
	 * 
	 * @param context
	 * @param titleid
	 * @param contentid
	 * @param listener
	 */
	public static void showMessageDialog(final Activity context,
			final int titleid, final int contentid,
			final DialogInterface.OnClickListener listener) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MMAlertDialogBuilder builder = new MMAlertDialogBuilder(
						context);
				View view = context.getLayoutInflater().inflate(
						R.layout.report_dialog_content_layout, null);
				builder.setTitle(titleid);
				builder.setView(view);
				TextView contentview = (TextView) view.findViewById(R.id.content);
				contentview.setText(contentid);
				// Cancel goes through dismissBottomMenu, which closes the dialog held in the
				// shared field at that moment, normally this one.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissBottomMenu(context);
					}
				});
				// The caller's listener handles the confirm button and receives the dialog and the
				// button id in the usual DialogInterface way.
				builder.setPositiveButton("确定", listener);

				bottommenudialog = builder.create();
				bottommenudialog.show();
			}
		});
	}

	/**
	 * 在底部显示可选菜单
	 * 
	 * @param context
	 * @param names
	 * @param listener
	 */
	public static void showBottomMenu(final Activity context,
			final String[] names, final View.OnClickListener listener) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MMAlertDialogBuilder builder = new MMAlertDialogBuilder(context,
						R.style.MMChannelGuidePage);

				bottommenudialog = builder.create();
				bottommenudialog.setCancelable(true);
				bottommenudialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						Log.i(TAG, "onDialogCancel: " + dialog);
						dialog.dismiss();
					}
				});
				View view = LayoutInflater.from(context).inflate(
						R.layout.bottom_menu_layout, null);
				ListView menulist = (ListView) view.findViewById(R.id.menulist);
				List<AbstractListItemData> menuitems = new ArrayList<AbstractListItemData>();
				// Each item receives the dialog and the same click listener; an empty names array
				// gives an empty list.
				for (int id = 0; id < names.length; id++) {
					menuitems.add(new BottomMenuItemData(context,
							bottommenudialog, names[id], listener));
				}
				menulist.setAdapter(new MMListAdapter(menuitems));
				bottommenudialog.show();
				bottommenudialog.setCanceledOnTouchOutside(true);
				// The layout is installed after show(), so it replaces whatever content the dialog
				// put in place while being shown, and it fills the window.
				bottommenudialog.setContentView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			}
		});
	}

	/**
	 * 显示一个GridView菜单
	 * 
	 * @param context
	 * @param menunames
	 * @param menuimgids
	 * @param listener
	 */
	public static void showGridMenu(final Activity context,
			final String[] menunames, final int[] menuimgids,
			final View.OnClickListener listener) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MMAlertDialogBuilder builder = new MMAlertDialogBuilder(context,
						R.style.MMChannelGuidePage);

				bottommenudialog = builder.create();
				bottommenudialog.setCancelable(true);
				bottommenudialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						Log.i(TAG, "onDialogCancel: " + dialog);
						dialog.dismiss();
					}
				});
				View view = LayoutInflater.from(context).inflate(
						R.layout.grid_dialog_layout, null);
				View cancelview = view.findViewById(R.id.cancel);
				// The layout's cancel view closes the menu through the shared field.
				cancelview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissBottomMenu(context);
					}
				});
				GridView menulist = (GridView) view.findViewById(R.id.menulist);
				List<AbstractListItemData> menuitems = new ArrayList<AbstractListItemData>();
				// menuimgids is indexed with the same i, so it needs at least as many entries as
				// menunames.
				for (int i = 0; i < menunames.length; i++) {
					menuitems.add(new GridMenuItemData(context,
							menuimgids[i], menunames[i], listener));
				}

				menulist.setAdapter(new MMListAdapter(menuitems));
				bottommenudialog.show();
				bottommenudialog.setCanceledOnTouchOutside(true);
				WindowManager wm = context.getWindowManager();
				Display display = wm.getDefaultDisplay();
				// Width is the display width in pixels taken at show time, and height fills the
				// window.
				bottommenudialog.setContentView(view, new ViewGroup.LayoutParams(
						display.getWidth(), ViewGroup.LayoutParams.FILL_PARENT));
			}
		});

	}

	/**
	 * The check and dismiss both run on the UI thread against whatever the field holds by then.
	 */
	public static void dismissBottomMenu(final Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Null until some dialog has been created.
				if (bottommenudialog != null && bottommenudialog.isShowing()) {
					bottommenudialog.dismiss();
				}
			}
		});
	}

	/**
	 * 显示应用截图
	 * 
	 * @param activity
	 * @param pictures
	 * @param viewID
	 */
	public static void showPreviewDialog(Activity activity,
			PictureInfo[] pictures, int viewID)
	{
		// Nothing is shown for a null or empty array.
		if (pictures == null || pictures.length == 0) {
			return;
		}
		// index is clamped later for the gallery selection, while the raw viewID goes on the
		// indicator tag.
		int index=viewID;
		LayoutInflater factory = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final FrameLayout apppic = (FrameLayout) factory.inflate(
				R.layout.bigimg_preview_layout, null);

		final AppImagePreviewAdapter apc = new AppImagePreviewAdapter(
				activity, pictures);
		MMDetailGallery g = (MMDetailGallery) apppic.findViewById(R.id.gallery_apppictures);
		g.setSpacing(0);
      
		LinearLayout indicatorbar1 = (LinearLayout) apppic
				.findViewById(R.id.appPreviewPicLayout);
		indicatorbar1.setTag(viewID);
		// Dots are built only for two or more pictures. Each dot's id equals its position, which
		// lets the selection listener find it with findViewById. The dot at viewID starts
		// highlighted.
		if (pictures.length > 1) {
			for (int i = 0; i < pictures.length; i++) {
				RecycledImageView indicatorview = new RecycledImageView(activity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				indicatorview.setId(i);
				// All four margins take the same 5 dp converted to pixels.
				lp.leftMargin = UItools.dip2px(activity, 5);
				lp.rightMargin = lp.leftMargin;
				lp.topMargin = lp.rightMargin;
				lp.bottomMargin = lp.topMargin;
				if (i == viewID) {
					indicatorview.setBackgroundResource(R.drawable.scrollpoint_1);
				} else {
					indicatorview.setBackgroundResource(R.drawable.scrollpoint_0);
				}
				indicatorbar1.addView(indicatorview, lp);
			}
		}
		
		final LinearLayout indicatorbar=indicatorbar1;
		 /**
		  * 设置gallery被选item时，控制圆点变化的逻辑
		  */
		g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view,
	    				int position, long id) {
	            	  // The tag carries the last selected index. With tag 2 and position 3, dot 2
	            	  // goes back to scrollpoint_0, dot 3 becomes scrollpoint_1 and the tag
	            	  // becomes 3. With a single picture no dots exist, so both lookups return
	            	  // null and nothing changes.
	            	  int preselectedindex=(Integer)indicatorbar.getTag();
	            	  if(position!=preselectedindex){
	            		  indicatorbar.setTag(position);
	            		  //清除上次的selected
	            		  View preselectedview=indicatorbar.findViewById(preselectedindex);
	            		  if(preselectedview!=null){
	            			  preselectedview
								.setBackgroundResource(R.drawable.scrollpoint_0);
	            		  }
	            		  //show当前的selected
	            		  View curselectedview=indicatorbar.findViewById(position);
	            		  if(curselectedview!=null){
	            			  curselectedview.setBackgroundResource(R.drawable.scrollpoint_1);
	            		  }
	                      
	            	  }
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
		
		g.setAdapter(apc);
		// With 5 pictures, a viewID of 9 becomes 4 and -1 becomes 0, so the range check below
		// always passes for a non-empty array.
		if (index < 0) {
			index = 0;
		} else if (index > apc.getCount() - 1) {
			index = apc.getCount() - 1;
		}
		if (index >= 0 && index < apc.getCount()) {
			g.setSelection(index);
		}

		MMAlertDialogBuilder builder = new MMAlertDialogBuilder(activity);
		builder.setCancelable(true);
		// Cancelling, the back key, dismissal and a tap on a picture each call both recycle
		// routines: one on the preview layout and one on the adapter's page cache.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				AspireUtils.recycleAllImageView(apppic);
				apc.recycleAllImageView();
			}
		});
		/** 当手机返回键被按下时触发 **/
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean dealedKeyEvent = false;
				// Back is consumed here: the images are recycled, the dialog is dismissed, and
				// returning true stops the default back handling. Other keys return false and pass
				// on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					AspireUtils.recycleAllImageView(apppic);
					apc.recycleAllImageView();
					if (dialog != null) {
						dialog.dismiss();
					}
					dealedKeyEvent = true;
				}
				return dealedKeyEvent;
			}
		});

		// builder.show() creates and shows the dialog in one call. It is stored in the shared
		// field so dismissBottomMenu and the item-click handler can close it.
		bottommenudialog = builder.show();
		// The dismiss listener is attached to the shown dialog and fires however it closes,
		// including through the dismiss calls in the key and click handlers.
		bottommenudialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				AspireUtils.recycleAllImageView(apppic);
				apc.recycleAllImageView();
			}
		});
		// The preview layout replaces the window's content, and the window is stretched to match
		// its parent in both directions.
		bottommenudialog.getWindow().setContentView(apppic);
		WindowManager.LayoutParams wl = bottommenudialog.getWindow()
				.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		bottommenudialog.getWindow().setAttributes(wl);

		// Tapping any picture closes the preview.
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				AspireUtils.recycleAllImageView(apppic);
				apc.recycleAllImageView();
				if (bottommenudialog != null && bottommenudialog.isShowing()) {
					bottommenudialog.dismiss();
				}
			}
		});

	}

}

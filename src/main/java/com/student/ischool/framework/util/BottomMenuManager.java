/*
 * Builds and shows the app's pop-up dialogs: a waiting spinner, two kinds of confirmation dialog,
 * a list menu, a grid menu and a full-screen picture preview. Most methods hand their work to the
 * main thread, either through a Handler post, which is always deferred, or through
 * Activity.runOnUiThread, which runs at once when already on the UI thread. Two static fields hold
 * the shared state. bottommenudialog keeps the last dialog from showWaiting, the Activity
 * showMessageDialog, showBottomMenu, showGridMenu or showPreviewDialog, and dismissBottomMenu
 * closes and clears it. alertDialog keeps the last IphoneAlertDialog, which dismissMessageDialog
 * closes and clears.
 */
package com.student.ischool.framework.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.PictureInfo;
import com.student.ischool.dataitem.ButtonItemData;
import com.student.ischool.framework.activity.MMListAdapter;
import com.student.ischool.framework.datafactory.WaitingDialogFactory;
import com.student.ischool.framework.itemdata.GridMenuItemData;
import com.student.ischool.framework.view.RecycledImageView;
import com.student.ischool.model.TextItem;
import com.student.ischool.utils.AppImagePreviewAdapter;
import com.student.ischool.view.IphoneAlertDialog;
import com.student.ischool.view.MMDetailGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 界面上的菜单管理器.
 * 
 */
public class BottomMenuManager {
   /**
    * Log tag used by the cancel listeners of the list and grid menus.
    */
   private static final String TAG = "BottomMenuManager";

   /**
    * Each show method overwrites this reference without closing the dialog it held, so
    * dismissBottomMenu can only reach the newest one.
    */
   private static Dialog bottommenudialog;
   
   /**
    * Set only by the IphoneAlertDialog overload of showMessageDialog and reset to null by
    * dismissMessageDialog.
    */
   private static IphoneAlertDialog alertDialog;
   
   /**
    * Delegates to WaitingDialogFactory on the calling thread, unlike showWaiting, which builds its
    * own spinner and keeps it in bottommenudialog.
    */
   public static void showWaitingDialog(Context context, String message) {
       WaitingDialogFactory.showWaitingDialog(context, message);
   }
   
   public static void hideWaitingDialog(Context context) {
       WaitingDialogFactory.hideWaitingDialog(context);
   }

   /**
    * show waiting
    * 
    * @param context
    *            上下文
    */

   public static void showWaiting(final Context context , final String message) {
       // Handler.post defers the work to the main looper even when called there, so
       // bottommenudialog still holds its old value when this method returns.
       new Handler(context.getMainLooper()).post(new Runnable() {
           @Override
           public void run() {
               bottommenudialog = new Dialog(context, R.style.MMDialog);

               // The call order matters: Dialog.setCanceledOnTouchOutside(true) also makes the
               // dialog cancelable, so setCancelable(false) must follow it to keep back presses
               // and outside taps from closing the spinner.
               bottommenudialog.setCanceledOnTouchOutside(true);
               bottommenudialog.setCancelable(false);
               LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loging_dialog, null);
               TextView messageTV = (TextView) layout.findViewById(R.id.message);
               // When IschoolUtil.isEmpty reports the message empty, the text from the
               // loging_dialog layout is kept.
               if(!IschoolUtil.isEmpty(message)) {
                   messageTV.setText(message);
               }                
               // The spinner window is fixed at 120 by 120 dp, converted to pixels for this
               // screen.
               bottommenudialog.setContentView(layout, new LinearLayout.LayoutParams(UItools.dip2px(context, 120),
                               UItools.dip2px(context, 120)));
               // The progress view is looked up only after setContentView has attached the layout.
               // A linear interpolator keeps the repeating rotation at a constant speed.
               View view = bottommenudialog.findViewById(R.id.WaitingProgressBar);
               Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_360_repeat);
               animation.setInterpolator(new LinearInterpolator());
               view.startAnimation(animation);
               bottommenudialog.show();
           }
       });
   }

   /**
    * dismiss the message dialog
    */
   public static void dismissMessageDialog(final Context context) {
       // Closes both the factory waiting dialog and the last IphoneAlertDialog on the main thread,
       // and leaves bottommenudialog alone.
       new Handler(context.getMainLooper()).post(new Runnable() {
           @Override
           public void run() {
               WaitingDialogFactory.hideWaitingDialog(context);
               if(alertDialog != null) {
                   alertDialog.dismiss();
                   // Cleared so a second call finds nothing left to close.
                   alertDialog = null;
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
       // runOnUiThread runs the block at once on the UI thread and posts it otherwise; either way
       // the finished dialog is stored in bottommenudialog.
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
               // Cancel goes through dismissBottomMenu, which closes whatever bottommenudialog
               // holds at tap time (normally this dialog) and also hides any factory waiting
               // dialog.
               builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dismissBottomMenu(context);
                   }
               });
               // The caller's listener receives the 确定 press.
               builder.setPositiveButton("确定", listener);

               bottommenudialog = builder.create();
               bottommenudialog.show();
           }
       });
   }

   /**
    * Both buttons share one View.OnClickListener, so the listener has to tell them apart by the
    * clicked View. The content text is read from the string resource contentid.
    */
   public static void showMessageDialog(final Context context, final int dialogType, final int contentid, final String negativebuttontext, final String positivebuttontext, final View.OnClickListener listener) {
       new Handler(context.getMainLooper()).post(new Runnable() {
           
           @Override
           public void run() {
               // Overwrites alertDialog without dismissing an earlier one, so only the newest is
               // reachable through dismissMessageDialog.
               alertDialog = new IphoneAlertDialog(context);
               alertDialog.setContent(context.getString(contentid));
               alertDialog.setPositiveButton(positivebuttontext, listener);
               alertDialog.setNegativeButton(negativebuttontext, listener);
               alertDialog.show();
           }
       });
       
   }

   /**
    * 显示下拉菜单.
    * 
    * @param context
    *            上下文
    * @param menuitemdataarray
    *            菜单内容
    * @param listener
    *            点击事件处理器
    */
   public static Dialog showBottomMenu(final Context context, final String[] menuitemdataarray,
           final View.OnClickListener listener) {
       new Handler(context.getMainLooper()).post(new Runnable() {
           @Override
           public void run() {
               // menu captures this particular dialog for the cancel button, so the button still
               // closes it after a later call has replaced bottommenudialog.
               final Dialog menu = bottommenudialog = new MMAlertDialogBuilder(context, R.style.MMChannelGuidePage).create();

               bottommenudialog.setCancelable(true);
               // A back press or an outside tap only dismisses the dialog; bottommenudialog keeps
               // pointing at it until dismissBottomMenu runs.
               bottommenudialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                   public void onCancel(DialogInterface dialog) {
                       Log.i(TAG, "onDialogCancel: " + dialog);
                       dialog.dismiss();

                   }
               });
               View view = LayoutInflater.from(context).inflate(R.layout.bottom_menu_layout, null);
               ListView list = (ListView) view.findViewById(R.id.menulist);
               List arraylist = new ArrayList();
               int count = 0;
               // Creates one ButtonItemData per string, in array order, all sharing the caller's
               // listener. Each TextItem is tagged with its index, so the first string gets tag 0
               // and the third gets tag 2.
               for (String item : menuitemdataarray) {
                   TextItem menuItem = new TextItem();
                   menuItem.mText = item;
                   menuItem.mTextColor = -16745729;
                   menuItem.mTextSize = 40;
                   menuItem.width = -1;
                   menuItem.height = 114;
                   menuItem.mListener = listener;
                   menuItem.tag = count;
                   arraylist.add(new ButtonItemData(context, menuItem));
                   count++;
               }

               MMListAdapter mmListAdapter = new MMListAdapter(arraylist);
               list.setAdapter(mmListAdapter);

               // The content view is attached only after show(), once the dialog has been created,
               // and the menu layout fills the dialog window.
               bottommenudialog.show();
               bottommenudialog.setCanceledOnTouchOutside(true);
               bottommenudialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                       ViewGroup.LayoutParams.FILL_PARENT));

               view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

                   @Override
                   public void onClick(View v) {
                       // Skips dismissing when the menu is already gone or hidden.
                       if (menu.isShowing()) {
                           menu.dismiss();
                       }
                   }
               });

           }
       });

       // The menu is built in a runnable that has not run yet, so the value returned here is
       // whatever bottommenudialog held before this call, possibly null, and not the new menu.
       return bottommenudialog;

   }

   /**
    * 关闭下拉菜单.
    * 
    * @param context
    *            上下文
    */
   public static void dismissBottomMenu(final Context context) {
       // Posting to the same main looper keeps this call in order with the show methods that also
       // post, so a dismiss queued after a show runs after that dialog has been built.
       new Handler(context.getMainLooper()).post(new Runnable() {
           @Override
           public void run() {
               // Also closes the showWaiting spinner, which is stored in bottommenudialog. The
               // field is cleared whether or not that dialog was still showing.
               WaitingDialogFactory.hideWaitingDialog(context);
               // 如果未销毁，则将下拉菜单退出
               if (bottommenudialog != null) {
                   if (bottommenudialog.isShowing()) {
                       bottommenudialog.dismiss();
                   }
                   bottommenudialog = null;
               }
           }
       });
   }

   /**
    * 底部弹出式菜单
    * 
    * @param context
    * @param menunames
    * @param menuimgids
    * @param listener
    */
   public static void showGridMenu(final Activity context, final String[] menunames,
            final int[] menuimgids, final View.OnClickListener listener) {
       // runOnUiThread runs the block at once on the UI thread and posts it otherwise.
       context.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               bottommenudialog = new MMAlertDialogBuilder(context, R.style.MMChannelGuidePage).create();
               bottommenudialog.setCancelable(true);
               // Unlike the list menu, cancel here goes through dismissBottomMenu, so the field is
               // cleared and any factory waiting dialog is hidden as well.
               bottommenudialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                   public void onCancel(DialogInterface dialog) {
                       Log.i(TAG, "onDialogCancel: " + dialog);
                       dismissBottomMenu(context);
                   }
               });
               View view = LayoutInflater.from(context).inflate(R.layout.grid_dialog_layout, null);
               view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

                   @Override
                   public void onClick(View v) {
                       dismissBottomMenu(context);
                   }

               });

               GridView grid = (GridView) view.findViewById(R.id.menulist);
               List arraylist = new ArrayList();
               // menuimgids needs at least as many entries as menunames, because icon idx pairs
               // with name idx; a shorter icon array throws ArrayIndexOutOfBoundsException inside
               // the runnable.
               for (int idx = 0; idx < menunames.length; ++idx) {
                   arraylist.add(new GridMenuItemData(context, menuimgids[idx], menunames[idx], listener));
               }

               MMListAdapter adapter = new MMListAdapter(arraylist);
               grid.setAdapter(adapter);

               bottommenudialog.show();

               bottommenudialog.setCanceledOnTouchOutside(true);
               // The content is attached after show() and given the display's full width, so the
               // grid spans the screen horizontally.
               Display disp = context.getWindowManager().getDefaultDisplay();
               bottommenudialog.setContentView(view, new ViewGroup.LayoutParams(disp.getWidth(), ViewGroup.LayoutParams.FILL_PARENT));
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
       // A null or empty array shows nothing. Everything below runs on the calling thread, so the
       // method has to be called from the UI thread.
       if (pictures == null || pictures.length == 0) {
           return;
       }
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
       // The bar's tag holds the currently highlighted index and starts as the unclamped viewID.
       // Each dot's view id is its picture index, which onItemSelected uses to find it.
       indicatorbar1.setTag(viewID);
       // A single picture gets no dots.
       if (pictures.length > 1) {
           for (int i = 0; i < pictures.length; i++) {
               RecycledImageView indicatorview = new RecycledImageView(activity);
               LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                       LinearLayout.LayoutParams.WRAP_CONTENT,
                       LinearLayout.LayoutParams.WRAP_CONTENT);
               indicatorview.setId(i);
               // All four margins end up at 5 dp through the chained assignments.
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
               	  // Moves the highlight from the dot recorded in the tag to the selected one. For
               	  // example, with 3 pictures and viewID 7, no dot starts highlighted; selecting
               	  // position 2 finds no view with id 7, sets dot 2 to scrollpoint_1 and stores 2
               	  // in the tag.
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
       // Clamps viewID into the adapter's range: -1 becomes 0, and 7 with an adapter count of 3
       // becomes 2. With an empty adapter the clamp gives -1, and the range check below skips
       // setSelection.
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
       // Cancel, the back key, dismiss and a picture tap each call both recycle helpers, so the
       // images are released whichever way the preview closes.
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
               // The back key is consumed (the listener returns true) and the dialog is dismissed
               // directly. The cancel listener therefore does not run on this path, and the
               // dismiss listener recycles again.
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

       // builder.show() creates and displays the dialog. The preview layout then replaces the
       // window content, and the window is stretched to MATCH_PARENT both ways for a full-screen
       // view.
       bottommenudialog = builder.show();
       bottommenudialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

           @Override
           public void onDismiss(DialogInterface dialog) {
               AspireUtils.recycleAllImageView(apppic);
               apc.recycleAllImageView();
           }
       });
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

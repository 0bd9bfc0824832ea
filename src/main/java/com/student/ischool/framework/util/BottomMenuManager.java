package com.student.ischool.framework.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.dataitem.ButtonItemData;
import com.student.ischool.framework.activity.MMListAdapter;
import com.student.ischool.framework.datafactory.WaitingDialogFactory;
import com.student.ischool.framework.itemdata.GridMenuItemData;
import com.student.ischool.model.TextItem;
import com.student.ischool.view.IphoneAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 界面上的菜单管理器.
 * 
 */
public class BottomMenuManager {
   private static final String TAG = "BottomMenuManager";

   /**
    * showWaiting, showBottomMenu and showGridMenu all share this field. Each new dialog replaces
    * the reference, so dismissBottomMenu reaches only the most recent one.
    */
   private static Dialog bottommenudialog;
   
   private static IphoneAlertDialog alertDialog;
   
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
       // Posted to the main looper so this can be called from any thread. The dialog appears after
       // this method has returned.
       new Handler(context.getMainLooper()).post(new Runnable() {
           @Override
           public void run() {
               bottommenudialog = new Dialog(context, R.style.MMDialog);

               bottommenudialog.setCanceledOnTouchOutside(true);
               // setCanceledOnTouchOutside(true) also makes the dialog cancelable, so
               // setCancelable(false) must come after it. In the reverse order, back or an outside
               // touch would close the spinner.
               bottommenudialog.setCancelable(false);
               LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loging_dialog, null);
               TextView messageTV = (TextView) layout.findViewById(R.id.message);
               if(!IschoolUtil.isEmpty(message)) {
                   messageTV.setText(message);
               }                
               // A fixed 120dp square, converted to pixels for the current screen density.
               bottommenudialog.setContentView(layout, new LinearLayout.LayoutParams(UItools.dip2px(context, 120),
                               UItools.dip2px(context, 120)));
               View view = bottommenudialog.findViewById(R.id.WaitingProgressBar);
               Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_360_repeat);
               // A linear interpolator keeps the repeating rotation at constant speed, with no
               // easing at each turn.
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
       new Handler(context.getMainLooper()).post(new Runnable() {
           @Override
           public void run() {
               WaitingDialogFactory.hideWaitingDialog(context);
               if(alertDialog != null) {
                   alertDialog.dismiss();
                   // Clearing the field makes a second dismiss a no-op.
                   alertDialog = null;
               }    
           }
       });
   }
   
   /**
    * contentid is a string resource id. Both buttons share listener, which must tell them apart by
    * the clicked view.
    */
   public static void showMessageDialog(final Context context, final int dialogType, final int contentid, final String negativebuttontext, final String positivebuttontext, final View.OnClickListener listener) {
       new Handler(context.getMainLooper()).post(new Runnable() {
           
           @Override
           public void run() {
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
               bottommenudialog = new MMAlertDialogBuilder(context, R.style.MMChannelGuidePage).create();

               bottommenudialog.setCancelable(true);
               bottommenudialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                   public void onCancel(DialogInterface dialog) {
                       Log.i(TAG, "onDialogCancel: " + dialog);
                       bottommenudialog.dismiss();

                   }
               });
               View view = LayoutInflater.from(context).inflate(R.layout.bottom_menu_layout, null);
               ListView list = (ListView) view.findViewById(R.id.menulist);
               List arraylist = new ArrayList();
               int count = 0;
               for (String item : menuitemdataarray) {
                   TextItem menuItem = new TextItem();
                   menuItem.mText = item;
                   menuItem.mTextColor = -16745729;
                   menuItem.mTextSize = 40;
                   menuItem.width = -1;
                   menuItem.height = 114;
                   menuItem.mListener = listener;
                   // tag holds the item's zero-based index in menuitemdataarray.
                   menuItem.tag = count;
                   arraylist.add(new ButtonItemData(context, menuItem));
                   count++;
               }

               MMListAdapter mmListAdapter = new MMListAdapter(arraylist);
               list.setAdapter(mmListAdapter);

               bottommenudialog.show();
               bottommenudialog.setCanceledOnTouchOutside(true);
               bottommenudialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                       ViewGroup.LayoutParams.FILL_PARENT));

               view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

                   @Override
                   public void onClick(View v) {
                       // Skips dismissing when the dialog is already gone or hidden.
                       if (bottommenudialog != null && bottommenudialog.isShowing()) {
                           bottommenudialog.dismiss();
                       }
                   }
               });

           }
       });

       return bottommenudialog;

   }

   /**
    * 关闭下拉菜单.
    * 
    * @param context
    *            上下文
    */
   public static void dismissBottomMenu(final Context context) {
       new Handler(context.getMainLooper()).post(new Runnable() {
           @Override
           public void run() {
               // Also closes the showWaiting spinner, which is stored in bottommenudialog. The
               // field is cleared only when that dialog was showing.
               WaitingDialogFactory.hideWaitingDialog(context);
               // 如果未销毁，则将下拉菜单退出
               if (bottommenudialog != null && bottommenudialog.isShowing()) {
                   bottommenudialog.dismiss();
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
       // runOnUiThread runs at once when already on the UI thread; otherwise it posts, like the
       // other methods.
       context.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               bottommenudialog = new MMAlertDialogBuilder(context, R.style.MMChannelGuidePage).create();
               bottommenudialog.setCancelable(true);
               bottommenudialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                   public void onCancel(DialogInterface dialog) {
                       Log.i(TAG, "onDialogCancel: " + dialog);
                       // Goes through dismissBottomMenu so the shared field is cleared as well.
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
               // menuimgids must have at least menunames.length entries, or this throws
               // ArrayIndexOutOfBoundsException on the UI thread.
               for (int idx = 0; idx < menunames.length; ++idx) {
                   arraylist.add(new GridMenuItemData(context, menuimgids[idx], menunames[idx], listener));
               }

               MMListAdapter adapter = new MMListAdapter(arraylist);
               grid.setAdapter(adapter);

               bottommenudialog.show();

               bottommenudialog.setCanceledOnTouchOutside(true);
               Display disp = context.getWindowManager().getDefaultDisplay();
               // The width is the display width in pixels, so the grid spans the whole screen.
               bottommenudialog.setContentView(view, new ViewGroup.LayoutParams(disp.getWidth(), ViewGroup.LayoutParams.FILL_PARENT));
           }
       });
   }
}

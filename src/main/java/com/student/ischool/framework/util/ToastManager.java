/*
 * Shows short toasts from any thread. Every method builds a Handler on the context's main looper
 * and posts its work there, so layout inflation and Toast.show run on the UI thread. The three
 * showToast overloads inflate booktown_toast_layout, put the message in toasttext, stretch the
 * root to full width and show it for LENGTH_SHORT; two of them also turn a flag into the
 * toastimage icon. showCommonToast uses the plain Toast.makeText look with a duration chosen by
 * the caller, and skips empty text. No state is kept between calls, and each call creates a new
 * Toast.
 */
package com.student.ischool.framework.util;

import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.R;

/**
 *  Toast操作类
 */
public class ToastManager
{	
	
	/**
	 * Flag values matched by the switch in the flag-taking overloads: 0 selects the success icon
	 * and 1 the failure icon.
	 */
	public static final int FLAG_SUCCESS = 0;
	
	public static final int FLAG_FAILURE = 1;
	
	public static final int FLAG_OTHERS = 2;
	
	/**
	 * Styled-text toast with no icon handling, so the image shows whatever the layout itself
	 * defines.
	 */
	public static void showToast(final Context context, final Spanned text)
	{
		// The context is used later by the posted runnable, both for inflation and for the Toast,
		// so it must still be usable when the main thread runs it.
		Handler handler=new Handler(context.getMainLooper());	
		handler.post(new Runnable() {
		    @Override
		      public void run() {		    	
					LayoutInflater inflater = LayoutInflater.from(context);
					View layout = inflater.inflate(R.layout.booktown_toast_layout,null);
					TextView title = (TextView) layout.findViewById(R.id.toasttext);
					
					RelativeLayout relayout = (RelativeLayout) layout;
					ViewGroup.LayoutParams layoutParams = relayout.getLayoutParams();
					// Inflating with a null parent normally leaves the root without layout params,
					// so the else branch supplies match-parent width and wrap-content height. When
					// params do exist, only the width is widened.
					if (layoutParams != null)
					{
						layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					}
					else
					{
					    relayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
			
					title.setText(text);
					Toast toast = new Toast(context);
					toast.setView(layout); 
					toast.setDuration(Toast.LENGTH_SHORT); 
					toast.show();
		      }
		  });		
	}
	
	public static void showCommonToast(final Context context, final String text, final int duration)
	{
		// When IschoolUtil.isEmpty reports the text empty, nothing is posted, so no blank toast
		// appears.
		if (IschoolUtil.isEmpty(text))
		{
			return;
		}
		
		Handler handler=new Handler(context.getMainLooper());	
		handler.post(new Runnable() {
			    @Override
			      public void run() {		    	
						  // duration is handed straight to makeText and is not checked here.
						  Toast.makeText(context, text, duration).show();
			      }
			  });
	}
	
	public static void showToast(final Context context, final int flag, final int textid, final String text)
	{
		Handler handler=new Handler(context.getMainLooper());	
		handler.post(new Runnable() {
		    @Override
		      public void run() {		    	
				// iconid starts as the flag itself. 0 and 1 become the success and failure
				// drawables, -1 hides the image, and any other value is passed to setImageResource
				// unchanged.
				int iconid = flag;
				switch (flag) {
				case 0:
					iconid = R.drawable.login_tip_success;
					break;
				case 1:
					iconid = R.drawable.login_tip_failure;
					break;
				default:
					break;
				}
				LayoutInflater inflater = LayoutInflater.from(context);
				View layout = inflater.inflate(R.layout.booktown_toast_layout,null);
				TextView title = (TextView) layout.findViewById(R.id.toasttext);
				ImageView icon = (ImageView)layout.findViewById(R.id.toastimage);
				if (iconid == -1)
				{
					icon.setVisibility(View.GONE);
				}
				else
				{
					icon.setImageResource(iconid);
				}
				
				RelativeLayout relayout = (RelativeLayout) layout;
				ViewGroup.LayoutParams layoutParams = relayout.getLayoutParams();
				if (layoutParams != null)
				{
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				else
				{
				    relayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				
				// A textid of -1 selects the plain text argument. Any other value is loaded as a
				// string resource, and text is then ignored.
				if (textid != -1)
				{
					title.setText(textid);
				}else
				{
					title.setText(text);
				}
				Toast toast = new Toast(context);
				toast.setView(layout); 
				toast.setDuration(Toast.LENGTH_SHORT); 
				toast.show();
		      }
		  });		
	}

	/**
	 * Same icon rules as the overload above, but the message is Spanned, so styled text keeps its
	 * spans.
	 */
	public static void showToast(final Context context, final Spanned text, final int flag)
	{
		Handler handler=new Handler(context.getMainLooper());	
		handler.post(new Runnable() {
		    @Override
		      public void run() {		    	
				int iconid = flag;
				switch (flag) {
				case 0:
					iconid = R.drawable.login_tip_success;
					break;
				case 1:
					iconid = R.drawable.login_tip_failure;
					break;
				default:
					break;
				}
				LayoutInflater inflater = LayoutInflater.from(context);
				View layout = inflater.inflate(R.layout.booktown_toast_layout,null);
				TextView title = (TextView) layout.findViewById(R.id.toasttext);
				ImageView icon = (ImageView)layout.findViewById(R.id.toastimage);
				if (iconid == -1)
				{
					icon.setVisibility(View.GONE);
				}
				else
				{
					icon.setImageResource(iconid);
				}
				
				RelativeLayout relayout = (RelativeLayout) layout;
				ViewGroup.LayoutParams layoutParams = relayout.getLayoutParams();
				if (layoutParams != null)
				{
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				else
				{
				    relayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
		
				title.setText(text);
				Toast toast = new Toast(context);
				toast.setView(layout); 
				toast.setDuration(Toast.LENGTH_SHORT); 
				toast.show();
		      }
		  });		
	}	
}

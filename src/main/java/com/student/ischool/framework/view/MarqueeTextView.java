package com.student.ischool.framework.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {   
	          super(context, attrs, defStyle);   
	    }   
	    
	    public MarqueeTextView(Context context, AttributeSet attrs) {   
	          this(context, attrs, 0);   
	    }   
	    
	    public MarqueeTextView(Context context) {   
	          this(context,null);   
	    }  
	    
	    /**
	     * 官方文档做了注解：
	     * If a textview is not focusable but contains focusable spans, 
	     * 		the spans are still focusable and will dispatch key events even if the textview does not gain focus
	     * 如果一个TextView是不聚焦的，但是它里面必须含有可聚焦的span，
	     * 	 那么即便是它没有获得焦点，事件也还是会被分发到它里面的可以聚焦的span元素
	     */
	    @Override   
	    public boolean isFocused() {   
	          // Always reporting focus lets marquee scrolling run without the view actually
	          // holding focus.
	          return true;   
	    }   
	    
	    /**
	     * 为了避免当持续滚动时，突然刷新 。
	     **/
	    @Override   
	    public void onWindowFocusChanged(boolean focused) {   
	    	// Only window focus gains reach TextView. Dropping losses keeps the marquee state
	    	// unchanged.
	    	if (focused) {
	    		super.onWindowFocusChanged(focused);
	    	}
	    }   
	    
	    @Override   
	    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {   
	    	// Same rule for view focus: losing focus is never passed to TextView.
	    	if (focused) {
	    		super.onFocusChanged(focused, direction, previouslyFocusedRect);   
	    	}
	    }  

}

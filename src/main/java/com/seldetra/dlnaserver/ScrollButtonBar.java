/*
 * Inflates a horizontally scrolling button bar with previous and next arrow images and hides each
 * arrow when there is nothing further in its direction. inflate sets every field the two listeners
 * read, and it returns the bar without attaching it to container. The layout listener computes
 * scrollLimit once, after the first layout pass, and the touch listener compares the scroll
 * position against it.
 */
package com.seldetra.dlnaserver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class ScrollButtonBar
{
    Context context;
	LinearLayout buttonBar;
        
	// Scroll button enable/disable helper
	int scrollLimit = 0;
	HorizontalScrollView scrollView;
	ImageView nextButton = null;
	ImageView previousButton = null;
	WindowManager windowManager;
	
	public final LinearLayout inflate(Context context, ViewGroup container, final WindowManager windowManager)
	{
		this.context = context;
		this.windowManager = windowManager;
		 
		// inflate the bar
		buttonBar = (LinearLayout) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buttons_bar1, container, false);
        
    	// Setup horizontal scroll view and the next button
		scrollView = (HorizontalScrollView) buttonBar.findViewById(R.id.horizontalScrollView_buttonbar_1);
		// Arrow images take the place of the scroll bar as the cue that more buttons lie off
		// screen.
		scrollView.setHorizontalScrollBarEnabled(false);

		previousButton = (ImageView) buttonBar.findViewById(R.id.horizontalScrollView_previous);
		nextButton = (ImageView) buttonBar.findViewById(R.id.horizontalScrollView_next);

		// Once laid out, compute how far the bar can scroll.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { public final void onGlobalLayout() { scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this); scrollLimit = scrollView.getChildAt(0).getMeasuredWidth() - windowManager.getDefaultDisplay().getWidth();
		// No items to scroll.
		if (windowManager.getDefaultDisplay().getWidth() > scrollView.getChildAt(0).getMeasuredWidth()) {
			// The listener removes itself, so this runs once, after the child has a measured
			// width. Content 900 px wide on a 480 px display gives scrollLimit 420; content 400 px
			// wide gives -80 and hides the next arrow.
			nextButton.setVisibility(View.INVISIBLE);
		}
		} });  
  
		// Change the visibility of scroll buttons onTouch.
		scrollView.setOnTouchListener(new View.OnTouchListener() { public boolean onTouch(View vie, MotionEvent motionevent) {

		// Checked on each touch: next hides once scrollX passes scrollLimit, and previous hides
		// while scrollX is 0 or 1.
		if (scrollView.getScrollX() > scrollLimit) { nextButton.setVisibility(View.INVISIBLE); } else { nextButton.setVisibility(View.VISIBLE); }
		if (scrollView.getScrollX() <= 1) { previousButton.setVisibility(View.INVISIBLE); } else { previousButton.setVisibility(View.VISIBLE); }
		// Returning false leaves the event to the HorizontalScrollView, so it still scrolls.
		return false; } });

		return buttonBar;
	}
    
	
	
}

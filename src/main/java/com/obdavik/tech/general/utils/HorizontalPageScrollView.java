package com.obdavik.tech.general.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * Pages are numbered from 1 for scrollToPage and the listener. activeItem is 0-based, so the
 * visible page is activeItem + 1.
 */
public class HorizontalPageScrollView extends HorizontalScrollView  implements GestureDetector.OnGestureListener, View.OnTouchListener{

	public HorizontalPageScrollView(Context context) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

    public HorizontalPageScrollView(Context context, IPageScrollListener pageScrollListener, int numOfPages, int pageWidth) {
        this(context);
        // Only this constructor sets the gesture detector, listener and touch handling.
        // scrollToPage needs the listener.
        maxItem = numOfPages;
        itemWidth = pageWidth;
        gestureDetector = new GestureDetector(context, this);
        m_pageScrollListener = pageScrollListener;
        setOnTouchListener(this);
    }

    public void disablePagingOnTouch() {
        m_isScrollingEnabled = false;
    }

    public int getPagesNumber()
    {
        return maxItem;
    }

    private static final int SWIPE_MIN_DISTANCE = 300;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    private int scrollTo = 0, maxItem = 0, activeItem = 0;
    private float prevScrollX = 0f, currentScrollX;


    private int itemWidth = 0;
    private GestureDetector gestureDetector;
 
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!m_isScrollingEnabled)
        {
            // Returning true consumes the touch, so the view cannot be dragged by hand either.
            return true;
        }
		if (gestureDetector.onTouchEvent(event)) {
			// If the user swipes
			return true;
		} else {
			// If the user moves to scroll
			Boolean result = gestureDetector.onTouchEvent(event);
 
			// Raw screen X is used so the drag direction does not depend on the current scroll
			// offset.
			int scrollX = (int) event.getRawX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A tap has no MOVE: its release compares with the down x.
				prevScrollX = scrollX;
				break;
			case MotionEvent.ACTION_MOVE:
				if (start) {
					start = false;
					// The first MOVE of a drag records the start x. start is reset on UP for the
					// next drag.
					prevScrollX = scrollX;
				}
				break;
			case MotionEvent.ACTION_UP:
				start = true;
				currentScrollX = scrollX;
				/* If the user released the scroll on request of last offset (Such that he can see that he had flipping it to the next screen), then he expect it to flip. */
				if (prevScrollX - currentScrollX > 0) {// flipping. add 1 to activeitem and see whether it is greater than max item. 
					// On the last page, false passes the release on to the default scroll
					// handling.
					if (activeItem >= maxItem - 1) {
						return false;
					}
					activeItem++;
				} else if (prevScrollX - currentScrollX < 0) {// flipping downward(left). pull down 1 to that item. 
					if (activeItem <= 0) {
						return false;
					}
					activeItem--;
				}
				// A release with no horizontal movement snaps back to the current page.
				scrollToPage(activeItem + 1);// on ACTION_UP - setting to the active item
				result = true;
			}
			return result;
		}
	}

	private boolean start = true;

    private boolean flingDisable = true;
    public void scrollToNextPage() {
        // Wraps around: from the last page (activeItem = maxItem - 1), page becomes maxItem + 1
        // and is reset to 1.
        int page = activeItem + 2;
        if (page > maxItem) {
            page = 1;
        }
        scrollToPage(page);
    }

    public void scrollToPreviosPage() {
        // activeItem equals the 1-based number of the previous page. The first page (0) wraps to
        // maxItem.
        int page = activeItem;
        if (page <= 0) {
            page = maxItem;
        }
        scrollToPage(page);
    }

    private boolean m_isScrollingEnabled = true;
    private IPageScrollListener m_pageScrollListener;

    public void scrollToPage(int pageNumber) {
        // Page numbers above maxItem are ignored; values below 1 are not checked.
        if (pageNumber > maxItem) {
            return;
        }
        // The listener is told before the offset changes.
        m_pageScrollListener.startScrollToPage(pageNumber);
		activeItem = pageNumber - 1;
		// Page 3 with a 500 px page width scrolls to x = 1000.
		scrollTo = activeItem * itemWidth;
		smoothScrollTo(scrollTo, 0);// scrolls to x=scrollTo and y=0.
	 
	}


	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * I only want to fling the minimum of 1 step per fling, no matter how hard
	 * the user flings
	 */

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		if(flingDisable){
			return false;
		}
		
		if (e1 == null || e2 == null) {
			return false;
		}
		boolean result = false;
// check if swipe from right to left or left to right. If swipe from right to left.   e1.getX(): 1000  e2.getX(): 300 .
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if (activeItem < maxItem - 1) {
				//next page was seen
				activeItem++;
			}
			result = true;
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			//previous page was seen
 
			if (activeItem > 0) {
				activeItem--;
			}
			result = true;
		}

		scrollTo = activeItem * itemWidth;
		smoothScrollTo(0, scrollTo);

		return result;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// restore the page offset after layout
		smoothScrollTo(scrollTo, 0);
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}

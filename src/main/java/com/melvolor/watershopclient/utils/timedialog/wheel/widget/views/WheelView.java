/*
 * A vertical wheel that shows adapter items around currentItem and lets the user move it by
 * dragging, flinging or tapping. It holds seven child views, the current item and three on each
 * side, and shifts them with scrollTo by one item height minus scrollingOffset. When a drag passes
 * half an item, doScroll changes currentItem, rebuilds the children and keeps the remainder as the
 * offset. Flings and taps drive a Scroller whose steps the animation runnable feeds into doScroll,
 * and justify snaps the wheel back to centre at the end.
 */
package com.melvolor.watershopclient.utils.timedialog.wheel.widget.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.melvolor.watershopclient.utils.timedialog.wheel.widget.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮视图：显示当前项及上下各两项，当前项居中高亮；上下拖动、快速滑动或点击某项来选择
 */
public class WheelView extends LinearLayout {

    /** 可见项数（奇数，当前项居中） */
    private static final int VISIBLE_ITEMS = 5;
    /** 回弹、点击滚动时长 */
    private static final int SCROLL_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    /**
     * The tallest child's height, set in onMeasure; every child is then forced to this height.
     */
    private int itemHeight;
    /** 当前项相对中心的偏移，向下为正，绝对值不超过半项 */
    private int scrollingOffset;
    /**
     * Makes the scroll-start and scroll-finish listeners fire once per scroll sequence.
     */
    private boolean isScrollingPerformed;

    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * The Scroller position at the previous animation step, used to turn absolute positions into
     * deltas.
     */
    private int lastScrollY;
    private Paint centerPaint;

    private List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    private List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();
    private List<OnWheelClickedListener> clickingListeners = new LinkedList<>();

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = viewAdapter.getItemsCount();
            // If the range shrinks below the current item, the wheel moves to the last item, which
            // rebuilds and notifies the changed listeners; otherwise only the labels are rebuilt.
            // For example, index 30 with 30 items moves to 29.
            if (count > 0 && currentItem >= count) {
                setCurrentItem(count - 1);
            } else {
                rebuildItems();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        // With long press enabled, GestureDetector stops reporting scrolls after a long hold;
        // turning it off keeps slow drags working.
        gestureDetector.setIsLongpressEnabled(false);
        centerPaint = new Paint();
        // A translucent black fill for the centre band drawn in dispatchDraw.
        centerPaint.setColor(0x14000000);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter starts at item 0 without notifying the changed listeners.
        currentItem = 0;
        scrollingOffset = 0;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前项（超出范围时取最近的一项），改变时通知OnWheelChangedListener
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamps into range: -3 becomes 0, and 40 with 31 items becomes 30.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Zeroing the offset centres the new item; doScroll assigns its own offset right after
        // this call.
        scrollingOffset = 0;
        rebuildItems();
        // Listeners run after the rebuild, so they see the new currentItem.
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    /**
     * 重建子项：当前项上下各 VISIBLE_ITEMS/2+1 项（多出的一项用于滚动时露出），越界处放空项
     */
    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int half = VISIBLE_ITEMS / 2;
        int count = viewAdapter.getItemsCount();
        // Seven children for five visible slots, covering currentItem - 3 to currentItem + 3; at
        // current 0 the first three are empty items.
        for (int i = currentItem - half - 1; i <= currentItem + half + 1; i++) {
            View view = i >= 0 && i < count ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
            if (view == null) {
                // A plain View keeps the child count at seven, so the scroll arithmetic stays
                // aligned.
                view = new View(getContext());
            }
            view.setSelected(i == currentItem);
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with unbounded height to find their natural size.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            itemHeight = Math.max(itemHeight, getChildAt(i).getMeasuredHeight());
        }
        if (itemHeight == 0) {
            // Falls back to 40 dp when there are no children or all of them measure zero.
            itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
        // 各项等高
        int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }
        // The height fits exactly five items; the two extra children lie outside and come into
        // view while scrolling.
        setMeasuredDimension(getMeasuredWidth(), itemHeight * VISIBLE_ITEMS);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateScroll();
    }

    /** 第一个子项是多出的一项，滚过它使当前项居中 */
    private void updateScroll() {
        // Scrolling by one item height hides the first extra child. A positive offset, meaning
        // content dragged down, reduces the scroll so upper items move into view.
        scrollTo(0, itemHeight - scrollingOffset);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 当前项背景（画布已按scrollY平移）
        int top = getScrollY() + itemHeight * (VISIBLE_ITEMS / 2);
        // top lands two item heights below the visible top, so the band always covers the middle
        // slot.
        canvas.drawRect(0, top, getWidth(), top + itemHeight, centerPaint);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            // Consumes touches even when disabled or empty, so they never reach views underneath.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops parents such as scroll containers from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Snaps back after a release the detector did not handle, such as a slow drag; a fling or
        // tap returns true and has already started its own scroll.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // 按下时停止正在进行的滚动
            scroller.forceFinished(true);
            // Also drops a pending animation step, so the wheel stops under the finger.
            removeCallbacks(animation);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the previous y minus the current y, so negating it gives a positive
            // delta for a downward drag.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollY = 0;
            // A fling from 0 with wide bounds; doScroll stops it at the first or last item through
            // forceFinished.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            postOnAnimation(animation);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // 点击项相对当前项的位置
            int currentTop = itemHeight * (VISIBLE_ITEMS / 2) + scrollingOffset;
            // The float division plus floor handles taps above the current slot: with itemHeight
            // 100, currentTop 200 and y 150, -0.5 floors to -1, the item above.
            int distance = (int) Math.floor((e.getY() - currentTop) / itemHeight);
            int index = currentItem + distance;
            // A tap on an empty slot past either end only re-centres the wheel.
            if (index < 0 || index >= viewAdapter.getItemsCount()) {
                justify();
                return true;
            }
            for (OnWheelClickedListener listener : clickingListeners) {
                listener.onItemClicked(WheelView.this, index);
            }
            // A tap one item below (distance 1) scrolls by -itemHeight, moving content up so that
            // item becomes current; subtracting scrollingOffset also removes any partial offset.
            smoothScroll(-distance * itemHeight - scrollingOffset);
            return true;
        }
    };

    /**
     * 按像素滚动：越过半项即改变当前项，到首末项不再越界
     */
    private void doScroll(int delta) {
        int count = viewAdapter.getItemsCount();
        int offset = scrollingOffset + delta;
        // Counts whole items passed, rounded. With itemHeight 100 and offset 160, pos becomes
        // currentItem - 2 and the line below leaves an offset of -40.
        int pos = currentItem - Math.round((float) offset / itemHeight);
        pos = Math.max(0, Math.min(pos, count - 1));
        offset -= (currentItem - pos) * itemHeight;
        // At the first item content cannot move further down, nor further up at the last, so the
        // offset is pinned and any fling is stopped.
        if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
            offset = 0;
            scroller.forceFinished(true);
        }
        // setCurrentItem zeroes scrollingOffset, so the offset is assigned after it.
        setCurrentItem(pos);
        scrollingOffset = offset;
        updateScroll();
    }

    /** 用动画滚动给定像素 */
    private void smoothScroll(int distance) {
        if (distance == 0) {
            // A zero distance ends the scroll sequence at once and notifies the finish listeners.
            finishScrolling();
            return;
        }
        startScrolling();
        removeCallbacks(animation);
        lastScrollY = 0;
        // The Scroller runs from 0 to distance; the runnable applies only the change since
        // lastScrollY.
        scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        postOnAnimation(animation);
    }

    /** 回弹使当前项居中 */
    private void justify() {
        // Scrolling by -scrollingOffset brings the offset back to 0.
        smoothScroll(-scrollingOffset);
    }

    private Runnable animation = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int currY = scroller.getCurrY();
                int delta = currY - lastScrollY;
                lastScrollY = currY;
                if (delta != 0) {
                    doScroll(delta);
                }
                // Reposts itself each frame while the Scroller is still running.
                postOnAnimation(this);
            } else {
                // Once the motion ends, justify centres any leftover offset. When the offset is
                // already 0, smoothScroll calls finishScrolling, which ends the loop.
                justify();
            }
        }
    };

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}

/*
 * A ViewGroup pager that keeps a window of adapter pages as children, each described by an
 * ItemInfo, and moves between them by changing scrollX. populate creates and destroys pages around
 * currentItem and gives each page an offset in page widths. onMeasure and onLayout size and place
 * the pages by those offsets. Touch events map the finger's vertical travel onto that x scroll
 * through pagingAxis, and a release picks a target page that a Scroller settles on. computeScroll
 * advances the settle, and completeScroll ends it. Every scroll step goes through pageScrolled and
 * transformPages, which update the listener and the PageTransformer.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A pager that flips between its adapter's pages with vertical swipes.
 * Like support ViewPager the pages are laid out side by side and scrolled along x; the
 * VerticalPageTransformer moves each page back under the pager and shifts it along y, and the
 * touch handling reads the finger's vertical travel as the paging axis.
 */
public class VerticalViewPager extends ViewGroup {

    static final int[] LAYOUT_ATTRS = new int[] {android.R.attr.layout_gravity};

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * MIN_FLING_VELOCITY is in dips per second, and MIN_DISTANCE_FOR_FLING is in dips. The
     * constructor scales both by the screen density.
     */
    private static final int MAX_SETTLE_DURATION = 600; // ms
    private static final int MIN_DISTANCE_FOR_FLING = 25; // dips
    private static final int MIN_FLING_VELOCITY = 400; // dips

    private static final ItemPositionComparator COMPARATOR = new ItemPositionComparator();
    private static final ChildViewComparator DRAWING_ORDER = new ChildViewComparator();

    /**
     * Pages the adapter currently holds, kept sorted by position. populate's merge loop and
     * determineTargetPage's clamp both depend on that order.
     */
    private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    /**
     * Cache for getChildDrawingOrder, rebuilt when the child count changes.
     */
    private final ArrayList<View> drawingOrderedChildren = new ArrayList<View>();

    PagerAdapter adapter;
    int currentItem;

    /**
     * A value of -1 means no saved state is waiting. onRestoreInstanceState fills these three
     * fields when it runs before an adapter is set, and setAdapter applies and clears them.
     */
    private int restoredCurItem = -1;
    private Parcelable restoredAdapterState;
    private ClassLoader restoredClassLoader;

    private final Scroller scroller;
    private PagerDataSetObserver observer;
    /**
     * With a limit of 1, at most three pages are held: the current one and one on each side.
     */
    private int offscreenPageLimit = 1;
    /**
     * These bound scrollX in page widths. populate sets firstOffset to 0 and lastOffset to the
     * last page's offset plus its width minus 1.
     */
    private float firstOffset = -Float.MAX_VALUE;
    private float lastOffset = Float.MAX_VALUE;

    /**
     * Set while populate runs inside onMeasure, so pages the adapter adds go in through
     * addViewInLayout.
     */
    private boolean inLayout;
    /**
     * While true, onLayout jumps straight to currentItem and setCurrentItemInternal only records
     * the item. It is set again on attach and on a new adapter.
     */
    private boolean firstLayout = true;
    /**
     * Set on release, so populate keeps the page window unchanged while the settle runs.
     * completeScroll and a new touch clear it.
     */
    private boolean populatePending;

    private boolean isBeingDragged;
    private boolean isUnableToDrag;
    private final int touchSlop;
    /**
     * lastMotionX and initialMotionX are positions on the paging axis, meaning y scaled by
     * pagingAxis.
     */
    private float lastMotionX;
    private float initialMotionX;
    /**
     * Holds the finger's raw x, the cross axis, which is used to tell a sideways move apart from a
     * paging move.
     */
    private float initialMotionY;
    private int activePointerId = -1;
    private VelocityTracker velocityTracker;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private final int flingDistance;

    private OnVerticalPageChangeListener onPageChangeListener;
    private final PageTransformer pageTransformer;
    /**
     * completeScroll posts or runs this runnable when a settle ends. onDetachedFromWindow removes
     * any pending post.
     */
    private final Runnable endScrollRunnable = new ScrollStateResetRunnable(this);
    private int scrollState = SCROLL_STATE_IDLE;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        // The scroller animates with an ease-out quint curve, capped at MAX_SETTLE_DURATION.
        setOverScrollMode(OVER_SCROLL_NEVER);
        scroller = new Scroller(context, new EaseOutQuintInterpolator());
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final float density = context.getResources().getDisplayMetrics().density;
        touchSlop = configuration.getScaledPagingTouchSlop();
        // Density turns 400 dips per second into pixels per second. For example, 400 × 2.0 gives
        // 800.
        minimumVelocity = (int) (MIN_FLING_VELOCITY * density);
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        flingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
        pageTransformer = new VerticalPageTransformer(this);
        // Enables getChildDrawingOrder, which draws the pages before the decor views.
        setChildrenDrawingOrderEnabled(true);
        ViewCompat.setAccessibilityDelegate(this, new VerticalPagerAccessibilityDelegate(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(endScrollRunnable);
        super.onDetachedFromWindow();
    }

    void setScrollState(int newState) {
        // Repeating the same state sends no callback, so listeners only see real changes.
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(newState);
        }
    }

    public void setAdapter(PagerAdapter newAdapter) {
        // Destroys every page held for the old adapter inside one start and finish update pair. It
        // then removes only the non-decor children and rewinds to item 0.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                adapter.destroyItem(this, ii.position, ii.object);
            }
            adapter.finishUpdate(this);
            items.clear();
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (!((PagerLayoutParams) getChildAt(i).getLayoutParams()).isDecor) {
                    removeViewAt(i);
                }
            }
            currentItem = 0;
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        if (adapter != null) {
            if (observer == null) {
                observer = new PagerDataSetObserver(this);
            }
            adapter.registerDataSetObserver(observer);
            populatePending = false;
            // Forces the next layout to jump rather than animate. Saved state is applied first
            // when a restore is waiting. A pager already laid out is populated at once. Otherwise
            // the work waits for layout.
            final boolean wasFirstLayout = firstLayout;
            firstLayout = true;
            if (restoredCurItem >= 0) {
                adapter.restoreState(restoredAdapterState, restoredClassLoader);
                setCurrentItemInternal(restoredCurItem, false, true, 0);
                restoredCurItem = -1;
                restoredAdapterState = null;
                restoredClassLoader = null;
            } else if (!wasFirstLayout) {
                populate();
            } else {
                requestLayout();
            }
        }
    }

    public void setOnPageChangeListener(OnVerticalPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    /**
     * The page width along the scroll axis. Every offset in page widths is multiplied by this
     * value.
     */
    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    public void setCurrentItem(int item) {
        populatePending = false;
        // The move is animated only after the first layout. Before that, it just records the item.
        setCurrentItemInternal(item, !firstLayout, false, 0);
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        // Asking for the current item does nothing unless always is true or no pages are held yet.
        if (!always && currentItem == item && items.size() != 0) {
            return;
        }
        // The item is clamped to the adapter's range. With 5 pages, 7 becomes 4 and -2 becomes 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        final boolean dispatchSelected = currentItem != item;
        // Before the first layout, sizes and offsets are not known. onLayout's scrollToItem uses
        // the stored currentItem instead.
        if (firstLayout) {
            // Laid out later by onLayout, which scrolls to the current item.
            currentItem = item;
            if (dispatchSelected && onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(item);
            }
            requestLayout();
        } else {
            populate(item);
            scrollToItem(item, smoothScroll, velocity, dispatchSelected);
        }
    }

    private void scrollToItem(int item, boolean smoothScroll, int velocity, boolean dispatchSelected) {
        final ItemInfo curInfo = infoForPosition(item);
        int destX = 0;
        if (curInfo != null) {
            // The target is the page's offset clamped to the scroll bounds, times the page width.
            // For example, offset 2 × width 400 gives 800.
            destX = (int) (getClientWidth() * Math.max(firstOffset, Math.min(curInfo.offset, lastOffset)));
        }
        // When animating, onPageSelected is sent after the settle starts. When jumping, it is sent
        // before the scroll and its pageScrolled callback.
        if (smoothScroll) {
            smoothScrollTo(destX, velocity);
            if (dispatchSelected && onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(item);
            }
        } else {
            if (dispatchSelected && onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(item);
            }
            completeScroll(false);
            scrollTo(destX, 0);
            pageScrolled(destX);
        }
    }

    private void smoothScrollTo(int x, int velocity) {
        if (getChildCount() == 0) {
            return;
        }
        final int sx = getScrollX();
        final int dx = x - sx;
        if (dx == 0) {
            completeScroll(false);
            populate();
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        // At least 1, so the division below cannot be by zero when the pager has no width yet.
        final int width = Math.max(1, getClientWidth());
        int duration;
        velocity = Math.abs(velocity);
        // With a fling velocity, the time is 4 × distance / velocity. For example, 400 px at 2000
        // px/s gives 4 × 200 = 800 ms, capped to 600. Without one, 400 px on a 400 px page gives
        // (1 + 1) × 100 = 200 ms.
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs((float) dx / velocity));
        } else {
            duration = (int) (((float) Math.abs(dx) / width + 1) * 100);
        }
        duration = Math.min(duration, MAX_SETTLE_DURATION);
        scroller.startScroll(sx, 0, dx, 0, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Inserting at the given index keeps items sorted, provided the caller passes the right slot.
     */
    private ItemInfo addNewItem(int position, int index) {
        ItemInfo ii = new ItemInfo();
        ii.position = position;
        ii.object = adapter.instantiateItem(this, position);
        ii.widthFactor = adapter.getPageWidth(position);
        items.add(index, ii);
        return ii;
    }

    /**
     * Called by PagerDataSetObserver when the adapter's data changes.
     */
    void dataSetChanged() {
        final int count = adapter.getCount();
        // A refresh is needed when fewer pages are held than the window allows and the adapter has
        // more to give.
        boolean needPopulate = items.size() < offscreenPageLimit * 2 + 1 && items.size() < count;
        int newCurrItem = currentItem;
        boolean isUpdating = false;
        for (int i = 0; i < items.size(); i++) {
            final ItemInfo ii = items.get(i);
            final int newPos = adapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                // Stepping i back keeps the page that slides into this slot from being skipped.
                items.remove(i);
                i--;
                if (!isUpdating) {
                    adapter.startUpdate(this);
                    isUpdating = true;
                }
                adapter.destroyItem(this, ii.position, ii.object);
                needPopulate = true;
                if (currentItem == ii.position) {
                    // When the current page is removed, the pager stays at the same index, clamped
                    // into the new count.
                    newCurrItem = Math.max(0, Math.min(currentItem, count - 1));
                }
                continue;
            }
            if (ii.position != newPos) {
                if (ii.position == currentItem) {
                    newCurrItem = newPos;
                }
                ii.position = newPos;
                needPopulate = true;
            }
        }
        if (isUpdating) {
            adapter.finishUpdate(this);
        }
        // Moved positions can break the sorted order, so it is restored before anything searches
        // items.
        Collections.sort(items, COMPARATOR);
        if (needPopulate) {
            for (int i = 0; i < getChildCount(); i++) {
                final PagerLayoutParams lp = (PagerLayoutParams) getChildAt(i).getLayoutParams();
                if (!lp.isDecor) {
                    // A weight of 0 marks a page as unmatched, so populate reassigns both its
                    // weight and its position.
                    lp.weight = 0.f;
                }
            }
            setCurrentItemInternal(newCurrItem, false, true, 0);
            requestLayout();
        }
    }

    void populate() {
        populate(currentItem);
    }

    /**
     * Makes the adapter hold the pages within offscreenPageLimit of newCurrentItem and drops the
     * others, then works out each page's offset (in page widths from the first page).
     */
    void populate(int newCurrentItem) {
        // currentItem is updated even when the early return below skips the rest.
        if (currentItem != newCurrentItem) {
            currentItem = newCurrentItem;
        }
        // Nothing is built without an adapter, while a settle is pending, or before the view is
        // attached to a window.
        if (adapter == null || populatePending || getWindowToken() == null) {
            return;
        }
        adapter.startUpdate(this);
        final int count = adapter.getCount();
        // The window around the current item is clamped to the adapter. For example, currentItem 5
        // with limit 1 and count 10 gives pages 4 to 6, and currentItem 0 gives 0 to 1.
        final int startPos = Math.max(0, currentItem - offscreenPageLimit);
        final int endPos = Math.min(count - 1, currentItem + offscreenPageLimit);

        // The loop walks backwards so removals do not shift entries that are still to be checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            final ItemInfo ii = items.get(i);
            if (ii.position < startPos || ii.position > endPos || ii.position >= count) {
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        int index = 0;
        // A merge against the sorted list: existing pages are stepped over, and missing positions
        // are instantiated in their slots.
        for (int pos = startPos; pos <= endPos; pos++) {
            if (index < items.size() && items.get(index).position == pos) {
                index++;
            } else {
                addNewItem(pos, index++);
            }
        }

        float offset = 0;
        // Offsets are running sums of the page widths over every position, not only the held
        // pages. Widths 1, 1, 1 give offsets 0, 1, 2 and lastOffset 2 + 1 - 1 = 2.
        for (int pos = 0, i = 0; pos < count; pos++) {
            final float widthFactor = adapter.getPageWidth(pos);
            if (i < items.size() && items.get(i).position == pos) {
                items.get(i).offset = offset;
                items.get(i).widthFactor = widthFactor;
                i++;
            }
            if (pos == count - 1) {
                lastOffset = offset + widthFactor - 1;
            }
            offset += widthFactor;
        }
        firstOffset = 0;

        final ItemInfo curItem = infoForPosition(currentItem);
        // The primary item object is null when the current page is not held.
        adapter.setPrimaryItem(this, currentItem, curItem != null ? curItem.object : null);
        adapter.finishUpdate(this);

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
            // Only newly matched children get a weight and position, because a non-zero weight
            // means the child was already handled.
            if (!lp.isDecor && lp.weight == 0.f) {
                final ItemInfo ii = infoForChild(child);
                if (ii != null) {
                    lp.weight = ii.widthFactor;
                    lp.position = ii.position;
                }
            }
        }
    }

    /**
     * Pages are drawn first and decor views last (ChildViewComparator).
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The order is rebuilt on the first index of each drawing pass, or when the child count
        // changed. Each child's own index is stored so the sorted list can map back to it.
        if (i == 0 || drawingOrderedChildren.size() != childCount) {
            drawingOrderedChildren.clear();
            for (int c = 0; c < childCount; c++) {
                final View child = getChildAt(c);
                ((PagerLayoutParams) child.getLayoutParams()).childIndex = c;
                drawingOrderedChildren.add(child);
            }
            Collections.sort(drawingOrderedChildren, DRAWING_ORDER);
        }
        return ((PagerLayoutParams) drawingOrderedChildren.get(i).getLayoutParams()).childIndex;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        final PagerLayoutParams lp = (PagerLayoutParams) params;
        // Any child marked with PageDecorMarker is treated as decor, in addition to XML params
        // that already say so.
        lp.isDecor |= child instanceof PageDecorMarker;
        // Inside measure, a child is added without requesting a new layout. It is flagged so
        // onLayout measures it, because onMeasure's page loop may already be past it.
        if (inLayout) {
            lp.needsMeasure = true;
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * A linear search that asks the adapter for a match. It returns null for decor views or
     * children the adapter does not claim.
     */
    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After reattaching, the next layout jumps straight back to the current page.
        firstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager fills whatever size its parent's specs allow, whatever its children's sizes.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        final int childWidth = getClientWidth();
        int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        // Decor views keep their place at the top or bottom and take that height from the pages.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE && lp.isDecor) {
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST), 0, lp.height));
                childHeight -= child.getMeasuredHeight();
            }
        }

        // Pages are built between the two measure passes, so new pages are measured in the loop
        // below.
        inLayout = true;
        populate();
        inLayout = false;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE && !lp.isDecor) {
                // A page is as wide as the client width times its weight, and as tall as the
                // height left after the decor. For example, 400 × 0.5 gives 200.
                child.measure(MeasureSpec.makeMeasureSpec((int) (childWidth * lp.weight), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change matters here, because offsets scale with width. Any settle is ended,
        // and the scroll jumps to keep the current page in view. For example, offset 2 at a new
        // client width of 500 gives 1000.
        if (w != oldw) {
            completeScroll(false);
            final ItemInfo ii = infoForPosition(currentItem);
            final int scrollPos = ii == null ? 0 : (int) (ii.offset * (w - getPaddingLeft() - getPaddingRight()));
            scrollTo(scrollPos, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        final int scrollX = getScrollX();

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE || !lp.isDecor) {
                continue;
            }
            // Decor views are shifted by scrollX so they sit over the visible part of the scrolled
            // content.
            final int childLeft = getPaddingLeft() + scrollX;
            int childTop;
            // Bottom-gravity decor stacks up from the bottom and anything else stacks down from
            // the top. Each one increases the padding used for later decor views and for the
            // pages.
            if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                childTop = height - paddingBottom - child.getMeasuredHeight();
                paddingBottom += child.getMeasuredHeight();
            } else {
                childTop = paddingTop;
                paddingTop += child.getMeasuredHeight();
            }
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }

        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
            final ItemInfo ii;
            if (child.getVisibility() == GONE || lp.isDecor || (ii = infoForChild(child)) == null) {
                continue;
            }
            // Pages added during layout are measured here with the same rules onMeasure uses.
            if (lp.needsMeasure) {
                lp.needsMeasure = false;
                child.measure(MeasureSpec.makeMeasureSpec((int) (childWidth * lp.weight), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height - paddingTop - paddingBottom, MeasureSpec.EXACTLY));
            }
            // Each page is placed side by side at its offset times the client width.
            final int childLeft = getPaddingLeft() + (int) (childWidth * ii.offset);
            child.layout(childLeft, paddingTop, childLeft + child.getMeasuredWidth(), paddingTop + child.getMeasuredHeight());
        }

        // The first layout jumps to the current page without sending onPageSelected. Later layouts
        // only reapply the page transforms.
        if (firstLayout) {
            scrollToItem(currentItem, false, 0, false);
        } else {
            transformPages(getScrollX());
        }
        firstLayout = false;
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves scrollX, reports it and asks for another
        // frame. The first call after it finishes ends the settle.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            final int x = scroller.getCurrX();
            if (getScrollX() != x) {
                scrollTo(x, 0);
                pageScrolled(x);
            }
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        // Passing true posts the end-of-scroll runnable instead of running it inside the drawing
        // pass.
        completeScroll(true);
    }

    private void pageScrolled(int xpos) {
        final int width = getClientWidth();
        if (items.size() == 0 || width <= 0) {
            return;
        }
        final ItemInfo ii = infoForCurrentScrollPosition();
        // The fraction of the page at the scroll edge that has been scrolled past. For example,
        // width 400, xpos 500, offset 1 and factor 1 give 0.25 and 100 px.
        final float pageOffset = (((float) xpos / width) - ii.offset) / ii.widthFactor;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(ii.position, pageOffset, (int) (pageOffset * width));
        }
        transformPages(xpos);
    }

    private void transformPages(int xpos) {
        final int width = getClientWidth();
        if (width <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
            if (lp.isDecor) {
                // Decor views stay in place while the pages move.
                final int childLeft = getPaddingLeft() + xpos;
                child.offsetLeftAndRight(childLeft - child.getLeft());
            } else {
                // The page position in page widths relative to the visible window. A page at left
                // 400 with scroll 400 gives 0, and the page after it gives 1.
                pageTransformer.transformPage(child, (float) (child.getLeft() - xpos - getPaddingLeft()) / width);
            }
        }
    }

    private void completeScroll(boolean postEvents) {
        // Only a running settle is stopped here. It is jumped to the scroller's end before the
        // end-of-scroll runnable runs.
        final boolean needPopulate = scrollState == SCROLL_STATE_SETTLING;
        if (needPopulate) {
            scroller.abortAnimation();
            final int x = scroller.getCurrX();
            if (getScrollX() != x) {
                scrollTo(x, 0);
                pageScrolled(x);
            }
        }
        populatePending = false;
        for (ItemInfo ii : items) {
            if (ii.scrolling) {
                ii.scrolling = false;
            }
        }
        if (needPopulate) {
            if (postEvents) {
                ViewCompat.postOnAnimation(this, endScrollRunnable);
            } else {
                endScrollRunnable.run();
            }
        }
    }

    /**
     * The page under the left edge of the scroll window (the top edge as the user sees it).
     */
    private ItemInfo infoForCurrentScrollPosition() {
        final int width = getClientWidth();
        final float scrollOffset = width > 0 ? (float) getScrollX() / width : 0;
        ItemInfo found = items.get(0);
        for (ItemInfo ii : items) {
            // Returns the last page whose offset is at or before the scroll position. The small
            // margin allows for float rounding, and the first page is the fallback.
            if (ii.offset <= scrollOffset + 0.0001f) {
                found = ii;
            }
        }
        return found;
    }

    /** Position along the paging axis: the finger's y, scaled to the pages' width. */
    private float pagingAxis(MotionEvent ev, int index) {
        // Maps y onto the x scroll by the aspect ratio. For example, height 800, width 400 and y
        // 200 give 100, so a full-height swipe scrolls one page width.
        return ev.getY(index) * getWidth() / Math.max(1, getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        // The end of a gesture resets the drag state and never takes the events.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            endDrag();
            return false;
        }
        // Once a gesture has been decided, later events return at once. Only ACTION_DOWN starts a
        // new decision.
        if (action != MotionEvent.ACTION_DOWN) {
            if (isBeingDragged) {
                return true;
            }
            if (isUnableToDrag) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                final int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                final float x = pagingAxis(ev, index);
                final float dx = x - lastMotionX;
                final float xDiff = Math.abs(dx);
                final float yDiff = Math.abs(ev.getX(index) - initialMotionY);
                // Finger travel downwards (dx > 0) checks whether a child can still scroll up
                // (-1), and the reverse for travel upwards.
                if (dx != 0 && canScroll(this, false, dx > 0 ? -1 : 1, (int) ev.getX(index), (int) ev.getY(index))) {
                    // A child can still scroll that way: leave the gesture to it.
                    lastMotionX = x;
                    isUnableToDrag = true;
                    return false;
                }
                // The drag is taken only when the paging travel is past the slop and more than
                // twice the sideways travel. A sideways move past the slop gives up the gesture
                // for good.
                if (xDiff > touchSlop && xDiff * 0.5f > yDiff) {
                    startDrag(dx);
                } else if (yDiff > touchSlop) {
                    isUnableToDrag = true;
                }
                if (isBeingDragged) {
                    performDrag(x);
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                lastMotionX = initialMotionX = pagingAxis(ev, 0);
                initialMotionY = ev.getX();
                activePointerId = ev.getPointerId(0);
                isUnableToDrag = false;
                scroller.computeScrollOffset();
                // A touch during a settle with more than the slop still to go grabs the page where
                // it is. A smaller remainder just finishes the settle.
                if (scrollState == SCROLL_STATE_SETTLING && Math.abs(scroller.getFinalX() - scroller.getCurrX()) > touchSlop) {
                    // Catch a settling page.
                    scroller.abortAnimation();
                    populatePending = false;
                    populate();
                    isBeingDragged = true;
                    requestParentDisallowIntercept();
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else {
                    completeScroll(false);
                    isBeingDragged = false;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        trackVelocity(ev);
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without pages, touches are not consumed at all.
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                scroller.abortAnimation();
                populatePending = false;
                populate();
                lastMotionX = initialMotionX = pagingAxis(ev, 0);
                initialMotionY = ev.getX();
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                final float x = pagingAxis(ev, index);
                if (!isBeingDragged) {
                    final float xDiff = Math.abs(x - lastMotionX);
                    final float yDiff = Math.abs(ev.getX(index) - initialMotionY);
                    // A looser test than the intercept check, because this view already owns the
                    // gesture: paging travel only has to exceed the sideways travel.
                    if (xDiff > touchSlop && xDiff > yDiff) {
                        startDrag(x - initialMotionX);
                    }
                }
                if (isBeingDragged) {
                    performDrag(x);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isBeingDragged) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    // The vertical velocity is scaled by the same width-to-height ratio as
                    // pagingAxis, so it is in page-width pixels per second.
                    final int velocity = (int) (velocityTracker.getYVelocity(activePointerId) * getWidth() / Math.max(1, getHeight()));
                    // Holds the page window steady during the settle. completeScroll clears it
                    // again.
                    populatePending = true;
                    final int width = Math.max(1, getClientWidth());
                    final ItemInfo ii = infoForCurrentScrollPosition();
                    final float pageOffset = (((float) getScrollX() / width) - ii.offset) / ii.widthFactor;
                    final int index = ev.findPointerIndex(activePointerId);
                    // A lost pointer counts as no travel, so the fling branch of
                    // determineTargetPage cannot fire.
                    final int totalDelta = index < 0 ? 0 : (int) (pagingAxis(ev, index) - initialMotionX);
                    final int nextPage = determineTargetPage(ii.position, pageOffset, velocity, totalDelta);
                    setCurrentItemInternal(nextPage, true, true, velocity);
                }
                endDrag();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    // A cancelled drag animates back to the current page without selecting
                    // anything.
                    scrollToItem(currentItem, true, 0, false);
                }
                endDrag();
                break;
            // A new finger takes over tracking, and its position becomes the base for the next
            // delta.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                lastMotionX = pagingAxis(ev, index);
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                final int index = ev.findPointerIndex(activePointerId);
                if (index >= 0) {
                    // Rebases on the remaining finger so the page does not jump by the distance
                    // between the two fingers.
                    lastMotionX = pagingAxis(ev, index);
                }
                break;
        }
        return true;
    }

    private void startDrag(float dx) {
        isBeingDragged = true;
        requestParentDisallowIntercept();
        setScrollState(SCROLL_STATE_DRAGGING);
        // The slop is counted as already travelled, so the page moves from the point where the
        // drag was detected without a jump.
        lastMotionX = dx > 0 ? initialMotionX + touchSlop : initialMotionX - touchSlop;
    }

    private void requestParentDisallowIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void performDrag(float x) {
        // Moving the finger up lowers the paging position and raises scrollX, which moves toward
        // the next page.
        final float deltaX = lastMotionX - x;
        lastMotionX = x;
        final int width = getClientWidth();
        float scrollX = getScrollX() + deltaX;
        // The scroll is clamped to the first and last page offsets, so dragging cannot pass either
        // end.
        scrollX = Math.max(width * firstOffset, Math.min(scrollX, width * lastOffset));
        // The dropped fraction of a pixel is carried into lastMotionX, so slow drags do not lose
        // sub-pixel movement.
        lastMotionX += scrollX - (int) scrollX;
        scrollTo((int) scrollX, 0);
        pageScrolled((int) scrollX);
    }

    private int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaX) {
        int targetPage;
        // A long, fast enough release is a fling. Positive velocity, with the finger moving down,
        // keeps the page at the top edge. Otherwise the page moves to the next one.
        if (Math.abs(deltaX) > flingDistance && Math.abs(velocity) > minimumVelocity) {
            targetPage = velocity > 0 ? currentPage : currentPage + 1;
        } else {
            // Otherwise the offset is rounded with a bias. With currentPage 2 equal to
            // currentItem, 0.65 gives 3.05, which is 3, while 0.5 gives 2.9, which is 2. Pages
            // behind currentItem need more than 0.4 to go back.
            targetPage = (int) (currentPage + pageOffset + (currentPage >= currentItem ? 0.4f : 0.6f));
        }
        if (items.size() > 0) {
            // The target is clamped to the pages currently held.
            targetPage = Math.max(items.get(0).position, Math.min(targetPage, items.get(items.size() - 1).position));
        }
        return targetPage;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            // When the tracked finger lifts, tracking moves to the other of the first two
            // pointers. The velocity history is cleared so it does not mix two fingers.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = pagingAxis(ev, newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private void endDrag() {
        isBeingDragged = false;
        isUnableToDrag = false;
        activePointerId = -1;
        if (velocityTracker != null) {
            // The tracker is handed back to the system pool, and trackVelocity obtains a new one
            // on the next event.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * True if a child under (x, y) can still scroll vertically against the finger's travel dy.
     */
    private boolean canScroll(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            // Children are checked from the topmost down. The point is moved into each child's
            // space, counting its scroll and translation.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                final float cx = x + scrollX - child.getLeft() - child.getTranslationX();
                final float cy = y + scrollY - child.getTop() - child.getTranslationY();
                if (cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight()
                        && canScroll(child, true, dy, (int) cx, (int) cy)) {
                    return true;
                }
            }
        }
        // checkV is false for the top call, so only descendants, never the pager itself, can claim
        // the gesture.
        return checkV && v.canScrollVertically(dy);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Scrolling is reported on the vertical axis only, to match the swipe direction.
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (adapter == null) {
            return false;
        }
        final int width = getClientWidth();
        final int scrollX = getScrollX();
        if (direction < 0) {
            // Both directions are answered from scrollX against the page offset bounds, in pixels.
            return scrollX > (int) (width * firstOffset);
        } else if (direction > 0) {
            return scrollX < (int) (width * lastOffset);
        }
        return false;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.position = currentItem;
        if (adapter != null) {
            ss.adapterState = adapter.saveState();
        }
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // With no adapter yet, the state is kept until setAdapter applies it. Otherwise it is
        // applied at once by jumping to the saved page.
        if (adapter != null) {
            adapter.restoreState(ss.adapterState, ss.loader);
            setCurrentItemInternal(ss.position, false, true, 0);
        } else {
            restoredCurItem = ss.position;
            restoredAdapterState = ss.adapterState;
            restoredClassLoader = ss.loader;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new PagerLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Layout params of any other type are replaced with fresh defaults.
        return generateDefaultLayoutParams();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof PagerLayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PagerLayoutParams(getContext(), attrs);
    }

    /**
     * The current page and the adapter's state, kept across configuration changes.
     */
    public static class SavedState extends View.BaseSavedState {
        int position;
        Parcelable adapterState;
        ClassLoader loader;

        public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new SavedStateCreator());

        public SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in);
            // A null loader falls back to this class's own loader for reading the adapter state.
            if (loader == null) {
                loader = getClass().getClassLoader();
            }
            // The read order, position then adapter state, must match writeToParcel. The loader is
            // not written out.
            position = in.readInt();
            adapterState = in.readParcelable(loader);
            this.loader = loader;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
            out.writeParcelable(adapterState, flags);
        }
    }
}

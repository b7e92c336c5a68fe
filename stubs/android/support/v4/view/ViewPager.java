/*
 * Stand-in for the support library's ViewPager under the obfuscated member names the app uses,
 * which the real viewpager artifact can't provide. It shows the adapter's current page (the
 * pages beside it are kept ready off screen), tells the listener of page changes, and a
 * horizontal fling moves one page.
 */
package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    /** Page-change listener: a(state) scroll state, a(position, offset) scrolled, b(position) selected. */
    public interface e {
        void a(int state);

        void a(int position, float offset);

        void b(int position);
    }

    /**
     * The page restored from saved state, shown at the next layout; a page selected before then
     * replaces it, so it is set to null.
     */
    public Integer e;

    private PagerAdapter adapter;
    private e listener;
    private int currentItem;
    private int pageMargin;
    private boolean flung;
    private final SparseArray<Object> items = new SparseArray<>();
    private final GestureDetector flingDetector;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                flung = true;
                a(currentItem + (velocityX < 0 ? 1 : -1), true);
                return true;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        items.clear();
        currentItem = 0;
        requestLayout();
    }

    public void setOnPageChangeListener(e listener) {
        this.listener = listener;
    }

    public void setPageMargin(int margin) {
        pageMargin = margin;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Sets the current page, telling the listener when it changes. */
    public void a(int item, boolean smooth) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        if (listener != null) {
            listener.b(item);
            listener.a(item, 0f);
            listener.a(0);
        }
        requestLayout();
    }

    /** Keeps the current page and its neighbours instantiated, and no others. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        if (e != null) {
            int restored = e;
            e = null;
            a(restored, false);
        }
        int count = adapter.getCount();
        adapter.startUpdate(this);
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position >= count || Math.abs(position - currentItem) > 1) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = Math.max(0, currentItem - 1); position <= Math.min(count - 1, currentItem + 1); position++) {
            if (items.get(position) == null) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        if (items.get(currentItem) != null) {
            adapter.setPrimaryItem(this, currentItem, items.get(currentItem));
        }
        adapter.finishUpdate(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        populate();
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position < 0) {
                child.layout(0, 0, 0, 0);
            } else {
                int left = (position - currentItem) * (width + pageMargin);
                child.layout(left, 0, left + width, height);
            }
        }
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        flung = false;
        flingDetector.onTouchEvent(event);
        return flung;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        flingDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("item", currentItem);
        if (adapter != null) {
            state.putParcelable("adapter", adapter.saveState());
        }
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(getClass().getClassLoader());
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        if (adapter != null) {
            adapter.restoreState(bundle.getParcelable("adapter"), getClass().getClassLoader());
        }
        e = bundle.getInt("item");
        requestLayout();
    }
}

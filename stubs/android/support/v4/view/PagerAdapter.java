/*
 * Stand-in for the support library's PagerAdapter, the base of the real FragmentStatePagerAdapter
 * (the viewpager artifact is replaced here, see ViewPager): the members the pager calls.
 */
package android.support.v4.view;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract void startUpdate(ViewGroup container);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract void setPrimaryItem(ViewGroup container, int position, Object object);

    public abstract void finishUpdate(ViewGroup container);

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Parcelable saveState();

    public abstract void restoreState(Parcelable state, ClassLoader loader);
}

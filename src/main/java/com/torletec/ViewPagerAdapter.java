/*
 * Supplies a ViewPager with page views that are already built and held in a list, and pairs each
 * page with a title from a parallel array by position. instantiateItem attaches the list's view to
 * the pager and returns that view as the page key. isViewFromObject matches keys to views by
 * identity, and destroyItem detaches them.
 */
package com.torletec;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

class ViewPagerAdapter extends PagerAdapter {

    ArrayList views = new ArrayList();
    String[] titles;

    public ViewPagerAdapter(Activity activity, ArrayList infoPages, String[] pageTitles) {
        views = infoPages;
        titles = pageTitles;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int getImageDuration) {
        // The titles array must have at least getCount() entries, or a valid position throws
        // ArrayIndexOutOfBoundsException.
        return titles[getImageDuration];
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View result = (View) views.get(position);
        ((ViewPager) container).addView(result, 0);
        return result;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == ((View) arg1);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Searches inside the page view stored at position, so it works whether or not the pager has
     * that page attached right now.
     */
    public View findChildView(int position, int viewId) {
        View result = (View) views.get(position);
        View childView = result.findViewById(viewId);
        return childView;
    }
}

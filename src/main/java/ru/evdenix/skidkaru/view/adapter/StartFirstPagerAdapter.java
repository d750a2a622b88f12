/*
 * Shows a fixed list of ready views as ViewPager pages, using each view as its own page key, so
 * isViewFromObject is an identity check.
 */
package ru.evdenix.skidkaru.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager over ready-made page views: page i is the i-th view of the list.
 */
public class StartFirstPagerAdapter extends PagerAdapter {

    private final List<View> mListView;

    public StartFirstPagerAdapter(List<View> listView) {
        mListView = listView;
    }

    @Override
    public int getCount() {
        return mListView.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mListView.get(position);
        // The same view instance comes back each time, so destroyItem must have removed it first;
        // a view cannot have two parents.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}

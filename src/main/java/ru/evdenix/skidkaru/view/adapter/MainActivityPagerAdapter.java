/*
 * Maps pager positions 0, 1 and 2 to a favorites list, a program list and a promocode list
 * fragment, with tab titles read from a string array resource. Besides the usual
 * FragmentStatePagerAdapter work, it keeps a position-to-fragment map of the pages currently
 * instantiated. The owner can reach a live fragment through getPageReferenceMap.
 */
package ru.evdenix.skidkaru.view.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Map;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.ui.fragment.old.ListFavoriteFragment;
import ru.evdenix.skidkaru.ui.fragment.old.ListProgramFragment;
import ru.evdenix.skidkaru.ui.fragment.old.ListPromocodeFragment;

public class MainActivityPagerAdapter extends FragmentStatePagerAdapter {

    private Map<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();
    private String[] mTabTitles;

    public MainActivityPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
        // getCount returns this array's length, while getItem covers only positions 0 to 2.
        this.mTabTitles = App.getInstanceApp().getResources().getStringArray(R.array.fragment_shops);
    }

    @Override
    public int getCount() {
        return mTabTitles.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each call creates a fresh fragment. instantiateItem, which calls this for a new page,
        // records every live page by position, restored ones too, for getPageReferenceMap.
        switch (position) {
            case 0:
                return ListFavoriteFragment.newInstance();
            case 1:
                return ListProgramFragment.newInstance();
            case 2:
                return ListPromocodeFragment.newInstance();


            default:
                return null;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mPageReferenceMap.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mPageReferenceMap.size() != 0) {
            // The page leaves the map before the superclass removes it, so the map holds only
            // pages that are still instantiated.
            mPageReferenceMap.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitles[position];
    }

    public Map<Integer, Fragment> getPageReferenceMap() {
        // Returns the map itself. Entries appear and vanish as the pager creates and destroys
        // pages, so a lookup may find no fragment for a given position.
        return mPageReferenceMap;
    }
}

/*
 * Supplies three history tabs to a ViewPager, with titles and tab count taken from the
 * fragment_history string array and each position mapped to a new fragment.
 */
package ru.evdenix.skidkaru.view.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.ui.fragment.old.HistoryGetMoneyFragmentOld;
import ru.evdenix.skidkaru.ui.fragment.old.HistoryShopsFragmentOld;
import ru.evdenix.skidkaru.ui.fragment.old.HistoryTransitionsFragmentOld;

public class HistoryFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public static String LOG_TAG = "log_frag";
    private String mTabTitles[];
    private Context mContext;


    public HistoryFragmentPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        // Titles are read once; the count of entries sets the number of tabs.
        mTabTitles = context.getResources().getStringArray(R.array.fragment_history);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mTabTitles.length;
    }


    @Override
    public Fragment getItem(int position) {

        // The pager calls this only when it holds no saved fragment for the position; positions
        // past 2 return null, so the array length must match these cases.
        switch (position) {

            case 0:
                return HistoryTransitionsFragmentOld.newInstance();

            case 1:
                return HistoryShopsFragmentOld.newInstance();

            case 2:
                return HistoryGetMoneyFragmentOld.newInstance();

            default:
                break;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitles[position];
    }

}

/*
 * Supplies two tabs about one shop to a ViewPager, titles coming from the fragment_shop_descr_web
 * string array, and both tab fragments receive the id given to the constructor.
 */
package ru.evdenix.skidkaru.view.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.ui.fragment.old.InfoShopAppBarPromoFragment;
import ru.evdenix.skidkaru.ui.fragment.old.InfoShopAppBarShopsFragment;

public class InfoShopAppBarPagerAdapter extends FragmentStatePagerAdapter {

    public static String LOG_TAG = "log_frag";
    /**
     * Id passed unchanged to each tab fragment.
     */
    int mPr_id;
    private String mTabTitles[];
    private Context mContext;


    public InfoShopAppBarPagerAdapter(FragmentManager fragmentManager, Context context, int pr_id) {
        super(fragmentManager);
        mTabTitles = context.getResources().getStringArray(R.array.fragment_shop_descr_web);
        mContext = context;
        mPr_id = pr_id;
    }

    @Override
    public int getCount() {
        return mTabTitles.length;
    }


    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null, so the title array should hold exactly two
        // entries.
        switch (position) {

            case 0:
                return InfoShopAppBarShopsFragment.newInstance(mPr_id);

            case 1:
                return InfoShopAppBarPromoFragment.newInstance(mPr_id);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitles[position];
    }
}

/*
 * Supplies the shop description pager with the about, cash and promo fragments, and takes its tab
 * titles from a string array resource. Each page gets the shop and coupon ids passed to the
 * constructor. The two open-site flags go only to the first about and promo fragments built, and
 * are cleared as soon as they are used.
 */
package ru.evdenix.skidkaru.view.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.ui.fragment.old.ShopDescrAboutFragment;
import ru.evdenix.skidkaru.ui.fragment.old.ShopDescrCashFragment;
import ru.evdenix.skidkaru.ui.fragment.old.ShopDescrPromoFragment;

public class ShopDescriptionFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count and tab titles both come from this array, so its length decides which positions
     * getItem is asked for.
     */
    private String[] mTabTitles;
    private int mPr_id;
    private int mCpnId;

    private boolean mIsOpenSiteFromProgram;
    private boolean mIsOpenSiteFromPromo;

    private Context mContext;

    public ShopDescriptionFragmentPagerAdapter(FragmentManager fragmentManager, int pr_id, int cpnId, boolean isOpenSiteFromProgram, boolean isOpenSiteFromPromo, Context context) {
        super(fragmentManager);
        mTabTitles = context.getResources().getStringArray(R.array.fragment_shop_descr);
        mPr_id = pr_id;
        mCpnId = cpnId;
        mContext = context;
        mIsOpenSiteFromProgram = isOpenSiteFromProgram;
        mIsOpenSiteFromPromo = isOpenSiteFromPromo;
    }

    @Override
    public int getCount() {
        return mTabTitles.length;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                Fragment f1 = ShopDescrAboutFragment.newInstance(mPr_id, mCpnId, mIsOpenSiteFromProgram);
                // Флаг открытия сайта передаётся только при первом создании фрагмента
                mIsOpenSiteFromProgram = false;
                return f1;
            case 1:
                return ShopDescrCashFragment.newInstance(mPr_id);
            case 2:
                Fragment f3 = ShopDescrPromoFragment.newInstance(mPr_id, mCpnId, mIsOpenSiteFromPromo);
                // Cleared for the same reason as the about-page flag. A promo page that this state
                // adapter rebuilds after destroying it then gets false instead of reopening the
                // site.
                mIsOpenSiteFromPromo = false;
                return f3;
            default:
                return null;
        }
    }


    @Override
    public CharSequence getPageTitle(int position) {

        return mTabTitles[position];
    }
}

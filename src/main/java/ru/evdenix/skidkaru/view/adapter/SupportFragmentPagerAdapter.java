/*
 * Supplies the two support pages: a new-ticket fragment at position 0 and the chat list at
 * position 1. Tab titles come from a string array read through the application instance, and that
 * array's length sets the page count.
 */
package ru.evdenix.skidkaru.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.ui.fragment.old.ListChatFragment;
import ru.evdenix.skidkaru.ui.fragment.old.NewTicketFragment;

public class SupportFragmentPagerAdapter extends FragmentPagerAdapter {

    private String[] mTabTitles;

    public SupportFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        mTabTitles = App.getInstanceApp().getResources().getStringArray(R.array.fragment_notaccured);
    }

    @Override
    public int getCount() {
        return mTabTitles.length;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return NewTicketFragment.newInstance();
            case 1:
                return ListChatFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return mTabTitles[position];
    }
}

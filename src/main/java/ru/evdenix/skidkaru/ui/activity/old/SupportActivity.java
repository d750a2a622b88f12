/*
 * Hosts the support screen, made of a navigation drawer with a user header and a tabbed ViewPager
 * backed by SupportFragmentPagerAdapter. Its starting tab depends on the "page" intent extra. The
 * drawer menu routes to other top-level activities and opens web help pages only when the device
 * is online. The header offers sharing and logout. Swiping between tabs hides the soft keyboard.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.view.adapter.SupportFragmentPagerAdapter;

// активити Поддержки
public class SupportActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Kept as a field because onBackPressed and onNavigationItemSelected both need it after
     * onCreate to close the drawer.
     */
    private DrawerLayout mDrawer;
    private CircleImageView mCIVAvatar;
    private TextView mTVNickUser;
    private TextView mTVEmailUser;
    private Button mTVExit;
    /**
     * Set in onCreate; getViewPager can also look it up on demand if it is still null.
     */
    private ViewPager mViewPager;

    private boolean mIsOpenedListTicket = false; // открыт список тикетов (true) или страница с созданием нового тикета (false)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support);

        // открыть список тикетов, если специально явно указано, в других случаях (открыть с основной страницы) показывать страницу с созданием нового тикета
        if (getIntent() != null) {
            // Only the exact value 1 opens the ticket list. A missing extra defaults to 0, which
            // keeps the new-ticket page.
            if (getIntent().getIntExtra("page", 0) == 1) {
                mIsOpenedListTicket = true;
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's home button. syncState below makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The header is inflated separately and added with addHeaderView, so its child views are
        // found through hView rather than through the activity.
        View hView = LayoutInflater.from(this).inflate(R.layout.nav_header_shop_main, null);
        navigationView.addHeaderView(hView);

        mCIVAvatar = (CircleImageView) hView.findViewById(R.id.imageViewAvatar);
        mTVNickUser = (TextView) hView.findViewById(R.id.textViewNickUser);
        mTVEmailUser = (TextView) hView.findViewById(R.id.textViewEmailUser);
        mTVExit = (Button) hView.findViewById(R.id.textViewExit);
        mViewPager = findViewById(R.id.vpMain);

        ImageView imageViewShare = (ImageView) hView.findViewById(R.id.imageViewShare);
        imageViewShare.setOnClickListener(this);
        mTVExit.setOnClickListener(this);
        // Runs after the header views are bound, since it writes into them.
        updateNavigationFields();

        navigationView.setNavigationItemSelectedListener(this);

        SupportFragmentPagerAdapter adapter = new SupportFragmentPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(adapter);

        // Page 1 is selected only after the adapter is set; otherwise the pager stays on page 0.
        if (mIsOpenedListTicket) {
            mViewPager.setCurrentItem(1);
        }

        mViewPager.addOnPageChangeListener(this);

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Builds the tabs from the pager's adapter and keeps tab and page selection in sync.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void updateNavigationFields() {

        try {
            // Reads the nickname, email and avatar from the app-wide user data. If any link in
            // these chains is null, the NullPointerException is swallowed and the header fields
            // not yet written stay as laid out.
            mTVNickUser.setText(getResources().getString(R.string.hello) + ", " + App.getInstanceApp().getUserData().getUserInfo().getNickname() + "!");
            mTVEmailUser.setText(App.getInstanceApp().getUserData().getUserInfo().getEmail());

            // Both Picasso caches are bypassed, so the avatar is fetched again each time. The
            // placeholder shows until the image, resized to 70 by 70, arrives.
            Picasso.with(this).load(Uri.parse(App.getInstanceApp().getUserData().getAvatarPath()))
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.icon_logo_empty)
                    .resize(70, 70)
                    .noFade()
                    .into(mCIVAvatar);
        } catch (NullPointerException e) {
        }

    }

    /**
     * Returns the pager field, finding it in the layout again if it has not been set yet.
     */
    public ViewPager getViewPager() {
        if (mViewPager == null) {
            mViewPager = (ViewPager) findViewById(R.id.vpMain);
        }
        return mViewPager;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // shut.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Lets other code in the package leave the screen with the plain back behaviour, skipping the
     * drawer check above.
     */
    void onSuperBackPressed() {
        super.onBackPressed();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Each plain menu target is started with NEW_TASK and CLEAR_TOP, and then this activity
        // finishes, so the support screen is not left on the stack.
        if (id == R.id.nav_shops) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_person_data) {
            Intent intent = new Intent(this, PersonalDataMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_my_account) {
            Intent intent = new Intent(this, MyAccountMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav__hystory) {
            Intent intent = new Intent(this, HistoryMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_not_accrued_cashback) {
            // ничего не делаем
        } else if (id == R.id.nav_about_company) {
            // Web pages open in HelpWebActivity with a URL built from the mode string plus a path.
            // When offline, only a toast is shown and this screen stays open.
            if (BaseFunction.isOnline(SupportActivity.this)) {
                Intent intent = new Intent(SupportActivity.this, HelpWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("URL", getResources().getString(R.string.mode) + "/about/");
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_how_to_buy_on_ali) {
            if (BaseFunction.isOnline(SupportActivity.this)) {
                Intent intent = new Intent(SupportActivity.this, HelpWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("URL", getResources().getString(R.string.mode) + "/mobile_info/?android");
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_questions) {
            if (BaseFunction.isOnline(SupportActivity.this)) {
                Intent intent = new Intent(SupportActivity.this, HelpWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("URL", getResources().getString(R.string.mode) + "/help/");
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_start_page) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        // Runs for every item, including those that have already finished the activity. Returning
        // true marks the item as selected.
        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewShare: {
                // Shares plain text through a system chooser. If no app can receive it, the caught
                // ActivityNotFoundException becomes a toast.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));

                try {
                    startActivity(Intent.createChooser(sendIntent, "Порекомендовать приложение через:"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Произошла ошибка", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            case R.id.textViewExit: {
                // Logs the user out before returning to MainActivity. If MainActivity is already
                // on the stack, CLEAR_TOP brings it to the top by removing the activities above
                // it.
                ContentController.getInstance().loginOutUser();
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Called repeatedly during every swipe, so the keyboard does not stay open over a tab
        // other than the one holding the input. HIDE_NOT_ALWAYS leaves open a keyboard that was
        // explicitly forced open.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and then there is no window token to
        // pass.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Page selection needs no handling here, because setupWithViewPager already keeps the tabs
     * following the pager.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

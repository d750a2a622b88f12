/*
 * Hosts a history screen: a ViewPager of fragments from HistoryFragmentPagerAdapter with tabs,
 * inside a navigation drawer. The drawer header shows the signed-in user's greeting, email and
 * avatar, and has share and logout buttons. onCreate reads an intent flag that picks the starting
 * page, builds the drawer and header, and loads user data from App and two ints from files. It
 * then fills the header and attaches the pager and tabs. Most drawer items start another activity
 * and finish this one; the three web help items do so only when a connection is available.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.view.adapter.HistoryFragmentPagerAdapter;

public class HistoryMainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * User data taken from the App instance in onCreate; UpdateNavigationFields reads the header
     * text and avatar path from it.
     */
    UserData userData;

    DrawerLayout drawer;

    CircleImageView imageViewAvatar;
    TextView textViewNickUser; // Заголовок
    TextView textViewEmailUser; // Логин аккаунта
    Button textViewExit;

    /**
     * Loaded in onCreate from FILEUSERID through BaseFunction.openFileInt.
     */
    int userId;
    /**
     * Loaded in onCreate from FILECHECKNUM through BaseFunction.openFileInt.
     */
    int checknum;

    private static final String FILECHECKNUM = "checknum.txt";
    private static final String FILEUSERID = "userid.txt";
    private static final String FILEJSONUSER = "userdatajson.txt";

    /**
     * Set in onCreate when the intent extra "history_waiting_cash" equals 1; when true, the pager
     * starts on page index 1 instead of 0.
     */
    private boolean mIsOpenHistoryWaitingCash = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // A missing extra reads as the default 0, so the first page stays selected.
            if (getIntent().getIntExtra("history_waiting_cash", 0) == 1) {
                mIsOpenHistoryWaitingCash = true;
            }
        }

        // Must run before any findViewById call, or those lookups return null.
        setContentView(R.layout.activity_history_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation icon; syncState after registering
        // it makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The header is inflated without a parent and added to the NavigationView, so its child
        // views are looked up on viewHeader, not on the activity.
        View viewHeader = LayoutInflater.from(this).inflate(R.layout.nav_header_shop_main, null);
        navigationView.addHeaderView(viewHeader);

        imageViewAvatar = (CircleImageView) viewHeader.findViewById(R.id.imageViewAvatar);
        textViewNickUser = (TextView) viewHeader.findViewById(R.id.textViewNickUser);
        textViewEmailUser = (TextView) viewHeader.findViewById(R.id.textViewEmailUser);
        textViewExit = (Button) viewHeader.findViewById(R.id.textViewExit);

        ImageView imageViewShare = (ImageView) viewHeader.findViewById(R.id.imageViewShare);
        // Share sends R.string.share_text as plain text through a chooser; if no activity can take
        // it, a short toast is shown instead of a crash.
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
                try {
                    startActivity(Intent.createChooser(intent, "Порекомендовать приложение через:"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Произошла ошибка", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Logout clears the session through ContentController, then returns to MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
        textViewExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentController.getInstance().loginOutUser();
                Intent intentMainActiviti = new Intent(HistoryMainActivity.this, MainActivity.class);
                intentMainActiviti.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentMainActiviti);
                HistoryMainActivity.this.finish();
            }
        });

        // These must be loaded before UpdateNavigationFields, which reads userData.
        userData = App.getInstanceApp().getUserData();
        userId = BaseFunction.openFileInt(FILEUSERID, this);
        checknum = BaseFunction.openFileInt(FILECHECKNUM, this);

        UpdateNavigationFields();

        navigationView.setNavigationItemSelectedListener(this);

        HistoryFragmentPagerAdapter pagerAdapter = new HistoryFragmentPagerAdapter(getSupportFragmentManager(),
                this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vpMain);
        viewPager.setAdapter(pagerAdapter);

        // Runs after setAdapter, because the pager can only select a page once it has an adapter.
        if (mIsOpenHistoryWaitingCash) {
            viewPager.setCurrentItem(1);
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Linking after the adapter is set lets the TabLayout build one tab per adapter page.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Builds the greeting as the R.string.hello text + ", " + nickname + "!", then loads the
     * avatar with Picasso. Picasso skips both its network and memory caches, so a changed avatar
     * file is fetched again. The image is resized to 70x70 with the placeholder shown meanwhile. A
     * NullPointerException, for example from missing user info, is caught and ignored, leaving the
     * header as it was.
     */
    private void UpdateNavigationFields() {
        try {
            textViewNickUser.setText(getResources().getString(R.string.hello) + ", " + userData.getUserInfo().getNickname() + "!");
            textViewEmailUser.setText(userData.getUserInfo().getEmail());

            Picasso.with(this)
                    .load(Uri.parse(userData.getAvatarPath()))
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.icon_logo_empty)
                    .resize(70, 70)
                    .noFade()
                    .into(imageViewAvatar);
        }
        catch (NullPointerException exc){

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it leave the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Calls the base back handling directly, without the drawer check above.
     */
    void onSuperBackPressed() {
        super.onBackPressed();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each navigating branch starts its target with CLEAR_TOP | NEW_TASK and finishes this
        // activity, so it is not left in the back stack.
        if (id == R.id.nav_shops) {
            Intent intentMainActiviti = new Intent(this, MainActivity.class);
            intentMainActiviti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentMainActiviti);
            this.finish();
        } else if (id == R.id.nav_person_data) {
            Intent intentMainActiviti = new Intent(this, PersonalDataMainActivity.class);
            intentMainActiviti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentMainActiviti);
            this.finish();
        } else if (id == R.id.nav_my_account) {
            Intent intentMainActiviti = new Intent(this, MyAccountMainActivity.class);
            intentMainActiviti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentMainActiviti);
            this.finish();
        } else if (id == R.id.nav__hystory) {

        } else if (id == R.id.nav_not_accrued_cashback) {
            Intent intentMainActiviti = new Intent(this, SupportActivity.class);
            intentMainActiviti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentMainActiviti);
            this.finish();
        } else if (id == R.id.nav_about_company) {

            // Web help pages need a connection: the URL is the R.string.mode base plus a path,
            // passed as the "URL" extra to HelpWebActivity. When offline, a toast is shown and
            // this screen stays open.
            if(BaseFunction.isOnline(this)){
                Intent intentProfileUser = new Intent(this, HelpWebActivity.class);
                intentProfileUser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                String URL = getResources().getString(R.string.mode) + "/about/";
                intentProfileUser.putExtra("URL", URL);
                startActivity(intentProfileUser);
                this.finish();
            }
            else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
            }


        } else if (id == R.id.nav_how_to_buy_on_ali) {
            if(BaseFunction.isOnline(this)){
                Intent intentProfileUser = new Intent(this, HelpWebActivity.class);
                intentProfileUser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                String URL = getResources().getString(R.string.mode) + "/mobile_info/?android";
                intentProfileUser.putExtra("URL", URL);
                startActivity(intentProfileUser);
                this.finish();
            }
            else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_questions) {
            if(BaseFunction.isOnline(this)){
                Intent intentProfileUser = new Intent(this, HelpWebActivity.class);
                intentProfileUser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                String URL = getResources().getString(R.string.mode) + "/help/";
                intentProfileUser.putExtra("URL", URL);
                startActivity(intentProfileUser);
                this.finish();
            }
            else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.nav_start_page) {
            Intent intentProfileUser = new Intent(this, WelcomeActivity.class);
            intentProfileUser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentProfileUser);
            this.finish();
        }

        // Reached for every item, and returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



}

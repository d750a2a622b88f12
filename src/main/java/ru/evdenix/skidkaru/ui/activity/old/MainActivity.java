/*
 * Main screen of the app. On creation it starts the loading services when online and may warn
 * about an interfering app, a VPN or a proxy. It builds a navigation drawer whose menu and header
 * depend on whether the user is signed in, and hosts a three-page ViewPager with tabs for
 * favorites, programs and promocodes. A label above the pages shows a number and a matching word,
 * rewritten on page switches and by updateCountItemList. The static sMainActivity and sIsVisible
 * expose the latest instance and whether it is on screen, and sign-in or sign-out rebuilds the
 * activity so the drawer matches the new state.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import ru.evdenix.skidkaru.controller.NotifyManager;
import ru.evdenix.skidkaru.controller.service.ServiceLoadAppData;
import ru.evdenix.skidkaru.controller.service.ServiceLoadUserData;
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.ui.fragment.old.NotifyDialogFragment;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.Utils;
import ru.evdenix.skidkaru.view.adapter.MainActivityPagerAdapter;

/**
 * Acts as its own listener for drawer items, for the notification dialog's OK and for clicks on
 * the account row, the settings icon and the header's share and exit buttons; onClick tells these
 * apart by view id.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        NotifyDialogFragment.OnNotifyListener,
        View.OnClickListener {

    /**
     * Request code shared by the sign-in screen and SettingList, so onActivityResult handles a
     * RESULT_OK from either one the same way.
     */
    private final static int MAIN_ACTIVITY_RESULT = 0;

    /**
     * Static handle assigned in onCreate; each newly created instance replaces the previous one
     * here.
     */
    public static MainActivity sMainActivity;

    /**
     * Page indexes in the order the pager shows them; onPageSelected switches on them, and the
     * program page is the start page.
     */
    public static final int POSITION_FAVORITE_FRAGMENT = 0;
    public static final int POSITION_PROGRAM_FRAGMENT = 1;
    public static final int POSITION_PROMOCODE_FRAGMENT = 2;
    /**
     * Word prefixes for the count label; updateCountItemList checks whether the label contains
     * INFO_COUNT_PROGRAM to decide which prefix to rebuild, so the label text itself carries which
     * word is in use.
     */
    public static final String INFO_COUNT_PROGRAM = "магазин";
    public static final String INFO_COUNT_PROMOCODE = "промокод";


    private NotifyManager mNotifyManager;

    /**
     * True when the drawer was built for a signed-out user; onResume reads it to decide whether
     * this instance must be recreated after sign-in.
     */
    private boolean isInitUnAuthUser;
    private TextView mTVInfoCount;      // Строка содержит магазин или промокод
    private ImageView mIVSettingsProgramList;

    private TextView mTVCountProgramList;      // Количество в списке

    private RelativeLayout mInMyAccount;
    /**
     * Index of the page on screen, updated in onPageSelected and sent to SettingList; it starts at
     * the program page to match setCurrentItem in onCreate.
     */
    private int mCurrentShowFragment = POSITION_PROGRAM_FRAGMENT;

    private DrawerLayout drawer;

    private NavigationView navigationView;
    private CircleImageView imageViewAvatar;

    private TextView textViewNickUser;
    private TextView textViewEmailUser;
    private Button textViewExit;


    /**
     * True from onStart or onResume until onPause or onStop; being static, other code can read it
     * without holding the instance.
     */
    public static Boolean sIsVisible = false;

    public static final String BROADCAST_ACTION_CHANGE_LIKE = "ru.evdenix.skidkaru.changelike";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both services start only when BaseFunction.isOnline reports a connection, and the
        // user-data service only for a signed-in state.
        if (BaseFunction.isOnline(App.getInstanceApp())) {
            startService(new Intent(this, ServiceLoadAppData.class));
            if (App.getInstanceApp().isStateUserAuth()) {
                startService(new Intent(this, ServiceLoadUserData.class));
            }
        }

        // Runs before setContentView; it shows at most one warning dialog and otherwise does
        // nothing.
        getAdsProgramms();

        sMainActivity = this;

        // The manager is created once per process, and every MainActivity takes it, so a later
        // instance (after sign-in, sign-out or a new start) still shows unseen notifications.
        if (App.getInstanceApp().getNotifyManager() == null) {
            App.getInstanceApp().initNotifyManager();


        }
        mNotifyManager = App.getInstanceApp().getNotifyManager();

        // Every findViewById below depends on this layout, so it must stay ahead of them.
        setContentView(R.layout.a_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTVInfoCount = (TextView) findViewById(R.id.tvInfoCountItemList);
        mInMyAccount = (RelativeLayout) findViewById(R.id.rlEnterInMyAccount);
        mInMyAccount.setOnClickListener(this);
        mTVCountProgramList = (TextView) findViewById(R.id.textViewNumShops);
        // The count comes from the program list size, and the word is picked by whether the
        // layout's initial label text contains INFO_COUNT_PROGRAM; for example, with 12 programs
        // the number view shows "12" and the label becomes INFO_COUNT_PROGRAM plus the ending
        // Utils returns for 12. Without AppData the number view keeps its layout text, which
        // onPageSelected later parses as an integer.
        if (App.getInstanceApp().getAppData() != null) {
            int count = App.getInstanceApp().getAppData().getListProgram().size();
            String dataInfoCount = mTVInfoCount.getText().toString().contains(INFO_COUNT_PROGRAM) ? INFO_COUNT_PROGRAM + Utils.getEndingWordByCount2(count)
                    : INFO_COUNT_PROMOCODE + Utils.getEndingWordByCount2(count);
            mTVInfoCount.setText(dataInfoCount);
            mTVCountProgramList.setText(String.valueOf(count));
        }

        mIVSettingsProgramList = (ImageView) findViewById(R.id.ivSettingsListView);
        mIVSettingsProgramList.setOnClickListener(this);


        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The result chooses which drawer menu and header are inflated; the choice is fixed for
        // this instance until recreate or a restart.
        if (isUserAuth()) {
            initViewForAuthUser();
        } else {
            initViewForUnAuthUser();
        }



        navigationView.setNavigationItemSelectedListener(this);


        // The toggle below receives the toolbar directly, and syncState then makes its icon match
        // the drawer's current open or closed state.
        setSupportActionBar(toolbar);


        // Drawer включаем

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The toggle must be registered as drawer listener so its icon animates as the drawer
        // slides.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Заполняем ViewPager фрагментами

        ViewPager viewPager = (ViewPager) findViewById(R.id.vpMain);
        // The current item is set before the page listener is added, so selecting the start page
        // does not run onPageSelected.
        MainActivityPagerAdapter pagerAdapter = new MainActivityPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(POSITION_PROGRAM_FRAGMENT);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages all of them
        // stay created whichever one is shown.
        viewPager.setOffscreenPageLimit(2); // необходимо, чтобы все три закладки, были созданы

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each case records the page, hides the settings icon only on favorites, sets the
                // bare word and then reapplies the number already shown, so only the word changes.
                // For example, on the promocode page with "3" shown, the label becomes
                // INFO_COUNT_PROMOCODE and updateCountItemList(3) adds the ending for 3.
                switch (position) {
                    case POSITION_FAVORITE_FRAGMENT:
                        mCurrentShowFragment = POSITION_FAVORITE_FRAGMENT;
                        if (mIVSettingsProgramList.getVisibility() == View.VISIBLE) {
                            mIVSettingsProgramList.setVisibility(View.GONE);
                        }
                        mTVInfoCount.setText(INFO_COUNT_PROGRAM);

                        // Integer.valueOf throws NumberFormatException if the number view holds
                        // anything but an integer, so that view must always contain digits.
                        int count = Integer.valueOf(mTVCountProgramList.getText().toString());
                        updateCountItemList(count);
                        break;

                    case POSITION_PROGRAM_FRAGMENT:
                        mCurrentShowFragment = POSITION_PROGRAM_FRAGMENT;
                        if (mIVSettingsProgramList.getVisibility() == View.GONE ||
                                mIVSettingsProgramList.getVisibility() == View.INVISIBLE) {
                            mIVSettingsProgramList.setVisibility(View.VISIBLE);
                        }
                        mTVInfoCount.setText(INFO_COUNT_PROGRAM);

                        count = Integer.valueOf(mTVCountProgramList.getText().toString());
                        updateCountItemList(count);
                        break;

                    case POSITION_PROMOCODE_FRAGMENT:
                        mCurrentShowFragment = POSITION_PROMOCODE_FRAGMENT;
                        if (mIVSettingsProgramList.getVisibility() == View.GONE ||
                                mIVSettingsProgramList.getVisibility() == View.INVISIBLE) {
                            mIVSettingsProgramList.setVisibility(View.VISIBLE);
                        }
                        mTVInfoCount.setText(INFO_COUNT_PROMOCODE);

                        count = Integer.valueOf(mTVCountProgramList.getText().toString());
                        updateCountItemList(count);
                        break;
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });

        // Вывод ViewPagerTab
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Tabs are created from the adapter's pages and stay in step with swipes in both
        // directions.
        tabLayout.setupWithViewPager(viewPager);


        if (App.getInstanceApp().getUserData() != null &&
                App.getInstanceApp().getUserData().getUserInfo() != null) {
            App.getInstanceApp().getUserData().getUserInfo().getUserId();
        }


    } // Конец onCreate()

    // После авторизации Init login Drawer
    private void initViewForAuthUser() {
        // Cleared so onResume does not recreate an activity that already shows the signed-in
        // drawer.
        isInitUnAuthUser = false;
        mInMyAccount.setVisibility(View.VISIBLE);
        mInMyAccount.setOnClickListener(this);

        // Called once per instance from onCreate; the menu and header are added to the
        // NavigationView rather than replaced.
        navigationView.inflateMenu(R.menu.activity_shop_main_drawer);
        UserData userData = App.getInstanceApp().getUserData();
        // Inflated without a parent and then attached as a drawer header, so the header's views
        // are found through headerLayout, not the activity.
        View headerLayout = LayoutInflater.from(this).inflate(R.layout.nav_header_shop_main, null);
        navigationView.addHeaderView(headerLayout);
        imageViewAvatar = (CircleImageView) headerLayout.findViewById(R.id.imageViewAvatar);
        textViewNickUser = (TextView) headerLayout.findViewById(R.id.textViewNickUser);
        // getUserData and getUserInfo are dereferenced unchecked here, so this path needs loaded
        // user data whenever isUserAuth is true.
        textViewNickUser.setText(getResources().getString(R.string.hello) + ", " + userData.getUserInfo().getNickname() + "!");

        // Поделитсья
        ImageView imageViewShare = (ImageView) headerLayout.findViewById(R.id.imageViewShare);
        imageViewShare.setOnClickListener(this);

        textViewExit = (Button) headerLayout.findViewById(R.id.textViewExit);
        textViewExit.setOnClickListener(this);

        textViewEmailUser = (TextView) headerLayout.findViewById(R.id.textViewEmailUser);
        textViewEmailUser.setText(userData.getUserInfo().getEmail());

        // First avatar load, using Picasso's caches, with a placeholder while loading and a fixed
        // 70 by 70 size.
        Picasso.with(this)
                .load(Uri.parse(userData.getAvatarPath()))
                .placeholder(R.drawable.icon_logo_empty)
                .resize(70, 70)
                .noFade()
                .into(imageViewAvatar);

        // Sets the same texts again and reloads the avatar with caches bypassed, so an image
        // changed at the same path is shown.
        updateNavigationFields();

    }


    /**
     * Builds the signed-out drawer and sets the flag that lets onResume switch to the signed-in
     * drawer later.
     */
    private void initViewForUnAuthUser() {
        isInitUnAuthUser = true;
        navigationView.inflateMenu(R.menu.activity_shop_main_drawer_no_account);

        View headerLayout = LayoutInflater.from(this).inflate(R.layout.nav_header_shop_main_no_account, null);
        navigationView.addHeaderView(headerLayout);

        Button buttonEnter = (Button) headerLayout.findViewById(R.id.buttonEnterNavNoAccount);
        buttonEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-in opens only when online; its RESULT_OK is handled in onActivityResult,
                // and the drawer switch itself happens in onResume.
                if (BaseFunction.isOnline(getApplicationContext())) {
                    drawer.closeDrawers();
                    Intent intent = new Intent(MainActivity.this, EnterInAccountActivity.class);
                    startActivityForResult(intent, MAIN_ACTIVITY_RESULT);
                } else {
                    Toast.makeText(getApplicationContext(), "Отсутствует интернет-соединение", Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        sIsVisible = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        sIsVisible = true;

        // A signed-out instance recreates itself once user info holds a non-empty check value;
        // recreate runs onCreate again, which then takes the signed-in branch if isUserAuth
        // agrees.
        if (isInitUnAuthUser) {
            if (App.getInstanceApp().getUserData() != null &&
                    App.getInstanceApp().getUserData().getUserInfo() != null) {
                if (App.getInstanceApp().getUserData().getUserInfo().getCheck() != null &&
                        !App.getInstanceApp().getUserData().getUserInfo().getCheck().isEmpty()) {
                    recreate();
                }
            }
        }

        // Runs on every resume, so notifications are offered each time the screen comes back.
        if (mNotifyManager != null) {
            mNotifyManager.initShowNotify(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sIsVisible = false;

    }

    @Override
    protected void onStop() {
        super.onStop();
        sIsVisible = false;
    }


    @Override
    public void onNotifyClickOk() {
        // Repeats the onResume call once the user presses OK in a notification dialog.
        if (mNotifyManager != null) {
            mNotifyManager.initShowNotify(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise a confirmation dialog appears, and only its
        // positive button runs the default back behavior.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("Выйти из приложения?")
                    .setMessage("Вы действительно хотите выйти?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            onSuperBackPressed();
                        }
                    }).create().show();


        }
    }


    /**
     * Gives the dialog listener a way to reach the base class back behavior, skipping the
     * confirmation in the override above.
     */
    void onSuperBackPressed() {
        super.onBackPressed();

    }


    private void updateNavigationFields() {
        // If user data or its user info is missing, the NullPointerException is caught and the
        // header keeps its earlier texts and image.
        try {
            UserData userData = App.getInstanceApp().getUserData();
            textViewNickUser.setText(getResources().getString(R.string.hello) + ", " + userData.getUserInfo().getNickname() + "!");
            textViewEmailUser.setText(userData.getUserInfo().getEmail());

            // Both network and memory caches are skipped so the avatar is fetched again, and the
            // logo drawable is used as placeholder and on error.
            Picasso.with(this)
                    .load(Uri.parse(userData.getAvatarPath()))
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)

                    .error(R.drawable.icon_logo_empty)
                    .placeholder(R.drawable.icon_logo_empty)
                    .resize(70, 70)
                    .noFade()
                    .into(imageViewAvatar);
        } catch (NullPointerException e) {
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // The branch follows isUserAuth as it is now, matching the menu inflated in onCreate.
        // Local screens open with NEW_TASK and CLEAR_TOP, and web pages open in HelpWebActivity
        // only when online.
        if (isUserAuth()) {

            if (id == R.id.nav_person_data) {

                Intent intent = new Intent(this, PersonalDataMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            } else if (id == R.id.nav_my_account) {

                Intent intent = new Intent(this, MyAccountMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            } else if (id == R.id.nav__hystory) {

                Intent intent = new Intent(this, HistoryMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            } else if (id == R.id.nav_not_accrued_cashback) {

                Intent intent = new Intent(this, SupportActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            } else if (id == R.id.nav_about_company) {

                if (BaseFunction.isOnline(this)) {
                    if (BaseFunction.isOnline(this)) {
                        Intent intent = new Intent(this, HelpWebActivity.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // The URL extra is R.string.mode followed by a path, here "/about/".
                        intent.putExtra("URL", getResources().getString(R.string.mode) + "/about/");
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "Отсутствует подключение к интернету.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
                }

            } else if (id == R.id.nav_how_to_buy_on_ali) {

                if (BaseFunction.isOnline(this)) {
                    Intent intent = new Intent(this, HelpWebActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtra("URL", getResources().getString(R.string.mode) + "/mobile_info/?android");
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
                }

            } else if (id == R.id.nav_questions) {

                if (BaseFunction.isOnline(this)) {
                    Intent intent = new Intent(this, HelpWebActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtra("URL", getResources().getString(R.string.mode) + "/help/");
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
                }

            } else if (id == R.id.nav_start_page) {

                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else {

            // The shops item does nothing but let the drawer close below.
            if (id == R.id.nav_shops) {

            } else if (id == R.id.nav_about_company) {

                if (BaseFunction.isOnline(this)) {
                    Intent intent = new Intent(this, HelpWebActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtra("URL", getResources().getString(R.string.mode) + "/about/");
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Отсутствует подключение к интернету.", Toast.LENGTH_SHORT).show();
                }

            } else if (id == R.id.nav_how_to_buy_on_ali) {

                if (BaseFunction.isOnline(this)) {
                    Intent intent = new Intent(this, HelpWebActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtra("URL", getResources().getString(R.string.mode) + "/mobile_info/?android");
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Отсутствует подключение к интернету.", Toast.LENGTH_SHORT).show();
                }

            } else if (id == R.id.nav_questions) {

                if (BaseFunction.isOnline(this)) {
                    Intent intent = new Intent(this, HelpWebActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtra("URL", getResources().getString(R.string.mode) + "/help/");
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Отсутствует подключение к интернету.", Toast.LENGTH_SHORT).show();
                }

            } else if (id == R.id.nav_start_page) {
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }


        // Every item closes the drawer, and returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }




    /**
     * At most one warning is shown, in priority order: an installed package reported by
     * BaseFunction, else a VPN, else a proxy. Each dialog is not cancelable, so only OK dismisses
     * it; a NameNotFoundException from the helpers is printed and no dialog appears.
     */
    public void getAdsProgramms() {

        try {

            String pack = BaseFunction.getAdsPackageName(getApplicationContext());

            if (pack != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                builder.setTitle("          ОБРАТИТЕ ВНИМАНИЕ")
                        .setMessage("На Вашем устройстве установлено приложение, которое может мешать корректному начислению кэшбэка.\nДля корректного начисления кэшбэка рекомендуем отключить или удалить " + pack + " во время использования приложения СКИДКА РУ")
                        .setCancelable(false)
                        .setNegativeButton("ОК",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.cancel();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();
            } else {

                // Both Booleans are unboxed in the tests below; when VPN and proxy are both
                // reported, only the VPN dialog appears because it is tested first.
                Boolean vpn = BaseFunction.getVpnConnection(getApplicationContext());

                Boolean proxy = BaseFunction.getProxy(getApplicationContext());

                if (vpn) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                    builder.setTitle("          ОБРАТИТЕ ВНИМАНИЕ")
                            .setMessage("Ваше устройство подключено к сети VPN. \nДля корректного начисления кэшбэка мы рекомендуем отключить VPN-подключение на время использования приложения СКИДКА РУ.\n")
                            .setCancelable(false)
                            .setNegativeButton("ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.show();


                } else if (proxy) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                    builder.setTitle("          ОБРАТИТЕ ВНИМАНИЕ")
                            .setMessage("Ваше устройство подключено к прокси-серверу. \nДля корректного начисления кэшбэка мы рекомендуем отключать настройку прокси на время использования приложения СКИДКА РУ.\n\nЧтобы отключить настройку прокси, зайдите в Настройки ➨ Беспроводные сети ➨ Настройки Wi-Fi ➨ Дополнительно ➨ Настройка прокси: Если выбрана \"Ручная\", то поменяйте на \"Нет\" ➨ Перезагрузите устройство.\nЛибо просто отключите приложение, позволяющее подключать прокси (пример: Proxy Droid).")
                            .setCancelable(false)
                            .setNegativeButton("ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.show();


                }

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the sign-in screen or from SettingList sends
        // SettingList.BROADCAST_ACTION_SETTING_LIST, letting registered receivers react to the
        // change.
        if (requestCode == MAIN_ACTIVITY_RESULT && resultCode == RESULT_OK) {
            Intent changeListBroadcast = new Intent(SettingList.BROADCAST_ACTION_SETTING_LIST);
            sendBroadcast(changeListBroadcast);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case matches the id of a view that registered this activity as its click listener;
        // other ids fall through to default.
        switch (view.getId()) {
            case R.id.imageViewShare: // поделиться
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
                try {
                    // The chooser lets the user pick a sharing app; ActivityNotFoundException is
                    // turned into a short toast.
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.recommend_app_through)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(),
                            R.string.an_error_has_occurred,
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.textViewExit:
                // After ContentController.getInstance().loginOutUser(), a new MainActivity is
                // started with CLEAR_TOP and this one finishes, so the new instance builds the
                // signed-out drawer.
                ContentController.getInstance().loginOutUser();
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;


            case R.id.rlEnterInMyAccount:
                Intent intentTransition = new Intent(this, MyAccountMainActivity.class);
                startActivity(intentTransition);
                break;

            case R.id.ivSettingsListView:

                Intent intentSettings = new Intent(this, SettingList.class);
                // SettingList receives the current page index under "code_current_show_fragment";
                // its RESULT_OK comes back through onActivityResult.
                intentSettings.putExtra("code_current_show_fragment", mCurrentShowFragment);   // Передаем позицию
                startActivityForResult(intentSettings, MAIN_ACTIVITY_RESULT);
                break;

            default:
                break;
        }
    }


    /**
     * Sets the number and rebuilds the word with its ending, keeping the program word only if the
     * label already contains it, so any other label becomes the promocode word. For example, count
     * 5 with the promocode word shown gives INFO_COUNT_PROMOCODE plus the ending for 5, and the
     * number view shows "5". The null check skips the update before onCreate has found the views.
     */
    public void updateCountItemList(int count) {

        if (mTVCountProgramList != null) {
            String dataStringInfoCount = mTVInfoCount.getText().toString().contains(INFO_COUNT_PROGRAM) ?
                    INFO_COUNT_PROGRAM + Utils.getEndingWordByCount2(count) :
                    INFO_COUNT_PROMOCODE + Utils.getEndingWordByCount2(count);

            mTVInfoCount.setText(dataStringInfoCount);
            mTVCountProgramList.setText(String.valueOf(count));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

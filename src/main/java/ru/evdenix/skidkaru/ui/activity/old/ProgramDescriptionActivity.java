/*
 * Shows details for the program named by the "PR_ID" extra, looked up through
 * AppData.getProgramById; if none is found, it shows a toast and finishes. A program whose
 * mobile-disallowed flag is 1 gets a plain layout with only a toolbar. Any other program gets a
 * ViewPager of ShopDescriptionFragmentPagerAdapter pages linked to tabs, and program id 72 also
 * gets a notice dialog until the user acknowledges it through shared preferences. onResume sends
 * the user to StartSplashActivity when the app data or its program list is missing. Back
 * navigation clears the show-program-in-browser flag on App.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.view.adapter.ShopDescriptionFragmentPagerAdapter;

public class ProgramDescriptionActivity extends BaseActivity {

    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * coupon holds the "COUPONID" extra. It is passed to the pager adapter and also chooses the
     * starting page.
     */
    int pr_id = 0, coupon = 0, result;
    private boolean isOpenSiteFromProgram;
    private boolean isOpenSiteFromPromo;
    /**
     * Preferences file and key for the notice dialog. 0, the default, shows the dialog, and 1 is
     * stored once the user presses the "more" button.
     */
    private final String APP_PREFERENCES = "first_start_notify";
    private final String APP_PREFERENCES_START_INT = "start_int_notify";
    private int mIsFirstRunApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pr_id = getIntent().getIntExtra("PR_ID", 0);
        Program program = AppData.getProgramById(pr_id);
        // The return after finish() keeps any layout from being built for a missing program.
        if (program == null) {
            Toast.makeText(this, "Магазин недоступен", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        if (program.getIsMobileDisallowed() == 1) {
            initContentProgramDis(program);
        } else {
            initStandardContent(program);
        }
    }

    private void initStandardContent(Program program) {
        setContentView(R.layout.activity_shop_description);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(program.getDisplayName());
        coupon = getIntent().getIntExtra("COUPONID", 0);
        isOpenSiteFromProgram = getIntent().getBooleanExtra("open_site_from_program", false);
        isOpenSiteFromPromo = getIntent().getBooleanExtra("open_site_from_promo", false);

        viewPager = findViewById(R.id.vpMain);
        tabLayout = findViewById(R.id.tabLayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any exception from showDialog is swallowed, so the description screen is still built.
        try {
            if (program.getProgramId() == 72) {
                showDialog();
            }
        }catch (Exception ignores){
        }

        ImageButton mBackImgButton = null;
        Field f1 = null;
        try {
            f1 = toolbar.getClass().getDeclaredField("mNavButtonView");
            f1.setAccessible(true);
            mBackImgButton = (ImageButton) f1.get(toolbar);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        mBackImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgramDescriptionActivity.super.onBackPressed();
            }
        });

        // Настраиваем ViewPager и его адаптер
        ShopDescriptionFragmentPagerAdapter pagerAdapter = new ShopDescriptionFragmentPagerAdapter(getSupportFragmentManager(), pr_id, coupon, isOpenSiteFromProgram, isOpenSiteFromPromo, this);
        viewPager.setAdapter(pagerAdapter);
        // Asks the parent not to intercept touches, so swipes stay with the pager. Returning false
        // lets the pager still handle the event itself.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // A nonzero coupon id opens page index 2 (the third tab). For example, COUPONID 5 selects
        // item 2, and no coupon selects item 0.
        if (coupon == 0) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(2);
        }

        // Настраиваем TabLayout
        tabLayout.setupWithViewPager(viewPager);
    }


    private void showDialog() {
        mIsFirstRunApp = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).getInt(APP_PREFERENCES_START_INT, 0);
        if (mIsFirstRunApp == 0) {

            final AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            View mView = getLayoutInflater().inflate(R.layout.dialog_aliexpress_notification_about_cashback, null);
            mBuilder.setView(mView);
            final AlertDialog dialog = mBuilder.create();
            dialog.show();

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // The dialog width is 80% of the screen width, e.g. 1080 px gives 864 px. Integer math
            // multiplies before it divides.
            dialog.getWindow().setLayout(width * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);

            Button btnMore = mView.findViewById(R.id.btnMore);
            ImageView ivClose = mView.findViewById(R.id.ivClose);

            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAboutAliCashbackWebView();
                    dialog.dismiss();
                    // Only this button stores 1. Closing with the icon just dismisses, so the
                    // dialog shows again the next time the program is opened.
                    saveFirst(1);
                }
            });
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }

    private void openAboutAliCashbackWebView() {
        Intent intent = new Intent(this, HelpWebActivity.class);
        // NEW_TASK together with CLEAR_TOP starts the help page, clearing any activities above an
        // existing HelpWebActivity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("URL", getResources().getString(R.string.mode) + "/mobile_info/?android");
        startActivity(intent);
    }

    private void saveFirst(int int_first_start) {
        SharedPreferences.Editor editor = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(APP_PREFERENCES_START_INT, int_first_start);
        editor.apply();
    }


    /**
     * This layout has no pager and no reflective back listener, so up navigation goes only through
     * onOptionsItemSelected.
     */
    private void initContentProgramDis(Program program) {
        setContentView(R.layout.a_program_dis);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(program.getDisplayName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts from the splash screen when the shared app data has been lost, for example
        // after the process was recreated, because program lookups depend on it.
        if (App.getInstanceApp().getAppData() == null || App.getInstanceApp().getAppData().getListProgram() == null) {
            this.startActivity(new Intent(ProgramDescriptionActivity.this, StartSplashActivity.class));
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Resets App's flag for this class before the normal back handling finishes the screen.
        App.getInstanceApp().setShowProgramInBrowser(false, ProgramDescriptionActivity.class.getName());
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // On API 21 and above, finishAfterTransition plays any shared-element return
            // transition before finishing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

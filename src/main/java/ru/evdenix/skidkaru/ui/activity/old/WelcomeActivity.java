/*
 * Runs a five-page welcome slideshow in a ViewPager, with a page indicator and a Next button that
 * becomes the exit action on the last page. onCreate reads the optional PR_ID, COUPONID and
 * IS_FROM_SPLASH_SCREEN extras and builds the pages. onPageSelected keeps mCurrentPosition, the
 * indicator and the button text in step with swipes. Next on the last page, or the close icon on
 * any page, calls onClickButtonSkip. That method opens the given shop, or the account screen when
 * the splash screen started this one, or else goes back.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import java.util.ArrayList;
import java.util.List;

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.view.adapter.StartFirstPagerAdapter;

/**
 * Приглашение в программу
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The page now shown, from 0 to 4. Only onPageSelected writes it, and the Next button reads
     * it.
     */
    private int mCurrentPosition = 0;

    private Button mBtnNext;
    private Button mCheckPermission;
    private ImageView mIVClose;
    private ViewPager mViewPager;
    private PageIndicatorView mPageIndicatorView;
    private StartFirstPagerAdapter mPagerAdapter;

    /**
     * Shop and promo ids from the extras, 0 when absent; both are forwarded together to
     * ProgramDescriptionActivity.
     */
    int mProgramId;
    int mPromoId;
    /**
     * True only when the splash screen started this activity. It picks the Register label on the
     * last page and the account screen as the way out.
     */
    private boolean mIsFromSplashScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_welcome);

        mBtnNext = findViewById(R.id.btnWelcomeNext);
        // onPageSelected fires only when the page changes, so page 0's label and indicator are set
        // here directly.
        mBtnNext.setText("Далее");
        mBtnNext.setOnClickListener(this);

        mIVClose = findViewById(R.id.ivWelcomeClose);
        mIVClose.setOnClickListener(this);

        mViewPager = findViewById(R.id.vpWelcome);

        mPageIndicatorView = findViewById(R.id.pivWelcome);
        // This count matches the five pages added below.
        mPageIndicatorView.setCount(5);
        mPageIndicatorView.setSelected(0);
        mPageIndicatorView.setAnimationType(AnimationType.FILL);

        LayoutInflater inflater = LayoutInflater.from(this);

        // Адаптер для ViewPager
        List<View> list = new ArrayList<>();

        Intent intent = getIntent();
        if (intent != null){
            mProgramId = intent.getIntExtra("PR_ID", 0);
            mPromoId = intent.getIntExtra("COUPONID", 0);

            mIsFromSplashScreen = intent.getBooleanExtra("IS_FROM_SPLASH_SCREEN", false);
        }

        list.add(inflater.inflate(R.layout.f_welcome_1, null));
        list.add(inflater.inflate(R.layout.f_welcome_2, null));
        list.add(inflater.inflate(R.layout.f_welcome_3, null));
        list.add(inflater.inflate(R.layout.f_welcome_4, null));
        list.add(inflater.inflate(R.layout.f_welcome_5, null));

        mPagerAdapter = new StartFirstPagerAdapter(list);
        mViewPager.setOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(mCurrentPosition);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    mCurrentPosition = 0;
                    mBtnNext.setText("Далее");
                    break;
                case 1:
                    mCurrentPosition = 1;
                    mBtnNext.setText("Далее");
                    break;
                case 2:
                    mCurrentPosition = 2;
                    mBtnNext.setText("Далее");
                    break;
                case 3:
                    mCurrentPosition = 3;
                    mBtnNext.setText("Далее");
                    break;
                case 4:
                    mCurrentPosition = 4;
                    // Without the splash flag the last page keeps the Next label, though pressing
                    // it still leaves the slideshow.
                    if (mIsFromSplashScreen){
                        mBtnNext.setText("Зарегистрироваться");
                    }
                    break;
            }
            mPageIndicatorView.setSelected(mCurrentPosition);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public void onClickButtonSkip() {
        // A shop id counts only if AppData still knows that shop; otherwise the later branches
        // apply.
        if (mProgramId != 0 && AppData.getProgramById(mProgramId) != null) {
            //Переходить сразу на программу
            Intent intent = new Intent(this, ProgramDescriptionActivity.class);
            intent.putExtra("PR_ID", mProgramId);
            intent.putExtra("COUPONID", mPromoId);
            startActivity(intent);

            finish();
        } else if (mIsFromSplashScreen){
            Intent intent = new Intent(this, EnterInAccountActivity.class);
            // CLEAR_TOP removes the activities above an existing account screen in the task. The
            // extra tells that screen it was opened from here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("IS_FROM_WELCOME_SCREEN", true);
            startActivity(intent);

            finish();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnWelcomeNext:
                if (mCurrentPosition == 4) {
                    onClickButtonSkip();
                } else {
                    try {
                        // Only the page is changed here; mCurrentPosition follows through
                        // onPageSelected, and the bound keeps the index at most 4.
                        mViewPager.setCurrentItem((mCurrentPosition < 4) ? mCurrentPosition + 1 : mCurrentPosition);
                    } catch (Exception ignored) {
                    }
                }
                break;

            case R.id.ivWelcomeClose:
                onClickButtonSkip();
                break;
        }
    }
}

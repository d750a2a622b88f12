/*
 * Builds a four-page introductory slideshow. onCreate inflates one text slide and three step
 * slides from two layouts, fills in their titles, descriptions and step images, and passes the
 * ordered view list to StartFirstPagerAdapter on the view_pager. A page-change listener keeps the
 * separate imageViewSlide in step with the pager by swapping its drawable whenever a page is
 * selected. The toolbar's navigation button is read by reflection and wired to the inherited back
 * behaviour.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.view.adapter.StartFirstPagerAdapter;

// слайдшоу
public class StartViewPagerNav extends BaseActivity {

    /**
     * Set in onCreate before the listener is attached to the pager, so onPageSelected can use it
     * without a null check.
     */
    ImageView imageViewSlide;
    ImageView textViewAppName;

    /**
     * Only onPageSelected does any work; the two scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // Indices 0 to 3 match the order in which onCreate adds the four slide views, so each
            // page gets its own drawable. Any other index leaves the current image unchanged.
            switch (i) {
                case 0:
                    imageViewSlide.setImageResource(R.drawable.fooo);
                    break;
                case 1:
                    imageViewSlide.setImageResource(R.drawable.ofoo);
                    break;
                case 2:
                    imageViewSlide.setImageResource(R.drawable.oofo);
                    break;
                case 3:
                    imageViewSlide.setImageResource(R.drawable.ooof);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> views = new ArrayList<>();

        setContentView(R.layout.activity_start_view_pager_nav2);

        imageViewSlide = (ImageView) findViewById(R.id.imageViewSlide);
        // The view is cast to ImageView, so the layout must declare this id as an ImageView or the
        // cast fails at runtime.
        textViewAppName = (ImageView) findViewById(R.id.textViewAppName);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // Shows the up arrow, so the toolbar creates a navigation button for the reflection below
        // to find.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageButton navButton = null;

        // кнопка навигации тулбара доступна только через приватное поле
        try {
            // getDeclaredField searches only the toolbar's runtime class itself, not its
            // superclasses.
            Field f = toolbar.getClass().getDeclaredField("mNavButtonView");
            f.setAccessible(true);
            navButton = (ImageButton) f.get(toolbar);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the inherited onBackPressed directly, since this class does not override
                // it.
                StartViewPagerNav.super.onBackPressed();
            }
        });

        // Inflated without a parent, so the root layout params from the XML are not applied to
        // this slide.
        View view13 = inflater.inflate(R.layout.start_slide_text, null);
        TextView textView = (TextView) view13.findViewById(R.id.textViewTitle);
        TextView textView2 = (TextView) view13.findViewById(R.id.textViewSumma2);
        textView.setText("Покупай там же, только дешевле!");
        textView2.setText("Переходи в любимые магазины через приложение СКИДКА РУ и мы вернём тебе часть потраченных денег!");
        views.add(view13);

        // The three step slides reuse one layout and differ only in image, title and description.
        View view1 = inflater.inflate(R.layout.start_slide_step, null);
        ImageView imageView = (ImageView) view1.findViewById(R.id.imageViewStep);
        TextView tvDescrStep = (TextView) view1.findViewById(R.id.textViewDescrStep);
        TextView tvTitleStep = (TextView) view1.findViewById(R.id.textViewTitleStep);
        imageView.setImageResource(R.drawable.step_one);
        tvTitleStep.setText("Авторизуйся");
        tvDescrStep.setText("регистрация займёт 15 секунд");
        views.add(view1);

        View view2 = inflater.inflate(R.layout.start_slide_step, null);
        ImageView imageView2 = (ImageView) view2.findViewById(R.id.imageViewStep);
        TextView tvTitleStep2 = (TextView) view2.findViewById(R.id.textViewTitleStep);
        TextView tvDescrStep2 = (TextView) view2.findViewById(R.id.textViewDescrStep);
        imageView2.setImageResource(R.drawable.step_two);
        tvTitleStep2.setText("Выбери магазин");
        tvDescrStep2.setText("перейди на него и покупай, как обычно");
        views.add(view2);

        View view = inflater.inflate(R.layout.start_slide_step, null);
        TextView tvTitleStep3 = (TextView) view.findViewById(R.id.textViewTitleStep);
        ImageView imageView3 = (ImageView) view.findViewById(R.id.imageViewStep);
        TextView tvDescrStep3 = (TextView) view.findViewById(R.id.textViewDescrStep);
        imageView3.setImageResource(R.drawable.step_three);
        tvTitleStep3.setText("Получи деньги за покупку");
        tvDescrStep3.setText("эти деньги можно забрать в среднем через 2-4 недели; зайди в «Мой счёт» и переведи их себе на телефон, банковскую карту или Яндекс.Деньги");
        views.add(view);

        // The list order fixes the page order, and the switch in onPageSelected relies on it.
        StartFirstPagerAdapter viewPagerAdapter = new StartFirstPagerAdapter(views);
        // This single-listener setter replaces any listener set before rather than adding another
        // one.
        viewPager.setOnPageChangeListener(onPageChangeListener);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);
    }
}

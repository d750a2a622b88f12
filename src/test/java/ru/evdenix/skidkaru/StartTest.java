/*
 * Drives the app's launch through a Robolectric host and checks which screen a fresh or a repeated
 * start shows. Each test launches through AndroidHost. A flag in shared preferences chooses
 * between the intro pager and the main shop list, and the intro's next button walks the pager
 * before it hands off to sign-in.
 */
package ru.evdenix.skidkaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.evdenix.skidkaru.ui.activity.old.EnterInAccountActivity;
import ru.evdenix.skidkaru.ui.activity.old.MainActivity;
import ru.evdenix.skidkaru.ui.activity.old.WelcomeActivity;

/** S1 start and S2 intro pages, from the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own host and
     * its own activity stack.
     */
    private final AndroidHost host = new AndroidHost();

    @Test
    public void newInstallOpensIntroPages() {
        Activity screen = host.launch();
        assertTrue(screen instanceof WelcomeActivity);
        assertTrue(host.texts().contains("Выберите магазин"));
    }

    @Test
    public void laterStartOpensShopsOfBundledData() {
        // Putting start_int = 1 into the first_start preferences before launch marks the app as
        // already started. commit writes synchronously, so the value is in place before the
        // launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_start", Context.MODE_PRIVATE)
                .edit().putInt("start_int", 1).commit();
        Activity screen = host.launch();
        assertTrue(screen instanceof MainActivity);
        RecyclerView shops = screen.findViewById(R.id.rvListProgramFr);
        assertEquals(5, shops.getAdapter().getItemCount());
        // The shop count shown in the header must agree with the number of rows in the adapter.
        assertEquals("5", ((TextView) screen.findViewById(R.id.textViewNumShops)).getText().toString());
        assertTrue(host.texts().contains("до 7.00"));
    }

    @Test
    public void nextWalksFiveIntroPagesThenLeadsToSignIn() {
        Activity screen = host.launch();
        ViewPager pager = screen.findViewById(R.id.vpWelcome);
        Button next = screen.findViewById(R.id.btnWelcomeNext);
        // Pages are zero-based and the pager opens on 0. Four clicks move it through pages 1 to 4,
        // so after the loop it sits on the fifth and last page.
        for (int page = 1; page < 5; page++) {
            next.performClick();
            host.settle();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the button shows the registration label. One more click leaves the
        // pager for the sign-in screen.
        assertEquals("Зарегистрироваться", next.getText().toString());
        next.performClick();
        host.settle();
        assertTrue(host.top() instanceof EnterInAccountActivity);
    }
}

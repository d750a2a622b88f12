package ru.evdenix.skidkaru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the Android system's part for the app under Robolectric, which records startActivity and
 * startService and runs neither: it starts each activity the app asks for (and hands results back
 * to the one that asked), runs each IntentService, and lets the main looper and the app's
 * background threads run until the screen settles.
 */
public class AndroidHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Intents for other apps (browser, share sheet, dialer), in the order the app sent them. */
    public final List<Intent> external = new ArrayList<>();
    private Activity last;

    /** Starts the app from its MAIN/LAUNCHER intent, as the home screen does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts the activity that the intent resolves to, as another app's intent would. */
    public Activity start(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        open(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the system until nothing new happens for a while; delayed posts come due as time passes. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 600) {
            if (step() || backgroundWork()) quietSince = System.currentTimeMillis();
            sleep(20);
        }
    }

    /** True while one of the app's worker threads (tasks, loaders, services, HTTP calls, image loads) or the server is running. */
    private static boolean backgroundWork() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (thread.getState() == Thread.State.RUNNABLE && (name.startsWith("AsyncTask") || name.startsWith("ModernAsyncTask")
                    || name.startsWith("IntentService") || name.startsWith("OkHttp http") || name.startsWith("Picasso-")
                    || name.startsWith("pool-"))) {
                return true;
            }
        }
        return false;
    }

    /** Settles, then advances the clock until the condition holds (at most the given time of the app's clock). */
    public void waitFor(BooleanSupplier condition, Duration appTime) {
        settle();
        long end = System.currentTimeMillis() + 20000;
        for (long passed = 0; !condition.getAsBoolean(); passed += 100) {
            if (passed > appTime.toMillis() || System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (step()) settle();
            sleep(10);
        }
        settle();
    }

    /** One round of the system's work: true when something happened. */
    private boolean step() {
        boolean acted = false;
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).idle();
            acted = true;
        }
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            runService(service);
            acted = true;
        }
        ShadowActivity.IntentForResult started = last == null ? null : shadowOf(last).getNextStartedActivityForResult();
        if (started != null) {
            shadowOf(app).getNextStartedActivity();
            ComponentName component = started.intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) open(started.intent, started.requestCode);
            else external.add(started.intent);
            acted = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                finish(i);
                acted = true;
            }
        }
        return acted;
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        try {
            Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
            requestCodes.clear();
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                        requestCodes.remove(requestCodes.size() - 1);
                    }
                    break;
                }
            }
        }
        if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
        // Android hands the activity a parcelled copy of the intent, not the caller's objects.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(cls.getClassLoader());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, copy);
        stack.add(controller);
        requestCodes.add(requestCode);
        last = controller.get();
        controller.setup();
    }

    private void finish(int index) {
        ActivityController<? extends Activity> done = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity finished = done.get();
        done.pause().stop().destroy();
        if (index > 0 && index == stack.size()) {
            ActivityController<? extends Activity> below = stack.get(index - 1);
            if (requestCode >= 0) {
                shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            if (!below.get().isFinishing()) below.restart().resume();
        }
    }

    /** The windows on screen, bottom first: the top activity's and those opened over it (dialogs). */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> all = (List<View>) views.get(instance);
            View base = top() == null ? null : top().getWindow().getDecorView();
            List<View> result = new ArrayList<>();
            for (int i = Math.max(0, all.indexOf(base)); i < all.size(); i++) {
                if (all.get(i).isShown()) result.add(all.get(i));
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view with this id in the topmost window that has one (dialogs first), or null. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) return (T) view;
        }
        return null;
    }

    /** Taps the view with this id and lets the app settle. */
    public void click(int id) {
        View view = view(id);
        if (view == null) throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on screen");
        view.performClick();
        settle();
    }

    /** Shows this page of the screen's pager (vpMain), as a tap on its tab does, without the slide, which needs drawing to move on. */
    public void showPage(int page) {
        ((ViewPager) view(R.id.vpMain)).setCurrentItem(page, false);
        settle();
    }

    /** Pulls the SwipeRefreshLayout with this id down, as a user does, and lets the app settle. */
    public void pullToRefresh(int id) {
        SwipeRefreshLayout layout = view(id);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** The texts visible on screen, one per line, in window and layout order. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        for (View window : windows()) collect(window, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) sb.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }

    /** Draws the windows on screen, dialogs centred over the activity, into a PNG file. */
    public void screenshot(File file) throws Exception {
        View base = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View window : windows()) {
            canvas.save();
            if (window != base) {
                canvas.drawColor(0x80000000);
                canvas.translate((base.getWidth() - window.getWidth()) / 2f, (base.getHeight() - window.getHeight()) / 2f);
            }
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The display draws frames for this long of the app's clock, so that scrolls (a pager turning its page) run to their end. */
    public void frames(Duration appTime) {
        for (long passed = 0; passed < appTime.toMillis(); passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (View window : windows()) {
                android.graphics.Picture frame = new android.graphics.Picture();
                window.draw(frame.beginRecording(window.getWidth(), window.getHeight()));
                frame.endRecording();
            }
        }
        settle();
    }
}

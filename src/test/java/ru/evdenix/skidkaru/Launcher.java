package ru.evdenix.skidkaru;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Runs the app the way Android would, under Robolectric (see README.md): starts it from its
 * launcher intent, lets it settle, saves the screen it reached as target/screen.png and prints
 * that screen's visible texts, on a Russian device like the app's users'. Not a test: surefire runs it only when named with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ru-w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void run() throws Exception {
        AndroidHost host = new AndroidHost();
        Activity screen = host.launch();
        File png = new File("target/screen.png");
        host.screenshot(png);
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
        System.out.print(host.texts());
    }
}

/*
 * Renders the launcher screen as a 411 by 891 dp portrait phone at xxhdpi and reports it both as
 * text and as an image. The NATIVE graphics mode is what gives the drawn bitmap real pixels.
 */
package com.talvarex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Starts the app in its host, Robolectric, on a phone-sized screen: the launcher activity runs
 * through its lifecycle, each visible text is printed top to bottom and the screen is saved as
 * target/screen.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLaunch {

    @Test
    public void launch() throws Exception {
        ActivityController<? extends Activity> controller = MainActivityTest.launch();
        // the app loads its ad two seconds after it starts
        Thread.sleep(2500);
        // idleFor moves the paused main looper's clock one second forward, running whatever falls
        // due in that time, such as a delayed ad load and the callback it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = controller.get().getWindow().getDecorView();
        List<TextView> texts = new ArrayList<>();
        collect(screen, texts);
        // Sorting by y and then by x prints the texts in reading order, top to bottom and left to
        // right.
        texts.sort(Comparator.comparingInt((TextView text) -> locationOnScreen(text)[1])
                .thenComparingInt(text -> locationOnScreen(text)[0]));
        for (TextView text : texts) {
            System.out.println(text.getText());
        }

        // The bitmap matches the decor view's size, so the image covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");

        // Ends the lifecycle the way a user leaving the app would.
        controller.pause().stop().destroy();
    }

    private static void collect(View view, List<TextView> texts) {
        // A hidden view, or one with no visible area on screen, is skipped along with its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out, so the printout holds only what a user can read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static int[] locationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }
}

/*
 * Runs the app once, end to end, inside a single Robolectric test. It starts at HomeActivity and
 * keeps building the next activity for as long as the current one has finished and started
 * another. It then idles the main looper, walks the view tree to print its texts, and renders the
 * decor view into a bitmap. NATIVE graphics mode makes that drawing produce real pixels, and the
 * qualifiers fix a 360x640dp xhdpi screen.
 */
package com.nortazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortazo.server.Server;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the stand-in server with the sample data, launches the
 * launcher as the system would, follows the screens it hands on to, prints the texts of the
 * screen that stays and writes a PNG of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Server server = Server.start(0, new File("stubs/data/sample.json"));
        // This is set before any activity is built, so the app's first requests already go to this
        // server.
        System.setProperty("nortazo.server", server.url());
        Activity screen = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        Intent next;
        // A screen is followed only if it has finished and started another one; a screen that
        // starts another but stays open ends the loop.
        while (screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null) {
            // Resolves the class from the intent's component name; asSubclass throws if that class
            // is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the intent along gives the next screen its extras.
            screen = Robolectric.buildActivity(type, next).setup().visible().get();
        }
        // Runs pending main-thread work, such as posted responses, before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(root);
        // Uses the decor view's laid-out size; createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
        server.stop();
    }

    private static void print(View view) {
        // isShown also checks ancestors, so a hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in brackets instead, and other views print their
            // content description in parentheses.
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        } else if (view.getContentDescription() != null) {
            System.out.println("  (" + view.getContentDescription() + ")");
        }
        // Children are visited depth-first in child order, so the printed lines follow the layout
        // order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

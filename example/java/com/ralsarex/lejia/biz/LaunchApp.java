/*
 * Runs the app under Robolectric with native graphics against a stub server, follows the splash to
 * the activity it starts, renders that screen to a PNG and prints its class and title; the server
 * is stopped however the run ends.
 */
package com.ralsarex.lejia.biz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.lejia.biz.stub.StubServer;
import com.ralsarex.lejia.biz.ui.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host, Robolectric: starts the stub server, launches the launcher
 * activity, lets the splash run, opens the screen it starts, saves it as target/start.png and
 * prints its class and title. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0, Paths.get("stubs/server/data.json"));
        // Published before any activity is built, so the property is already set when the app
        // starts.
        System.setProperty("lejia.server", server.url());
        try {
            Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
            // Runs the main-looper tasks due within one second, which lets the splash start its
            // next activity; if it starts none, next is null and the following lookup throws.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(logo).getNextStartedActivity();
            // Builds the class named in the intent and passes the intent itself, so its extras
            // reach the screen.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            View decor = screen.getWindow().getDecorView();
            // A fixed 720×1280 px measure and layout give the picture a known size that matches
            // the bitmap.
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // When no tv_title view exists, the activity title is printed instead.
            TextView title = (TextView) screen.findViewById(R.id.tv_title);
            System.out.println("Screen: " + screen.getClass().getName() + "  title: "
                    + (title != null ? title.getText() : screen.getTitle()) + "  picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}

/*
 * Launches SplashActivity under Robolectric as the launcher would, with an HTTP server on port
 * 8090 answering its catalog request, then prints each visible non-empty text and saves the screen
 * to target/screen.png. The server stops in a finally block, so a failing step still frees the
 * port.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import catalogstub.CatalogServer;

/**
 * Starts the app as the launcher would, under Robolectric (the Android host here): the stand-in
 * catalog runs on loopback, SplashActivity opens from the MAIN/LAUNCHER intent, settles, and its
 * texts are printed and its screen written to target/screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Port 8090 is the one CallAPI's default base address names, used while the catalog.url
        // property is unset.
        HttpServer catalog = CatalogServer.start(8090);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup() takes the activity through create, start and resume and makes it visible, so
            // the splash list request starts here.
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            View screen = splash.getWindow().getDecorView();
            // About three seconds of idling: the sleeps let the fetch thread finish, and idle runs
            // what it posted to the main looper, such as setting the grid adapter.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(30);
            }
            // Measures and lays out again at the window's size so views added after the fetch have
            // positions before they are read and drawn.
            screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, screen.getWidth(), screen.getHeight());
            printTexts(screen);
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            catalog.stop(0);
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

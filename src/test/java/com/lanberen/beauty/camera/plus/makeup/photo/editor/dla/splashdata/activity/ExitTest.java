/*
 * Robolectric tests of the exit screen, BackActivity. It fills its grid from a loopback catalog
 * server and shows a rating prompt after about two seconds, whose stars open the app's market
 * page. On back it shows a dialog: cancel returns to MainActivity and exit leads to
 * ThankYouActivity. CallAPI.BASE_URL is a static that SplashTest also sets, so each test points it
 * at its own server before building any screen. A second test checks that a catalog answering with
 * an empty body is asked only once per screen.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.CallAPI;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import catalogstub.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    /** Opens the exit screen as the home screen's back does. */
    private static BackActivity openExitScreen() {
        // setup() runs the create, start and resume steps; the intent that MainActivity's back
        // starts is then used to build BackActivity, so the screen under test gets exactly what
        // the home screen sends.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        return Robolectric.buildActivity(BackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Dialog rateDialogAfterTwoSeconds() {
        // The main looper runs on a paused clock, so 2.1 s is added by hand to run work posted
        // with a delay of up to 2 s; the latest dialog must then be the rating prompt and be
        // showing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void exitScreenShowsAppsRatingAndExitDialog() throws Exception {
        HttpServer server = CatalogServer.start(0);
        CallAPI.BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        // The expected titles are read from the same JSON file that CatalogServer serves, so the
        // two cannot drift apart.
        List<String> names = SplashTest.catalogNames("exit_17");
        BackActivity back = openExitScreen();
        SplashTest.assertTitles(names, SplashTest.waitForGrid(back, R.id.grid_Popular_App, names.size()));
        // The server is stopped only after the grid is full, since the rest of the test needs no
        // network.
        server.stop(0);

        Dialog rate = rateDialogAfterTwoSeconds();
        View bar = rate.findViewById(R.id.rate_bar);
        long t = SystemClock.uptimeMillis();
        // The stub rating bar turns x into ceil(x * 5 / width) stars, so 70 % of the width gives
        // ceil(3.5) = 4 stars; it tells its listener only on ACTION_UP, so both events are sent.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.7f, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() * 0.7f, 10, 0));
        // A rating opens the market page of the app's own package and closes the prompt.
        assertEquals(Uri.parse("market://details?id=" + back.getPackageName()), shadowOf(back).getNextStartedActivity().getData());
        assertFalse(rate.isShowing());

        back.onBackPressed();
        // The back dialog's cancel button goes back to the home screen and finishes the exit
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());

        BackActivity again = openExitScreen();
        // A fresh exit screen gives a fresh prompt; its rate button must also close it.
        Dialog later = rateDialogAfterTwoSeconds();
        later.findViewById(R.id.rate).performClick();
        assertFalse(later.isShowing());
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertEquals(ThankYouActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        // left within the 2 s: no rating prompt on the closed screen
        ActivityController<BackActivity> quick = Robolectric.buildActivity(BackActivity.class).create().start().resume();
        // This screen is left before the 2 s pass: the exit dialog is confirmed and the screen is
        // taken through pause, stop and destroy before the clock moves on.
        quick.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        quick.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        // If a delayed prompt had still opened on the destroyed screen, it would be the latest
        // dialog and would be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A catalog that answers with an empty body is asked once by each screen, not again and again. */
    @Test
    public void anEmptyReplyIsFetchedOnce() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            // A length of -1 tells HttpServer to send the 200 with no body, which is the empty
            // reply under test.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        CallAPI.BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        List<Class<? extends Activity>> screens = List.of(BackActivity.class, SplashActivity.class, SeeMoreAppsActivity.class);
        // The screens are built one by one and the count must rise by exactly one each time; after
        // SplashActivity, for example, it must be 2, so a screen that asks again within the 500 ms
        // wait fails the test.
        for (int s = 0; s < screens.size(); s++) {
            Robolectric.buildActivity(screens.get(s)).setup();
            Thread.sleep(500);
            assertEquals(s + 1, asked.get());
        }
        server.stop(0);
    }

    @Test
    public void thankYouClosesOnOkButNotOnBack() {
        ThankYouActivity thanks = Robolectric.buildActivity(ThankYouActivity.class).setup().get();
        // Back must leave the thank-you screen open; only the OK button closes it.
        thanks.onBackPressed();
        assertFalse(thanks.isFinishing());
        thanks.findViewById(R.id.ok_btn).performClick();
        assertTrue(thanks.isFinishing());
    }
}

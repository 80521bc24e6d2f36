/*
 * Robolectric tests of the splash screen and the full app list, each fed by CatalogServer on a
 * free loopback port that is started before and stopped after every test. The class also holds
 * helpers that ExitTest reuses. catalogNames reads the expected names from the JSON file the
 * server serves, waitForGrid runs the main looper until a RecyclerView has the expected number of
 * cells, and assertTitles compares each cell's title in order. The last test checks the six-hour
 * cache kept in PreferencesUtils under "splash1_json" and "time_of_get_app_splash".
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.CallAPI;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.PreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import catalogstub.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private HttpServer server;

    @Before
    public void startCatalog() throws Exception {
        server = CatalogServer.start(0);
        // The URL is set before any activity is built, since the screens read it when they fetch.
        CallAPI.BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopCatalog() {
        server.stop(0);
    }

    /** The application names of one list in the stand-in catalog's data file. */
    static List<String> catalogNames(String list) throws Exception {
        // The path is relative to the working directory, the project folder, and points at the
        // file CatalogServer loads; each list keeps its apps under "data".
        JSONArray data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalog/apps.json"))))
                .getJSONObject(list).getJSONArray("data");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) names.add(data.getJSONObject(i).getString("application_name"));
        return names;
    }

    /** Runs the main looper until the grid shows the given number of cells (at most 5 s). */
    static RecyclerView waitForGrid(Activity activity, int gridId, int count) throws Exception {
        RecyclerView grid = activity.findViewById(gridId);
        // At most 250 rounds of 20 ms, about 5 s; each round runs the work posted to the main
        // looper, while the sleep gives other threads time. The loop ends as soon as the count
        // matches.
        for (int i = 0; i < 250 && grid.getChildCount() != count; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This fails both when the grid never fills and when it settles on a different count.
        assertEquals(count, grid.getChildCount());
        return grid;
    }

    static void assertTitles(List<String> names, RecyclerView grid) {
        for (int i = 0; i < names.size(); i++) {
            // findViewHolderForAdapterPosition gives null for a position with no laid-out cell, so
            // this relies on waitForGrid having checked the count first.
            TextView title = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title);
            assertEquals(names.get(i), title.getText().toString());
        }
    }

    @Test
    public void splashShowsCatalogAndSeeMoreTileOpensFullList() throws Exception {
        List<String> names = catalogNames("splash_17");
        // This is the intent a launcher sends, so the splash screen starts as it would from the
        // home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        RecyclerView grid = waitForGrid(splash, R.id.grid_splash_app, names.size());
        assertTitles(names, grid);

        // The cell at position 5 must start SeeMoreAppsActivity rather than open a link.
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(SeeMoreAppsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsListsCatalogAndOpensLinks() throws Exception {
        List<String> names = catalogNames("splash_17");
        SeeMoreAppsActivity more = Robolectric.buildActivity(SeeMoreAppsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeeMoreAppsActivity.class)).setup().get();
        RecyclerView grid = waitForGrid(more, R.id.grid_Popular_App, names.size());
        assertTitles(names, grid);

        // Cell 1 opens an ACTION_VIEW for the link stored at index 1 of the activity's static
        // listUrl.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent view = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(SeeMoreAppsActivity.listUrl.get(1)), view.getData());

        // No app on this device handles the link: a toast instead of a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(shadowOf(more).getNextStartedActivity());
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * This formats the time the given number of minutes ago, day first; for example, at 12:00:00 a
     * value of 359 gives 06:01:00 of the same day.
     */
    private static String minutesAgo(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, -minutes);
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(time.getTime());
    }

    /** Both grids reuse a list fetched under 6 hours ago and fetch it again when it is older. */
    @Test
    public void cachedListIsFetchedAgainAfterSixHours() throws Exception {
        PreferencesUtils pref = PreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        String cached = "{\"data\":[{\"application_name\":\"Cached\",\"application_link\":\"market://details?id=c\",\"icon\":\"c.png\"}]}";
        List<Class<? extends Activity>> screens = List.of(SplashActivity.class, SeeMoreAppsActivity.class);
        int[] grids = {R.id.grid_splash_app, R.id.grid_Popular_App};
        for (int s = 0; s < 2; s++) {
            // Each screen starts from the same cached one-app list, stored 359 minutes ago, just
            // under the 360-minute limit.
            pref.setPrefString("splash1_json", cached);
            pref.setPrefString("time_of_get_app_splash", minutesAgo(359));
            Activity fresh = Robolectric.buildActivity(screens.get(s)).setup().get();
            // The grid must show only the cached entry, not the server's list.
            assertTitles(List.of("Cached"), waitForGrid(fresh, grids[s], 1));
            // After a short wait the stored JSON must be unchanged, which shows that no fresh
            // fetch replaced it.
            Thread.sleep(300);
            assertEquals(cached, pref.getPrefString("splash1_json"));

            // At 361 minutes the cache is just past six hours, so a new screen must fetch again
            // and show the server's full list.
            pref.setPrefString("time_of_get_app_splash", minutesAgo(361));
            waitForGrid(Robolectric.buildActivity(screens.get(s)).setup().get(), grids[s], catalogNames("splash_17").size());
        }
    }
}

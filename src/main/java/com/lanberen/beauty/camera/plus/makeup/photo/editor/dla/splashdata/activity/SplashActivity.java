package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity;

import static com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity.SeeMoreAppsActivity.listIcon;
import static com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity.SeeMoreAppsActivity.listName;
import static com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity.SeeMoreAppsActivity.listUrl;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.adapter.SplashAppAdapter;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.CallAPI;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.Glob;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adstub.InterstitialAd;

/**
 * The launcher: the splash list of promoted apps in a grid (cell 5 opens the full list) and a start
 * button. The list is cached and refreshed as in SeeMoreAppsActivity, under the same keys and into
 * its shared static lists.
 */
public class SplashActivity extends AppCompatActivity {
    private static final InterstitialAd interstitialAd = new InterstitialAd();
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    private RecyclerView grid;
    private PreferencesUtils pref;
    private boolean isAlreadyCall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        pref = PreferencesUtils.getInstance(this);
        grid = findViewById(R.id.grid_splash_app);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        findViewById(R.id.btn_start).setOnClickListener(v -> startActivity(new Intent(this, MainActivity.class)));
        setAppInList();
    }

    /** Shows an interstitial ad when the ad network has one loaded. */
    public static void showAdmobInterstitial() {
        if (interstitialAd.isLoaded()) interstitialAd.show();
    }

    /** The cached list is used for 6 hours after its fetch (or while offline); else it is fetched. */
    private void setAppInList() {
        long hours;
        try {
            hours = (sdf.parse(sdf.format(new Date())).getTime()
                    - sdf.parse(pref.getPrefString("time_of_get_app_splash")).getTime()) / (1000 * 60 * 60);
        } catch (Exception e) {
            hours = 0;
        }
        if (hours >= 0 && hours < 6 || !isOnline()) {
            showApps();
        } else {
            callApiForApplist();
        }
    }

    private boolean isOnline() {
        NetworkInfo netInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /** Fills the shared lists and the grid from the cached JSON; fetches when there is none. */
    private void showApps() {
        String data = pref.getPrefString("splash1_json");
        if (TextUtils.isEmpty(data)) {
            if (!isAlreadyCall) callApiForApplist();
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            if (!TextUtils.isEmpty(json.optString("ac_link"))) Glob.acc_link = json.optString("ac_link");
            if (!TextUtils.isEmpty(json.optString("privacy_link"))) Glob.privacy_link = json.optString("privacy_link");
            JSONArray apps = json.getJSONArray("data");
            if (apps.length() == 0) {
                if (!isAlreadyCall) callApiForApplist();
                return;
            }
            listIcon.clear();
            listName.clear();
            listUrl.clear();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                String name = app.getString("application_name");
                String link = app.getString("application_link");
                // The catalog sends an icon's file name; the icons lie in its images/ folder.
                listIcon.add(CallAPI.BASE_URL + "images/" + app.getString("icon"));
                listName.add(name);
                listUrl.add(link);
            }
            SplashAppAdapter adapter = new SplashAppAdapter(this, listUrl, listIcon, listName);
            runOnUiThread(() -> grid.setAdapter(adapter));
        } catch (JSONException e) {
            e.printStackTrace();
            if (!isAlreadyCall) callApiForApplist();
        }
    }

    /** Fetches the splash list on its own thread; a reply is stored, time-stamped and shown. */
    private void callApiForApplist() {
        new Thread(() -> CallAPI.callGet("", "splash_17/" + Glob.appID, false, new CallAPI.ResultCallBack() {
            @Override
            public void onSuccess(int code, String body) {
                isAlreadyCall = true;
                pref.setPrefString("splash1_json", body);
                pref.setPrefString("time_of_get_app_splash", sdf.format(new Date()));
                setAppInList();
            }

            @Override
            public void onFailure(int code, String body) {
            }

            @Override
            public void onCancelled() {
            }
        })).start();
    }
}

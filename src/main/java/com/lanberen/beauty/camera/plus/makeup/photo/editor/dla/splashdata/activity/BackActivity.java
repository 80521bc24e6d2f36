/*
 * Shows a grid of recommended apps, a rating prompt and an exit dialog when the user backs out of
 * the app. The app list comes from JSON cached in preferences as "exit_json"; setAppInList decides
 * from the age of the cached time stamp whether to render that cache or fetch a fresh copy on a
 * background thread. A successful fetch stores the reply and a new time stamp, then re-enters
 * setAppInList, which now finds a fresh cache and renders it. The isAlreadyCall flag limits this
 * loop to one fetch per activity instance.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.adapter.RecommandAppAdapter;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.CallAPI;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.Glob;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.PreferencesUtils;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen reached on back navigation; onBackPressed is overridden so leaving always goes through
 * the exit dialog.
 */
public class BackActivity extends AppCompatActivity {

    RecyclerView grid_Popular_App;
    /**
     * Static lists outlive the activity and are shared by every instance; onCreate empties the two
     * result lists on each start.
     */
    public static ArrayList<String> mResults = new ArrayList<>();
    public static ArrayList<String> mResults1 = new ArrayList<>();

    /**
     * Filled by showMoreApps and handed to the adapter, so they must stay in the same order: index
     * i of each list describes one app.
     */
    public static ArrayList<String> listIcon = new ArrayList<String>();
    public static ArrayList<String> listName = new ArrayList<String>();
    public static ArrayList<String> listUrl = new ArrayList<String>();
    public static ArrayList<String> listIcon1 = new ArrayList<String>();
    public static ArrayList<String> listName1 = new ArrayList<String>();
    public static ArrayList<String> listUrl1 = new ArrayList<String>();


    private PreferencesUtils pref;
    /**
     * Age of the cached app list in milliseconds, and below it the same age in whole hours,
     * truncated.
     */
    private long diffMills = 0;
    private int totalHours;
    /**
     * Set only after a successful fetch, so an empty or malformed reply is not fetched again in a
     * loop.
     */
    private boolean isAlreadyCall = false;
    /**
     * Created on the main thread, so the delayed rating prompt runs on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_back);

        mResults.clear();
        mResults1.clear();
        // Must be set before setAppInList, which reads the cached list and time stamp through it.
        pref = PreferencesUtils.getInstance(BackActivity.this);


        bind();

        setAppInList();

        // The rating prompt appears 2 seconds after the screen opens, unless it is gone by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                showRateDialog();

            }
        }, 2000);
    }


    private void bind() {
        grid_Popular_App = findViewById(R.id.grid_Popular_App);
        // Three columns, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(BackActivity.this, 3, GridLayoutManager.VERTICAL, false);
        grid_Popular_App.setLayoutManager(gridLayoutManager);
    }

    /**
     * Can run on the UI thread from onCreate or on the fetch thread after a reply, so drawing is
     * left to showMoreApps, which posts to the UI thread.
     */
    private void setAppInList() {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String time_now = sdf.format(calendar.getTime());
        // If no time stamp is stored or it fails to parse, the catch sets the age to 0 hours,
        // which routes to the cache path; an empty cache there then triggers a fetch.
        String time_of_get_app_splash = pref.getPrefString("time_of_get_app_splash");

        Date date = null;
        Date timeOfAppGet = null;
        try {
            date = sdf.parse(time_now);
            timeOfAppGet = sdf.parse(time_of_get_app_splash);

            diffMills = date.getTime() - timeOfAppGet.getTime();

            // Integer division by 3,600,000: a stamp 7 hours old gives 25,200,000 ms and 7 hours,
            // while 5 h 59 min still gives 5.
            totalHours = (int) (diffMills / (1000 * 60 * 60));

        } catch (Exception e) {
            e.printStackTrace();
            totalHours = 0;
        }

        // Under 6 hours the cache is used; 6 hours or more, or a negative age from a stamp later
        // than the clock, fetches when a network is up and falls back to the cache when offline.
        if (totalHours >= 0 && totalHours < 6) {
            showMoreApps();
        } else {
            if (isOnline()) {
                callApiForApplist();
            } else {
                showMoreApps();
            }
        }
    }

    /**
     * Parses the cached JSON, copies optional account and privacy links into Glob, and fills the
     * grid from the "data" array; an empty cache, empty array or parse error all lead to one
     * fetch.
     */
    private void showMoreApps() {

        String json = pref.getPrefString("exit_json");
        if (!TextUtils.isEmpty(json)) {
            try {

                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    Glob.acc_link = jsonObject.optString("ac_link");
                }

                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    Glob.privacy_link = jsonObject.optString("privacy_link");
                }

                // getJSONArray throws when "data" is missing or not an array, which reaches the
                // catch below.
                JSONArray jsonArray = jsonObject.getJSONArray("data");


                if (jsonArray.length() == 0) {
                    if (!isAlreadyCall) {
                        callApiForApplist();
                    }
                } else {
                    // Cleared before refilling so a second render after a fetch does not append
                    // duplicates to the shared static lists.
                    listIcon.clear();
                    listName.clear();
                    listUrl.clear();

                    listIcon1.clear();
                    listName1.clear();
                    listUrl1.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Each entry must have all three keys; one missing key throws and abandons
                        // the whole list.
                        String application_name = object.getString("application_name");
                        String application_link = object.getString("application_link");
                        String icon = object.getString("icon");

                        listIcon.add("http://appstore.example/images/" + icon);
                        listName.add(application_name);
                        listUrl.add(application_link);
                    }
                    // The adapter receives the static lists, so later changes to them affect this
                    // adapter too.
                    final RecommandAppAdapter popularapp = new RecommandAppAdapter(BackActivity.this, listUrl, listIcon, listName);
                    // Needed because this method may run on the fetch thread, and views may only
                    // be touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            grid_Popular_App.setAdapter(popularapp);
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not the list is fetched again once, as an empty list is.
                if (!isAlreadyCall) {
                    callApiForApplist();
                }
            }
        } else if (!isAlreadyCall) {
            callApiForApplist();
        }
    }

    /**
     * Runs the request off the UI thread; only onSuccess does anything, so a failure or cancel
     * leaves the grid as it was and allows another fetch later.
     */
    private void callApiForApplist() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "exit_17/" + Glob.appID;
                CallAPI.callGet("", url, false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onSuccess(int code, String result) {

                        // Set before re-entering setAppInList so that a useless reply does not
                        // cause showMoreApps to fetch again.
                        isAlreadyCall = true;

                        System.out.println("Response-" + result);
                        System.out.println("Code-" + code);

                        pref.setPrefString("exit_json", result);
                        // Refreshing the time stamp first makes the next setAppInList see an age
                        // of 0 hours and take the cache path.
                        setTimeForApp();
                        setAppInList();
                    }

                    @Override
                    public void onFailure(int code, String result) {
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        }).start();
    }

    /**
     * Writes the time in the same pattern setAppInList parses; changing one pattern without the
     * other makes every parse fail and the age read as 0.
     */
    void setTimeForApp() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String time_now = sdf.format(calendar.getTime());
        pref.setPrefString("time_of_get_app_splash", time_now);
    }

    /**
     * Reports connecting as online too, so a fetch may start before the link is usable.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /*code for rating dialog*/
    Dialog rateDialog;

    public void showRateDialog() {
        // A new dialog is built on each call.
        rateDialog = new Dialog(BackActivity.this, R.style.MyDialog);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the rate button, the back key handler or a rating closes it.
        rateDialog.setCancelable(false);
        rateDialog.setContentView(R.layout.rate_dialog);
        SimpleRatingBar rate_bar = rateDialog.findViewById(R.id.rate_bar);

        // Any rating change opens the store listing, whatever value was chosen.
        rate_bar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {

                gotoStore();
                rateDialog.dismiss();
            }
        });
        rateDialog.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the rated flag and dialog counter through Glob before closing.
                Glob.setBoolPref(BackActivity.this, "isRated", false);
                Glob.setPref(BackActivity.this, "dialog_count", 1);
                rateDialog.cancel();
            }
        });
        rateDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    rateDialog.cancel();
                }

                // Returning false lets the key still go to default handling after the cancel.
                return false;
            }
        });
        rateDialog.show();
    }

    public void gotoStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Clearing the task on launch means the store page starts in its own fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    "You don't have Google Play installed", Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending rating prompt so it cannot show on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        exitAppDialog();
    }


    /**
     * This Method use to create Realy exit dialog
     */

    private void exitAppDialog() {
        final Dialog exitAppDialog = new Dialog(BackActivity.this);
        exitAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user must pick one of the two buttons.
        exitAppDialog.setContentView(R.layout.exit_app_dialog);
        exitAppDialog.setCancelable(false);
        exitAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        exitAppDialog.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button returns to MainActivity and closes this screen.
                exitAppDialog.dismiss();
                startActivity(new Intent(BackActivity.this, MainActivity.class));
                finish();



            }
        });
        exitAppDialog.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the thank-you screen, finishes this one, then calls SplashActivity's
                // static show method.
                exitAppDialog.dismiss();
                startActivity(new Intent(BackActivity.this, ThankYouActivity.class));
                finish();
                SplashActivity.showAdmobInterstitial();
            }
        });
        exitAppDialog.show();
    }
}

/*
 * Shows a three-column grid of recommended apps parsed from a JSON reply cached in preferences,
 * and refreshes that cache from the server when it is at least six hours old and the device is
 * online. setAppInList either renders the cache through showMoreApps or starts callApiForApplist.
 * A successful request stores the reply and its time, then re-enters setAppInList so the new data
 * is rendered. showMoreApps also requests data when the cache is empty, unparsable or holds an
 * empty list.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.adapter.RecommandAppAdapter;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.CallAPI;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.Glob;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeMoreAppsActivity extends AppCompatActivity {
    /**
     * Three parallel lists filled together in showMoreApps, so index i of each belongs to the same
     * app; being static, they are shared by every instance of this screen and keep their contents
     * after it closes.
     */
    public static ArrayList<String> listUrl = new ArrayList<>();
    public static ArrayList<String> listName = new ArrayList<>();
    public static ArrayList<String> listIcon = new ArrayList<>();
    RecyclerView app_list;
    int totalHours;
    boolean dataAvailable = false;

    private PreferencesUtils pref;

    /**
     * Set once a request succeeds, so an empty response, one with an empty "data" array or one that
     * is not the list does not start another request from showMoreApps.
     */
    private boolean isAlreadyCall=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_see_more_apps);

        pref=PreferencesUtils.getInstance(this);
        bind();
        setAppInList();
    }

    private void bind() {
        app_list=findViewById(R.id.grid_Popular_App);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
        app_list.setLayoutManager(gridLayoutManager);
    }

    private void setAppInList() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String date = sdf.format(cal.getTime());

        // When the stored value does not parse in this pattern, the catch sets totalHours to 0,
        // which counts as a fresh cache, and showMoreApps then requests data itself if no reply is
        // cached.
        String getDate=pref.getPrefString("time_of_get_app_splash");

        try {

            Date d1 = sdf.parse(date);
            Date d2 = sdf.parse(getDate);

            //in milliseconds
            long diff = d1.getTime() - d2.getTime();

            // Integer division truncates: 9,000,000 ms (2.5 h) gives 2, so the cache is used;
            // 25,200,000 ms (7 h) gives 7 and triggers a refresh. A stored time later than now
            // gives a negative value, which also takes the refresh branch.
            totalHours= (int) (diff / (1000 * 60 * 60));

        } catch (Exception e) {
            e.printStackTrace();
            totalHours=0;
        }

        // Cached list is reused for 6 hours before asking the server again
        if(totalHours >=0 && totalHours < 6){
            showMoreApps();
        }else {
            boolean isOnline=isOnline();

            if(isOnline){
                callApiForApplist();
            }else{
                showMoreApps();
            }
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void showMoreApps(){

        String data = pref.getPrefString("splash1_json");

        if(!TextUtils.isEmpty(data)){
            try{
                JSONObject jsonObject=new JSONObject(data);

                // Each link replaces the shared Glob value only when the reply carries a non-empty
                // one, so earlier values survive a reply without them.
                if(jsonObject.optString("ac_link")!=null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))){
                    Glob.acc_link=jsonObject.optString("ac_link");
                }
                if(jsonObject.optString("privacy_link")!=null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))){
                    Glob.privacy_link=jsonObject.optString("privacy_link");
                }

                // getJSONArray throws JSONException when "data" is missing or not an array, as
                // getString does for an entry lacking any of the three fields; both end in the
                // catch below.
                JSONArray jsonArray=jsonObject.getJSONArray("data");

                Log.e("---AppSize", jsonArray.length()+"");

                if (jsonArray.length() != 0) {
                    dataAvailable = true;
                    // The shared lists are cleared only once a non-empty array is present, so an
                    // empty reply keeps the apps loaded before.
                    listIcon.clear();
                    listName.clear();
                    listUrl.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String application_name = object.getString("application_name");
                        String application_link = object.getString("application_link");
                        String icon = object.getString("icon");
                        listIcon.add("http://catalog.example/images/" + icon);
                        listName.add(application_name);
                        listUrl.add(application_link);
                    }
                    final RecommandAppAdapter adapterApp = new RecommandAppAdapter(SeeMoreAppsActivity.this, listUrl, listIcon, listName);
                    // The adapter is attached on the UI thread because this method is also reached
                    // from the request callback, which is set up on the background thread in
                    // callApiForApplist.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            app_list.setAdapter(adapterApp);
                        }
                    });

                } else {
                    if(!isAlreadyCall) {
                        callApiForApplist();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not the list is fetched again once, as an empty list is.
                if(!isAlreadyCall) {
                    callApiForApplist();
                }
            }
        }else if(!isAlreadyCall){
            // Nothing cached yet, so the list is requested, unless the reply just stored was empty.
            callApiForApplist();
        }

    }

    private void callApiForApplist() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String url="splash_17"+"/" + Glob.appID;

                CallAPI.callGet("",url,false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onSuccess(int status_code, String data) {

                        // Set before re-entering setAppInList so that a new reply with no usable
                        // list does not make showMoreApps start yet another request.
                        isAlreadyCall=true;

                        pref.setPrefString("splash1_json", data);

                        // Stamping the time first makes totalHours 0 in the following
                        // setAppInList, so it renders the stored reply instead of fetching again.
                        setTimeForApp();

                        setAppInList();
                    }

                    @Override
                    public void onFailure(int status_code, String error) {

                    }
                });
            }
        }).start();
    }

    /**
     * Records the fetch time in the same dd-MM-yyyy HH:mm:ss pattern that setAppInList parses;
     * changing one pattern without the other makes every parse fail and totalHours 0.
     */
    void setTimeForApp(){

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String date = sdf.format(cal.getTime());

        pref.setPrefString("time_of_get_app_splash",date);
    }

}

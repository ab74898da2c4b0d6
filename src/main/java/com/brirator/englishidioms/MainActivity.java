/*
 * Acts as the home screen: it loads a banner ad, starts the app-wide interstitial through MyApp,
 * sets up the rating prompt, and fills the category grid after a short delay. Tapping a category
 * marks it selected, opens IdiomsActivity and remembers the position in the "scrollCatPos"
 * preference so the next launch restores it. A second delayed task loads the newest stored date
 * into the static newDate and syncs idioms from a server into Model, then refreshes newDate once
 * new items arrive. The preferences "adrate" and "lastclickad" hold the ad pacing state that
 * _initAds updates.
 */
package com.brirator.englishidioms;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.brirator.englishidioms.adapter.CatListAdapter;
import com.brirator.englishidioms.db.Cat;
import com.brirator.englishidioms.db.Model;
import com.brirator.englishidioms.model.SpinnerNavItem;
import com.brirator.helper.TrungstormsixHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
        ActionBar.OnNavigationListener {

    CatListAdapter mAdapter;
    /**
     * Static and reassigned in every onCreate, so the latest MainActivity's Model is the shared
     * one.
     */
    public static  Model model;
    private androidx.appcompat.app.ActionBar ab;
    ArrayList<Cat> cats;
    private InterstitialAd interstitial;
    private AdView mAdView;
    TrungstormsixHelper helper;
    /**
     * Newest stored date from Model, parsed by _getNewDate and re-read after a sync adds items.
     */
    public static Date newDate ;
    private ActionBar actionBar;

    private String query;
    private Toolbar toolbar;
    /**
     * Time in milliseconds when the interstitial sent the user out of the app; 0 means that has
     * not happened.
     */
    private Long click_ad = 0L;
    MenuItem searchMenuItem;
    SearchView searchView;

    private ArrayList<SpinnerNavItem> navSpinner;
    private void onConfigActionBar() {
        ab = getSupportActionBar();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ielts);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        onConfigActionBar();
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        MyApp app = (MyApp)getApplicationContext();
        app.initLoadInterstitial();
        model = new Model(this);
        helper = new TrungstormsixHelper(this);
        // Reset to 8 on every launch; _initAds uses it as the bound for a random draw.
        helper.setIntPref("adrate", 8);
        ratingApp();
        // Seeds the next allowed ad time 20 seconds ahead, but only when ads are enabled and no
        // time has been stored yet (0).
        if (helper.isShowAd() && helper.getLongPref("lastclickad") == 0) {
            helper.setLongPref("lastclickad", System.currentTimeMillis() + 20000);
        }

        // Runs 200 ms later on the main thread, after onCreate has returned. Only a
        // NullPointerException is swallowed here, in which case the grid stays without an adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    cats = model.getAllCats();
                    GridView gridView = findViewById(R.id.listCats);
                    int selected_index =  helper.getIntPref("scrollCatPos", 0);

                    // Restores the last tapped category as selected; index 0 is used on first
                    // launch.
                    cats.get(selected_index).setIs_selected(true);
                    mAdapter = new CatListAdapter(MainActivity.this, cats);
                    gridView.setAdapter(mAdapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // Clears the old selection using the stored position before it is
                            // overwritten at the end of this handler, so only one category stays
                            // flagged.
                            cats.get(helper.getIntPref("scrollCatPos", 0)).setIs_selected(false);
                            cats.get(position).setIs_selected(true);
                            Intent intent = new Intent(MainActivity.this,
                                    IdiomsActivity.class);
                            // The extra carries the grid position, not a Cat id.
                            intent.putExtra("catid", position);
                            startActivity(intent);
                            helper.setIntPref("scrollCatPos", position);

                        }
                    });

                    gridView.smoothScrollToPosition(helper.getIntPref("scrollCatPos", 0));

                } catch (NullPointerException e) {}

            }
        },200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loads newDate first so it holds the stored value before the sync can replace
                    // it.
                    _getNewDate();
                    syncIdioms();
                } catch (NullPointerException e) {}
            }
        },200);
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,
                        com.brirator.englishidioms.FavoriteActivity.class);
                startActivity(intent);
            }
        });

    }
    /**
     * Prompts for a rating from day 0 after install once the app has been launched 3 times,
     * reminding again after 2 days. monitor() records this launch, then the dialog is shown only
     * if those conditions are met.
     */
    public void ratingApp(){
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                }).monitor();

// Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
    }
    /**
     * Parses the stored date in the pattern "yyyy-MM-dd HH:mm:ss"; a null or empty value falls
     * back to the current time. If parsing fails, newDate keeps its previous value.
     */
    private void _getNewDate() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String storedDate = this.model.getNewDate();
            if (storedDate != null && !storedDate.equals("")){
                MainActivity.newDate = simpleDateFormat.parse(storedDate);
            }   else {
                MainActivity.newDate = new Date();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds an interstitial that shows itself as soon as it loads, and only when the device is
     * online.
     */
    private void _initAds() {
        if (helper.isInternetConnected()) {
            this.interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    click_ad = System.currentTimeMillis();

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Sets the next allowed ad time. If the user left through the ad and more than
                    // 3 seconds passed before closing, the next ad waits 240000 ms (4 minutes);
                    // otherwise it waits 20 seconds. For example, leaving at t and closing at
                    // t+5000 gives now+240000.
                    if (click_ad > 0 && System.currentTimeMillis() - click_ad > 3000) {
                        helper.setLongPref("lastclickad",  System.currentTimeMillis() + 240000);
                    } else {
                        helper.setLongPref("lastclickad",  System.currentTimeMillis() + 20000);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitial.show();

                }
            });
            if (this.helper.isShowAd()) {
                int adrate = this.helper.getIntPref("adrate");
                Random rand = new Random();
                int  n = rand.nextInt(adrate);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid on return so that selection flags changed by a tap are shown.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_actions, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Returning false tells the action bar that the navigation event was not handled.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Cancels pending Ion requests started with this activity as their context, such as the
        // idiom sync, before the activity finishes.
        Ion.getDefault(this).cancelAll(this);
        super.finish();
    }

    /**
     * Click handler for layout views; only the favorite view opens a screen, and any other id does
     * nothing.
     */
    public void openListArticles(View v) {

        switch (v.getId()){
            case R.id.favorite:
                Intent i = new Intent(this, FavoriteActivity.class);
                startActivity(i);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends Model's latest update date as "updated", with type "getLatestIdioms", and writes each
     * returned idiom, its category and its examples into Model.
     */
    private void syncIdioms() {
        final String max_date = this.model.getMaxDate();
        Ion.with(this)
                .load("https://sync-host.example/apiidioms")
                .setBodyParameter("type","getLatestIdioms")
                .setBodyParameter("updated", max_date)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // A missing result or any status other than 200 ends the callback
                        // silently; the exception argument is not inspected.
                        if (result == null || result.getHeaders().code() != 200){
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(result.getResult());
                            int count = jsonArray.length();
                            // For each item, the category is updated first, then the idiom under
                            // that category id, then its examples. The idiom id is read from the
                            // "id_id" key.
                            for (int i = 0; i < count; i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int cat_id = jsonObject.getInt("cat_id");
                                String cat_title = jsonObject.getString("cat_title");
                                MainActivity.this.model.updateCat(cat_id, cat_title);
                                int id = jsonObject.getInt("id_id");
                                String word = jsonObject.getString("word");
                                String mean = jsonObject.getString("mean");
                                String example = jsonObject.getString("example");
                                String updated = jsonObject.getString("updated");
                                int is_pro = jsonObject.getInt("is_pro");
                                MainActivity.this.model.updateIdiom(id, word, mean, example, updated, cat_id, is_pro);
                                // A missing "examples" key throws a JSONException that stops the
                                // loop, but the items already written stay in Model.
                                JSONArray jsonExamples = jsonObject.getJSONArray("examples");
                                int countExample = jsonExamples.length();
                                if (countExample > 0 ){
                                    for (int j = 0; j < countExample; j++){
                                        JSONObject jsonExample = jsonExamples.getJSONObject(j);
                                        int _id = jsonExample.getInt("id");
                                        String example_title = jsonExample.getString("example");
                                        MainActivity.this.model.updateExample(_id, example_title);
                                    }
                                }
                            }
                            // The count is the number of array entries, so 3 entries toast "3 new
                            // idioms are added!" and 0 entries show no toast.
                            if (count > 0) {
                                if ( count == 1){
                                    MainActivity.this.helper.toast("1 new idiom is added!");
                                }   else {
                                    MainActivity.this.helper.toast(count + " new idioms are added!");
                                }
                                try {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // Re-reads the newest date after the writes so newDate
                                    // reflects the synced data.
                                    MainActivity.newDate = simpleDateFormat.parse(MainActivity.this.model.getNewDate());
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                });
    }

}

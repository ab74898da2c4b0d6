/*
 * Lists the idioms the user has liked, loaded through Model.getLikeVocs, in a RecyclerView with an
 * IdiomsGroupAdapter, with a banner ad and a toolbar search action. The same vocs list handed to
 * the adapter in onCreate is refilled in place in onResume, and the adapter is then notified, so
 * likes changed on the detail screen show up on return. When no idiom is liked, a message replaces
 * the list. The activity opens its own Model instead of borrowing MainActivity's.
 */
package com.brirator.englishidioms;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirator.englishidioms.adapter.CustomListAdapter;
import com.brirator.englishidioms.adapter.IdiomsGroupAdapter;
import com.brirator.englishidioms.db.Model;
import com.brirator.helper.TrungstormsixHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class FavoriteActivity extends AppCompatActivity{
    private ActionBar ab;
    ArrayList<Object> vocs;
    Model model = null;
    private Toolbar toolbar;
    private IdiomsGroupAdapter mAdapter;
private RecyclerView mRecyclerView;
    CustomListAdapter mCursorAdapter;
    ListView mLVIdioms;
    AdView adBannerView;
    TextView tvSearching;
    private String query;
    MenuItem searchMenuItem;
    // search
    SearchView searchView;
    TrungstormsixHelper helper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        helper = new TrungstormsixHelper(this);

        super.onCreate(savedInstanceState);
        model = new Model(this);
        setContentView(R.layout.activity_searchable);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("Favorites Idioms");

        setSupportActionBar(toolbar);
        onConfigActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // Loaded here for the adapter. onResume reloads this same list on every return.
        vocs = model.getLikeVocs();
        tvSearching = findViewById(R.id.searching);
        mRecyclerView = findViewById(R.id.mRecyclerView);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new IdiomsGroupAdapter(this, vocs,-1);
        mRecyclerView.setAdapter(mAdapter);

        ab.setDisplayHomeAsUpEnabled(true);

        loadAdBannerView();
    }

    /**
     * Create banner ad for the bottom of screen
     */
    public void loadAdBannerView() {
        adBannerView = findViewById(R.id.adView);

        // The listener only logs the outcome, so a failed banner leaves the layout as it is.
        adBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                Log.d("Ad load", "Successful");

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                Log.d("Ad load", "Failed");
            }
        });

        AdRequest adBannerRequest = new AdRequest.Builder().build();
        adBannerView.loadAd(adBannerRequest);
    }

    /**
     * Configure ActionBar with Toolbar
     */
    private void onConfigActionBar() {
        ab = getSupportActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /**
         * on create main actions menu
         */
        getMenuInflater().inflate(R.menu.activity_main_actions, menu);

        // Setup for searching Idioms
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // These locals shadow the same-named fields. setSearchableInfo binds the search view to
        // the searchable configuration that the system holds for this activity's component.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The switch has only a default case, so every item goes to the superclass.
        switch (item.getItemId()) {
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // An idiom unliked on the detail screen opened from this list leaves it on return.
        vocs.clear();
        vocs.addAll(model.getLikeVocs());
        mAdapter.notifyDataSetChanged();
        // Reuses the searching label to show an empty-state message, and hides it again as soon as
        // any liked idiom exists.
        if (vocs.size() == 0) {
            tvSearching.setVisibility(View.VISIBLE);
            tvSearching.setText("No idiom is added to your favorite. :(");
        } else {
            tvSearching.setVisibility(View.GONE);
        }
    }
}

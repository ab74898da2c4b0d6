/*
 * Shows the idioms of one category as a list and opens the detail screen for the tapped idiom.
 * onCreate installs the toolbar, builds a native ad, then calls doSearch, which reads the
 * category's idioms from Model, sorts them by word and hands them with the ad view to
 * ListGroupIdiomsAdapter. The vocs list filled by doSearch is shared with the click listener,
 * which maps a tapped row back to its Voc.
 */
package com.brirator.englishidioms;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.brirator.englishidioms.adapter.ListGroupIdiomsAdapter;
import com.brirator.englishidioms.db.Model;
import com.brirator.englishidioms.model.Voc;
import com.brirator.helper.TrungstormsixHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ListIdiomsActivity extends AppCompatActivity {

    ListView mLVIdioms;
    TextView tvSearching;
    Model model = null;
    ListGroupIdiomsAdapter mCursorAdapter;
    ArrayList<Object> vocs;
    TrungstormsixHelper helper;
    private String query;
    private ActionBar ab;
    /**
     * Caches the support action bar. It runs after setSupportActionBar, so the cached bar is the
     * one backed by the toolbar.
     */
    private void onConfigActionBar() {
        ab = getSupportActionBar();
    }
    NativeExpressAdView adNativeExpressView;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        onConfigActionBar();
        // Must run before doSearch, because doSearch passes adNativeExpressView to the adapter and
        // would otherwise hand it null.
        loadNativeExpressAd();
        helper =  new TrungstormsixHelper(this);
        model = new Model(this);
        ab.setDisplayHomeAsUpEnabled(true);
        tvSearching = findViewById(R.id.searching);
        mLVIdioms = findViewById(R.id.listIdioms);

        // The click position is used directly as an index into vocs, the same list given to the
        // adapter, and the entry is cast to Voc.
        mLVIdioms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getApplicationContext(),
                        VocabularyDetailActivity.class);
                Voc vocabulary = (Voc)vocs.get(position);
                // Builds the detail URI by appending the idiom id as a path segment, so id 42
                // gives CONTENT_URI followed by /42.
                intent.setData(Uri.withAppendedPath(CountryContentProvider.CONTENT_URI, String.valueOf(vocabulary.getId())));
                startActivity(intent);
            }
        });
        // The category comes from the "catid" extra, and 1 is used when the bundle lacks that key.
        doSearch(this.getIntent().getExtras().getInt("catid", 1));
        ab.setDisplayHomeAsUpEnabled(true);
    }
    private void loadNativeExpressAd() {
        adNativeExpressView = new NativeExpressAdView(this);
        adNativeExpressView.setAdUnitId(getString(R.string.native_ad_unit_id));
        // Full screen width and a fixed height of 250 dp.
        adNativeExpressView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 250));


        adNativeExpressView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Ad load", "Successful");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ad load", "Failed");
            }
        });
        AdRequest request = new AdRequest.Builder().build();
        adNativeExpressView.loadAd(request);
    }
    /**
     * Each call replaces vocs and the adapter, so the click listener always reads the list
     * currently on screen.
     */
    private void doSearch(int catId) {

        // load the idioms of the category, sorted by word, and show them
        vocs = model.getIdiomsByCat(catId);
        // Orders by word ignoring case, so "bite the bullet" sorts before "Break the ice". Any
        // entry that is not a Voc is reported as smaller.
        Collections.sort(vocs, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                if (!(o1 instanceof Voc)) {
                    return -1;
                }
                if (!(o2 instanceof Voc)) {
                    return -1;
                }
                Voc vocabulary1 = (Voc)o1;
                Voc vocabulary2 = (Voc)o2;
                return vocabulary1.getWord().compareToIgnoreCase(vocabulary2.getWord());
            }
        });
        mCursorAdapter = new ListGroupIdiomsAdapter(this, vocs, this.adNativeExpressView);

        mLVIdioms.setAdapter(mCursorAdapter);
        Log.v("query", "error: "  + vocs.size());
        // An empty result shows the not-found message in place of the list, and a non-empty one
        // hides it.
        if (vocs.size() == 0) {
            tvSearching.setVisibility(View.VISIBLE);
            tvSearching.setText("Can not found the idiom you requested. :(");
        }   else {
            tvSearching.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_actions, menu);

        // Connects the SearchView to the searchable configuration registered for this component,
        // so submitted queries follow that configuration.
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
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
    protected void onResume() {
        super.onResume();
    }
}

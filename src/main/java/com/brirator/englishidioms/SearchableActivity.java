/*
 * Shows the idioms that match a search query as a list, or passes a picked suggestion on to the
 * detail screen. onCreate reads the launching intent. ACTION_VIEW hands its data URI to
 * VocabularyDetailActivity and closes. ACTION_SEARCH stores the query and runs doSearch, which
 * reads rows through Model, sorts them and installs a fresh IdiomsGroupAdapter. The query and
 * adapter fields are shared with onResume, which reads the same query again each time the screen
 * comes back. The loader callbacks build the same list from a CursorLoader when one is run.
 */
package com.brirator.englishidioms;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirator.englishidioms.adapter.IdiomsGroupAdapter;
import com.brirator.englishidioms.db.Model;
import com.brirator.englishidioms.model.Voc;
import com.brirator.helper.TrungstormsixHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchableActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Null until doSearch succeeds; onResume uses that to decide whether to query again.
	 */
	private IdiomsGroupAdapter mAdapter;
	TextView tvSearching;
	ArrayList<Object> vocs;
	Model model = null;
	private RecyclerView mRecyclerView;
	/**
	 * Set only from an ACTION_SEARCH intent; it drives both the title and every re-query in
	 * onResume.
	 */
	private String query;
	private Toolbar toolbar;
	private ActionBar ab;
	TrungstormsixHelper helper;
	private AdView mAdView;

	/**
	 * Must run after setSupportActionBar, so that ab wraps the toolbar and is non-null when
	 * onCreate enables the up button.
	 */
	private void onConfigActionBar() {
		ab = getSupportActionBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		helper = new TrungstormsixHelper(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchable);
		toolbar = findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		onConfigActionBar();
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		model = new Model(this);

		ab.setDisplayHomeAsUpEnabled(true);
		tvSearching = findViewById(R.id.searching);
		mRecyclerView = findViewById(R.id.mRecyclerView);
		mRecyclerView.setHasFixedSize(true);

		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

		mRecyclerView.setLayoutManager(mLayoutManager);

		Intent intent = getIntent();

		// A picked suggestion opens the detail screen directly
		if (intent.getAction().equals(Intent.ACTION_VIEW)) {
			Intent i = new Intent(this, VocabularyDetailActivity.class);
			i.setData(intent.getData());
			startActivity(i);
			// Finishing removes this screen, so the back key from the detail screen does not
			// return to an empty list.
			finish();
		} else if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
			query = intent.getStringExtra(SearchManager.QUERY);
			// A database error leaves mAdapter null, so the list stays empty and onResume does not
			// query again.
			try {
				doSearch(query);
			} catch (SQLiteException sqle) {
			}
		}
		ab.setDisplayHomeAsUpEnabled(true);
	}

	private void doSearch(String query) {

		Bundle bundle = new Bundle();
		bundle.putString("query", query);
		// The bundle round trip hands getWords the same query string, wrapped in a one-element
		// array.
		Cursor c = model.getWords(new String[]{bundle.getString("query")});
		c.moveToFirst();
		vocs = new ArrayList<Object>();
		while (!c.isAfterLast()) {
			Voc voc = model.cursorToVoc(c);
			vocs.add(voc);
			c.moveToNext();
		}
		c.close();
		// Every element is a Voc built from the cursor, so the order comes from
		// compareToIgnoreCase on the words: "Bite the bullet" comes before "break a leg" because
		// 'i' precedes 'r' once case is ignored.
		Collections.sort(vocs, new Comparator<Object>() {

			@Override
			public int compare(Object object1, Object object2) {
				if (!(object1 instanceof Voc)) {
					return -1;
				}
				if (!(object2 instanceof Voc)) {
					return -1;
				}
				Voc voc1 = (Voc) object1;
				Voc voc2 = (Voc) object2;
				return voc1.getWord().compareToIgnoreCase(voc2.getWord());
			}
		});
		// A new adapter replaces any earlier one instead of updating it in place.
		mAdapter = new IdiomsGroupAdapter(this, vocs, -1);
		mRecyclerView.setAdapter(mAdapter);
		// An empty result reveals tvSearching with the not-found text; otherwise the label is
		// hidden.
		if (vocs.size() == 0) {
			tvSearching.setVisibility(View.VISIBLE);
			tvSearching.setText("Can not found the idiom you requested. :(");
		} else {
			tvSearching.setVisibility(View.GONE);
		}
	}

	/*
	 * Callback method to create an Options Menu
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = CountryContentProvider.CONTENT_URI;
		// The query is read from args under the key "query", the same key doSearch fills, and
		// passed as the only selection argument, with no projection, selection or sort order.
		CursorLoader cursorLoader = new CursorLoader(getBaseContext(), uri, null, null,
				new String[]{args.getString("query")}, null);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		// The cursor belongs to the loader, so unlike doSearch this method does not close it.
		c.moveToFirst();
		vocs = new ArrayList<Object>();
		while (!c.isAfterLast()) {
			Voc voc = model.cursorToVoc(c);
			vocs.add(voc);
			c.moveToNext();
		}
		Collections.sort(vocs, new Comparator<Object>() {

			@Override
			public int compare(Object object1, Object object2) {
				if (!(object1 instanceof Voc)) {
					return -1;
				}
				if (!(object2 instanceof Voc)) {
					return -1;
				}
				Voc voc1 = (Voc) object1;
				Voc voc2 = (Voc) object2;
				return voc1.getWord().compareToIgnoreCase(voc2.getWord());
			}
		});
		mAdapter = new IdiomsGroupAdapter(this, vocs, -1);
		mRecyclerView.setAdapter(mAdapter);
		if (vocs.size() == 0) {
			tvSearching.setVisibility(View.VISIBLE);
			tvSearching.setText("Can not found the idiom you requested. :(");
		} else {
			tvSearching.setVisibility(View.GONE);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * The title shows the last query. The list is re-queried only after a search has built an
	 * adapter. Unlike doSearch, this reload does not sort: the cursor already comes in the same
	 * case-insensitive word order.
	 */
	@Override
	protected void onResume() {
		// Also runs right after onCreate on the first launch, so a fresh search queries the
		// database twice: once in doSearch and again here.
		if (query != null)
			setTitle(query);
		super.onResume();
		if (mAdapter != null) {
			Cursor c = model.getWords(new String[]{query});
			c.moveToFirst();
			vocs = new ArrayList<Object>();
			while (!c.isAfterLast()) {
				Voc voc = model.cursorToVoc(c);
				vocs.add(voc);
				c.moveToNext();
			}
			c.close();
			mAdapter = new IdiomsGroupAdapter(this, vocs, -1);
			mRecyclerView.setAdapter(mAdapter);
			if (vocs.size() == 0) {
				tvSearching.setVisibility(View.VISIBLE);
				tvSearching.setText("Can not found the idiom you requested. :(");
			} else {
				tvSearching.setVisibility(View.GONE);
			}
		}
	}
}

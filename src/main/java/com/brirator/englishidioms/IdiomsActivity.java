/*
 * Shows one category's idioms as swipeable pages. The category id arrives in the "catid" extra,
 * its title becomes the screen title, and its idioms feed a VocsPagerAdapter on the ViewPager. It
 * borrows MainActivity's static Model when one exists and otherwise opens its own. The menu offers
 * up-navigation and a quiz for the same category. translate opens a fresh dictionary dialog for a
 * given word.
 */
package com.brirator.englishidioms;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.brirator.englishidioms.adapter.VocsPagerAdapter;
import com.brirator.englishidioms.db.Model;
import com.brirator.englishidioms.dic.DictionaryDialogGlobe;
import com.brirator.helper.AppHelper;

/**
 * The idioms of one category ("catid", the grid position), one IdiomDetailFragment a page.
 */
public class IdiomsActivity extends AppCompatActivity {
    int catId;
    Model model;
    /**
     * True only when this activity created the model; it decides whether onDestroy closes it.
     */
    Boolean isNewModel = false;
    AppHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idioms);
        setSupportActionBar(findViewById(R.id.tool_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        helper = new AppHelper(this);
        // Defaults to 0 when the extra is missing.
        catId = getIntent().getIntExtra("catid", 0);
        // Shares MainActivity's model, as the pages do; only a model opened here is closed here.
        model = MainActivity.model;
        if (model == null) {
            model = new Model(this);
            isNewModel = true;
        }
        // The category row must exist, because getCatById returns null when no row has that id and
        // getTitle would then throw.
        setTitle(model.getCatById(catId).getTitle());
        ViewPager pager = findViewById(R.id.pager);
        // The pager receives the category's idioms in id order, one page per idiom.
        pager.setAdapter(new VocsPagerAdapter(getSupportFragmentManager(), model.getIdiomsByCat(catId)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_idioms, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_test:
                Intent intent = new Intent(this, Test_Activity.class);
                // The quiz receives the same category id under the key "catId".
                intent.putExtra("catId", catId);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isNewModel) {
            model.close();
        }
    }

    /**
     * Each call builds a new dialog object, so nothing from an earlier lookup carries over.
     */
    public void translate(String word) {
        DictionaryDialogGlobe dialog = new DictionaryDialogGlobe(this, helper);
        dialog.translate(word);
    }
}

/*
 * Shows a quiz result built from the intent extras "total", "correct" and "title". It rounds the
 * score to a percentage, picks a color band for it, fills the count fields, and animates a
 * DecoView ring that first overshoots and then settles on the score. A listener on the score
 * series keeps the percentage text in step with the animation. A banner ad is added in code, and
 * an interstitial may load when the helper allows popups.
 */
package com.brirator.englishidioms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.brirator.helper.AdHelper;
import com.brirator.helper.TrungstormsixHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.Random;

public class Result_Activity extends AppCompatActivity {
    SeriesItem seriesItem1;
    TextView tvResult;
    private TrungstormsixHelper helper;
    protected AdHelper iniAdListener;
    protected AdRequest adRequest;
    protected InterstitialAd interstitial;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new TrungstormsixHelper(this);
        setContentView(R.layout.activity_result);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        TextView tvCorrect, tvTotal, tvMistake;
        tvTotal = findViewById(R.id.total);
        tvCorrect = findViewById(R.id.correct);
        tvMistake = findViewById(R.id.mistake);
        tvResult = findViewById(R.id.result);
        TextView tvTestTitle = findViewById(R.id.test_title);
        Intent intent = getIntent();
        // Both counts default to 1 when missing, which yields 100 percent.
        int total = intent.getIntExtra("total", 1);
        int correct = intent.getIntExtra("correct", 1);
        String title = intent.getStringExtra("title");
        // Rounds the exact percentage, e.g. 7 of 9 gives 77.8, shown as 78.
        int result = (int)Math.round((correct * 100.0)/ total);
        RelativeLayout resultWrapper = findViewById(R.id.resultWrapper);
        // Color bands: below 50 uses reset_color, 50 to 64 voc_color, 65 to 84 reading_color, and
        // 85 or above keeps green_color. A score of 70, for example, gets reading_color.
        int color = ContextCompat.getColor(this, R.color.green_color);
        if (result < 50) {
            color = ContextCompat.getColor(this, R.color.reset_color);
        } else if (result < 65) {
            color = ContextCompat.getColor(this, R.color.voc_color);
        } else if (result < 85) {
            color = ContextCompat.getColor(this, R.color.reading_color);
        }
        tvResult.setTextColor(color);
        tvTotal.setText(Integer.toString(total));
        tvCorrect.setText(Integer.toString(correct));
        tvMistake.setText(Integer.toString(total - correct));
        tvTestTitle.setText(title);
        DecoView arcView = findViewById(R.id.dynamicArcView);

        // Grey background track covering the full 0 to 100 range, hidden until the show event
        // reveals it.
        SeriesItem seriesItem = new SeriesItem.Builder(Color.argb(255, 218, 218, 218))
                .setRange(0, 100, 100)
                .setInitialVisibility(false)
                .setLineWidth(22f)
                .build();

            // Score series in the band color, starting empty at 0 so the events below animate it
            // up.
            SeriesItem.Builder seriesItem1Builder = new SeriesItem.Builder(color)
                    .setRange(0, 100, 0)
                    .setLineWidth(22f);


            arcView.addSeries(seriesItem);
            // Draws a full 360-degree ring with its start rotated by -180 degrees.
            arcView.configureAngles(360, -180);
        this.seriesItem1 = seriesItem1Builder.build();

        this.seriesItem1.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                // Converts the current arc position to a fraction of the series range. Because the
                // range is 0 to 100, a position of 78 shows "78%".
                float percentFilled = ((currentPosition - seriesItem1.getMinValue()) / (seriesItem1.getMaxValue() - seriesItem1.getMinValue()));
                tvResult.setText(String.format("%.0f%%", percentFilled * 100f));
            }

            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {

            }
        });
            // Shows the background track almost at once, with no delay and a 1 ms duration.
            arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                    .setDelay(0)
                    .setDuration(1)
                    .build());

            try {
                int series1Index = arcView.addSeries(seriesItem1);
                Random rand = new Random();
                // overshoot to a random value between the score and 100 before settling on the score
                int  n = result < 100 ? rand.nextInt(100 - result) + result : result;
                // Any value outside 0 to 100 falls back to the score itself.
                if (n > 100 || n < 0) {
                    n = result;
                }
                // The arc moves to n from 50 ms over 600 ms and then to the score from 900 ms over
                // 1000 ms, so the second move starts after the first has finished.
                arcView.addEvent(new DecoEvent.Builder(n).setIndex(series1Index).setDelay(50).setDuration(600).build());
                arcView.addEvent(new DecoEvent.Builder(result).setIndex(series1Index).setDelay(900).setDuration(1000).build());
            } catch (Exception e) {
            }


        this.setTitle("Your result!");
        // The layout's adView is a wrapper; the banner is created here and added to it.
        LinearLayout ad_wrapper = findViewById(R.id.adView);
        AdView adView = new AdView(this);
        AdRequest adRequest = new AdRequest.Builder().build();

        ad_wrapper.setVisibility(View.VISIBLE);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adView.loadAd(adRequest);
        ad_wrapper.addView(adView);
        if (helper.isShowPopup()) showPopup();


    }


    /**
     * Builds an interstitial whose listener shows it as soon as it loads. A load is requested only
     * when the draw is 0 to 40, which is 41 of the 100 possible values, about 41 percent of the
     * time.
     */
    private void showPopup() {

        iniAdListener = new AdHelper(this, false){
            @Override
            public void onAdLoaded() {
                Result_Activity.this.interstitial.show();
                super.onAdLoaded();
            };


        };

        this.interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitial.setAdListener(iniAdListener);

        Random rand = new Random();
        int  n = rand.nextInt(100);
        if (n <= 40) {
            adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen shows no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

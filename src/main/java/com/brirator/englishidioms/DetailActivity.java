/*
 * Shows one idiom handed over by the launching screen: its word, meaning and example sentences
 * from the database, an editable note, a like toggle, spoken playback and native or banner ads.
 * onCreate finds the views and then calls setVoc, which fills them from the Voc extra and
 * registers listeners that write note and like changes straight back through the Model. The text
 * views that setVoc collects in tvs get tap-to-translate only afterwards, in
 * initSpanClickDictionary, so that call must stay after setVoc. A tapped word or the translate
 * menu item opens a dictionary dialog through translateWord. The Model is borrowed from
 * MainActivity when one exists, and onDestroy closes it only when this screen created it.
 */
package com.brirator.englishidioms;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.brirator.englishidioms.db.Model;
import com.brirator.englishidioms.dic.CustomSpanWordUtils;
import com.brirator.englishidioms.dic.DictionaryDialogGlobe;
import com.brirator.englishidioms.dic.TranslateWordListenner;
import com.brirator.englishidioms.model.Voc;
import com.brirator.helper.AppHelper;
import com.brirator.helper.TrungstormsixHelper;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements TranslateWordListenner so that CustomSpanWordUtils can pass tapped words back to
 * translateWord, and the two TextToSpeech interfaces so that the engine reports its setup and
 * finished utterances here.
 */
public class DetailActivity extends AppCompatActivity implements TranslateWordListenner, TextToSpeech.OnInitListener,
        TextToSpeech.OnUtteranceCompletedListener {

    public static final int NUMBER_OF_ADS = 1;
    private ActionBar ab;
    String audioPath;
    AppHelper helper;
    ArrayList<Object> vocs;
    Object voc1 = new Object();
    private Toolbar toolbar;
    int position;
    Model datasource;
    public static final Long DAY_HIDE_AD = 1L;
    /**
     * Static, so the preference handle and editor are shared by every instance; setPreference and
     * getCPreference reassign them on each call.
     */
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    IconicsImageView iconSave;
    TextView sentencesLbl;
    Boolean isPlay = false;
    ImageView play;
    Boolean isPlaying = false;
    String fileDir = null;

    /**
     * Notes
     */
    private TextView mTvNote, mTvNoteNote, mTvClear;
    private EditText mEdNote;
    private RelativeLayout rlNoteLbWrap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        onConfigActionBar();

        ab.setDisplayHomeAsUpEnabled(true);

        // ads
        TemplateView templateView = findViewById(R.id.my_template);
        templateView.setVisibility(View.GONE);

        // display interstitial
        MyApp application = (MyApp) getApplicationContext();
        application.displayInterstitial();

        loadNativeAds();
        // The engine starts asynchronously and reports back through onInit, which sets the US
        // locale.
        tts = new TextToSpeech(this, this);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a Voc under "voc" and an Integer under "pos"; the
        // unchecked casts here and in setVoc depend on it.
        voc1 = extras.getSerializable("voc");
        position = (Integer) extras.getSerializable("pos");
        datasource = MainActivity.model;

        if (helper == null) {
            helper = new AppHelper(this);
        }
        // isNewdatasource records ownership, so onDestroy closes only a Model that this screen
        // opened itself.
        if (datasource == null) {
            datasource = new Model(this);
            isNewdatasource = true;
        }

        /**
         * Notes
         */
        mTvNote = findViewById(R.id.tvNote);
        mTvClear = findViewById(R.id.tvClear);
        mTvNoteNote = findViewById(R.id.noteNote);
        // The note label goes into tvs first; setVoc then adds the word, example and meaning
        // views.
        tvs.add(mTvNoteNote);
        mEdNote = findViewById(R.id.edNote);
        rlNoteLbWrap = findViewById(R.id.noteLbWrap);
        iconSave = findViewById(R.id.imgSave);
        iconSave.setIcon(new IconicsDrawable(this, FontAwesome.Icon.faw_pencil_square_o));
        String imgPath = TrungstormsixHelper.getFileDir(this) + "/images/";
        File file = new File(imgPath);
        // The images directory under the app's file directory is created when it is missing, and
        // the result of mkdirs is not checked.
        if (!file.exists()) file.mkdirs();
        sentencesLbl = findViewById(R.id.sentencesLbl);
        setVoc();
        initSpanClickDictionary(tvs);
        ScrollView scroll = findViewById(R.id.sentences);
        scroll.setFocusableInTouchMode(true);
        // The ScrollView takes focus ahead of its children, so a child such as the note field is
        // not focused automatically when the screen opens.
        scroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // The ad callbacks set up in loadNativeAds read mAdView, so this assignment must stay in
        // onCreate; those callbacks run on the main thread after onCreate has returned.
        mAdView = findViewById(R.id.adView);


    }


    /**
     * Configure ActionBar with Toolbar
     */
    private void onConfigActionBar() {
        ab = getSupportActionBar();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_translate:
                // Opens the dictionary dialog with no word taken from the text.
                translateWord("");
                return true;
        }

        // Any other item, the share menu's included, is reported as not handled.
        return false;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Replaces the list and position and rereads the shared Model; unlike onCreate, it does not
     * create a Model when MainActivity.model is null.
     */
    public void set(ArrayList<Object> vocs, int pos) {
        this.vocs = vocs;
        position = pos;
        datasource = MainActivity.model;
    }

    List<TextView> tvs = new ArrayList<TextView>();
    private TextToSpeech tts;

    Boolean isNewdatasource = false;
    int size = 1;

    /**
     * Fills every section from the Voc extra and adds each text view to tvs, so
     * initSpanClickDictionary must run after this method.
     */
    private void setVoc() {
        final Voc voc = (Voc) voc1;

        TextView v_en = findViewById(R.id.voc_en);
        String word = voc.getWord().trim();
        // replaceAll binds to the lowercased tail only: "  break   the ICE " trims to "break   the
        // ICE" and becomes "B" + "reak the ice", giving "Break the ice".
        v_en.setText(Html.fromHtml(word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase()
                .replaceAll("\\s{2,}", " ")));
        tvs.add(v_en);
        // example
        TextView example = findViewById(R.id.examples);
        if (voc.getExample() == null || voc.getExample().trim().equals("")) {
            sentencesLbl.setVisibility(View.GONE);
            example.setVisibility(View.GONE);
        } else try {
            JSONArray exps = new JSONArray(voc.getExample());
            String idList = "";
            for (int i = 0, count = exps.length(); i < count; i++) {
                // A non-integer entry throws JSONException, which skips the rest of the example
                // section, but tvs.add(example) still runs.
                idList += Integer.toString(exps.getInt(i));
                if (i < count - 1) idList += ",";
            }
            if (idList != null) {
                idList = "(" + idList + ")";
                Cursor cursor = datasource.getExps(idList);
                if (cursor != null) {
                    // On an empty cursor isAfterLast is already true, so the loop is skipped,
                    // accum stays empty and the label keeps its layout visibility.
                    cursor.moveToFirst();
                    int index = 1;
                    StringBuilder result = new StringBuilder();
                    while (!cursor.isAfterLast()) {
                        // Column 1 of each row is the sentence HTML; two line breaks separate
                        // consecutive sentences.
                        result.append(cursor.getString(index));
                        result.append("<br><br>");
                        cursor.moveToNext();
                    }
                    cursor.close();
                    String accum = result.toString();
                    if (!accum.equals("")) {
                        sentencesLbl.setVisibility(View.VISIBLE);
                        Spannable sp = (Spannable) Html.fromHtml(accum.replace("href='", "href='ocoder-link://detail?id=")
                                .replaceAll("\t", " "));
                        URLSpan[] currentSpans = sp.getSpans(0, sp.length(), URLSpan.class);
                        // An UnderlineSpan that turns underlining off is laid over each link's
                        // range, so links look like plain text but still respond to taps through
                        // LinkMovementMethod.
                        for (URLSpan span : currentSpans) {
                            sp.setSpan(new UnderlineSpan() {
                                @Override
                                public void updateDrawState(TextPaint tp) {
                                    tp.setUnderlineText(false);
                                }
                            }, sp.getSpanStart(span), sp.getSpanEnd(span), 0);
                        }
                        example.setText(sp);
                        example.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Added even when the example view is hidden or the JSON failed to parse.
        tvs.add(example);

        TextView m_vi = findViewById(R.id.mean);
        String meaning = voc.getMean().trim();
        m_vi.setText(Html.fromHtml(meaning.substring(0, 1).toUpperCase() + meaning.substring(1).toLowerCase()
                .replaceAll("\\s{2,}", " ")));
        tvs.add(m_vi);

        play = findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speech plays only when a connected network is reported; otherwise a long toast
                // asks the user to connect.
                if (isInternetConnected()) {
                    speakText(voc.getWord());
                } else {
                    Toast.makeText(getApplicationContext(), "Please connect to internet to listen!", Toast.LENGTH_LONG).show();

                }
            }
        });

        // Note
        try {
            // The note appears in both the EditText and the read-only TextView, with the cursor
            // placed after its last character.
            mEdNote.setText(voc.getNote());
            if (voc.getNote() != null && voc.getNote().length() > 0) {
                mEdNote.setSelection(voc.getNote().length());
            }
            mTvNote.setText(voc.getNote());
            // The watcher is registered after setText, so filling in the saved note does not write
            // it back to the database.
            mEdNote.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit updates the in-memory Voc and the database, which is what lets
                    // actionEdit show the current note when leaving edit mode.
                    voc.setNote(mEdNote.getText().toString());
                    datasource.updateNote(voc.getId(), mEdNote.getText().toString());

                }
            });
            rlNoteLbWrap.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionEdit();
                }
            });
            mTvClear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing fires afterTextChanged, so the note is also erased in the database.
                    mEdNote.getText().clear();
                }
            });

        } catch (NullPointerException e) {
            Log.e("nullpoint exception", e.toString());
        } catch (Exception e) {
        }

        // vote
        final ImageView like = findViewById(R.id.ic_like);
        if (voc.getLike() == 1) {
            like.setImageResource(R.drawable.ic_action_favorite);
        } else {
            like.setImageResource(R.drawable.ic_action_favorite_outline);
        }
        like.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageView img = (ImageView) v;
                // (like + 1) % 2 flips 1 to 0 and 0 to 1, and any other stored value such as 2
                // becomes 1; the database is written before the icon changes.
                voc.setLike((voc.getLike() + 1) % 2);
                Log.v("like", " like " + voc.getLike());
                datasource.updateVote(voc.getId(), voc.getLike());
                if (voc.getLike() == 1) {
                    img.setImageResource(R.drawable.ic_action_favorite);
                } else img.setImageResource(R.drawable.ic_action_favorite_outline);
            }
        });
    }

    private AdLoader adLoader;
    private AdView mAdView;

    /**
     * Requests NUMBER_OF_ADS native ads. A loaded ad shows the template and hides the banner; a
     * failure hides the native card and only then loads the banner, so at most one of the two is
     * visible.
     */
    private void loadNativeAds() {


        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id));

        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        TemplateView template = findViewById(R.id.my_template);
                        template.setVisibility(View.VISIBLE);
                        template.setNativeAd(nativeAd);
                        mAdView.setVisibility(View.GONE);
                    }
                }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Handle the failure by logging, altering the UI, and so on.
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                        + " load another.");
                CardView cardView = findViewById(R.id.card_view_native);
                cardView.setVisibility(View.GONE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

            }
        })
                .build();

        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
    }

    /**
     * When the last character is a newline, drops the last two characters; for example "Hi\n\n"
     * from Html.fromHtml becomes "Hi".
     */
    private CharSequence handleP(Spanned txt) {
        int len = txt.length();
        if (len >= 1 && txt.charAt(len - 1) == '\n')
            return txt.subSequence(0, len - 2);
        return txt;
    }

    @Override
    public void onDestroy() {
        // stop ends any speech in progress before shutdown releases the engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
        // Closes the Model only when onCreate created it; a Model borrowed from MainActivity stays
        // open.
        if (isNewdatasource) {
            datasource.close();
        }

    }

    /**
     * Returns true only when an active network reports itself connected; a missing network or any
     * exception gives false.
     */
    public boolean isInternetConnected() {
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the device is online and the current time is at or past the "lastclickad"
     * timestamp; a missing key reads as 0, so it is true until a later time is stored.
     */
    public boolean isShowAd() {
        if (!isInternetConnected()) return false;
        Long clickad = System.currentTimeMillis();
        if (clickad >= getCPreference("lastclickad")) {
            return true;
        } else return false;
    }

    public void setPreference(String key, Long value) {

        // Both accessors use the private "ilvoc" file; apply saves in the background without
        // returning a result.
        pref = getSharedPreferences("ilvoc", Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public Long getCPreference(String key) {
        pref = getSharedPreferences("ilvoc", Context.MODE_PRIVATE);
        Long retVal = pref.getLong(key, 0);

        return retVal;
    }

    public final void speakText(String word) {
        // QUEUE_FLUSH drops any utterance still queued or playing, so repeated taps restart the
        // word instead of stacking it.
        tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);


    }

    @Override
    public void onInit(int status) {


        // A failed setup or an unsupported locale is only logged, and later speakText calls still
        // go to the same engine.
        if (status == TextToSpeech.SUCCESS) {


            int result = tts.setLanguage(Locale.US);


            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {


                Log.e("TTS", "This Language is not supported");


            }

        } else {


            Log.e("TTS", "Initilization Failed!");


        }

    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // The play icon switches back only for an utterance with the id "FINISHED PLAYING".
        if (utteranceId.equals("FINISHED PLAYING")) {
            Log.i("TTS", "Called");
            play.setImageResource(R.drawable.ic_audio_off);
        }
    }


    /**
     * Hides the keyboard for whichever view has focus and ignores any exception.
     */
    public void hideSoftKeyboard() {
        try {
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests focus first so the input method has a target view; exceptions are ignored.
     */
    public void showSoftKeyboard(View view) {
        try {
            InputMethodManager inputMethodManager;
            inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            view.requestFocus();
            inputMethodManager.showSoftInput(view, 0);
        } catch (Exception e) {
        }


    }

    /**
     * Notes
     */
    private void actionEdit() {
        // The note field's focus is used as the mode flag: when it is focused, this leaves edit
        // mode and shows the saved note; otherwise it switches to editing, and the icon changes
        // between pencil and floppy to match.
        Voc voc = (Voc) voc1;
        if (mEdNote.isFocused()) {
            hideSoftKeyboard();
            mTvNote.setText(voc.getNote());
            mTvNote.setVisibility(View.VISIBLE);
            mEdNote.setVisibility(View.GONE);
            mTvNoteNote.setVisibility(View.GONE);
            mTvClear.setVisibility(View.GONE);
            iconSave.setIcon(new IconicsDrawable(this, FontAwesome.Icon.faw_pencil_square_o));
        } else {
            mTvNote.setVisibility(View.GONE);
            mEdNote.setVisibility(View.VISIBLE);
            showSoftKeyboard(mEdNote);
            mTvNoteNote.setVisibility(View.VISIBLE);
            mTvClear.setVisibility(View.VISIBLE);
            mEdNote.requestFocus();
            iconSave.setIcon(new IconicsDrawable(this, FontAwesome.Icon.faw_floppy_o));
        }
    }

    /**
     * Tap handling is attached only to views already in the list, so any view added to tvs after
     * this call gets none.
     */
    private void initSpanClickDictionary(List<TextView> tvs) {
        for (TextView tv : tvs) {
            CustomSpanWordUtils.init(tv, this);
        }
    }

    /**
     * TranslateWordListenner implement method
     */
    @Override
    public void translateWord(String word) {
        translate(word);
    }

    /**
     * translate word by launch dialog
     *
     * @param word
     */
    public void translate(String word) {
        DictionaryDialogGlobe dialog = new DictionaryDialogGlobe(this, helper);
        dialog.translate(word);
    }

}

/*
 * Shows one idiom in detail: its word, meaning, linked examples and a personal note, taken from a
 * single cursor row. The row comes straight from Model when the launch URI carries a "word" or
 * "id" query parameter, otherwise from a CursorLoader on the URI itself; either way it ends in
 * setVoc. setVoc fills the views and collects each filled TextView in tvs, which onResume hands to
 * CustomSpanWordUtils with this activity as the TranslateWordListenner, so translateWord opens a
 * DictionaryDialogGlobe. Like toggles and note edits are written back through Model as they
 * happen, and text-to-speech reads the word aloud.
 */
package com.brirator.englishidioms;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.brirator.englishidioms.db.Model;
import com.brirator.englishidioms.dic.CustomSpanWordUtils;
import com.brirator.englishidioms.dic.DictionaryDialogGlobe;
import com.brirator.englishidioms.dic.TranslateWordListenner;
import com.brirator.englishidioms.model.Voc;
import com.brirator.helper.AppHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class VocabularyDetailActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, TranslateWordListenner, TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
    /**
     * Set only when the row is loaded through the loader; onDestroy uses its being null to tell
     * that cVoc came from Model and must be closed here.
     */
    private Uri mUri;
    private TextView mTvWord;
    private TextView mTvMean;
    private TextView mTvExample;
    private TextView mTvExpLb;
    private TextView mTvNote;
    private TextView mTvClear;
    private TextView mTvNoteNote;
    private EditText mEdNote;
    private ImageView imgSave;
    private RelativeLayout rlNoteLbWrap;

    private ScrollView scroll;
    private TextToSpeech tts;
    Model model=null;
    /**
     * The last cursor passed to setVoc, kept so onDestroy can close it.
     */
    Cursor cVoc=null;
    /**
     * Stays null until a row is found, which is why the like action and playAudio check it.
     */
    Voc voc=null;
    MediaPlayer mp=new MediaPlayer();
    private AdView mAdView;
    private Toolbar toolbar;
    MenuItem searchMenuItem;
    private Long click_ad = 0L;

    SearchView searchView;

    private ActionBar ab;

    /**
     * Views filled by setVoc; they get tap-to-translate spans only in onResume, so views added
     * after a resume wait for the next one.
     */
    List<TextView> tvs = new ArrayList<TextView>();
    String fileDir = null;

    AppHelper helper;
    /**
     * Must run after setSupportActionBar so the toolbar is the bar returned; onCreate dereferences
     * ab right away.
     */
    private void onConfigActionBar() {
        ab = getSupportActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail);

        toolbar = this.findViewById(R.id.tool_bar);
        this.setSupportActionBar(toolbar);

        // Text-to-speech engine for reading words aloud
        tts = new TextToSpeech(this, this);

        // Shared preferences helper
        if (helper == null){
            helper = new AppHelper(this);
        }

        onConfigActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // The launch intent must carry a data URI, since its query parameters are read without a
        // null check.
        Intent intent = getIntent();
        model = new Model(this);

        // Initialize all textViews
        mTvWord = this.findViewById(R.id.tv_word);
        mTvMean = this.findViewById(R.id.tv_mean);
        mTvExample = this.findViewById(R.id.tv_example);
        mTvExpLb = this.findViewById(R.id.ex_label);
        playAudio = findViewById(R.id.playAudio);
        mTvNote = this.findViewById(R.id.tvNote);
        mTvClear = this.findViewById(R.id.tvClear);
        mTvNoteNote = this.findViewById(R.id.noteNote);
        imgSave = this.findViewById(R.id.imgSave);
        mEdNote = this.findViewById(R.id.edNote);
        scroll = this.findViewById(R.id.scr_word_content);
        rlNoteLbWrap = this.findViewById(R.id.noteLbWrap);

        // A URI with ?word=x loads by word and one with ?id=7 loads by id; when both are present
        // the id lookup runs second and fills the views last.
        String word = intent.getData().getQueryParameter("word");
        String id = intent.getData().getQueryParameter("id");

        // For search word
        if (word != null && word.length() > 0)
        {
            setVoc(model.getCWordByWord(word));
        }

        // For shortcut link
        if (id != null && id.length() > 0){
            setVoc(model.getCWord(id));
        }else if (word == null || word.length() == 0){
            // Only a provider URI (a picked suggestion) is loaded. A "word" link has no provider
            // behind it: its null cursor would replace the idiom just shown with "Word not found!".
            mUri = intent.getData();
            Log.v("mui", ""+mUri);
            // Loader id 0; onCreateLoader queries mUri and the result reaches setVoc through
            // onLoadFinished.
            getSupportLoaderManager().initLoader(0, null, this);
        }

        Random random = new Random();
        // nextInt(3) yields 0, 1 or 2 and only 1 shows the interstitial, so about one opening in
        // three.
        int rn = random.nextInt(3);
        if (rn == 1) {
            MyApp application = (MyApp) getApplicationContext();
            application.displayInterstitial();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Queries mUri with all columns and no filter or sort order; the loader owns the cursor,
        // so onDestroy leaves it open.
        CursorLoader loader = new CursorLoader(getBaseContext(),
                mUri, null, null, null, null);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // A null or empty cursor is handled by setVoc, which then shows "Word not found!".
        setVoc(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mn_word_detail, menu);
        // If the loader has not delivered yet, voc is null and the outline icon is used.
        MenuItem item = menu.findItem(R.id.action_like);
        updateLikeImage(item);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.action_like:{
                // Nothing to like while no idiom is shown ("Word not found!").
                if (this.voc == null) {
                    return true;
                }
                // Toggles between 0 and 1, so 0 becomes 1 and 1 becomes 0.
                this.voc.setLike((this.voc.getLike() + 1) % 2);
                Log.v("like"," like " + this.voc.getLike());
                // Persists the new value before the icon changes, so the database and the icon
                // agree.
                model.updateVote(this.voc.getId(), this.voc.getLike());

                updateLikeImage(item);
                return true;
            }
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The filled heart appears only when like equals 1; any other value, or no idiom, gives the
     * outline.
     */
    void updateLikeImage(MenuItem like){
        if(this.voc!=null){
            if(this.voc.getLike() == 1){
                like.setIcon(R.drawable.ic_action_favorite);
            }else{
                like.setIcon(R.drawable.ic_action_favorite_outline);
            }
        }else{
            like.setIcon(R.drawable.ic_action_favorite_outline);
        }
    }

    /**
     * Uses only the first row and reads by position: column 1 is the word, column 2 the meaning as
     * HTML, column 3 a JSON array of example ids. Each filled view is appended to tvs.
     */
    private void setVoc(Cursor cVoc){
        this.cVoc=cVoc;
        if ((cVoc != null) && cVoc.moveToFirst()) {
            this.voc=model.cursorToVoc(cVoc);
            String h = null;
            int index;
            String item;
            // Word
            index = 1;
            item = cVoc.getColumnName(index);

            // Column 1 is read by position; the name fetched above is not used for it.
            mTvWord.setText(cVoc.getString(index));

            // Tapping the word speaks it through text-to-speech.
            mTvWord.setOnClickListener(new View.OnClickListener() { // listen if user click on TextView
                @Override
                public void onClick(View v) {
                    speakText(mTvWord.getText().toString()); // play the word
                }
            });
            tvs.add(mTvWord);

            // Mean
            index = 2;
            item = cVoc.getColumnName(index);
            // Looks the column up by its own name, which lands on index 2 again; the meaning must
            // be non-null or replaceAll throws.
            h=cVoc.getString(cVoc.getColumnIndex(item));
            h = h.replaceAll("\t"," ");
            // Adds a line break between adjacent lists and items, e.g. "</li><li>" becomes
            // "</li><br><li>", so consecutive entries are separated in the rendered text.
            h = h.replaceAll("</ul><ul", "</ul><br><ul");
            h = h.replaceAll("</li><li>", "</li><br><li>");
            mTvMean.setText(Html.fromHtml(h));
            tvs.add(mTvMean);
            // Note
            mEdNote.setText(this.voc.getNote());
            if(this.voc.getNote()!=null && this.voc.getNote().length() > 0){
                // Places the caret after the existing note so typing appends.
                mEdNote.setSelection(this.voc.getNote().length());
            }
            mTvNote.setText(this.voc.getNote());
            // Added after the text is set, so loading the note does not write it back; every later
            // change, including a clear, updates voc and the database at once.
            mEdNote.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    voc.setNote(mEdNote.getText().toString());
                    model.updateNote(voc.getId(), mEdNote.getText().toString());
                }
            });
            // Tapping the note header switches between reading and editing.
            rlNoteLbWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionEdit();
                }
            });
            tvs.add(mTvNote);
            // Examples
            index = 3;
            JSONArray jArr;
            try {
                // Example: "[4,9]" builds h = "4,9" and the filter "(4,9)" for getExps; an empty
                // array gives "()". h is never null here.
                jArr=new JSONArray(cVoc.getString(index));
                h="";
                int l=jArr.length();
                for(int i=0; i < l; i++){
                    h+=Integer.toString(jArr.getInt(i));
                    if(i<l-1){
                        h+=",";
                    }
                }
                // The label stays hidden unless at least one example text is produced.
                mTvExpLb.setVisibility(View.GONE);

                if(h!=null){
                    String where="("+h+")";
                    Cursor cur=model.getExps(where);
                    if(cur!=null){
                        // On an empty cursor isAfterLast is already true, so the loop is skipped
                        // and h stays empty.
                        cur.moveToFirst();
                        StringBuilder ex=new StringBuilder();
                        while (!cur.isAfterLast()) {
                            // Column 1 of each example row is HTML; each is followed by a blank
                            // line.
                            ex.append(cur.getString(1));
                            ex.append("<br><br>");
                            cur.moveToNext();
                        }
                        cur.close();
                        h=ex.toString();
                        if(!h.isEmpty()){
                            mTvExpLb.setVisibility(View.VISIBLE);
                            Spannable s = (Spannable) Html.fromHtml(
                                    h.replace("href='", "href='ocoder-link://detail?id=").replaceAll("\t", " "));
                            // Lays a span that clears the underline flag over each link's range.
                            for (URLSpan urlSpan : s.getSpans(0, s.length(), URLSpan.class)) {  // no underline for hyperlink
                                s.setSpan(new UnderlineSpan() {
                                    @Override
                                    public void updateDrawState(TextPaint tp) {
                                        tp.setUnderlineText(false);
                                    }
                                }, s.getSpanStart(urlSpan), s.getSpanEnd(urlSpan), 0);
                            }
                            mTvExample.setText(s);
                            // Without a movement method the link spans would not react to taps.
                            mTvExample.setMovementMethod(LinkMovementMethod.getInstance());
                            tvs.add(mTvExample);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed example array only skips the examples; the clear button and title
                // below are still set.
                e.printStackTrace();
            }
            mTvClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEdNote.getText().clear();
                }
            });
            // The title uses the word with tabs turned into spaces and expects the word to be
            // non-null.
            setTitle(this.voc.getWord().replaceAll("\t", " "));
            // Keeps the keyboard closed on entry even though the note field holds text.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            // voc keeps its previous value, null on a first load, so like and audio stay inert.
            ScrollView scrView = findViewById(R.id.scr_word_content);
            scrView.setVisibility(View.VISIBLE);
            mTvWord.setText("Word not found!");
        }
    }

    /**
     * Chooses the mode by focus: a focused editor means editing ends, the keyboard hides and the
     * saved note is shown; otherwise the editor opens, gets focus and the screen scrolls to the
     * bottom about 400 ms later.
     */
    private void actionEdit(){
        if(mEdNote.isFocused()){
            hideSoftKeyboard();
            mTvNote.setText(this.voc.getNote());
            mTvNote.setVisibility(View.VISIBLE);
            mEdNote.setVisibility(View.GONE);
            mTvNoteNote.setVisibility(View.GONE);
            mTvClear.setVisibility(View.GONE);
            imgSave.setImageResource(R.drawable.ic_writing);
        }else{
            mTvNote.setVisibility(View.GONE);
            mEdNote.setVisibility(View.VISIBLE);
            showSoftKeyboard(mEdNote);
            mTvNoteNote.setVisibility(View.VISIBLE);
            mTvClear.setVisibility(View.VISIBLE);
            imgSave.setImageResource(R.drawable.ic_action_done);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Posting to the scroll view queues the scroll on the UI thread after the
                    // delay.
                    scroll.post(new Runnable() {
                        @Override
                        public void run() {
                            scroll.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }, 400);
        }
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    public void hideSoftKeyboard() {
        // Does nothing when no view has focus, since there is no window token to use.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    public void showSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Focus is requested first so the keyboard is shown for a focused view.
        v.requestFocus();
        imm.showSoftInput(v, 0);
    }

    //--------------------- functions read text ---------------

    public void playAudio(View v){
        // Nothing to read while no idiom is shown ("Word not found!").
        if (voc != null) {
            // Reads the stored word rather than the displayed text.
            speakText(voc.getWord());
        }
    }

    ImageView playAudio;
    public final void speakText(String text) {
        // QUEUE_FLUSH drops any utterance still playing; no parameters or utterance id are passed.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // A missing or unsupported US English voice is only logged; later speak calls are
            // still made.
            int result = tts.setLanguage(Locale.US); // US english
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }


    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // Reacts only to the utterance id "FINISHED PLAYING", switching the play button icon back.
        if (utteranceId.equals("FINISHED PLAYING")) {
            Log.i("TTS", "Called");
            playAudio.setImageResource(R.drawable.ic_audio_off);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so views in tvs may be set up more than once.
        initSpanClickDictionary(tvs);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases speech and the player. A cursor from the model is closed here; the loader closes
     * its own.
     */
    @Override
    protected void onDestroy() {
        // Stops speech before shutting the engine down, after which tts must not be used.
        tts.stop();
        tts.shutdown();
        mp.release();
        if (mUri == null && cVoc != null) {
            cVoc.close();
        }
        super.onDestroy();
    }

    private void initSpanClickDictionary(List<TextView> tvs) {
        for(TextView tv : tvs){
            // This activity is passed as the listener whose translateWord opens the dictionary.
            CustomSpanWordUtils.init(tv, this);
        }
    }

    @Override
    public void translateWord(String word) {
        // Same lookup as translate, reached from tapped words.
        translate(word);
    }

    public void translate(String keyword) {
        // A new dialog object is built for each lookup, sharing the activity's preferences helper.
        DictionaryDialogGlobe dicGlobe = new DictionaryDialogGlobe(this, helper);
        dicGlobe.translate(keyword);
    }
}

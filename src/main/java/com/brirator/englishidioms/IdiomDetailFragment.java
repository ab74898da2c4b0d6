/*
 * Shows one idiom entry from a list: its word, meaning, example sentences looked up by id, a
 * favorite toggle, a note that is saved as it is typed, pronunciation audio and a banner ad. The
 * caller must pass the list and index through set or VocFragment(list, position) before the view
 * is created, because onCreateView reads vocs.get(position) through setVoc. Audio goes from the
 * play tap to speakText, which either plays a cached mp3 named after the entry id or downloads it
 * with Ion first, always on the one MediaPlayer the fragment keeps. MyAdListener times ad clicks
 * and stores a next-ad time in shared preferences, which isShowAd compares against the clock.
 */
package com.brirator.englishidioms;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brirator.englishidioms.db.Model;
import com.brirator.englishidioms.dic.CustomSpanWordUtils;
import com.brirator.englishidioms.dic.TranslateWordListenner;
import com.brirator.englishidioms.model.Voc;
import com.brirator.helper.CommonHelper;
import com.brirator.helper.TrungstormsixHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements TranslateWordListenner so that the text views hooked through CustomSpanWordUtils can
 * hand a tapped word back to translateWord.
 */
public class IdiomDetailFragment extends Fragment implements TranslateWordListenner {
    protected InterstitialAd interstitial;
    /**
     * Elements are typed as Object and cast to Voc at the given position, so the element at
     * position must be a Voc.
     */
    ArrayList<Object> vocs;
    /**
     * Comes from MainActivity.model when set or VocFragment(list, position) runs; otherwise
     * onCreateView opens its own Model.
     */
    Model datasource;
    TrungstormsixHelper helper;
    private EditText mEdNote;
    private TextView mTvNote;
    private TextView mTvClear;
    private TextView mTvNoteNote;
    private RelativeLayout rlNoteLbWrap;
    View rootView;
    int position;
    MediaPlayer mediaPlayer = null;
    /**
     * isPlay turns true once audio for the word is requested and goes back to false when playback
     * completes or the download fails; isPlaying marks a play that is under way.
     */
    Boolean isPlay = false;
    Boolean isPlaying = false;
    Boolean isNewdatasource = false;
    int size = 1;
    /**
     * These are static, so all instances share them; each preference call reassigns them to the
     * "ilvoc" file.
     */
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    /**
     * Milliseconds the user must stay away after an ad click before onAdClosed pushes back the
     * next ad.
     */
    public static final Long TIME_AD = 4000L;
    public static final Long DAY_HIDE_AD = 1L;
    /**
     * Filled during onCreateView and setVoc, then hooked for tap-to-translate in one pass, so a
     * view added after that pass gets no hook.
     */
    List<TextView> tvs = new ArrayList<TextView>();
    ImageView play;
    IconicsImageView iconSave;
    TextView sentencesLbl;
    private AdView mAdView;
    protected AdRequest adRequest;
    public AdListener adln = new MyAdListener();
    /**
     * Stays 0 until an ad takes the user out of the app; onAdClosed treats 0 as no click.
     */
    private Long timeClickAd = 0L;
    String audioPath;
    /**
     * Shows the interstitial as soon as it finishes loading, so it belongs only on the ad held in
     * interstitial.
     */
    protected MyAdListener iniAdListener = new MyAdListener() {
        @Override
        public void onAdLoaded() {
            interstitial.show();
            super.onAdLoaded();
        }
    };
    /**
     * onCreateView declares a local variable with the same name, so only speakText and downloadMp3
     * set this field.
     */
    String fileDir = null;

    /**
     * Despite the name this is a plain void method and not a constructor. The fragment is built
     * with its default constructor and then given its data here; the effect is the same as set.
     */
    public void VocFragment(ArrayList<Object> vocs, int position) {

        this.vocs = vocs;
        this.position = position;
        datasource = MainActivity.model;

    }

    public void VocFragment() {
    }

    /**
     * Must run before the view is created, since setVoc indexes vocs with position.
     */
    public void set(ArrayList<Object> vocs, int position) {
        this.vocs = vocs;
        this.position = position;
        datasource = MainActivity.model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        helper = new TrungstormsixHelper(getActivity());

        // A fresh Model is opened only when none was handed in, and isNewdatasource records this
        // so onDestroy closes only a model the fragment owns.
        if (datasource == null) {
            datasource = new Model(getActivity());
            isNewdatasource = true;
        }

        rootView = inflater.inflate(R.layout.fragment_voc_detail, container, false);

        mTvNote = rootView.findViewById(R.id.tvNote);

        mTvClear = rootView.findViewById(R.id.tvClear);

        mTvNoteNote = rootView.findViewById(R.id.noteNote);
        // The note caption is added first, so it is hooked for tap-to-translate together with the
        // views setVoc adds.
        tvs.add(mTvNoteNote);
        mEdNote = rootView.findViewById(R.id.edNote);
        rlNoteLbWrap = rootView.findViewById(R.id.noteLbWrap);

        iconSave = rootView.findViewById(R.id.imgSave);
        iconSave.setIcon(new IconicsDrawable(getActivity(), FontAwesome.Icon.faw_pencil_square_o));

        // Makes sure an images folder exists under the helper's file directory; the audio files
        // are stored one level above it.
        String fileDir = TrungstormsixHelper.getFileDir(getActivity()) + "/images/";

        File img = new File(fileDir);
        if (!img.exists()) {
            img.mkdirs();
        }

        sentencesLbl = rootView.findViewById(R.id.sentencesLbl);
        // setVoc must run before initSpanClickDictionary, because it adds the word, example and
        // meaning views to tvs; together with the note caption, four views get hooked.
        setVoc();
        initSpanClickDictionary(tvs);

        ScrollView scroller = rootView.findViewById(R.id.sentences);
        // With FOCUS_BEFORE_DESCENDANTS the scroll view takes focus ahead of its children, so
        // focus does not jump to a child such as the note field.
        scroller.setFocusableInTouchMode(true);
        scroller.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        mAdView = rootView.findViewById(R.id.adView);
        // This local variable hides the adRequest field, which therefore stays unset here.
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return rootView;

    }

    /**
     * Fills the views for the entry at position and wires their listeners; voc is captured as
     * final so every listener updates the same object.
     */
    private void setVoc() {

        final Voc voc = (Voc) vocs.get(position);

        TextView tvVEn = rootView.findViewById(R.id.voc_en);
        tvVEn.setText(Html.fromHtml(CommonHelper.firstUpperCase(voc.getWord())));
        tvs.add(tvVEn);
        TextView tvVExp = rootView.findViewById(R.id.examples);
        // With no example, the label and the text view are hidden, but the view is still added to
        // tvs afterwards.
        if (voc.getExample() == null || voc.getExample().trim().equals("")) {
            sentencesLbl.setVisibility(View.GONE);
            tvVExp.setVisibility(View.GONE);
        } else {
            JSONArray jArray = null;
            try {
                // The example field holds a JSON array of integer sentence ids. For [12,40] the
                // loop builds "12,40", which becomes "(12,40)" for getExps. A non-integer element
                // throws JSONException, which is only logged, so the example area stays as the
                // layout left it.
                jArray = new JSONArray(voc.getExample());
                int len = jArray.length();
                String idstr = "";
                for (int i = 0; i < len; i++) {
                    idstr = idstr + Integer.toString(jArray.getInt(i));
                    if (i < len - 1) {
                        idstr = idstr + ",";
                    }
                }

                if (idstr != null) {
                    String ids = "(" + idstr + ")";
                    Cursor cursor = datasource.getExps(ids);

                    if (cursor != null) {
                        cursor.moveToFirst();
                        StringBuilder strValue = new StringBuilder();
                        while (!cursor.isAfterLast()) {
                            // Column 1 of each row is the sentence HTML; two line breaks separate
                            // the sentences.
                            strValue.append(cursor.getString(1));
                            strValue.append("<br><br>");
                            cursor.moveToNext();
                        }
                        cursor.close();
                        String inputHtml = strValue.toString();
                        // The label is made visible only here, so a query that returns no rows
                        // leaves it as the layout set it.
                        if (!inputHtml.equals("")) {
                            sentencesLbl.setVisibility(View.VISIBLE);
                            // Route example links through the app's own detail scheme
                            inputHtml = inputHtml.replace("href='", "href='ocoder-link://detail?id=");
                            inputHtml = inputHtml.replaceAll("\t", " ");

                            // The cast depends on Html.fromHtml returning a spannable result,
                            // which it does for this input.
                            Spannable s = (Spannable) Html.fromHtml(inputHtml);

                            // Hide the underline of links
                            for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
                                // The added span covers the same range as each link, so the link
                                // stays clickable while the paint turns the underline off.
                                s.setSpan(new UnderlineSpan() {
                                    public void updateDrawState(TextPaint tp) {
                                        tp.setUnderlineText(false);
                                    }
                                }, s.getSpanStart(u), s.getSpanEnd(u), 0);
                            }


                            tvVExp.setText(s);
                            // Without LinkMovementMethod the link spans would not react to taps.
                            tvVExp.setMovementMethod(LinkMovementMethod.getInstance());

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        tvs.add(tvVExp);
        TextView tvVMean = rootView.findViewById(R.id.mean);

        tvVMean.setText(Html.fromHtml(CommonHelper.firstUpperCase(((Voc) vocs.get(position)).getMean())));
        tvs.add(tvVMean);
        play = rootView.findViewById(R.id.play);

        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // When offline, a tap only shows a toast; the icon and both flags stay as they
                // are.
                if (!isInternetConnected()) {
                    Toast.makeText(getActivity(), "Please connect to internet to listen!", Toast.LENGTH_LONG).show();
                    return;
                }
                ImageView imgIcon = (ImageView) v;
                // The icon switches to "playing" before any audio starts; the completion or
                // failure callbacks switch it back.
                imgIcon.setImageResource(R.drawable.ic_audio_playing);

                // isPlay false means the word is not loaded yet, so the audio is fetched into the
                // page's one player, made on the first tap. The completion listener clears both
                // flags, so the next tap starts over.
                if (isPlay == false) {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    isPlay = true;
                    speakText(voc.getWord());
                    isPlaying = true;
                } else if (isInternetConnected() && isPlaying == false) {
                    mediaPlayer.start();
                    isPlaying = true;
                }
            }


        });

        try {

            // The edit field is filled before its TextWatcher is attached, so loading the note
            // does not write it back to the database; the cursor is placed after the last
            // character.
            mEdNote.setText(voc.getNote());
            if (voc.getNote() != null && voc.getNote().length() > 0) {
                mEdNote.setSelection(voc.getNote().length());
            }
            mTvNote.setText(voc.getNote());

            // Each edit is written to voc and to the database at once, with no separate save step;
            // the save icon only switches between edit and read views.
            mEdNote.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    voc.setNote(mEdNote.getText().toString());
                    datasource.updateNote(voc.getId(), mEdNote.getText().toString());
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            rlNoteLbWrap.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    actionEdit();
                }
            });

            mTvClear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clearing the text fires afterTextChanged, so an empty note is stored.
                    mEdNote.getText().clear();
                }
            });
        } catch (NullPointerException ex) {
            Log.e("nullpoint exception", ex.toString());
        } catch (Exception ex) {
        }
        ImageView mLike = rootView.findViewById(R.id.ic_like);
        if (voc.getLike() == 1) {
            mLike.setImageResource(R.drawable.ic_action_favorite);
        } else {
            mLike.setImageResource(R.drawable.ic_action_favorite_outline);
        }
        mLike.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageView img = (ImageView) v;
                int isLike = voc.getLike();
                // Flips between 0 and 1: a like of 0 gives (0+1)%2 = 1, and 1 gives (1+1)%2 = 0.
                voc.setLike((isLike + 1) % 2);
                Log.v("like", " like " + voc.getLike());
                // The new value is stored before the icon and toast change.
                datasource.updateVote(voc.getId(), voc.getLike());
                if (voc.getLike() == 1) {
                    img.setImageResource(R.drawable.ic_action_favorite);
                    helper.toast("Word is added to your favorites.");
                } else {
                    helper.toast("Word is removed from your favorites.");
                    img.setImageResource(R.drawable.ic_action_favorite_outline);
                }
            }
        });
    }

    /**
     * When the text ends in a newline, drops its last two characters; otherwise returns it
     * unchanged.
     */
    private CharSequence handleP(Spanned p) {
        CharSequence t = p;
        int len = p.length();
        if (len >= 1 && p.charAt(len - 1) == '\n') {
            t = p.subSequence(0, len - 2);
        }
        return t;
    }

    @Override
    public void onDestroy() {
        // Frees the player held for this page; each exception is only printed or ignored, so
        // super.onDestroy always runs.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            Log.v("stop", "stop voc");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        super.onDestroy();
        // A model passed in through set belongs to someone else and stays open.
        if (isNewdatasource) {
            datasource.close();
        }

    }

    /**
     * Any exception, such as getActivity returning null after detach, leads to false.
     */
    public boolean isInternetConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Returns true when online and the clock has reached the stored "lastclickad" time; the
     * default of 0 means an ad may show when nothing was stored.
     */
    public boolean isShowAd() {
        final Long nextAdTime;
        if (!isInternetConnected()) {
            return false;
        }

        Long currentTime = System.currentTimeMillis();
        nextAdTime = getCPreference("lastclickad");


        if (currentTime >= nextAdTime) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Only onAdLeftApplication and onAdClosed add behavior; the other overrides just call the
     * superclass.
     */
    public class MyAdListener extends AdListener {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            // Records when an ad click takes the user out of the app, for onAdClosed to measure.
            timeClickAd = System.currentTimeMillis();
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

        }

        @Override
        public void onAdOpened() {

            super.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            try {
                Long clickAdTime = timeClickAd;
                Long currentTime = System.currentTimeMillis();
                // After an ad click that kept the user away long enough, postpone the next ad
                if (clickAdTime != 0) {
                    // For a click at time t and a close at t+5000, 5000 > 4000, so "lastclickad"
                    // becomes now + 1*1000*360 = now + 360000 ms; a close at t+3000 stores
                    // nothing.
                    if ((currentTime - clickAdTime) > IdiomDetailFragment.TIME_AD) {
                        setPreference("lastclickad", (currentTime) + DAY_HIDE_AD * 1000 * 360);
                    }

                }
            } catch (Exception e) {
            }

            super.onAdClosed();
        }
    }

    /**
     * commit writes synchronously; the fragment must be attached, because getActivity supplies the
     * preferences.
     */
    public void setPreference(String key, Long value) {
        IdiomDetailFragment.pref = getActivity().getSharedPreferences("ilvoc",
                Context.MODE_PRIVATE);
        IdiomDetailFragment.editor = IdiomDetailFragment.pref.edit();
        IdiomDetailFragment.editor.putLong(key, value);
        IdiomDetailFragment.editor.commit();

    }

    /**
     * Returns 0 when the key has never been written.
     */
    public Long getCPreference(String key) {
        IdiomDetailFragment.pref = getActivity().getSharedPreferences("ilvoc",
                Context.MODE_PRIVATE);
        return IdiomDetailFragment.pref.getLong(key, 0);
    }

    /**
     * The text is used only in the download query; the cache file is keyed by the entry id, so
     * later taps for the same id reuse the file whatever the text is.
     */
    public final void speakText(final String text) {

        Voc voc = (Voc) vocs.get(position);
        fileDir = TrungstormsixHelper.getFileDir(getActivity());
        audioPath = fileDir + "/" + voc.getId() + ".mp3";
        File f = new File(audioPath);
        // A cached file plays even when there is no network.
        if (f.exists()) {
            playMp3(audioPath);
        } else {
            if (!helper.isInternetConnected()) {
                helper.toast("Please Connect to Internet to listen to this audio!");
            } else {

                // Spaces become '+' and newlines '.', e.g. "break a leg" is sent as "break+a+leg";
                // other reserved characters are percent-encoded.
                downloadMp3("http://audio.example/get_audios.php?q=" + Uri.encode(text.replace('\n', '.'), " ").replace(' ', '+'), true);
            }
        }
    }

    /**
     * Builds the same id-based path as speakText. It returns without playing when offline or when
     * the file already exists, so willPlay only matters for a fresh download.
     */
    public void downloadMp3(String source, final Boolean willPlay) {
        Voc voc = (Voc) vocs.get(position);
        fileDir = TrungstormsixHelper.getFileDir(getActivity());
        audioPath = fileDir + "/" + voc.getId() + ".mp3";
        try {
            if (fileDir == null || !helper.isInternetConnected()) {
                return;
            }
            File f = new File(audioPath);
            if (f.exists()) {
                return;
            }

            // Ion streams the response into audioPath and calls back once the transfer ends, with
            // a non-null exception on failure.
            Ion.with(this)
                    .load(source)
                    .write(new File(audioPath))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            // A failed or cut-off download is dropped, so the next tap fetches
                            // it again.
                            if (e != null) {
                                f.delete();
                                play.setImageResource(R.drawable.ic_audio_off);
                                isPlay = false;
                                isPlaying = false;
                                return;
                            }
                            // With willPlay false the file is only cached.
                            if (willPlay) {
                                playMp3(audioPath);
                            }
                        }
                    });

        } catch (Exception e) {
            // Any exception while starting the request clears both paths.
            audioPath = null;
            fileDir = null;
        }
    }

    /**
     * mediaPlayer must already exist, which the tap handler ensures. reset returns it to the idle
     * state, so setDataSource is allowed again after an earlier playback.
     */
    public void playMp3(String path) {

        mediaPlayer.reset();

        try {
            play.setImageResource(R.drawable.ic_audio_playing);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();

            // Playback starts only once asynchronous preparation finishes, in this callback.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Clears both flags, so the next tap runs speakText again and replays the cached file.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    play.setImageResource(R.drawable.ic_audio_off);
                    isPlaying = false;
                    isPlay = false;
                }
            });

        } catch (IOException e) {
            // Only an IOException from setDataSource is handled here; the icon goes back to "off"
            // but isPlay and isPlaying stay true.
            play.setImageResource(R.drawable.ic_audio_off);
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard for whichever view holds focus; any exception is ignored.
     */
    public void hideSoftKeyboard() {
        try {
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    public void showSoftKeyboard(View view) {

        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Focus is requested first, since showSoftInput targets the focused view.
            view.requestFocus();
            inputMethodManager.showSoftInput(view, 0);
        } catch (Exception e) {

        }
    }

    /**
     * Focus decides the mode, not visibility: a focused note field switches to read mode and
     * refreshes the text from voc, and otherwise the field is shown, focused and the keyboard
     * raised.
     */
    private void actionEdit() {
        final Voc voc = (Voc) vocs.get(position);

        if (mEdNote.isFocused()) {
            hideSoftKeyboard();
            mTvNote.setText(voc.getNote());
            mTvNote.setVisibility(View.VISIBLE);
            mEdNote.setVisibility(View.GONE);
            mTvNoteNote.setVisibility(View.GONE);
            mTvClear.setVisibility(View.GONE);
            iconSave.setIcon(new IconicsDrawable(getActivity(), FontAwesome.Icon.faw_pencil_square_o));
        } else {
            mTvNote.setVisibility(View.GONE);
            mEdNote.setVisibility(View.VISIBLE);
            showSoftKeyboard(mEdNote);
            mTvNoteNote.setVisibility(View.VISIBLE);
            mTvClear.setVisibility(View.VISIBLE);
            mEdNote.requestFocus();
            iconSave.setIcon(new IconicsDrawable(getActivity(), FontAwesome.Icon.faw_floppy_o));
        }
    }


    private void initSpanClickDictionary(List<TextView> tvs) {
        for (TextView tv : tvs) {
            // Registers this fragment as the listener that receives the words tapped in each view.
            CustomSpanWordUtils.init(tv, this);
        }
    }


    /**
     * The host activity must be an IdiomsActivity, or the cast throws.
     */
    @Override
    public void translateWord(String word) {
        ((IdiomsActivity) getActivity()).translate(word);
    }
}

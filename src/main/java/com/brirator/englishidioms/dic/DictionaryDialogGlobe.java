/*
 * Builds a fresh dictionary dialog on each translate call and fills it from a POST request to a
 * remote JSON endpoint. translate inflates the layout, wires the look-up button to lookup, shows
 * the dialog at full width and, for a non-blank word, looks it up at once. lookup trims the input,
 * needs a network connection according to AppHelper, and sends type and word as form parameters
 * through Ion. The callback clears earlier results and then either shows a message or adds one
 * RowMeaning per returned element. The view fields belong to the last dialog built, so lookup must
 * only run after translate.
 */
package com.brirator.englishidioms.dic;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirator.englishidioms.R;
import com.brirator.englishidioms.View.RowMeaning;
import com.brirator.helper.AppHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Dictionary dialog: a word box with a "Look up" button and the meanings returned by the server.
 */
public class DictionaryDialogGlobe {

    private static final String API_URL = "https://sync-host.example/apiidioms";

    private final Context context;
    private final AppHelper helper;
    /**
     * Replaced by each translate call; the view fields below point into this dialog.
     */
    Dialog dialog;
    private EditText dicWord;
    private TextView dicMessage;
    private LinearLayout dicMeanings;

    public DictionaryDialogGlobe(Context context, AppHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    /**
     * Shows the dialog, and looks the word up at once when it is not empty.
     */
    public void translate(String word) {
        dialog = new Dialog(context);
        dialog.setTitle("Dictionary");
        dialog.setContentView(R.layout.dialog_dictionary);
        dicWord = dialog.findViewById(R.id.dicWord);
        dicMessage = dialog.findViewById(R.id.dicMessage);
        dicMeanings = dialog.findViewById(R.id.dicMeanings);
        Button dicSearch = dialog.findViewById(R.id.dicSearch);

        // The box is prefilled so that the button can resend the same or an edited word.
        dicWord.setText(word);
        dicSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookup(dicWord.getText().toString());
            }
        });

        dialog.show();
        // Makes the dialog full width, with its height fitting the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A null word throws here; a blank word such as "  " opens the dialog without sending a
        // request.
        if (word.trim().length() > 0) {
            lookup(word);
        }
    }

    private void lookup(String input) {
        // word is final so that the callback can quote it in its message.
        final String word = input.trim();
        if (word.length() == 0) {
            return;
        }
        if (!helper.isInternetConnected()) {
            helper.toast("Please connect to internet to use dictionary!");
            return;
        }
        // The request is asynchronous: the call returns at once, and onCompleted runs later when
        // the response arrives.
        Ion.with(context)
                .load("POST", API_URL)
                .setBodyParameter("type", "getMeanings")
                .setBodyParameter("word", word)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        // Cleared first, whatever the outcome, so new results never stack under
                        // old rows.
                        dicMeanings.removeAllViews();
                        // Any failure reported by the request, or a missing body, gets the retry
                        // message.
                        if (e != null || result == null) {
                            showMessage("Can not connect to the dictionary, please try again!");
                            return;
                        }
                        // An empty array means the server returned no meaning for the word.
                        if (result.size() == 0) {
                            showMessage("No meaning found for \"" + word + "\".");
                            return;
                        }
                        // Hides any message left from an earlier failed lookup.
                        dicMessage.setVisibility(View.GONE);
                        for (JsonElement element : result) {
                            // Each element must be a JSON object, otherwise getAsJsonObject
                            // throws. A missing "main" is passed as null, and "subs" is passed as
                            // whatever the key holds, or null if the key is absent.
                            JsonObject sense = element.getAsJsonObject();
                            JsonObject main = sense.has("main") ? sense.getAsJsonObject("main") : null;
                            JsonElement subs = sense.get("subs");
                            RowMeaning row = new RowMeaning(context);
                            row.setPhrase(main, subs);
                            dicMeanings.addView(row);
                        }
                    }
                });
    }

    private void showMessage(String message) {
        dicMessage.setText(message);
        dicMessage.setVisibility(View.VISIBLE);
    }
}

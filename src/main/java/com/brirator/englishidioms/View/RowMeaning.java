/*
 * Custom LinearLayout that inflates its own row layout into itself and fills it from Gson JSON: a
 * main meaning text and a column of sub-meaning TextViews under the subMeanings container. A
 * constructor must have run before setPhrase, because setPhrase finds child views that exist only
 * after that inflate. The subm list lives as long as the instance, so a text added by an earlier
 * setPhrase call is not added again by a later one.
 */
package com.brirator.englishidioms.View;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirator.englishidioms.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class RowMeaning extends LinearLayout {

    public RowMeaning(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with true attaches the inflated views as children of the row, which is what
        // lets findViewById on this class reach them.
        inflater.inflate(R.layout.row_meaning, this, true);
    }

    public RowMeaning(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.row_meaning, this, true);
    }
    Context mContext;
    List<String> subm = new ArrayList<>();
    /**
     * A null highLightMean hides the main meaning wrapper; otherwise its "text" member is shown as
     * plain text. subMeans must be a JSON array of objects with a "text" member, and each distinct
     * text becomes one HTML-rendered TextView, so texts [a, b, a] add two views.
     */
    public void setPhrase(JsonObject highLightMean, JsonElement subMeans) {
        if (highLightMean != null) {
            TextView tvMain = findViewById(R.id.mainMeaning);
            tvMain.setText(highLightMean.get("text").getAsString());
        } else {
            findViewById(R.id.mainMeaningwrapper).setVisibility(GONE);
        }

        LinearLayout layout = findViewById(R.id.subMeanings);
        if (subMeans != null) {
            JsonArray jsonElements = subMeans.getAsJsonArray();

            for (int i = 0; i < jsonElements.size(); i++) {
                if (jsonElements.get(i) != null) {
                    JsonObject jsonObject = jsonElements.get(i).getAsJsonObject();
                    TextView txtView = new TextView(getContext());
                    txtView.setBackgroundResource(R.drawable.border_bottom);
                    // The duplicate check compares the raw text before HTML rendering, and a
                    // skipped duplicate's TextView is created but not added to the layout.
                    if (subm == null || !subm.contains(jsonObject.get("text").getAsString())) {
                        subm.add(jsonObject.get("text").getAsString());
                        txtView.setText(Html.fromHtml(jsonObject.get("text").getAsString()));
                        layout.addView(txtView);
                    }
                }
            }
        }
    }
}

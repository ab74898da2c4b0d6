/*
 * Inflates item_list_idiom2 rows for a list of Voc entries and binds only one thing per row: a
 * "new" badge, shown when the Voc's updated timestamp is after the shared MainActivity.newDate.
 * Rows are reused through convertView, and item ids are plain positions, so they change whenever
 * entries move in the list.
 */
package com.brirator.englishidioms.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirator.englishidioms.MainActivity;
import com.brirator.englishidioms.R;
import com.brirator.englishidioms.db.Model;
import com.brirator.englishidioms.model.Voc;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * BaseAdapter over a mixed list. Every element is cast to Voc.
 */
public class ListGroupIdiomsAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Object> vocs;
    private Model model;
    NativeExpressAdView adNativeExpressView;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;

    public ListGroupIdiomsAdapter(Activity activity, ArrayList<Object> vocs, NativeExpressAdView adNativeExpressView) {
        this.activity = activity;
        this.vocs = vocs;
        model = new Model(activity);
        this.adNativeExpressView = adNativeExpressView;
    }

    @Override
    public int getCount() {
        return vocs.size();
    }

    @Override
    public Object getItem(int location) {
        return vocs.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is looked up on the first getView call and kept for every later row.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A row is built only when no recycled view is passed in; either way it is bound below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_idiom2, null);
        }
        // The badge is set on every row, so a recycled row drops the state it had.
        TextView newIdiom = convertView.findViewById(R.id.newIdiom);
        Voc voc = (Voc) vocs.get(position);
        try {
            // Timestamps must match yyyy-MM-dd HH:mm:ss and are read in the default time zone; the
            // badge shows only for a time strictly after newDate, so a time equal to it hides the
            // badge.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date updateTime = simpleDateFormat.parse(voc.getUpdated());
            if (updateTime.after(MainActivity.newDate)) {
                newIdiom.setVisibility(View.VISIBLE);
            } else {
                newIdiom.setVisibility(View.GONE);
            }
        } catch (NullPointerException n) {
            newIdiom.setVisibility(View.GONE);
        } catch (ParseException pa) {
            pa.printStackTrace();
        }
        return convertView;
    }

    /**
     * A like value of 1 selects the filled favourite icon; any other value, such as 0, selects the
     * outline icon.
     */
    private void setImage(ImageView like, int isLike) {
        if (isLike == 1) {
            like.setImageResource(R.drawable.ic_action_favorite);
        } else {
            like.setImageResource(R.drawable.ic_action_favorite_outline);
        }
    }
}

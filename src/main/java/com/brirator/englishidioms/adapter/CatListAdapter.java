/*
 * BaseAdapter that shows Cat objects as grid cells, each with its title capitalised and rendered
 * as HTML, and a background chosen by the Cat's selected flag. The list is kept by reference, not
 * copied, and item ids are simply positions.
 */
package com.brirator.englishidioms.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirator.englishidioms.R;
import com.brirator.englishidioms.db.Cat;
import com.brirator.helper.TrungstormsixHelper;

import java.util.ArrayList;

public class CatListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Cat> cats;

    public CatListAdapter(Activity activity, ArrayList<Cat> cats) {
        this.activity = activity;
        this.cats = cats;
    }

    @Override
    public int getCount() {
        return cats.size();
    }

    @Override
    public Object getItem(int location) {
        return cats.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is looked up on the first getView call and reused for every later row.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null) {
            // Only a missing convertView is inflated, with no parent, so recycled cells are just
            // rebound below.
            convertView = inflater.inflate(R.layout.item_grid_cat, null);
        }
        TextView catTitle = convertView.findViewById(R.id.catTitle);
        // The title goes through firstUpperCase first and Html.fromHtml second, so markup in the
        // title is rendered, not shown as text.
        catTitle.setText(Html.fromHtml(TrungstormsixHelper.firstUpperCase(cats.get(position).getTitle())));
        // Unselected categories get the shadow background; selected ones the row's plain one,
        // also when the view was recycled from an unselected category.
        if (!cats.get(position).getIs_selected()) {
            convertView.setBackgroundResource(R.drawable.shadow_bottom);
        } else {
            convertView.setBackgroundResource(R.color.cat_background);
        }
        return convertView;
    }
}

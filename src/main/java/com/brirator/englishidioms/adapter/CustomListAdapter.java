/*
 * BaseAdapter for idiom search results: each Voc row shows its word, an optional note, a like
 * toggle and a "new" badge. Tapping the like icon flips the Voc's like value between 0 and 1,
 * saves it through Model.updateVote and redraws the icon. The badge compares the Voc's updated
 * timestamp with the shared MainActivity.newDate.
 */
package com.brirator.englishidioms.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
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
import com.brirator.helper.TrungstormsixHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Voc> vocs;
    private Model model;

    public CustomListAdapter(Activity activity, ArrayList<Voc> vocs) {
        this.activity = activity;
        this.vocs = vocs;
        // One Model is created per adapter from the activity and shared by every row's like
        // listener.
        model = new Model(activity);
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_idiom_search, null);
        }

        TextView title = convertView.findViewById(R.id.lblListHeader);
        title.setText(Html.fromHtml(TrungstormsixHelper.firstUpperCase(vocs.get(position).getWord())));

        TextView meanTextView = convertView.findViewById(R.id.mean);
        String mean = vocs.get(position).getNote();
        // A null or empty note hides the view, so a recycled row does not keep a previous row's
        // note.
        if (mean != null && !mean.isEmpty()) {
            meanTextView.setText(Html.fromHtml(TrungstormsixHelper.firstUpperCase(mean)));
            meanTextView.setVisibility(View.VISIBLE);
        } else {
            meanTextView.setVisibility(View.GONE);
        }

        ImageView like = convertView.findViewById(R.id.like);
        setImage(like, vocs.get(position).getLike());
        // A new listener replaces the recycled row's listener on each bind; it captures position,
        // so a click acts on whatever Voc is at that index when it happens.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // (like + 1) % 2 turns 0 into 1 and 1 into 0; the new value is saved before the
                // icon is redrawn.
                vocs.get(position).setLike((vocs.get(position).getLike() + 1) % 2);
                model.updateVote(vocs.get(position).getId(), vocs.get(position).getLike());
                setImage((ImageView) v, vocs.get(position).getLike());
            }
        });

        TextView newIdiom = convertView.findViewById(R.id.newIdiom);
        try {
            // Timestamps must match yyyy-MM-dd HH:mm:ss and are read in the default time zone; the
            // badge shows only when the time is strictly after newDate, so an equal time hides it.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date updateTime = simpleDateFormat.parse(vocs.get(position).getUpdated());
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
     * A like value of 1 gives the filled favourite icon; any other value gives the outline icon.
     */
    private void setImage(ImageView like, int isLike) {
        if (isLike == 1) {
            like.setImageResource(R.drawable.ic_action_favorite);
        } else {
            like.setImageResource(R.drawable.ic_action_favorite_outline);
        }
    }
}

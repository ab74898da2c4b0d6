/*
 * RecyclerView adapter over a mixed list in which UnifiedNativeAd entries are shown as native ad
 * templates and all other entries, cast to Voc, as idiom rows. getItemViewType picks the row kind
 * from the element's runtime class, onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder works out the type again for the position and casts the holder to match.
 * Idiom rows open DetailActivity with the Voc and its position, toggle the like state through the
 * shared Model, and show a "new" badge when the Voc's updated time is after MainActivity.newDate.
 */
package com.brirator.englishidioms.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirator.englishidioms.DetailActivity;
import com.brirator.englishidioms.MainActivity;
import com.brirator.englishidioms.R;
import com.brirator.englishidioms.db.Model;
import com.brirator.englishidioms.model.Voc;
import com.brirator.helper.TrungstormsixHelper;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class IdiomsGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Any element that is not a UnifiedNativeAd is treated as a Voc, so any other type fails with
     * a ClassCastException on bind.
     */
    private final ArrayList<Object> vocs;
    private Model model;
    int catId;
    TrungstormsixHelper helper;

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; the two must stay distinct.
     */
    private static final int IDIOM_VIEW_TYPE = 0;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;

    public IdiomsGroupAdapter(Context context, ArrayList<Object> vocs, int catId) {
        mContext = context;
        this.vocs = vocs;
        this.catId = catId;
        model = new Model(mContext);
    }

    @Override
    public int getItemCount() {
        return vocs.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object recyclerViewItem = vocs.get(position);
        if (recyclerViewItem instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }
        return IDIOM_VIEW_TYPE;
    }

    /**
     * Holds the TemplateView found by id in the ad row layout; the ad itself is attached in
     * onBindViewHolder.
     */
    public static class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {

        TemplateView template;

        TemplateView getTemplateView() {
            return template;
        }
        UnifiedNativeAdViewHolder(View view) {
            super(view);
            template = view.findViewById(R.id.my_template);
        }
    }

    /**
     * Looks up the idiom row's child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;
        private TextView meanTextView;
        private Button titleButton;
        private ImageView like;
        private TextView newIdiom;

        ItemViewHolder(View v) {
            super(v);
            titleTextView = v.findViewById(R.id.titleTextView);
            meanTextView = v.findViewById(R.id.meanTextView);
            titleButton = v.findViewById(R.id.titleButton);
            like = v.findViewById(R.id.like);
            newIdiom = v.findViewById(R.id.newIdiom);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == UNIFIED_NATIVE_AD_VIEW_TYPE) {
            // Inflating with the parent and false gives the row the RecyclerView's layout params
            // without attaching it, leaving attachment to RecyclerView.
            View unifiedNativeLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_native_ad,
                            parent, false);
            viewHolder = new UnifiedNativeAdViewHolder(unifiedNativeLayoutView);

        } else {
            View v;
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_idioms_group, parent, false);
            viewHolder = new ItemViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type comes from the element again rather than from the holder; the cast below holds
        // because onCreateViewHolder used the same rule.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) vocs.get(position);
                ((UnifiedNativeAdViewHolder) holder).getTemplateView().setNativeAd(nativeAd);
                break;
            case IDIOM_VIEW_TYPE:
                ItemViewHolder holderItem = (ItemViewHolder) holder;
                final Voc voc = (Voc) vocs.get(position);
                // Each bind replaces the recycled holder's listener, so the captured voc and
                // position are those of the current bind.
                holderItem.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row whose word is exactly "&nbsp;" does not open the detail screen.
                        if (!voc.getWord().equals("&nbsp;")) {
                            Context mContext = v.getContext();
                            Intent intent = new Intent(mContext, DetailActivity.class);
                            Bundle bundle = new Bundle();
                            // DetailActivity receives the position under "pos" and the Voc under
                            // "voc"; putSerializable compiles here only because Voc is
                            // Serializable.
                            bundle.putSerializable("pos", position);
                            bundle.putSerializable("voc", voc);

                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    }
                });

                // The word is trimmed, its first character upper-cased and the rest lower-cased,
                // then runs of two or more whitespace characters become one space, so "  bite THE
                // bullet " becomes "Bite the bullet". An empty or all-space word makes
                // substring(0, 1) throw.
                String word = voc.getWord().trim();
                word = word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
                word = word.replaceAll("\\s{2,}", " ");
                holderItem.titleTextView.setText(Html.fromHtml(word));
                // Apostrophes are removed before the first character is taken, so a leading
                // apostrophe never becomes the button letter.
                String firstChr = TrungstormsixHelper.firstUpperCase(voc.getWord()).replace("'", "").substring(0, 1);
                holderItem.titleButton.setText(firstChr);

                String mean = voc.getNote();
                // A null or empty note hides the meaning view, so a recycled holder does not show
                // a previous row's note.
                if (mean != null && !mean.isEmpty()) {
                    holderItem.meanTextView.setText(Html.fromHtml(TrungstormsixHelper.firstUpperCase(mean)));
                    holderItem.meanTextView.setVisibility(View.VISIBLE);
                } else {
                    holderItem.meanTextView.setVisibility(View.GONE);
                }

                final ImageView like = holderItem.like;
                setImage(like, voc.getLike());
                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // (like + 1) % 2 swaps 0 and 1; the value is saved through the Model
                        // before the icon is redrawn.
                        voc.setLike((voc.getLike() + 1) % 2);
                        model.updateVote(voc.getId(), voc.getLike());
                        setImage((ImageView) v, voc.getLike());
                    }
                });
                TextView newIdiom = holderItem.newIdiom;
                try {
                    // Timestamps must match yyyy-MM-dd HH:mm:ss; a time equal to newDate counts as
                    // not new.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date updateTime = simpleDateFormat.parse(voc.getUpdated());
                    if (updateTime.after(MainActivity.newDate)) {
                        newIdiom.setVisibility(View.VISIBLE);
                    } else {
                        newIdiom.setVisibility(View.GONE);
                    }
                } catch (NullPointerException n) {
                    // A NullPointerException, such as from a null timestamp or a null newDate,
                    // hides the badge.
                    newIdiom.setVisibility(View.GONE);
                } catch (ParseException pa) {
                    // An unparseable timestamp only prints the stack trace and leaves the badge
                    // visibility as it was.
                    pa.printStackTrace();
                }
                break;
        }
    }

    /**
     * A like value of 1 gives the filled favourite icon; any other value gives the outline.
     */
    private void setImage(ImageView like, int isLike) {
        if (isLike == 1) {
            like.setImageResource(R.drawable.ic_action_favorite);
        } else {
            like.setImageResource(R.drawable.ic_action_favorite_outline);
        }
    }
}

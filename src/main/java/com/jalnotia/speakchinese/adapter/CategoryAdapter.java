/*
 * Supplies the rows of a category list built from GeneralEntry items. getView inflates
 * item_category only when no recycled row is given and caches its child views in a ViewHolder
 * stored as the row's tag. It then rebinds the title, translation, star rating, category image,
 * and a background and title color chosen from the row position. Each row wires click handlers
 * that start other activities with the entry under DefMessage.EXTRA_CATEFORY_ENTRY, or call
 * Util.translate on the title. The entries list is the caller's own list, shared through the
 * constructor, getData and setData, and setData does not call notifyDataSetChanged, so the caller
 * must do that for the list view to redraw.
 */
package com.jalnotia.speakchinese.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.jalnotia.speakchinese.HomeActivity;
import com.jalnotia.speakchinese.ListPharseActivity;
import com.jalnotia.speakchinese.PracticePhraseActivity;
import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.RecorderActivity;
import com.jalnotia.speakchinese.TestActivity;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.DefMessage;
import com.jalnotia.speakchinese.common.Util;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy, so items the caller adds or removes show up in
     * getCount and getView on the next redraw.
     */
    ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();
    public Resources res;

    /**
     * Used to inflate rows and start activities, and cast to Activity in the translate handler, so
     * the adapter must be created with an Activity as its context.
     */
    Context mContext;

    public CategoryAdapter(Context context, ArrayList<GeneralEntry> data) {
        this.mContext = context;
        entries = data;
    }

    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

    public void setData(ArrayList<GeneralEntry> data) {
        this.entries = data;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the entry's own id rather than its position, so an id stays with
        // its entry if the list is reordered.
        return entries.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Inflation and findViewById run only for a new row view; a recycled row already carries
        // its ViewHolder in the tag, which keeps scrolling from repeating these lookups.
        if (convertView == null) {
            vi = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_category, null);
            holder = new ViewHolder();
            holder.lnCategory = vi.findViewById(R.id.item_general);
            holder.tvtitle = vi.findViewById(R.id.title);
            holder.tvTranslate = vi.findViewById(R.id.tv_translate);
            holder.cbSpeaking = vi.findViewById(R.id.cb_speaking);
            holder.cbRecorder = vi.findViewById(R.id.cb_recorder);
            holder.imgCategory = vi.findViewById(R.id.img_category);
            holder.imgTheme = vi.findViewById(R.id.img_theme);

            holder.imgStar1 = vi.findViewById(R.id.img_star1);
            holder.imgStar2 = vi.findViewById(R.id.img_star2);
            holder.imgStar3 = vi.findViewById(R.id.img_star3);
            holder.imgStar4 = vi.findViewById(R.id.img_star4);
            holder.imgStar5 = vi.findViewById(R.id.img_star5);

            holder.imgTranslate = vi.findViewById(R.id.img_translate);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Captured as final so the translate handler uses this row's title; the other handlers
        // instead read entries.get(position) again at click time.
        final GeneralEntry entry = entries.get(position);

        holder.tvtitle.setText(entry.getTitle());
        holder.tvTranslate.setText(entry.getTranslate());
        // An empty translation shows the translate button and any other text hides it, with GONE
        // also freeing its space; equals is called on the value, so getTranslate must not return
        // null.
        if (entry.getTranslate().equals("")) {
            holder.imgTranslate.setVisibility(View.VISIBLE);
        } else {
            holder.imgTranslate.setVisibility(View.GONE);
        }
        // Background and title color both cycle every 10 rows, so positions 3 and 13 look the
        // same.
        setThemeTopic(position, holder.imgTheme);
        setTitleColor(position, holder.tvtitle);
        // A rating of 1 to 5 lights that many stars from the left, and any other value, such as 0
        // or 6, turns all five off. Every case sets all five images because a recycled row still
        // shows the previous row's stars.
        switch (entry.getStar()) {
            case 1:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 4:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 5:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(R.drawable.ic_star_on);
                break;
            default:
                holder.imgStar1.setImageResource(R.drawable.ic_star_off);
                holder.imgStar2.setImageResource(R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;

        }

        // The loader is a static field of HomeActivity; while it is null the category image is not
        // set, so a recycled row keeps whatever image it showed before.
        if (HomeActivity.imageloader != null)
            HomeActivity.imageloader.displayImage(entry.getImgUrlCategory(mContext), holder.imgCategory);
        /*
         * Set click button list phrase
         */
        holder.lnCategory.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // A passed category opens the phrase list; otherwise the test screen opens
                // instead. The entry is read at click time, so it reflects a list swapped in by
                // setData after binding.
                if (entries.get(position).isPassed())
                    intent = new Intent(mContext, ListPharseActivity.class);
                else {
                    intent = new Intent(mContext, TestActivity.class);
                }
                intent.putExtra(DefMessage.EXTRA_CATEFORY_ENTRY, entries.get(position));
                mContext.startActivity(intent);
            }
        });

        /*
         * Set click button practice
         */
        holder.cbSpeaking.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PracticePhraseActivity.class);
                intent.putExtra(DefMessage.EXTRA_CATEFORY_ENTRY, entries.get(position));
                mContext.startActivity(intent);
            }
        });

        /*
         * Set click button recorder
         */
        holder.cbRecorder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecorderActivity.class);
                intent.putExtra(DefMessage.EXTRA_CATEFORY_ENTRY, entries.get(position));
                mContext.startActivity(intent);
            }
        });

        /*
         * Set click button translate
         */
        holder.imgTranslate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast requires mContext to be an Activity; the title is sent with
                // Def.LANG_CODE_LEARNING as its language code.
                Util.translate((Activity) mContext, entry.getTitle(), Def.LANG_CODE_LEARNING);
            }
        });

        return vi;
    }

    /**
     * Caches the child views of one inflated row; one instance belongs to each row view, kept in
     * its tag.
     */
    static class ViewHolder {
        TextView tvtitle;
        TextView tvTranslate;
        LinearLayout lnCategory;
        CircleButton cbSpeaking;
        CircleButton cbRecorder;
        ImageView imgCategory;
        ImageView imgTheme;
        ImageView imgStar1;
        ImageView imgStar2;
        ImageView imgStar3;
        ImageView imgStar4;
        ImageView imgStar5;

        ImageButton imgTranslate;

    }

    /**
     * Picks one of ten background drawables from position % 10; for a non-negative position the
     * final else handles only 9.
     */
    private void setThemeTopic(int position, ImageView img) {
        int pos = position % 10;

        if (pos == 0)
            img.setImageResource(R.drawable.background_two);
        else if (pos == 1)
            img.setImageResource(R.drawable.background_three);
        else if (pos == 2)
            img.setImageResource(R.drawable.background_four);
        else if (pos == 3)
            img.setImageResource(R.drawable.background_eight);
        else if (pos == 4)
            img.setImageResource(R.drawable.background_six);
        else if (pos == 5)
            img.setImageResource(R.drawable.background_seven);
        else if (pos == 6)
            img.setImageResource(R.drawable.background_five);
        else if (pos == 7)
            img.setImageResource(R.drawable.background_nine);
        else if (pos == 8)
            img.setImageResource(R.drawable.background_eleven);
        else
            img.setImageResource(R.drawable.background_twelve);
    }

    /**
     * Uses the same position % 10 cycle as setThemeTopic with one hex color per slot, so a row's
     * background and title color change together; e.g. positions 4 and 14 both take the branch for
     * 4.
     */
    private void setTitleColor(int position, TextView tv) {
        int pos = position % 10;

        if (pos == 0)
            tv.setTextColor(Color.parseColor("#EE4043"));
        else if (pos == 1)
            tv.setTextColor(Color.parseColor("#26ACCD"));
        else if (pos == 2)
            tv.setTextColor(Color.parseColor("#54ABFA"));
        else if (pos == 3)
            tv.setTextColor(Color.parseColor("#AA0D49"));
        else if (pos == 4) {
            tv.setTextColor(Color.parseColor("#FEAE25"));
        } else if (pos == 5)
            tv.setTextColor(Color.parseColor("#F59799"));
        else if (pos == 6)
            tv.setTextColor(Color.parseColor("#3438A0"));
        else if (pos == 7)
            tv.setTextColor(Color.parseColor("#156DFE"));
        else if (pos == 8)
            tv.setTextColor(Color.parseColor("#EF0C17"));
        else
            tv.setTextColor(Color.parseColor("#AA9A3A"));
    }

}

/*
 * Supplies the rows of a list of listening categories, each GeneralEntry shown with its title,
 * translation and a 1-based number. getView inflates item_listening_category only when no recycled
 * row is given and keeps child views in a ViewHolder in the row's tag. Background image and title
 * color cycle every 10 rows. Tapping a row starts ListeningDetailActivity with both the tapped
 * position and the whole entries list, and the translate button calls Util.translate on the title.
 * The list is shared with the caller by reference, and setData does not call notifyDataSetChanged.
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

import com.jalnotia.speakchinese.ListeningDetailActivity;
import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.DefMessage;
import com.jalnotia.speakchinese.common.Util;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import java.util.ArrayList;

public class ListeningCategoryAdapter extends BaseAdapter {

    ArrayList<GeneralEntry> entries = new ArrayList<>();
    public Resources res;

    /**
     * Cast to Activity in the translate handler, so the adapter must be built with an Activity as
     * its context.
     */
    Context mContext;

    public ListeningCategoryAdapter(Context context, ArrayList<GeneralEntry> data) {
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
        // The row id is the entry's own id, not its position.
        return entries.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Child views are looked up once per new row view; recycled rows reuse the ViewHolder from
        // their tag.
        if (convertView == null) {
            vi = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_listening_category, null);
            holder = new ViewHolder();
            holder.lnCategory = vi.findViewById(R.id.item_general);
            holder.tvtitle = vi.findViewById(R.id.title);
            holder.tvTranslate = vi.findViewById(R.id.tv_translate);
            holder.tvNum = vi.findViewById(R.id.tv_num);
            holder.imgTheme = vi.findViewById(R.id.img_theme);
            holder.imgTranslate = vi.findViewById(R.id.img_translate);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        final GeneralEntry entry = entries.get(position);

        holder.tvtitle.setText(entry.getTitle());
        holder.tvTranslate.setText(entry.getTranslate());
        // Numbers start at 1, so position 0 shows "1". Concatenating with "" passes a String,
        // because setText with a plain int would treat it as a resource id.
        holder.tvNum.setText("" + (position + 1));

        // An empty translation shows the translate button and any other text hides it;
        // getTranslate must not return null, since equals is called on it.
        if (entry.getTranslate().equals("")) {
            holder.imgTranslate.setVisibility(View.VISIBLE);
        } else {
            holder.imgTranslate.setVisibility(View.GONE);
        }

        // Both helpers use position % 10, so rows 2 and 12 get the same background and title
        // color.
        setThemeTopic(position, holder.imgTheme);
        setTitleColor(position, holder.tvtitle);

        /*
         * Set click item to open listening detail
         */
        holder.lnCategory.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ListeningDetailActivity.class);
                // The detail screen gets the index and the full list rather than a single entry.
                // The list goes in as a Serializable extra, so each GeneralEntry must be
                // serializable when the intent is sent.
                intent.putExtra(DefMessage.EXTRA_LISTENING_CATEGORY_POS, position);
                intent.putExtra(DefMessage.EXTRA_LISTENING_CATEGORY_LIST, entries);
                mContext.startActivity(intent);
            }
        });


        /*
         * Set click button translate
         */
        holder.imgTranslate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.translate((Activity) mContext, entry.getTitle(), Def.LANG_CODE_LEARNING);
            }
        });

        return vi;
    }

    /**
     * Cached child views of one row, created once per inflated view and kept in its tag.
     */
    static class ViewHolder {
        TextView tvtitle, tvTranslate, tvNum;
        LinearLayout lnCategory;

        ImageView imgTheme;

        ImageButton imgTranslate;

    }

    /**
     * Chooses one of ten backgrounds from position % 10; the final else handles the remaining
     * slot, 9.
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
     * Same position % 10 cycle as setThemeTopic, with one hex color per slot.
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

/*
 * Shows a list of phrases, each GeneralEntry with its title, pinyin and translation, and
 * highlights the row whose position equals indexCurrent. Taps on the speak button or anywhere on
 * the row pass the position to the OnClickListening callback, which does the playback.
 * setIndexCurrent only stores the index, so the caller must redraw the list for the highlight to
 * move. The favorite icon is always hidden, and the translate button appears only when the
 * translation is empty.
 */
package com.jalnotia.speakchinese.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.Util;
import com.jalnotia.speakchinese.entry.GeneralEntry;
import com.jalnotia.speakchinese.interfaceobject.OnClickListening;

import java.util.ArrayList;

public class ListeningPhraseAdapter extends BaseAdapter {

    ArrayList<GeneralEntry> entries = new ArrayList<>();
    public Resources res;
    /**
     * May be null; both click handlers check it before calling.
     */
    OnClickListening onClickListening;
    /**
     * Typed as Activity, so Util.translate receives it without a cast.
     */
    Activity mContext;
    /**
     * -1 matches no position, so no row is highlighted until setIndexCurrent is called.
     */
    int indexCurrent = -1;

    public ListeningPhraseAdapter(Activity context, ArrayList<GeneralEntry> data, OnClickListening onClickListening) {
        this.mContext = context;
        entries = data;
        this.onClickListening = onClickListening;
    }

    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

    public void setData(ArrayList<GeneralEntry> data) {
        this.entries = data;
    }

    public void setIndexCurrent(int index) {
        indexCurrent = index;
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
        return entries.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The recycled view is reused directly; a new one is inflated and tagged with its
        // ViewHolder only when none is given.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_phrase, null);
            holder = new ViewHolder();
            holder.tvchinese = convertView.findViewById(R.id.tvkorean);
            holder.tvtranslate = convertView.findViewById(R.id.tvtranslate);
            holder.tvPinyin = convertView.findViewById(R.id.tv_pinyin);
            holder.img = convertView.findViewById(R.id.img_sound);
            holder.imgFavorite = convertView.findViewById(R.id.img_fav);
            holder.imgTranslate = convertView.findViewById(R.id.img_translate);
            holder.icspeak = convertView.findViewById(R.id.ic_speak);
            holder.lnItemPhrase = convertView.findViewById(R.id.ln_item_phrase);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GeneralEntry entry = entries.get(position);

        holder.tvPinyin.setText(entry.getPinyin());
        holder.tvchinese.setText(entry.getTitle());
        holder.tvtranslate.setText(entry.getTranslate());

        // Hidden on every bind, so this adapter never shows the favorite icon.
        holder.imgFavorite.setVisibility(View.GONE);

        // Calls equals on the translation, so getTranslate must not return null.
        if (entry.getTranslate().equals("")) {
            holder.imgTranslate.setVisibility(View.VISIBLE);
        } else {
            holder.imgTranslate.setVisibility(View.GONE);
        }

        // Both branches set the text and button colors because a recycled row keeps the colors of
        // its previous position; e.g. with indexCurrent 2, only position 2 is drawn red.
        if (position == indexCurrent) {
            holder.tvchinese.setTextColor(mContext.getResources().getColor(R.color.background_red_500_color));
            holder.icspeak.setColor(mContext.getResources().getColor(R.color.background_red_500_color));
        } else {
            holder.tvchinese.setTextColor(mContext.getResources().getColor(R.color.main_jalnotia));
            holder.icspeak.setColor(mContext.getResources().getColor(R.color.main_jalnotia));
        }

        holder.icspeak.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the bound position, not the entry, so the callback must look the entry up
                // in the same list.
                if (onClickListening != null)
                    onClickListening.playSoundListening(position);
            }
        });

        // A tap anywhere on the row does the same as the speak button.
        holder.lnItemPhrase.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListening != null)
                    onClickListening.playSoundListening(position);
            }
        });


        /*
         * Set click button translate
         */
        holder.imgTranslate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.translate(mContext, entry.getTitle(), Def.LANG_CODE_LEARNING);
            }
        });


        return convertView;
    }

    /**
     * Cached child views of one row; img is looked up but never set in getView.
     */
    static class ViewHolder {
        TextView tvchinese;
        TextView tvtranslate;
        TextView tvPinyin;
        ImageView img, imgFavorite, imgTranslate;
        CircleButton icspeak;
        LinearLayout lnItemPhrase;
    }

}

/*
 * Binds a list of phrase entries to rows that show the title, pinyin, translation, a five-star
 * rating and a bookmark icon. Row and speak taps go to the OnClickPhrase callback when one was
 * given. Otherwise the adapter opens the practice screen or plays the phrase audio itself.
 * Filtering always searches the list passed to the constructor and swaps the displayed list
 * `entries`, which every other method reads, so any position refers to the currently filtered
 * list. Bookmark taps write through to BookMarkDB, and audio goes through one reused MediaPlayer,
 * falling back to `HomeActivity.speakLocale`.
 */
package com.jalnotia.speakchinese.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.speakchinese.HomeActivity;
import com.jalnotia.speakchinese.PracticePhraseActivity;
import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.DefMessage;
import com.jalnotia.speakchinese.common.Util;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;
import com.jalnotia.speakchinese.interfaceobject.OnClickPhrase;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;

public class PhraseAdapter extends BaseAdapter implements Filterable {
    Context mContext;

    /**
     * The list currently shown; `publishResults` and `setData` replace it, and `getCount`,
     * `getItem` and `getView` all read it.
     */
    ArrayList<GeneralEntry> entries;
    public Resources res;
    /**
     * Position drawn in red; the default -1 matches no row, since positions start at 0.
     */
    int posReminder = -1;
    /**
     * Position drawn in purple, unless it equals `posReminder`, which takes precedence.
     */
    int indexCurrent = -1;
    /**
     * Unfiltered source list, assigned only in the constructor, so a narrower query after a
     * broader one still searches every entry.
     */
    private ArrayList<GeneralEntry> lstfilter;
    PhraseFilter phrasefilter = new PhraseFilter();
    /**
     * Shared player, created lazily by `playSound` and set back to null after a failure.
     */
    MediaPlayer mp;
    /**
     * May be null; in that case the adapter handles speak and row taps itself.
     */
    OnClickPhrase onclickPhrase;


    public PhraseAdapter(Context context, ArrayList<GeneralEntry> entries, OnClickPhrase onclickPhrase) {
        this.mContext = context;
        this.entries = entries;
        // Both fields start as the same list object; filtering later points `entries` at a new
        // list and leaves this one intact.
        lstfilter = entries;
        this.onclickPhrase = onclickPhrase;
    }

    public ArrayList<GeneralEntry> getEntries() {
        return entries;
    }

    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

    /**
     * Replaces only the displayed list, and the next filter run still searches the constructor's
     * list; no redraw is triggered here.
     */
    public void setData(ArrayList<GeneralEntry> data) {
        this.entries = data;
    }

    public int getPosReminder() {
        return posReminder;
    }

    public void setPosReminder(int posReminder) {
        this.posReminder = posReminder;
    }

    public void setIndexCurrent(int indexCurrent) {
        this.indexCurrent = indexCurrent;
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
        // Uses the entry's own id rather than its position.
        return entries.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled, so views are looked up once and kept in the tag's ViewHolder.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_phrase,null);
            holder = new ViewHolder();
            holder.tvchinese = convertView.findViewById(R.id.tvkorean);
            holder.tvtranslate = convertView.findViewById(R.id.tvtranslate);
            holder.tvPinyin = convertView.findViewById(R.id.tv_pinyin);
            holder.img = convertView.findViewById(R.id.img_sound);
            holder.img_fav = convertView.findViewById(R.id.img_fav);
            holder.icspeak = convertView.findViewById(R.id.ic_speak);
            holder.lnItemPhrase = convertView.findViewById(R.id.ln_item_phrase);
            holder.lnStar = convertView.findViewById(R.id.ln_star);
            holder.imgStar1 = convertView.findViewById(R.id.img_star1);
            holder.imgStar2 = convertView.findViewById(R.id.img_star2);
            holder.imgStar3 = convertView.findViewById(R.id.img_star3);
            holder.imgStar4 = convertView.findViewById(R.id.img_star4);
            holder.imgStar5 = convertView.findViewById(R.id.img_star5);
            holder.imgTranslate = convertView.findViewById(R.id.img_translate);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final GeneralEntry entry = entries.get(position);
        holder.tvtranslate.setText(entry.getTranslate());
        holder.tvchinese.setText(entry.getTitle());
        holder.tvPinyin.setText(entry.getPinyin());
        // The translate button appears only when the translation is empty, letting the user look
        // one up.
        if(entry.getTranslate().equals("")){
            holder.imgTranslate.setVisibility(View.VISIBLE);
        }else{
            holder.imgTranslate.setVisibility(View.GONE);
        }

        // Every branch sets both colours, because a recycled view would otherwise keep the
        // previous row's highlight.
        if (position == posReminder) {
            holder.tvchinese.setTextColor(mContext.getResources().getColor(R.color.text_red_500_color));
            holder.icspeak.setColor(mContext.getResources().getColor(R.color.background_red_500_color));
        } else {
            if (position == indexCurrent) {
                holder.tvchinese.setTextColor(mContext.getResources().getColor(R.color.background_purple_500_color));
                holder.icspeak.setColor(mContext.getResources().getColor(R.color.background_purple_500_color));
            } else {
                holder.tvchinese.setTextColor(mContext.getResources().getColor(R.color.main_jalnotia));
                holder.icspeak.setColor(mContext.getResources().getColor(R.color.main_jalnotia));
            }

        }
        // Values 1 to 5 light that many stars from the left, for example 3 gives stars 1–3 on and
        // 4–5 off; any other value, such as 0, shows all off. Each case sets all five images for
        // the same recycling reason.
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

        // The anonymous listener can only capture a final variable, so the holder is copied here.
        final ViewHolder finalHolder = holder;
        // Listeners are set again on every bind, so the captured `position` and `entry` always
        // belong to the row now shown.
        holder.img_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav(finalHolder.img_fav, position);
            }
        });

        holder.icspeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclickPhrase != null) {
                    onclickPhrase.playSoundPhrase(position);
                } else {
                    // The rate of 0.7 only reaches the text-to-speech fallback.
                    playSound(entries.get(position).getTitle(), 0.7f, entries
                            .get(position).getMp3());
                }
            }
        });

        holder.lnItemPhrase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onclickPhrase != null) {
                    onclickPhrase.startSpeaking(position);
                } else {
                    startSpeaking(position);
                }
            }
        });

        holder.imgTranslate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Requires the adapter's context to be an Activity, or the cast throws.
                Util.translate((Activity) mContext, entry.getTitle(), Def.LANG_CODE_LEARNING);
            }
        });
        // Sets the bookmark icon from the entry's remind flag.
        updateRemindUI(holder.img_fav, position);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return phrasefilter;
    }

    static class ViewHolder {
        TextView tvchinese;
        TextView tvtranslate;
        ImageView img;
        ImageView img_fav;
        CircleButton icspeak;
        TextView tvPinyin;
        LinearLayout lnStar;
        LinearLayout lnItemPhrase;
        ImageView imgStar1;
        ImageView imgStar2;
        ImageView imgStar3;
        ImageView imgStar4;
        ImageView imgStar5;
        ImageButton imgTranslate;
    }

    private void updateRemindUI(final ImageView iv, int pos) {
        if (entries.get(pos).isRemind()) {
            iv.setImageResource(R.drawable.ic_favorate_on);
        } else {
            iv.setImageResource(R.drawable.ic_favorate_off);
        }
    }

    /**
     * Toggles the remind flag in memory and in BookMarkDB, then shows a toast.
     * `notifyDataSetChanged` redraws the list, and `updateRemindUI` updates the tapped icon at
     * once.
     */
    private void addFav(ImageView iv_remind, int pos) {
        BookMarkDB db = new BookMarkDB(mContext);
        if (entries.get(pos).isRemind()) {
            entries.get(pos).setRemind(false);
            db.removeRemindEntry(entries.get(pos));
            Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            entries.get(pos).setRemind(true);
            db.addBookmarkEntry(entries.get(pos));
            Toast.makeText(mContext, R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        notifyDataSetChanged();
        updateRemindUI(iv_remind, pos);
    }

    /**
     * Play the cached audio file, falling back to text-to-speech when it can't be played.
     *
     * @param text                   chinese text
     * @param rate                   speech rate passed to the text-to-speech fallback
     * @param strFileNameSoundInFile name of the audio file in the cache folder
     * @return true if the audio file was played
     */
    protected boolean playSound(final String text, float rate, String strFileNameSoundInFile) {
        // `reset` returns an existing player to the idle state, so it can take a new data source.
        if (mp != null) {
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            File f = UtilStorage.getCacheFile(mContext, Def.SDCARD_FOLDER + File.separator + entries.get(0).getConversationAudioFolder() + File.separator + entries.get(0).getCatId(), strFileNameSoundInFile);

            // When no cached file is found, no data source is set before `prepare`.
            if (f != null) {
                FileInputStream fis = new FileInputStream(f.getAbsoluteFile());
                // MediaPlayer keeps its own copy of the descriptor, so the stream can be closed
                // once setDataSource returns, or throws.
                try {
                    mp.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            }

            // `prepare` runs synchronously and blocks until the file is ready.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            // Released and cleared so that the next call creates a new player instead of reusing
            // one in an error state.
            mp.release();
            mp = null;
            HomeActivity.speakLocale(text, rate);
            // The result is false whenever the file could not be played and speech was used
            // instead; it is true only after `start` succeeds.
            return false;
        }
        return true;

    }

    /**
     * Sends the whole displayed list, possibly filtered, so `pos` indexes into that list. The
     * ArrayList goes through the Serializable overload of `putExtra`, so its entries must be
     * serializable when the intent is delivered.
     */
    protected void startSpeaking(int pos) {
        Intent intent = new Intent(mContext, PracticePhraseActivity.class);
        intent.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, entries);
        intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, pos);
        mContext.startActivity(intent);
    }

    /**
     * The Filter base class runs `performFiltering` on a worker thread and `publishResults` on the
     * UI thread.
     */
    private class PhraseFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence str) {
            // The query and the text are lowercased with the same locale, so matching ignores
            // case. An empty query matches every entry, since `contains("")` is true.
            final String filterString = str.toString().toLowerCase(Locale.getDefault());
            FilterResults filterResults = new FilterResults();
            final ArrayList<GeneralEntry> results = new ArrayList<GeneralEntry>();

            // match against title and translation
            for (int i = 0; i < lstfilter.size(); i++) {
                // Title and translation are joined with a space, so a query can span both. For
                // example, "你好" with "hello" gives "你好 hello", which "好 h" matches.
                if ((lstfilter.get(i).getTitle() + " " + lstfilter.get(i).getTranslate()).toLowerCase(Locale.getDefault()).contains(filterString))
                    results.add(lstfilter.get(i));
            }
            filterResults.count = results.size();
            filterResults.values = results;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps only the displayed list; `lstfilter` is untouched, so clearing the query
            // restores every entry.
            entries = (ArrayList<GeneralEntry>) results.values;
            notifyDataSetChanged();
        }

    }
}

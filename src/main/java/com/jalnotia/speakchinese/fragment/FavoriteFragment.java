/*
 * Shows the user's bookmarked phrases as a list and plays their audio, either one phrase when
 * tapped or all of them in a loop. Favourites are read from BookMarkDB on a background thread,
 * then a Handler callback binds them to a PhraseAdapter, switches between the empty view and the
 * list, and shows or hides the practice row. When the fragment was opened with a reminder
 * position, it also scrolls to that phrase and plays it. One MediaPlayer and the shared
 * indexCurrentEntry serve both playback paths, and play-all chains clips through the completion
 * listener while isPlayingAllSound stays true.
 */
package com.jalnotia.speakchinese.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.speakchinese.HomeActivity;
import com.jalnotia.speakchinese.PracticePhraseActivity;
import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.RecorderActivity;
import com.jalnotia.speakchinese.adapter.PhraseAdapter;
import com.jalnotia.speakchinese.common.AdsUtil;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.DefMessage;
import com.jalnotia.speakchinese.common.UtilFunction;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;
import com.jalnotia.speakchinese.interfaceobject.OnClickPhrase;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Registered as the OnClickPhrase listener of each PhraseAdapter it builds, so row actions come
 * back through playSoundPhrase and startSpeaking.
 */
public class FavoriteFragment extends Fragment implements OnClickPhrase {

    private View fragment;
    ListView list;
    PhraseAdapter adapter;
    ArrayList<GeneralEntry> entries;
    Toolbar toolbar;
    boolean isResume = false;
    /**
     * Row to jump to and play once the list loads; -1 means none, and it is also what onCreate
     * falls back to when the argument is absent.
     */
    int posReminder = -1;
    /**
     * Single player reused by both playback paths; after a failure it is set to null and the next
     * call creates a fresh one.
     */
    MediaPlayer mp;
    /**
     * Row being played or highlighted, shared by both paths, so play-all starts from the last
     * phrase played singly: tapping row 3 and then play-all begins at row 3.
     */
    int indexCurrentEntry = 0;
    /**
     * Gates the play-all chain: each delayed step checks it, so clearing it lets the current clip
     * finish but stops the next one from starting.
     */
    boolean isPlayingAllSound = false;
    ImageView imgPlayAllSound;
    LinearLayout ln_empty;
    /**
     * The position is stored as a boxed Integer, which onCreate reads back with getInt.
     */
    public static FavoriteFragment newInstance(int pos) {
        FavoriteFragment f = new FavoriteFragment();
        Bundle b = new Bundle();
        b.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY_POS, pos);
        f.setArguments(b);
        return f;
    }
    public FavoriteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            posReminder = bundle.getInt(DefMessage.EXTRA_PHRASE_ENTRY_POS, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_favorite, container, false);
        ln_empty = fragment.findViewById(R.id.ln_empty);
        list = fragment.findViewById(R.id.list_fav);
        imgPlayAllSound = fragment.findViewById(R.id.img_play_all_sound);
        // The toolbar belongs to the host activity, so the title set here replaces whatever title
        // it showed before.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.favorite));

        fragment.findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play-all is switched off before leaving so the completion listener does not
                // advance to the next entry; the clip already playing is not stopped.
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);
                Intent recordActivity = new Intent(getActivity(), RecorderActivity.class);
                recordActivity.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, entries);
                startActivity(recordActivity);
            }
        });
        fragment.findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);
                Intent practiceActivity = new Intent(getActivity(), PracticePhraseActivity.class);
                practiceActivity.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, entries);
                startActivity(practiceActivity);
            }
        });
        fragment.findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning play-all on restarts at indexCurrentEntry, clamped to 0 if negative;
                // turning it off only clears the flag and icon, so the current clip runs to its
                // end.
                isPlayingAllSound = !isPlayingAllSound;
                if(isPlayingAllSound){
                    if(indexCurrentEntry < 0)
                        indexCurrentEntry = 0;
                    // A play-all that cannot start, with no file or no favourites, stays off.
                    isPlayingAllSound = playAllSound();
                    imgPlayAllSound.setImageResource(isPlayingAllSound ? R.drawable.ic_pause : R.drawable.ic_play);
                }
                else imgPlayAllSound.setImageResource(R.drawable.ic_play);
            }
        });
        // Loading is asynchronous, so the ads below are set up before the favourites arrive.
        getListFav();
        ViewGroup lnAdmob = fragment.findViewById(R.id.lnAdmob);
        AdsUtil.addAdMob(getActivity(), lnAdmob);
        return fragment;
    }

    private void getListFav() {
        // The database read runs off the main thread; the result is published through the entries
        // field, and the empty message tells the handler to bind it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
                entries = bookMarkDB.getAllRemindEntry();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the fragment,
     * and its callback runs there rather than on the loader thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            UtilFunction.fadeInView(list, 400);
            if (entries != null && entries.size() != 0) {
                ln_empty.setVisibility(View.GONE);
                // The practice row needs more than four favourites: five show it, four or fewer
                // hide it.
                if (entries.size() > 4) {
                    fragment.findViewById(R.id.ln_practice).setVisibility(View.VISIBLE);
                    fragment.findViewById(R.id.line_practice).setVisibility(View.VISIBLE);
                } else {
                    fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
                    fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
                }
                // An existing adapter is only refreshed when isResume is set; otherwise a new
                // adapter is bound, and only that path performs the reminder jump.
                if (isResume && adapter != null) {
                    adapter.setData(entries);
                    adapter.notifyDataSetChanged();
                    isResume = false;
                } else {
                    adapter = new PhraseAdapter(getActivity(), entries, FavoriteFragment.this);
                    list.setAdapter(adapter);
                    if (posReminder != -1) {
                        // The 400 ms delay equals the fade-in length above; the scroll, playback
                        // and highlight then act on the newly bound adapter.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                list.smoothScrollToPositionFromTop(posReminder, 0, 500);
                                // playSoundPhrase also cancels play-all and marks the row as
                                // current, while setPosReminder marks it separately as the
                                // reminder.
                                playSoundPhrase(posReminder);
                                adapter.setPosReminder(posReminder);
                                adapter.notifyDataSetChanged();
                            }
                        }, 400);
                    }
                }
            } else {
                ln_empty.setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
                if (isResume && adapter != null) {
                    adapter.setData(entries);
                    adapter.notifyDataSetChanged();
                    isResume = false;
                }
            }

            return false;
        }
    });
    /**
     * Plays the entry at indexCurrentEntry and, when it ends, schedules the next one; it returns
     * true only when playback started. Failures land in the catch, which releases the player and
     * returns false. These include null entries or adapter, an index out of range, or a file the
     * cache lookup did not find; that last case leaves no data source, so prepare throws.
     */
    protected boolean playAllSound() {
        if (!isPlayingAllSound)
            return false;
        // reset returns an existing player to its idle state so a new source can be set; errors
        // from it are ignored here.
        if (mp != null)
            try {
                mp.reset();
            } catch (Exception es) {

            }
        else
            mp = new MediaPlayer();
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            // The highlight moves before the file is loaded, so the row is marked even if loading
            // then fails.
            adapter.setIndexCurrent(indexCurrentEntry);
            adapter.notifyDataSetChanged();
            // Audio sits in the cache under .jalnotia.chineseconversation/<audio folder>/<catId>,
            // named by the entry's mp3 value.
            File f = UtilStorage.getCacheFile(getActivity(),
                    Def.SDCARD_FOLDER
                            + File.separator
                            + entries.get(indexCurrentEntry).getConversationAudioFolder() + File.separator
                            + entries.get(indexCurrentEntry).getCatId(), entries.get(indexCurrentEntry).getMp3());
            if (f != null) {
                FileInputStream fis = new FileInputStream(f);
                // Closing the stream right after setDataSource is allowed because the player holds
                // its own reference to the descriptor; it is closed too when the file is refused.
                try {
                    mp.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            }
            mp.prepare();
            mp.setVolume(1.0f, 1.0f);
            mp.setLooping(false);
            // Each completion waits 1.5 s, then advances the index and wraps after the last entry:
            // with three entries, index 2 becomes 3, which is past 2, so it restarts at 0. The
            // recursive call rechecks the flag, so stopping during the pause ends the chain.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    if (isPlayingAllSound) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                indexCurrentEntry = indexCurrentEntry + 1;
                                if (indexCurrentEntry > entries.size() - 1)
                                    indexCurrentEntry = 0;
                                if (isPlayingAllSound)
                                    list.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
                                playAllSound();
                            }
                        }, 1500);
                    }
                }
            });
            mp.start();
        } catch (Exception e) {
            mp.release();
            mp = null;
            return false;
        }
        return true;
    }
    /**
     * Plays the entry at indexCurrentEntry once, with no completion listener. On any exception it
     * passes the entry's title to HomeActivity.speakLocale instead, then drops the player and
     * returns false.
     */
    protected boolean playSound() {
        if (mp != null)
            mp.reset();
        else
            mp = new MediaPlayer();
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            File f = UtilStorage.getCacheFile(getActivity(),
                    Def.SDCARD_FOLDER
                            + File.separator
                            + entries.get(indexCurrentEntry).getConversationAudioFolder() + File.separator
                            + entries.get(indexCurrentEntry).getCatId(), entries.get(indexCurrentEntry).getMp3());
            if (f != null) {
                FileInputStream fis = new FileInputStream(f);
                try {
                    mp.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            }
            mp.prepare();
            mp.setVolume(1.0f, 1.0f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            HomeActivity.speakLocale(entries.get(indexCurrentEntry).getTitle());
            mp.release();
            mp = null;
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing while no adapter is bound, as on a first resume before loading finishes.
        // Otherwise the list goes through BookMarkDB.setBookmark and is then redrawn, which also
        // happens on return from the recorder or practice activity.
        if (adapter != null && entries != null) {
            BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
            bookMarkDB.setBookmark(entries);
            adapter.setData(entries);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void playSoundPhrase(int pos) {
        indexCurrentEntry = pos;
        adapter.setIndexCurrent(pos);
        adapter.notifyDataSetChanged();
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);
        playSound();
    }

    @Override
    public void startSpeaking(int pos) {
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);
        Intent practiceActivity = new Intent(getActivity(), PracticePhraseActivity.class);
        practiceActivity.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, entries);
        practiceActivity.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, pos);
        startActivity(practiceActivity);
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Releases the shared player when the fragment leaves its activity.
        if (mp != null)
            mp.release();
        super.onDetach();
    }

}

/*
 * Shows the phrases of one category received through the intent and plays their cached audio,
 * either one phrase at a time or as a looping play-all. getData loads the list off the UI thread
 * through ServerDataController, and lstPhrase and adapter stay null until its callback runs, so
 * later actions guard on them. Bookmark flags are copied from BookMarkDB into the entries on load,
 * on resume and after "add all". indexCurrentEntry is shared by single play, play-all and the
 * recorder and practice screens. One MediaPlayer, mp, is reused per phrase and released on
 * failure, finish or destroy.
 */
package com.jalnotia.speakchinese;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.speakchinese.adapter.PhraseAdapter;
import com.jalnotia.speakchinese.base.BaseActivity;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.DefMessage;
import com.jalnotia.speakchinese.common.Util;
import com.jalnotia.speakchinese.common.UtilFunction;
import com.jalnotia.speakchinese.common.UtilLanguage;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.common.UtilToast;
import com.jalnotia.speakchinese.common.WebserviceMess;
import com.jalnotia.speakchinese.controller.ServerDataController;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;
import com.jalnotia.speakchinese.interfaceobject.OnClickPhrase;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * The activity passes itself to PhraseAdapter in getData, and playSoundPhrase and startSpeaking
 * are its OnClickPhrase callbacks.
 */
public class ListPharseActivity extends BaseActivity implements OnClickPhrase {

    PhraseAdapter adapter;
    ListView listView;

    ArrayList<GeneralEntry> lstPhrase;

    MediaPlayer mp;
    ImageView imgPlayAllSound;
    /**
     * Position of the phrase last played or tapped; play-all resumes from here, and the recorder
     * and practice screens open at it.
     */
    int indexCurrentEntry = 0;
    /**
     * While true, each finished clip schedules the next one; clearing it lets the current clip end
     * but stops the loop, because both the completion callback and playAllSound check it.
     */
    boolean isPlayingAllSound = false;
    /**
     * Replaced in onCreate by the category from the intent; this empty entry only covers the time
     * before that.
     */
    GeneralEntry categoryEntry = new GeneralEntry();

    /**
     * Built while the activity is constructed, so its messages are handled on the UI thread after
     * the background "add all" write completes.
     */
    Handler handlerAddAllRemind = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Toast.makeText(ListPharseActivity.this.getBaseContext(), R.string.add_remind_sucessful, Toast.LENGTH_SHORT).show();
            // Copies the stored bookmark state back into the entries before the list is redrawn.
            new BookMarkDB(ListPharseActivity.this.getBaseContext()).setBookmark(lstPhrase);
            adapter.setData(lstPhrase);
            adapter.notifyDataSetChanged();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);

        // Makes the volume keys adjust the media stream, even when no clip is playing.
        setVolumeControlStream(
                AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_list_phrase);
        // Its type and id choose what getData requests, and its audio folder and id form the cache
        // path for every clip.
        categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(DefMessage.EXTRA_CATEFORY_ENTRY);

        ((TextView) findViewById(R.id.tv_title)).setText(categoryEntry.getTitle());
        imgPlayAllSound = findViewById(R.id.img_play_all_sound);
        listView = findViewById(R.id.listtopic);

        findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.img_favorite).setVisibility(View.VISIBLE);
        findViewById(R.id.img_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessageAddFav();
            }
        });


        findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening another screen ends play-all; a clip already playing still finishes, but
                // no next one is queued.
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);

                Intent i = new Intent(ListPharseActivity.this, RecorderActivity.class);
                i.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, indexCurrentEntry);
                i.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lstPhrase);
                startActivity(i);
            }
        });


        findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);

                Intent i = new Intent(ListPharseActivity.this, PracticePhraseActivity.class);
                i.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, indexCurrentEntry);
                i.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lstPhrase);
                startActivity(i);
            }
        });


        findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the state, so a second tap stops the loop after the current clip.
                isPlayingAllSound = isPlayingAllSound ? false : true;

                if (isPlayingAllSound) {
                    // Keeps the start position from being negative before the list is indexed.
                    if (indexCurrentEntry < 0) indexCurrentEntry = 0;
                    // A play-all that cannot start leaves the button at play.
                    isPlayingAllSound = playAllSound();
                    imgPlayAllSound.setImageResource(isPlayingAllSound ? R.drawable.ic_pause : R.drawable.ic_play);
                } else {
                    imgPlayAllSound.setImageResource(R.drawable.ic_play);
                }
            }
        });

        // Loads the phrases asynchronously; until the callback runs, adapter and lstPhrase are
        // null.
        getData();
        initAds(true, false, false, true);
    }

    private void downloadAudio() {
        // Only the first phrase's file is checked: if it is cached, the folder is treated as
        // downloaded. A category without phrases has nothing to download.
        if (lstPhrase.size() == 0)
            return;
        // Clips are looked up under SDCARD_FOLDER, then the category's conversation audio folder,
        // then its id; a null result means the clip is not cached.
        File file = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + categoryEntry.getConversationAudioFolder() + File.separator + categoryEntry.getId(), lstPhrase.get(0).getMp3());

        if (file != null) {
            return;
        }

        // Without a connection only a message is shown, and the download screen is not opened.
        if (!UtilFunction.isOnline(this)) {
            UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), this);
            return;
        }

        // The download screen receives the whole category so it can fetch every clip for it.
        Intent i = new Intent(ListPharseActivity.this, DownloadAudioActivity.class);
        i.putExtra(DefMessage.EXTRA_CATEFORY_ENTRY, categoryEntry);
        startActivity(i);
    }

    /**
     * Plays the clip at indexCurrentEntry once and returns true if playback started; on any
     * exception it offers a download and drops the player so the next call builds a new one.
     */
    protected boolean playSound() {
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

            File file = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + categoryEntry.getConversationAudioFolder() + File.separator + categoryEntry.getId(), lstPhrase.get(indexCurrentEntry).getMp3());

            // With no cached file no data source is set, so prepare throws from the idle state and
            // the catch below offers the download.
            if (file != null) {
                FileInputStream fileInputStream = new FileInputStream(file);
                // MediaPlayer keeps its own copy of the descriptor, so the stream can be closed
                // right after, and is closed too when the file is refused.
                try {
                    mp.setDataSource(fileInputStream.getFD());
                } finally {
                    fileInputStream.close();
                }
            }

            mp.prepare();
            mp.setVolume(1, 1);
            mp.setLooping(false);
            mp.start();

            return true;
        } catch (Exception e) {
            // Audio is missing or unplayable: offer to download it
            downloadAudio();
            mp.release();
            mp = null;
            return false;
        }
    }

    /**
     * Plays the clip at indexCurrentEntry and chains to the next through the completion listener.
     * It returns at once when the flag has been cleared, so a pending delayed step after a pause
     * does nothing. Unlike playSound, a failure here only drops the player and returns false,
     * which the play button uses to show the play icon again.
     */
    protected boolean playAllSound() {

        if (!isPlayingAllSound)
            return false;

        if (mp != null) {
            try {
                // Errors from reset are ignored so the rest of the setup still runs.
                mp.reset();
            } catch (Exception ignored) {
            }
        } else
            mp = new MediaPlayer();

        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }

            // Highlights the row being played before the clip starts.
            adapter.setIndexCurrent(indexCurrentEntry);
            adapter.notifyDataSetChanged();

            File file = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + categoryEntry.getConversationAudioFolder() + File.separator + categoryEntry.getId(), lstPhrase.get(indexCurrentEntry).getMp3());

            if (file != null) {
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    mp.setDataSource(fileInputStream.getFD());
                } finally {
                    fileInputStream.close();
                }
            }

            mp.prepare();
            mp.setVolume(1, 1);
            mp.setLooping(false);

            // The listener is set again on each call because the player may have been replaced
            // above.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (isPlayingAllSound) {

                        // Move on to the next phrase after a short pause, wrapping to the start
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Example with five phrases: after index 4 the counter becomes 5,
                                // which is greater than 4, so it goes back to 0 and the loop
                                // repeats.
                                indexCurrentEntry++;
                                if (indexCurrentEntry > lstPhrase.size() - 1) {
                                    indexCurrentEntry = 0;
                                }

                                // The list scrolls only while still playing, and playAllSound then
                                // returns straight away if the loop was stopped during the pause.
                                if (isPlayingAllSound) {
                                    listView.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
                                }
                                playAllSound();
                            }
                        }, 1500L);

                    }
                }
            });

            mp.start();

            return true;
        } catch (Exception e) {
            mp.release();
            mp = null;
            return false;
        }
    }

    /**
     * Requests the category's phrases, sending its type as the message id and its id as the data;
     * the result arrives in the handler callback.
     */
    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(categoryEntry.getType());
        mess.setData(categoryEntry.getId());

        ServerDataController controller = new ServerDataController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The list fades in even when no data came back.
                UtilFunction.fadeInView(listView, 500);
                WebserviceMess mess = (WebserviceMess) msg.obj;

                // A null result leaves lstPhrase and adapter null, which onResume and the "add
                // all" button check for.
                if (mess == null) {
                    return false;
                }

                lstPhrase = (ArrayList<GeneralEntry>) mess.getData();

                BookMarkDB bookMarkDB = new BookMarkDB(ListPharseActivity.this);
                // Marks the loaded entries with their stored bookmark state before the adapter
                // displays them.
                bookMarkDB.setBookmark(lstPhrase);

                adapter = new PhraseAdapter(ListPharseActivity.this, lstPhrase, ListPharseActivity.this);
                listView.setAdapter(adapter);

                // Runs after the list is set, so a category whose first clip is not cached prompts
                // a download straight away.
                downloadAudio();

                return false;
            }
        }), mess);
        // Runs on the thread pool so this request is not queued behind other AsyncTasks on the
        // default serial executor.
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void finish() {
        // Frees the player before leaving, then plays this screen's exit animation.
        if (mp != null)
            mp.release();

        super.finish();
        overridePendingTransition(R.animator.open_main, R.animator.close_next);
    }

    private void showMessageAddFav() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.alert_dialog_general, null);
        builder.setView(view);

        TextView tvMessage = view.findViewById(R.id.tv_message);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOK = view.findViewById(R.id.tv_ok);
        tvMessage.setText(R.string.add_all_favorite);

        final AlertDialog alertDialog = builder.create();

        // Any exception from showing the dialog is ignored, and the click listeners below are
        // attached anyway.
        try {
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
        }

        // Marks every phrase as a reminder in memory first, then writes them to BookMarkDB on a
        // background thread.
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the phrases have loaded there is nothing to add.
                if (lstPhrase == null) {
                    alertDialog.dismiss();
                    return;
                }
                // The entries back the adapter, so they are changed here on the UI thread.
                for (GeneralEntry e : lstPhrase) {
                    e.setRemind(true);
                }

                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                BookMarkDB db = new BookMarkDB(ListPharseActivity.this.getBaseContext());
                                // Runs off the UI thread and only reads the entries.
                                for (GeneralEntry e : lstPhrase) {
                                    db.addBookmarkEntry(e);
                                }
                                // Returns to the UI thread, where the toast is shown and the list
                                // refreshed from the database.
                                handlerAddAllRemind.sendEmptyMessage(0);
                            }
                        }
                ).start();

                alertDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Nothing extra on pause, so a play-all loop keeps running while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Also frees the player when the screen is destroyed without finish(), as on rotation.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returns early if the screen comes back before the phrases have loaded.
        if (adapter == null || lstPhrase == null)
            return;

        BookMarkDB db = new BookMarkDB(this);
        // Reloads the bookmark state each time the screen comes to the front, then stores the
        // category together with its average star.
        db.setBookmark(lstPhrase);
        adapter.setData(lstPhrase);
        adapter.notifyDataSetChanged();

        categoryEntry.setStar(getStar());
        db.addCategoryBookmark(categoryEntry);
    }

    /**
     * Integer average of the phrases' stars, 0 when the list is null or empty; for example stars
     * 3, 4 and 4 give 11 / 3 = 3.
     */
    private int getStar() {
        if (lstPhrase == null || lstPhrase.size() == 0)
            return 0;

        int result = 0;
        for (GeneralEntry e : lstPhrase) {
            result += e.getStar();
        }

        return result / lstPhrase.size();
    }

    @Override
    public void playSoundPhrase(final int position) {
        // Tapping a row ends play-all, highlights that row and plays its clip once.
        indexCurrentEntry = position;
        adapter.setIndexCurrent(position);
        adapter.notifyDataSetChanged();

        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);

        playSound();
    }

    @Override
    public void startSpeaking(int position) {
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);

        Intent i = new Intent(this, PracticePhraseActivity.class);
        i.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lstPhrase);
        i.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, position);
        startActivity(i);
    }
}

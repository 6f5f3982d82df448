package com.jalnotia.speakchinese;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.speakchinese.adapter.ListeningPhraseAdapter;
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
import com.jalnotia.speakchinese.entry.GeneralEntry;
import com.jalnotia.speakchinese.interfaceobject.OnClickListening;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Shows the phrases of one listening topic out of the list ListeningCategoryAdapter passes, plays
 * them from .jalnotia.chineseconversation/listening/<topic id>/ and moves to the neighbouring
 * topics of that list.
 */
public class ListeningDetailActivity extends BaseActivity implements OnClickListening {

    ListeningPhraseAdapter adapter;
    ListView listView;
    TextView tvTitle;

    ArrayList<GeneralEntry> lstPhrase;
    ArrayList<GeneralEntry> lstCategory;
    int posCategory = 0;
    GeneralEntry categoryEntry = new GeneralEntry();

    MediaPlayer mp;
    int indexCurrentEntry = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);

        // Hardware volume keys adjust media volume, which is the stream the phrase audio plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_listening_detail);
        posCategory = getIntent().getIntExtra(DefMessage.EXTRA_LISTENING_CATEGORY_POS, 0);
        lstCategory = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_LISTENING_CATEGORY_LIST);

        tvTitle = findViewById(R.id.tv_title);
        listView = findViewById(R.id.list_listening);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posCategory > 0) {
                    posCategory--;
                    showCategory();
                }
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posCategory < lstCategory.size() - 1) {
                    posCategory++;
                    showCategory();
                }
            }
        });

        showCategory();
        initAds(true, false, false, true);
    }

    /**
     * Shows the topic at posCategory: its title, then its phrases once they are read. The
     * previous / next buttons are hidden where the list has no neighbour.
     */
    private void showCategory() {
        categoryEntry = lstCategory.get(posCategory);
        tvTitle.setText(categoryEntry.getTitle());
        findViewById(R.id.btn_previous).setVisibility(posCategory > 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.btn_next).setVisibility(posCategory < lstCategory.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        getData();
    }

    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_ALL_LIST_LISTENING_TOPIC);
        mess.setData(categoryEntry.getId());

        ServerDataController controller = new ServerDataController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                UtilFunction.fadeInView(listView, 500);
                WebserviceMess mess = (WebserviceMess) msg.obj;
                if (mess == null) {
                    return false;
                }

                lstPhrase = (ArrayList<GeneralEntry>) mess.getData();
                indexCurrentEntry = 0;

                adapter = new ListeningPhraseAdapter(ListeningDetailActivity.this, lstPhrase, ListeningDetailActivity.this);
                listView.setAdapter(adapter);

                // Only the first phrase is checked: if its file is there, the topic's audio is taken
                // as downloaded.
                if (lstPhrase.size() > 0)
                    downloadAudio(lstPhrase.get(0).getMp3());
                return false;
            }
        }), mess);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Offers the topic's audio when the given phrase file of the shown topic is not there: the
     * download screen when online, a toast when offline.
     */
    private void downloadAudio(String mp3) {
        File file = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_MP3_LISTENING_FOLDER + File.separator + categoryEntry.getId(), mp3);

        if (file != null) {
            return;
        }

        if (!UtilFunction.isOnline(this)) {
            UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), this);
            return;
        }

        Intent i = new Intent(ListeningDetailActivity.this, DownloadListeningAudioActivity.class);
        i.putExtra(DefMessage.EXTRA_CATEFORY_ENTRY, categoryEntry);
        startActivity(i);
    }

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

            File file = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_MP3_LISTENING_FOLDER + File.separator + categoryEntry.getId(), lstPhrase.get(indexCurrentEntry).getMp3());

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

            // If the file is not there, no data source was set, so prepare() throws and the catch
            // below offers the download.
            mp.prepare();
            mp.setVolume(1, 1);
            mp.setLooping(false);
            mp.start();

            return true;
        } catch (Exception e) {
            // Audio is missing or unplayable: offer to download it
            downloadAudio(lstPhrase.get(indexCurrentEntry).getMp3());
            mp.release();
            mp = null;
            return false;
        }
    }

    @Override
    public void playSoundListening(int position) {
        indexCurrentEntry = position;
        adapter.setIndexCurrent(position);
        adapter.notifyDataSetChanged();
        playSound();
    }

    @Override
    public void finish() {
        // Frees the native player when leaving through back or finish().
        if (mp != null)
            mp.release();

        super.finish();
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
}

package com.jalnotia.speakchinese.fragment;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.speakchinese.HomeActivity;
import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.DefMessage;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import java.io.File;
import java.io.FileInputStream;

/**
 * One phrase of the speaking practice: title, pinyin, translation and its stars. A tap on the
 * phrase or the speak button plays it.
 */
public class PracticePhraseFragment extends Fragment {
    private GeneralEntry phraseEntry;
    private MediaPlayer mp;
    private View fragment;
    private ImageView[] imgStars;

    public static PracticePhraseFragment newInstance(GeneralEntry phraseEntry) {
        PracticePhraseFragment fragment = new PracticePhraseFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            phraseEntry = (GeneralEntry) args.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_practice_phrase, container, false);
        imgStars = new ImageView[]{
                fragment.findViewById(R.id.img_star1),
                fragment.findViewById(R.id.img_star2),
                fragment.findViewById(R.id.img_star3),
                fragment.findViewById(R.id.img_star4),
                fragment.findViewById(R.id.img_star5)};
        ((TextView) fragment.findViewById(R.id.tvenglish)).setText(phraseEntry.getTitle());
        ((TextView) fragment.findViewById(R.id.tv_pinyin)).setText(phraseEntry.getPinyin());
        ((TextView) fragment.findViewById(R.id.tvtranslate)).setText(phraseEntry.getTranslate());
        updateStar(phraseEntry.getStar());

        View.OnClickListener play = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
            }
        };
        fragment.findViewById(R.id.tvenglish).setOnClickListener(play);
        fragment.findViewById(R.id.ic_speak).setOnClickListener(play);
        return fragment;
    }

    /**
     * Lights the first star stars and dims the rest.
     */
    public void updateStar(int star) {
        phraseEntry.setStar(star);
        if (imgStars == null)
            return;
        for (int i = 0; i < imgStars.length; i++) {
            imgStars[i].setImageResource(i < star ? R.drawable.ic_star_on : R.drawable.ic_star_off);
        }
    }

    /**
     * Plays the cached mp3 of the phrase, else speaks the title.
     */
    protected boolean playSound() {
        if (mp != null)
            mp.reset();
        else
            mp = new MediaPlayer();
        try {
            String mp3Path = Def.SDCARD_FOLDER +
                    File.separator + phraseEntry.getConversationAudioFolder() +
                    File.separator + phraseEntry.getCatId();
            File file = UtilStorage.getCacheFile(getActivity(), mp3Path, phraseEntry.getMp3());
            // With no cached file no data source is set, so prepare() throws and the catch speaks.
            if (file != null) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    mp.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            mp.release();
            mp = null;
            HomeActivity.speakLocale(phraseEntry.getTitle());
            return false;
        }
        return true;
    }

    @Override
    public void onDetach() {
        // Frees the player when the fragment leaves its activity.
        if (mp != null)
            mp.release();
        mp = null;
        super.onDetach();
    }
}

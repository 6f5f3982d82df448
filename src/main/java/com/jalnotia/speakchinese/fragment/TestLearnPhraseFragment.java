/*
 * Shows one phrase card in TestActivity's quiz: the phrase, its pinyin and translation, with
 * buttons to replay audio, score it as remembered, or save it as a reminder bookmark. The entry
 * comes in through the arguments set by newInstance and is carried across recreation through the
 * saved state bundle. When no entry is given, the card shows a start-lesson panel instead, whose
 * button reports the category as passed. Audio goes through one MediaPlayer kept in a field;
 * playSound reuses or creates it, and onDetach releases it. Both answer buttons disable themselves
 * and ask the activity for the next question after a 500 ms delay.
 */
package com.jalnotia.speakchinese.fragment;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.speakchinese.HomeActivity;
import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.TestActivity;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.DefMessage;
import com.jalnotia.speakchinese.common.Util;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import java.io.File;
import java.io.FileInputStream;

public class TestLearnPhraseFragment extends Fragment {
    /**
     * Null when no entry was passed, which makes onCreateView show the start-lesson panel.
     */
    private GeneralEntry phraseEntry;
    /**
     * Created on first use by playSound, and set back to null after a failed playback or on
     * detach.
     */
    private MediaPlayer mp;
    private TextView tvEnglish, tvTranslate, tvPinyin;
    private View fragment;

    /**
     * Stores the entry under the phrase-entry key that onCreate reads back; passing null gives the
     * start-lesson card.
     */
    public static TestLearnPhraseFragment newInstance(GeneralEntry phraseEntry) {
        TestLearnPhraseFragment fragment = new TestLearnPhraseFragment();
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
        // Saved state is read after the arguments, so on recreation it overrides them under the
        // same key.
        if (savedInstanceState != null) {
            phraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the key onCreate reads, so a recreated card keeps its phrase, or keeps showing
        // the start panel when the entry is null.
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        super.onSaveInstanceState(outState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_test_learn_phrase, container, false);
        //thông tin câu
        tvEnglish = fragment.findViewById(R.id.tvenglish);
        tvTranslate = fragment.findViewById(R.id.tvtranslate);
        tvPinyin = fragment.findViewById(R.id.tv_pinyin);
        // Returning early here means no phrase text is set, no sound plays and none of the answer
        // listeners below are attached.
        if (phraseEntry == null) {
            fragment.findViewById(R.id.fr_learn_phrase).setVisibility(View.GONE);
            fragment.findViewById(R.id.fr_start_lesson).setVisibility(View.VISIBLE);
            fragment.findViewById(R.id.cb_start_lesson).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The isAdded check skips the call once the fragment is detached, when
                    // getActivity would return null.
                    if (isAdded()) {
                        ((TestActivity) getActivity()).updatePassedCategoryEntry(true);
                    }
                }
            });
            return fragment;
        }
        tvEnglish.setText(phraseEntry.getTitle());
        tvPinyin.setText(phraseEntry.getPinyin());
        // An empty translation hides the text and shows the translate icon, whose click sends the
        // English title to Util.translate.
        if (phraseEntry.getTranslate().equals("")) {
            tvTranslate.setVisibility(View.GONE);
            fragment.findViewById(R.id.img_translate).setVisibility(View.VISIBLE);
        } else {
            tvTranslate.setText(phraseEntry.getTranslate());
            fragment.findViewById(R.id.img_translate).setVisibility(View.GONE);
        }
        //phát âm câu đơn
        playSound();

        fragment.findViewById(R.id.ic_speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
            }
        });
        //đã nhớ
        fragment.findViewById(R.id.ln_btn_remembered).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling before scoring keeps repeated taps from adding the correct score more
                // than once during the 500 ms wait.
                fragment.findViewById(R.id.ln_btn_remembered).setClickable(false);
                ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
                //chuyển câu hỏi
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The card may be detached within the 500 ms, and then getActivity would
                        // be null, so the activity call is skipped.
                        if (isAdded()) {
                            ((TestActivity) getActivity()).nextQuestion();
                        }

                    }
                }, 500);

            }
        });
        //không nhớ
        fragment.findViewById(R.id.ln_btn_not_remember).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the phrase as not remembered also blocks scoring it as remembered, and a
                // second tap.
                fragment.findViewById(R.id.ln_btn_remembered).setClickable(false);
                v.setClickable(false);
                if (isAdded()) {
                    //update database nhắc nhở
                    BookMarkDB bookmarkDb = new BookMarkDB(getActivity());
                    // The flag is set before saving, so the entry handed to addBookmarkEntry
                    // carries the reminder mark.
                    phraseEntry.setRemind(true);
                    bookmarkDb.addBookmarkEntry(phraseEntry);

                    Toast toast = Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 10);
                    toast.show();
                    //chuyển câu hỏi
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (isAdded()) {
                                ((TestActivity) getActivity()).nextQuestion();
                            }
                        }
                    }, 500);
                }
            }
        });
        //dịch câu
        fragment.findViewById(R.id.img_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.translate(getActivity(), phraseEntry.getTitle(), Def.LANG_CODE_LEARNING);
            }
        });

        return fragment;
    }

    /**
     * phát âm 1 câu đơn
     */
    protected boolean playSound() {
        // reset returns an existing player to its idle state so a new data source can be set on
        // it.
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

            // For example, folder "x" and category 2 give ".jalnotia.chineseconversation/x/2".
            String mp3Path = Def.SDCARD_FOLDER +
                    File.separator + phraseEntry.getConversationAudioFolder() +
                    File.separator + phraseEntry.getCatId();
            // When this is null no data source is set, so prepare throws on the idle player and
            // the catch falls back to speaking the title.
            File file = UtilStorage.getCacheFile(getActivity(), mp3Path, phraseEntry.getMp3());

            if (file != null) {
                FileInputStream fis = new FileInputStream(file);
                // The player holds its own reference once setDataSource returns, so the stream can
                // be closed right after, or when it throws.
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
            // On any failure the player is released and the title is spoken instead; false reports
            // this.
            mp.release();
            mp = null;
            HomeActivity.speakLocale(phraseEntry.getTitle());
            return false;
        }
        return true;
    }

    @Override
    public void onDetach() {
        // Frees the player when the card is replaced or its screen closes.
        if (mp != null)
            mp.release();
        mp = null;
        super.onDetach();
    }
}

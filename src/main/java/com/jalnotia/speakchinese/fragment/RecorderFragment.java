package com.jalnotia.speakchinese.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.RecorderActivity;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.DefMessage;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import java.io.File;
import java.io.FileOutputStream;

/**
 * One phrase of the recorder: plays the phrase, records the user's voice into
 * recorder/<phraseId>.3gp and plays that recording back.
 */
public class RecorderFragment extends Fragment {
    private static final String RECORD_FOLDER = Def.SDCARD_FOLDER + File.separator + Def.SDCARD_RECORD_FOLDER_NAME;

    private GeneralEntry phraseEntry;
    private View fragment;
    private ImageView imgRecord, imgPlayRecord;
    private MediaRecorder recorder;
    private FileOutputStream recordStream;
    private File recordFile;
    private MediaPlayer mp;
    private Handler handler = new Handler();

    // Ends a recording after Def.NUM_TIME_RECODER ms
    private Runnable stopRecordRunnable = new Runnable() {
        @Override
        public void run() {
            stopRecording();
        }
    };

    public static RecorderFragment newInstance(GeneralEntry phraseEntry) {
        RecorderFragment fragment = new RecorderFragment();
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
        fragment = inflater.inflate(R.layout.fragment_recorder, container, false);
        ((TextView) fragment.findViewById(R.id.tvenglish)).setText(phraseEntry.getTitle());
        ((TextView) fragment.findViewById(R.id.tv_pinyin)).setText(phraseEntry.getPinyin());
        ((TextView) fragment.findViewById(R.id.tvtranslate)).setText(phraseEntry.getTranslate());
        imgRecord = fragment.findViewById(R.id.img_record);
        imgPlayRecord = fragment.findViewById(R.id.img_play_record);
        updatePlayRecord();

        fragment.findViewById(R.id.ic_speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RecorderActivity) getActivity()).playSound(phraseEntry.getMp3());
            }
        });
        // A second tap while recording stops it.
        imgRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null)
                    stopRecording();
                else
                    startRecording();
            }
        });
        imgPlayRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null)
                    stopRecording();
                playRecord();
            }
        });
        return fragment;
    }

    // The play button is there only once a recording of this phrase exists.
    private void updatePlayRecord() {
        File file = UtilStorage.getCacheFile(getActivity(), RECORD_FOLDER, phraseEntry.getId() + ".3gp");
        imgPlayRecord.setVisibility(file != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Without RECORD_AUDIO it only asks for it; the user taps again once it is granted.
     */
    private void startRecording() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 10);
            return;
        }
        File dir = UtilStorage.getStorageDirByMinFreeSpace(getActivity(), RECORD_FOLDER, 1024 * 1024, true);
        if (dir == null)
            return;
        if (mp != null && mp.isPlaying())
            mp.stop();
        recordFile = new File(dir, phraseEntry.getId() + ".3gp");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The file is opened here and handed over as a descriptor.
            recordStream = new FileOutputStream(recordFile);
            recorder.setOutputFile(recordStream.getFD());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            releaseRecorder();
            recordFile.delete();
            updatePlayRecord();
            return;
        }
        imgRecord.setImageResource(R.drawable.ic_record_stop);
        handler.postDelayed(stopRecordRunnable, Def.NUM_TIME_RECODER);
    }

    private void stopRecording() {
        handler.removeCallbacks(stopRecordRunnable);
        if (recorder == null)
            return;
        boolean valid = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was received; the file is then unusable.
            valid = false;
        }
        releaseRecorder();
        if (!valid)
            recordFile.delete();
        imgRecord.setImageResource(R.drawable.ic_record_voice);
        updatePlayRecord();
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
        try {
            if (recordStream != null)
                recordStream.close();
        } catch (Exception e) {
        }
        recordStream = null;
    }

    // Plays this phrase's recording
    private void playRecord() {
        File file = UtilStorage.getCacheFile(getActivity(), RECORD_FOLDER, phraseEntry.getId() + ".3gp");
        if (file == null)
            return;
        if (mp != null)
            mp.reset();
        else
            mp = new MediaPlayer();
        try {
            mp.setDataSource(file.getAbsolutePath());
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onPause() {
        // A recording in progress ends when the page is left.
        stopRecording();
        super.onPause();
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

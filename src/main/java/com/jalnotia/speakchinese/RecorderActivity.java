/*
 * Recording practice screen that loads and navigates phrases the same way as the speaking practice
 * screen, showing each in a RecorderFragment. In category mode, stepping forward or back passes
 * the current index straight to UtilRandom instead of stepping first. The public playSound plays
 * the current phrase's cached mp3 through one reused MediaPlayer, and speaks the title through
 * HomeActivity.speakLocale when playback fails. finish and onDestroy release that player.
 */
package com.jalnotia.speakchinese;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalnotia.speakchinese.base.BaseActivity;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.DefMessage;
import com.jalnotia.speakchinese.common.Util;
import com.jalnotia.speakchinese.common.UtilFunction;
import com.jalnotia.speakchinese.common.UtilLanguage;
import com.jalnotia.speakchinese.common.UtilRandom;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.common.UtilToast;
import com.jalnotia.speakchinese.common.WebserviceMess;
import com.jalnotia.speakchinese.controller.ServerDataController;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;
import com.jalnotia.speakchinese.fragment.RecorderFragment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class RecorderActivity extends BaseActivity {

	ArrayList<GeneralEntry> data = new ArrayList<GeneralEntry>();
	GeneralEntry phraseCurrentEntry = new GeneralEntry();
	GeneralEntry categoryEntry = new GeneralEntry();
	RecorderFragment curentFragment;
	int indexCurrent = 0;
	/**
	 * -1 means no category entry; then the intent list is used and navigation steps in order with
	 * wraparound.
	 */
	int categoryId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Util.changeSystemStatusBar(R.color.background_green_600_color, this);
		this.setContentView(R.layout.activity_recorder);
		// May be null when the extra is missing; readers of data check null and empty first.
		data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
		indexCurrent = getIntent().getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
		categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(DefMessage.EXTRA_CATEFORY_ENTRY);
		if(categoryEntry != null) {
			categoryId = categoryEntry.getId();
		}
		
		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.img_hand_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextQuestion();
			}
		});
		
		findViewById(R.id.img_hand_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousQuestion();
			}
		});

		initAds(true, true, true,false);
		// Category mode fetches from the server; otherwise the passed list is shown at once with a
		// longer fade.
		if(categoryId != -1){
			getData();
		} else {
			UtilFunction.fadein(this, R.id.main_fragment, 1200);
			initSpeakPhrase();
			downloadAudio();
		}
	}
	/**
	 * Only the first phrase's mp3 is checked in the category folder; if it is cached, no download
	 * screen opens.
	 */
	private void downloadAudio(){
		if(categoryEntry != null && data != null && data.size() != 0) {
			if (UtilStorage.getCacheFile(this,
					Def.SDCARD_FOLDER+ File.separator + categoryEntry.getConversationAudioFolder()+ File.separator + categoryEntry.getId(),
					data.get(0).getMp3()) != null) {
				return;
			}

			if (!UtilFunction.isOnline(this)) {
				UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), this);
				return;
			}

			Intent myIntent = new Intent(RecorderActivity.this, DownloadAudioActivity.class);
			myIntent.putExtra(DefMessage.EXTRA_CATEFORY_ENTRY, categoryEntry);
			startActivity(myIntent);
		}
	}
	
	private void initSpeakPhrase() {
		if(data == null || data.size() == 0)return;
		
		if(categoryId != -1) {
			indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		}
		phraseCurrentEntry = data.get(indexCurrent);
		curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
	    changeFragment(curentFragment);
	}
	
	/**
	 * Requests the category's phrases by type and id. A null reply leaves the loading indicator
	 * visible and no fragment shown.
	 */
	private void getData(){
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(categoryEntry.getType());
		mess.setData(categoryId);
		ServerDataController controller = new ServerDataController(this, new Handler(new Handler.Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				WebserviceMess mess = (WebserviceMess) msg.obj;
				if (mess == null)
					return false;
				data = (ArrayList<GeneralEntry>) mess.getData();
				BookMarkDB bookMarkDB = new BookMarkDB(RecorderActivity.this);
				// The list goes through BookMarkDB.setBookmark before the first fragment is built
				// from it.
				bookMarkDB.setBookmark(data);

				UtilFunction.fadein(RecorderActivity.this, R.id.main_fragment, 500);
				findViewById(R.id.prb_loading).setVisibility(View.GONE);

				initSpeakPhrase();
				downloadAudio();
				return false;
			}
		}), mess);

		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	protected void changeFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
		ft.replace(R.id.main_fragment, fragment,"fragment");
		ft.commit();
	}
	
	/**
	 * true slides from the right for forward steps, false from the left for backward steps.
	 */
	private void changeFragment(Fragment fragment, boolean next) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		
		if(next)
			ft.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
		else
			ft.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
        ft.replace(R.id.main_fragment, fragment,"fragment");
	    ft.commit();
	}
	
	private void nextQuestion() {
		// Nothing to step through while the list is loading or empty.
		if(data == null || data.size() == 0)return;
		// In category mode the current index only seeds the random pick, with no stepping;
		// otherwise it wraps, so with 5 phrases index 4 becomes 0.
		if(categoryId != -1) {
			indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		}else {
			indexCurrent ++;
			if(indexCurrent >= data.size()) {
				indexCurrent = 0;
			}
		}
		phraseCurrentEntry = data.get(indexCurrent);
		curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, true);
	}
	
	private void previousQuestion() {
		if(data == null || data.size() == 0)return;
		// Same rule backwards: a random pick with a category, or wrap from 0 to size-1 without
		// one.
		if(categoryId != -1) {
			indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		}else {
			indexCurrent --;
			if(indexCurrent < 0)
				indexCurrent = data.size() - 1;
		}
		phraseCurrentEntry = data.get(indexCurrent);
		curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
		changeFragment(curentFragment, false);
	}
	
	
	/**
	 * One player is reused across plays. It is released and nulled after a failure so the next play
	 * builds a new one, and it is released in finish or when the screen is destroyed.
	 */
	private MediaPlayer mp;
	
	// Plays the cached mp3; falls back to text-to-speech of the title on failure
	public boolean playSound(String mp3){
		// Reuses the existing player after reset, or builds the first one.
		if(mp != null){
			mp.reset();
		}else{
			mp = new MediaPlayer();
		}

		try{
			if(mp.isPlaying()){
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}

			// The cache path uses the current phrase's own audio folder and category id, not
			// categoryEntry.
			File tempFile = UtilStorage.getCacheFile(this,
					Def.SDCARD_FOLDER+ File.separator + phraseCurrentEntry.getConversationAudioFolder()+ File.separator + phraseCurrentEntry.getCatId(),
					mp3);
			// With no cached file, no data source is set, so prepare throws and the catch block
			// speaks the title instead.
			if(tempFile != null){
				FileInputStream inputstream = new FileInputStream(tempFile);
				// The caller owns the descriptor and may close it once setDataSource returns or throws.
				try {
					mp.setDataSource(inputstream.getFD());
				} finally {
					inputstream.close();
				}
			}

			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			return true;

		}catch(Exception e){
			// Releasing and nulling the player keeps the failed instance from being reused on the next
			// play.
			HomeActivity.speakLocale(phraseCurrentEntry.getTitle());
			// Runs after any failure in setup, prepare or start, so every failed play falls back
			// to speech.
			mp.release();
			mp = null;
			return false;
		}
	}
	@Override
	public void finish() {
		// The player is released here but not nulled.
		if(mp != null)
			mp.release();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Also frees the player when the screen is destroyed without finish(), as on rotation.
		if(mp != null)
			mp.release();
		mp = null;
		super.onDestroy();
	}
	
}

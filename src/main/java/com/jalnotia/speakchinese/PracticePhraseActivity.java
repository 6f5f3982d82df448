/*
 * Practice screen that shows one phrase at a time, lets the user step between phrases, listens to
 * the user say the phrase and stores a one-to-five star score through BookMarkDB. The phrase list
 * comes from the intent, or, when a category entry is given, from the server via
 * ServerDataController, whose callback then builds the first fragment and checks the audio cache.
 * A speaker tap uses the in-app NoPopupVoiceRecognizer, started through a 500 ms timer and a
 * main-thread handler. If ReferenceControl holds an error flag, it uses the system speech activity
 * instead, whose answer arrives in onActivityResult. Both paths share the same star thresholds and
 * the fields data, indexCurrent, phraseCurrentEntry and curentFragment.
 */
package com.jalnotia.speakchinese;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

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
import com.jalnotia.speakchinese.controller.ReferenceControl;
import com.jalnotia.speakchinese.controller.ServerDataController;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;
import com.jalnotia.speakchinese.fragment.PracticePhraseFragment;
import com.jalnotia.speakchinese.voice.BaseVoiceRecognizer;
import com.jalnotia.speakchinese.voice.NoPopupVoiceRecognizer;
import com.jalnotia.speakchinese.voice.Speaker;
import com.jalnotia.speakchinese.voice.VoiceRecognitionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PracticePhraseActivity extends BaseActivity {

	Speaker speaker;
	NoPopupVoiceRecognizer voice;
	/**
	 * Request code for the system recognizer; onActivityResult only handles results carrying this
	 * value.
	 */
	private final int SPEECH_RECOGNITION_CODE = 1111;
	ArrayList<GeneralEntry> data = new ArrayList<GeneralEntry>();
	GeneralEntry phraseCurrentEntry = new GeneralEntry();
	GeneralEntry categoryEntry = new GeneralEntry();
	PracticePhraseFragment curentFragment;
	int indexCurrent = 0;
	/**
	 * Last level drawn by the speaker; each onSpeeching step moves relative to it, and each new
	 * utterance resets it to -2.5.
	 */
	double levelsoundBefore = -2.5;
	/**
	 * Retries of the in-app recognizer for the current attempt; the handler resets it to 0, and
	 * each retry after an error or an extra tap adds one.
	 */
	int countSpeech = 0;
	/**
	 * Stays -1 when no category entry is passed; then the intent list is used as-is and navigation
	 * steps in order.
	 */
	int categoryId = -1;
	/**
	 * Set true by the first sound level and never cleared here, so the 5-second watchdog can only
	 * fire before any level has ever arrived.
	 */
	boolean isSuccessVoice = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Util.changeSystemStatusBar(R.color.main_jalnotia, this);
		this.setContentView(R.layout.activity_practice_phrase);
		// May be null if the extra is missing; every method that reads data checks for null and
		// empty first.
		data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
		indexCurrent = getIntent().getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
		categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(DefMessage.EXTRA_CATEFORY_ENTRY);
		if(categoryEntry != null) {
			categoryId = categoryEntry.getId();
		}
		speaker = new Speaker(this, this.findViewById(R.id.fr_speaker));
		speaker.setColorDefault(0xFFF44336);
		speaker.show();
		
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
		
		findViewById(R.id.fr_speaker).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Get the Record_Audio permission
				if(ActivityCompat.checkSelfPermission(PracticePhraseActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(PracticePhraseActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
					return;
				}

				if(!UtilFunction.isOnline(PracticePhraseActivity.this)){
					UtilToast.showMessage(R.string.no_internet_connect, PracticePhraseActivity.this);
					return;
				}

				// The flag set by the 5-second watchdog routes every later tap to the system
				// recognizer.
				if(ReferenceControl.isSpeakerError(PracticePhraseActivity.this)){
					startSpeakerGoogle();
				} else {
				// A tap while the speaker is already voicing restarts listening and counts toward
				// the retry limit in onErrorOfSpeech.
				if(speaker.isVoicing()){
					if(voice != null){
						voice.listen(getNameSpeech());
						countSpeech++;
						
					}
				}else {
					speaker.moveUp(500);
					Toast toast = Toast.makeText(PracticePhraseActivity.this, getString(R.string.start_speaking)+": "+phraseCurrentEntry.getTitle(), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					final Timer timer = new Timer();
					// TimerTask runs on the timer's own thread, so it posts to handlerStartVoice;
					// that handler was built on the main thread, so startVoice runs there.
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							handlerStartVoice.sendEmptyMessage(0);
							// Ends the timer's thread once its one task has run.
							timer.cancel();
						}
					}, 500);
				}
				}
			}
		});
		initAds(true, true, true,false);

		// In category mode the loading indicator stays up until getData's callback hides it.
		if(categoryId != -1){
			getData();
		} else {
			UtilFunction.fadein(this, R.id.main_fragment, 1200);
			initSpeakPhrase();
			downloadAudio();
		}
	}

	/**
	 * Checks only the first phrase's mp3 under SDCARD_FOLDER/audio folder/category id; if that
	 * file is cached, the rest are treated as present. Lists passed without a category entry never
	 * trigger a download.
	 */
	private void downloadAudio(){
		if(categoryEntry != null && data != null && data.size() != 0) {
			if (UtilStorage.getCacheFile(PracticePhraseActivity.this,
					Def.SDCARD_FOLDER+ File.separator + categoryEntry.getConversationAudioFolder()+ File.separator + categoryEntry.getId(),
					data.get(0).getMp3()) != null) {
				return;
			}

			if(!UtilFunction.isOnline(this)){
				UtilToast.showMessage( getString(R.string.no_internet_connect_download_audio), this );
				return;
			}

			Intent myIntent = new Intent(this, DownloadAudioActivity.class);
			myIntent.putExtra(DefMessage.EXTRA_CATEFORY_ENTRY, categoryEntry);
			startActivity(myIntent);

		}
	}


	/**
	 * Every message, whatever its content, starts a fresh attempt with the retry count reset to 0.
	 */
	final Handler handlerStartVoice = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			countSpeech = 0;
			startVoice();
			return false;
		}
	});
	
	/**
	 * In category mode the incoming index is replaced by UtilRandom's pick within 0..size-1 before
	 * the first fragment is shown.
	 */
	private void initSpeakPhrase() {
		if(data == null || data.size() == 0)return;
		if(categoryId != -1) {
			indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		}
		phraseCurrentEntry = data.get(indexCurrent);
		curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
		
	    changeFragment(curentFragment);
	}

	/**
	 * Sends the category type as message id and the category id as payload. If the reply's message
	 * is null, nothing is shown and the loading indicator stays visible.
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
				BookMarkDB bookMarkDB = new BookMarkDB(PracticePhraseActivity.this);
				// The fetched list is handed to BookMarkDB.setBookmark before any fragment is
				// built from it.
				bookMarkDB.setBookmark(data);

				UtilFunction.fadein(PracticePhraseActivity.this, R.id.main_fragment, 500);
				findViewById(R.id.prb_loading).setVisibility(View.GONE);

				initSpeakPhrase();
				downloadAudio();
				return false;
			}
		}), mess);

		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Fades the first phrase in; the two-argument version slides when stepping between phrases.
	 */
	protected void changeFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
		ft.replace(R.id.main_fragment, fragment,"fragment");
		ft.commit();
	}
	private void changeFragment(Fragment fragment, boolean next) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// true slides the new phrase in from the right, for forward steps; false slides it in from
		// the left.
		if(next)
			ft.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
		else
			ft.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
        ft.replace(R.id.main_fragment, fragment,"fragment");
	    ft.commit();
	}
	
	/**
	 * Steps forward and wraps past the end, so with 5 phrases index 4 becomes 0. With a category
	 * the result only seeds a random pick. Does nothing while the list is loading or empty.
	 */
	private void nextQuestion() {
		if(data == null || data.size() == 0)return;
		indexCurrent ++;
		if(indexCurrent >= data.size()) {
			indexCurrent = 0;
		}
		if(categoryId != -1) {
			indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		}
		phraseCurrentEntry = data.get(indexCurrent);
		curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, true);
	}
	
	/**
	 * Steps back and wraps below zero, so with 5 phrases index 0 becomes 4; with a category the
	 * result again only seeds a random pick.
	 */
	private void previousQuestion() {
		if(data == null || data.size() == 0)return;
		indexCurrent --;
		if(indexCurrent < 0) {
			indexCurrent = data.size() - 1;
		}
		if(categoryId != -1) {
			indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		}
		phraseCurrentEntry = data.get(indexCurrent);
		curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
		changeFragment(curentFragment, false);
	}
	/**
	 * The recognizer and its listener are built once and reused; later calls only start listening
	 * again.
	 */
	public void startVoice(){
		if(voice == null){
			voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {

				@Override
				public void onStartOfSpeech() {
					// Marks the speaker as voicing so taps and errors know a session is active.
					speaker.setVoicing(true);
					levelsoundBefore = -2.5;
					speaker.update(levelsoundBefore);
					// If no sound level arrives within 5 seconds, fall back to the system recognizer next time
					if(!isSuccessVoice)
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if(!isSuccessVoice){
									Toast.makeText(PracticePhraseActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
									speaker.stop();
									speaker.moveDown(600);
									voice.stop();
									ReferenceControl.setSpeakerError(PracticePhraseActivity.this, true);
								}

							}
						}, 5000);
				}

				@Override
				public void onSpeeching(double sound) {
					isSuccessVoice = true;
					double levelsound;
					if(sound > levelsoundBefore) {
						levelsound = levelsoundBefore + 0.9;
					}else {
						levelsound = levelsoundBefore - 0.4;
					}
					speaker.update(levelsound);
					levelsoundBefore = levelsound;
				}

				@Override
				public void onResultOfSpeech(double similar, String nameResult) {
					int star = 0;
					// Thresholds are strict, so 0.92 gives 4 stars and 0.85 gives 4; anything at
					// or below 0.4, including negatives, gives 1.
					if(similar > 0.92) {
						star = 5;
					}else if(similar > 0.8) {
						star = 4;
					}else if(similar > 0.6) {
						star = 3;
					}else if(similar >0.4) {
						star = 2;
					}else {
						star = 1;
					}
					phraseCurrentEntry.setStar(star);
					BookMarkDB bookMarkDB = new BookMarkDB(PracticePhraseActivity.this);
					// Saves the scored entry, then closes the session and clears the retry count.
					bookMarkDB.addBookmarkEntry(phraseCurrentEntry);
					Toast.makeText(PracticePhraseActivity.this, star+" star", Toast.LENGTH_SHORT).show();
					curentFragment.updateStar(star);
					speaker.stop();
					speaker.moveDown(600);
					voice.stop();
					countSpeech = 0;
				}

				@Override
				public void onErrorOfSpeech(String message) {
					
					// From a fresh start, errors one to four each listen again and raise the count
					// to 4, so the fifth error ends the session with a toast. After an extra tap,
					// fewer retries remain.
					if(countSpeech > 3) {
						if(speaker.isVoicing()){
							Toast.makeText(PracticePhraseActivity.this, message+". TRY AGAIN", Toast.LENGTH_SHORT).show();
							speaker.stop();
							speaker.moveDown(600);
							voice.stop();
						}
						return;
					}
					voice.listen(getNameSpeech());
					countSpeech++;
					
				}
			});
		}
		
		voice.listen(getNameSpeech());
	}
	
	// Phrase title without punctuation, used as the text to compare speech against
	private String getNameSpeech() {
		return phraseCurrentEntry.getTitle()
				.trim().replace("?", "")
				.replace("'", "")
				.trim().replace(".", "")
				.trim().replace(",", "")
				.trim().replace("!", "")
				.trim();
	}
	
	private void startSpeakerGoogle() {
		
		// Asks for Chinese free-form recognition with up to 5 candidates; devices without a
		// handler get a dialog offering the Google app's store page.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Speak now:\n"+phraseCurrentEntry.getTitle().trim());
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "zh");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh");
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 20000);

		try {
			startActivityForResult(intent,SPEECH_RECOGNITION_CODE);
		} catch (ActivityNotFoundException a) {
			new AlertDialog.Builder(PracticePhraseActivity.this)
			.setMessage("Sorry! Speech recognition is not supported in this device. Please enable Google!")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					UtilFunction.gotoAppMarket(PracticePhraseActivity.this, "com.google.android.googlequicksearchbox");
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == SPEECH_RECOGNITION_CODE && resultCode == RESULT_OK && null != data){
			List<String> listResult = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Best similarity among all recognition candidates
			double similar = -1;
			for(String s:listResult){
				double similarity = BaseVoiceRecognizer.similarity(getNameSpeech(), s);
				if(similarity > similar){
					similar = similarity;
				}
			}

			int star = 0;
			// Same thresholds as the in-app recognizer, so both paths give the same star for the
			// same similarity.
			if(similar > 0.92) {
				star = 5;
			}else if(similar > 0.8) {
				star = 4;
			}else if(similar > 0.6) {
				star = 3;
			}else if(similar >0.4) {
				star = 2;
			}else {
				star = 1;
			}
			phraseCurrentEntry.setStar(star);
			BookMarkDB bookMarkDB = new BookMarkDB(PracticePhraseActivity.this);
			bookMarkDB.addBookmarkEntry(phraseCurrentEntry);
			Toast.makeText(PracticePhraseActivity.this, star+" star", Toast.LENGTH_SHORT).show();
			curentFragment.updateStar(star);
		}
	}

}

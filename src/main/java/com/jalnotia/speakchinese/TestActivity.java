/*
 * Runs a speaking test over the phrases of one category. Each phrase is shown in a
 * TestLearnPhraseFragment, and tapping the speaker starts speech recognition against the phrase
 * title. The recognizer's score becomes one to five stars, which are saved to BookMarkDB before
 * the next phrase slides in. The phrase list comes from the intent when the category id is -1, and
 * otherwise from ServerDataController. An unfinished category walks its phrases in order through
 * the saved positionPassed, while a passed one picks phrases at random. The listener, the click
 * handler and the navigation methods all share phraseCurrentEntry, categoryEntry and the counters
 * below.
 */
package com.jalnotia.speakchinese;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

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
import com.jalnotia.speakchinese.fragment.TestLearnPhraseFragment;
import com.jalnotia.speakchinese.voice.NoPopupVoiceRecognizer;
import com.jalnotia.speakchinese.voice.Speaker;
import com.jalnotia.speakchinese.voice.VoiceRecognitionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TestActivity extends BaseActivity {
	/**
	 * Replaced in onCreate by the intent extra and, when the category is loaded from the server,
	 * again in getData; every method that reads it first checks for null or empty.
	 */
	ArrayList<GeneralEntry> data = new ArrayList<>();
	TextView tvTitle;
	Fragment curentFragment;
	NoPopupVoiceRecognizer voice;
	Speaker speaker;
	GeneralEntry phraseCurrentEntry = new GeneralEntry();
	GeneralEntry categoryEntry = new GeneralEntry();

	/**
	 * Index of the last randomly chosen phrase; it is fed back to UtilRandom as the starting point
	 * of the next pick.
	 */
	int indexCurrent = 0;
	/**
	 * Last level sent to the speaker animation; it is reset to -2 each time speech starts.
	 */
	double levelsoundBefore = -2;
	/**
	 * Listen attempts since the session started; onErrorOfSpeech stops retrying once it passes 3.
	 */
	int countSpeech = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Util.changeSystemStatusBar(R.color.background_grey_500_color, this);
		setContentView(R.layout.activity_test);
		tvTitle = findViewById(R.id.tv_title);
		data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
		indexCurrent = getIntent().getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
		categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(DefMessage.EXTRA_CATEFORY_ENTRY);
		// The category extra is required, because getTitle is called on it without a null check.
		tvTitle.setText(categoryEntry.getTitle());
		speaker = new Speaker(this, findViewById(R.id.fr_speaker));
		speaker.setColorDefault(0xfff44336);
		findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// When the speaker is already voicing, a tap starts another listen and counts it as an
		// attempt. Otherwise it raises the speaker, shows the phrase in a toast, and 500 ms later
		// starts a new session through handlerStartVoice. voice exists only after the first
		// startVoice call, so before that a tap while voicing does nothing.
		findViewById(R.id.fr_speaker).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!UtilFunction.isOnline(TestActivity.this)) {
					UtilToast.showMessage(R.string.no_internet_connect, TestActivity.this);
					return;
				}
				if (speaker.isVoicing()) {
					if (voice != null) {
						voice.listen(getNameSpeech());
						countSpeech += 1;
					}
				} else {
					speaker.moveUp(500);
					Toast toast = Toast.makeText(TestActivity.this, getString(R.string.start_speaking) + ": " + phraseCurrentEntry.getTitle(), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					final Timer timer = new Timer();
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
		});
		initAds(true, true, true, false);
		// An id of -1 means the phrases passed in the intent are used as they are; any other id
		// loads them from the server, and the same three steps then run in getData's callback.
		if (categoryEntry.getId() != -1) {
			getData();
		} else {
			UtilFunction.fadein(TestActivity.this, R.id.main_fragment, 1200);
			initSpeakPhrase();
			downloadAudio();

		}
	}

	/**
	 * Checks only the first phrase's mp3 as a sign that the category's audio is cached. The path
	 * is built as SDCARD_FOLDER/folder/id, so a conversation folder of conv and an id of 7 give
	 * SDCARD_FOLDER/conv/7. The method does nothing when the file is found, shows a toast when
	 * offline, and otherwise opens DownloadAudioActivity for the category.
	 */
	private void downloadAudio() {
		if (data == null || data.size() == 0)
			return;
		String filePath = Def.SDCARD_FOLDER + File.separator + categoryEntry.getConversationAudioFolder() + File.separator + categoryEntry.getId();
		File file = UtilStorage.getCacheFile(this, filePath, data.get(0).getMp3());
		if (file != null)
			return;
		if (!UtilFunction.isOnline(TestActivity.this)) {
			UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), TestActivity.this);
			return;
		}
		Intent intent = new Intent(TestActivity.this, DownloadAudioActivity.class);
		intent.putExtra(DefMessage.EXTRA_CATEFORY_ENTRY, categoryEntry);
		this.startActivity(intent);
	}

	/**
	 * Shows the first card with a fade. It is used for the initial display only, while
	 * nextQuestion slides later cards in.
	 */
	public void initSpeakPhrase() {
		if (data == null || data.size() == 0)
			return;
		// For an unfinished category initCurrentFragment then sets phraseCurrentEntry from
		// positionPassed + 1, replacing the entry chosen here.
		indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		phraseCurrentEntry = data.get(indexCurrent);
		initCurrentFragment();
		changeFragment(curentFragment);
	}

	/**
	 * For an unfinished category, positionPassed is advanced and saved before initCurrentFragment
	 * reads it, so a positionPassed of 2 becomes 3 and data[4] is shown. A passed category instead
	 * gets a random phrase here.
	 */
	public void nextQuestion() {
		if (data == null || data.size() == 0)
			return;
		if (!categoryEntry.isPassed()) {
			categoryEntry.setPositionPassed(categoryEntry.getPositionPassed() + 1);
			BookMarkDB mark = new BookMarkDB(TestActivity.this);
			mark.addCategoryBookmark(categoryEntry);
		} else {
			indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
			phraseCurrentEntry = data.get(indexCurrent);
		}
		initCurrentFragment();
		changeFragment(curentFragment, true);
	}

	/**
	 * Resets the attempt count so that each session started from a tap gets its full number of
	 * retries.
	 */
	Handler handlerStartVoice = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			countSpeech = 0;
			startVoice();
			return false;
		}
	});

	/**
	 * Marks the category as passed, saves it, and reopens either this screen or the phrase list.
	 * Only the category extra is passed on, so a reopened test screen gets its phrases from
	 * getData when the id is not -1.
	 */
	public void updatePassedCategoryEntry(boolean isOpenListActivity) {
		categoryEntry.setPassed(true);
		new BookMarkDB(TestActivity.this).addCategoryBookmark(categoryEntry);
		Intent intent = new Intent(TestActivity.this, TestActivity.class);
		if (isOpenListActivity) {
			intent = new Intent(TestActivity.this, ListPharseActivity.class);
		}
		intent.putExtra(DefMessage.EXTRA_CATEFORY_ENTRY, categoryEntry);
		startActivity(intent);
		finish();
	}

	private void initCurrentFragment() {
		// positionPassed 4 with 5 phrases gives 5 >= 5, so the fragment gets null and the category
		// is at its end. A passed category keeps the random phrase its caller picked.
		if (categoryEntry.isPassed()) {
			// phraseCurrentEntry stays as picked
		} else if (categoryEntry.getPositionPassed() + 1 >= data.size()) {
			phraseCurrentEntry = null;
		} else {
			phraseCurrentEntry = data.get(categoryEntry.getPositionPassed() + 1);
		}
		curentFragment = TestLearnPhraseFragment.newInstance(phraseCurrentEntry);
	}

	/**
	 * Asks the server for the category's phrases, using the category type as the message id and
	 * the category id as the payload. A reply whose obj is null is ignored and leaves the screen
	 * empty.
	 */
	private void getData() {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(categoryEntry.getType());
		mess.setData(categoryEntry.getId());
		ServerDataController controller = new ServerDataController(this, new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				WebserviceMess mess = (WebserviceMess) msg.obj;
				if (mess == null)
					return false;
				// The reply's data must be an ArrayList of GeneralEntry, because the cast is
				// unchecked. setBookmark is given the list before any card is built from it.
				data = (ArrayList<GeneralEntry>) mess.getData();
				new BookMarkDB(TestActivity.this).setBookmark(data);
				UtilFunction.fadein(TestActivity.this, R.id.main_fragment, 500);
				initSpeakPhrase();
				downloadAudio();
				return false;
			}
		}), mess);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected void changeFragment(Fragment frag) {
		// The state may already be saved when the data arrives; the card is shown all the same.
		try {
			FragmentManager manager = getFragmentManager();
			manager.beginTransaction()
					.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
					.replace(R.id.main_fragment, frag, "fragment")
					.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	/**
	 * Forward moves the new card in from the right while the old one leaves to the left; the other
	 * branch mirrors this.
	 */
	private void changeFragment(Fragment fragment, boolean isForward) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (isForward) {
			transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
		} else {
			transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
		}
		transaction.replace(R.id.main_fragment, fragment, "fragment");
		// The next card may come after the user has left the screen and its state is saved.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * The score changes in memory at once, and only the database write runs on a new thread, off
	 * the main thread.
	 */
	public void updateScore(int increase) {
		categoryEntry.setScore(categoryEntry.getScore() + increase);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				new BookMarkDB(TestActivity.this).addCategoryBookmark(categoryEntry);
			}
		});
		thread.start();
	}

	/**
	 * Removes question marks, apostrophes, periods, commas and exclamation marks, then trims,
	 * keeping inner spaces. For example, "Ni hao, ma?" becomes "Ni hao ma". The result is the
	 * phrase the recognizer compares the speech with.
	 */
	private String getNameSpeech() {
		String nameSpeech = phraseCurrentEntry.getTitle().trim().replace("?", "").replace("'", "").trim();
		nameSpeech = nameSpeech.replace(".", "").trim();
		nameSpeech = nameSpeech.replace(",", "").trim();
		nameSpeech = nameSpeech.replace("!", "").trim();
		return nameSpeech;
	}

	/**
	 * The recognizer and its listener are created once and reused, and every call listens for the
	 * current phrase. The listener reads the activity's fields at the moment each callback runs,
	 * not the values they had when it was created.
	 */
	public void startVoice() {
		if (voice == null) {
			voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {

				@Override
				public void onStartOfSpeech() {
					TestActivity.this.speaker.setVoicing(true);
					levelsoundBefore = -2;
					TestActivity.this.speaker.update(levelsoundBefore);
				}

				@Override
				public void onSpeeching(double speakerLevel) {
					// Moves by a fixed step whatever the input level is: up 0.9 if the input is
					// above the previous level, otherwise down 0.4. From -2, a louder input gives
					// -1.1 and a quieter one gives -2.4.
					double newSpeakerLevel = speakerLevel > levelsoundBefore ? levelsoundBefore + 0.9 : levelsoundBefore - 0.4;
					TestActivity.this.speaker.update(newSpeakerLevel);
					levelsoundBefore = newSpeakerLevel;
				}

				@Override
				public void onResultOfSpeech(double score, String nameSpeaking) {
					// The thresholds are strict, so 0.95 gives 5 stars, 0.85 gives 4, exactly 0.8
					// gives 3, 0.5 gives 2, and 0.4 or below gives 1.
					int starsSpeak = 1;
					if (score > 0.92) {
						starsSpeak = 5;
					} else if (score > 0.8) {
						starsSpeak = 4;
					} else if (score > 0.6) {
						starsSpeak = 3;
					} else if (score > 0.4) {
						starsSpeak = 2;
					}
					phraseCurrentEntry.setStar(starsSpeak);
					BookMarkDB mark = new BookMarkDB(TestActivity.this);
					mark.addBookmarkEntry(phraseCurrentEntry);
					speaker.stop();
					speaker.hideAnimation(900);
					voice.stop();
					countSpeech = 0;
					// The stars also add to the category score. The next card is shown after 1000
					// ms, which is longer than the 900 ms hide animation.
					updateScore(starsSpeak);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							nextQuestion();
						}
					}, 1000);
				}

				@Override
				public void onErrorOfSpeech(String notice) {
					// The first listen of a session is not counted, and each retry adds one. A
					// session started with a count of 0 therefore listens five times and stops on
					// the fifth error. If the speaker is no longer voicing at that point, no toast
					// is shown and nothing else happens.
					if (countSpeech > 3) {// stop listening after repeated failed attempts
						if (speaker.isVoicing()) {
							Toast.makeText(TestActivity.this, notice + ". TRY AGAIN", Toast.LENGTH_SHORT).show();
							speaker.stop();
							speaker.moveDown(600);
							voice.stop();
						}
					} else {
						voice.listen(getNameSpeech());
						countSpeech += 1;
					}
				}
			});
		}
		voice.listen(getNameSpeech());
	}
}

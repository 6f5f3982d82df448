package com.jalnotia.speakchinese.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.jalnotia.speakchinese.common.Def;

import java.util.ArrayList;

/**
 * Listens for Chinese through Android's SpeechRecognizer without the system dialog and reports
 * to a VoiceRecognitionListener.
 */
public class NoPopupVoiceRecognizer extends BaseVoiceRecognizer implements RecognitionListener {

	private Activity activity;
	private VoiceRecognitionListener listener;
	private SpeechRecognizer recognizer;
	private String expected = "";

	public NoPopupVoiceRecognizer(Activity activity, VoiceRecognitionListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Starts a new listening session; one still running is cancelled first.
	 */
	@Override
	public void listen(String expected) {
		this.expected = expected;
		if (recognizer == null) {
			recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
			recognizer.setRecognitionListener(this);
		}
		recognizer.cancel();
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Def.LANG_CODE_LEARNING);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
		recognizer.startListening(intent);
	}

	// Cancels listening; no callback follows
	@Override
	public void stop() {
		if (recognizer != null) {
			recognizer.cancel();
		}
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		listener.onStartOfSpeech();
	}

	@Override
	public void onBeginningOfSpeech() {
		listener.onStartOfSpeech();
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		listener.onSpeeching(rmsdB);
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onError(int error) {
		listener.onErrorOfSpeech(getErrorMessage(error));
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> candidates = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (candidates == null || candidates.size() == 0) {
			listener.onErrorOfSpeech(getErrorMessage(SpeechRecognizer.ERROR_NO_MATCH));
			return;
		}
		double best = -1;
		String heard = "";
		for (String s : candidates) {
			double similarity = similarity(expected, s);
			if (similarity > best) {
				best = similarity;
				heard = s;
			}
		}
		listener.onResultOfSpeech(best, heard);
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	private String getErrorMessage(int error) {
		switch (error) {
			case SpeechRecognizer.ERROR_AUDIO:
				return "Audio error";
			case SpeechRecognizer.ERROR_CLIENT:
				return "Client error";
			case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
				return "No permission";
			case SpeechRecognizer.ERROR_NETWORK:
				return "Network error";
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
				return "Network timeout";
			case SpeechRecognizer.ERROR_NO_MATCH:
				return "No match";
			case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
				return "Recognizer busy";
			case SpeechRecognizer.ERROR_SERVER:
				return "Server error";
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
				return "No speech input";
			default:
				return "Recognition error";
		}
	}
}

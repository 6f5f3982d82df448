package com.jalnotia.speakchinese.voice;

/**
 * Callbacks of a voice recognizer, delivered on the main thread.
 */
public interface VoiceRecognitionListener {

	// The recognizer is ready or the user started speaking
	void onStartOfSpeech();

	// Sound level (dB) while listening
	void onSpeeching(double level);

	// Best similarity (0..1) to the expected text and the candidate that reached it
	void onResultOfSpeech(double similarity, String heard);

	// Readable reason, e.g. "No match"
	void onErrorOfSpeech(String message);
}

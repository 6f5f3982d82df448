package com.jalnotia.speakchinese.voice;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.jalnotia.speakchinese.R;

/**
 * The microphone button (a frame holding a ring and a mic icon). It slides up while listening,
 * and its ring grows with the sound level.
 */
public class Speaker {

	private Activity activity;
	private View microphone;
	private View ring;
	private View mic;
	private boolean voicing = false;

	public Speaker(Activity activity, View microphone) {
		this.activity = activity;
		this.microphone = microphone;
		this.ring = microphone.findViewById(R.id.v_speaker_ring);
		this.mic = microphone.findViewById(R.id.img_mic);
	}

	// Colours the ring and the circle behind the mic icon
	public void setColorDefault(int color) {
		ring.setBackground(circle(color));
		mic.setBackground(circle(color));
	}

	private GradientDrawable circle(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(color);
		return drawable;
	}

	public void show() {
		microphone.setVisibility(View.VISIBLE);
		microphone.setAlpha(0f);
		microphone.animate().alpha(1f).setDuration(500);
	}

	public boolean isVoicing() {
		return voicing;
	}

	public void setVoicing(boolean voicing) {
		this.voicing = voicing;
	}

	// Slides up by 100dp
	public void moveUp(int ms) {
		float distance = 100 * activity.getResources().getDisplayMetrics().density;
		microphone.animate().translationY(-distance).setDuration(ms);
	}

	// Slides back to its place and ends the voicing
	public void moveDown(int ms) {
		voicing = false;
		microphone.animate().translationY(0).setDuration(ms);
	}

	/**
	 * The ring scales from 1 (level -2 or less) up to 1.7 (level 5 or more).
	 */
	public void update(double level) {
		float scale = (float) Math.max(1, Math.min(1.7, 1 + (level + 2) / 10));
		ring.animate().scaleX(scale).scaleY(scale).setDuration(100);
	}

	// Ring back to rest
	public void stop() {
		ring.animate().scaleX(1f).scaleY(1f).setDuration(200);
	}

	/**
	 * Fades out in the first half, returns to its place and fades back in; ends the voicing.
	 */
	public void hideAnimation(final int ms) {
		voicing = false;
		microphone.animate().alpha(0f).setDuration(ms / 2).withEndAction(new Runnable() {
			@Override
			public void run() {
				microphone.setTranslationY(0);
				microphone.animate().alpha(1f).setDuration(ms / 2);
			}
		});
	}
}

package com.jalnotia.speakchinese.entry;

import android.content.Context;

import com.jalnotia.speakchinese.common.Def;

import java.io.Serializable;

/**
 * One row of content: a category, a listening topic or a phrase. It travels in intents and
 * bundles, so it is Serializable.
 */
public class GeneralEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int catId;
	private int star;
	private int type;
	private int score;
	/**
	 * Index of the last phrase passed in the test; -1 so a fresh category starts at phrase 0.
	 */
	private int positionPassed = -1;
	private String title;
	private String pinyin;
	private String mp3;
	private String urlAudio;
	private String image;
	private String translate;
	private boolean remind;
	private boolean passed;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Never null: "" when no translation is set.
	 */
	public String getTranslate() {
		return translate == null ? "" : translate;
	}

	public void setTranslate(String translate) {
		this.translate = translate;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getMp3() {
		return mp3;
	}

	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public boolean isRemind() {
		return remind;
	}

	public void setRemind(boolean remind) {
		this.remind = remind;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public boolean isPassed() {
		return passed;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	public int getPositionPassed() {
		return positionPassed;
	}

	public void setPositionPassed(int positionPassed) {
		this.positionPassed = positionPassed;
	}

	public String getUrlAudio() {
		return urlAudio;
	}

	public void setUrlAudio(String urlAudio) {
		this.urlAudio = urlAudio;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * The folder under Def.SDCARD_FOLDER that conversation audio is extracted into and read from.
	 */
	public String getConversationAudioFolder() {
		return Def.SDCARD_AUDIO_CONVERSATION_FOLDER;
	}

	/**
	 * Universal Image Loader address of the category icon shipped in assets/category.
	 */
	public String getImgUrlCategory(Context context) {
		return "assets://category/" + image;
	}
}

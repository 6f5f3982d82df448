/*
 * App-wide constants: server and audio URLs, screen and menu action codes, local storage folder
 * and file names, message ids for background tasks, score steps, result codes, translate extra
 * keys, and ad and rating thresholds.
 */
package com.jalnotia.speakchinese.common;

public class Def {
	public static final String LANG_CODE_LEARNING = "zh-CN";
	
	/**
	 * The server, without a trailing "/": the system property "speakchinese.server" when set, else
	 * the given address. The audio base URLs below end with "/" so a file name can be appended
	 * directly.
	 */
	public static final String SERVER = System.getProperty("speakchinese.server", "http://203.0.113.10/learningchineseajdjritukak");
	public static final String URL_AUDIO_LISTENING = SERVER + "/listening/audio/";
	public static final String URL_AUDIO_CONVERSATION = SERVER + "/conversation/audio/";

	public static final String DEVICE_TEST_AD_ID = "CE8A8655A1B010C27A989CE900EDA7E3";
	
	// ---------- TYPE OF SCREEN ---------------------
	public static final int TYPE_CONVERSATION = 0;
	/**
	 * Screen types are 0 and 1.
	 */
	public static final int TYPE_LISTENING = 1;
	
	// action menu
	public static final int TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL1 = 0x01;
	public static final int TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL2 = 0x02;
	public static final int TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL3 = 0x03;
	
	public static final int TYPE_CHANGE_FRAGMENT_LISTENING_LEVEL1 = 0x04;
	public static final int TYPE_CHANGE_FRAGMENT_LISTENING_LEVEL2 = 0x05;
	public static final int TYPE_CHANGE_FRAGMENT_LISTENING_LEVEL3 = 0x06;
	
	public static final int TYPE_CHANGE_FRAGMENT_FAVORITE = 0x07;
	public static final int TYPE_CHANGE_FRAGMENT_SETTING = 0x08;
	
	// Key static
	public static final long DUR = 300;
	/**
	 * The leading dot keeps the folder out of most file listings.
	 */
	public static final String SDCARD_FOLDER = ".jalnotia.chineseconversation";
	public static final String SDCARD_DATA_FOLDER = "data";
	public static final String SDCARD_AUDIO_FOLDER = "audio";
	public static final String SDCARD_MP3_LISTENING_FOLDER = "listening";
	public static final String SDCARD_AUDIO_CONVERSATION_FOLDER = "conversation";
	public static final String SDCARD_DB_COMMUNICATE_OLD = "chinese_conversation_v0.db";
	public static final String SDCARD_DB_COMMUNICATE_NEW = "chinese_conversation_v1.db";
	
	/**
	 * 8192 bytes.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 1024 * 8;
	public static final String TYPE_MP3_NAME_ = ".mp3";
	public static final String SDCARD_RECORD_FOLDER_NAME = "recorder";
	
	/**
	 * Message ids are 4 to 7 and 11 (0x0B), each distinct within this group.
	 */
	public static final int MESS_ID_CHECK_DB_ON_START_UP = 0x04;
	
	public static final int MESS_ID_GET_LIST_CATEGORY_CONVERSATION= 0x05;
	public static final int MESS_ID_GET_ALL_LIST_CONVERSATION_PHRASE= 0x06;
	public static final int MESS_ID_GET_LIST_CATEGORY_LISTENING= 0x07;
	public static final int MESS_ID_GET_ALL_LIST_LISTENING_TOPIC = 0x0B;
	
	// -------------------Score -------------
	public static final int NUM_SCORE_CORRECT= 0x05;
	/**
	 * Negative (-2), so adding it lowers a score.
	 */
	public static final int NUM_SCORE_MINUS_DAILY= -0x02;
	
	// result codes
	public static final int RST_CODE_OK = 200;
	public static final int RST_CODE_FAIL = 0x01;
	public static final int RST_CODE_CANCEL = 0x02;
	public static final int RST_CODE_CONNECTION_FAIL = 0x04;
	public static final int RST_CODE_FILE_DOWNLOAD_FAIL = 0x05;
	public static final int RST_CODE_FAIL_SDCARD = 300;
	
	// extra translate
	public static final String EXTRA_FROM_TRANSLATE = "EXTRA_FROM_TRANSLATE";
	public static final String EXTRA_TO_TRANSLATE = "EXTRA_TO_TRANSLATE";
	public static final String EXTRA_WORD_TRANSLATE = "EXTRA_WORD_TRANSLATE";
	
	// num time recoder
	public static final long NUM_TIME_RECODER = 9020;
	/**
	 * BaseActivity.displayAds prefers the rating screen once the app-ad count is above this value,
	 * that is from 3.
	 */
	public static final int NUM_ADS_APP_TO_RATING = 0x02;
	/**
	 * BaseActivity.initAds skips the interstitial for random draws below this value.
	 */
	public static final int NUM_RANDOM_ADS = 0x03;
	
	// name audio zip
	public static final String AUDIO_ZIP_FILENAME = "audio";
	
	
	public static final int NUM_DAY_ALARM_LEARN_DAILY = 0x1;
}

/*
 * Intent extra keys shared between screens. Each value equals its constant's name, so sender and
 * receiver must use the same constant, spelling included.
 */
package com.jalnotia.speakchinese.common;

public class DefMessage {
	public static final String EXTRA_CATEFORY_ENTRY = "EXTRA_CATEFORY_ENTRY";
	public static final String EXTRA_PHRASE_LIST_DATA = "EXTRA_PHRASE_LIST_DATA";
	public static final String EXTRA_PHRASE_ENTRY = "EXTRA_PHRASE_ENTRY";
	public static final String EXTRA_LISTENING_CATEGORY_POS = "EXTRA_LISTENING_CATEGORY_POS";
	public static final String EXTRA_LISTENING_CATEGORY_LIST = "EXTRA_LISTENING_CATEGORY_LIST";
	public static final String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";
	public static final String EXTRA_POSITION_PHRASE_ENTRY = "EXTRA_POSITION_PHRASE_ENTRY";
	// folder mp3
	public static final String EXTRA_MP3_FOLDER = "EXTRA_MP3_FOLDER";
	// level
	public static final String EXTRA_CATEGOEY_LEVEL = "EXTRA_CATEGOEY_LEVEL";
}

package com.jalnotia.speakchinese.awabeapp;

import java.util.ArrayList;

/**
 * The app list shared by the screens, filled by JalnotiaAppController.
 */
public class DefJalnotiaApp {
	public static ArrayList<AppEntry> appList = new ArrayList<>();
}

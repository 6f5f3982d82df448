package com.jalnotia.speakchinese.awabeapp;

import java.io.Serializable;

/**
 * One app of the "more apps" list, read from the app-list database and sent as the extra
 * "EXTRA_APP_ENTRY".
 */
public class AppEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private String strpackage;
	private String name;
	private String description;

	public String getStrpackage() {
		return strpackage;
	}

	public void setStrpackage(String strpackage) {
		this.strpackage = strpackage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

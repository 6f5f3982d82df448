/*
 * Extracts each entry of a zip file into a target folder and rejects any entry whose path resolves
 * outside that folder. A caller builds it with the zip path and destination, optionally turns on
 * copyLarge, then calls doUnzip. doUnzip returns true only if every entry was written. After the
 * first failed entry the remaining entries are skipped, and a file whose copy failed is deleted.
 */
package com.jalnotia.speakchinese.common;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class UnZipTask {
	
	static final String TAG = UnZipTask.class.getCanonicalName();
	
	Context context;
	
	final String destinationFolder;
	final String zipFilePath;
	
	/**
	 * When set, IOUtils.copyLarge is used, which counts copied bytes in a long rather than an int.
	 */
	boolean copyLarge = false;
	
	public UnZipTask(Context context, String zipFilePath,
			final String destinationFolder) {
		this.destinationFolder = destinationFolder;
		this.zipFilePath = zipFilePath;
		this.context = context;
	}
	
	public void setCopyLarge(boolean copyLarge) {
		this.copyLarge = copyLarge;
	}

	public String getDestinationPath() {
		return destinationFolder;
	}

	public boolean doUnzip() {
		return unZipFile(zipFilePath, destinationFolder);
	}

	private boolean unZipFile(String zipFile, String targetDirectory) {
		if (zipFile == null) {
			return false;
		}
		final File zFile = new File(zipFile);
		ZipFile zfile;
		// A missing, unreadable or non-zip file returns false before anything is written.
		try {
			zfile = new ZipFile(zFile);
		} catch (Exception e) {
			return false;
		}
		Enumeration<? extends ZipEntry> zList = zfile.entries();
		boolean allOk = true;
		// stop extracting after the first failed entry
		while (zList.hasMoreElements()) {
			final ZipEntry ze = zList.nextElement();
			// The loop still drains the enumeration but does no work once an entry has failed.
			if (allOk) {
				boolean res = unzipEntry(zfile, ze, targetDirectory);
				if (!res) {
					allOk = false;
				}
			}
		}
		try {
			zfile.close();
		} catch (Exception e) {
		}
		System.gc();
		return allOk;
	}
	
	// true if the file resolves to the directory itself or a path inside it
	private boolean isInsideDirectory(File file, String directory) {
		try {
			// Both paths are canonicalized so ".." segments and symbolic links are resolved.
			// Appending File.separator stops a sibling such as "/data/out2" from matching the base
			// "/data/out".
			String base = new File(directory == null ? "" : directory).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private boolean unzipEntry(ZipFile zfile, ZipEntry entry,
			String outputDir) {
		if (entry.isDirectory()) {
			final File newFolder = new File(outputDir, entry.getName());
			// A folder entry named "../x" resolves outside outputDir and fails the whole
			// extraction.
			if (!isInsideDirectory(newFolder, outputDir)) {
				return false;
			}
			if (newFolder.exists()) {
				return true;
			}
			return newFolder.mkdirs();
		}
		final File outputFile = new File(outputDir, entry.getName());
		if (!isInsideDirectory(outputFile, outputDir)) {
			return false;
		}
		// Parent folders are created here because a file entry may come before its folder entry,
		// or have none at all.
		if (!outputFile.getParentFile().exists()) {
			outputFile.getParentFile().mkdirs();
		}
		
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		
		boolean ok = false;
		
		// If the entry stream cannot be opened, inputStream stays null and the copy below throws,
		// so ok always ends as the outcome of the copy block.
		try {
			inputStream = new BufferedInputStream(zfile.getInputStream(entry), 65536);
			ok = true;
		} catch (Exception e) {
			ok = false;
		}
		
		try {
			outputStream = new BufferedOutputStream(new FileOutputStream(outputFile), 65536);
			if (copyLarge) {
				IOUtils.copyLarge(inputStream, outputStream);
			} else {
				IOUtils.copy(inputStream, outputStream);
			}
			outputStream.flush();
			ok = true;
		} catch (Exception e) {
			ok = false;
		}
		
		// Output is closed before input, and close errors are ignored.
		if(outputStream != null){
			try {
				outputStream.close();
			} catch (Exception e) {
			}
		}
		if(inputStream != null){
			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}
		if(!ok){
			outputFile.delete();
		}
		// A failed copy was deleted just above, so this normally reports false for it and true for
		// a written file.
		return outputFile.exists();
	}
}

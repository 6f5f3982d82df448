package com.jalnotia.speakchinese.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Files under the app's storage roots: the external files folder when there is one, then the
 * internal files folder, looked at in that order.
 */
public class UtilStorage {

	private static ArrayList<File> getRoots(Context context) {
		ArrayList<File> roots = new ArrayList<File>();
		File external = context.getExternalFilesDir(null);
		if (external != null) {
			roots.add(external);
		}
		roots.add(context.getFilesDir());
		return roots;
	}

	/**
	 * The existing file folder/name under the first root that has it, or null.
	 */
	public static File getCacheFile(Context context, String folder, String name) {
		for (File root : getRoots(context)) {
			File file = new File(new File(root, folder), name);
			if (file.exists()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * The folder under the first root with at least minFreeBytes usable, made when create is
	 * true, or null.
	 */
	public static File getStorageDirByMinFreeSpace(Context context, String folder, long minFreeBytes, boolean create) {
		for (File root : getRoots(context)) {
			if (root.getUsableSpace() < minFreeBytes) {
				continue;
			}
			File dir = new File(root, folder);
			if (create && !dir.isDirectory() && !dir.mkdirs()) {
				continue;
			}
			return dir;
		}
		return null;
	}

	/**
	 * The file root/folder/name in a folder with at least minFreeBytes usable (the folder is made;
	 * the file too when createFile is true), or null.
	 */
	public static File createCacheFile(Context context, long minFreeBytes, String root, String folder, String name, boolean createFile) {
		File dir = getStorageDirByMinFreeSpace(context, root + File.separator + folder, minFreeBytes, true);
		if (dir == null) {
			return null;
		}
		File file = new File(dir, name);
		if (createFile && !file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				return null;
			}
		}
		return file;
	}

	/**
	 * Copies the asset file or folder assetPath into destDir, keeping its path: assets data/x
	 * lands in destDir/data/x.
	 */
	public static void copyFileOrDir(AssetManager assets, Context context, String assetPath, String destDir) {
		try {
			String[] children = assets.list(assetPath);
			if (children == null || children.length == 0) {
				copyFile(assets, assetPath, new File(destDir, assetPath));
			} else {
				new File(destDir, assetPath).mkdirs();
				for (String child : children) {
					copyFileOrDir(assets, context, assetPath + "/" + child, destDir);
				}
			}
		} catch (IOException e) {
		}
	}

	private static void copyFile(AssetManager assets, String assetPath, File dest) throws IOException {
		InputStream in = assets.open(assetPath);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[Def.DEFAULT_BUFFER_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}

/*
 * Resolves files under one root folder or its subfolders, and empties those folders.
 */
package ru.drarovio.utilslibrary.file;

import java.io.File;

public interface FileCache {
	public File getFile(String filename);
	public void clear();
	public File getSubDirFile(String dirName, String filename);
	public void clear(String dirName);
	public File getAppDir();
}

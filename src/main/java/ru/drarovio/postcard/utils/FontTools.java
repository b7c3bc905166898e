/*
 * Indexes the .ttf files of a directory by file name without the extension, mapped to the absolute
 * path. Callers look fonts up by name or by position in that order.
 */
package ru.drarovio.postcard.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedHashMap;
import java.util.Map;

public class FontTools {
	/**
	 * Insertion order follows listFiles, which fixes the index used by get and getFontNumber.
	 */
	public final Map<String,String> fontNames = new LinkedHashMap<String, String>();
	
	public FontTools(String fontsPath) {
		File directory = new File(fontsPath);
		FilenameFilter myFileNameFilter = new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name) {
				// The suffix test is case-sensitive, so .TTF files are skipped.
				return name.endsWith(".ttf");
			}
		};
		for (File font : directory.listFiles(myFileNameFilter)) {
			String fontName = font.getName();
			fontNames.put(fontName.substring(0, fontName.lastIndexOf(".ttf")), font.getAbsolutePath());
		}
	}
	
	public int size() {
		return fontNames.size();
	}
	
	public String[] getFontNames() {
		return fontNames.keySet().toArray(new String[0]);
	}
	
	public String getFontFilePath(String FontName) {
		return fontNames.get(FontName);
	}
	
	/**
	 * Returns null when the index is past the last font.
	 */
	public String get(int number) {
		String[] names = fontNames.keySet().toArray(new String[0]);
		if(names.length > number) {
			return names[number];
		}
		else {
			return null;
		}
	}
	
	public int getFontNumber(String FontName) {
		String[] names = fontNames.keySet().toArray(new String[0]);
		// Stays -1 when no font has that name.
		int number = -1;
		for(int i = 0; i < names.length; i++) {
			if(names[i].equals(FontName)) {
				number = i;
				break;
			}
		}
		return number;
	}
	
}

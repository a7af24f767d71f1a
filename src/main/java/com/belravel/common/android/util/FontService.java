/*
 * Lets the app register custom typefaces for two families, primary and title, each in four styles,
 * held in static fields for the whole process. While none is set for a style, its getter returns a
 * system default: Typeface.DEFAULT_BOLD for bold and bold-italic, Typeface.DEFAULT for regular and
 * italic. Passing null to a setter brings that default back. Getters read the field at call time,
 * so a typeface set later reaches only later callers.
 */
package com.belravel.common.android.util;

import android.graphics.Typeface;

public class FontService {
	private static Typeface PRIMARY_BOLD = null;
	private static Typeface PRIMARY_ITALIC = null;
	private static Typeface PRIMARY_REGULAR = null;
	private static Typeface PRIMARY_BOLD_ITALIC = null;
	
	private static Typeface TITLE_BOLD = null;
	private static Typeface TITLE_ITALIC = null;
	private static Typeface TITLE_REGULAR = null;
	private static Typeface TITLE_BOLD_ITALIC = null;
	
	public static Typeface primaryBold() {
		return (PRIMARY_BOLD == null) ? Typeface.DEFAULT_BOLD : PRIMARY_BOLD;
	}
	
	public static void setPrimaryBold(Typeface font) {
		PRIMARY_BOLD = font;
	}
	
	public static Typeface primaryItalic() {
		return (PRIMARY_ITALIC == null) ? Typeface.DEFAULT : PRIMARY_ITALIC;
	}
	
	public static void setPrimaryItalic(Typeface font) {
		PRIMARY_ITALIC = font;
	}
	
	public static Typeface primaryRegular() {
		return (PRIMARY_REGULAR == null) ? Typeface.DEFAULT : PRIMARY_REGULAR;
	}
	
	public static void setPrimaryRegular(Typeface font) {
		PRIMARY_REGULAR = font;
	}
	
	/**
	 * There is no bold-italic default here; the fallback is plain bold.
	 */
	public static Typeface primaryBoldItalic() {
		return (PRIMARY_BOLD_ITALIC == null) ? Typeface.DEFAULT_BOLD : PRIMARY_BOLD_ITALIC;
	}
	
	public static void setPrimaryBoldItalic(Typeface font) {
		PRIMARY_BOLD_ITALIC = font;
	}
	
	
	public static Typeface titleBold() {
		return (TITLE_BOLD == null) ? Typeface.DEFAULT_BOLD : TITLE_BOLD;
	}
	
	public static void setTitleBold(Typeface font) {
		TITLE_BOLD = font;
	}
	
	public static Typeface titleItalic() {
		return (TITLE_ITALIC == null) ? Typeface.DEFAULT : TITLE_ITALIC;
	}
	
	public static void setTitleItalic(Typeface font) {
		TITLE_ITALIC = font;
	}
	
	public static Typeface titleRegular() {
		return (TITLE_REGULAR == null) ? Typeface.DEFAULT : TITLE_REGULAR;
	}
	
	public static void setTitleRegular(Typeface font) {
		TITLE_REGULAR = font;
	}
	
	public static Typeface titleBoldItalic() {
		return (TITLE_BOLD_ITALIC == null) ? Typeface.DEFAULT_BOLD : TITLE_BOLD_ITALIC;
	}
	
	public static void setTitleBoldItalic(Typeface font) {
		TITLE_BOLD_ITALIC = font;
	}
	
}

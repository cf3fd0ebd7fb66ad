package com.starmicronics.utility.POSPrinter;

import jpos.JposException;

/**
 * A printer font model: characters per line, character set, line spacing and the bytes that
 * select them on the printer.
 */
public interface PrinterFont {
	byte getFontSelect();

	byte getRightSideCharacterSpacing();

	int getLineChars();

	/**
	 * The setters throw JposException; each implementation decides which values it refuses.
	 */
	void setLineChars(int val) throws JposException;

	String getLineCharsList();

	int getCharacterSet();

	void setCharacterSet(int val) throws JposException;

	String getCharacterSetList() throws JposException;

	byte getCharacterSetByteCommand();

	int getDotLineSpacing();

	void setDotLineSpacing(int val) throws JposException;

	int getRecLinesToPaperCut();

	boolean getCapFontB();

	int getLineWidthDot();
}

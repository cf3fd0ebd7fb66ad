package com.starmicronics.utility.POSPrinter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import jpos.POSPrinterConst;

/**
 * What the ESC/POS and Star command classes share: the font, the rotation in force and the
 * helpers that build command lists and bitmap data.
 */
public abstract class CommandBase {
	/**
	 * The font is shared by every command this instance builds.
	 */
	protected PrinterFont	m_printerFont;
	private int	m_rotateSpecial	= POSPrinterConst.PTR_RP_NORMAL;
	private int	m_rotateBitmap	= POSPrinterConst.PTR_RP_NORMAL;

	public CommandBase(PrinterFont font) {
		m_printerFont = font;
	}

	/**
	 * The commands sent ahead of a barcode or a bitmap; none for these printers.
	 */
	protected List headerCommand() {
		// A new list each call, so callers may add to it.
		return new ArrayList();
	}

	/**
	 * Puts the elements of source at the front of target, in their order.
	 */
	protected void addArrayListElementsFirst(List source, List target) {
		// Example: source [h1, h2] and target [a] give target [h1, h2, a].
		target.addAll(0, source);
	}

	/**
	 * True where a pixel is dark enough to print: its luminance is below the middle grey.
	 */
	protected boolean convertColor2Mono(int rgb) {
		Color color = new Color(rgb);
		// Integer luma with weights 299/587/114, alpha ignored. Pure red gives 76 and prints; pure
		// green gives 149 and grey 128 give 128 or more and do not.
		return 128 > (color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114) / 1000;
	}

	public int getRotateSpecial() {
		return m_rotateSpecial;
	}

	public void setRotateSpecial(int rotation) {
		m_rotateSpecial = rotation;
	}

	public int getRotateBitmap() {
		return m_rotateBitmap;
	}

	public void setRotateBitmap(int rotation) {
		m_rotateBitmap = rotation;
	}
}

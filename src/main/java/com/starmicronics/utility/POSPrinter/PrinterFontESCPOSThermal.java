/*
 * Describes the font and line layout of an ESC/POS thermal printer for a printable width in dots,
 * building on PrinterFontESCPOS. The constructor chooses a default characters-per-line count and a
 * separate ESC/POS width from the dot width. setLineChars then moves a requested count up to one
 * of the counts that getLineCharsList reports, and getFontSelect and getRightSideCharacterSpacing
 * turn the stored count into a font number and a spacing value. The dot line spacing is clamped by
 * its setter and then divides a fixed 120 to give the lines needed before a paper cut.
 */
package com.starmicronics.utility.POSPrinter;

import jpos.JposConst;
import jpos.JposException;

public class PrinterFontESCPOSThermal extends PrinterFontESCPOS {
	/**
	 * Width used for ESC/POS output. Only the constructor sets it, and setLineChars never changes
	 * it; in each case it is below the dot width, e.g. 512 for 576.
	 */
	private int		m_dotLineWidthESCPOS	= 0;

	public PrinterFontESCPOSThermal(int dotLineWidth, boolean capFontB) {
		super(dotLineWidth, capFontB);
		// Assigned after super, so this value replaces anything the parent set; with 32,
		// getRecLinesToPaperCut gives 120 / 32 = 3.
		m_dotLineSpacing = 32;
		// Each named width gets a default count taken from its own getLineCharsList (576 gets 42,
		// 406 gets 30, 640 gets 53); any other width falls to the default case.
		switch (getLineWidthDot()) {
			case 576:
				m_lineChars = 42;
				m_dotLineWidthESCPOS = 512;
				break;
			case 406:
				m_lineChars = 30;
				m_dotLineWidthESCPOS = 360;
				break;
			case 640:
				m_lineChars = 53;
				m_dotLineWidthESCPOS = 568;
				break;
			default:
				m_lineChars = 69;
				m_dotLineWidthESCPOS = 832;
				break;
		}
	}

	/**
	 * Each chain walks ascending ranges for the current width and stores the smallest listed count
	 * not below the request, so zero or negative requests get the smallest count. On 576 dots, 44
	 * falls in (42, 46] and stores 46, while 57 throws JPOS_E_ILLEGAL. Every throw comes before
	 * any assignment, so a rejected request leaves m_lineChars as it was.
	 */
	@Override
	public void setLineChars(int val) throws JposException {
		// Rounds up to the next supported line width; values above the maximum are rejected
		if (406 == getLineWidthDot()) {
			if (val <= 22) {
				m_lineChars = 22;
			} else if ((22 < val) && (val <= 24)) {
				m_lineChars = 24;
			} else if ((24 < val) && (val <= 25)) {
				m_lineChars = 25;
			} else if ((25 < val) && (val <= 27)) {
				m_lineChars = 27;
			} else if ((27 < val) && (val <= 30)) {
				m_lineChars = 30;
			} else if ((30 < val) && (val <= 32)) {
				m_lineChars = 32;
			} else if ((32 < val) && (val <= 36)) {
				m_lineChars = 36;
			} else if ((36 < val) && (val <= 40)) {
				m_lineChars = 40;
			} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}
		} else if (408 == getLineWidthDot()) {
			// For 408 dots, counts up to 34 are always allowed; anything higher throws unless
			// getCapFontB() is true, and only then are the ranges up to 45 tried.
			if (val <= 25) {
				m_lineChars = 25;
			} else if ((25 < val) && (val <= 27)) {
				m_lineChars = 27;
			} else if ((27 < val) && (val <= 29)) {
				m_lineChars = 29;
			} else if ((29 < val) && (val <= 31)) {
				m_lineChars = 31;
			} else if ((31 < val) && (val <= 34)) {
				m_lineChars = 34;
			} else if (true != getCapFontB()) {
				// wider settings need Font B
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			} else if ((34 < val) && (val <= 37)) {
				m_lineChars = 37;
			} else if ((37 < val) && (val <= 40)) {
				m_lineChars = 40;
			} else if ((40 < val) && (val <= 45)) {
				m_lineChars = 45;
			} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}
		} else if (576 == getLineWidthDot()) {
			if (val <= 32) {
				m_lineChars = 32;
			} else if ((32 < val) && (val <= 34)) {
				m_lineChars = 34;
			} else if ((34 < val) && (val <= 36)) {
				m_lineChars = 36;
			} else if ((36 < val) && (val <= 39)) {
				m_lineChars = 39;
			} else if ((39 < val) && (val <= 42)) {
				m_lineChars = 42;
			} else if ((42 < val) && (val <= 46)) {
				m_lineChars = 46;
			} else if ((46 < val) && (val <= 51)) {
				m_lineChars = 51;
			} else if ((51 < val) && (val <= 56)) {
				m_lineChars = 56;
			} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}
		} else if (640 == getLineWidthDot()) {
			// 640 dots follows the same pattern: up to 53 always, and 58 to 71 only with
			// getCapFontB().
			if (val <= 40) {
				m_lineChars = 40;
			} else if ((40 < val) && (val <= 42)) {
				m_lineChars = 42;
			} else if ((42 < val) && (val <= 45)) {
				m_lineChars = 45;
			} else if ((45 < val) && (val <= 49)) {
				m_lineChars = 49;
			} else if ((49 < val) && (val <= 53)) {
				m_lineChars = 53;
			} else if (true != getCapFontB()) {
				// wider settings need Font B
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			} else if ((53 < val) && (val <= 58)) {
				m_lineChars = 58;
			} else if ((58 < val) && (val <= 64)) {
				m_lineChars = 64;
			} else if ((64 < val) && (val <= 71)) {
				m_lineChars = 71;
			} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}
		} else {
			// Any other width uses the widest table, 46 to 92, with no Font B check.
			if (val <= 46) {
				m_lineChars = 46;
			} else if ((46 < val) && (val <= 48)) {
				m_lineChars = 48;
			} else if ((48 < val) && (val <= 52)) {
				m_lineChars = 52;
			} else if ((52 < val) && (val <= 55)) {
				m_lineChars = 55;
			} else if ((55 < val) && (val <= 59)) {
				m_lineChars = 59;
			} else if ((59 < val) && (val <= 64)) {
				m_lineChars = 64;
			} else if ((64 < val) && (val <= 69)) {
				m_lineChars = 69;
			} else if ((69 < val) && (val <= 75)) {
				m_lineChars = 75;
			} else if ((75 < val) && (val <= 83)) {
				m_lineChars = 83;
			} else if ((83 < val) && (val <= 92)) {
				m_lineChars = 92;
			} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}
		}
	}

	/**
	 * Returns the counts that setLineChars can store for the current width, in the order of its
	 * ranges; for 408 and 640 dots the list stops at the last Font A count when getCapFontB() is
	 * false, which is where setLineChars starts throwing.
	 */
	@Override
	public String getLineCharsList() {
		if (406 == getLineWidthDot()) {
			return "22,24,25,27,30,32,36,40";// < Font A・B >
		} else if (408 == getLineWidthDot()) {
			// < Font A >
			if (true == getCapFontB()) {
				return "25,27,29,31,34,37,40,45";// < Font A・B >
			}
			return "25,27,29,31,34";
		} else if (576 == getLineWidthDot()) {
			return "32,34,36,39,42,46,51,56";// < Font A・B >
		} else if (640 == getLineWidthDot()) {
			// < Font A >
			if (true == getCapFontB()) {
				return "40,42,45,49,53,58,64,71";// < Font A・B >
			}
			return "40,42,45,49,53";
		} else {
			return "46,48,52,55,59,64,69,75,83,92";
		}
	}

	/**
	 * DotLineSpacingによって、RecLinesToPaperCutを上書き
	 */
	@Override
	public void setDotLineSpacing(int val) throws JposException {
		// 24以下の場合は24を指定
		if (24 >= val) {
			m_dotLineSpacing = 24;
		} else if (100 <= val) {
			// 120より大きい時は RecLinesToPaperCutが0になってしまうため
			m_dotLineSpacing = 100;
		} else {
			m_dotLineSpacing = val;
		}
	}

	/**
	 * Integer division. The clamp in setDotLineSpacing keeps the divisor between 24 and 100, so
	 * the result runs from 120 / 24 = 5 down to 120 / 100 = 1; a spacing of 50 gives 2.
	 */
	@Override
	public int getRecLinesToPaperCut() {
		return 120 / m_dotLineSpacing;
	}

	/**
	 * Returns 0 for the lower counts of each width and 1 for the upper ones; for 408 and 640 dots,
	 * the counts that return 1 are exactly those setLineChars allows only with Font B. A count not
	 * in the table returns 0.
	 */
	@Override
	public byte getFontSelect() {
		if (406 == getLineWidthDot()) {
			switch (m_lineChars) {
				case 22:
				case 24:
				case 25:
				case 27:
				case 30:
					return 0;
				case 32:
				case 36:
				case 40:
					return 1;
			}
			return 0;
		} else if (408 == getLineWidthDot()) {
			switch (m_lineChars) {
				case 25:
				case 27:
				case 29:
				case 31:
				case 34:
					return 0;
				case 37:
				case 40:
				case 45:
					return 1;
			}
			return 0;
		} else if (576 == getLineWidthDot()) {
			switch (m_lineChars) {
				case 32:
				case 34:
				case 36:
				case 39:
				case 42:
					return 0;
				case 46:
				case 51:
				case 56:
					return 1;
			}
			return 0;
		} else if (640 == getLineWidthDot()) {
			switch (m_lineChars) {
				case 40:
				case 42:
				case 45:
				case 49:
				case 53:
					return 0;
				case 58:
				case 64:
				case 71:
					return 1;
			}
			return 0;
		} else {
			switch (m_lineChars) {
				case 46:
				case 48:
				case 52:
				case 55:
				case 59:
				case 64:
				case 69:
					return 0;
				case 75:
				case 83:
				case 92:
					return 1;
			}
			return 0;
		}
	}

	/**
	 * Within each font the value drops by one per step up the count list and reaches 0 at that
	 * font's largest count, so fewer characters get more spacing; on 576 dots, 32 gives 4 and 42
	 * gives 0, then 46 starts again at 2.
	 */
	@Override
	public byte getRightSideCharacterSpacing() {
		if (406 == getLineWidthDot()) {
			switch (m_lineChars) {
				case 22:
					return 4;
				case 24:
					return 3;
				case 25:
					return 2;
				case 27:
					return 1;
				case 30:
					return 0;
				case 32:
					return 2;
				case 36:
					return 1;
				case 40:
					return 0;
			}
			return 0;
		} else if (408 == getLineWidthDot()) {
			switch (m_lineChars) {
				case 25:
					return 4;
				case 27:
					return 3;
				case 29:
					return 2;
				case 31:
					return 1;
				case 34:
					return 0;
			}
			// The Font B counts for 408 dots match only when getCapFontB() is true; otherwise they
			// leave the branch and reach the final return 0.
			if (true == getCapFontB()) {
				switch (m_lineChars) {
					case 37:
						return 2;
					case 40:
						return 1;
					case 45:
						return 0;
				}
			}
		} else if (576 == getLineWidthDot()) {
			switch (m_lineChars) {
				case 32:
					return 4;
				case 34:
					return 3;
				case 36:
					return 2;
				case 39:
					return 1;
				case 42:
					return 0;
				case 46:
					return 2;
				case 51:
					return 1;
				case 56:
					return 0;
			}
			return 0;
		} else if (640 == getLineWidthDot()) {
			switch (m_lineChars) {
				case 40:
					return 4;
				case 42:
					return 3;
				case 45:
					return 2;
				case 49:
					return 1;
				case 53:
					return 0;
			}
			if (true == getCapFontB()) {
				switch (m_lineChars) {
					case 58:
						return 2;
					case 64:
						return 1;
					case 71:
						return 0;
				}
			}
			return 0;
		} else {
			switch (m_lineChars) {
				case 46:
					return 6;
				case 48:
					return 5;
				case 52:
					return 4;
				case 55:
					return 3;
				case 59:
					return 2;
				case 64:
					return 1;
				case 69:
					return 0;
				case 75:
					return 2;
				case 83:
					return 1;
				case 92:
					return 0;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Returns the ESC/POS width fixed in the constructor, not getLineWidthDot().
	 */
	public int getLineWidthDotESCPOS() {
		return m_dotLineWidthESCPOS;
	}
}

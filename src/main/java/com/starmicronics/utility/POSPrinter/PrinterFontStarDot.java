/*
 * Supplies the line layout of a Star printer for a width in dots, always with Font B enabled. The
 * constructor sets a default characters-per-line count for the width, and setLineChars moves
 * requests up to an entry of getLineCharsList. getFontSelect and getRightSideCharacterSpacing then
 * read the stored count back as a font byte and a spacing value, and the two use the same groups
 * of counts. The dot line spacing is clamped to 9 to 85 and divides 56 to give the lines needed
 * before a paper cut.
 */
package com.starmicronics.utility.POSPrinter;

import jpos.JposConst;
import jpos.JposException;

public class PrinterFontStarDot extends PrinterFontStar {
	/**
	 * With the default 12, getRecLinesToPaperCut gives 56 / 12 = 4.
	 */
	private int	m_dotLineSpacing		= 12;

	public PrinterFontStarDot(int dotLineWidth) {
		// Passes true, so getCapFontB() reports Font B for every instance of this class.
		super(dotLineWidth, true);
		// Each default is the largest entry in that width's list, e.g. 210 gets 42 and 150 gets
		// 30; any other width gets 60, the top of the widest list.
		switch (dotLineWidth) {
		case 210:
			m_lineChars = 42;
			break;
		case 200:
			m_lineChars = 40;
			break;
		case 160:
			m_lineChars = 32;
			break;
		case 150:
			m_lineChars = 30;
			break;
		default:
			m_lineChars = 60;
			break;
		}
	}

	/**
	 * Walks ascending ranges for the current width and stores the smallest listed count not below
	 * the request, so zero or negative requests get the smallest count; on 200 dots, 24 falls in
	 * (23, 25] and stores 25. A request above the maximum first stores the maximum and then throws
	 * JPOS_E_ILLEGAL, so a caller that catches the exception keeps the widest count; 41 on 200
	 * dots leaves 40.
	 */
	@Override
	public void setLineChars(int val) throws JposException {

		if (150 == getLineWidthDot()) {
			if (val <= 14) {
				m_lineChars = 14;
			} else if ((14 < val) && (val <= 15)) {
				m_lineChars = 15;
			} else if ((15 < val) && (val <= 16)) {
				m_lineChars = 16;
			} else if ((16 < val) && (val <= 17)) {
				m_lineChars = 17;
			} else if ((17 < val) && (val <= 18)) {
				m_lineChars = 18;
			} else if ((18 < val) && (val <= 20)) {
				m_lineChars = 20;
			} else if ((20 < val) && (val <= 21)) {
				m_lineChars = 21;
			} else if ((21 < val) && (val <= 23)) {
				m_lineChars = 23;
			} else if ((23 < val) && (val <= 25)) {
				m_lineChars = 25;
			} else if ((25 < val) && (val <= 27)) {
				m_lineChars = 27;
			} else if ((27 < val) && (val <= 30)) {
				m_lineChars = 30;
			} else {
				// Set before the throw, so the count stays valid for this width even though the
				// request failed.
				m_lineChars = 30;
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}
		} else if (160 == getLineWidthDot()) {
			if (val <= 15) {
				m_lineChars = 15;
			} else if ((15 < val) && (val <= 16)) {
				m_lineChars = 16;
			} else if ((16 < val) && (val <= 17)) {
				m_lineChars = 17;
			} else if ((17 < val) && (val <= 18)) {
				m_lineChars = 18;
			} else if ((18 < val) && (val <= 20)) {
				m_lineChars = 20;
			} else if ((20 < val) && (val <= 21)) {
				m_lineChars = 21;
			} else if ((21 < val) && (val <= 22)) {
				m_lineChars = 22;
			} else if ((22 < val) && (val <= 24)) {
				m_lineChars = 24;
			} else if ((24 < val) && (val <= 26)) {
				m_lineChars = 26;
			} else if ((26 < val) && (val <= 29)) {
				m_lineChars = 29;
			} else if ((29 < val) && (val <= 32)) {
				m_lineChars = 32;
			} else {
				m_lineChars = 32;
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}
		} else {
			// 200 and 210 dots are checked inside this branch; any other width uses the 25 to 60
			// table.
			if (200 == getLineWidthDot()) {
				if (val <= 19) {
					m_lineChars = 19;
				} else if ((19 < val) && (val <= 20)) {
					m_lineChars = 20;
				} else if ((20 < val) && (val <= 21)) {
					m_lineChars = 21;
				} else if ((21 < val) && (val <= 22)) {
					m_lineChars = 22;
				} else if ((22 < val) && (val <= 23)) {
					m_lineChars = 23;
				} else if ((23 < val) && (val <= 25)) {
					m_lineChars = 25;
				} else if ((25 < val) && (val <= 26)) {
					m_lineChars = 26;
				} else if ((26 < val) && (val <= 28)) {
					m_lineChars = 28;
				} else if ((28 < val) && (val <= 30)) {
					m_lineChars = 30;
				} else if ((30 < val) && (val <= 33)) {
					m_lineChars = 33;
				} else if ((33 < val) && (val <= 36)) {
					m_lineChars = 36;
				} else if ((36 < val) && (val <= 40)) {
					m_lineChars = 40;
				} else {
					m_lineChars = 40;
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
				}
			} else if (210 == getLineWidthDot()) {
				if (val <= 20) {
					m_lineChars = 20;
				} else if ((20 < val) && (val <= 21)) {
					m_lineChars = 21;
				} else if ((21 < val) && (val <= 22)) {
					m_lineChars = 22;
				} else if ((22 < val) && (val <= 23)) {
					m_lineChars = 23;
				} else if ((23 < val) && (val <= 24)) {
					m_lineChars = 24;
				} else if ((24 < val) && (val <= 26)) {
					m_lineChars = 26;
				} else if ((26 < val) && (val <= 28)) {
					m_lineChars = 28;
				} else if ((28 < val) && (val <= 30)) {
					m_lineChars = 30;
				} else if ((30 < val) && (val <= 32)) {
					m_lineChars = 32;
				} else if ((32 < val) && (val <= 35)) {
					m_lineChars = 35;
				} else if ((35 < val) && (val <= 38)) {
					m_lineChars = 38;
				} else if ((38 < val) && (val <= 42)) {
					m_lineChars = 42;
				} else {
					m_lineChars = 42;
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
				}
			} else {
				if (val <= 25) {
					m_lineChars = 25;
				} else if ((25 < val) && (val <= 27)) {
					m_lineChars = 27;
				} else if ((27 < val) && (val <= 28)) {
					m_lineChars = 28;
				} else if ((28 < val) && (val <= 30)) {
					m_lineChars = 30;
				} else if ((30 < val) && (val <= 31)) {
					m_lineChars = 31;
				} else if ((31 < val) && (val <= 33)) {
					m_lineChars = 33;
				} else if ((33 < val) && (val <= 36)) {
					m_lineChars = 36;
				} else if ((36 < val) && (val <= 38)) {
					m_lineChars = 38;
				} else if ((38 < val) && (val <= 41)) {
					m_lineChars = 41;
				} else if ((41 < val) && (val <= 45)) {
					m_lineChars = 45;
				} else if ((45 < val) && (val <= 49)) {
					m_lineChars = 49;
				} else if ((49 < val) && (val <= 54)) {
					m_lineChars = 54;
				} else if ((54 < val) && (val <= 60)) {
					m_lineChars = 60;
				} else {
					m_lineChars = 60;
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
				}
			}
		}
	}

	/**
	 * Lists the counts that setLineChars can store, in ascending order and matching its ranges;
	 * widths other than the four named ones share the last list.
	 */
	@Override
	public String getLineCharsList() {
		if (150 == getLineWidthDot()) {
			return "14,15,16,17,18,20,21,23,25,27,30";
		} else if (160 == getLineWidthDot()) {
			return "15,16,17,18,20,21,22,24,26,29,32";
		} else if (200 == getLineWidthDot()) {
			return "19,20,21,22,23,25,26,28,30,33,36,40";
		} else if (210 == getLineWidthDot()) {
			return "20,21,22,23,24,26,28,30,32,35,38,42";
		}
		return "25,27,28,30,31,33,36,38,41,45,49,54,60";
	}

	@Override
	public int getDotLineSpacing() {
		return m_dotLineSpacing;
	}

	/**
	 * DotLineSpacingによって、RecLinesToPaperCutを上書き
	 */
	@Override
	public void setDotLineSpacing(int val) throws JposException {
		// Clamps rather than rejects, so this setter never throws; 5 becomes 9 and 90 becomes 85.
		if (9 > val) {
			m_dotLineSpacing = 9;
		} else if (85 < val) {
			m_dotLineSpacing = 85;
		} else {
			m_dotLineSpacing = val;
		}
	}

	/**
	 * Integer division: 9 gives 6 lines, 12 gives 4 and 20 gives 2.
	 */
	@Override
	public int getRecLinesToPaperCut() {
		return 56 / m_dotLineSpacing;
	}

	/**
	 * Each width's list splits into three consecutive groups, which return 0x3A, 0x50 and 0x4D
	 * from the smallest counts to the largest; on 200 dots the groups are 19 to 22, 23 to 33 and
	 * 36 to 40. A count outside the table leaves the switch and gets 0x4D from the final return.
	 */
	@Override
	public byte getFontSelect() {
		if (150 == getLineWidthDot()) {
			switch (m_lineChars) {
			case 14:
			case 15:
			case 16:
				return 0x3A;
			case 17:
			case 18:
			case 20:
			case 21:
			case 23:
			case 25:
				return 0x50;
			case 27:
			case 30:
				return 0x4D;
			}
		} else if (160 == getLineWidthDot()) {
			switch (m_lineChars) {
			case 15:
			case 16:
			case 17:
				return 0x3A;
			case 18:
			case 20:
			case 21:
			case 22:
			case 24:
			case 26:
				return 0x50;
			case 29:
			case 32:
				return 0x4D;
			}
		} else if (200 == getLineWidthDot()) {
			switch (m_lineChars) {
			case 19:
			case 20:
			case 21:
			case 22:
				return 0x3A;
			case 23:
			case 25:
			case 26:
			case 28:
			case 30:
			case 33:
				return 0x50;
			case 36:
			case 40:
				return 0x4D;
			}
		} else if (210 == getLineWidthDot()) {
			switch (m_lineChars) {
			case 20:
			case 21:
			case 22:
			case 23:
				return 0x3A;
			case 24:
			case 26:
			case 28:
			case 30:
			case 32:
			case 35:
				return 0x50;
			case 38:
			case 42:
				return 0x4D;
			}
		} else {
			switch (m_lineChars) {
			case 25:
			case 27:
			case 28:
			case 30:
				return 0x3A;
			case 31:
			case 33:
			case 36:
			case 38:
			case 41:
			case 45:
				return 0x50;
			case 49:
			case 54:
			case 60:
				return 0x4D;
			}
		}
		return 0x4D;
	}

	/**
	 * The values start again at each group boundary used by getFontSelect, fall as the count rises
	 * and reach 0 at each group's largest count. On 200 dots, 19 to 22 give 3, 2, 1, 0, then 23 to
	 * 33 give 5 down to 0, then 36 and 40 give 1 and 0. Unmatched counts return 0.
	 */
	@Override
	public byte getRightSideCharacterSpacing() {
		if (150 == getLineWidthDot()) {
			switch (m_lineChars) {
			case 14:
				return 3;
			case 15:
				return 2;
			case 16:
				return 0;
			case 17:
				return 5;
			case 18:
				return 4;
			case 20:
				return 3;
			case 21:
				return 2;
			case 23:
				return 1;
			case 25:
				return 0;
			case 27:
				return 1;
			case 30:
				return 0;
			}
		} else if (160 == getLineWidthDot()) {
			switch (m_lineChars) {
			case 15:
				return 3;
			case 16:
				return 2;
			case 17:
				return 0;
			case 18:
				return 5;
			case 20:
				return 4;
			case 21:
				return 3;
			case 22:
				return 2;
			case 24:
				return 1;
			case 26:
				return 0;
			case 29:
				return 1;
			case 32:
				return 0;
			}
		} else if (200 == getLineWidthDot()) {
			switch (m_lineChars) {
			case 19:
				return 3;
			case 20:
				return 2;
			case 21:
				return 1;
			case 22:
				return 0;
			case 23:
				return 5;
			case 25:
				return 4;
			case 26:
				return 3;
			case 28:
				return 2;
			case 30:
				return 1;
			case 33:
				return 0;
			case 36:
				return 1;
			case 40:
				return 0;
			}
		} else if (210 == getLineWidthDot()) {
			switch (m_lineChars) {
			case 20:
				return 3;
			case 21:
				return 2;
			case 22:
				return 1;
			case 23:
				return 0;
			case 24:
				return 5;
			case 26:
				return 4;
			case 28:
				return 3;
			case 30:
				return 2;
			case 32:
				return 1;
			case 35:
				return 0;
			case 38:
				return 1;
			case 42:
				return 0;
			}
		} else {
			switch (m_lineChars) {
			case 25:
				return 3;
			case 27:
				return 2;
			case 28:
				return 1;
			case 30:
				return 0;
			case 31:
				return 5;
			case 33:
				return 4;
			case 36:
				return 3;
			case 38:
				return 2;
			case 41:
				return 1;
			case 45:
				return 0;
			case 49:
				return 2;
			case 54:
				return 1;
			case 60:
				return 0;
			}
		}
		return 0;
	}
}

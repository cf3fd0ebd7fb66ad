/*
 * Base for Star printer font settings. It stores the printable width in dots, whether Font B is
 * available, the current characters per line and the chosen character set, and leaves the
 * line-count rules, font selection and dot line spacing to subclasses. setCharacterSet turns a
 * code page number into the command byte that getCharacterSetByteCommand returns.
 */
package com.starmicronics.utility.POSPrinter;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public abstract class PrinterFontStar implements PrinterFont {
	private boolean	m_capFontB		= true;
	/**
	 * Protected so that subclass constructors and setLineChars can write it directly; getLineChars
	 * only reads it.
	 */
	protected int	m_lineChars		= 0;

	private int	m_dotLineWidth		= 0;
	private int	m_characterSet		= POSPrinterConst.PTR_CS_ASCII;
	private byte	m_characterSetByteCommand	= 0x20;

	public PrinterFontStar(int dotLineWidth, boolean capFontB) {
		m_dotLineWidth = dotLineWidth;
		m_capFontB = capFontB;
	}

	@Override
	public abstract byte getFontSelect();

	@Override
	public abstract byte getRightSideCharacterSpacing();

	@Override
	public int getLineChars() {
		return m_lineChars;
	}

	@Override
	public abstract void setLineChars(int val) throws JposException;

	@Override
	public abstract String getLineCharsList();

	@Override
	public int getCharacterSet() {
		return m_characterSet;
	}

	/**
	 * Maps each supported code page number to a command byte, with PTR_CS_ANSI and 1252 sharing
	 * 0x20. An unsupported value throws JPOS_E_ILLEGAL from the default case before either field
	 * is written, so the previous set and its byte stay in effect.
	 */
	@Override
	public void setCharacterSet(int val) throws JposException {
		switch (val) {
			case POSPrinterConst.PTR_CS_ASCII:
				m_characterSetByteCommand = 0x00;
				break;
			case POSPrinterConst.PTR_CS_ANSI:
				m_characterSetByteCommand = 0x20;
				break;
			case 1252:
				m_characterSetByteCommand = 0x20;
				break;
			case 1250:
				m_characterSetByteCommand = 0x21;
				break;
			case 1251:
				m_characterSetByteCommand = 0x22;
				break;
			case 437:
				m_characterSetByteCommand = 0x01;
				break;
			case 858:
				m_characterSetByteCommand = 0x04;
				break;
			case 852:
				m_characterSetByteCommand = 0x05;
				break;
			case 860:
				m_characterSetByteCommand = 0x06;
				break;
			case 861:
				m_characterSetByteCommand = 0x07;
				break;
			case 863:
				m_characterSetByteCommand = 0x08;
				break;
			case 865:
				m_characterSetByteCommand = 0x09;
				break;
			case 866:
				m_characterSetByteCommand = 0x0A;
				break;
			case 855:
				m_characterSetByteCommand = 0x0B;
				break;
			case 857:
				m_characterSetByteCommand = 0x0C;
				break;
			case 862:
				m_characterSetByteCommand = 0x0D;
				break;
			case 864:
				m_characterSetByteCommand = 0x0E;
				break;
			case 737:
				m_characterSetByteCommand = 0x0F;
				break;
			case 869:
				m_characterSetByteCommand = 0x11;
				break;
			case 928:
				m_characterSetByteCommand = 0x12;
				break;
			case 874:
				m_characterSetByteCommand = 0x15;
				break;
			case 932:
				m_characterSetByteCommand = 0x02;
				break;
			default:
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified character set is not supported.");
		}
		// Stored only after the switch has chosen a byte, so the set and its byte change together.
		m_characterSet = val;
	}

	/**
	 * A fixed list, the same for every width and Font B setting.
	 */
	@Override
	public String getCharacterSetList() throws JposException {
		return "437,737,852,855,857,858,860,861,862,863,864,865,866,869,874,928,932,998,999,1250,1251,1252";
	}

	@Override
	public byte getCharacterSetByteCommand() {
		return m_characterSetByteCommand;
	}

	@Override
	public abstract int getDotLineSpacing();

	@Override
	public abstract void setDotLineSpacing(int val) throws JposException;

	@Override
	public abstract int getRecLinesToPaperCut();

	@Override
	public boolean getCapFontB() {
		return m_capFontB;
	}

	@Override
	public int getLineWidthDot() {
		return m_dotLineWidth;
	}
}

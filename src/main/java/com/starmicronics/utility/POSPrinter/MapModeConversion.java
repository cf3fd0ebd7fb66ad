package com.starmicronics.utility.POSPrinter;

import jpos.POSPrinterConst;

/**
 * Converts lengths given in a JavaPOS map mode into printer dots.
 */
public class MapModeConversion {
	private int	m_mapMode;
	/**
	 * Only the vertical resolution is kept, so only heights are converted.
	 */
	private int	m_dotsPerInchY;

	/**
	 * @param mapMode PTR_MM_DOTS, PTR_MM_TWIP, PTR_MM_ENGLISH or PTR_MM_METRIC.
	 * @param dotsPerInchY The printer's vertical resolution in dots per inch.
	 */
	public MapModeConversion(int mapMode, int dotsPerInchY) {
		m_mapMode = mapMode;
		m_dotsPerInchY = dotsPerInchY;
	}

	/**
	 * Converts a vertical length in the map mode to dots, rounded to the nearest dot.
	 */
	public int mapModeToDotHeight(int val) {
		// One inch in any unit converts to the resolution: 1440 twips, 1000 English or 2540 metric
		// units all give 203 dots at 203 dpi.
		switch (m_mapMode) {
			case POSPrinterConst.PTR_MM_TWIPS:		// 1/1440 inch
				// Multiplying as a double avoids int overflow. A half rounds up, so -2.5 gives -2.
				return (int) Math.round((double) val * m_dotsPerInchY / 1440);
			case POSPrinterConst.PTR_MM_ENGLISH:	// 0.001 inch
				return (int) Math.round((double) val * m_dotsPerInchY / 1000);
			case POSPrinterConst.PTR_MM_METRIC:		// 0.01 mm
				return (int) Math.round((double) val * m_dotsPerInchY / 2540);
			// Any mode not listed is taken as dots and returned unchanged.
			default:								// PTR_MM_DOTS
				return val;
		}
	}
}

/*
 * Tests that the PrinterFont classes for ESC/POS thermal, ESC/POS dot and Star dot printers keep
 * their line-character counts, font choice, character sets and line spacing inside the ranges they
 * advertise. The tests also check that MapModeConversion turns each JavaPOS map mode into dots.
 * Setters round or clamp some values and refuse others with 106, and the getters then show what
 * the font state became.
 */
package com.starmicronics.utility.POSPrinter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import jpos.JposException;
import jpos.POSPrinterConst;

class PrinterFontTest {

    /**
     * Builds new instances on each call because the tests change the fonts they are given. The
     * ESC/POS thermal ones vary in line width in dots and in whether font B is allowed.
     */
    static PrinterFont[] fonts() {
        return new PrinterFont[] {
            new PrinterFontESCPOSThermal(406, true), new PrinterFontESCPOSThermal(408, true),
            new PrinterFontESCPOSThermal(408, false), new PrinterFontESCPOSThermal(576, true),
            new PrinterFontESCPOSThermal(640, true), new PrinterFontESCPOSThermal(640, false),
            new PrinterFontESCPOSThermal(832, true),
            new PrinterFontESCPOSDot(150), new PrinterFontESCPOSDot(160), new PrinterFontESCPOSDot(200),
            new PrinterFontESCPOSDot(210), new PrinterFontESCPOSDot(300),
            new PrinterFontStarDot(150), new PrinterFontStarDot(160), new PrinterFontStarDot(200),
            new PrinterFontStarDot(210), new PrinterFontStarDot(300),
        };
    }

    @Test
    void eachLineCharsListMatchesWhatSetLineCharsRoundsTo() throws JposException {
        for (PrinterFont font : fonts()) {
            String list = font.getLineCharsList();
            String where = font.getClass().getSimpleName() + " " + font.getLineWidthDot() + " " + font.getCapFontB();
            int previous = 0;
            // The list is read in order, and each request for previous + 1 must round up to the
            // next listed count. For a list "10,20", asking for 11 must give 20. Because previous
            // starts at 0, asking for 1 gives the first entry.
            for (String item : list.split(",")) {
                int count = Integer.parseInt(item);
                font.setLineChars(count);
                assertEquals(count, font.getLineChars(), where);
                font.setLineChars(previous + 1);
                assertEquals(count, font.getLineChars(), where);
                previous = count;
            }
            // Copied into an effectively final variable so the lambda can use it.
            int widest = previous;
            assertEquals(106, assertThrows(JposException.class, () -> font.setLineChars(widest + 1), where).getErrorCode());
        }
    }

    @Test
    void fontBIsRefusedWithoutTheCapability() throws JposException {
        PrinterFont fontA = new PrinterFontESCPOSThermal(640, false);
        // A 640-dot line without font B starts at 53 characters, so 58 is more than font A can
        // fit.
        assertEquals(53, fontA.getLineChars());
        assertEquals(106, assertThrows(JposException.class, () -> fontA.setLineChars(58)).getErrorCode());
        assertEquals(0, fontA.getFontSelect());

        PrinterFont fontB = new PrinterFontESCPOSThermal(640, true);
        // With font B allowed, 58 characters switch to font 1 with spacing 2. Going back to 42
        // restores font 0 with spacing 3.
        fontB.setLineChars(58);
        assertEquals(1, fontB.getFontSelect());
        assertEquals(2, fontB.getRightSideCharacterSpacing());
        fontB.setLineChars(42);
        assertEquals(0, fontB.getFontSelect());
        assertEquals(3, fontB.getRightSideCharacterSpacing());
    }

    @Test
    void eachListedCharacterSetIsAcceptedAndOthersRefused() throws JposException {
        for (PrinterFont font : new PrinterFont[] {new PrinterFontESCPOSThermal(576, true), new PrinterFontStarDot(200)}) {
            for (String item : font.getCharacterSetList().split(",")) {
                font.setCharacterSet(Integer.parseInt(item));
                assertEquals(Integer.parseInt(item), font.getCharacterSet());
            }
            font.setCharacterSet(1252);
            // The refused code page leaves the previous setting, 1252, in place.
            assertEquals(106, assertThrows(JposException.class, () -> font.setCharacterSet(1253)).getErrorCode());
            assertEquals(1252, font.getCharacterSet());
        }
        PrinterFont escpos = new PrinterFontESCPOSDot(200);
        escpos.setCharacterSet(858);
        // The same code page 858 maps to a different byte for each printer family.
        assertEquals(19, escpos.getCharacterSetByteCommand());
        PrinterFont star = new PrinterFontStarDot(200);
        star.setCharacterSet(858);
        assertEquals(4, star.getCharacterSetByteCommand());
    }

    @Test
    void dotLineSpacingIsClampedAndSetsTheLinesToPaperCut() throws JposException {
        PrinterFont thermal = new PrinterFontESCPOSThermal(576, true);
        assertEquals(3, thermal.getRecLinesToPaperCut());
        thermal.setDotLineSpacing(10);
        // Spacing 10 is raised to the thermal minimum of 24, and the lines to the cutter rise from
        // 3 to 5. A spacing of 150 then needs only one line.
        assertEquals(24, thermal.getDotLineSpacing());
        assertEquals(5, thermal.getRecLinesToPaperCut());
        thermal.setDotLineSpacing(150);
        assertEquals(1, thermal.getRecLinesToPaperCut());

        PrinterFont dot = new PrinterFontESCPOSDot(200);
        dot.setDotLineSpacing(100);
        // 100 is lowered to the dot printer maximum of 85, and this font reports 0 lines to the
        // cutter.
        assertEquals(85, dot.getDotLineSpacing());
        assertEquals(0, dot.getRecLinesToPaperCut());

        PrinterFont star = new PrinterFontStarDot(200);
        assertEquals(4, star.getRecLinesToPaperCut());
        star.setDotLineSpacing(1);
        assertEquals(6, star.getRecLinesToPaperCut());
    }

    @Test
    void fontSelectAndRightSideSpacingFollowTheLineChars() throws JposException {
        PrinterFont star = new PrinterFontStarDot(150);
        star.setLineChars(15);
        // On the 150 Star font, 15, 19 and 30 characters each select a different font byte.
        assertEquals(0x3a, star.getFontSelect());
        star.setLineChars(19);
        assertEquals(0x50, star.getFontSelect());
        star.setLineChars(30);
        assertEquals(0x4d, star.getFontSelect());

        PrinterFont dot = new PrinterFontESCPOSDot(300);
        dot.setLineChars(31);
        assertEquals(5, dot.getRightSideCharacterSpacing());
        dot.setLineChars(50);
        assertEquals(1, dot.getFontSelect());
        assertEquals(1, dot.getRightSideCharacterSpacing());
    }

    @Test
    void mapModeConversionTurnsEachMapModeIntoDots() {
        assertEquals(100, new MapModeConversion(POSPrinterConst.PTR_MM_DOTS, 203).mapModeToDotHeight(100));
        // Twips are 1440 per inch, English units 1/1000 inch and metric units 1/100 mm, so one
        // inch in each gives 203 dots.
        assertEquals(203, new MapModeConversion(POSPrinterConst.PTR_MM_TWIPS, 203).mapModeToDotHeight(1440));
        assertEquals(203, new MapModeConversion(POSPrinterConst.PTR_MM_ENGLISH, 203).mapModeToDotHeight(1000));
        assertEquals(203, new MapModeConversion(POSPrinterConst.PTR_MM_METRIC, 203).mapModeToDotHeight(2540));
        // 100 metric units is 1 mm, or 203 × 100 / 2540 ≈ 7.99 dots. The result 8 shows the value
        // is not cut down to 7.
        assertEquals(8, new MapModeConversion(POSPrinterConst.PTR_MM_METRIC, 203).mapModeToDotHeight(100));
    }
}

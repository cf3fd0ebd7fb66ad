/*
 * Tests that CommandESCPOSThermal turns JavaPOS printer requests (bar codes, bitmaps, character
 * size, underline, feeds and initialization) into ESC/POS byte commands, and that it refuses bad
 * arguments with error code 106, the JavaPOS illegal-argument code. Every test uses one builder
 * set up for a 576-dot line with font B allowed, metric map mode at 203 dots per inch, and an
 * empty config entry. The builder keeps rotation, size and underline between calls, so some
 * assertions depend on the calls made before them. Most commands are found by their position from
 * the end of the returned list.
 */
package com.starmicronics.utility.POSPrinter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.simple.SimpleEntry;

class CommandESCPOSThermalTest {

    /**
     * Narrows each int to a byte, so values above 127 such as 0x80 or 203 can be written as
     * positive numbers and still match the signed bytes the builder returns; CommandStarTest
     * imports this helper too.
     */
    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /** A white image with its top row black. */
    static BufferedImage topRowBlack(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Rows are painted one by one because a new TYPE_INT_RGB image starts all black,
                // not white.
                image.setRGB(x, y, (0 == y ? Color.BLACK : Color.WHITE).getRGB());
            }
        }
        return image;
    }

    /**
     * Arrays.equals is needed because List.indexOf compares arrays by identity. The method returns
     * the first match, so the index also fixes the order of the commands.
     */
    static int indexOf(List commands, byte[] command) {
        for (int i = 0; i < commands.size(); i++) {
            if (Arrays.equals((byte[]) commands.get(i), command)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * JUnit makes a new test instance for each test method, so rotation and size set in one test
     * never reach another.
     */
    private final CommandESCPOSThermal m_command = new CommandESCPOSThermal(new PrinterFontESCPOSThermal(576, true),
            new MapModeConversion(POSPrinterConst.PTR_MM_METRIC, 203), new SimpleEntry());

    @Test
    void barCodeCommandBuildsEan13AndRefusesNonDigits() throws JposException {
        // In the last five commands, the bar code data comes last, with 0x43 and the length 13
        // before the digits. The height 80 appears unchanged four places from the end, and the
        // first command of the list carries 3.
        List commands = m_command.barCodeCommand("4901234567894", POSPrinterConst.PTR_BCS_EAN13, 80, 300,
                POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
        assertArrayEquals(bytes(0x1d, 0x77, 3), (byte[]) commands.get(0));
        assertArrayEquals(bytes(0x1d, 0x68, 80), (byte[]) commands.get(commands.size() - 4));
        assertArrayEquals(bytes(0x1d, 0x6b, 0x43, 13, '4', '9', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '4'),
                (byte[]) commands.get(commands.size() - 1));

        // A single letter among the thirteen characters is enough for EAN-13 to be refused.
        JposException e = assertThrows(JposException.class, () -> m_command.barCodeCommand("49012345678X4",
                POSPrinterConst.PTR_BCS_EAN13, 80, 300, POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW));
        assertEquals(106, e.getErrorCode());
    }

    @Test
    void barCodeCommandSetsAlignmentTextPositionAndRotation() throws JposException {
        // Each row holds the alignment, the text position, the expected ESC a byte and the
        // expected GS H byte. Left, center and right give 0, 1 and 2, and none, above and below
        // give 0, 1 and 2.
        int[][] cases = {
            {POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_NONE, 0, 0},
            {POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_ABOVE, 1, 1},
            {POSPrinterConst.PTR_BC_RIGHT, POSPrinterConst.PTR_BC_TEXT_BELOW, 2, 2},
        };
        for (int[] c : cases) {
            List commands = m_command.barCodeCommand("12345670", POSPrinterConst.PTR_BCS_EAN8, 50, 300, c[0], c[1]);
            assertArrayEquals(bytes(0x1b, 0x61, c[2]), (byte[]) commands.get(commands.size() - 3));
            assertArrayEquals(bytes(0x1d, 0x48, c[3]), (byte[]) commands.get(commands.size() - 2));
            // With no rotation set, the ESC { command five places from the end carries 0.
            assertArrayEquals(bytes(0x1b, 0x7b, 0), (byte[]) commands.get(commands.size() - 5));
        }
        // A dot position is sent as ESC $ nL nH.
        List commands = m_command.barCodeCommand("12345670", POSPrinterConst.PTR_BCS_EAN8, 50, 300, 300,
                POSPrinterConst.PTR_BC_TEXT_NONE);
        // An alignment that is not a PTR_BC constant is a dot position. Here 300 = 1 × 256 + 44,
        // so ESC $ 44 1 takes the place of ESC a.
        assertArrayEquals(bytes(0x1b, 0x24, 300 % 256, 300 / 256), (byte[]) commands.get(commands.size() - 3));

        // The rotation stays on the builder, so it changes every later bar code. That is why this
        // comes after the loop.
        m_command.setRotateSpecial(POSPrinterConst.PTR_RP_ROTATE180);
        commands = m_command.barCodeCommand("12345670", POSPrinterConst.PTR_BCS_EAN8, 50, 300,
                POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_NONE);
        assertArrayEquals(bytes(0x1b, 0x7b, 1), (byte[]) commands.get(commands.size() - 5));

        // A text position of 0 is not one of the PTR_BC_TEXT values, and a height of 0 is refused
        // as well.
        assertEquals(106, assertThrows(JposException.class, () -> m_command.barCodeCommand("12345670",
                POSPrinterConst.PTR_BCS_EAN8, 50, 300, POSPrinterConst.PTR_BC_LEFT, 0)).getErrorCode());
        assertEquals(106, assertThrows(JposException.class, () -> m_command.barCodeCommand("12345670",
                POSPrinterConst.PTR_BCS_EAN8, 0, 300, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_NONE)).getErrorCode());
        // Data lengths outside each symbology's range are refused.
        char[] tooLong = new char[256];
        Arrays.fill(tooLong, '1');
        // A one-character string and a 256-character string are both outside the accepted lengths
        // for ITF and Code128. The lambda can capture data and symbology because each loop
        // variable is effectively final.
        for (String data : new String[] {"1", new String(tooLong)}) {
            for (int symbology : new int[] {POSPrinterConst.PTR_BCS_ITF, POSPrinterConst.PTR_BCS_Code128}) {
                assertEquals(106, assertThrows(JposException.class, () -> m_command.barCodeCommand(data, symbology, 50, 500,
                        POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_NONE)).getErrorCode());
            }
        }
        // Code39 refuses empty data.
        assertEquals(106, assertThrows(JposException.class, () -> m_command.barCodeCommand("", POSPrinterConst.PTR_BCS_Code39, 50, 500,
                POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_NONE)).getErrorCode());
    }

    @Test
    void bitmapCommandReadsRowsFromTheTopOrWhenRotatedFromTheBottom() throws JposException {
        // Two bands of 24 rows, one column: ESC a 0, ESC * 33 1 0, three data bytes, ESC J 12.
        List normal = m_command.bitmapCommand(topRowBlack(1, 48), POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT,
                POSPrinterConst.PTR_RP_NORMAL);
        // In the normal case the black top row is the first bit of the first band's first data
        // byte, and the rotation command carries 0.
        assertArrayEquals(bytes(0x1b, 0x7b, 0), (byte[]) normal.get(normal.size() - 3));
        byte[] band = bytes(0x1b, 0x61, 0, 0x1b, 0x2a, 0x21, 1, 0);
        byte[] feed = bytes(0x1b, 0x4a, 0x0c);
        // Each band is 8 header bytes, 3 data bytes and 3 feed bytes, so two bands make 28 bytes.
        // copyOf cuts off anything the builder adds after them.
        assertArrayEquals(concat(band, bytes(0x80, 0, 0), feed, band, bytes(0, 0, 0), feed),
                Arrays.copyOf((byte[]) normal.get(normal.size() - 2), 28));

        List rotated = m_command.bitmapCommand(topRowBlack(1, 48), POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT,
                POSPrinterConst.PTR_RP_ROTATE180);
        assertArrayEquals(bytes(0x1b, 0x7b, 1), (byte[]) rotated.get(rotated.size() - 3));
        // When the image is rotated 180 degrees, the band with the black row is sent second, after
        // an all-white band.
        assertArrayEquals(concat(band, bytes(0, 0, 0), feed, band, bytes(0x80, 0, 0), feed),
                Arrays.copyOf((byte[]) rotated.get(rotated.size() - 2), 28));

        // A width of 577 dots is one more than the 576-dot line.
        assertEquals(106, assertThrows(JposException.class, () -> m_command.bitmapCommand(topRowBlack(577, 24),
                POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT, POSPrinterConst.PTR_RP_NORMAL)).getErrorCode());
    }

    /**
     * Each part is appended by growing the array and copying the part after the bytes already
     * there. Empty parts add nothing.
     */
    static byte[] concat(byte[]... parts) {
        byte[] result = new byte[0];
        for (byte[] part : parts) {
            int length = result.length;
            result = Arrays.copyOf(result, length + part.length);
            System.arraycopy(part, 0, result, length, part.length);
        }
        return result;
    }

    @Test
    void sizeAndUnderlineCommands() throws JposException {
        m_command.multipleHeightSetting(2, true);
        m_command.multipleWidthSetting(3, true);
        // GS ! puts width minus one in the high nibble and height minus one in the low nibble:
        // width 3 and height 2 give 0x21. The FS ! byte 0x0c sets 0x08 for the doubled height and
        // 0x04 for the doubled width.
        assertArrayEquals(bytes(0x1d, 0x21, 0x21, 0x1c, 0x21, 0x0c), m_command.multipleHeightAndWidthCommand());

        assertArrayEquals(bytes(0x1b, 0x2d, 1, 0x1c, 0x2d, 1), m_command.underlineCommand(1, true));
        // The underline set just above now also adds 0x80 to the FS ! byte, so this line depends
        // on the call before it.
        assertArrayEquals(bytes(0x1d, 0x21, 0x21, 0x1c, 0x21, 0x8c), m_command.multipleHeightAndWidthCommand());
        // An unchecked 3 is clamped to 2.
        assertArrayEquals(bytes(0x1b, 0x2d, 2, 0x1c, 0x2d, 2), m_command.underlineCommand(3, false));
        assertArrayEquals(bytes(0x1b, 0x2d, 0, 0x1c, 0x2d, 0), m_command.underlineCommand(0, true));

        // Out of range: refused when checked, else clamped to the nearest size.
        assertEquals(106, assertThrows(JposException.class, () -> m_command.underlineCommand(3, true)).getErrorCode());
        assertEquals(106, assertThrows(JposException.class, () -> m_command.multipleHeightSetting(9, true)).getErrorCode());
        assertEquals(106, assertThrows(JposException.class, () -> m_command.multipleWidthSetting(0, true)).getErrorCode());
        // Height 9 is clamped to 8 (0x07) and width 0 to 1 (high nibble 0). FS ! keeps only 0x08,
        // because underline 0 cleared 0x80.
        m_command.multipleHeightSetting(9, false);
        m_command.multipleWidthSetting(0, false);
        assertArrayEquals(bytes(0x1d, 0x21, 0x07, 0x1c, 0x21, 0x08), m_command.multipleHeightAndWidthCommand());
    }

    @Test
    void feedCommandsConvertTheMapModeAndCheckTheirRange() throws JposException {
        // 25.4 mm is one inch: 203 dots, fed in 1/180 inch steps.
        assertArrayEquals(bytes(0x1d, 0x50, 0, 0xb4, 0x1b, 0x4a, 203, 0x1d, 0x50, 0, 0), m_command.feedUnitsCommand(2540, true));
        // 300 dots go in 1/90 inch steps, 600 in 1/45 inch steps.
        assertArrayEquals(bytes(0x1d, 0x50, 0, 0x5a, 0x1b, 0x4a, 150, 0x1d, 0x50, 0, 0), m_command.feedUnitsCommand(3753, true));
        // 7507 hundredths of a millimetre is 7507 × 203 / 2540 ≈ 600 dots, sent as 150 steps of
        // 1/45 inch.
        assertArrayEquals(bytes(0x1d, 0x50, 0, 0x2d, 0x1b, 0x4a, 150, 0x1d, 0x50, 0, 0), m_command.feedUnitsCommand(7507, true));
        assertEquals(106, assertThrows(JposException.class, () -> m_command.feedUnitsCommand(-100, true)).getErrorCode());
        assertEquals(106, assertThrows(JposException.class, () -> m_command.feedUnitsCommand(20000, true)).getErrorCode());
        // 20000 is about 1598 dots. Unchecked, it is clamped to 255 in the ESC J count byte at
        // index 6.
        assertEquals(255, m_command.feedUnitsCommand(20000, false)[6] & 0xff);

        assertEquals(106, assertThrows(JposException.class, () -> m_command.feedReverseCommand(10, true)).getErrorCode());
        // An unchecked reverse feed yields a single zero byte, and reverse video yields no bytes
        // at all.
        assertArrayEquals(bytes(0), m_command.feedReverseCommand(10, false));
        assertArrayEquals(bytes(), m_command.reverseVideoCommand(true));
    }

    @Test
    void initializeCommandSelectsTheFont() {
        List commands = m_command.initializeCommand();
        // These indexes pin the order of the initialization list: alignment, character table, font
        // A, character spacing 0, and then line spacing.
        assertEquals(2, indexOf(commands, bytes(0x1b, 0x61, 0)));
        assertEquals(5, indexOf(commands, bytes(0x1b, 0x74, 0)));
        assertEquals(6, indexOf(commands, bytes(0x1b, 0x4d, 0)));
        assertEquals(7, indexOf(commands, bytes(0x1b, 0x20, 0)));
        assertEquals(8, indexOf(commands, bytes(0x1b, 0x33, 64)));
    }
}

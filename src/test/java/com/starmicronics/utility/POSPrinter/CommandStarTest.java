package com.starmicronics.utility.POSPrinter;

import static com.starmicronics.utility.POSPrinter.CommandESCPOSThermalTest.bytes;
import static com.starmicronics.utility.POSPrinter.CommandESCPOSThermalTest.topRowBlack;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.simple.SimpleEntry;

class CommandStarTest {

    private static final MapModeConversion METRIC = new MapModeConversion(POSPrinterConst.PTR_MM_METRIC, 203);

    static CommandStarThermal thermal(boolean partialCut, boolean fullCut) {
        SimpleEntry entry = new SimpleEntry();
        entry.addProperty("partialCut", Boolean.valueOf(partialCut));
        entry.addProperty("fullCut", Boolean.valueOf(fullCut));
        return new CommandStarThermal(new PrinterFontStarDot(576), METRIC, entry);
    }

    @Test
    void paperCutCommandCutsOrFeedsByTheCutterCapabilities() throws JposException {
        CommandStarThermal command = thermal(true, true);
        assertArrayEquals(bytes(0x1b, 0x64, 2), command.paperCutCommand(100, true, true));
        assertArrayEquals(bytes(0x1b, 0x64, 3), command.paperCutCommand(90, true, true));
        assertArrayEquals(bytes(0x1b, 0x64, 0), command.paperCutCommand(100, false, true));
        assertArrayEquals(bytes(0x1b, 0x64, 1), command.paperCutCommand(90, false, true));
        // No cut: a feed of the lines to the cutter, 56 / 12 dots here.
        assertArrayEquals(bytes(0x1b, 0x61, 4), command.paperCutCommand(0, true, true));
        // Out of range: refused when checked, else a full cut or a feed.
        assertEquals(106, assertThrows(JposException.class, () -> command.paperCutCommand(101, true, true)).getErrorCode());
        assertEquals(106, assertThrows(JposException.class, () -> command.paperCutCommand(-1, true, true)).getErrorCode());
        assertArrayEquals(bytes(0x1b, 0x64, 2), command.paperCutCommand(101, true, false));
        assertArrayEquals(bytes(0x1b, 0x61, 4), command.paperCutCommand(-1, true, false));

        CommandStarThermal partialOnly = thermal(true, false);
        assertEquals(106, assertThrows(JposException.class, () -> partialOnly.paperCutCommand(100, true, true)).getErrorCode());
        assertArrayEquals(bytes(0x1b, 0x64, 2), partialOnly.paperCutCommand(100, true, false));

        CommandStarThermal noCutter = thermal(false, false);
        assertEquals(106, assertThrows(JposException.class, () -> noCutter.paperCutCommand(50, true, true)).getErrorCode());
        assertArrayEquals(bytes(0x1b, 0x64, 0x74), noCutter.paperCutCommand(50, true, false));
        assertArrayEquals(bytes(0x1b, 0x64, 0x74), noCutter.paperCutCommand(0, true, true));
    }

    @Test
    void initializeCommandSetsTheLineFeedAmount() throws JposException {
        CommandStarThermal command = thermal(true, true);
        List commands = command.initializeCommand();
        assertArrayEquals(bytes(0x1b, 0x1d, 0x74, 0x20), (byte[]) commands.get(0));
        assertArrayEquals(bytes(0x1b, 0x1e, 0x46, 0x4d), (byte[]) commands.get(1));
        assertArrayEquals(bytes(0x1b, 0x7a, 1), (byte[]) commands.get(3));
        command.m_printerFont.setDotLineSpacing(24);
        assertArrayEquals(bytes(0x1b, 0x30), (byte[]) command.initializeCommand().get(3));
    }

    @Test
    void barCodeCommandEncodesCode128AndCode93AndSetsAlignmentAndRotation() throws JposException {
        CommandStarThermal command = thermal(true, true);
        // Control characters and the brace sequences become % escapes.
        List commands = command.barCodeCommand("AB\u0001{1", POSPrinterConst.PTR_BCS_Code128, 60, 300, 40,
                POSPrinterConst.PTR_BC_TEXT_NONE);
        assertArrayEquals(bytes(0x1b, 0x1d, 0x41, 40, 0), (byte[]) commands.get(commands.size() - 6));
        assertArrayEquals(bytes(0x12), (byte[]) commands.get(commands.size() - 5));
        assertArrayEquals(bytes(0x1b, 0x62, 0x36, 0x31, 0x31, 60, 'A', 'B', '%', 'A', '%', '1', 0x1e),
                (byte[]) commands.get(commands.size() - 4));

        command.setRotateSpecial(POSPrinterConst.PTR_RP_ROTATE180);
        commands = command.barCodeCommand("A%\u0001", POSPrinterConst.PTR_BCS_Code93, 60, 200, POSPrinterConst.PTR_BC_CENTER,
                POSPrinterConst.PTR_BC_TEXT_BELOW);
        assertArrayEquals(bytes(0x1b, 0x1d, 0x61, 1), (byte[]) commands.get(commands.size() - 6));
        assertArrayEquals(bytes(0x0f), (byte[]) commands.get(commands.size() - 5));
        assertArrayEquals(bytes(0x1b, 0x62, 0x37, 0x32, 0x31, 60, 'A', '%', '0', '%', '@', 1, 0x1e),
                (byte[]) commands.get(commands.size() - 4));

        commands = command.barCodeCommand("12345670", POSPrinterConst.PTR_BCS_EAN8, 60, 300, POSPrinterConst.PTR_BC_RIGHT,
                POSPrinterConst.PTR_BC_TEXT_NONE);
        assertArrayEquals(bytes(0x1b, 0x1d, 0x61, 2), (byte[]) commands.get(commands.size() - 6));

        assertEquals(106, assertThrows(JposException.class, () -> command.barCodeCommand("12345670",
                POSPrinterConst.PTR_BCS_EAN8, 60, 300, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE)).getErrorCode());
        assertEquals(106, assertThrows(JposException.class, () -> command.barCodeCommand("A\u0080", POSPrinterConst.PTR_BCS_Code128,
                60, 300, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_NONE)).getErrorCode());
    }

    @Test
    void bitmapAndFeedCommandsOfTheThermalPrinter() throws JposException {
        CommandStarThermal command = thermal(true, true);
        List commands = command.bitmapCommand(topRowBlack(1, 24), POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT,
                POSPrinterConst.PTR_RP_NORMAL);
        assertArrayEquals(bytes(0x12, 0x1b, 0x1d, 0x41, 0, 0, 0x1b, 0x58, 1, 0, 0x80, 0, 0, 0x1b, 0x1d, 0x52, 0x3e, 2,
                0x1b, 0x58, 1, 0, 0, 0, 0, 0x1b, 0x4a, 0x0c), (byte[]) commands.get(commands.size() - 1));
        JposException e = assertThrows(JposException.class, () -> command.bitmapCommand(topRowBlack(577, 24),
                POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT, POSPrinterConst.PTR_RP_NORMAL));
        assertEquals(POSPrinterConst.JPOS_EPTR_TOOBIG, e.getErrorCodeExtended());

        // 203 dots are fed in half-dot steps, rounded up.
        assertArrayEquals(bytes(0x1b, 0x4a, 102), command.feedUnitsCommand(2540, true));
        assertEquals(106, assertThrows(JposException.class, () -> command.feedUnitsCommand(0, true)).getErrorCode());
        command.multipleHeightSetting(2, true);
        command.multipleWidthSetting(7, false);
        assertArrayEquals(bytes(0x1b, 0x57, 5, 0x1b, 0x68, 1), command.multipleHeightAndWidthCommand());
        assertEquals(106, assertThrows(JposException.class, () -> command.multipleHeightSetting(7, true)).getErrorCode());
    }

    @Test
    void slipCommands() throws JposException {
        CommandStarSlip slip = new CommandStarSlip(new PrinterFontStarDot(200), METRIC, new SimpleEntry());
        List init = slip.initializeCommand();
        assertArrayEquals(bytes(0x1b, 0x41, 12), (byte[]) init.get(3));
        assertArrayEquals(bytes(0x1b, 0x32), (byte[]) init.get(4));

        List commands = slip.bitmapCommand(topRowBlack(1, 8), POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT,
                POSPrinterConst.PTR_RP_NORMAL);
        assertArrayEquals(bytes(0x12, 0x1b, 0x1d, 0x41, 0, 0, 0x1b, 0x4b, 1, 0, 0x80, 0x1b, 0x1d, 0x52, 0x8c, 1,
                0x1b, 0x4b, 1, 0, 0, 0x1b, 0x4a, 8), (byte[]) commands.get(0));
        assertEquals(106, assertThrows(JposException.class, () -> slip.bitmapCommand(topRowBlack(1, 8), POSPrinterConst.PTR_BM_ASIS,
                200, POSPrinterConst.PTR_RP_NORMAL)).getErrorCode());

        assertArrayEquals(bytes(), slip.beginRemovalCommand());
        assertArrayEquals(bytes(), slip.endRemovalCommand());
        assertArrayEquals(bytes(), slip.endInsertionCommand());
    }
}

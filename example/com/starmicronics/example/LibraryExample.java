/*
 * Builds sample commands with three of the library's command classes and prints each as hex. main
 * sets up one metric map mode and one config entry, then hands them with a font to each command
 * class, and passes every returned command list to print. The barcode and bitmap calls return
 * lists of byte arrays. The paper cut returns one array, which main wraps in a list so print can
 * take it.
 */
package com.starmicronics.example;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import com.starmicronics.utility.POSPrinter.CommandESCPOSThermal;
import com.starmicronics.utility.POSPrinter.CommandStarSlip;
import com.starmicronics.utility.POSPrinter.CommandStarThermal;
import com.starmicronics.utility.POSPrinter.MapModeConversion;
import com.starmicronics.utility.POSPrinter.PrinterFontESCPOSThermal;
import com.starmicronics.utility.POSPrinter.PrinterFontStarDot;

import jpos.POSPrinterConst;
import jpos.config.simple.SimpleEntry;

/**
 * Builds printer commands with each command class of the library, from a font and a map mode
 * conversion, and prints them in hex.
 */
public class LibraryExample {

    /**
     * Each element must be a byte[]; any other element type fails with ClassCastException. An
     * empty list prints the title followed by a colon and a space.
     */
    static void print(String title, List commands) {
        StringBuilder hex = new StringBuilder();
        for (Object command : commands) {
            for (byte b : (byte[]) command) {
                // %02X gives two upper-case hex digits per byte, so a byte of -1 prints as FF.
                hex.append(String.format("%02X ", b));
            }
        }
        System.out.println(title + ": " + hex.toString().trim());
    }

    public static void main(String[] args) throws Exception {
        // Lengths in 0.01 mm, on printers of 203 dots per inch.
        MapModeConversion mapMode = new MapModeConversion(POSPrinterConst.PTR_MM_METRIC, 203);
        SimpleEntry entry = new SimpleEntry();
        entry.addProperty("partialCut", Boolean.TRUE);
        entry.addProperty("fullCut", Boolean.TRUE);

        CommandESCPOSThermal escpos = new CommandESCPOSThermal(new PrinterFontESCPOSThermal(576, true), mapMode, entry);
        print("ESC/POS EAN-13 barcode", escpos.barCodeCommand("4901234567894", POSPrinterConst.PTR_BCS_EAN13, 80, 300,
                POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW));

        CommandStarThermal star = new CommandStarThermal(new PrinterFontStarDot(576), mapMode, entry);
        print("Star partial cut", Arrays.asList(new Object[] {star.paperCutCommand(90, true, true)}));
        print("Star Code39 barcode", star.barCodeCommand("ABC-123", POSPrinterConst.PTR_BCS_Code39, 60, 300,
                POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_NONE));

        // An 8 by 8 dot image: a black square on white.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 8, 8);
        graphics.setColor(Color.BLACK);
        // Fills pixels 2 through 5 on both axes. Under CommandBase.convertColor2Mono, black has
        // luminance 0 and reads as a dot, while white has 255 and does not.
        graphics.fillRect(2, 2, 4, 4);
        graphics.dispose();
        CommandStarSlip slip = new CommandStarSlip(new PrinterFontStarDot(200), mapMode, entry);
        print("Star slip bitmap", slip.bitmapCommand(image, POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT,
                POSPrinterConst.PTR_RP_NORMAL));
    }
}

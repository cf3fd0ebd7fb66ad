/*
 * Builds printer command bytes for a thermal receipt printer, layered on CommandESCPOS. Each
 * method returns one byte array or a list of byte arrays. barCodeCommand and bitmapCommand first
 * add the output of initializeCommand and headerCommand, then validate their arguments and throw
 * JposException (JPOS_E_ILLEGAL, or the extended bad-format code for bitmaps) when input does not
 * fit. Character magnification works in two steps: multipleHeightSetting and multipleWidthSetting
 * store bit fields, and multipleHeightAndWidthCommand later ORs them into one command, so the
 * settings must come before it. underlineCommand sets a flag that also feeds that combined
 * command, and initializeCommand clears it.
 */
package com.starmicronics.utility.POSPrinter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

/**
* This class, which inherits the CommandESCPOS class, defines methods that generate the
* commands for a ESC/POS(TSP) printer.
*/
public class CommandESCPOSThermal extends CommandESCPOS
{
	/**
	 * Holds the vertical magnification as (height - 1) in the low three bits, so 0x00 to 0x07.
	 * multipleHeightSetting writes it and multipleHeightAndWidthCommand reads it.
	 */
	private byte            m_multipleHeightCommand    = 0x00;
	/**
	 * Holds the horizontal magnification as (width - 1) shifted into bits 4 to 6, so 0x00 to 0x70,
	 * which keeps it clear of the height bits when the two are ORed.
	 */
	private byte            m_multipleWidthCommand     = 0x00;
	/**
	 * True after underlineCommand is called with any value other than 0. While true,
	 * multipleHeightAndWidthCommand adds the 0x80 bit to its second command. initializeCommand and
	 * underlineCommand(0) reset it.
	 */
	private boolean         m_isUnderline              = false;
	/**
	 * Used only by feedUnitsCommand, to turn caller feed units into a dot count.
	 */
	private MapModeConversion  m_mapMode                  = null;

	/**
	 * This is the constructor of the 'CommandESCPOSThermal' class. The
	 * '<code>mapMode</code>' parameter is used to convert feed units to dots.
	 * @param entry The configuration value of printer.
	 * @param font The printer font information.
	 * @param mapMode The MapMode object.
	 */
	public CommandESCPOSThermal(PrinterFont font, MapModeConversion mapMode, JposEntry entry)
	{
		super(font, entry);
		// No other method in this class reads this field, so a null value would surface only when
		// a feed is requested.
		m_mapMode = mapMode;
	}


	//--------------------------------------------------------------------------------//
	////////////////////// Override methods
	//--------------------------------------------------------------------------------//

    /**
	 * This method is used to initialize the printer.
	 * @return Set of data.
	 */
    public java.util.List initializeCommand()
    {
	 	// Each list element is a separate byte array. The empty arrays add no bytes to the output
	 	// but still take a position in the list.
	 	java.util.List vectorInitialize = new ArrayList();
		vectorInitialize.add(new byte[] {});
		vectorInitialize.add(new byte[] {});
	 	vectorInitialize.add(justifyLeftCommand());
		try {
			// In this class reverseVideoCommandReversed returns an empty array and never throws,
			// so the empty catch only matters if a subclass override throws; in that case the
			// entry is simply left out.
			vectorInitialize.add(reverseVideoCommandReversed(false));
		}
		catch (JposException e) {
		}
		vectorInitialize.add(new byte[] {});
		// The character set, font and right-side spacing each come from m_printerFont and are sent
		// as the third byte of a three-byte command.
		vectorInitialize.add(new byte[] {0x1b, 0x74, m_printerFont.getCharacterSetByteCommand() });
		vectorInitialize.add(new byte[] {0x1b, 0x4d, m_printerFont.getFontSelect() });
		vectorInitialize.add(new byte[] {0x1b, 0x20, m_printerFont.getRightSideCharacterSpacing() });
		// The dot line spacing is doubled before sending; for example, 12 becomes 24. The cast
		// keeps only the low 8 bits of the product.
		vectorInitialize.add(new byte[] {0x1b, 0x33, (byte)(m_printerFont.getDotLineSpacing() * 2) });
		// Clearing the flag keeps the next multipleHeightAndWidthCommand from setting the
		// underline bit until underlineCommand is called again.
		m_isUnderline = false;

	 	return vectorInitialize;
	}


	/**
	 * This method is used to print a barcode.
	 * @param data Barcode data.
	 * @param symbology Symbology of the barcode.
	 * @param height Height of the barcode.
	 * @param width Width of the barcode.
	 * @param alignment Alignment position of the barcode.
	 * @param textPosition Text position of the barcode.
	 * @return Set of data.
	 * @throws JposException
	 */
    public java.util.List barCodeCommand(String data, int symbology, int height, int width, int alignment, int textPosition) throws JposException
    {
		// Assembles the barcode: state reset, header, rotation, height, alignment and text
		// position, then one data command whose layout depends on the symbology. A module width
		// command is worked out last and put at the front of the list. Any invalid argument throws
		// before the list is returned, so callers never get a partial list.
		java.util.List vectorBarCode = new ArrayList();
		byte[] bufferData = null;
		int    nDataLength = 0;

		// The initialize and header commands go in ahead of every barcode, so justification, font
		// and spacing start from the values initializeCommand sets.
		addArrayListElementsFirst(initializeCommand(), vectorBarCode);

		addArrayListElementsFirst(headerCommand(), vectorBarCode);
		// The third byte is 0x01 only for PTR_RP_ROTATE180, taken from the superclass rotation
		// setting; every other value gives 0x00.
		if(POSPrinterConst.PTR_RP_ROTATE180 == getRotateSpecial()){
			vectorBarCode.add(new byte[]{ 0x1b, 0x7b, 0x01 });
		}else{
			vectorBarCode.add(new byte[]{ 0x1b, 0x7b, 0x00 });
		}

		// The height is sent as a single unsigned byte, so only 1 to 255 is accepted.
		if(1 > height || 255 < height) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the height parameter is not valid.");
		}
	 	vectorBarCode.add(new byte[] { 0x1d, 0x68, (byte)height });

		// The requested width must fit within the printable line in dots. Each symbology below
		// then uses it to pick a module width.
		if(1 > width || m_printerFont.getLineWidthDot() < width) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the width parameter is not valid.");
		}

		// The three named alignment constants map to a justification byte of 0, 1 or 2. Any other
		// value is taken as an absolute dot position.
		if(POSPrinterConst.PTR_BC_LEFT == alignment) {
			vectorBarCode.add(justifyLeftCommand());
		}
		else if(POSPrinterConst.PTR_BC_CENTER == alignment) {
			vectorBarCode.add(new byte[] { 0x1b, 0x61, 0x01 });
		}
		else if(POSPrinterConst.PTR_BC_RIGHT == alignment) {
			vectorBarCode.add(new byte[] { 0x1b, 0x61, 0x02 });
		}
		else {
	 		// The position is sent low byte first. For example, 300 becomes 0x2C followed by 0x01.
	 		vectorBarCode.add(new byte[]{ 0x1b, 0x24, (byte)(alignment % 0x100), (byte)(alignment / 0x100) });
		}

		// Only the three named text positions are accepted. Any other value throws.
		if(POSPrinterConst.PTR_BC_TEXT_NONE == textPosition) {
		 	vectorBarCode.add(new byte[]{ 0x1d, 0x48, 0x00 });
		}
		else if(POSPrinterConst.PTR_BC_TEXT_ABOVE == textPosition) {
		 	vectorBarCode.add(new byte[]{ 0x1d, 0x48, 0x01 });
		}
		else if(POSPrinterConst.PTR_BC_TEXT_BELOW == textPosition) {
			vectorBarCode.add(new byte[]{ 0x1d, 0x48, 0x02 });
		}
		else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the textPosition parameter is not valid.");
		}

	 	// For every symbology, the data bytes are copied in from index 4 so that slots 0 to 3 stay
	 	// free. Slot 2 is filled inside the branch and slots 0, 1 and 3 after it.
	 	if(POSPrinterConst.PTR_BCS_UPCA == symbology || POSPrinterConst.PTR_BCS_UPCA_S == symbology) { // UPC-A
	 		if(11 == data.length() || 12 == data.length()) {
			 	bufferData = new byte[data.length() + 4];
	 			System.arraycopy(data.getBytes(), 0, bufferData, 4, data.length());
				for(int cnt = 4; cnt < data.length() + 4; cnt++) {
	 				// Each byte must be an ASCII digit, '0' (0x30) to '9' (0x39).
	 				if(0x30 > bufferData[cnt] || 0x39 < bufferData[cnt]) {
	 					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-A barcodes require all data digits to be between '0' and '9'.");
					}
			 	}
		 	}
	 		else {
	 			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-A barcodes require 11 or 12 data digits to be specified.");
			}
			// The thresholds are multiples of 95. The module width is the largest n from 2 to 6
			// with width greater than 95*n. For example, width 400 is above 380 but not 475, so it
			// gives 4. A width of 190 or less throws.
			if(width > 570) {
				nDataLength = 6;
			} else if(width > 475) {
				nDataLength = 5;
			} else if(width > 380) {
				nDataLength = 4;
			} else if(width > 285) {
				nDataLength = 3;
			} else if(width > 190) {
				nDataLength = 2;
			} else {
	 				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-A barcodes do not support the specified width.");
			}
			bufferData[2] = 0x41;
	 	}
	 	else if(POSPrinterConst.PTR_BCS_UPCE == symbology || POSPrinterConst.PTR_BCS_UPCE_S == symbology) { // UPC-E
	 		if(11 == data.length() || 12 == data.length()) {
			 	bufferData = new byte[data.length() + 4];
	 			System.arraycopy(data.getBytes(), 0, bufferData, 4, data.length());
				for(int cnt = 4; cnt < data.length() + 4; cnt++) {
	 				if(0x30 > bufferData[cnt] || 0x39 < bufferData[cnt]) {
	 					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-E barcodes require all data digits to be between '0' and '9'.");
					}
			 	}
		 	}
	 		else {
	 			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-E barcodes require 11 or 12 data digits to be specified.");
			}
			// The thresholds are multiples of 51. For example, width 250 is above 204 but not 255,
			// so it gives 4. A width of 102 or less throws.
			if(width > 306) {
				nDataLength = 6;
			} else if(width > 255) {
				nDataLength = 5;
			} else if(width > 204) {
				nDataLength = 4;
			} else if(width > 153) {
				nDataLength = 3;
			} else if(width > 102) {
				nDataLength = 2;
			} else {
	 				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-E barcodes do not support the specified width.");
			}
			bufferData[2] = 0x42;
	 	}
	 	else if(POSPrinterConst.PTR_BCS_EAN8 == symbology) { // EAN8 (JAN8)
	 		if(7 == data.length() || 8 == data.length()) {
			 	bufferData = new byte[data.length() + 4];
	 			System.arraycopy(data.getBytes(), 0, bufferData, 4, data.length());
				for(int cnt = 4; cnt < data.length() + 4; cnt++) {
	 				if(0x30 > bufferData[cnt] || 0x39 < bufferData[cnt]) {
	 					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because EAN8(JAN8) barcodes require all data digits to be between '0' and '9'.");
					}
			 	}
		 	}
	 		else {
	 			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because EAN8(JAN8) barcodes require 7 or 8 data digits to be specified.");
			}
			// The thresholds are multiples of 67. For example, width 300 is above 268 but not 335,
			// so it gives 4. A width of 134 or less throws.
			if(width > 402) {
				nDataLength = 6;
			} else if(width > 335) {
				nDataLength = 5;
			} else if(width > 268) {
				nDataLength = 4;
			} else if(width > 201) {
				nDataLength = 3;
			} else if(width > 134) {
				nDataLength = 2;
			} else {
	 				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because EAN8 ( JAN8 ) barcodes do not support the specified width.");
			}
			bufferData[2] = 0x44;
	 	}
	 	else if(POSPrinterConst.PTR_BCS_EAN13 == symbology) { // EAN13 (JAN13)
	 		if(12 == data.length() || 13 == data.length()) {
			 	bufferData = new byte[data.length() + 4];
	 			System.arraycopy(data.getBytes(), 0, bufferData, 4, data.length());
				for(int cnt = 4; cnt < data.length() + 4; cnt++) {
	 				if(0x30 > bufferData[cnt] || 0x39 < bufferData[cnt]) {
	 					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because EAN13(JAN13) barcodes require all data digits to be between '0' and '9'.");
					}
			 	}
		 	}
	 		else {
	 			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because EAN13(JAN13) barcodes require 12 or 13 data digits to be specified.");
			}
			// EAN13 uses the same 95-based thresholds as UPC-A.
			if(width > 570) {
				nDataLength = 6;
			} else if(width > 475) {
				nDataLength = 5;
			} else if(width > 380) {
				nDataLength = 4;
			} else if(width > 285) {
				nDataLength = 3;
			} else if(width > 190) {
				nDataLength = 2;
			} else {
	 				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because EAN13 ( JAN13 ) barcodes do not support the specified width.");
			}
			bufferData[2] = 0x43;
	 	}
		else if(POSPrinterConst.PTR_BCS_ITF == symbology) { // ITF
	 		// ITF accepts 2 to 255 characters. The upper bound keeps the length within the single
	 		// length byte written later.
	 		if(1 >= data.length() || 256 <= data.length()) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because ITF barcodes require between 2 to 255 data digits to be specified.");
			}
	 		// numberOfModule and numberOfBarSpace build a width estimate for the symbol. Each
	 		// digit adds 3 and 2. An odd digit count adds one more digit's worth, and the ends add
	 		// 2 and 1.
	 		int numberOfModule = 4;
	 		int numberOfBarSpace = 0;
			int dataLength = data.length();
		 	bufferData = new byte[dataLength + 4];
	 		System.arraycopy(data.getBytes(), 0, bufferData, 4, dataLength);
			for(int cnt = 4; cnt < dataLength + 4; cnt++) {
	 			if(0x30 > bufferData[cnt] || 0x39 < bufferData[cnt]) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because ITF barcodes require all data digits to be between '0' and '9'.");
			 	}
				numberOfModule = numberOfModule + 3;
				numberOfBarSpace = numberOfBarSpace + 2;
			}
			if(0 != dataLength % 2) {
				numberOfModule = numberOfModule + 3;
				numberOfBarSpace = numberOfBarSpace + 2;
			}
			numberOfModule = numberOfModule + 2;
			numberOfBarSpace = numberOfBarSpace + 1;

			// Each module width n has its own multiplier for the bar-space count: 18, 14, 11, 9 or
			// 5. For "1234" the counts are 18 and 9, which gives thresholds of 81, 135, 171, 216
			// and 270 for n = 2 to 6. Width 200 therefore gives 4.
			if(width > numberOfModule*6 + numberOfBarSpace*18) {
				nDataLength = 6;
	 		} else if(width > numberOfModule*5 + numberOfBarSpace*14) {
				nDataLength = 5;
	 		} else if(width > numberOfModule*4 + numberOfBarSpace*11) {
				nDataLength = 4;
	 		} else if(width > numberOfModule*3 + numberOfBarSpace*9) {
				nDataLength = 3;
	 		} else if(width > numberOfModule*2 + numberOfBarSpace*5) {
				nDataLength = 2;
	 		} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because ITF barcodes do not support the specified width.");
			}

	 		bufferData[2] = 0x46;
		}
		else if(POSPrinterConst.PTR_BCS_Code39 == symbology) { // Code39
	 		// Code39 accepts 1 to 255 characters.
	 		if(1 > data.length() || 256 <= data.length()) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code39 barcodes require between 1 to 255 data digits to be specified.");
			}
	 		int numberOfModule = 7;
	 		int numberOfBarSpace = 3;
			int dataLength = data.length();
		 	bufferData = new byte[dataLength + 4];
	 		System.arraycopy(data.getBytes(), 0, bufferData, 4, dataLength);
			for(int cnt = 4; cnt < dataLength + 4; cnt++) {
	 			// The accepted characters are digits, A-Z, a-z, space, '$', '%', '+', '-', '.' and
	 			// '/'. A byte outside every one of these tests throws.
	 			if( (0x30 > bufferData[cnt] || 0x39 < bufferData[cnt]) &&
					(0x41 > bufferData[cnt] || 0x5a < bufferData[cnt]) &&
					(0x61 > bufferData[cnt] || 0x7a < bufferData[cnt]) &&
	 				0x20 !=  bufferData[cnt] && 0x24 != bufferData[cnt] && 0x25 != bufferData[cnt] &&
					0x2b != bufferData[cnt] && 0x2d != bufferData[cnt] && 0x2e != bufferData[cnt] && 0x2f != bufferData[cnt] ) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code39 barcodes do not support 1 or more of the specified data digits.");
			 	}
				// Each character adds 7 modules and 3 bar spaces. The fixed start of 7 and 3, plus
				// the 6 and 3 added after the loop, cover the ends.
				numberOfModule = numberOfModule + 7;
				numberOfBarSpace = numberOfBarSpace + 3;
			}
			numberOfModule = numberOfModule + 6;
			numberOfBarSpace = numberOfBarSpace + 3;

			// Example: for "AB" the counts are 27 modules and 12 bar spaces. The n = 2 threshold
			// is 27*2 + 12*5 = 114, and n = 3 needs more than 189.
			if(width > numberOfModule*6 + numberOfBarSpace*18) {
				nDataLength = 6;
	 		} else if(width > numberOfModule*5 + numberOfBarSpace*14) {
				nDataLength = 5;
	 		} else if(width > numberOfModule*4 + numberOfBarSpace*11) {
				nDataLength = 4;
	 		} else if(width > numberOfModule*3 + numberOfBarSpace*9) {
				nDataLength = 3;
	 		} else if(width > numberOfModule*2 + numberOfBarSpace*5) {
				nDataLength = 2;
	 		} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code39 barcodes do not support the specified width.");
			}

	 		bufferData[2] = 0x45;
		}
		else if(POSPrinterConst.PTR_BCS_Codabar == symbology) { // Codabar
	 		// Codabar accepts 1 to 255 characters.
	 		if(0 >= data.length() || 256 <= data.length()) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Codabar barcodes require between 1 to 255 data digits to be specified.");
			}
	 		int numberOfModule = 0;
	 		int numberOfBarSpace = 0;
			int dataLength = data.length();
		 	bufferData = new byte[dataLength + 4];
	 		System.arraycopy(data.getBytes(), 0, bufferData, 4, dataLength);
			for(int cnt = 4; cnt < dataLength + 4; cnt++) {
	 			// Digits, '$' and '-' cost 6 modules and 2 bar spaces. A-D, a-d, '.', '/', ':' and
	 			// '+' cost 5 and 3. Any other byte throws.
	 			if(bufferData[cnt] >= 0x30 && bufferData[cnt] <= 0x39) {
	 				numberOfModule = numberOfModule + 6;
	 				numberOfBarSpace = numberOfBarSpace + 2;
				}
	 			else if(bufferData[cnt] >= 0x41 && bufferData[cnt] <= 0x44) {
	 				numberOfModule = numberOfModule + 5;
	 				numberOfBarSpace = numberOfBarSpace + 3;
				}
	 			else if(bufferData[cnt] >= 0x61 && bufferData[cnt] <= 0x64) {
	 				numberOfModule = numberOfModule + 5;
	 				numberOfBarSpace = numberOfBarSpace + 3;
				}
				else  {
					switch (bufferData[cnt]) {
						case 0x24: // $
						case 0x2d: // -
							numberOfModule = numberOfModule + 6;
	 						numberOfBarSpace = numberOfBarSpace + 2;
							break;
						case 0x2e: // .
						case 0x2f: // /
						case 0x3a: // :
						case 0x2b: // +
							numberOfModule = numberOfModule + 5;
	 						numberOfBarSpace = numberOfBarSpace + 3;
							break;
						default:
							throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because CodeBar-A barcodes do not support 1 or more of the specified data digits.");
					}
				}
			}
			// One module is taken off the summed total after all characters are counted.
			numberOfModule = numberOfModule - 1;

			// Example: "A12B" sums to 22 modules, or 21 after the subtraction, and 10 bar spaces.
			// The n = 2 threshold is 21*2 + 10*5 = 92, and n = 3 needs more than 153.
			if(width > numberOfModule*6 + numberOfBarSpace*18) {
				nDataLength = 6;
	 		} else if(width > numberOfModule*5 + numberOfBarSpace*14) {
				nDataLength = 5;
	 		} else if(width > numberOfModule*4 + numberOfBarSpace*11) {
				nDataLength = 4;
	 		} else if(width > numberOfModule*3 + numberOfBarSpace*9) {
				nDataLength = 3;
	 		} else if(width > numberOfModule*2 + numberOfBarSpace*5) {
				nDataLength = 2;
	 		} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Codabar barcodes do not support the specified width.");
			}

	 		bufferData[2] = 0x47;
		}
		else if(POSPrinterConst.PTR_BCS_Code93 == symbology) { // Code93
	 		if(0 >= data.length() || 256 <= data.length()) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code93 barcodes require between 1 to 255 data digits to be specified.");
			}
	 		// Code93 accepts 1 to 255 characters. The estimate starts at 9 modules.
	 		int numberOfModule = 9;
			int dataLength = data.length();
		 	bufferData = new byte[dataLength + 4];
	 		System.arraycopy(data.getBytes(), 0, bufferData, 4, dataLength);
			for(int cnt = 4; cnt < dataLength + 4; cnt++) {
				// Java bytes are signed, so any byte above 0x7f reads as negative and fails the
				// first test. Only 7-bit ASCII gets through.
				if(0x00 > bufferData[cnt] || 0x7f < bufferData[cnt]) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code93 barcodes do not support 1 or more of the specified data digits.");
			 	}
	 			// Space, '$', '%', '+', '-', '.', '/', digits and A-Z each cost 9 modules. Every
	 			// other ASCII byte, including control characters, costs 18.
	 			if(0x20 <= bufferData[cnt]
	 				&& (0x20 >= bufferData[cnt] || 0x24 <= bufferData[cnt])
	 				&& (0x25 >= bufferData[cnt] || 0x2b <= bufferData[cnt])
	 				&& 0x2c != bufferData[cnt]
	 				&& (0x39 >= bufferData[cnt] || 0x41 <= bufferData[cnt])
	 				&& (0x5a >= bufferData[cnt] || 0x80 <= bufferData[cnt]))
	 				numberOfModule = numberOfModule + 9;
				else
	 				numberOfModule = numberOfModule + 18;
			}
			// After the loop, 28 more modules are added for the ends.
			numberOfModule = numberOfModule + 9;
			numberOfModule = numberOfModule + 9;
			numberOfModule = numberOfModule + 10;

			// Code93 compares the width with modules times n alone. For "AB1" the total is 9 + 27
			// + 28 = 64, so width 150 beats 128 but not 192 and gives 2.
			if(width > numberOfModule*6) {
				nDataLength = 6;
	 		} else if(width > numberOfModule*5) {
				nDataLength = 5;
	 		} else if(width > numberOfModule*4) {
				nDataLength = 4;
	 		} else if(width > numberOfModule*3) {
				nDataLength = 3;
	 		} else if(width > numberOfModule*2) {
				nDataLength = 2;
	 		} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code93 barcodes do not support the specified width.");
			}

	 		bufferData[2] = 0x48;
		}
		else if(POSPrinterConst.PTR_BCS_Code128 == symbology) { // Code128
	 		// Code128 accepts 2 to 255 characters. Each must pass the same signed-byte ASCII test
	 		// as Code93.
	 		if(1 >= data.length() || 256 <= data.length()) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code128 barcodes require between 2 to 255 data digits to be specified.");
			}
			int dataLength = data.length();
		 	bufferData = new byte[dataLength + 4];
	 		System.arraycopy(data.getBytes(), 0, bufferData, 4, dataLength);
			for(int cnt = 4; cnt < dataLength + 4; cnt++) {
				if(0x00 > bufferData[cnt] || 0x7f < bufferData[cnt]) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code128 barcodes do not support 1 or more of the specified data digits.");
			 	}
			}
			// The module width is fixed at 1 whatever the width. The width still had to pass the
			// line-width check earlier.
			nDataLength = 1;
			bufferData[2] = 0x49;
		}
	 	else {
	 		throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified symbology is not supported.");
		}
		// This fills the reserved slots: the two command bytes, then the symbology byte set in the
		// branch, then the length.
		bufferData[0] = 0x1d;
		bufferData[1] = 0x6b;
		// Every branch caps the length at 255, so it fits in this single byte.
		bufferData[3] = (byte)(data.length());

		vectorBarCode.add(bufferData);

		// The module width is known only after the symbology branch. It is added last but inserted
		// at index 0, so it goes ahead of the initialize and header entries.
		vectorBarCode.add(0, new byte[]{ 0x1d, 0x77, (byte)nDataLength });

		return vectorBarCode;
	}


	/**
	 * This method is used to print a bitmap image.
	 * @param image Image to print.
	 * @param width Output width of the image.
	 * @param alignment Alignment position of the image.
	 * @param mode Rotation mode used to print the bitmap.
	 * @return Set of data.
	 * @throws JposException
	 */
	public java.util.List bitmapCommand(Image image, int width, int alignment, int mode) throws JposException
	{
		// Turns the image into bands 24 dots tall. Each band gets an alignment command, a raster
		// header, 3 bytes per column and a closing 3-byte command, all in one byte array. The
		// image is drawn onto a white RGB canvas first so that every pixel can be read with
		// getRGB.
		int           nHeight         = 0;
		int           nWidth          = 0;
		BufferedImage bufImage      = null;
		Graphics      bufGraphic    = null;
		byte[]        bufferBitMap  = null;
		java.util.List     vectorBitMap = new ArrayList();
		int           nData         = 0;

		addArrayListElementsFirst(initializeCommand(), vectorBitMap);

		addArrayListElementsFirst(headerCommand(), vectorBitMap);
		// Change the size of the image; PTR_BM_ASIS keeps the original size.
		try {
			// A height of -1 keeps the aspect ratio when scaling to the requested width. Wrapping
			// the result in an ImageIcon loads it fully, so getWidth and getHeight report real
			// sizes instead of -1.
			if(POSPrinterConst.PTR_BM_ASIS != width){
				ImageIcon icon = new ImageIcon(image.getScaledInstance(width, -1, Image.SCALE_DEFAULT));
				image = icon.getImage();
			}
			nWidth  = image.getWidth(null);
			nHeight = image.getHeight(null);
		}
		catch(Exception ex) {
			// Any failure while scaling or measuring is reported as the extended bad-format error.
			throw new JposException( JposConst.JPOS_E_EXTENDED,	POSPrinterConst.JPOS_EPTR_BADFORMAT);
		}

		// The width must be positive and no wider than the printable line in dots.
		if(0 >= nWidth) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the bitmap width is 0.");
		}
		else if(m_printerFont.getLineWidthDot() < nWidth) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the bitmap is too wide.");
		}

		// Image data are written in the memory.
		bufImage   = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		bufGraphic = bufImage.createGraphics();
		// The canvas is filled white before drawing, so transparent areas count as background when
		// convertColor2Mono decides which dots to print.
		bufGraphic.setColor(Color.white);
		bufGraphic.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
		bufGraphic.drawImage(image, 0, 0, null);
		bufGraphic.dispose();

		try {
			int nBufferSize = 0;
			// Each band writes at most 4 alignment bytes, 5 header bytes, 3 bytes per column and 3
			// closing bytes. Both size formulas reserve at least that much per band, with the
			// larger one chosen when space is left on the line after the offset and image.
			if( 0 < m_printerFont.getLineWidthDot() - alignment - nWidth -1 ) {
				if( nHeight%24 != 0) {
					// A partial last band still counts as a full band. For example, width 384 and
					// height 50 give 3 bands of 24 + 1152 bytes each, so the size is 1 + 3*1176 =
					// 3529, plus the extra byte added below.
					nBufferSize = 1 + (5 + (4 + nWidth * 3) + 5 + 7 + 3) * (nHeight/24 + 1);
				}
				else {
	 				nBufferSize = 1 + (5 + (4 + nWidth * 3) + 5 + 7 + 3) * (nHeight/24);
				}
			}
			else {
				if( nHeight%24 != 0) {
					nBufferSize = 1 + (5 + (4 + nWidth * 3) + 7 + 3) * (nHeight/24 + 1);
				}
				else {
	 				nBufferSize = 1 + (5 + (4 + nWidth * 3) + 7 + 3) * (nHeight/24);
				}
			}
			bufferBitMap = new byte[nBufferSize + 1];

			// The third byte is 0x01 only for PTR_RP_ROTATE180, matching the pixel order chosen
			// further down.
			if( POSPrinterConst.PTR_RP_ROTATE180 == mode) {
				vectorBitMap.add(new byte[] { 0x1b, 0x7b, 0x01 });
			}
			else {
				vectorBitMap.add(new byte[] { 0x1b, 0x7b, 0x00 });
			}


			// Each pass handles 24 rows starting at i. Height 50 gives passes at i = 0, 24 and 48,
			// and the last pass has only 2 rows.
			for(int i = 0; i < nHeight; i = i + 24) {
				// The named bitmap alignment constants are handled on the negative branch. A
				// non-negative value is taken as an absolute dot offset.
				if(0 > alignment) {
					bufferBitMap[nData++] = 0x1b;
					bufferBitMap[nData++] = 0x61;
					if(POSPrinterConst.PTR_BM_LEFT == alignment) {
						bufferBitMap[nData++] = 0x00;
					}
					else if(POSPrinterConst.PTR_BM_CENTER == alignment) {
						bufferBitMap[nData++] = 0x01;
					}
					else if(POSPrinterConst.PTR_BM_RIGHT == alignment) {
						bufferBitMap[nData++] = 0x02;
					}
				}
				else {
					// The offset plus the image width must fit on the line. For example, on a
					// 576-dot line a 384-wide image allows offsets up to 192.
					if(0 > m_printerFont.getLineWidthDot() - alignment - nWidth) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the aligment parameter is not valid.");
					}
					bufferBitMap[nData++] = 0x1b;
					bufferBitMap[nData++] = 0x24;
					// The offset is sent low byte first, the same way as the barcode position.
					bufferBitMap[nData++] = (byte)(alignment % 0x100);
					bufferBitMap[nData++] = (byte)(alignment / 0x100);
				}
				// This 5-byte header carries the width low byte first. For example, width 384 is
				// sent as 0x80 and 0x01.
				bufferBitMap[nData++] = 0x1b;
				bufferBitMap[nData++] = 0x2a;
				bufferBitMap[nData++] = 0x21;
				bufferBitMap[nData++] = (byte)(nWidth % 0x100);
				bufferBitMap[nData++] = (byte)(nWidth / 0x100);
				if(POSPrinterConst.PTR_RP_NORMAL == mode) {
					for(int j = 0; j < nWidth; j++) {
						// The switch starts at the number of rows left in the band and falls
						// through to case 1, so a short last band reads only the rows that exist.
						// Any count above 24 goes through default into case 24. Row i lands in bit
						// 0x80 of the first byte and row i+23 in bit 0x01 of the third.
						switch(nHeight - i) {
							default:
							case 24:
								if(convertColor2Mono(bufImage.getRGB(j, i + 23))) {
									bufferBitMap[nData + 2] |= 0x1;
								}
							case 23:
								if(convertColor2Mono(bufImage.getRGB(j, i + 22))) {
									bufferBitMap[nData + 2] |= 0x2;
								}
							case 22:
								if(convertColor2Mono(bufImage.getRGB(j, i + 21))) {
									bufferBitMap[nData + 2] |= 0x4;
								}
							case 21:
								if(convertColor2Mono(bufImage.getRGB(j, i + 20))) {
									bufferBitMap[nData + 2] |= 0x8;
								}
							case 20:
								if(convertColor2Mono(bufImage.getRGB(j, i + 19))) {
									bufferBitMap[nData + 2] |= 0x10;
								}
							case 19:
								if(convertColor2Mono(bufImage.getRGB(j, i + 18))) {
									bufferBitMap[nData + 2] |= 0x20;
								}
							case 18:
								if(convertColor2Mono(bufImage.getRGB(j, i + 17))) {
									bufferBitMap[nData + 2] |= 0x40;
								}
							case 17:
								if(convertColor2Mono(bufImage.getRGB(j, i + 16))) {
									bufferBitMap[nData + 2] |= 0x80;
								}
							case 16:
								if(convertColor2Mono(bufImage.getRGB(j, i + 15))) {
									bufferBitMap[nData + 1] |= 0x1;
								}
							case 15:
								if(convertColor2Mono(bufImage.getRGB(j, i + 14))) {
									bufferBitMap[nData + 1] |= 0x2;
								}
							case 14:
								if(convertColor2Mono(bufImage.getRGB(j, i + 13))) {
									bufferBitMap[nData + 1] |= 0x4;
								}
							case 13:
								if(convertColor2Mono(bufImage.getRGB(j, i + 12))) {
									bufferBitMap[nData + 1] |= 0x8;
								}
							case 12:
								if(convertColor2Mono(bufImage.getRGB(j, i + 11))) {
									bufferBitMap[nData + 1] |= 0x10;
								}
							case 11:
								if(convertColor2Mono(bufImage.getRGB(j, i + 10))) {
									bufferBitMap[nData + 1] |= 0x20;
								}
							case 10:
								if(convertColor2Mono(bufImage.getRGB(j, i + 9))) {
									bufferBitMap[nData + 1] |= 0x40;
								}
							case 9:
								if(convertColor2Mono(bufImage.getRGB(j, i + 8))) {
									bufferBitMap[nData + 1] |= 0x80;
								}
							case 8:
								if(convertColor2Mono(bufImage.getRGB(j, i + 7))) {
									bufferBitMap[nData + 0] |= 0x1;
								}
							case 7:
								if(convertColor2Mono(bufImage.getRGB(j, i + 6))) {
									bufferBitMap[nData + 0] |= 0x2;
								}
							case 6:
								if(convertColor2Mono(bufImage.getRGB(j, i + 5))) {
									bufferBitMap[nData + 0] |= 0x4;
								}
							case 5:
								if(convertColor2Mono(bufImage.getRGB(j, i + 4))) {
									bufferBitMap[nData + 0] |= 0x8;
								}
							case 4:
								if(convertColor2Mono(bufImage.getRGB(j, i + 3))) {
									bufferBitMap[nData + 0] |= 0x10;
								}
							case 3:
								if(convertColor2Mono(bufImage.getRGB(j, i + 2))) {
									bufferBitMap[nData + 0] |= 0x20;
								}
							case 2:
								if(convertColor2Mono(bufImage.getRGB(j, i + 1))) {
									bufferBitMap[nData + 0] |= 0x40;
								}
							case 1:
								if(convertColor2Mono(bufImage.getRGB(j, i))) {
									bufferBitMap[nData + 0] |= 0x80;
								}
						}
						// Three bytes are used per column whether or not any bit was set, because
						// the buffer starts zeroed.
						nData += 3;
					}
				}
				else if( POSPrinterConst.PTR_RP_ROTATE180 == mode ) {
					for(int j = 0; j < nWidth; j++) {
						// The bands are taken from the bottom of the image up. Within each band,
						// rows are packed top to bottom, from bit 0x80 of the first byte to bit
						// 0x01 of the third.
						switch(nHeight - i) {
							default:
							case 24:
								// Example with height 50: the pass at i = 48 has 2 rows left and
								// enters at case 2. It reads rows 0 and 1 into bits 0x02 and 0x01
								// of the third byte, so the top of the image comes last.
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 24))) {
									bufferBitMap[nData + 0] |= 0x80;
								}
							case 23:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 23))) {
									bufferBitMap[nData + 0] |= 0x40;
								}
							case 22:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 22))) {
									bufferBitMap[nData + 0] |= 0x20;
								}
							case 21:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 21))) {
									bufferBitMap[nData + 0] |= 0x10;
								}
							case 20:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 20))) {
									bufferBitMap[nData + 0] |= 0x8;
								}
							case 19:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 19))) {
									bufferBitMap[nData + 0] |= 0x4;
								}
							case 18:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 18))) {
									bufferBitMap[nData + 0] |= 0x2;
								}
							case 17:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 17))) {
									bufferBitMap[nData + 0] |= 0x1;
								}
							case 16:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 16))) {
									bufferBitMap[nData + 1] |= 0x80;
								}
							case 15:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 15))) {
									bufferBitMap[nData + 1] |= 0x40;
								}
							case 14:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 14))) {
									bufferBitMap[nData + 1] |= 0x20;
								}
							case 13:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 13))) {
									bufferBitMap[nData + 1] |= 0x10;
								}
							case 12:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 12))) {
									bufferBitMap[nData + 1] |= 0x8;
								}
							case 11:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 11))) {
									bufferBitMap[nData + 1] |= 0x4;
								}
							case 10:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 10))) {
									bufferBitMap[nData + 1] |= 0x2;
								}
							case 9:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 9))) {
									bufferBitMap[nData + 1] |= 0x1;
								}
							case 8:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 8))) {
									bufferBitMap[nData + 2] |= 0x80;
								}
							case 7:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 7))) {
									bufferBitMap[nData + 2] |= 0x40;
								}
							case 6:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 6))) {
									bufferBitMap[nData + 2] |= 0x20;
								}
							case 5:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 5))) {
									bufferBitMap[nData + 2] |= 0x10;
								}
							case 4:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 4))) {
									bufferBitMap[nData + 2] |= 0x8;
								}
							case 3:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 3))) {
									bufferBitMap[nData + 2] |= 0x4;
								}
							case 2:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 2))) {
									bufferBitMap[nData + 2] |= 0x2;
								}
							case 1:
								if(convertColor2Mono(bufImage.getRGB(j, nHeight - i - 1))) {
									bufferBitMap[nData + 2] |= 0x1;
								}
						}
						nData += 3;
					}
				}

				// This three-byte command closes each band before the next band's alignment
				// command.
				bufferBitMap[nData++] = 0x1b;
				bufferBitMap[nData++] = 0x4a;
				bufferBitMap[nData++] = 0x0c;
			}
		}
		catch(Exception ex) {
			throw new JposException( JposConst.JPOS_E_EXTENDED,	POSPrinterConst.JPOS_EPTR_BADFORMAT);
		}
		// The clone gives the list its own copy of the buffer.
		vectorBitMap.add(bufferBitMap.clone());

		vectorBitMap.add(new byte[] {});
		return vectorBitMap;
	}


	/**
	 * This method is used to set multiple height.
	 * @param height Multiple height.
	 * @param checkHeight Flag whether the specified parameter is legal.
	 * @throws JposException Exception to report failure.
	 */
	protected void multipleHeightSetting(int height, boolean checkHeight) throws JposException
	{
		// Heights from 1 to 8 are stored as 0 to 7; for example, 3 becomes 0x02. Out-of-range
		// values throw when checkHeight is true. Otherwise they clamp to 0x00 below the range or
		// 0x07 above it.
		if(1 > height) {
	 		if(true == checkHeight) {
	 			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal and print with the normal height.");
	 		}
	 		m_multipleHeightCommand = 0x00;
	 	}
	 	else if(8 < height) {
	 		if(true == checkHeight) {
	 			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal and print with the height scaled 8 times the normal size.");
			}
	 		m_multipleHeightCommand = 0x07;
	 	}
	 	else {
	 		m_multipleHeightCommand = (byte)(0x00 + (height - 1));
	 	}
	}


	/**
	 * This method is used to set multiple width.
	 * @param width Multiple width.
	 * @param checkWidth Flag whether the specified parameter is legal.
	 * @throws JposException Exception to report failure.
	 */
	protected void multipleWidthSetting(int width, boolean checkWidth) throws JposException
	{
		// Widths follow the same 1 to 8 rule as heights, clamping to 0x00 or 0x70 when checkWidth
		// is false.
		if(1 > width) {
	 		if(true == checkWidth) {
	 			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal and set character size to normal.");
	 		}
	 		m_multipleWidthCommand = 0x00;
	 	}
	 	else if(8 < width) {
	 		if(true == checkWidth) {
	 			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal and set character size to 8 width.");
			}
	 		m_multipleWidthCommand = 0x70;
	 	}
	 	else {
	 		// Subtraction binds tighter than the shift, so this is (width - 1) << 4. For example,
	 		// width 3 gives 0x20.
	 		m_multipleWidthCommand = (byte)((width - 1 << 4) & 0xff) ;
	 	}
	}


	/**
	 * This method is used to generate multiple height and width command.
	 * @return Buffer that contains command data.
	 * @throws JposException
	 */
	protected byte[] multipleHeightAndWidthCommand() throws JposException
	{
		// The first command carries both magnifications in one byte. For example, height 2 and
		// width 3 give 0x01 | 0x20 = 0x21. The second command starts at 0 and gains flag bits
		// below.
		byte [] bufferMultiple = { 0x1d, 0x21, (byte)(m_multipleHeightCommand | m_multipleWidthCommand), 0x1c, 0x21, 0x00 };

	 	// The bits add up: magnified height, magnified width and underline together give 0x08 +
	 	// 0x04 + 0x80 = 0x8C.
	 	if(0 != (m_multipleHeightCommand & 0x07)) {
			bufferMultiple[5] += 0x08;
	 	}
	 	if(0 != (m_multipleWidthCommand & 0x70)) {
			bufferMultiple[5] += 0x04;
	 	}
		if(true == m_isUnderline) {
	 		bufferMultiple[5] += 0x80;
	 	}

	 	return bufferMultiple;
	}


	/**
	 * This method is used to generate feed units command.
	 * @param value Value to feed.
	 * @param checkValue Flag whether the specified parameter is legal.
	 * @return Buffer that contains command data.
	 * @throws JposException
	 */
	protected byte[] feedUnitsCommand(int value, boolean checkValue) throws JposException
	{
	 	// The map mode turns caller units into dots before any range checks, so the limits below
	 	// apply in dots.
	 	int nDot = m_mapMode.mapModeToDotHeight(value);
		byte buff[] = new byte[11];

		// The fixed layout is: a four-byte command whose byte 3 is filled below, the three-byte
		// feed whose count is byte 6, and the same four-byte command again with zero arguments.
		buff[0] = 0x1d;
		buff[1] = 0x50;
		buff[2] = 0x00;
		buff[3] = 0x00;
		buff[4] = 0x1b;
		buff[5] = 0x4a;
		buff[6] = 0x00;
		buff[7] = 0x1d;
		buff[8] = 0x50;
		buff[9] = 0x00;
		buff[10] = 0x00;

	 	// Negative dot counts throw when checkValue is true and otherwise become 0. Counts above
	 	// 1020 throw or clamp to 1020.
	 	if(0 > nDot) {
	 		if(true == checkValue) {
	 			throw new JposException(JposConst.JPOS_E_ILLEGAL,	"This request is illegal and no paper feeding.");	}
	 		nDot = 0;
	 	}
	 	else if(1020 < nDot) {
	 		if(true == checkValue) {
	 			throw new JposException(JposConst.JPOS_E_ILLEGAL,	"This request is illegal and feed 1020 dots.");
			}
	 		nDot = 1020;
	 	}

	 	// The count must fit in one byte. Below 256 it is sent as is with 0xB4. From 256 to 510 it
	 	// is halved and paired with 0x5A, half of 0xB4. Above that it is quartered and paired with
	 	// 0x2D, a quarter of 0xB4. For example, 300 becomes 150, and 1020 becomes 255.
	 	if(256 > nDot) {
			buff[3] = (byte)0xB4;
	 	}
		else if(511 > nDot) {
	 		buff[3] = 0x5A;
			nDot /= 2;
	 	}
		else {
	 		nDot /= 4;
	 		buff[3] = 0x2D;
		}
	 	// Integer division drops any remainder. For example, 301 dots halves to 150.
	 	buff[6]	= (byte)nDot;

		return buff;
	}


	/**
	 * This method is used to generate feed reverse command.
	 * @param value Value to feed.
	 * @param checkValue Flag whether the specified parameter is legal.
	 * @return Buffer that contains command data.
	 * @throws JposException
	 */
	protected byte[] feedReverseCommand(int value, boolean checkValue) throws JposException
	{
	 	// Not implement on this printer.
		if(true == checkValue) {
	 		// Reverse feeding is rejected when checkValue is true. Otherwise a single zero byte is
	 		// returned in place of a command.
	 		throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this request is not supported this print station.");
	 	}
		byte buff[] = new byte[1];
		buff[0] = 0x00;
		return buff;
	}


	/**
	 * This method is used to generate start reverse video mode command.
	 * This printer gets an empty command.
	 * @param checkValue Flag whether the specified parameter is legal.
	 * @return Buffer that contains command data.
	 * @throws JposException
	 */
	protected byte[] reverseVideoCommand(boolean checkValue) throws JposException
	{
	 	// This printer has no reverse video command here, so both on and off return an empty array
	 	// and checkValue is ignored.
	 	return new byte[] {};
	}


	/**
	 * This method is used to generate stop reverse video mode command.
	 * This printer gets an empty command.
	 * @param checkValue Flag whether the specified parameter is legal.
	 * @return Buffer that contains command data.
	 * @throws JposException
	 */
	protected byte[] reverseVideoCommandReversed(boolean checkValue) throws JposException
	{
	 	return new byte[] {};
	}


	/**
	 * This method is used to generate underline command.
	 * @param value Underline thickness in dots.
	 * @param checkValue Flag whether the specified parameter is legal.
	 * @return Buffer that contains command data.
	 * @throws JposException
	 */
	protected byte[] underlineCommand(int value, boolean checkValue) throws JposException
	{
		// Two underline commands carry the same thickness, at index 2 and index 5. Both start at
		// 0.
		byte [] bufferUnderline = { 0x1b, 0x2d, 0x00, 0x1c, 0x2d, 0x00 };

		// Thickness above 2 throws when checkValue is true and otherwise clamps to 2. Values up to
		// 2 are written as given, and -1 leaves both bytes at 0.
		if(-1 != value) {
	 		if(2 < value) {
	 			if(true == checkValue) {
	 				throw new JposException(JposConst.JPOS_E_ILLEGAL,	"This request is illegal and modify 2-dot thick underline.");	}
	 			bufferUnderline[2] = 0x02;
	 			bufferUnderline[5] = 0x02;
		 	}
		 	else {
		 		bufferUnderline[2] = (byte)(value);
				bufferUnderline[5] = (byte)(value);
			}
	 	}
		// The flag follows the value, not the clamped bytes. Any value other than 0 marks
		// underline as on for multipleHeightAndWidthCommand.
		if(0 == value) {
	 		m_isUnderline = false;
	 	}
	 	else {
	 		m_isUnderline = true;
	 	}

	 	return bufferUnderline;
	}
}

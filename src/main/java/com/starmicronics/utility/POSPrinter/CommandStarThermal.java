/*
 * Builds the byte command sequences a thermal receipt printer receives for setup, barcodes, raster
 * bitmaps, paper cuts, character magnification and feeds, extending CommandStar and reading line
 * width, font and spacing values from the inherited m_printerFont. The constructor fixes two cut
 * capability flags from the configuration entry, and paperCutCommand branches on them.
 * barCodeCommand and bitmapCommand each start from initializeCommand's list, merge in
 * headerCommand's list through addArrayListElementsFirst, validate the request and then append
 * their data commands, reporting any rejected input as a JposException. multipleHeightSetting and
 * multipleWidthSetting store magnification bytes in fields that multipleHeightAndWidthCommand
 * reads later, so they must run first for their values to be sent.
 */
package com.starmicronics.utility.POSPrinter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

/**
 * Methods here that return a List hand back byte arrays in the order they were added. Besides the
 * inherited printer font, the only state declared here is the two cut capability flags, the two
 * magnification bytes and the map mode, all listed at the end of the class.
 */
public class CommandStarThermal extends CommandStar
{
    public CommandStarThermal(PrinterFont prtFont, MapModeConversion mapMode, JposEntry entry)
    {
        // The font and entry go to the superclass; the map mode is kept only for feedUnitsCommand,
        // which uses it to turn requested units into dots.
        super(prtFont, entry);
        m_mapMode = mapMode;
        // Each property value is cast to Boolean and unboxed into a primitive field, so a null
        // value throws NullPointerException and a value of another type throws ClassCastException
        // while the object is still being built.
        m_capRecPartialCut = (Boolean) entry.getPropertyValue("partialCut");
        m_capRecFullCut = (Boolean) entry.getPropertyValue("fullCut");

    }

    ////////////////////////////
    // Begin-Public interface //
    ////////////////////////////

    /*****************************************************************************
     *   Public : initializeCommand()
     *   Parameters :
     *           None
     *   Return Value :
     *           List of printer setting commands
     *   Overview : initialize printer setting
     ****************************************************************************/
    public List initializeCommand()
    {
        // commandAry is replaced by a fresh array before each add, so every list entry is its own
        // array and a later step never overwrites an entry already in the list.
        byte[] commandAry = {};
        List commandArrayList = new ArrayList();

        // Set Character Code Page
        commandAry = new byte[4];
        // The first entry carries the code page byte the font object supplies; adding at index 0
        // of the still-empty list puts it first, which a plain add would also do.
        commandAry[0] = 0x1b;
        commandAry[1] = 0x1d;
        commandAry[2] = 0x74;
        commandAry[3] = m_printerFont.getCharacterSetByteCommand();
        commandArrayList.add(0, commandAry);

        // Character Font B(TrueType Font) selects on/off
        if( true == m_printerFont.getCapFontB() )
        {
            //Select Font
            commandAry = new byte[4];
            // This entry exists only when the font reports Font B capability, so the list length
            // depends on the font: 10 entries with it and 9 without, counting the six empty arrays
            // at the end.
            commandAry[0] = 0x1b;
            commandAry[1] = 0x1e;
            commandAry[2] = 0x46;
            commandAry[3] = m_printerFont.getFontSelect();
            commandArrayList.add(commandAry);
        }
        // Set Right Hand Side Character Spacing
        commandAry = new byte[3];
        // The spacing byte comes straight from the font object, with no range check here.
        commandAry[0] = 0x1b;
        commandAry[1] = 0x20;
        commandAry[2] = m_printerFont.getRightSideCharacterSpacing();
        commandArrayList.add(commandAry);

        // Set Line feed amount
        if( 24 == m_printerFont.getDotLineSpacing() )
        {
            // Only a dot spacing of exactly 24 selects this two-byte form; any other value selects
            // the three-byte form below, whose parameter is fixed at 0x01 rather than taken from
            // the spacing value.
            commandArrayList.add(new byte[]{ 0x1b, 0x30 });
        }
        else
        {
            commandArrayList.add(new byte[]{ 0x1b, 0x7a, 0x01 });
        }
        // Six empty arrays close the list; they carry no command bytes but each one counts as a
        // list entry.
        commandArrayList.add(new byte[]{});
        commandArrayList.add(new byte[]{});
        commandArrayList.add(new byte[]{});
        commandArrayList.add(new byte[]{});
        commandArrayList.add(new byte[]{});
        commandArrayList.add(new byte[]{});

        // The caller receives this list itself, and barCodeCommand and bitmapCommand add further
        // entries to it.
        return commandArrayList;
    }

    /*****************************************************************************
     *   Public : barCodeCommand()
     *   Parameters :
     *           data                    - barcode raw data
     *           symbology               - symbology type
     *           height                  - Barcode height
     *           width                   - Barcode Width
     *           barAlignment            - Barcode alignment
     *           characterPlacementPosition - HRI Character Printing position
     *   Return Value :
     *           List of barcode commands
     *   Overview : Build barcode commands for the printer
     ****************************************************************************/
    public List barCodeCommand
    (String data, int symbology, int height, int width, int barAlignment, int characterPlacementPosition)
        throws JposException
    {
        byte[] BarcodeRawData;
        // String.getBytes() with no charset uses the platform default, so a non-ASCII character
        // can become several bytes or negative byte values; every symbology check below looks at
        // these bytes, not at the characters of data.
        BarcodeRawData = data.getBytes();
        List commandArrayList = new ArrayList();
        byte[] commandAry = null;
        // maximumhight and maximumwidth are running totals kept per symbology and used only to
        // choose the module width byte.
        int maximumhight;
        int maximumwidth;
        // barcodetype and barcodewidth start at 0, but every symbology branch that does not throw
        // assigns both before the command is built.
        int barcodetype = 0;
        int barcodewidth = 0;

        // characterplacement is assigned for both accepted text positions and the method throws
        // for any other, so it is always set when the final command reads it.
        int characterplacement;

        // The setup list and then headerCommand's list are added before any argument is checked,
        // so a rejected request throws after that work and the partly built list is simply
        // dropped. The checks then run in order: text position, height 1 to 255, width 1 to the
        // line width in dots, and the symbology rules.
        addArrayListElementsFirst(initializeCommand(), commandArrayList);

        /* - - - - - Setting BarcodeCommand - - - - - */

        // Header commands
        addArrayListElementsFirst(headerCommand(), commandArrayList);

        // Set HRI Character Printing position
        if( characterPlacementPosition == jpos.POSPrinterConst.PTR_BC_TEXT_NONE )
            characterplacement = 0x31;
        else if( characterPlacementPosition == jpos.POSPrinterConst.PTR_BC_TEXT_BELOW )
            characterplacement = 0x32;
        else
            throw new JposException( JposConst.JPOS_E_ILLEGAL, INVALID_TEXT_POSITION );

        // Set Barcode Height
        if( ( 1 > height ) || ( 255 < height ) )
            throw new JposException( JposConst.JPOS_E_ILLEGAL, ILLEGAL_HEIGHT );

        // Set Barcode Withs
        if( ( 1 > width ) || ( m_printerFont.getLineWidthDot() < width ) )
            throw new JposException( JposConst.JPOS_E_ILLEGAL, ILLEGAL_WIDTH );

        // Set Symbology Specific Commands
        if( jpos.POSPrinterConst.PTR_BCS_EAN8 == symbology ) // JAN8(EAN8)
        {
            // Each fixed-length symbology accepts the digit count with or without the final digit,
            // 7 or 8 here, and only bytes 0x30 to 0x39, the ASCII digits; a space or a letter
            // anywhere fails.
            if( ( 7 != BarcodeRawData.length ) && ( 8 != BarcodeRawData.length ) )
                throw new JposException( JposConst.JPOS_E_ILLEGAL,
                                         "This request failed because JAN8 barcodes require 7 or 8 data digits to be specified."
                                       );

            // The symbology byte becomes the third byte of the print command. After the digit
            // check, the module width byte rises from 0x31 to 0x33 as the requested dot width
            // passes each threshold; for example a width of 250 is at least 201 but below 268,
            // giving 0x32.
            barcodetype = 0x32;
            for( int i = 0; i < BarcodeRawData.length; i++ )
            {
                if( ( 0x30 > BarcodeRawData[i] ) || ( 0x39 < BarcodeRawData[i] ) )
                    throw new JposException
                        (
                            JposConst.JPOS_E_ILLEGAL,
                            "This request failed because JAN8 barcodes require all data digits to be between '0' and '9'."
                         );
            }

            // Set Barcode Module Width
            if( width < 201 )
                barcodewidth = 0x31;
            else if( width < 268 )
                barcodewidth = 0x32;
            else
                barcodewidth = 0x33;

        }
        else if( jpos.POSPrinterConst.PTR_BCS_EAN13 == symbology )    // JAN13(EAN13)
        {

            // Same checks as JAN8 with 12 or 13 digits; its width thresholds, 285 and 380, are
            // shared with UPC-A, so a width of 300 gives 0x32 for either.
            if( ( 12 != BarcodeRawData.length ) && ( 13 != BarcodeRawData.length ) )
                throw new JposException
                    (
                        JposConst.JPOS_E_ILLEGAL,
                        "This request failed because JAN13 barcodes require 12 or 13 data digits to be specified."
                     );

            barcodetype = 0x33;
            for( int i = 0; i < BarcodeRawData.length; i++ )
            {
                if( ( 0x30 > BarcodeRawData[i] ) || ( 0x39 < BarcodeRawData[i] ) )
                    throw new JposException
                        (
                            JposConst.JPOS_E_ILLEGAL,
                            "This request failed because JAN13 barcodes require all data digits to be between '0' and '9'."
                        );
            }

            // Set Barcode Module Width
            if( width < 285 )
                barcodewidth = 0x31;
            else if( width < 380 )
                barcodewidth = 0x32;
            else
                barcodewidth = 0x33;

        }
        else if( jpos.POSPrinterConst.PTR_BCS_UPCA == symbology )  // UPC-A
        {
            // UPC-A differs from JAN13 only in the 11 or 12 digit count and in its symbology byte.
            if( ( 11 != BarcodeRawData.length ) && ( 12 != BarcodeRawData.length ) )
                throw new JposException
                    (
                        JposConst.JPOS_E_ILLEGAL,
                        "This request failed because UPC-A barcodes require 11 or 12 data digits to be specified."
                    );

            barcodetype = 0x31;
            for( int i = 0; i < BarcodeRawData.length; i++ )
            {
                if( ( 0x30 > BarcodeRawData[i] ) || ( 0x39 < BarcodeRawData[i] ) )
                    throw new JposException
                        (
                            JposConst.JPOS_E_ILLEGAL,
                            "This request failed because UPC-A barcodes require all data digits to be between '0' and '9'."
                        );
            }

            // Set Barcode Module Width
            if( width < 285 )
                barcodewidth = 0x31;
            else if( width < 380 )
                barcodewidth = 0x32;
            else
                barcodewidth = 0x33;

        }
        else if( jpos.POSPrinterConst.PTR_BCS_UPCE == symbology ) // UPC-E
        {
            // UPC-E accepts the same 11 or 12 digit input as UPC-A but uses lower thresholds, 153
            // and 204, so a width of 160 gives 0x32 here where UPC-A would give 0x31.
            if( ( 11 != BarcodeRawData.length ) && ( 12 != BarcodeRawData.length ) )
                throw new JposException
                (
                    JposConst.JPOS_E_ILLEGAL,
                    "This request failed because UPC-E barcodes require 11 or 12 data digits to be specified."
                 );

            barcodetype = 0x30;
            for( int i = 0; i < BarcodeRawData.length; i++ )
            {
                if( ( 0x30 > BarcodeRawData[i] ) || ( 0x39 < BarcodeRawData[i] ) )
                    throw new JposException
                        (
                            JposConst.JPOS_E_ILLEGAL,
                            "This request failed because UPC-E barcodes require all data digits to be between '0' and '9'."
                        );
            }

            // Set Barcode Module Width
            if( width < 153 )
                barcodewidth = 0x31;
            else if( width < 204 )
                barcodewidth = 0x32;
            else
                barcodewidth = 0x33;

        }
        else if( jpos.POSPrinterConst.PTR_BCS_Code39 == symbology ) // CODE39
        {

            // The variable-length symbologies accept 1 to 255 bytes, so an empty string fails here
            // before any character is examined.
            if( ( 1 > BarcodeRawData.length ) || ( 255 < BarcodeRawData.length ) )
                throw new JposException
                    (
                        JposConst.JPOS_E_ILLEGAL,
                        "This request failed because Code39 barcodes require between 1 and 255 data digits to be specified."
                    );

            barcodetype = 0x34;

            // The two totals start at 7 and 3, grow by 7 and 3 per data byte and end with 6 and 3
            // more; for 2 data bytes that is 7 + 14 + 6 = 27 and 3 + 6 + 3 = 12.
            maximumhight = 7;
            maximumwidth = 3;
            for( int i = 0; i < BarcodeRawData.length; i++ )
            {
                // Accepted bytes are the ASCII digits, uppercase A to Z, and '-', '.', space, '$',
                // '/', '+' and '%'; lowercase letters and any other byte throw.
                if( !( ( ( 0x30 <= BarcodeRawData[i] ) && ( 0x39 >= BarcodeRawData[i] ) )   ||
                       ( ( 0x41 <= BarcodeRawData[i] ) && ( 0x5a >= BarcodeRawData[i] ) )    ||
                       ( 0x2d == BarcodeRawData[i] ) || ( 0x2e == BarcodeRawData[i] )        ||
                       ( 0x20 == BarcodeRawData[i] ) || ( 0x24 == BarcodeRawData[i] )        ||
                       ( 0x2f == BarcodeRawData[i] ) || ( 0x2b == BarcodeRawData[i] )        ||
                       ( 0x25 == BarcodeRawData[i] ) ) )
                    throw new JposException
                            ( JposConst.JPOS_E_ILLEGAL,
                              "This request failed because Code39 barcodes do not support 1 or more of the specified data digits."
                            );
                maximumhight = maximumhight + 7;
                maximumwidth = maximumwidth + 3;
            }
            // The tests below compare width with weighted sums of the two totals, taken in order,
            // and pick the byte of the first bound that width falls under. With totals 27 and 12
            // the bounds run 114, 126, 153, 177, 189, 204, 228 and 252, so width 100 gives 0x37,
            // width 150 gives 0x31 and width 260 gives 0x33.
            maximumhight = maximumhight + 6;
            maximumwidth = maximumwidth + 3;

            // Set Barcode Module Width
            if( width < (2 * maximumhight + 5 * maximumwidth) )
                barcodewidth = 0x37;
            else if( width < (2 * maximumhight + 6 * maximumwidth) )
                barcodewidth = 0x34;
            else if( width < (3 * maximumhight + 6 * maximumwidth) )
                barcodewidth = 0x31;
            else if( width < (3 * maximumhight + 8 * maximumwidth) )
                barcodewidth = 0x38;
            else if( width < (3 * maximumhight + 9 * maximumwidth) )
                barcodewidth = 0x35;
            else if( width < (4 * maximumhight + 8 * maximumwidth) )
                barcodewidth = 0x32;
            else if( width < (4 * maximumhight + 10 * maximumwidth) )
                barcodewidth = 0x39;
            else if( width < (4 * maximumhight + 12 * maximumwidth) )
                barcodewidth = 0x36;
            else
                barcodewidth = 0x33;
        }
        else if( jpos.POSPrinterConst.PTR_BCS_ITF == symbology )  // ITF
        {

            // ITF accepts digits only and does not require an even count of them.
            if( ( 1 > BarcodeRawData.length ) || ( 255 < BarcodeRawData.length ) )
                throw new JposException
                    (
                        JposConst.JPOS_E_ILLEGAL,
                        "This request failed because ITF barcodes require between 1 and 255 data digits to be specified."
                    );

            barcodetype = 0x35;

            // For 3 digits the totals are 4 + 9 + 3 + 2 = 18 and 0 + 6 + 2 + 1 = 9, counting the
            // extra digit added for an odd count, so the first bound is 2 * 18 + 5 * 9 = 81.
            maximumhight = 4;
            maximumwidth = 0;
            for( int i = 0; i < BarcodeRawData.length; i++ )
            {
                if( ( 0x30 > BarcodeRawData[i] ) || ( 0x39 < BarcodeRawData[i] ) )
                    throw new JposException
                        (
                            JposConst.JPOS_E_ILLEGAL,
                            "This request failed because ITF barcodes require all data digits to be between '0' and '9'."
                        );
                maximumhight = maximumhight + 3;
                maximumwidth = maximumwidth + 2;
            }

            // An odd digit count is sized as if one more digit were present; only the totals
            // change, the data bytes themselves are not padded.
            if( BarcodeRawData.length % 2 != 0 )
            {
                maximumhight = maximumhight + 3;
                maximumwidth = maximumwidth + 2;
            }
            // The bounds are formed like Code39's but with other weights, and the bytes are picked
            // in a different order: 0x34, 0x31, 0x37, 0x38, 0x35, 0x32, 0x39, 0x36, then 0x33 past
            // the last bound.
            maximumhight = maximumhight + 2;
            maximumwidth = maximumwidth + 1;

            // Set Barcode Module Width
            if( width < (2 * maximumhight + 5 * maximumwidth) )
                barcodewidth = 0x34;
            else if( width < (2 * maximumhight + 6 * maximumwidth) )
                barcodewidth = 0x31;
            else if( width < (3 * maximumhight + 9 * maximumwidth) )
                barcodewidth = 0x37;
            else if( width < (4 * maximumhight + 8 * maximumwidth) )
                barcodewidth = 0x38;
            else if( width < (4 * maximumhight + 10 * maximumwidth) )
                barcodewidth = 0x35;
            else if( width < (4 * maximumhight + 12 * maximumwidth) )
                barcodewidth = 0x32;
            else if( width < (6 * maximumhight + 12 * maximumwidth) )
                barcodewidth = 0x39;
            else if( width < (6 * maximumhight + 15 * maximumwidth) )
                barcodewidth = 0x36;
            else
                barcodewidth = 0x33;
        }
        else if( ( jpos.POSPrinterConst.PTR_BCS_Code128 == symbology ) || ( jpos.POSPrinterConst.PTR_BCS_Code128_Parsed == symbology ) )  // CODE128, parsed CODE128
        {
            // encodedDataLimit counts output bytes on the first pass and serves as the write index
            // on the second.
            int encodedDataLimit = 0x00;
            byte c;

            // An empty encodedData1 marks the counting pass: every write below is skipped while
            // its length is 0, and the end of the first pass replaces it with an array of the
            // counted size.
            byte[] encodedData1 = { };

            // Out-of-range length throws with no message text, unlike most checks in this method.
            if( ( 1 > BarcodeRawData.length) || ( 255 < BarcodeRawData.length ) )
                throw new JposException( JposConst.JPOS_E_ILLEGAL );

            barcodetype = 0x36;

            // Code128 always uses width byte 0x31; for this symbology the width argument is only
            // range-checked above.
            barcodewidth = 0x31;

            // First pass obtains the encoded size, second pass fills the buffer
            for( int counter = 0; counter < 2; counter++ )
            {
                // Set after '{', which starts a two-byte control sequence
                boolean Flag = false;

                for( int j = 0; j < BarcodeRawData.length; j++ )
                {
                    c = (byte)BarcodeRawData[j];

                    if( false == Flag )
                    {
                        switch( c )
                        {
                            // '{' produces no output itself; it only makes the next byte be read
                            // as a control selector.
                            case 0x7b :
                                Flag = true;
                                break;
                            default :
                                // Bytes above 0x7f come out of getBytes as negative Java bytes, so
                                // the 0 > c test rejects them.
                                if( ( 0 > c )  || ( 127 < c ) )
                                    throw new JposException( JposConst.JPOS_E_ILLEGAL );

                                // Control bytes 0 to 31 become '%' followed by 0x40 plus the byte,
                                // so 0x01 becomes '%' 'A'; a literal '%' becomes '%0', 0x7f
                                // becomes '%5', and any other byte is copied unchanged.
                                if( ( 0 <= c ) && ( 31 >= c ) )
                                {
                                    if( 0 != encodedData1.length )
                                        encodedData1[encodedDataLimit] = 0x25;

                                    encodedDataLimit++;
                                    if( 0 != encodedData1.length )
                                        encodedData1[encodedDataLimit] = (byte)( 0x40 + c );

                                    encodedDataLimit++;
                                }
                                else if( ( 0x25 == c ) )
                                {
                                    if( 0 != encodedData1.length )
                                        encodedData1[encodedDataLimit] = 0x25;

                                    encodedDataLimit++;
                                    if( 0 != encodedData1.length )
                                        encodedData1[encodedDataLimit] = 0x30;

                                    encodedDataLimit++;
                                }
                                else if( 0x7f == c )
                                {
                                    if( 0 != encodedData1.length )
                                        encodedData1[encodedDataLimit] = 0x25;

                                    encodedDataLimit++;
                                    if( 0 != encodedData1.length )
                                        encodedData1[encodedDataLimit] = 0x35;

                                    encodedDataLimit++;
                                }
                                else
                                {
                                    if( 0 != encodedData1.length )
                                        encodedData1[encodedDataLimit] = (byte)c;

                                    encodedDataLimit++;
                                } // else

                        }// switch( c )
                    }
                    else
                    {
                        // The byte after '{' selects a replacement: '1' to '4' become '%' plus
                        // that digit, 'A', 'B' and 'C' become '%6', '%7' and '%8', 'S' produces
                        // nothing, a second '{' produces a single '{', and any other byte throws.
                        switch( c )
                        {
                            case 0x31 :
                            case 0x32 :
                            case 0x33 :
                            case 0x34 :
                                if( 0 != encodedData1.length )
                                    encodedData1[encodedDataLimit] = 0x25;

                                encodedDataLimit++;
                                if( 0 != encodedData1.length )
                                    encodedData1[encodedDataLimit] = (byte)c;

                                encodedDataLimit++;
                                break;
                            case 0x41 :
                                if( 0 != encodedData1.length )
                                    encodedData1[encodedDataLimit] = 0x25;

                                encodedDataLimit++;
                                if( 0 != encodedData1.length )
                                    encodedData1[encodedDataLimit] = 0x36;

                                encodedDataLimit++;
                                break;
                            case 0x42 :
                                if( 0 != encodedData1.length )
                                    encodedData1[encodedDataLimit] = 0x25;

                                encodedDataLimit++;
                                if( 0 != encodedData1.length )
                                    encodedData1[encodedDataLimit] = 0x37;

                                encodedDataLimit++;
                                break;
                            case 0x43 :
                                if( 0 != encodedData1.length )
                                    encodedData1[encodedDataLimit] = 0x25;

                                encodedDataLimit++;
                                if( 0 != encodedData1.length )
                                    encodedData1[encodedDataLimit] = 0x38;

                                encodedDataLimit++;
                                break;
                            case 0x53 :
                                break;
                            case 0x7b :
                                if( 0 != encodedData1.length )
                                    encodedData1[encodedDataLimit] = 0x7b;

                                encodedDataLimit++;
                                break;
                            default :
                                throw new JposException( JposConst.JPOS_E_ILLEGAL );
                        }
                        // Flag is cleared after any accepted selector; an input ending in a lone
                        // '{' leaves it set and adds nothing to the output.
                        Flag = false;
                    }
                }

                // Only the first pass finds the array empty and allocates; "{AB1" counts '%', '6',
                // 'B', '1' as 4 bytes. If the count is 0, as for "{S", the array stays empty, the
                // second pass counts again and the result is an empty array.
                if( 0 == encodedData1.length )
                {
                    encodedData1 = new byte[encodedDataLimit];
                    encodedDataLimit = 0x00;
                }
            }

            // The encoded bytes replace the raw data, so the print command below carries them
            // instead of the input.
            BarcodeRawData = encodedData1;
        }
        else if( jpos.POSPrinterConst.PTR_BCS_Code93 == symbology ) // CODE93
        {
            byte[] encodedData1 = { };

            int constant;

            if( ( 1 > BarcodeRawData.length )|| ( 255 < BarcodeRawData.length ) )
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code93 barcodes require between 1 and 255 data digits to be specified." );

            barcodetype = 0x37;

            // constant starts at 9, gains 9 per input byte and 9 more for each byte outside space,
            // '$', '%', '+', '-', '.', '/', the digits and uppercase letters, counting on the
            // first pass only so the second pass does not double it.
            constant = 9;
            int encodedDataLimit = 0x00;
            byte c;

            // check the legality of data & Obtain size & Encode
            for( int counter = 0; counter < 2; counter++ )
            {
                for( int j = 0; j < BarcodeRawData.length; j++ )
                {
                    c = (byte)BarcodeRawData[j];
                    // As in Code128, bytes above 0x7f arrive negative and are rejected here, on
                    // the first pass before anything is allocated.
                    if( ( 0 > c ) || ( 127 < c ) )
                      throw new JposException(JposConst.JPOS_E_ILLEGAL );

                    if( 0 == counter )
                        constant = constant + 9;
                    if( !( ( 32 == c ) || ( ( 36 <= c ) && ( 37 >= c ) ) || ( 43 == c ) || ( ( 45 <= c ) && ( 47 >= c ) ) || ( ( 48 <= c )&& ( 57 >= c ) ) || ( ( 65 <= c ) && ( 90 >= c ) ) ) && ( 0 == counter ) )
                        constant = constant + 9;

                    // Control bytes 0 to 31 expand to three bytes, '%', '@' and the raw byte,
                    // unlike Code128's two-byte form; '%' becomes '%0' and 0x7f becomes '%5'.
                    if( ( 0 <= c ) && ( 31 >= c ) )
                    {
                        if( 0 != encodedData1.length )
                            encodedData1[encodedDataLimit] = 0x25;
                        encodedDataLimit++;
                        if( 0 != encodedData1.length )
                            encodedData1[encodedDataLimit] = 0x40;
                        encodedDataLimit++;
                        if( 0 != encodedData1.length )
                            encodedData1[encodedDataLimit] = (byte)c;
                        encodedDataLimit++;
                    }
                    else if( 0x25 == c )
                    {
                        if( 0 != encodedData1.length )
                            encodedData1[encodedDataLimit] = 0x25;
                        encodedDataLimit++;
                        if( 0 != encodedData1.length )
                            encodedData1[encodedDataLimit] = 0x30;
                        encodedDataLimit++;
                    }
                    else if( 0x7f == c )
                    {
                        if( 0 != encodedData1.length )
                            encodedData1[encodedDataLimit] = 0x25;
                        encodedDataLimit++;
                        if( 0 != encodedData1.length )
                            encodedData1[encodedDataLimit] = 0x35;
                        encodedDataLimit++;
                    }
                    else
                    {
                        if( 0 != encodedData1.length )
                            encodedData1[encodedDataLimit] = (byte)c;
                        encodedDataLimit++;
                    }
                }
                // The same two-pass scheme as Code128: the first pass sizes the array, the second
                // fills it from index 0.
                if( 0 == encodedData1.length )
                {
                        encodedData1 = new byte[encodedDataLimit];
                        encodedDataLimit = 0x00;
                }
            }

            // Two check characters and the stop add 9, 9 and 10. For "AB" the total is 9 + 18 + 9
            // + 9 + 10 = 55, so widths below 165 give 0x31, widths below 220 give 0x32 and wider
            // ones 0x33.
            constant = constant + 9;// Check Character One
            constant = constant + 9;// Check Character Two
            constant = constant + 10;   //STOP

            BarcodeRawData = encodedData1;

            // Set Barcode Module Width
            if( width < 3 * constant )
                barcodewidth = 0x31;
            else if( width < 4 * constant )
                barcodewidth = 0x32;
            else
                barcodewidth = 0x33;
        }
        else if( jpos.POSPrinterConst.PTR_BCS_Codabar == symbology ) // CODE_BAR
        {

            if( ( 1 > BarcodeRawData.length )|| ( 255 < BarcodeRawData.length ) )
                throw new JposException
                        (
                            JposConst.JPOS_E_ILLEGAL,
                            "This request failed because CodeBar-A barcodes require between 1 and 255 data digits to be specified."
                         );

            barcodetype = 0x38;

            // Each byte adds 6 and 2 if it is a digit, '$' or '-', or 5 and 3 if it is A to D, a
            // to d, '+', '.', '/' or ':'; any other byte throws. The data bytes are sent
            // unchanged.
            maximumhight = 0;
            maximumwidth = 0;
            byte c;

            for( int j = 0; j < BarcodeRawData.length; j++ )
            {
                c = (byte)BarcodeRawData[j];
                if( ( 0x30 <= c ) && ( 0x39 >= c ) )
                {
                    maximumhight = maximumhight + 6;
                    maximumwidth = maximumwidth + 2;
                } // if( ( 0x30 <= c ) && ( 0x39 >= c ) )
                else if( ( 0x41 <= c ) && ( 0x44 >= c ) )
                {
                    maximumhight = maximumhight + 5;
                    maximumwidth = maximumwidth + 3;
                } // else if( ( 0x41 <= c ) && ( 0x44 >= c ) )
                else if( ( 0x61 <= c ) && ( 0x64 >= c ) )
                {
                    maximumhight = maximumhight + 5;
                    maximumwidth = maximumwidth + 3;
                } // else if( ( 0x61 <= c ) && ( 0x64 >= c ) )
                else
                {
                    switch( c )
                    {
                    case 0x24 :
                        maximumhight = maximumhight + 6;
                        maximumwidth = maximumwidth + 2;
                        break;
                    case 0x2b :
                        maximumhight = maximumhight + 5;
                        maximumwidth = maximumwidth + 3;
                        break;
                    case 0x2d :
                        maximumhight = maximumhight + 6;
                        maximumwidth = maximumwidth + 2;
                        break;
                    case 0x2e :
                        maximumhight = maximumhight + 5;
                        maximumwidth = maximumwidth + 3;
                        break;
                    case 0x2f :
                        maximumhight = maximumhight + 5;
                        maximumwidth = maximumwidth + 3;
                        break;
                    case 0x3a :
                        maximumhight = maximumhight + 5;
                        maximumwidth = maximumwidth + 3;
                        break;
                    default :
                       throw new JposException
                       ( JposConst.JPOS_E_ILLEGAL,
                         "This request failed because CodeBar-A barcodes do not support 1 or more of the specified data digits."
                       );
                    } // switch( c )
                } // else
            } // for( int j = 0; j < BarcodeRawData.length; j++ )

            // One is taken off maximumhight after the loop; for "A12B" the totals are 22 - 1 = 21
            // and 10, so the first bound is 2 * 21 + 5 * 10 = 92. The bounds and byte order then
            // match Code39's chain.
            maximumhight = maximumhight - 1;

            if( width < (2 * maximumhight + 5 * maximumwidth) )
                barcodewidth = 0x37;
            else if( width < (2 * maximumhight + 6 * maximumwidth) )
                barcodewidth = 0x34;
            else if( width < (3 * maximumhight + 6 * maximumwidth) )
                barcodewidth = 0x31;
            else if( width < (3 * maximumhight + 8 * maximumwidth) )
                barcodewidth = 0x38;
            else if( width < (3 * maximumhight + 9 * maximumwidth) )
                barcodewidth = 0x35;
            else if( width < (4 * maximumhight + 8 * maximumwidth) )
                barcodewidth = 0x32;
            else if( width < (4 * maximumhight + 10 * maximumwidth) )
                barcodewidth = 0x39;
            else if( width < (4 * maximumhight + 12 * maximumwidth) )
                barcodewidth = 0x36;
            else
                barcodewidth = 0x33;

        }
        else
            throw new JposException( JposConst.JPOS_E_ILLEGAL, SYMBOLOGY_NOT_SUPPORTED );

        /* - - - - - - - End of BarcodeSetting - - - - - - - */

        // Printing Barcode

        if( 0 <= barAlignment )
            commandArrayList.add( new byte[]{0x1b, 0x1d, 0x41, (byte)( barAlignment % 256 ), (byte)( barAlignment / 256 )} );
        else if( jpos.POSPrinterConst.PTR_BC_LEFT == barAlignment )
            commandArrayList.add(new byte[]{ 0x1b, 0x1d, 0x61, 0x00 });
        else if( jpos.POSPrinterConst.PTR_BC_CENTER == barAlignment )
            commandArrayList.add(new byte[]{ 0x1b, 0x1d, 0x61, 0x01 });
        else if( jpos.POSPrinterConst.PTR_BC_RIGHT == barAlignment )
            commandArrayList.add(new byte[]{ 0x1b, 0x1d, 0x61, 0x02 });

        // Just above, a non-negative barAlignment was sent as a dot offset in low then high byte,
        // so 300 gives 0x2c, 0x01; the left, center and right constants are matched only when it
        // is negative, and an unmatched negative value adds no alignment entry. The byte here is
        // 0x12 when getRotateSpecial() reports normal rotation and 0x0f for any other value.
        if( jpos.POSPrinterConst.PTR_RP_NORMAL == getRotateSpecial() )
            commandArrayList.add(new byte[]{ 0x12 });
        else
            commandArrayList.add(new byte[]{ 0x0f });

            // The print command is six fixed bytes, the data bytes (encoded ones for Code128 and
            // Code93) and a terminator, hence the 7 extra bytes in its length.
            commandAry = new byte[6 + BarcodeRawData.length + 1];
            commandAry[0] = (byte)( 0x1b );
            commandAry[1] = (byte)( 0x62 );
            commandAry[2] = (byte)barcodetype;
            // The fourth to sixth bytes are the text position, the module width byte chosen per
            // symbology and the height, already limited to 1 to 255 so the cast keeps its value.
            commandAry[3] = (byte)characterplacement;
            commandAry[4] = (byte)barcodewidth;
            commandAry[5] = (byte)height;

        int k;
        for( k = 0; k < BarcodeRawData.length; k++ )
        {
            commandAry[6 + k] = (byte)BarcodeRawData[k];
        }

        // After the loop k equals the data length, so the terminator lands in the array's last
        // slot.
        commandAry[6 + k] = 0x1e;

        // The whole barcode goes into one list entry, after the setup, header, alignment and
        // rotation entries.
        commandArrayList.add(commandAry);

        // Three empty arrays close the list; like those from initializeCommand they add entries
        // but no bytes.
        commandArrayList.add(new byte[]{});
        commandArrayList.add(new byte[]{});
        commandArrayList.add(new byte[]{});

        return commandArrayList;
    }

    /*****************************************************************************
     *   Public : bitmapCommand()
     *   Parameters :
     *           image                   - bitmap image
     *           converting              - width to scale the image to
     *           alignment               - the alignment of the image
     *           rotation                - normal or upside-down printing
     *   Return Value :
     *           List of bitmap commands
     *   Overview : Build bitmap image commands for the printer
     ****************************************************************************/
    public List bitmapCommand
      (Image image, int converting, int alignment, int rotation )
      throws JposException
    {
        BufferedImage rgbImage = null;
        List commandArrayList = null;
        int commandArrayLimit;
        int height;
        int width;

        // Unlike barCodeCommand, this list is the one initializeCommand returns, with
        // headerCommand's entries merged into it.
        commandArrayList = initializeCommand();
        addArrayListElementsFirst(headerCommand(), commandArrayList);
        try
        {
            // Any converting value other than PTR_BM_ASIS is used as the target width in dots; a
            // height of -1 makes getScaledInstance keep the aspect ratio, and wrapping the result
            // in ImageIcon waits for the scaled image to load so its size is known.
            if( jpos.POSPrinterConst.PTR_BM_ASIS != converting )
            {
                image = new ImageIcon( image.getScaledInstance( converting, -1, Image.SCALE_DEFAULT ) ).getImage();
            }

            // getWidth(null) and getHeight(null) return -1 when the size is not yet known, which
            // the checks below reject; any exception here, such as one from a null image, becomes
            // a bad-format error.
            width  = image.getWidth( null );
            height = image.getHeight( null );
        }
        catch( Exception e )
        {
            throw new JposException( JposConst.JPOS_E_EXTENDED, jpos.POSPrinterConst.JPOS_EPTR_BADFORMAT );
        }

        /* - - - Check Width Legality - - - */
        if( 0 >= width )
            throw new JposException( JposConst.JPOS_E_ILLEGAL, INVALID_BITMAP_WIDTH );

        // A width equal to the line width is still allowed; only a wider image is too big.
        if( width > m_printerFont.getLineWidthDot() )
            throw new JposException( JposConst.JPOS_E_EXTENDED, jpos.POSPrinterConst.JPOS_EPTR_TOOBIG );

        /* - - - Check Alignment Legality - - - */
        if( jpos.POSPrinterConst.PTR_BM_LEFT == alignment )
            alignment = 0;
        //Center
        else if( jpos.POSPrinterConst.PTR_BM_CENTER == alignment )
            alignment = ( m_printerFont.getLineWidthDot() - width ) / 2;
        //Right
        else if( jpos.POSPrinterConst.PTR_BM_RIGHT == alignment )
            alignment = m_printerFont.getLineWidthDot() - width;
        //default
        else if( 0 > ( m_printerFont.getLineWidthDot() - alignment - width ) )
            throw new JposException( JposConst.JPOS_E_ILLEGAL, INVALID_ALIGNMENT );

        /* - - - Check Height Legality - - - */
        if( 0 >= height )
            throw new JposException( JposConst.JPOS_E_ILLEGAL, INVALID_BITMAP_HEIGHT );

        // By now alignment is a dot offset: left gives 0, center gives (line - width) / 2, e.g.
        // (576 - 200) / 2 = 188 on a 576-dot line, right gives line - width, and any other value
        // is used as the offset itself if the image still fits. The image is drawn over a white
        // fill so transparent pixels read as white.
        try
        {
            // Draw the image onto a white RGB background
            rgbImage = new BufferedImage( image.getWidth( null ),
                                          image.getHeight( null ),
                                          BufferedImage.TYPE_INT_RGB
                                        );
            Graphics g = rgbImage.createGraphics();
            g.setColor( Color.WHITE );
            g.fillRect( 0, 0, image.getWidth( null ), image.getHeight( null ) );
            g.drawImage( image, 0, 0, null );
            g.dispose();
        }
        catch( Exception e )
        {
            throw new JposException( JposConst.JPOS_E_EXTENDED, jpos.POSPrinterConst.JPOS_EPTR_BADFORMAT );
        }

        /* - - - - - Setting BitmapCommand - - - - - */
        byte[] commandAryData =null;

        // commandArrayLimit is the write index into commandAryData and moves forward only.
        commandArrayLimit = 0;

        try
        {
            // Compute data length

            int numberLineFeeds;
            int commandAryDataSize;

            // The buffer holds one rotation byte plus, per 24-row band, a 5-byte offset command, a
            // 4-byte image header with 3 bytes per column, a 5-byte command for the space on the
            // right when any remains, 7 bytes for a one-column image and 3 for a feed. Width 100
            // and height 50 with space on the right give 3 * (5 + 304 + 5 + 7 + 3) + 1 = 973.
            if( ( m_printerFont.getLineWidthDot() - alignment - width - 1 ) > 0 )
            {
                // numberLineFeeds is height / 24 rounded up: 50 rows need 3 bands, 48 rows need
                // exactly 2.
                if( 0 != ( height % 24 ) )
                    numberLineFeeds = ( int )(height / 24 ) + 1;
                else
                    numberLineFeeds = ( int )(height / 24);

                commandAryDataSize = numberLineFeeds * ( 5 + ( 4 + 3 * width ) + 5 + 7 + 3 ) + 1;
            }
            else
            {
                // Same band count; only the per-band size drops the 5-byte right-side command,
                // matching the test that leaves it out below.
                if( 0 != ( height % 24 ) )
                    numberLineFeeds = ( int )(height / 24 ) + 1;
                else
                    numberLineFeeds = ( int )(height / 24);

                commandAryDataSize = numberLineFeeds * ( 5 + ( 4 + 3 * width ) + 7 + 3 ) + 1;
            }
            // A new byte array starts zeroed, so pixel bits can be ORed in and every dot not set
            // stays 0.
            commandAryData = new byte[commandAryDataSize];

            // Set normal or upside-down printing
            if( jpos.POSPrinterConst.PTR_RP_NORMAL == rotation )
                commandAryData[commandArrayLimit++] = 0x12;
            else
                commandAryData[commandArrayLimit++] = 0x0f;

            // Each pass writes one band covering up to 24 rows from counter_1 down.
            for( int counter_1 = 0; counter_1 < height; counter_1 = counter_1 + 24 )
            {
                // The band starts with the dot offset in low then high byte order, so 188 gives
                // 0xbc, 0x00.
                commandAryData[commandArrayLimit++] = 0x1b;
                commandAryData[commandArrayLimit++] = 0x1d;
                commandAryData[commandArrayLimit++] = 0x41;
                commandAryData[commandArrayLimit++] = (byte)( alignment % 256 );
                commandAryData[commandArrayLimit++] = (byte)( alignment / 256 );

                // Then the image header with the column count in the same byte order, followed
                // below by 3 bytes per column.
                commandAryData[commandArrayLimit++] = 0x1b;
                commandAryData[commandArrayLimit++] = 0x58;
                commandAryData[commandArrayLimit++] = (byte)( width % 256 );
                commandAryData[commandArrayLimit++] = (byte)( width / 256 );

                // Normal Mode
                if( jpos.POSPrinterConst.PTR_RP_NORMAL == rotation )
                {
                    // Each column is 24 dots in 3 bytes; the last band may hold fewer rows
                    for( int counter_2 = 0; counter_2 < width; counter_2++ )
                    {
                        // In normal mode a column's top row is bit 7 of its first byte and row 23
                        // is bit 0 of its third. The switch on rows remaining enters at the lowest
                        // row that exists and falls through upward, so a last band of 2 rows reads
                        // only row 1 here; 24 or more enters at default and reads rows 23 up to 1,
                        // while case 1 skips to the top-row test below.
                        switch( height - counter_1 )
                        {
                        case 1:
                            break;
                        default:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 23 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 1;
                        case 23:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 22 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 2;
                        case 22:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 21 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 4;
                        case 21:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 20 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 8;
                        case 20:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 19 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 16;
                        case 19:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 18 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 32;
                        case 18:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 17 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 64;
                        case 17:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 16 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 128;
                        case 16:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 15 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 1;
                        case 15:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 14 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 2;
                        case 14:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 13 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 4;
                        case 13:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 12 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 8;
                        case 12:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 11 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 16;
                        case 11:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 10 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 32;
                        case 10:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 9 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 64;
                        case 9:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 8 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 128;
                        case 8:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 7 ) ) )
                                commandAryData[commandArrayLimit] |= 1;
                        case 7:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 6 ) ) )
                                commandAryData[commandArrayLimit] |= 2;
                        case 6:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 5 ) ) )
                                commandAryData[commandArrayLimit] |= 4;
                        case 5:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 4 ) ) )
                                commandAryData[commandArrayLimit] |= 8;
                        case 4:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 3 ) ) )
                                commandAryData[commandArrayLimit] |= 16;
                        case 3:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 2 ) ) )
                                    commandAryData[commandArrayLimit] |= 32;
                        case 2:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 + 1 ) ) )
                                commandAryData[commandArrayLimit] |= 64;
                            break;
                        }
                        // The band's first row is read for every band, since at least one row
                        // remains whenever the loop runs.
                        if( true == convertColor2Mono( rgbImage.getRGB( counter_2, counter_1 ) ) )
                        {
                            commandAryData[commandArrayLimit] |= 128;
                        }
                        // Advancing by 3 moves to the next column's three bytes, whatever rows
                        // were read.
                        commandArrayLimit = commandArrayLimit + 3;
                    }
                }
                else if( jpos.POSPrinterConst.PTR_RP_ROTATE180 == rotation )
                {
                    // Upside-down: rows are read from the bottom of the image
                    for( int counter_2 = 0; counter_2 < width; counter_2++ )
                    {
                        // Upside-down mode reads each band from the image bottom instead: band 0
                        // takes the last 24 rows, with the bottom row at bit 0 of the third byte
                        // and the row 24 up at bit 7 of the first. Vertical order is reversed
                        // while columns keep their left-to-right order, and a short last band
                        // falls through the same way as in normal mode.
                        switch( height - counter_1 )
                        {
                        case 1:
                            break;
                        default:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 24 ) ) )
                                commandAryData[commandArrayLimit] |= 128;
                        case 23:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 23 ) ) )
                                commandAryData[commandArrayLimit] |= 64;
                        case 22:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 22 ) ) )
                                commandAryData[commandArrayLimit] |= 32;
                        case 21:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 21 ) ) )
                                commandAryData[commandArrayLimit] |= 16;
                        case 20:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 20 ) ) )
                                commandAryData[commandArrayLimit] |= 8;
                        case 19:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 19 ) ) )
                                commandAryData[commandArrayLimit] |= 4;
                        case 18:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 18 ) ) )
                                commandAryData[commandArrayLimit] |= 2;
                        case 17:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 17 ) ) )
                                commandAryData[commandArrayLimit] |= 1;
                        case 16:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 16 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 128;
                        case 15:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 15 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 64;
                        case 14:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 14 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 32;
                        case 13:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 13 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 16;
                        case 12:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 12 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 8;
                        case 11:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 11 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 4;
                        case 10:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 10 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 2;
                        case 9:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 9 ) ) )
                                commandAryData[commandArrayLimit + 1] |= 1;
                        case 8:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 8 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 128;
                        case 7:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 7 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 64;
                        case 6:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 6 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 32;
                        case 5:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 5 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 16;
                        case 4:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 4 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 8;
                        case 3:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 3 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 4;
                        case 2:
                            if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 2 ) ) )
                                commandAryData[commandArrayLimit + 2] |= 2;
                            break;
                        }
                        if( true == convertColor2Mono( rgbImage.getRGB( counter_2, height - counter_1 - 1 ) ) )
                        {
                            commandAryData[commandArrayLimit + 2] |= 1;
                        }
                        commandArrayLimit = commandArrayLimit + 3;

                    } // for( int counter_2 = 0; counter_2 < width; counter_2++ )
                } // else if( jpos.POSPrinterConst.PTR_RP_ROTATE180 == rotation )

                // When space remains to the right of the image, the band adds a command carrying
                // line - alignment - width - 1, e.g. 576 - 188 - 200 - 1 = 187. The buffer size
                // above was computed with the same test, so the two must stay in step.
                if( ( m_printerFont.getLineWidthDot() - alignment - width - 1 ) > 0 )
                {
                    commandAryData[commandArrayLimit++] = 0x1b;
                    commandAryData[commandArrayLimit++] = 0x1d;
                    commandAryData[commandArrayLimit++] = 0x52;
                    commandAryData[commandArrayLimit++] = (byte)( ( m_printerFont.getLineWidthDot() - alignment - width - 1 ) % 256 );
                    commandAryData[commandArrayLimit++] = (byte)( ( m_printerFont.getLineWidthDot() - alignment - width - 1 ) / 256 );
                }

                // Every band then sends a one-column image header, count 1 in low then high byte,
                // followed by a single all-zero 3-byte column.
                commandAryData[commandArrayLimit++] = 0x1b;
                commandAryData[commandArrayLimit++] = 0x58;
                commandAryData[commandArrayLimit++] = 0x01;
                commandAryData[commandArrayLimit++] = 0x00;
                commandAryData[commandArrayLimit++] = 0x00;
                commandAryData[commandArrayLimit++] = 0x00;
                commandAryData[commandArrayLimit++] = 0x00;

                // The band ends with the same 0x1b 0x4a feed form feedUnitsCommand builds, here
                // with a fixed amount of 12.
                commandAryData[commandArrayLimit++] = 0x1b;
                commandAryData[commandArrayLimit++] = 0x4a;
                commandAryData[commandArrayLimit++] = 0x0c;
            } // for( int counter_1 = 0; counter_1 < height; counter_1 = counter_1 + 24 )
        }
        catch( Exception e )
        {
            // Any failure while filling, such as a pixel or buffer index out of range, is reported
            // as a bad-format error.
            throw new JposException( JposConst.JPOS_E_EXTENDED, jpos.POSPrinterConst.JPOS_EPTR_BADFORMAT );
        }

        // All bitmap bytes go into a single list entry after the setup and header entries.
        commandArrayList.add( commandAryData );

        return commandArrayList;
    }

    /*****************************************************************************
     *   Public : paperCutCommand()
     *   Parameters :
     *           cuttingType           - Cut percentage
     *           receiptcut            - cut (or feed) the receipt paper
     *           strictCheck           - throw on an illegal request
     *   Return Value :
     *           CutPaperCommand : Cut paper command
     *   Overview : Build paper cut command for the printer
     ****************************************************************************/
    public byte[] paperCutCommand
      ( int cuttingType, boolean receiptcut, boolean strictCheck )
      throws JposException
    {
        // Only byte 2, and for the feed cases also byte 1, is changed below; a case that sets
        // neither returns this array unchanged, ending in 0x00.
        byte[] CutPaperCommand = { 0x1b, 0x64, 0x00 };

        /* - - - - - - Check Command Legality - - - - - -*/
        /* - - - and set CutPaper Command if Legal - - -*/

        // Over 100 percent
        if( jpos.POSPrinterConst.PTR_CP_FULLCUT < cuttingType )
        {
            // Above PTR_CP_FULLCUT a strict check throws; otherwise a cut request sends 0x74 when
            // the device has neither cut capability and 0x02 when it has either, and a request
            // without receiptcut sends 0x00. The last else belongs to if( receiptcut ), since the
            // capability test already has its own else.
            if( true == strictCheck )
                throw new JposException( JposConst.JPOS_E_ILLEGAL,"This request is illegal and executes a full cut." );
            // Cut Executed
            else if( true == receiptcut )
                // Not supported Partial Cut and Full Cut
                if( ( false == m_capRecPartialCut ) && ( false == m_capRecFullCut ) )
                {
                    CutPaperCommand[2] = 0x74;
                }
                // Supported Partial Cut or Full Cut
                else
                {
                    CutPaperCommand[2] = 0x02;
                }

                // No Cut Executed
                else
                {
                    CutPaperCommand[2] = 0x00;
                }
        }
        // Negative percentage
        else if( 0 > cuttingType )
        {
            // For a negative percentage without strict checking, a receipt request with either
            // capability turns byte 1 into 0x61 and sends the receipt lines to cut, clamped to
            // 1..127, so 0 sends 1 and 200 sends 127; without receiptcut the default array is
            // returned.
            if( true == strictCheck )
                throw new JposException( JposConst.JPOS_E_ILLEGAL,"This request is illegal" );
            // Feed Executed
            else if( true == receiptcut )
                // Not supported Partial Cut and Full Cut
                if( ( false == m_capRecPartialCut ) && ( false == m_capRecFullCut ) )
                {
                    CutPaperCommand[2] = 0x74;
                }
                // Supporting Partial Cut or Full Cut
                else
                {
                    CutPaperCommand[1] = 0x61;

                    if( 1 > m_printerFont.getRecLinesToPaperCut() )
                    {
                        CutPaperCommand[2] = 1;
                    }
                    else if( 127 < m_printerFont.getRecLinesToPaperCut() )
                    {
                        CutPaperCommand[2] = 127;
                    }
                    else
                    {
                        CutPaperCommand[2] = (byte)m_printerFont.getRecLinesToPaperCut();
                    }
                }
        }
        // Full Cut
        else if( jpos.POSPrinterConst.PTR_CP_FULLCUT == cuttingType )
        {
            // An exact full cut throws only when strict and the full cut capability is absent;
            // otherwise it acts like the over-100 case, so a device with partial cut only still
            // gets 0x02.
            if( ( false == m_capRecFullCut ) && ( true == strictCheck ) )
                throw new JposException( JposConst.JPOS_E_ILLEGAL,"This request is illegal and execute a partial cut." );
            // Cut Executed
            else if( true == receiptcut )
                // Not supporting Partial Cut and Full Cut
                if( ( false == m_capRecPartialCut ) && ( false == m_capRecFullCut ) )
                {
                    CutPaperCommand[2] = 0x74;
                }
                // Supporting Partial Cut or Full Cut
                else
                {
                    CutPaperCommand[2] = 0x02;
                }
                // No Cut Executed
                else
                {
                    CutPaperCommand[2] = 0x00;
                }
        }
        // No Cut (feed only)
        else if( 0 == cuttingType )
        {
            // A 0 percentage never throws: it feeds like the negative case when receiptcut is set,
            // and otherwise returns the default array.
            if( receiptcut )
                // Not supporting Partial Cut and Full Cut
                if( ( false == m_capRecPartialCut ) && ( false == m_capRecFullCut ) )
                {
                    CutPaperCommand[2] = 0x74;
                }
                // Supported Partial Cut or Full Cut
                else
                {
                    CutPaperCommand[1] = 0x61;

                    if( 1 > m_printerFont.getRecLinesToPaperCut() )
                    {
                        CutPaperCommand[2] = 1;
                    }
                    else if( 127 < m_printerFont.getRecLinesToPaperCut() )
                    {
                        CutPaperCommand[2] = 127;
                    }
                    else
                    {
                        CutPaperCommand[2] = (byte)m_printerFont.getRecLinesToPaperCut();
                    }
                }
        }
        // Partial Cut
        else
        {
            // The remaining values, 1 up to PTR_CP_FULLCUT minus 1, are a partial cut: strict
            // without partial capability throws, a cut request sends 0x03, or 0x74 with no cut
            // capability at all, and a request without receiptcut sends 0x01.
            if( ( false == m_capRecPartialCut )  && ( true == strictCheck ) )
                throw new JposException( JposConst.JPOS_E_ILLEGAL,"This request is illegal and execute a feed." );
            // Cut Executed
            else if( true == receiptcut )
                // Not supporting Partial Cut and Full Cut
                if( ( false == m_capRecPartialCut ) && ( false == m_capRecFullCut ) )
                {
                    CutPaperCommand[2] = 0x74;
                }
                // Supported Partial Cut or Full Cut
                else
                {
                    CutPaperCommand[2] = 0x03;
                }
                // No Cut Executed
                else
                {
                    CutPaperCommand[2] = 0x01;
                }
        }
        return CutPaperCommand;

    }

    /***************************
     * -Begin Protected Interface
     ***************************/

    /*****************************************************************************
     *   Protected : multipleHeightSetting()
     *   Parameters :
     *           height                  - the value of height_multiplier
     *           moduleLongHeight        - the Legality Flag
     *   Return Value :
     *           None
     *   Overview : set the character height magnification
     ****************************************************************************/
    protected void multipleHeightSetting( int height, boolean moduleLongHeight )
      throws JposException
    {
        /* - - - Check Height Legality - - - */
        if( 1 > height )
        {
            // Values below 1 and above 6 throw only when moduleLongHeight is true; otherwise they
            // clamp to 0x00 and 0x05, and 1 to 6 store height - 1, so 3 stores 2.
            if( true == moduleLongHeight )
                throw new JposException( JposConst.JPOS_E_ILLEGAL, ILLEGAL_HEIGHT_REQUEST );

            m_multipleHeightCommand = 0x00;
        }
        else if( 6 < height )
        {
            if( true == moduleLongHeight )
                throw new JposException( JposConst.JPOS_E_ILLEGAL, ILLEGAL_HEIGHT_OVER_REQUEST );

            m_multipleHeightCommand = 0x05;
        }
        else
        {
            m_multipleHeightCommand = (byte)( height - 1 );
        }
    }

    /*****************************************************************************
     *   Protected : multipleWidthSetting()
     *   Parameters :
     *           width                   - the value of width_multiplier
     *           moduleLongHeight        - the Legality Flag
     *   Return Value :
     *           None
     *   Overview : set the character width magnification
     ****************************************************************************/
    protected void multipleWidthSetting( int width, boolean moduleLongHeight )
      throws JposException
    {
        //Check Width Legality
        if( 1 > width )
        {
            // Same scheme as the height setter but on the width field, so width 6 and any larger
            // value without the flag both store 5.
            if( true == moduleLongHeight )
                throw new JposException( JposConst.JPOS_E_ILLEGAL, ILLEGAL_WIDTH_REQUEST );

            m_multipleWidthCommand = 0x00;
        }
        else if( 6 < width )
        {
            if( true == moduleLongHeight )
                throw new JposException( JposConst.JPOS_E_ILLEGAL, ILLEGAL_WIDTH_OVER_REQUEST );

            m_multipleWidthCommand = 5;
        }
        else
        {
            m_multipleWidthCommand = (byte)( width - 1 );
        }
    }

    /*****************************************************************************
     *   Protected : multipleHeightAndWidthCommand()
     *   Parameters :
     *           None
     *   Return Value :
     *           Multiple Height And Width Command
     *   Overview : Build the character width and height magnification command
     ****************************************************************************/
    protected byte[] multipleHeightAndWidthCommand() throws JposException
    {
        // Width byte first, then height, taken from the stored fields; if neither setter has run,
        // both bytes are the 0x00 defaults.
        return new byte[]{ 0x1b, 0x57, m_multipleWidthCommand, 0x1b,0x68, m_multipleHeightCommand };
    }

    /*****************************************************************************
     *   Protected : feedUnitsCommand()
     *   Parameters :
     *           units                   - Number of Feeded Units
     *           isNomalFeed             - Legality Flag
     *   Return Value :
     *           Feed Units Command
     *   Overview : Build the feed command for the given units
     ****************************************************************************/
    protected byte[] feedUnitsCommand( int units, boolean isNomalFeed )
      throws JposException
    {
        // The map mode turns the requested units into dots, then the count is halved rounding up,
        // so 7 dots give 4 and 6 give 3.
        int calculatedFeedXDots = 0;
        //calculate Feed amount
        calculatedFeedXDots = m_mapMode.mapModeToDotHeight( units );

        // Integer division rounds toward zero, so a negative dot count such as -3 gives -1 + 1 =
        // 0, which the lower bound then catches.
        if( 0 != ( calculatedFeedXDots % 2 ) )
            calculatedFeedXDots = calculatedFeedXDots / 2 + 1;
        else
            calculatedFeedXDots = calculatedFeedXDots / 2;

        /* - - - Check Feed movement Legality - - - */

        // Moving XDots is Less Then 1 (1/2 Dots),
        if( 1 > calculatedFeedXDots )
        {
            // Force set feed amount 1 (1/2 Dots)
            if( true == isNomalFeed )
                throw new JposException( JposConst.JPOS_E_ILLEGAL, ILLEGAL_FEED_UNDER_REQUEST );

            // With isNomalFeed false an out-of-range amount is clamped to 1 or 255 instead of
            // throwing, keeping it within the single count byte sent below.
            calculatedFeedXDots = 1;
        }
        else if( 255 < calculatedFeedXDots )
        {
            if( true == isNomalFeed )
                throw new JposException( JposConst.JPOS_E_ILLEGAL, ILLEGAL_FEED_OVER_REQUEST );

            calculatedFeedXDots = 255;
        }

        //Set the feed amount for the usual line feeds
        return new byte[]{ 0x1b, 0x4a, (byte)calculatedFeedXDots };
    }

    /*****************************************************************************
     *   Protected : feedReverseCommand()
     *   Parameters :
     *           reverseUnits            - Number of Reverse Feeded Units
     *           isReverseFeedFlag       - Legality Flag of Reverse Feed
     *   Return Value :
     *           null
     *   Overview : Reverse feed is not supported
     ****************************************************************************/
    protected byte[] feedReverseCommand( int reverseUnits, boolean isReverseFeedFlag )
      throws JposException
    {
        // This method either throws or returns null, so callers must accept a null command when
        // the flag is false.
        if( true == isReverseFeedFlag )
            throw new JposException( JposConst.JPOS_E_ILLEGAL,REVERSE_FEED_NOT_SUPPORTED );

        return null;
    }

    /**
     * Messages for the JposException instances thrown above; several describe the fallback a call
     * without the strict flag applies instead.
     */
    private static final String INVALID_BITMAP_WIDTH            = "This request failed because the bitmap width is 0.";
    private static final String INVALID_BITMAP_HEIGHT           = "This request failed because the bitmap height is 0.";
    private static final String INVALID_ALIGNMENT               = "This request failed because the aligment parameter is not valid.";
    private static final String INVALID_TEXT_POSITION           = "This request failed because the specified text placement is not supported.";
    private static final String ILLEGAL_HEIGHT_REQUEST          = "This request is illegal and print with the normal height.";
    private static final String ILLEGAL_HEIGHT_OVER_REQUEST     = "This request is illegal and print with the height scaled 6 times the normal size.";
    private static final String ILLEGAL_WIDTH_REQUEST           = "This request is illegal and set character size to normal.";
    private static final String ILLEGAL_WIDTH_OVER_REQUEST      = "This request is illegal and set character size to 6 width.";
    private static final String ILLEGAL_FEED_UNDER_REQUEST      = "This request is illegal and feed 1 dot.";
    private static final String ILLEGAL_FEED_OVER_REQUEST       = "This request is illegal and feed 255 dots.";
    private static final String ILLEGAL_HEIGHT                  = "This request failed because the specified height is not supported.";
    private static final String ILLEGAL_WIDTH                   = "This request failed because the specified width is not supported.";
    private static final String SYMBOLOGY_NOT_SUPPORTED         = "This request failed because the specified symbology is not supported.";
    private static final String REVERSE_FEED_NOT_SUPPORTED      = "This request failed because this request is not supported this print station.";


    /**
     * Set once in the constructor; paperCutCommand sends 0x74 only when both are false, and checks
     * each one alone for strict full and partial cut requests.
     */
    private boolean m_capRecPartialCut = false;
    private boolean m_capRecFullCut = false;
    /**
     * Magnification bytes written by multipleHeightSetting and multipleWidthSetting and read by
     * multipleHeightAndWidthCommand; each setter stores a value from 0 to 5.
     */
    private byte m_multipleHeightCommand    = 0x00;
    private byte m_multipleWidthCommand = 0x00;

    // A class that converts between coordinates on paper and pixels in a bitmap on the computer
    private MapModeConversion m_mapMode;

}

package com.starmicronics.utility.POSPrinter;

import jpos.JposException;

/**
 *  They are common text function. <br>
 *  They are common functions of ESC/POS printer group. <br>
 */
public abstract class PrinterFontESCPOS implements PrinterFont
{
	//============================================================
	// Variable
	//============================================================
	
	/** Flag of Font A/B. */
	private boolean m_capFontB = true;
	/** Number of character per line. */
	protected int m_lineChars = 0;
	/** One line width of dot unit. */
	private int m_dotLineWidth = 0;
	/** Code page. */
	private int m_characterSet = 437;
	/** Code page of command. */
	private byte m_characterSetByteCommand = 0;
	/** line feed spacing. */
	protected int m_dotLineSpacing = 0;
	
	//============================================================
	// Constructor
	//============================================================

	public PrinterFontESCPOS(int dotLineSize, boolean capFontB)
	{
		m_dotLineWidth = dotLineSize;
		m_capFontB = capFontB;
	}
	
	//============================================================
	// Function
	//============================================================
	public abstract void setLineChars(int DataNum) throws JposException;

	/**
	 * Obtain the list of line character settings available for the current font. 
	 *
	 * @return List of line character settings.
	 */
	
	public abstract String getLineCharsList();

	/**
	 *  Get code page.
	 *  @return Code page.
	 */
	public int getCharacterSet()
	{
		return m_characterSet;
	}

	/**
	 *  Set code page.
	 *  @param CharSet Code page. Refer to JavaPOS TYPE LIBRARY.
	 *       
	 *  @exception jpos.JposException
	 */
	public void setCharacterSet(int CharSet) throws JposException
	{
		switch(CharSet)
		{ // CharSet
             case 437:
	          {	
		         m_characterSetByteCommand = 0;
	          }break;	
             case jpos.POSPrinterConst.PTR_CS_ASCII:	
	          {	
		         m_characterSetByteCommand = 0;
	          }break;	
	         case 850: 
	          {	
		         m_characterSetByteCommand = 2;
	          }break;	
	         case 866:	
	          {	
		         m_characterSetByteCommand = 17;
	          }break;	
             case 860:
	          {	//860: Portugal	
		         m_characterSetByteCommand = 3;
	          }break;	
	         case 863: 
	          {	//863: Canadian French
		         m_characterSetByteCommand = 4;
	          }break;	
	         case 865:
	          {	//865: Nordic
		         m_characterSetByteCommand = 5;
	          }break;	
             case 1252:
             case jpos.POSPrinterConst.PTR_CS_ANSI:	
	          {	
		         m_characterSetByteCommand = 16;
	          }break;	
        case 932:
        {
            m_characterSetByteCommand = 1;
        }
        break;  
        case 852:
          {
            m_characterSetByteCommand = 18;
          }
          break;
        case 858:
          {
            m_characterSetByteCommand = 19;
          }
          break;
    
        default:

			//Code page is not supported.
			throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified character set is not supported.");

		} //switch -
		//Set the code page.
		m_characterSet = CharSet;
		
	}

	/**
	 *  Obtain the list of code pages.
	 *   
	 *  @return List of code pages
	 *  @exception jpos.JposException
	 */
	public String getCharacterSetList() throws JposException
	{
		// This list must name exactly the cases in setCharacterSet.
		return "437,850,852,858,860,863,865,866,932,998,999,1252";
	}
	
	/**
	 *  Get the line feed quantity of dot unit. 
	 *  @return Line feed quantity of the dot unit.
	 */
	public int getDotLineSpacing()
	{
		return m_dotLineSpacing;
	}
	
	/**
	 *  Set the line feed quantity for the dot unit.
	 *  <br>Line feed quantity for the dot unit.
	 *  @param dotLineSpace Lfq. <br>
	 *    Because of the one in the body, the Lfq that can be set is limited.
	 *  @exception jpos.JposException
	 */
	public abstract void setDotLineSpacing(int dotLineSpace) throws JposException;
	
	/**
	 *  Value is line # that is necessary to be sent in advance before Cutting of paper (Including the pre-feed value)  .<br>
	 *       
	 *  @return Outgoing total line number.
	 */
	public abstract int getRecLinesToPaperCut();
	
	/**
	 *  Get the byte data of character font to do ESC/POS command.
	 *   
	 *  @return Byte data
	 */
	public abstract byte getFontSelect();
	
	/**
	 *  Get the byte data of character space to do ESC/POS command.
	 *   
	 *  @return Byte data
	 */
	public abstract byte getRightSideCharacterSpacing();

	/**
	 *  Get the number of characters on a line at present.
	 *   
	 *  @return Number of characters on a line. 
	 */
	public int getLineChars()
	{
		return m_lineChars;
	}
	
	/**
	 *  Give code page per line
	 *   
	 *  @return Byte that applied code page per line.
	 */
	public byte getCharacterSetByteCommand()
	{
		return m_characterSetByteCommand;
	}
	
	/**
	 *  It is possible whether there is big use of the font.
	 *   
	 *  @return Value of the font B flag.
	 */
	public boolean getCapFontB()
	{
		return m_capFontB;
	}
	
	/**
	 *  Obtain one line width of dot units.
	 *   
	 *  @return One line width of dot units.
	 */
	public int getLineWidthDot()
	{
		return m_dotLineWidth;
	}
}

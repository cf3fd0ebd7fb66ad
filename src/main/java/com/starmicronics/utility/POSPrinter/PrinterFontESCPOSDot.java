package com.starmicronics.utility.POSPrinter;

import jpos.JposException;

/**
 *  It is the text of the ESC/POS printer of the dot type. Settlement is possible of
 *  the Dot spacing and the number of line characters, and others.
 */
public class PrinterFontESCPOSDot extends PrinterFontESCPOS
{
	//============================================================
	// Constructor
	//============================================================
	/**
	 *  It is constructor.
	 *  <br>Information on the text is searched, and noted in the variable.
	 *  
	 *  @param dotLineWidth
	 *       One line width of dot unit.<br>
	 *       The dot number that can be printed on a line of paper.
	 */
	public PrinterFontESCPOSDot(int dotLineWidth)
	{
		super(dotLineWidth,true);
		m_dotLineSpacing	 = 12;
		switch(dotLineWidth){
		case 150:
							m_lineChars = 30;
							break;
		case 160:
							m_lineChars = 32;
							break;
		case 200:
							m_lineChars = 40;
							break;
		case 210:
							m_lineChars = 42;
							break;
		default:
							m_lineChars = 60;
							break;
		}
	}
	//============================================================
	// Function -
	//============================================================
	/**
	 * Set the number of characters per line. 
	 * The value is rounded up to the next supported setting. 
	 *  
	 * @param iDataNum Set number of character by line. 
	 * @exception jpos.JposException 
	 */
	public void setLineChars(int iDataNum) throws JposException
	{
		if (150 == getLineWidthDot())
		{
			if (17 >= iDataNum)//If value that is smaller or the same 17
			{
				m_lineChars = 17;
			}
			else if (18 >= iDataNum)//If value that is smaller or the same 18.
			{
				m_lineChars = 18;
			}
			else if(20 >= iDataNum)//If value that is smaller or the same 20.
			{
				m_lineChars = 20;
			}
			else if (21 >= iDataNum)//If value that is smaller or the same 21.
			{
				m_lineChars = 21;
			}
			else if(23 >= iDataNum)//If value that is smaller or the same 23.
			{
				m_lineChars = 23;
			}
			else if (25 >= iDataNum)//If value that is smaller or the same 25.
			{
				m_lineChars = 25;
			}
			else if(27 >= iDataNum)//If value that is smaller or the same 27.
			{
				m_lineChars = 27;
			}
			else if (30 >= iDataNum)//If value that is smaller or the same 30.
			{
				m_lineChars = 30;
			}
			else //If value that is larger 30. 
			{
				//When you specify the value that is larger 30, the value of 30 is set,
				//but you are notified of the fact that an error occurs.
				m_lineChars = 30;
				throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}
		}
		else
				if (160 == getLineWidthDot())
		{
			if (18 >= iDataNum)//If value that is smaller or the same 18
			{
				m_lineChars = 18;
			}
			else if(20 >= iDataNum)//If value that is smaller or the same 20
			{
				m_lineChars = 20;
			}
			else if (21 >= iDataNum)//If value that is smaller or the same 21
			{
				m_lineChars = 21;
			}
			else if(22 >= iDataNum)//If value that is smaller or the same 22
			{
				m_lineChars = 22;
			}
			else if (24 >= iDataNum)//If value that is smaller or the same 24
			{
				m_lineChars = 24;
			}
			else if(26 >= iDataNum)//If value that is smaller or the same 26
			{
				m_lineChars = 26;
			}
			else if (29 >= iDataNum)//If value that is smaller or the same 29
			{
				m_lineChars = 29;
			}
			else if (32 >= iDataNum)//If value that is smaller or the same 32
			{
				m_lineChars = 32;
			}
			else //If value that is larger 32. 
			{
				//Making the bit number default when larger bit number 
				//than the one that the body can print is specified.
				m_lineChars = 32;
				//When you each designate the character number beyond 32.
				throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}
		}
		else
				if (200 == getLineWidthDot())
		{
			if (23 >= iDataNum)//If value that is smaller or the same 23.
			{
				m_lineChars = 23;
			}	
			else if(25 >= iDataNum)//If value that is smaller or the same 25.
			{	
				m_lineChars = 25;
			}
			else if (26 >= iDataNum)//If value that is smaller or the same 26.
			{
				m_lineChars = 26;
			}
			else if(28 >= iDataNum)//If value that is smaller or the same 28.
			{
				m_lineChars = 28;
			}		
			else if (30 >= iDataNum)//If value that is smaller or the same 30.
			{
				m_lineChars = 30;
			}	
			else if(33 >= iDataNum)//If value that is smaller or the same 33.
			{	
				m_lineChars = 33;
			}
			else if (36 >= iDataNum)//If value that is smaller or the same 36.
			{
				m_lineChars = 36;
			}	
			else if (40 >= iDataNum)//If value that is smaller or the same 40.
			{
				m_lineChars = 40;
			}	
			else //If value that is larger 40. 
			{
				//Making the bit number default when larger bit number 
				//than the one that the body can print is specified.
				m_lineChars = 40;
				//When you each designate the character number beyond 40.
				throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}
		}
		else if(210 == getLineWidthDot())
		{
			if ( 24>= iDataNum)//If value that is smaller or the same 24.
			{
				m_lineChars = 24;
			}
			else if (26 >= iDataNum)//If value that is smaller or the same 26.
			{
			    m_lineChars = 26;
			}
			else if(28 >= iDataNum)//If value that is smaller or the same 28.
			{
				m_lineChars = 28;
			}	
			else if (30 >= iDataNum)//If value that is smaller or the same 30.	
			{
				m_lineChars = 30;
			}	
			else if(32 >= iDataNum)//If value that is smaller or the same 32.
			{
				m_lineChars = 32;
			}		
			else if (35 >= iDataNum)//If value that is smaller or the same 35.
			{
				m_lineChars = 35;
			}
			else if(38 >= iDataNum)//If value that is smaller or the same 38.	
			{	
				m_lineChars = 38;
			}
			else if (42 >= iDataNum)//If value that is smaller or the same 42.
			{	
				m_lineChars = 42;
			}
			else //If value that is larger 42. 
			{
				//Making the bit number default when larger bit number 
				//than the one that the body can print is specified.
				 m_lineChars = 42;
				
				//When you each designate the character number beyond 42.
				throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}
		
		}
		else
		{
			if ( 31>= iDataNum)//If value that is smaller or the same 31.
			{
				m_lineChars = 31;
			}
			else if (33 >= iDataNum)//If value that is smaller or the same 33.
			{
			    m_lineChars = 33;
			}
			else if(36 >= iDataNum)//If value that is smaller or the same 36.
			{
				m_lineChars = 36;
			}	
			else if (38 >= iDataNum)//If value that is smaller or the same 38	
			{
				m_lineChars = 38;
			}	
			else if(41 >= iDataNum)//If value that is smaller or the same 41.
			{
				m_lineChars = 41;
			}
			else if(45 >= iDataNum)//If value that is smaller or the same 45.
			{	
				m_lineChars = 45;
			}
			else if(49 >= iDataNum)//If value that is smaller or the same 49.
			{	
				m_lineChars = 49;
			}
			else if(54 >= iDataNum)//If value that is smaller or the same 54.
			{
				m_lineChars = 54;
			}
			else if (iDataNum > 60)//If value that is larger 60.
			{
				m_lineChars = 60;
				//Making the bit number default when larger bit number 
				//than the one that the body can print is specified.
				throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}
			else //If value that is smaller or the same 60.
			{
				m_lineChars = 60;
			}
		}
	}
	/**
	 * Obtain the line number available to setting value concerning the letter now used. 
	 *  
	 * @return Disposable setting value. 
	 */
	public String getLineCharsList()
	{
		String str = "";
		if (150 == getLineWidthDot())
		{
			str = "17,18,20,21,23,25,27,30";
		}
		else if (160 == getLineWidthDot())
		{
			str = "18,20,21,22,24,26,29,32";
		}
		else if (200 == getLineWidthDot())
		{
			str = "23,25,26,28,30,33,36,40";
		}	
		else if(210 == getLineWidthDot())
		{
			
				str = "24,26,28,30,32,35,38,42";
		}
		else
		{
			str = "31,33,36,38,41,45,49,54,60";
		}
		return str;
	}	
	//****************************************************************************
	//											Line feeding control (pixel)
	//****************************************************************************
	/**
	 *  Delivery amount is set in the dot unit.
	 *  @param dotLinePixel Dot number.
	 *  @exception jpos.JposException
	 */
	public void setDotLineSpacing(int dotLinePixel) throws JposException
	{
		if (24 >= dotLinePixel)
		{
			m_dotLineSpacing = 24; //Minimum number that can accept.
		}
		else if (dotLinePixel <= 85)
		{
			m_dotLineSpacing = dotLinePixel; //Assigned value is possible as it is.
		}
		else
		{
			m_dotLineSpacing = 85; //Maximum number that can accept.
		}
	}

	/**
	 *  Value is line # that is necessary to be sent in advance before Cutting of paper (Including the pre-feed value)  .<br>
	 *       
	 *  @return Dot line number.
	 */
	public int getRecLinesToPaperCut()
	{
		int iFamousY = 56 / m_dotLineSpacing;
		return iFamousY;
	}

	//****************************************************************************
	//											   Font Operation
	//****************************************************************************
	/**
	 *  Font used for the current number of characters per line. 
	 *  0: Font A/ 1: Font B
	 *  
	 *  @return Byte data of font
	 */
	public byte getFontSelect()
	{
		byte bRet = 0x00; //Font A
		if (150 == getLineWidthDot())
		{
			switch (m_lineChars)
			{
				case 17:
				case 18:
				case 20:
				case 21:
				case 23:
				case 25:
					bRet = 0x00;
					break;
				case 27:
				case 30:
					bRet = 0x01;
					break;
			}
		}
		else if (160 == getLineWidthDot())
		{
			switch (m_lineChars)
			{
				case 18:
				case 20:
				case 21:
				case 22:
				case 24:
				case 26:
					bRet = 0x00;
					break;
				case 29:
				case 32:
					bRet = 0x01;
					break;
			}
		}
		else if (200 == getLineWidthDot())
		{
			switch (m_lineChars)
			{
				case 23:
				case 25:
				case 26:
				case 28:
				case 30:
				case 33:
					bRet = 0x00;
					break;
				case 36:
				case 40:
					bRet = 0x01;
					break;
			}
		}
		else if(210 == getLineWidthDot())
		{
			switch (m_lineChars)
			{
				case 24:
				case 26:
				case 28:
				case 30:
				case 32:
				case 35:
					bRet = 0x00;
					break;
				case 38:
				case 42:
					bRet = 0x01;
					break;
			}
		}
		else
		{
			switch (m_lineChars)
			{
				case 31:
				case 33:
				case 36:
				case 38:
				case 41:
				case 45:
					bRet = 0x00;
					break;
				case 49:
				case 54:
				case 60:
					bRet = 0x01;
					break;
			}
		}
		return bRet;
	}

	/**
	 *  Character space for the current number of characters per line. 
	 *  
	 *  @return Byte of character space.
	 */
	public byte getRightSideCharacterSpacing()
	{
		byte bRet = 0x00; //The default space.
		if (150 == getLineWidthDot())
		{
			switch (m_lineChars)
			{
				case 17:
					bRet = 0x05;
					break;
				case 18:
					bRet = 0x04;
					break;
				case 20:
					bRet = 0x03;
					break;
				case 21:
					bRet = 0x02;
					break;
				case 23:
					bRet = 0x01;
					break;
				case 25:
					bRet = 0x00;
					break;
				case 27:
					bRet = 0x01;
					break;
				case 30:
					bRet = 0x00;
					break;
			} 
		}
		else if (160 == getLineWidthDot())
		{
			switch (m_lineChars)
			{
				case 18:
					bRet = 0x05;
					break;
				case 20:
					bRet = 0x04;
					break;
				case 21:
					bRet = 0x03;
					break;
				case 22:
					bRet = 0x02;
					break;
				case 24:
					bRet = 0x01;
					break;
				case 26:
					bRet = 0x00;
					break;
				case 29:
					bRet = 0x01;
					break;
				case 32:
					bRet = 0x00;
					break;
			} 
		}			
		else if (200 == getLineWidthDot())
		{
			switch (m_lineChars)
			{
				case 23:
					bRet = 0x05;
					break;
				case 25:
					bRet = 0x04;
					break;
				case 26:
					bRet = 0x03;
					break;
				case 28:
					bRet = 0x02;
					break;
				case 30:
					bRet = 0x01;
					break;
				case 33:
					bRet = 0x00;
					break;
				case 36:
					bRet = 0x01;
					break;
				case 40:
					bRet = 0x00;
					break;
			} 
		}
		else if(210 == getLineWidthDot())
		{
		
				switch (m_lineChars)
				{
				case 24:
					bRet = 0x05;
					break;
				case 26:
					bRet = 0x04;
					break;
				case 28:
					bRet = 0x03;
					break;
				case 30:
					bRet = 0x02;
					break;
				case 32:
					bRet = 0x01;
					break;
				case 35:
					bRet = 0x00;
					break;
				case 38:
					bRet = 0x01;
					break;
				case 42:
					bRet = 0x00;
					break;
				}
		}
		else
		{
			switch (m_lineChars)
			{
				case 31:
					bRet = 0x05;
					break;
				case 33:
					bRet = 0x04;
					break;
				case 36:
					bRet = 0x03;
					break;
				case 38:
					bRet = 0x02;
					break;
				case 41:
					bRet = 0x01;
					break;
				case 45:
					bRet = 0x00;
					break;
				case 49://Font B
					bRet = 0x02;
					break;
				case 54://Font B
					bRet = 0x01;
					break;
				case 60://Font B
					bRet = 0x00;
					break;
			} 
		}
		return bRet ;
	}
}

package com.starmicronics.utility.POSPrinter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import jpos.JposException;
import jpos.config.JposEntry;

/**
 *  They are the control command class for the slip station.
 */
public class CommandStarSlip extends CommandStarDot
{
	/**
	 *  It is constructor.
	 *  @param pf Font information
	 *  @param mr Map mode conversion
	 *  @param je Parameters of JavaPOS
	 */
	public CommandStarSlip(PrinterFont pf, MapModeConversion mr, JposEntry je)
	{
		super(pf, mr, je);
	}

	/**
	 *  It is the printer initialization command.
	 *  @return Printer initialization commands(byte[] each)
	 */
	public List initializeCommand()
	{
		List al = new ArrayList();
		al.add(new byte[] {0x1b, 0x1d, 0x74, m_printerFont.getCharacterSetByteCommand()}); // Select character set and code 
		al.add(new byte[] {0x1b, m_printerFont.getFontSelect()}); // Select font
		al.add(new byte[] {0x1b, 0x20, m_printerFont.getRightSideCharacterSpacing()}); // Control right side character space
		al.add(new byte[] {0x1b, 0x41, (byte)m_printerFont.getDotLineSpacing()}); // Control line feed
		al.add(new byte[] {0x1b, 0x32});
		al.add(new byte[] {});
		al.add(new byte[] {});
		al.add(new byte[] {});
		al.add(new byte[] {});
		al.add(new byte[] {});
		al.add(new byte[] {});
		return al;
	}

	/**
	 *  Convert the image into printer command.
	 *   
	 *  @return List holding the printer command
	 *  @param bi Bitmap had been loaded.
	 *  @param width Width to print it
	 *  @param justification It is Justification. Assigns PTR_BM_xx or a dot position.
	 *  @param mode Conversion mode (PTR_RP_NORMAL: as is, PTR_RP_ROTATE180: vertically flipped).
	 *  @exception jpos.JposException
	 */
	public List bitmapCommand(Image bi, int width, int justification, int mode) throws JposException
	{
		BufferedImage bufImage = null;
		ArrayList al = new ArrayList();
		int bmpWidth = 0;
		int bmpHeight = 0;

		try
		{
			//Resize the width of the image
			if (width != jpos.POSPrinterConst.PTR_BM_ASIS)
			{
				bi = new ImageIcon(bi.getScaledInstance(width, -1, Image.SCALE_DEFAULT)).getImage();
			}

			//Get the bitmap size
			bmpWidth = bi.getWidth(null);
			bmpHeight = bi.getHeight(null);
		}
		catch (Exception e)
		{
			throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.POSPrinterConst.JPOS_EPTR_BADFORMAT);
		}

		//Check whether bitmap width is smaller than "1"
		if(1 > bmpWidth)
		{
			throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL, "This request failed because the bitmap width is 0.");
		}

		//Check whether you are larger than the printer paper width in the width of the bitmap.
		if(bmpWidth > m_printerFont.getLineWidthDot())
		{
			throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.POSPrinterConst.JPOS_EPTR_TOOBIG);
		}

		//Check alignment. 
		if(justification == jpos.POSPrinterConst.PTR_BM_LEFT)
		{
			//Check whether outline is left
			justification = 0;
		}
		else if(justification == jpos.POSPrinterConst.PTR_BM_CENTER)
		{
			//Check whether outline is center.
			justification = (m_printerFont.getLineWidthDot()-bmpWidth)/ 2;
		}
		else if(justification == jpos.POSPrinterConst.PTR_BM_RIGHT)
		{
			//Check whether outline is Right.
			justification = m_printerFont.getLineWidthDot() - bmpWidth;
		}
		else
		{
			//Check whether alignment is correct.
			if( (0 > (m_printerFont.getLineWidthDot() - justification - bmpWidth)) )
			{
				throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL, "This request failed because the aligment parameter is not valid.");
			}
		}
		//Check whether bitmap height is smaller than "1"
		if( 1 > (bmpHeight))
		{
			throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL, "This request failed because the bitmap height is 0.");
		}

		try
		{
			//Create BufferedImage according to image.
			bufImage = new BufferedImage(bi.getWidth(null), bi.getHeight(null), BufferedImage.TYPE_INT_RGB);
			Graphics g = bufImage.createGraphics();
			g.setColor (Color.white);
			g.fillRect(0, 0, bi.getWidth(null), bi.getHeight(null));
			g.drawImage(bi, 0, 0, null);
			g.dispose();
		}
		catch (Exception e)
		{
			throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.POSPrinterConst.JPOS_EPTR_BADFORMAT);
		}

		//Printer command is created.
		int index=0;
		//Command size is required first.
		int bmpSize = 0;
		if( m_printerFont.getLineWidthDot() -justification - bmpWidth-1  > 0)
		{
			if(bmpHeight % 8 != 0)  //The last band is only partly filled.
				bmpSize = 1+ (5 +(4+ bmpWidth) + 5 +5+3) * (bmpHeight / 8 + 1);
			else
				bmpSize = 1+ (5 +(4+ bmpWidth) + 5 +5+3) * (bmpHeight / 8);
		}
		else
		{
			if(bmpHeight % 8 != 0)  //The last band is only partly filled.
				bmpSize = 1+ (5 +(4+ bmpWidth) + 5+3) * (bmpHeight / 8 + 1);
			else
				bmpSize = 1+ (5 +(4+ bmpWidth) + 5+3) * (bmpHeight / 8);				
		}
		byte[] bi_command = new byte[bmpSize];
		while (index < bi_command.length)
		{
			bi_command[index++] = 0;
		}
		index = 0;
		if (jpos.POSPrinterConst.PTR_RP_NORMAL == getRotateBitmap())
		{
			bi_command[index++] = 0x12; //Switch on the rotation
		}
		else
		{
			bi_command[index++] = 0x0F; //Switch off the rotation.
		}

		//Image data is set.
		try
		{
			for(int y = 0; y < bmpHeight; y+=8)
			{
				//To print immediately by each 8 dot.
		        //Justification
		        bi_command[index++] = 0x1b; //ESC
				bi_command[index++] = 0x1d;
				bi_command[index++] = 0x41;
				
				bi_command[index++] = (byte)(justification*2 % 256);  //nL
				bi_command[index++] = (byte)(justification*2 / 256); //nH
				
		        //Image band header
				bi_command[index++] = 0x1b; //ESC
				bi_command[index++] = 0x4b;
				bi_command[index++] = (byte)(bmpWidth % 256);  //nL
				bi_command[index++] = (byte)(bmpWidth / 256);  //nH
				
				switch(mode)
				{
					case jpos.POSPrinterConst.PTR_RP_NORMAL: //Monochrome correspondent
						//In case of thresh-old method
						//Transmit to printer command.
						for(int x = 0; x < bmpWidth; x++)
						{
							switch(bmpHeight - y)
							{
								case 1: //When you reach the bottom line.
									break;
								default:
									if (convertColor2Mono(bufImage.getRGB(x, y + 7))) { bi_command[index] |= 0x01; }
								case 7:
									if (convertColor2Mono(bufImage.getRGB(x, y + 6))) { bi_command[index] |= 0x02; }
								case 6:
									if (convertColor2Mono(bufImage.getRGB(x, y + 5))) { bi_command[index] |= 0x04; }
								case 5:
									if (convertColor2Mono(bufImage.getRGB(x, y + 4))) { bi_command[index] |= 0x08; }
								case 4:
									if (convertColor2Mono(bufImage.getRGB(x, y + 3))) { bi_command[index] |= 0x10; }
								case 3:
									if (convertColor2Mono(bufImage.getRGB(x, y + 2))) { bi_command[index] |= 0x20; }
								case 2:
									if (convertColor2Mono(bufImage.getRGB(x, y + 1))) { bi_command[index] |= 0x40; }
							}
							if (convertColor2Mono(bufImage.getRGB(x, y))) { bi_command[index] |= 0x80; } //(0,0)
							index++;
						}
						break;
					case jpos.POSPrinterConst.PTR_RP_ROTATE180: //Monochrome correspondent
						//In case of thresh-old method
						//Change the bitmap data vertically and transmit to printer command.
						for(int x = 0; x < bmpWidth; x++)
						{
							switch (bmpHeight - y)
							{
								case 1: //When you reach the end line.
									break;
								default:
									if (convertColor2Mono(bufImage.getRGB(x, bmpHeight-y - 8))) { bi_command[index] |= 0x80; }
								case 7:
									if (convertColor2Mono(bufImage.getRGB(x, bmpHeight-y - 7))) { bi_command[index] |= 0x40; }
								case 6:
									if (convertColor2Mono(bufImage.getRGB(x, bmpHeight-y - 6))) { bi_command[index] |= 0x20; }
								case 5:
									if (convertColor2Mono(bufImage.getRGB(x, bmpHeight-y - 5))) { bi_command[index] |= 0x10; }
								case 4:
									if (convertColor2Mono(bufImage.getRGB(x, bmpHeight-y - 4))) { bi_command[index] |= 0x08; }
								case 3:
									if (convertColor2Mono(bufImage.getRGB(x, bmpHeight-y - 3))) { bi_command[index] |= 0x04; }
								case 2:
									if (convertColor2Mono(bufImage.getRGB(x, bmpHeight-y - 2))) { bi_command[index] |= 0x02; }
							}
							if (convertColor2Mono(bufImage.getRGB(x, bmpHeight-y - 1))) { bi_command[index] |= 0x01; }
							index++;
						}
						break;
					default:
						break;
				}
				
		        //Right margin
				if( m_printerFont.getLineWidthDot() -justification - bmpWidth-1  > 0)
				{
					bi_command[index++] = 0x1b; //ESC
					bi_command[index++] = 0x1d; //GS
					bi_command[index++] = 0x52;
					bi_command[index++] = (byte)(((m_printerFont.getLineWidthDot() -justification - bmpWidth-1)*2) % 256);  //nL
					bi_command[index++] = (byte)(((m_printerFont.getLineWidthDot() -justification - bmpWidth-1)*2) / 256); //nH
				}
				bi_command[index++] = 0x1b; //ESC 
				bi_command[index++] = 0x4b;
				bi_command[index++] = 0x01;
				bi_command[index++] = 0x00; 
				bi_command[index++] = 0x00; 
	
				bi_command[index++] = 0x1b; //ESC
				bi_command[index++] = 0x4a; //Go to the next line.
				bi_command[index++] = 0x08;
			}
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
			throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.POSPrinterConst.JPOS_EPTR_BADFORMAT);
		}
		al.add(bi_command);
		return al;
	}
	/**
	 *  Command sent when removal begins. Nothing is sent.
	 *  @return Empty command.
	 */
	public byte[] beginRemovalCommand() throws JposException
	{
		return new byte[]{};
	}

	public byte[] endInsertionCommand() throws JposException
	{
		return new byte[]{};
	}

	public byte[] endRemovalCommand() throws JposException
	{
		return new byte[]{};
	}
}

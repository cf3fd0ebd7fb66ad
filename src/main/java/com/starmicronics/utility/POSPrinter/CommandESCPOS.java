package com.starmicronics.utility.POSPrinter;

import jpos.config.JposEntry;

/**
 * The base of the ESC/POS printer command classes.
 */
public abstract class CommandESCPOS extends CommandBase {
	public CommandESCPOS(PrinterFont font, JposEntry entry) {
		super(font);
	}

	/**
	 * ESC a 0: left justification.
	 */
	protected byte[] justifyLeftCommand() {
		// A new array each call, so a caller may change it.
		return new byte[] {0x1b, 0x61, 0x00};
	}
}

package com.starmicronics.utility.POSPrinter;

import jpos.config.JposEntry;

/**
 * The base of the Star printer command classes.
 */
public abstract class CommandStar extends CommandBase {
	/**
	 * CommandBase keeps the font for every command.
	 */
	public CommandStar(PrinterFont font, JposEntry entry) {
		super(font);
	}
}

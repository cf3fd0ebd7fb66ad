package com.starmicronics.utility.POSPrinter;

import jpos.config.JposEntry;

/**
 * The base of the Star dot matrix command classes.
 */
public abstract class CommandStarDot extends CommandStar {
	public CommandStarDot(PrinterFont font, MapModeConversion mapMode, JposEntry entry) {
		super(font, entry);
	}
}

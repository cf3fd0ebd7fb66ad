/*
 * Adds checkHealth and error recording to the ESC/POS printer base. checkHealth checks enablement
 * and the level, then either consults the cached printer status or pushes a test line through
 * outputData. setErrorStatus stores the level, station and message of the latest error in the
 * three fields.
 */
package com.starmicronics.starjavapos;

import java.util.ArrayList;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

/**
 * The POSPrinter service for a single-station ESC/POS thermal printer.
 */
public class POSPrinterESCPOSService extends POSPrinterESCPOSBase {

    protected int m_errorLevel;
    protected int m_errorStation;
    protected String m_errorString;

    public POSPrinterESCPOSService(JposEntry jposentry, boolean claimed[])
            throws JposException {
        super(jposentry, claimed);
    }

    /**
     * Level 1 checks the status last read, and level 2 prints a test line; checkHealthText
     * records the result either way.
     */
    public void checkHealth(int level)
            throws JposException {
        // Runs before the level check, so a disabled device reports that failure even for an
        // unsupported level.
        verifyDeviceEnabledState();
        if (JposConst.JPOS_CH_INTERNAL != level && JposConst.JPOS_CH_EXTERNAL != level) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified checkHealth level is unsupported.");
        }
        try {
            if (JposConst.JPOS_CH_INTERNAL == level) {
                // Reads the status already held in m_printerStatus; nothing is sent to the
                // printer.
                if (true == m_printerStatus.offline) {
                    throw new JposException(JposConst.JPOS_E_OFFLINE, "This request failed because the device is offline.");
                }
            } else {
                List list = new ArrayList();
                list.add("CheckHealth\n".getBytes());
                outputData(list);
            }
            m_checkHealthText = "The execution of checkHealth succeeded.";
        } catch (JposException jposexception) {
            // A failure from outputData, such as a write timeout, also ends up as the health text.
            m_checkHealthText = jposexception.getMessage();
            throw jposexception;
        }
    }

    protected void setErrorStatus(int level, int station, String message) {
        m_errorLevel = level;
        m_errorStation = station;
        m_errorString = message;
    }
}

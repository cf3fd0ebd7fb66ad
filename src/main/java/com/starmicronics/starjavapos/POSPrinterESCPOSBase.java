/*
 * Implements the JavaPOS base service for a receipt printer reached through a StarIOPort: the
 * open, claim, enable, release and close lifecycle, status tracking and event delivery. Enabling
 * opens the port, sends one command block, reads a one-byte status reply and starts three threads.
 * One thread writes queued asynchronous print jobs, one polls printer status every second, and one
 * hands queued events to the EventCallbacks from open. Each queue is guarded by a one-element
 * run-flag array that doubles as its wait/notify monitor, and m_port serves as the lock for all
 * port I/O. Calls must follow open, claim, then setDeviceEnabled(true); subclasses supply
 * checkHealth and setErrorStatus and print through outputData or addAsyncOutput.
 */
package com.starmicronics.starjavapos;

import com.starmicronics.commandemulator.CommandEmulator;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.utility.AsyncOutputDataStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Abstract service that keeps the claim, power, service-state and printer-status bookkeeping
 * shared by concrete printer services; subclasses only add the print commands and health check.
 */
public abstract class POSPrinterESCPOSBase implements BaseService, JposServiceInstance {

    /**
     * Events waiting for delivery by threadEventServer, oldest first; code waits on and notifies
     * m_threadEventServerLife, not this list.
     */
    private List m_asyncEventQueue;
    /**
     * Pending AsyncOutputDataStruct jobs; the head is the job threadOutputCompleteEvent is writing
     * or retrying, so a job stays queued until it succeeds or its error is cleared.
     */
    private List m_asyncOutputQueue;
    protected JposEntry m_config;
    private StarIOPort m_port;
    /**
     * Milliseconds outputData allows without any bytes written before it gives up; 10000 unless
     * the ioProgressTimeout property overrides it on enable.
     */
    private long m_ioProgressTimeout;
    /**
     * When non-null, every byte stream from outputData is passed through emulate before it reaches
     * the port.
     */
    private CommandEmulator m_commandEmulator;
    protected StarPrinterStatus m_printerStatus;
    /**
     * These three one-element arrays serve both as the run flag read by each thread's loop and as
     * the monitor that thread waits on, so clearing a flag and notifying the array stops its
     * thread.
     */
    private boolean m_threadEventServerLife[];
    private boolean m_threadStatusUpdateEventLife[];
    protected boolean m_threadOutputCompleteEventLife[];
    private Thread m_threadEventServer;
    private Thread m_threadStatusUpdateEvent;
    protected Thread m_threadOutputCompleteEvent;
    protected String m_checkHealthText;
    /**
     * Supplied by the caller through the constructor, so every instance given the same array
     * shares one claim flag, and claim waits on it.
     */
    private boolean m_claimed[];
    private boolean m_deviceEnabled;
    protected boolean m_flagWhenIdle;
    private boolean m_freezeEvents;
    private EventCallbacks m_eventCallbacks;
    /**
     * One-element array so its element can be read and changed under a lock on the array itself.
     */
    private int m_serviceState[];
    /**
     * Id of the most recent asynchronous job; addAsyncOutput keeps it between 1 and 10000.
     */
    protected int m_outputID;
    private int m_powerState[];
    private int m_powerNotify;
    /**
     * Set when statusUpdate gets no valid status reply.
     */
    private boolean m_isMissingStatus;
    /**
     * True when the configured port name starts with usbven or USBVEN, which adds an
     * input-draining open during enable.
     */
    private boolean m_isUSBVEN;

    /**
     * Starts closed, unclaimed, disabled and with power reporting off; the entry and claim array
     * replace the defaults in the last two lines.
     */
    public POSPrinterESCPOSBase(JposEntry jposentry, boolean claimed[])
            throws JposException {
        m_asyncEventQueue = Collections.synchronizedList(new ArrayList());
        m_asyncOutputQueue = Collections.synchronizedList(new ArrayList());
        m_config = null;
        m_port = null;
        m_ioProgressTimeout = 10000L;
        m_commandEmulator = null;
        m_printerStatus = new StarPrinterStatus();
        m_threadEventServerLife = (new boolean[] { false });
        m_threadStatusUpdateEventLife = (new boolean[] { false });
        m_threadOutputCompleteEventLife = (new boolean[] { false });
        m_threadEventServer = null;
        m_threadStatusUpdateEvent = null;
        m_threadOutputCompleteEvent = null;
        m_checkHealthText = "";
        m_claimed = new boolean[1];
        m_deviceEnabled = false;
        m_flagWhenIdle = false;
        m_freezeEvents = false;
        m_serviceState = (new int[] { JposConst.JPOS_S_CLOSED });
        m_outputID = 0;
        m_powerState = (new int[] { JposConst.JPOS_PS_UNKNOWN });
        m_powerNotify = JposConst.JPOS_PN_DISABLED;
        m_isMissingStatus = false;
        m_isUSBVEN = false;
        m_config = jposentry;
        m_claimed = claimed;
    }

    /**
     * Closes the service and ignores any JposException, so an instance can be deleted from any
     * state.
     */
    public synchronized void deleteInstance()
            throws JposException {
        try {
            close();
        } catch (JposException jposexception) {
        }
    }

    /**
     * Same best-effort close as deleteInstance, run if the service is garbage collected without
     * being closed.
     */
    protected void finalize() {
        try {
            close();
        } catch (Exception exception) {
        }
    }

    public String getCheckHealthText()
            throws JposException {
        return m_checkHealthText;
    }

    public boolean getClaimed()
            throws JposException {
        synchronized (m_claimed) {
            return m_claimed[0];
        }
    }

    public boolean getDeviceEnabled()
            throws JposException {
        return m_deviceEnabled;
    }

    /**
     * Needs a claim and the idle state even when disabling, and does nothing if the requested
     * state already holds. Enabling needs String properties portName and portSettings;
     * ioTimeoutMillis (default 5000) and ioProgressTimeout are optional Integers.
     */
    public void setDeviceEnabled(boolean enabled)
            throws JposException {
        int ioTimeoutMillis = 5000;
        // Written once through outputData on enable; the loop below then expects a one-byte status
        // reply to it.
        byte initialize[] = {
                27, 64, 16, 4, 4
        };
        byte status[] = {0};
        // Holds up to 63 stale input bytes that are read and then ignored when a USBVEN port is
        // drained.
        byte discarded[] = new byte[63];
        List list = new ArrayList();
        list.add(0, initialize);
        verifyClaimedState();
        if (JposConst.JPOS_S_IDLE != getState()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the device is busy.");
        }
        // Both branches change m_deviceEnabled only after all steps succeed, so a failed enable
        // leaves the service disabled.
        if (enabled != m_deviceEnabled) {
            if (true == enabled) {
                if (false != m_config.hasPropertyWithName("portName") && m_config.getPropertyType("portName") == String.class) {
                    String portName = (String) m_config.getPropertyValue("portName");
                    if (true != portName.startsWith("usbven") && true != portName.startsWith("USBVEN")) {
                        m_isUSBVEN = false;
                    } else {
                        m_isUSBVEN = true;
                    }
                    if (false != m_config.hasPropertyWithName("portSettings") && m_config.getPropertyType("portSettings") == String.class) {
                        String portSettings = (String) m_config.getPropertyValue("portSettings");
                        if (true == m_config.hasPropertyWithName("ioTimeoutMillis") && m_config.getPropertyType("ioTimeoutMillis") == Integer.class) {
                            ioTimeoutMillis = (Integer) m_config.getPropertyValue("ioTimeoutMillis");
                        }
                        if (true == m_config.hasPropertyWithName("ioProgressTimeout") && m_config.getPropertyType("ioProgressTimeout") == Integer.class) {
                            m_ioProgressTimeout = ((Integer) m_config.getPropertyValue("ioProgressTimeout")).intValue();
                        }
                        // For USBVEN ports, the port is first opened with a 100 ms timeout and
                        // pending input is read and discarded. This keeps stale bytes from being
                        // taken as the status replies below. It is then released and reopened with
                        // the configured timeout.
                        if (true == m_isUSBVEN) {
                            try {
                                m_port = StarIOPort.getPort(portName, portSettings, 100);
                            } catch (StarIOPortException starioportexception) {
                                throw new JposException(JposConst.JPOS_E_NOHARDWARE, "The device communications channel could not be opened, check the device and retry.");
                            }
                            readData(discarded, discarded.length);
                            StarIOPort.releasePort(m_port);
                        }
                        try {
                            m_port = StarIOPort.getPort(portName, portSettings, ioTimeoutMillis);
                        } catch (StarIOPortException starioportexception1) {
                            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "The device communications channel could not be opened, check the device and retry.");
                        }
                        // Failure to send here does not stop the enable; it only posts a power-off
                        // event when power notification is on and power was not already off.
                        try {
                            outputData(list);
                        } catch (Exception exception) {
                            if (JposConst.JPOS_PN_ENABLED == getPowerNotify() && JposConst.JPOS_PS_OFF_OFFLINE != getPowerState()) {
                                setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);
                                addEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
                            }
                        }
                        // Up to three tries for a valid reply. Example: reply 0x1A gives 0x1A &
                        // 0x13 = 0x12, so receiveStatus accepts it, and 0x1A & 8 = 8 sets
                        // receiptPaperNearEmptyInner and posts a near-empty event. If no try
                        // succeeds, the service is still enabled.
                        for (int j = 0; j < 3; j++) {
                            if (true != receiveStatus(status)) {
                                continue;
                            }
                            if (JposConst.JPOS_PN_ENABLED == getPowerNotify()) {
                                setPowerState(JposConst.JPOS_PS_ONLINE);
                                addEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_ONLINE));
                            }
                            if (8 == (8 & status[0])) {
                                synchronized (m_printerStatus) {
                                    m_printerStatus.receiptPaperNearEmptyInner = true;
                                    addEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_REC_NEAREMPTY));
                                }
                            }
                            break;
                        }

                        // Polls once before the threads start, so the printer status is current
                        // when the status thread takes over.
                        statusUpdate();
                        // Each thread is created only if its reference is null; disabling nulls
                        // all three, so a later enable starts fresh threads.
                        if (null == m_threadOutputCompleteEvent) {
                            m_threadOutputCompleteEventLife[0] = true;
                            m_threadOutputCompleteEvent = new Thread(new threadOutputCompleteEvent());
                            m_threadOutputCompleteEvent.start();
                        }
                        if (null == m_threadEventServer) {
                            m_threadEventServerLife[0] = true;
                            m_threadEventServer = new Thread(new threadEventServer());
                            m_threadEventServer.start();
                        }
                        if (null == m_threadStatusUpdateEvent) {
                            m_threadStatusUpdateEventLife[0] = true;
                            m_threadStatusUpdateEvent = new Thread(new threadStatusUpdateEvent());
                            m_threadStatusUpdateEvent.start();
                        }
                        m_deviceEnabled = true;
                    } else {
                        throw new JposException(JposConst.JPOS_E_NOSERVICE, "A required configuration property (\"portSettings\" of type String) is missing.");
                    }
                } else {
                    throw new JposException(JposConst.JPOS_E_NOSERVICE, "A required configuration property (\"portName\" of type String) is missing.");
                }
            } else {
                // Each flag is cleared under its own monitor and notified so a waiting thread
                // wakes, sees false and returns; queued events and jobs left at that moment are
                // not processed.
                synchronized (m_threadOutputCompleteEventLife) {
                    m_threadOutputCompleteEventLife[0] = false;
                    m_threadOutputCompleteEventLife.notifyAll();
                }
                synchronized (m_threadEventServerLife) {
                    m_threadEventServerLife[0] = false;
                    m_threadEventServerLife.notifyAll();
                }
                synchronized (m_threadStatusUpdateEventLife) {
                    m_threadStatusUpdateEventLife[0] = false;
                    m_threadStatusUpdateEventLife.notifyAll();
                }
                // Join waits for every thread to finish before the port is released, so no thread
                // still uses m_port after releasePort; the status thread may poll once more after
                // waking.
                try {
                    m_threadEventServer.join();
                    m_threadStatusUpdateEvent.join();
                    if (null != m_threadOutputCompleteEvent) {
                        m_threadOutputCompleteEvent.join();
                    }
                } catch (InterruptedException interruptedexception) {
                } finally {
                    m_threadEventServer = null;
                    m_threadOutputCompleteEvent = null;
                    m_threadStatusUpdateEvent = null;
                }
                StarIOPort.releasePort(m_port);
                m_port = null;
                m_deviceEnabled = enabled;
            }
        }
    }

    public String getDeviceServiceDescription()
            throws JposException {
        return "Star Micronics JavaPOS POSPrinter Service Driver";
    }

    public int getDeviceServiceVersion()
            throws JposException {
        return 1013001;
    }

    public synchronized boolean getFreezeEvents()
            throws JposException {
        return m_freezeEvents;
    }

    /**
     * Notifying the event thread's monitor lets it resume delivering held events as soon as
     * freezeEvents becomes false.
     */
    public synchronized void setFreezeEvents(boolean freezeEvents)
            throws JposException {
        synchronized (m_threadEventServerLife) {
            m_freezeEvents = freezeEvents;
            m_threadEventServerLife.notifyAll();
        }
    }

    public String getPhysicalDeviceDescription()
            throws JposException {
        return "Star Micronics single station thermal printer";
    }

    public String getPhysicalDeviceName()
            throws JposException {
        // Built from the model configuration property appended to the maker name.
        return "Star Micronics " + (String) m_config.getPropertyValue("model");
    }

    public int getState()
            throws JposException {
        synchronized (m_serviceState) {
            return m_serviceState[0];
        }
    }

    public void claim(int timeout)
            throws JposException {
        // -1 is accepted as a timeout value and waits until a release notifies.
        if (JposConst.JPOS_FOREVER > timeout) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The claim operation was aborted because an invalid timeout parameter was specified.");
        }
        synchronized (m_claimed) {
            // The remaining timeout is reduced by the time actually waited. For example, with timeout =
            // 1000, a wakeup after 300 ms leaves 700, so spurious wakeups cannot extend the total
            // wait. A timeout of 0 does not wait at all here, and the claim fails at once if the
            // device is already held.
            while (true == m_claimed[0] && (0 < timeout || JposConst.JPOS_FOREVER == timeout))
                try {
                    long start = System.currentTimeMillis();
                    // Object.wait(0) waits with no time limit, which is how FOREVER is handled.
                    m_claimed.wait(JposConst.JPOS_FOREVER == timeout ? 0L : timeout);
                    long waited = System.currentTimeMillis() - start;
                    if (JposConst.JPOS_FOREVER == timeout) {
                        continue;
                    }
                    if (waited > timeout) {
                        timeout = 0;
                    } else {
                        timeout = (int) (timeout - waited);
                    }
                } catch (InterruptedException interruptedexception) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "The claim operation was aborted because of thread interruption.");
                }
            // Reaching here with the flag still set means the remaining timeout ran out, or was 0
            // to begin with.
            if (false != m_claimed[0]) {
                throw new JposException(JposConst.JPOS_E_TIMEOUT, "The claim operation timed out");
            }
            m_claimed[0] = true;
        }
    }

    /**
     * Calling it on a closed service does nothing; any state other than idle (busy or error)
     * throws JPOS_E_BUSY. Disabling and release errors are swallowed, so close still ends in the
     * closed state when the device was never claimed.
     */
    public synchronized void close()
            throws JposException {
        if (JposConst.JPOS_S_CLOSED == m_serviceState[0]) {
            return;
        }
        if (JposConst.JPOS_S_IDLE != m_serviceState[0]) {
            throw new JposException(JposConst.JPOS_E_BUSY, "This request is illegal because the service is busy processing asynchronous output.");
        }
        try {
            setDeviceEnabled(false);
        } catch (JposException jposexception1) {
        }
        try {
            release();
        } catch (JposException jposexception) {
        }
        // Releases a port still held, for example if disabling above threw before reaching its own
        // releasePort.
        if (null != m_port) {
            StarIOPort.releasePort(m_port);
            m_port = null;
        }
        m_serviceState[0] = JposConst.JPOS_S_CLOSED;
    }

    public abstract void checkHealth(int level)
            throws JposException;

    public void directIO(int command, int data[], Object object)
            throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified command parameter is unsupported.");
    }

    /**
     * Stores the callbacks used by threadEventServer and moves the service to idle. An emulator is
     * built only when commandEmulatorConfig is a String property: a non-empty value is passed to
     * CommandEmulator as is, an empty value selects the built-in XML configuration below. Without
     * the property, outputData writes bytes unchanged.
     */
    public synchronized void open(String logicalName, EventCallbacks eventcallbacks)
            throws JposException {
        m_eventCallbacks = eventcallbacks;
        if (true == m_config.hasPropertyWithName("commandEmulatorConfig") && m_config.getPropertyType("commandEmulatorConfig") == String.class) {
            String config = (String) m_config.getPropertyValue("commandEmulatorConfig");
            try {
                if (!"".equals(config)) {
                    m_commandEmulator = new CommandEmulator(config);
                } else {
                    m_commandEmulator = new CommandEmulator("XMLConfigurationSet", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><configuration>  <CommandEmulator>    <setting name=\"Source Emulator Plugin Path\" type=\"string\">StarLineModeSE</setting>    <setting name=\"Target Converter Plugin Path\" type=\"string\">StarTSPTC</setting>  </CommandEmulator>  <StarLineModeSE>    <Defaults>      <setting name=\"Max Printable Width\" type=\"string\">72mm</setting>    </Defaults>  </StarLineModeSE>  <StarTSPTC>    <setting name=\"Model\" type=\"string\">TSP100</setting>    <setting name=\"Paper Width\" type=\"string\">76mm</setting>  </StarTSPTC></configuration>".getBytes());
                }
            } catch (Exception exception) {
                throw new JposException(JposConst.JPOS_E_NOSERVICE, "Failed to create the specified CommandEmulator", exception);
            }
        }
        m_serviceState[0] = JposConst.JPOS_S_IDLE;
    }

    /**
     * setDeviceEnabled(false) checks for the idle state before anything else, so release throws
     * while the service is busy or in error and the claim stays held.
     */
    public void release()
            throws JposException {
        synchronized (m_claimed) {
            if (false == m_claimed[0]) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the service is not already claimed.");
            }
            // The device is disabled before the claim is dropped, while the claimed lock is still
            // held. Dropping it wakes a claim that waits.
            setDeviceEnabled(false);
            m_claimed[0] = false;
            m_claimed.notifyAll();
        }
    }

    public int getPowerNotify()
            throws JposException {
        return m_powerNotify;
    }

    /**
     * Power notification can only change while disabled, because enable and the status code read
     * it to decide on power events.
     */
    public synchronized void setPowerNotify(int powerNotify)
            throws JposException {
        if (true == m_deviceEnabled) {
            throw new JposException(JposConst.JPOS_E_DISABLED, "This request is illegal because the service is enabled. ");
        }
        if (JposConst.JPOS_PN_DISABLED != powerNotify && JposConst.JPOS_PN_ENABLED != powerNotify) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the powerNotify parameter is unsupported.");
        } else {
            m_powerNotify = powerNotify;
            return;
        }
    }

    public int getPowerState()
            throws JposException {
        synchronized (m_powerState) {
            return m_powerState[0];
        }
    }

    /**
     * Holds the port lock for the whole request and reply so no job write or other read falls
     * between them. A failed write marks the printer offline but the reply is still read. Returns
     * false when no valid one-byte reply arrives, otherwise applies it through parsedStatus.
     */
    private boolean statusUpdate()
            throws JposException {
        byte status[] = {0};
        synchronized (m_port) {
            try {
                if (3 != m_port.writePort(new byte[]{
                        16, 4, 1
                }, 0, 3)) {
                    throw new JposException(JposConst.JPOS_E_NOHARDWARE);
                }
            } catch (Exception exception) {
                synchronized (m_printerStatus) {
                    m_printerStatus.offline = true;
                }
                if (JposConst.JPOS_PN_ENABLED == getPowerNotify() && JposConst.JPOS_PS_OFF_OFFLINE != getPowerState()) {
                    setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);
                    addEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
                }
            }
            if (false == receiveStatus(status)) {
                m_isMissingStatus = true;
                return false;
            }
            parsedStatus(status);
            return true;
        }
    }

    /**
     * Bit 8 set means offline and may post power-off. Otherwise offline and paper-empty are
     * cleared, an open cover is reported closed with a cover OK event, and power-online is posted
     * when notification is on and power was not already online.
     */
    private void parsedStatus(byte status[])
            throws JposException {
        if (8 == (status[0] & 8)) {
            synchronized (m_printerStatus) {
                m_printerStatus.offline = true;
            }
            if (JposConst.JPOS_PN_ENABLED == getPowerNotify() && JposConst.JPOS_PS_OFF_OFFLINE != getPowerState()) {
                setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);
                addEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
            }
        } else {
            synchronized (m_printerStatus) {
                m_printerStatus.offline = false;
                m_printerStatus.receiptPaperEmpty = false;
                if (true == m_printerStatus.coverOpen) {
                    m_printerStatus.coverOpen = false;
                    addEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_COVER_OK));
                }
            }
            if (JposConst.JPOS_PN_ENABLED == getPowerNotify() && JposConst.JPOS_PS_ONLINE != getPowerState()) {
                setPowerState(JposConst.JPOS_PS_ONLINE);
                addEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_ONLINE));
            }
        }
    }

    /**
     * Reads one byte within readData's 100 ms limit. A byte that starts a 4-byte block is consumed
     * by verifyASBorNot and reported as no status. Any other byte counts only when its 0x13 bits
     * equal 0x12. A read exception marks the printer offline, returns false and may post
     * power-off.
     */
    private boolean receiveStatus(byte status[])
            throws JposException {
        int count = 0;
        synchronized (m_port) {
            try {
                count = readData(status, 1);
                if (0 == count) {
                    return false;
                }
                if (true == verifyASBorNot(status[0]))
                    return false;
                if (1 != count || 18 != (19 & status[0]))
                    return false;
            } catch (Exception exception) {
                synchronized (m_printerStatus) {
                    m_printerStatus.offline = true;
                }
                if (JposConst.JPOS_PN_ENABLED == getPowerNotify() && JposConst.JPOS_PS_OFF_OFFLINE != getPowerState()) {
                    setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);
                    addEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when firstByte has the block pattern and three more bytes arrive, after
     * updating status from that block and any that follow; returns false otherwise, in which case
     * receiveStatus may still test firstByte itself. Example: 0x38 & 147 = 16, so it starts a
     * block with bit 32 (cover open) and bit 8 (offline) set.
     */
    private boolean verifyASBorNot(byte firstByte)
            throws JposException {
        byte block[] = new byte[4];
        int count = 0;
        if (16 == (firstByte & 147)) {
            block[0] = firstByte;
            synchronized (m_port) {
                try {
                    count = m_port.readPort(block, 1, 3);
                } catch (StarIOPortException starioportexception) {
                }
                // A short read loses the bytes already read, and firstByte goes back to
                // receiveStatus's own test.
                if (3 != count)
                    return false;
                // Each 4-byte block updates the paper, cover and online flags. An event fires only
                // when a flag changes. Reading then continues while full 4-byte blocks keep
                // arriving, which drains blocks queued back to back, and stops at four bytes that
                // are no block.
                do {
                    // A block is valid only when its first byte keeps the pattern and bits 0x80
                    // and 0x10 are clear in the other three bytes.
                    if (16 != (block[0] & 147) || 0 != (block[1] & 144) || 0 != (block[2] & 144) || 0 != (block[3] & 144))
                        break;
                    synchronized (m_printerStatus) {
                        // Paper becomes OK only when neither bit 1 nor bit 4 of the third byte is
                        // set and a paper problem was recorded before. Example: third byte 0x05
                        // sets both near-empty and empty, while 0x00 clears them and posts PAPEROK
                        // once.
                        if (0 == (5 & block[2]) && (true == m_printerStatus.receiptPaperNearEmptyInner || true == m_printerStatus.receiptPaperEmpty)) {
                            m_printerStatus.receiptPaperNearEmptyInner = false;
                            m_printerStatus.receiptPaperEmpty = false;
                            addEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_REC_PAPEROK));
                        }
                        if (1 == (1 & block[2])) {
                            if (false == m_printerStatus.receiptPaperNearEmptyInner) {
                                m_printerStatus.receiptPaperNearEmptyInner = true;
                                addEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_REC_NEAREMPTY));
                            }
                        } else {
                            m_printerStatus.receiptPaperNearEmptyInner = false;
                        }
                        if (4 == (4 & block[2])) {
                            if (false == m_printerStatus.receiptPaperEmpty) {
                                m_printerStatus.receiptPaperEmpty = true;
                                addEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_REC_EMPTY));
                            }
                        } else {
                            m_printerStatus.receiptPaperEmpty = false;
                        }
                        if (32 == (block[0] & 32)) {
                            if (false == m_printerStatus.coverOpen) {
                                m_printerStatus.coverOpen = true;
                                addEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_COVER_OPEN));
                            }
                        } else if (true == m_printerStatus.coverOpen) {
                            m_printerStatus.coverOpen = false;
                            addEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_COVER_OK));
                        }
                        if (8 == (block[0] & 8)) {
                            m_printerStatus.offline = true;
                            if (JposConst.JPOS_PN_ENABLED == getPowerNotify() && JposConst.JPOS_PS_OFF_OFFLINE != getPowerState()) {
                                setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);
                                addEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
                            }
                        } else {
                            m_printerStatus.offline = false;
                            m_printerStatus.receiptPaperEmpty = false;
                            if (JposConst.JPOS_PN_ENABLED == getPowerNotify() && JposConst.JPOS_PS_ONLINE != getPowerState()) {
                                setPowerState(JposConst.JPOS_PS_ONLINE);
                                addEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_ONLINE));
                            }
                        }
                    }
                    // The block is zeroed before each read so leftover bytes from the last block
                    // are not taken as new data when fewer than four arrive.
                    count = 0;
                    block[0] = 0;
                    block[1] = 0;
                    block[2] = 0;
                    block[3] = 0;
                    try {
                        count = m_port.readPort(block, 0, 4);
                    } catch (StarIOPortException starioportexception1) {
                    }
                } while (4 == count);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only changes the stored state; callers decide whether to post a power event.
     */
    protected void setPowerState(int powerState) {
        synchronized (m_powerState) {
            m_powerState[0] = powerState;
        }
    }

    private int readData(byte buffer[], int length)
            throws JposException {
        int count = 0;
        // The port lock keeps these reads from mixing with status requests and job writes on other
        // threads.
        synchronized (m_port) {
            long start = System.currentTimeMillis();
            // Reading stops after 100 ms in total or when length bytes have arrived, whichever comes
            // first. Read exceptions count as zero bytes, so the return value may be shorter than
            // length, including 0.
            for (int read = 0; System.currentTimeMillis() - start < 100L && count < length; count += read) {
                read = 0;
                try {
                    read = m_port.readPort(buffer, count, length - count);
                } catch (StarIOPortException starioportexception) {
                }
            }

        }
        return count;
    }

    /**
     * Fails at once when the cached status says offline. Otherwise it joins the byte arrays in
     * list order, for example arrays of 3 and 5 bytes into one 8-byte buffer, runs it through the
     * emulator if present, and writes it under the port lock.
     */
    protected void outputData(List list)
            throws JposException {
        int total = 0;
        int offset = 0;
        if (true == m_printerStatus.offline) {
            throw new JposException(JposConst.JPOS_E_OFFLINE, "This print operation failed because the device is offline.");
        }
        for (int k = 0; k < list.size(); k++) {
            total += ((byte[]) list.get(k)).length;
        }

        byte data[] = new byte[total];
        for (int k = 0; k < list.size(); k++) {
            byte command[] = (byte[]) list.get(k);
            System.arraycopy(command, 0, data, offset, command.length);
            offset += command.length;
        }

        if (m_commandEmulator != null) {
            try {
                data = m_commandEmulator.emulate(data, data.length);
            } catch (Exception exception) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "CommandEmulator Error");
            }
        }
        offset = 0;
        synchronized (m_port) {
            try {
                long lastProgress = System.currentTimeMillis();
                // The timer restarts after every write that moves at least one byte, so a slow but
                // steady printer never times out; only a gap of m_ioProgressTimeout ms with zero
                // bytes written ends the loop.
                for (int written = 0; System.currentTimeMillis() - lastProgress < m_ioProgressTimeout && offset < data.length; offset += written) {
                    written = m_port.writePort(data, offset, data.length - offset);
                    if (written != 0) {
                        lastProgress = System.currentTimeMillis();
                    }
                }

                // A partial write is reported as a timeout, and bytes already written are not
                // taken back.
                if (offset < data.length) {
                    throw new JposException(JposConst.JPOS_E_TIMEOUT, "writePort Timeout");
                }
            } catch (StarIOPortException starioportexception) {
                throw new JposException(JposConst.JPOS_E_TIMEOUT, "writePort Error");
            }
            return;
        }
    }

    /**
     * Ids wrap so they stay in 1..10000: after id 10000 the counter resets to 0 and the next job
     * gets 1. Queuing sets the service busy and wakes the output thread.
     */
    protected void addAsyncOutput(List list)
            throws JposException {
        synchronized (m_threadOutputCompleteEventLife) {
            if (9999 < m_outputID) {
                m_outputID = 0;
            }
            m_outputID++;
            m_asyncOutputQueue.add(new AsyncOutputDataStruct(list, m_outputID));
            setServiceState(JposConst.JPOS_S_BUSY);
            m_threadOutputCompleteEventLife.notifyAll();
        }
    }

    /**
     * The list's own lock is held by the output thread while it writes a job, so the clear waits
     * until that job is done and then drops every job still queued.
     */
    protected void removeAsyncOutputAll()
            throws JposException {
        synchronized (m_threadOutputCompleteEventLife) {
            m_asyncOutputQueue.clear();
            m_threadOutputCompleteEventLife.notifyAll();
        }
    }

    /**
     * Events are queued in call order and woken under the event thread's monitor, so delivery
     * order matches the order of addEvent calls.
     */
    protected void addEvent(JposEvent jposevent) {
        synchronized (m_threadEventServerLife) {
            m_asyncEventQueue.add(jposevent);
            m_threadEventServerLife.notifyAll();
        }
    }

    /**
     * Drops only queued ErrorEvent instances, including WaitableErrorEvent, that have not been
     * delivered; all other events keep their place.
     */
    protected void removeErrorEventAll() {
        synchronized (m_threadEventServerLife) {
            for (Iterator iterator = m_asyncEventQueue.iterator(); iterator.hasNext(); ) {
                JposEvent jposevent = (JposEvent) iterator.next();
                if (jposevent instanceof ErrorEvent) {
                    iterator.remove();
                }
            }

            m_threadEventServerLife.notifyAll();
        }
    }

    /**
     * Setting the state it already has does nothing, so a repeated idle does not fire a second
     * idle event.
     */
    protected void setServiceState(int state) {
        synchronized (m_serviceState) {
            if (m_serviceState[0] == state) {
                return;
            }
            m_serviceState[0] = state;
            // Leaving any state for idle with flagWhenIdle set fires status event 1001 once and
            // clears the flag. It is queued like any other event, which wakes the event thread.
            if (JposConst.JPOS_S_IDLE == m_serviceState[0] && true == m_flagWhenIdle) {
                m_flagWhenIdle = false;
                addEvent(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_IDLE));
            }
            return;
        }
    }

    /**
     * Reads the shared claim flag without its lock.
     */
    protected void verifyClaimedState()
            throws JposException {
        if (false == m_claimed[0]) {
            throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "The service is not claimed.");
        } else {
            return;
        }
    }

    /**
     * Checks the claim first, so an unclaimed service reports NOTCLAIMED rather than DISABLED.
     */
    protected void verifyDeviceEnabledState()
            throws JposException {
        verifyClaimedState();
        if (false == m_deviceEnabled) {
            throw new JposException(JposConst.JPOS_E_DISABLED, "The service is not enabled.");
        } else {
            return;
        }
    }

    protected abstract void setErrorStatus(int level, int station, String message);

    /**
     * ErrorEvent that lets the output thread block until the application answers it through
     * setErrorResponse.
     */
    protected class WaitableErrorEvent extends ErrorEvent {
        private boolean errorResponseSet;

        public WaitableErrorEvent(Object source, int errorCode, int errorCodeExtended, int errorLocus, int errorResponse) {
            super(source, errorCode, errorCodeExtended, errorLocus, errorResponse);
            errorResponseSet = false;
        }

        /**
         * Any response other than retry or clear is stored as clear, so the output thread only
         * ever sees one of those two.
         */
        public synchronized void setErrorResponse(int response) {
            if (response != JposConst.JPOS_ER_RETRY && response != JposConst.JPOS_ER_CLEAR) {
                response = JposConst.JPOS_ER_CLEAR;
            }
            errorResponse = response;
            errorResponseSet = true;
            notifyAll();
        }

        /**
         * Blocks until a response is set; an interrupt while waiting is treated as clear.
         */
        public synchronized int getErrorResponse() {
            for (; !errorResponseSet; )
                try {
                    wait();
                } catch (InterruptedException interruptedexception) {
                    errorResponse = JposConst.JPOS_ER_CLEAR;
                    errorResponseSet = true;
                }

            return errorResponse;
        }
    }

    protected class threadOutputCompleteEvent
            implements Runnable {
        /**
         * Waits until a job is queued or the run flag drops, then writes the head job. On success
         * an OutputCompleteEvent is queued, the job removed and the state set to idle or busy. On
         * failure the state becomes error and the thread blocks until the error event is answered.
         */
        public void run() {
            AsyncOutputDataStruct asyncoutputdatastruct = null;
            while (true) {
                synchronized (m_threadOutputCompleteEventLife) {
                    while (true == m_asyncOutputQueue.isEmpty() && true == m_threadOutputCompleteEventLife[0]) {
                        try {
                            m_threadOutputCompleteEventLife.wait();
                            continue;
                        } catch (InterruptedException interruptedexception) {
                        }
                        break;
                    }
                }
                // Checked outside the monitor; once false the thread returns, even if jobs remain
                // queued.
                if (false == m_threadOutputCompleteEventLife[0])
                    return;
                synchronized (m_asyncOutputQueue) {
                    // The queue is a synchronized list, so adding or clearing waits for this block.
                    // The head job is only peeked here. It is removed after a successful write, or
                    // after the error response says to clear it, so a retried job is sent again
                    // from the start.
                    asyncoutputdatastruct = (AsyncOutputDataStruct) m_asyncOutputQueue.get(0);
                    try {
                        outputData(asyncoutputdatastruct.getAsyncOutputByteList());
                        addEvent(new OutputCompleteEvent(this, asyncoutputdatastruct.getOutputID()));
                        m_asyncOutputQueue.remove(0);
                        if (m_asyncOutputQueue.isEmpty())
                            setServiceState(JposConst.JPOS_S_IDLE);
                        else
                            setServiceState(JposConst.JPOS_S_BUSY);
                    } catch (JposException jposexception) {
                        // Error state is set before the event is queued, so the application sees
                        // the error state when the event reaches it.
                        setServiceState(JposConst.JPOS_S_ERROR);
                        setErrorStatus(POSPrinterConst.PTR_EL_RECOVERABLE, POSPrinterConst.PTR_S_RECEIPT, jposexception.getMessage());
                        // The default response is clear, which the application may change to retry.
                        WaitableErrorEvent waitableerrorevent = new WaitableErrorEvent(this, jposexception.getErrorCode(), jposexception.getErrorCodeExtended(), JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_CLEAR);
                        addEvent(waitableerrorevent);
                        // On retry nothing is removed and the state stays error; the next loop
                        // pass writes the same head job again.
                        if (JposConst.JPOS_ER_CLEAR == waitableerrorevent.getErrorResponse()) {
                            m_asyncOutputQueue.remove(0);
                            setErrorStatus(POSPrinterConst.PTR_EL_NONE, POSPrinterConst.PTR_S_RECEIPT, "");
                            if (true == m_asyncOutputQueue.isEmpty())
                                setServiceState(JposConst.JPOS_S_IDLE);
                            else
                                setServiceState(JposConst.JPOS_S_BUSY);
                        }
                    }
                }
            }
        }

        protected threadOutputCompleteEvent() {
        }
    }

    protected class threadStatusUpdateEvent
            implements Runnable {
        /**
         * Polls status about once per second; the wait ends early when disabling notifies the
         * monitor. The loop runs statusUpdate after each wait and checks the flag only afterwards,
         * so one last poll follows the stop signal.
         */
        public void run() {
            do {
                synchronized (m_threadStatusUpdateEventLife) {
                    try {
                        m_threadStatusUpdateEventLife.wait(1000L);
                    } catch (InterruptedException interruptedexception) {
                    }
                }
                try {
                    statusUpdate();
                } catch (JposException jposexception) {
                }
            } while (false != m_threadStatusUpdateEventLife[0]);
        }

        protected threadStatusUpdateEvent() {
        }
    }

    protected class threadEventServer
            implements Runnable {
        /**
         * Takes one event at a time from the queue head and passes it to the matching callback, so
         * events reach the application in queue order on this single thread.
         */
        public void run() {
            JposEvent jposevent = null;
            do {
                synchronized (m_threadEventServerLife) {
                    // Events are held back while freezeEvents is true or the queue is empty.
                    // Frozen events stay queued in order and are delivered once freezeEvents is
                    // cleared, because setFreezeEvents notifies this lock.
                    while ((true == m_freezeEvents || true == m_asyncEventQueue.isEmpty()) && true == m_threadEventServerLife[0]) {
                        try {
                            m_threadEventServerLife.wait();
                            continue;
                        } catch (InterruptedException interruptedexception) {
                        }
                        break;
                    }
                }
                // Once disabled, the thread returns and any events still queued are left
                // undelivered.
                if (false == m_threadEventServerLife[0])
                    return;
                synchronized (m_asyncEventQueue) {
                    jposevent = (JposEvent) m_asyncEventQueue.remove(0);
                    m_asyncEventQueue.notifyAll();
                }
                // Callbacks run after both locks are released, so a listener can queue events or
                // answer a WaitableErrorEvent without blocking; an event of any other type is
                // removed and dropped.
                if (jposevent instanceof StatusUpdateEvent)
                    m_eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent) jposevent);
                else if (jposevent instanceof OutputCompleteEvent)
                    m_eventCallbacks.fireOutputCompleteEvent((OutputCompleteEvent) jposevent);
                else if (jposevent instanceof DataEvent)
                    m_eventCallbacks.fireDataEvent((DataEvent) jposevent);
                else if (jposevent instanceof ErrorEvent)
                    m_eventCallbacks.fireErrorEvent((ErrorEvent) jposevent);
                else if (jposevent instanceof DirectIOEvent)
                    m_eventCallbacks.fireDirectIOEvent((DirectIOEvent) jposevent);
            } while (true);
        }

        protected threadEventServer() {
        }
    }


}

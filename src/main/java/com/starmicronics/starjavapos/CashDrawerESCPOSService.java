/*
 * Implements a JavaPOS cash drawer service that fires a drawer kick pulse through a StarIOPort and
 * follows the drawer sensor by reading printer status. The constructor takes the port and pulse
 * settings from a JposEntry. open moves the state to idle, and setDeviceEnabled(true) opens the
 * port, reads status once and starts two threads: StatusServer calls updateStatus about once a
 * second, and EventServer hands queued events to the EventCallbacks. updateStatus and
 * verifyASBorNot share the cached sensor level and the power state with getDrawerOpened,
 * openDrawer and waitForDrawerClose, and report changes as StatusUpdateEvents through addEvent.
 * Drawer operations need the enabled state, and close needs the idle state set by open.
 */
package com.starmicronics.starjavapos;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.CashDrawerService113;
import jpos.services.EventCallbacks;

/**
 * Acts both as the JavaPOS service instance and as the action listener for the button in the
 * interactive checkHealth dialog.
 */
public class CashDrawerESCPOSService implements CashDrawerService113, JposServiceInstance, ActionListener
{
    /**
     * Set true at the end of the enabling path in setDeviceEnabled and false after the port is
     * released; most drawer operations check it through verifyEnabledState.
     */
    private boolean m_deviceEnabled;
    /**
     * These one-element arrays hold a value and also serve as the monitor for that value, so
     * readers and writers synchronize on the array itself rather than on this.
     */
    private int m_serviceState[];
    private int m_powerNotifyEnabled[];
    private int m_powerState[];
    private int m_errorLevel;
    private int m_errorStation;
    private String m_errorString;
    /**
     * Holds the outcome message of the last external or interactive checkHealth run, and stays
     * empty until one runs.
     */
    private String m_checkHealthText;
    /**
     * Opened in setDeviceEnabled(true) and set back to null on disable or close; every read and
     * write synchronizes on this object so that status requests and drawer commands don't
     * interleave.
     */
    private StarIOPort m_port;
    private String m_portName;
    private String m_portSettings;
    /**
     * Timeout passed to StarIOPort.getPort; it defaults to 5000 ms unless the entry supplies an
     * Integer.
     */
    private int m_ioTimeoutMillis;
    /**
     * Longest time in ms that openDrawer allows without write progress, and also how long it polls
     * for the drawer to report open.
     */
    private int m_ioProgressTimeout;
    private EventCallbacks m_eventCallbacks;
    /**
     * Guards m_eventQueue, m_freezeEvents and m_eventThreadLife; addEvent and setFreezeEvents
     * notify it to wake the event thread.
     */
    private Object m_eventLock;
    /**
     * First-in first-out list of pending JposEvents, appended by addEvent and drained from index 0
     * by EventServer.
     */
    private Vector m_eventQueue;
    private boolean m_freezeEvents;
    private boolean m_eventThreadLife;
    private Thread m_eventThread;
    /**
     * Guards m_statusThreadLife and is also the monitor the status thread sleeps on, so a notify
     * cuts its one-second wait short.
     */
    private Object m_statusLock;
    private boolean m_statusThreadLife;
    private Thread m_statusThread;
    /**
     * Only the compulsionSwitch field of element 0 is used, holding the last raw sensor level; the
     * array's monitor is notified on every change, and waitForDrawerClose waits on that monitor.
     */
    private StarPrinterStatus m_cachedStatus[];
    /**
     * Chooses the drawer selector byte in the kick command: 0 when true and 1 when false.
     */
    private boolean m_controlPrimaryDrawer;
    /**
     * Pulse on and off times in ms, clamped to 0..510 by the constructor so that half of each fits
     * in one command byte; 200 ms becomes 100.
     */
    private long m_firePulseWidth;
    private long m_sleepPulseWidth;
    /**
     * When false the sensor is ignored: getDrawerOpened reports false, openDrawer skips its wait
     * and waitForDrawerClose returns at once.
     */
    private boolean m_capStatus;
    /**
     * Maps the sensor level to drawer state: when true a set sensor bit means open, and when false
     * a set bit means closed.
     */
    private boolean m_signalLevelHighWhenDrawerOpen;
    /**
     * Supplied by the caller. Element 0 is the claimed flag, and the array is the monitor that
     * claim waits on and release notifies, so it is shared with any other holder of the same
     * array.
     */
    private boolean m_claimLock[];
    /**
     * True only during the first updateStatus after enabling, so the sensor cache is seeded
     * without enqueuing a drawer event.
     */
    private boolean m_firstStatusUpdate;
    /**
     * Created by the interactive checkHealth dialog and read by actionPerformed to match the event
     * source and to show the result code.
     */
    JButton button;
    JTextField textField;

    /**
     * Background poller started on enable; it calls updateStatus until m_statusThreadLife goes
     * false. The flag is checked under m_statusLock before each poll, and a JposException from
     * updateStatus is dropped so that one failed poll does not end the loop.
     */
    private class StatusServer
        implements Runnable
    {

        public void run()
        {
            do
            {
                synchronized(m_statusLock)
                {
                    if(false == m_statusThreadLife)
                        break;
                }
                try
                {
                    updateStatus();
                }
                catch(JposException jposexception) { }
                synchronized(m_statusLock)
                {
                    try
                    {
                        // The timed wait releases m_statusLock, so setDeviceEnabled(false) can
                        // take the lock, clear the flag and notify, which wakes the thread without
                        // waiting out the full second.
                        m_statusLock.wait(1000L);
                    }
                    catch(InterruptedException interruptedexception) { }
                }
            } while(true);
        }

        private StatusServer()
        {
        }

    }


    /**
     * Delivers queued events to the EventCallbacks in arrival order on its own thread, so events
     * raised inside updateStatus reach listeners apart from the thread that raised them.
     */
    private class EventServer
        implements Runnable
    {

        public void run()
        {
            do
            {
                Object event = null;
                synchronized(m_eventLock)
                {
                    // Sleeps while events are frozen or none are queued. Clearing
                    // m_eventThreadLife or an interrupt ends the thread, and any events still
                    // queued at that point stay in the queue.
                    while((true == m_freezeEvents || true == m_eventQueue.isEmpty()) && true == m_eventThreadLife)
                        try
                        {
                            m_eventLock.wait();
                        }
                        catch(InterruptedException interruptedexception)
                        {
                            return;
                        }
                    if(false == m_eventThreadLife)
                        break;
                    // The event is taken under the lock but fired after leaving it, so addEvent
                    // and setFreezeEvents are not blocked while a listener runs.
                    event = m_eventQueue.remove(0);
                }
                // Dispatch is by runtime type, and an event of any other type is dropped.
                if(event instanceof StatusUpdateEvent)
                {
                    m_eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent)event);
                    continue;
                }
                if(event instanceof OutputCompleteEvent)
                {
                    m_eventCallbacks.fireOutputCompleteEvent((OutputCompleteEvent)event);
                    continue;
                }
                if(event instanceof DataEvent)
                {
                    m_eventCallbacks.fireDataEvent((DataEvent)event);
                    continue;
                }
                if(event instanceof ErrorEvent)
                {
                    m_eventCallbacks.fireErrorEvent((ErrorEvent)event);
                    continue;
                }
                if(event instanceof DirectIOEvent)
                    m_eventCallbacks.fireDirectIOEvent((DirectIOEvent)event);
            } while(true);
        }

        private EventServer()
        {
        }

    }


    public CashDrawerESCPOSService(JposEntry jposentry, boolean claimLock[])
        throws JposException
    {
        m_deviceEnabled = false;
        m_serviceState = (new int[] {
            JposConst.JPOS_S_CLOSED
        });
        m_powerNotifyEnabled = (new int[] {
            JposConst.JPOS_PN_DISABLED
        });
        // The power state stays unknown until power notification reports online or offline.
        m_powerState = (new int[] {
            JposConst.JPOS_PS_UNKNOWN
        });
        m_checkHealthText = "";
        m_ioTimeoutMillis = 5000;
        m_ioProgressTimeout = 10000;
        m_eventLock = new Object();
        m_eventQueue = new Vector();
        m_freezeEvents = false;
        m_eventThreadLife = true;
        m_statusLock = new Object();
        m_statusThreadLife = true;
        m_cachedStatus = (new StarPrinterStatus[] {
            new StarPrinterStatus()
        });
        m_controlPrimaryDrawer = true;
        m_firePulseWidth = 200L;
        m_sleepPulseWidth = 200L;
        m_capStatus = false;
        m_signalLevelHighWhenDrawerOpen = true;
        m_firstStatusUpdate = false;
        // portName and portSettings must exist as Strings, or the service refuses to load with
        // JPOS_E_NOSERVICE.
        if(jposentry.hasPropertyWithName("portName") && jposentry.getPropertyType("portName") == String.class)
            m_portName = (String)jposentry.getPropertyValue("portName");
        else
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "A required configuration property (\"portName\" of type String) is missing.");
        if(jposentry.hasPropertyWithName("portSettings") && jposentry.getPropertyType("portSettings") == String.class)
            m_portSettings = (String)jposentry.getPropertyValue("portSettings");
        else
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "A required configuration property (\"portSettings\" of type String) is missing.");
        // The remaining properties are optional and apply only when their type matches exactly, so
        // an Integer given where a Long is expected leaves the default in place.
        if(jposentry.hasPropertyWithName("ioTimeoutMillis") && jposentry.getPropertyType("ioTimeoutMillis") == Integer.class)
            m_ioTimeoutMillis = ((Integer)jposentry.getPropertyValue("ioTimeoutMillis")).intValue();
        if(jposentry.hasPropertyWithName("ioProgressTimeout") && jposentry.getPropertyType("ioProgressTimeout") == Integer.class)
            m_ioProgressTimeout = ((Integer)jposentry.getPropertyValue("ioProgressTimeout")).intValue();
        if(jposentry.hasPropertyWithName("controlPrimaryDrawer") && jposentry.getPropertyType("controlPrimaryDrawer") == Boolean.class)
            m_controlPrimaryDrawer = ((Boolean)jposentry.getPropertyValue("controlPrimaryDrawer")).booleanValue();
        // Out-of-range widths are clamped, not rejected: 600 becomes 510 and -5 becomes 0.
        if(jposentry.hasPropertyWithName("firePulseWidth") && jposentry.getPropertyType("firePulseWidth") == Long.class)
        {
            m_firePulseWidth = ((Long)jposentry.getPropertyValue("firePulseWidth")).longValue();
            if(0L > m_firePulseWidth)
                m_firePulseWidth = 0L;
            else
            if(510L < m_firePulseWidth)
                m_firePulseWidth = 510L;
        }
        if(jposentry.hasPropertyWithName("sleepPulseWidth") && jposentry.getPropertyType("sleepPulseWidth") == Long.class)
        {
            m_sleepPulseWidth = ((Long)jposentry.getPropertyValue("sleepPulseWidth")).longValue();
            if(0L > m_sleepPulseWidth)
                m_sleepPulseWidth = 0L;
            else
            if(510L < m_sleepPulseWidth)
                m_sleepPulseWidth = 510L;
        }
        if(jposentry.hasPropertyWithName("capStatus") && jposentry.getPropertyType("capStatus") == Boolean.class)
            m_capStatus = ((Boolean)jposentry.getPropertyValue("capStatus")).booleanValue();
        if(jposentry.hasPropertyWithName("signalLevelHighWhenDrawerOpen") && jposentry.getPropertyType("signalLevelHighWhenDrawerOpen") == Boolean.class)
            m_signalLevelHighWhenDrawerOpen = ((Boolean)jposentry.getPropertyValue("signalLevelHighWhenDrawerOpen")).booleanValue();
        // The array is kept by reference, so a claim made through another holder of it is seen
        // here.
        m_claimLock = claimLock;
    }

    /**
     * Closes the service when it is collected and swallows any failure, including the JPOS_E_BUSY
     * that close throws when the state is not idle.
     */
    protected void finalize()
    {
        try
        {
            close();
        }
        catch(Exception exception) { }
    }

    /**
     * Frees the service through close and ignores its exceptions, so the caller always sees
     * success.
     */
    public synchronized void deleteInstance()
        throws JposException
    {
        try
        {
            close();
        }
        catch(JposException jposexception) { }
    }

    public String getCheckHealthText()
        throws JposException
    {
        return m_checkHealthText;
    }

    public boolean getClaimed()
        throws JposException
    {
        synchronized(m_claimLock)
        {
            return m_claimLock[0];
        }
    }

    public boolean getDeviceEnabled()
        throws JposException
    {
        return m_deviceEnabled;
    }

    /**
     * Enabling opens the port, seeds the status cache with one updateStatus call and starts the
     * event and status threads. Disabling stops both threads and releases the port. A request for
     * the state already in effect returns at once.
     */
    public void setDeviceEnabled(boolean enabled)
        throws JposException
    {
        if(enabled == m_deviceEnabled)
            return;
        if(true == enabled)
        {
            try
            {
                // The flag brackets only the first status read, so the drawer cache starts from
                // the real sensor level instead of firing a change event against the default.
                m_firstStatusUpdate = true;
                m_port = StarIOPort.getPort(m_portName, m_portSettings, m_ioTimeoutMillis);
                updateStatus();
                m_firstStatusUpdate = false;
            }
            catch(StarIOPortException starioportexception)
            {
                // Only a StarIOPortException maps to JPOS_E_NOHARDWARE; a JposException from
                // updateStatus propagates unchanged.
                throw new JposException(JposConst.JPOS_E_NOHARDWARE, "The device communications channel could not be opened, chech the device and retry.");
            }
            // A thread is created only when its field is null.
            if(null != m_eventThread)
                return;
            m_eventThreadLife = true;
            m_eventThread = new Thread(new EventServer());
            m_eventThread.start();
            if(null != m_statusThread)
                return;
            m_statusThreadLife = true;
            m_statusThread = new Thread(new StatusServer());
            m_statusThread.start();
            m_deviceEnabled = true;
        } else
        {
            // The status thread is stopped first, so no poll can touch the port after releasePort
            // below.
            synchronized(m_statusLock)
            {
                m_statusThreadLife = false;
                m_statusLock.notifyAll();
            }
            try
            {
                m_statusThread.join();
            }
            catch(InterruptedException interruptedexception1) { }
            finally
            {
                m_statusThread = null;
            }
            // Clearing the flag under the lock and notifying wakes the event thread out of its
            // wait, so join can return.
            synchronized(m_eventLock)
            {
                m_eventThreadLife = false;
                m_eventLock.notifyAll();
            }
            try
            {
                m_eventThread.join();
            }
            catch(InterruptedException interruptedexception) { }
            finally
            {
                m_eventThread = null;
            }
            StarIOPort.releasePort(m_port);
            m_port = null;
            m_deviceEnabled = false;
        }
    }

    public String getDeviceServiceDescription()
        throws JposException
    {
        return "Star Micronics JavaPOS CashDrawer Service Driver";
    }

    public int getDeviceServiceVersion()
        throws JposException
    {
        return 1013001;
    }

    public boolean getFreezeEvents()
        throws JposException
    {
        synchronized(m_eventLock)
        {
            return m_freezeEvents;
        }
    }

    /**
     * notifyAll lets the event thread recheck the flag, so unfreezing delivers any events queued
     * while frozen.
     */
    public void setFreezeEvents(boolean freezeEvents)
        throws JposException
    {
        synchronized(m_eventLock)
        {
            m_freezeEvents = freezeEvents;
            m_eventLock.notifyAll();
        }
    }

    public String getPhysicalDeviceDescription()
        throws JposException
    {
        return "Printer controlled cash drawer";
    }

    public String getPhysicalDeviceName()
        throws JposException
    {
        return "Star Micronics Cash Drawer Controller";
    }

    public int getState()
        throws JposException
    {
        synchronized(m_serviceState)
        {
            return m_serviceState[0];
        }
    }

    /**
     * Sets the shared claim flag, waiting up to timeout ms for another holder to release it.
     */
    public synchronized void claim(int timeout)
        throws JposException
    {
        // A timeout of -1 means wait forever by the JavaPOS rules, and anything below that is
        // rejected; 0 fails at once if the device is already claimed.
        if(JposConst.JPOS_FOREVER > timeout)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The claim operation was aborted because an invalid timeout parameter was specified.");
        synchronized(m_claimLock)
        {
            // This waits while another claimer holds the device and subtracts the time already
            // waited, so the total wait stays near the requested timeout even across spurious
            // wakeups; -1 waits until a release notifies.
            for(; true == m_claimLock[0] && (0 < timeout || JposConst.JPOS_FOREVER == timeout);)
                try
                {
                    // Example with timeout 500: a wakeup after 200 ms leaves 300 to wait, while a
                    // wakeup after 600 ms sets it to 0 and ends the loop.
                    long start = System.currentTimeMillis();
                    // wait(0) waits with no time limit, which is how the forever case is passed.
                    m_claimLock.wait(JposConst.JPOS_FOREVER == timeout ? 0 : timeout);
                    long waited = System.currentTimeMillis() - start;
                    if(JposConst.JPOS_FOREVER == timeout)
                        continue;
                    if(waited > timeout)
                    {
                        timeout = 0;
                    } else
                    {
                        timeout = (int)(timeout - waited);
                    }
                }
                catch(InterruptedException interruptedexception)
                {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "The claim operation was aborted because of thread interruption.");
                }

            // Reached when the flag is free, or when time ran out with it still held; the second
            // case includes timeout 0 against a held claim.
            if(false != m_claimLock[0])
            {
                throw new JposException(JposConst.JPOS_E_TIMEOUT, "The claim operation timed out");
            } else
            {
                m_claimLock[0] = true;
                return;
            }
        }
    }

    /**
     * Requires the idle state set by open; any other state, including closed, fails with
     * JPOS_E_BUSY. Disable and release are attempted with their errors ignored, so closing an
     * unclaimed or disabled service still succeeds.
     */
    public synchronized void close()
        throws JposException
    {
        if(JposConst.JPOS_S_IDLE != getState())
            throw new JposException(JposConst.JPOS_E_BUSY, "This request is illegal because the service is busy processing asynchronous output.");
        try
        {
            setDeviceEnabled(false);
        }
        catch(JposException jposexception) { }
        try
        {
            release();
        }
        catch(JposException jposexception1) { }
        // Releases a port that is still open even if disabling failed.
        if(null != m_port)
        {
            StarIOPort.releasePort(m_port);
            m_port = null;
        }
        synchronized(m_serviceState)
        {
            m_serviceState[0] = JposConst.JPOS_S_CLOSED;
        }
    }

    /**
     * Requires the enabled state. The external level fires the drawer through openDrawer and
     * records the outcome; the interactive level shows a modal dialog whose button does the same;
     * any other level, including internal, is rejected.
     */
    public void checkHealth(int level)
        throws JposException
    {
        verifyEnabledState();
        if(JposConst.JPOS_CH_EXTERNAL == level)
        {
            try
            {
                openDrawer();
                m_checkHealthText = "The execution of checkHealth succeeded.";
            }
            catch(JposException jposexception)
            {
                m_checkHealthText = jposexception.getMessage();
                throw jposexception;
            }
        } else
        if(JposConst.JPOS_CH_INTERACTIVE == level)
        {
            // An invisible, zero-sized, undecorated frame serves only as owner of the modal dialog
            // and is disposed when the dialog closes.
            JFrame jframe = new JFrame("JavaPOS POSPrinter");
            jframe.setState(JFrame.ICONIFIED);
            jframe.setExtendedState(JFrame.ICONIFIED);
            jframe.setBounds(0, 0, 0, 0);
            jframe.setResizable(false);
            jframe.setUndecorated(true);
            try
            {
                // A look-and-feel failure is printed and ignored, and the dialog then uses the
                // current look and feel.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            catch(Exception exception) { exception.printStackTrace(); }
            JDialog jdialog = new JDialog(jframe, "JavaPOS CashDrawer", true);
            jdialog.setSize(350, 110);
            jdialog.setResizable(false);
            Rectangle rectangle = jdialog.getGraphicsConfiguration().getBounds();
            // Centers the dialog on its screen: on a 1920x1080 screen at 0,0, the 350x110 dialog
            // lands at 785,485.
            jdialog.setLocation(rectangle.x + rectangle.width / 2 - jdialog.getSize().width / 2, rectangle.y + rectangle.height / 2 - jdialog.getSize().height / 2);
            Container container = jdialog.getContentPane();
            JPanel jpanel = new JPanel();
            button = new JButton("CheckHealth");
            button.setPreferredSize(new Dimension(323, 28));
            // Clicks reach actionPerformed, which opens the drawer and writes the result code into
            // textField.
            button.addActionListener(this);
            jpanel.add(button);
            jdialog.getRootPane().setDefaultButton(button);
            container.add(jpanel, "Center");
            jpanel = new JPanel();
            textField = new JTextField("");
            textField.setPreferredSize(new Dimension(323, 26));
            textField.setEditable(false);
            jpanel.add(textField);
            container.add(jpanel, "Last");
            jdialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            jframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            jframe.pack();
            jframe.setVisible(false);
            // setVisible(true) on a modal dialog blocks here until the user closes it, and the
            // frame is disposed after that.
            jdialog.setVisible(true);
            jdialog.hide();
            jframe.dispose();
        } else
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified checkHealth level is unsupported.");
        }
    }

    public void directIO(int command, int data[], Object object)
        throws JposException
    {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified command parameter is unsupported.");
    }

    /**
     * Stores the callbacks the event thread fires into and moves the state to idle, which close
     * requires.
     */
    public synchronized void open(String logicalName, EventCallbacks eventcallbacks)
        throws JposException
    {
        m_eventCallbacks = eventcallbacks;
        synchronized(m_serviceState)
        {
            m_serviceState[0] = JposConst.JPOS_S_IDLE;
        }
    }

    /**
     * Throws JPOS_E_ILLEGAL if the device is not claimed. Otherwise it disables the device, clears
     * the shared flag and notifies, so a thread blocked in claim on the same array can take it.
     */
    public synchronized void release()
        throws JposException
    {
        synchronized(m_claimLock)
        {
            if(false == m_claimLock[0])
            {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the service is not already claimed.");
            } else
            {
                setDeviceEnabled(false);
                m_claimLock[0] = false;
                m_claimLock.notifyAll();
                return;
            }
        }
    }

    public boolean getCapStatus()
        throws JposException
    {
        return m_capStatus;
    }

    public int getCapPowerReporting()
        throws JposException
    {
        return JposConst.JPOS_PR_STANDARD;
    }

    public boolean getCapStatusMultiDrawerDetect()
        throws JposException
    {
        return false;
    }

    public boolean getCapStatisticsReporting()
        throws JposException
    {
        return false;
    }

    public boolean getCapUpdateStatistics()
        throws JposException
    {
        return false;
    }

    public boolean getCapCompareFirmwareVersion()
        throws JposException
    {
        return false;
    }

    public boolean getCapUpdateFirmware()
        throws JposException
    {
        return false;
    }

    /**
     * Reads the cached sensor level rather than the device, so the answer is only as fresh as the
     * last updateStatus. Example: with signalLevelHighWhenDrawerOpen false, a cached level of
     * false reports open.
     */
    public boolean getDrawerOpened()
        throws JposException
    {
        verifyEnabledState();
        if(false == m_capStatus)
            return false;
        synchronized(m_cachedStatus)
        {
            if(true == m_signalLevelHighWhenDrawerOpen)
            {
                if(true == m_cachedStatus[0].compulsionSwitch)
                    return true;
            } else
            if(false == m_cachedStatus[0].compulsionSwitch)
                return true;
        }
        return false;
    }

    public int getPowerNotify()
        throws JposException
    {
        synchronized(m_powerNotifyEnabled)
        {
            return m_powerNotifyEnabled[0];
        }
    }

    /**
     * Allowed only while disabled and only for the disabled or enabled value; updateStatus and
     * verifyASBorNot change the power state only while it is enabled.
     */
    public void setPowerNotify(int powerNotify)
        throws JposException
    {
        if(true == m_deviceEnabled)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the deviceEnabled is true.");
        if(powerNotify != JposConst.JPOS_PN_DISABLED && powerNotify != JposConst.JPOS_PN_ENABLED)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the powerNotify parameter is unsupported.");
        synchronized(m_powerNotifyEnabled)
        {
            m_powerNotifyEnabled[0] = powerNotify;
        }
    }

    public int getPowerState()
        throws JposException
    {
        synchronized(m_powerState)
        {
            return m_powerState[0];
        }
    }

    /**
     * Writes under the array's monitor and notifies any thread waiting on the power state.
     */
    private void setPowerState(int powerState)
    {
        synchronized(m_powerState)
        {
            m_powerState[0] = powerState;
            m_powerState.notifyAll();
        }
    }

    /**
     * Refreshes status, refuses when the power state is offline and writes the drawer kick
     * command. When status is supported, it then polls until the drawer reports open or the
     * progress timeout passes.
     */
    public void openDrawer()
        throws JposException
    {
        verifyEnabledState();
        updateStatus();
        if(JposConst.JPOS_PS_OFF_OFFLINE == getPowerState())
            throw new JposException(JposConst.JPOS_E_OFFLINE, "This print operation failed because the device is offline.");
        // ESC p m t1 t2: drawer kick pulse, pulse widths in units of 2 ms
        byte command[] = new byte[5];
        if(true == m_controlPrimaryDrawer)
        {
            command[0] = 27;
            command[1] = 112;
            command[2] = 0;
            // With the default 200 ms widths, both bytes are 100.
            command[3] = (byte)(m_firePulseWidth / 2L);
            command[4] = (byte)(m_sleepPulseWidth / 2L);
        } else
        {
            command[0] = 27;
            command[1] = 112;
            command[2] = 1;
            command[3] = (byte)(m_firePulseWidth / 2L);
            command[4] = (byte)(m_sleepPulseWidth / 2L);
        }
        try
        {
            long lastProgress = System.currentTimeMillis();
            int written = 0;
            // A partial write is retried from the current offset, and lastProgress resets whenever
            // bytes go out, so the timeout bounds time without progress rather than the whole
            // write.
            synchronized(m_port)
            {
                while(System.currentTimeMillis() - lastProgress < m_ioProgressTimeout && written < command.length)
                {
                    int count = m_port.writePort(command, written, command.length - written);
                    written += count;
                    if(count != 0)
                        lastProgress = System.currentTimeMillis();
                }
            }

            // A stalled write refreshes status first, so an offline power state can be recorded
            // and queued before the timeout is reported.
            if(written < command.length)
            {
                updateStatus();
                throw new JposException(JposConst.JPOS_E_TIMEOUT, "The openDrawer operation timed out.");
            }
        }
        catch(StarIOPortException starioportexception)
        {
            updateStatus();
            throw new JposException(JposConst.JPOS_E_TIMEOUT, "The openDrawer operation timed out because the device communications channel error.");
        }
        // Without status capability, the command is sent and the method returns without confirming
        // that the drawer moved.
        if(false == m_capStatus)
            return;
        // Polls every 100 ms, so if one updateStatus takes 30 ms the thread sleeps 70. The loop
        // ends when the drawer reads open or after m_ioProgressTimeout ms, and a drawer that never
        // reads open still returns normally.
        long startTime = System.currentTimeMillis();
        do
        {
            long pollStart = System.currentTimeMillis();
            updateStatus();
            if(true == getDrawerOpened())
                break;
            long remaining = 100L + pollStart - System.currentTimeMillis();
            if(0L < remaining)
                try
                {
                    Thread.sleep(remaining);
                }
                catch(Exception exception)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE);
                }
        } while(System.currentTimeMillis() - startTime < m_ioProgressTimeout);
    }

    /**
     * Blocks until the cached sensor level leaves its open value, waking at least once a second to
     * check for an offline power state. The wait releases the cached-status monitor, so
     * updateStatus and verifyASBorNot can change the level and notify. Returns at once when status
     * is not supported.
     */
    public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
        throws JposException
    {
        verifyEnabledState();
        if(false == m_capStatus)
            return;
        synchronized(m_cachedStatus)
        {
            if(true == m_signalLevelHighWhenDrawerOpen)
            {
                while(true == m_cachedStatus[0].compulsionSwitch) 
                {
                    try
                    {
                        m_cachedStatus.wait(1000L);
                    }
                    catch(InterruptedException interruptedexception)
                    {
                        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this thread was interrupted.");
                    }
                    if(JposConst.JPOS_PS_OFF_OFFLINE == getPowerState())
                        throw new JposException(JposConst.JPOS_E_OFFLINE, "This request failed because because the device is offline.");
                }
            } else
            {
                while(false == m_cachedStatus[0].compulsionSwitch) 
                {
                    try
                    {
                        m_cachedStatus.wait(1000L);
                    }
                    catch(InterruptedException interruptedexception1)
                    {
                        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this thread was interrupted.");
                    }
                    if(JposConst.JPOS_PS_OFF_OFFLINE == getPowerState())
                        throw new JposException(JposConst.JPOS_E_OFFLINE, "This request failed because because the device is offline.");
                }
            }
        }
    }

    /**
     * Checks the claim before enablement, so the error code names the first missing precondition,
     * and then always fails as unsupported; the other statistics and firmware methods below follow
     * the same pattern.
     */
    public void resetStatistics(String statisticsBuffer)
        throws JposException
    {
        verifyClaimedState();
        verifyEnabledState();
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
    }

    public void retrieveStatistics(String statisticsBuffer[])
        throws JposException
    {
        verifyClaimedState();
        verifyEnabledState();
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
    }

    public void updateStatistics(String statisticsBuffer)
        throws JposException
    {
        verifyClaimedState();
        verifyEnabledState();
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
    }

    public void compareFirmwareVersion(String firmwareFileName, int result[])
        throws JposException
    {
        verifyClaimedState();
        verifyEnabledState();
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
    }

    public void updateFirmware(String firmwareFileName)
        throws JposException
    {
        verifyClaimedState();
        verifyEnabledState();
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
    }

    /**
     * Runs on the Swing event thread for the dialog's button; it repeats the external health check
     * and shows the outcome in textField.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
        if(actionevent.getSource().equals(button))
        {
            try
            {
                verifyEnabledState();
                openDrawer();
                m_checkHealthText = "The execution of checkHealth succeeded.";
            }
            catch(JposException jposexception)
            {
                m_checkHealthText = jposexception.getMessage();
                // Maps the exception's error code to the name of its JposConst constant; codes
                // outside this list show a generic marker.
                switch(jposexception.getErrorCode())
                {
                case JposConst.JPOS_SUCCESS:
                    textField.setText("JPOS_SUCCESS");
                    return;

                case JposConst.JPOS_E_CLOSED:
                    textField.setText("JPOS_E_CLOSED");
                    return;

                case JposConst.JPOS_E_CLAIMED:
                    textField.setText("JPOS_E_CLAIMED");
                    return;

                case JposConst.JPOS_E_NOTCLAIMED:
                    textField.setText("JPOS_E_NOTCLAIMED");
                    return;

                case JposConst.JPOS_E_NOSERVICE:
                    textField.setText("JPOS_E_NOSERVICE");
                    return;

                case JposConst.JPOS_E_DISABLED:
                    textField.setText("JPOS_E_DISABLED");
                    return;

                case JposConst.JPOS_E_ILLEGAL:
                    textField.setText("JPOS_E_ILLEGAL");
                    return;

                case JposConst.JPOS_E_NOHARDWARE:
                    textField.setText("JPOS_E_NOHARDWARE");
                    return;

                case JposConst.JPOS_E_FAILURE:
                    textField.setText("JPOS_E_FAILURE");
                    return;

                case JposConst.JPOS_E_BUSY:
                    textField.setText("JPOS_E_BUSY");
                    return;

                case JposConst.JPOS_E_TIMEOUT:
                    textField.setText("JPOS_E_TIMEOUT");
                    return;

                case JposConst.JPOS_E_OFFLINE:
                    textField.setText("JPOS_E_OFFLINE");
                    return;

                case JposConst.JPOS_E_NOEXIST:
                    textField.setText("JPOS_E_NOEXIST");
                    return;

                case JposConst.JPOS_E_EXISTS:
                    textField.setText("JPOS_E_EXISTS");
                    return;

                default:
                    textField.setText("ResultCode Error !?");
                    break;
                }
                return;
            }
            // Reached only when openDrawer returned normally.
            textField.setText("JPOS_SUCCESS");
        }
    }

    /**
     * Appends at the tail and wakes the event thread. The event thread holds m_eventLock only
     * while taking from the queue, so callers holding m_port or m_cachedStatus wait here only
     * briefly.
     */
    private void addEvent(JposEvent jposevent)
    {
        synchronized(m_eventLock)
        {
            m_eventQueue.add(jposevent);
            m_eventLock.notifyAll();
        }
    }

    /**
     * Requests one status byte and folds it into the power state and the drawer cache, enqueuing
     * StatusUpdateEvents only on transitions. It is called from the status thread, from enabling
     * and from openDrawer, and it holds m_port for the whole exchange so that each reply is read
     * by the thread that asked for it.
     */
    private void updateStatus()
        throws JposException
    {
        byte response[] = new byte[1];
        int count = 0;
        synchronized(m_port)
        {
            try
            {
                // DLE EOT 1: request printer status
                byte request[] = new byte[3];
                request[0] = 16;
                request[1] = 4;
                request[2] = 1;
                // A short write is thrown and caught just below like a port error; in either case
                // the read still runs.
                if(3 != m_port.writePort(request, 0, request.length))
                    throw new JposException(JposConst.JPOS_E_NOHARDWARE);
            }
            catch(Exception exception)
            {
                // Offline is reported once: the event is queued only when power notification is on
                // and the state is not already offline.
                if(JposConst.JPOS_PN_ENABLED == getPowerNotify() && JposConst.JPOS_PS_OFF_OFFLINE != getPowerState())
                {
                    setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);
                    addEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
                }
            }
            try
            {
                long start = System.currentTimeMillis();
                // Polls for up to 100 ms until one byte arrives; read errors jump to the catch
                // below.
                do
                {
                    if(System.currentTimeMillis() - start >= 100L || 1 <= count)
                        break;
                    count = m_port.readPort(response, 0, 1);
                } while(true);
                // A missing reply is treated like a port failure: the catch marks the device
                // offline and returns without touching the drawer cache.
                if(0 == count)
                    throw new JposException(JposConst.JPOS_E_NOHARDWARE);
                // A byte that opens an automatic status block is consumed by verifyASBorNot, which
                // also updates power and drawer state, so the plain-status handling below is
                // skipped.
                if(true == verifyASBorNot(response[0]))
                    return;
            }
            catch(Exception exception1)
            {
                if(JposConst.JPOS_PN_ENABLED == getPowerNotify() && JposConst.JPOS_PS_OFF_OFFLINE != getPowerState())
                {
                    setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);
                    addEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
                }
                return;
            }
        }
        // Bit 8 set means offline and clear means online, and each transition queues the matching
        // event.
        if(JposConst.JPOS_PN_ENABLED == getPowerNotify())
        {
            if(8 == (response[0] & 8))
            {
                if(JposConst.JPOS_PS_OFF_OFFLINE != getPowerState())
                {
                    setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);
                    addEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
                }
            } else
            if(JposConst.JPOS_PS_ONLINE != getPowerState())
            {
                setPowerState(JposConst.JPOS_PS_ONLINE);
                addEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_ONLINE));
            }
        }
        synchronized(m_cachedStatus)
        {
            // Bit 4 holds the sensor level. Example with signalLevelHighWhenDrawerOpen true: a
            // cache of false and a set bit give a cache of true plus CASH_SUE_DRAWEROPEN; with the
            // flag false, the same change queues CASH_SUE_DRAWERCLOSED instead.
            if(true == getCapStatus())
                if(4 == (4 & response[0]))
                {
                    // During the first update the level is stored and waiters are notified, but no
                    // event is queued.
                    if(true == m_firstStatusUpdate)
                    {
                        m_cachedStatus[0].compulsionSwitch = true;
                        m_cachedStatus.notifyAll();
                    } else
                    if(false == m_cachedStatus[0].compulsionSwitch)
                    {
                        m_cachedStatus[0].compulsionSwitch = true;
                        m_cachedStatus.notifyAll();
                        if(true == m_signalLevelHighWhenDrawerOpen)
                            addEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWEROPEN));
                        else
                            addEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWERCLOSED));
                    }
                } else
                if(true == m_firstStatusUpdate)
                {
                    m_cachedStatus[0].compulsionSwitch = false;
                    m_cachedStatus.notifyAll();
                } else
                if(true == m_cachedStatus[0].compulsionSwitch)
                {
                    m_cachedStatus[0].compulsionSwitch = false;
                    m_cachedStatus.notifyAll();
                    if(true == m_signalLevelHighWhenDrawerOpen)
                        addEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWERCLOSED));
                    else
                        addEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWEROPEN));
                }
        }
    }

    private void verifyClaimedState()
        throws JposException
    {
        synchronized(m_claimLock)
        {
            if(false == m_claimLock[0])
                throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "The service is not claimed.");
        }
    }

    private void verifyEnabledState()
        throws JposException
    {
        if(false == m_deviceEnabled)
            throw new JposException(JposConst.JPOS_E_DISABLED, "The service is not enabled.");
        else
            return;
    }

    // Detects and consumes automatic status back blocks starting with the given byte
    private boolean verifyASBorNot(byte firstByte)
        throws JposException
    {
        byte status[] = new byte[4];
        int count = 0;
        // The first byte is treated as a block header when its bits under mask 147 equal 16;
        // anything else returns false, and the caller then reads the byte as plain status.
        if(16 == (firstByte & 147))
        {
            status[0] = firstByte;
            synchronized(m_port)
            {
                try
                {
                    // Reads the remaining three bytes, and an exception leaves count at 0. Locking
                    // m_port again is allowed because updateStatus already holds it and Java
                    // monitors are reentrant.
                    count = m_port.readPort(status, 1, 3);
                }
                catch(StarIOPortException starioportexception) { }
                // With fewer than three bytes, the header is not treated as a block and the caller
                // falls back to plain status handling.
                if(3 != count)
                    return false;
                do
                {
                    // Each block must keep its header pattern and have the bits under mask 144
                    // clear in its other three bytes; the first block that fails this check ends
                    // the loop.
                    if(16 != (status[0] & 147) || 0 != (status[1] & 144) || 0 != (status[2] & 144) || 0 != (status[3] & 144))
                        break;
                    // Blocks can only move the power state to offline; a clear bit here never
                    // reports online.
                    if(8 == (status[0] & 8) && JposConst.JPOS_PN_ENABLED == getPowerNotify() && JposConst.JPOS_PS_OFF_OFFLINE != getPowerState())
                    {
                        setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);
                        addEvent(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
                    }
                    synchronized(m_cachedStatus)
                    {
                        // Follows the same transition rule as updateStatus, but
                        // m_firstStatusUpdate is not consulted, so a change found in a block
                        // always queues a drawer event.
                        if(true == getCapStatus())
                            if(4 == (4 & status[0]))
                            {
                                if(false == m_cachedStatus[0].compulsionSwitch)
                                {
                                    m_cachedStatus[0].compulsionSwitch = true;
                                    m_cachedStatus.notifyAll();
                                    if(true == m_signalLevelHighWhenDrawerOpen)
                                        addEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWEROPEN));
                                    else
                                        addEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWERCLOSED));
                                }
                            } else
                            if(true == m_cachedStatus[0].compulsionSwitch)
                            {
                                m_cachedStatus[0].compulsionSwitch = false;
                                m_cachedStatus.notifyAll();
                                if(true == m_signalLevelHighWhenDrawerOpen)
                                    addEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWERCLOSED));
                                else
                                    addEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWEROPEN));
                            }
                    }
                    // The buffer and count are reset before the next block is read, so a failed or
                    // short read ends the loop without reusing stale bytes.
                    count = 0;
                    status[0] = 0;
                    status[1] = 0;
                    status[2] = 0;
                    status[3] = 0;
                    try
                    {
                        count = m_port.readPort(status, 0, 4);
                    }
                    catch(StarIOPortException starioportexception1) { }
                } while(4 == count);
                // Returns true once a header and three more bytes were read, even if that first
                // block failed validation.
                return true;
            }
        }
        return false;
    }
}

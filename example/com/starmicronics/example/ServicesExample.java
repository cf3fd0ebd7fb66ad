package com.starmicronics.example;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.starjavapos.POSPrinterESCPOSBase;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;
import jpos.services.CashDrawerService113;
import jpos.services.EventCallbacks;

/**
 * Runs both services as an application does through JavaPOS: the config loader reads jpos.xml
 * and the factory named there creates each service. This class does the part of the JavaPOS
 * device controls, which no registry serves: it finds the service, calls it and receives its
 * events. The printers behind the ports are the in-memory stand-in in stubs/.
 */
public class ServicesExample {

    /** Receives a service's events as a device control does: prints them and keeps them. */
    public static class Callbacks implements EventCallbacks {
        /**
         * Events can arrive from the service's own threads while another thread reads this list,
         * so it is a copy-on-write list.
         */
        public final List<JposEvent> events = new CopyOnWriteArrayList<>();
        private final String m_device;

        public Callbacks(String device) {
            m_device = device;
        }

        /**
         * The event is kept before it is printed, so a reader never misses one that has already
         * been printed.
         */
        protected void received(JposEvent event, String text) {
            events.add(event);
            System.out.println(m_device + ": " + text);
        }

        public void fireDataEvent(DataEvent event) {
            received(event, "DataEvent " + event.getStatus());
        }

        public void fireDirectIOEvent(DirectIOEvent event) {
            received(event, "DirectIOEvent " + event.getEventNumber());
        }

        /** The application answers an error with clear unless it says otherwise. */
        public void fireErrorEvent(ErrorEvent event) {
            received(event, "ErrorEvent " + event.getErrorCode());
            // The answer is set on the event itself and is read back by the service after this
            // callback returns.
            event.setErrorResponse(JposConst.JPOS_ER_CLEAR);
        }

        public void fireOutputCompleteEvent(OutputCompleteEvent event) {
            received(event, "OutputCompleteEvent " + event.getOutputID());
        }

        public void fireStatusUpdateEvent(StatusUpdateEvent event) {
            received(event, "StatusUpdateEvent " + event.getStatus());
        }

        /**
         * No control object exists here to stand as the source.
         */
        public BaseControl getEventSource() {
            return null;
        }
    }

    /** The connections that open made: a device control holds its connection while it uses the service. */
    private static final List<JposServiceConnection> connections = new CopyOnWriteArrayList<>();

    /** Connects to the service that jpos.xml names for the logical device and opens it. */
    public static BaseService open(String logicalName, EventCallbacks callbacks) throws JposException {
        // connect has the factory named in the entry create the service; getService returns it
        // afterwards.
        JposServiceConnection connection = JposServiceLoader.findService(logicalName);
        connection.connect();
        // Keeping the connection reachable matters: once it is collected, its finalizer would
        // close the service.
        connections.add(connection);
        BaseService service = (BaseService) connection.getService();
        // From here on, the service reports its events to these callbacks.
        service.open(logicalName, callbacks);
        return service;
    }

    /** The port that jpos.xml gives the logical device. */
    public static String portName(String logicalName) {
        return (String) JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName).getPropertyValue("portName");
    }

    public static void main(String[] args) throws Exception {
        CashDrawerService113 drawer = (CashDrawerService113) open("CashDrawer", new Callbacks("CashDrawer"));
        // Waits up to 1000 ms if another instance holds the claim, then fails with JPOS_E_TIMEOUT.
        drawer.claim(1000);
        drawer.setDeviceEnabled(true);
        drawer.openDrawer();
        System.out.println("CashDrawer: drawer opened: " + drawer.getDrawerOpened());
        // The drawer is pushed shut on the printer stand-in; waitForDrawerClose returns once a
        // status poll reads it closed.
        StarIOPort.setDrawerSwitch(portName("CashDrawer"), false);
        // Fails with JPOS_E_OFFLINE instead if the printer goes offline during the wait.
        drawer.waitForDrawerClose(0, 0, 0, 0);
        System.out.println("CashDrawer: drawer opened: " + drawer.getDrawerOpened());
        // For the drawer, the external level fires the kick; the internal level is refused with
        // JPOS_E_ILLEGAL.
        drawer.checkHealth(JposConst.JPOS_CH_EXTERNAL);
        System.out.println("CashDrawer: " + drawer.getCheckHealthText());
        drawer.close();

        // The printer service implements BaseService and the members that its base class adds.
        POSPrinterESCPOSBase printer = (POSPrinterESCPOSBase) open("POSPrinter", new Callbacks("POSPrinter"));
        // The physical device name can be read before the device is claimed.
        System.out.println("POSPrinter: " + printer.getPhysicalDeviceName());
        // The claim must come first: enabling an unclaimed printer fails with JPOS_E_NOTCLAIMED.
        printer.claim(1000);
        // Power notify can be set only while the device is disabled; after enable it is refused
        // with JPOS_E_ILLEGAL.
        printer.setPowerNotify(JposConst.JPOS_PN_ENABLED);
        printer.setDeviceEnabled(true);
        // The internal level only checks the status last read and fails with JPOS_E_OFFLINE when
        // that status shows offline.
        printer.checkHealth(JposConst.JPOS_CH_INTERNAL);
        System.out.println("POSPrinter: " + printer.getCheckHealthText());
        printer.checkHealth(JposConst.JPOS_CH_EXTERNAL);
        System.out.println("POSPrinter: " + printer.getCheckHealthText());
        // The dump starts with the bytes sent at enable, followed by the test line from the
        // external check.
        LibraryExample.print("POSPrinter: the printer received", List.of(StarIOPort.getReceivedBytes(portName("POSPrinter"))));
        printer.close();
    }
}

// Stand-in for the printer maker's port library and the printer behind it (a device, not
// rebuilt): one simulated printer per port name, in memory. It keeps every byte written to it,
// answers each status request DLE EOT n with one status byte built from its state, and sets its
// drawer switch high on a drawer kick ESC p. The static calls below let a test or the example
// read what the printer received and change its state.
package com.starmicronics.stario;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class StarIOPort {
    private static final Map<String, StarIOPort> s_ports = new HashMap<>();

    private final ByteArrayOutputStream m_received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream m_toRead = new ByteArrayOutputStream();
    private int m_parsed;
    private boolean m_drawerSwitch;
    private boolean m_offline;
    private boolean m_paperNearEnd;
    private boolean m_paperEnd;
    private boolean m_busy;

    private StarIOPort() {
    }

    private static StarIOPort printer(String portName) {
        synchronized (s_ports) {
            return s_ports.computeIfAbsent(portName, name -> new StarIOPort());
        }
    }

    /**
     * Ignores the settings and the timeout and connects to any non-empty name, unlike the maker's
     * library, which opens the device and throws when it cannot reach it.
     */
    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        if (null == portName || portName.isEmpty()) {
            throw new StarIOPortException("No port name was given.");
        }
        return printer(portName);
    }

    /**
     * Closing the port discards the input that the host has not read.
     */
    public static void releasePort(StarIOPort port) {
        // Unlike a real close, the simulated printer, its state and its received bytes stay
        // registered under the port name.
        if (null != port) {
            synchronized (port) {
                port.m_toRead.reset();
            }
        }
    }

    public synchronized int writePort(byte[] data, int offset, int size) throws StarIOPortException {
        if (m_busy) {
            return 0;
        }
        m_received.write(data, offset, size);
        byte[] all = m_received.toByteArray();
        // Commands are looked for in the whole stream, so one split over two writes is still seen.
        for (; m_parsed + 2 < all.length; m_parsed++) {
            if (0x10 == all[m_parsed] && 0x04 == all[m_parsed + 1]) {
                m_toRead.write(status(all[m_parsed + 2]));
                m_parsed += 2;
            } else if (0x1b == all[m_parsed] && 0x70 == all[m_parsed + 1]) {
                m_drawerSwitch = true;
            }
        }
        return size;
    }

    private int status(int n) {
        int status = 0x12;
        if (1 == n) {
            status |= (m_drawerSwitch ? 0x04 : 0) | (m_offline ? 0x08 : 0);
        } else if (4 == n) {
            status |= (m_paperNearEnd ? 0x0C : 0) | (m_paperEnd ? 0x60 : 0);
        }
        return status;
    }

    public synchronized int readPort(byte[] data, int offset, int size) throws StarIOPortException {
        byte[] queued = m_toRead.toByteArray();
        int count = Math.min(size, queued.length);
        System.arraycopy(queued, 0, data, offset, count);
        m_toRead.reset();
        m_toRead.write(queued, count, queued.length - count);
        return count;
    }

    /** Every byte the printer on this port has received. */
    public static byte[] getReceivedBytes(String portName) {
        StarIOPort port = printer(portName);
        synchronized (port) {
            return port.m_received.toByteArray();
        }
    }

    /** Sets the drawer switch level: high after a kick, low once the drawer is pushed shut. */
    public static void setDrawerSwitch(String portName, boolean high) {
        StarIOPort port = printer(portName);
        synchronized (port) {
            port.m_drawerSwitch = high;
        }
    }

    public static void setOffline(String portName, boolean offline) {
        StarIOPort port = printer(portName);
        synchronized (port) {
            port.m_offline = offline;
        }
    }

    public static void setPaper(String portName, boolean nearEnd, boolean end) {
        StarIOPort port = printer(portName);
        synchronized (port) {
            port.m_paperNearEnd = nearEnd;
            port.m_paperEnd = end;
        }
    }

    /** While busy the printer takes no bytes, so a write makes no progress. */
    public static void setBusy(String portName, boolean busy) {
        StarIOPort port = printer(portName);
        synchronized (port) {
            port.m_busy = busy;
        }
    }

    /** Queues raw bytes for the host to read, such as a 4-byte automatic status block. */
    public static void queueBytes(String portName, byte[] bytes) {
        StarIOPort port = printer(portName);
        synchronized (port) {
            port.m_toRead.write(bytes, 0, bytes.length);
        }
    }
}

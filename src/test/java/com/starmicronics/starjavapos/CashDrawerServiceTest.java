/*
 * Tests the cash drawer service against StarIOPort. Each test opens a service, drives it with
 * claim, enable and drawer calls, and sets the drawer switch or offline state on the port. It then
 * checks the bytes the port received and the events collected in m_events. Many checks wait
 * through await or assertTimeoutPreemptively, since status changes reach the service
 * asynchronously.
 */
package com.starmicronics.starjavapos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.starmicronics.example.ServicesExample;
import com.starmicronics.stario.StarIOPort;

import jpos.JposConst;
import jpos.JposException;

class CashDrawerServiceTest extends ServiceTestSupport {

    private final Events m_events = new Events();

    /**
     * Builds an entry from the given property pairs and returns the service enabled, so a port
     * error surfaces in this call.
     */
    CashDrawerESCPOSService drawer(Object... properties) throws JposException {
        return enabled(entry(CashDrawerESCPOSService.class, properties), m_events);
    }

    /**
     * Passes only if the call throws JposException with exactly this error code.
     */
    static void assertError(int errorCode, Executable executable) {
        assertEquals(errorCode, assertThrows(JposException.class, executable).getErrorCode());
    }

    @Test
    void lifecycleThroughJposXml() throws Exception {
        CashDrawerESCPOSService drawer = (CashDrawerESCPOSService) ServicesExample.open("CashDrawer", m_events);
        // The example holds the loader's connection, whose finalizer would close the service.
        System.gc();
        System.runFinalization();
        // Still idle after the collection, so the service was not closed underneath the test.
        assertEquals(JposConst.JPOS_S_IDLE, drawer.getState());
        drawer.claim(0);
        drawer.setDeviceEnabled(true);
        assertTrue(drawer.getDeviceEnabled());
        drawer.setDeviceEnabled(false);
        drawer.release();
        assertFalse(drawer.getClaimed());
        drawer.close();
        assertEquals(JposConst.JPOS_S_CLOSED, drawer.getState());
    }

    @Test
    void claimIsSharedByTheInstancesOfALogicalNameAndTimesOut() throws Exception {
        CashDrawerESCPOSService first = open(entry(CashDrawerESCPOSService.class), m_events);
        CashDrawerESCPOSService second = open(entry(CashDrawerESCPOSService.class), m_events);
        first.claim(0);
        // The two instances share one claim array, so a claim by one reads as claimed on the
        // other.
        assertTrue(second.getClaimed());
        long start = System.currentTimeMillis();
        // Waits the 200 ms, then fails with JPOS_E_TIMEOUT; the next line allows 50 ms of slack on
        // the measured wait.
        assertError(112, () -> second.claim(200));
        assertTrue(150 <= System.currentTimeMillis() - start);
        // A negative timeout other than JPOS_FOREVER is refused with JPOS_E_ILLEGAL.
        assertError(106, () -> second.claim(-2));

        // A release wakes the claim that waits, and a timeout of -1 waits for as long as it takes.
        releaseLater(first);
        // The 5 s bound turns a missed wake-up into a failure rather than a hang.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> second.claim(JposConst.JPOS_FOREVER));
        assertTrue(second.getClaimed());
        second.release();
        // first lost the claim when releaseLater released it, so releasing again is illegal.
        assertError(106, () -> first.release());
    }

    @Test
    void configurationAndPortErrors() throws Exception {
        ServiceInstanceFactory factory = new ServiceInstanceFactory();
        // A missing port property or an unknown service class each fails at creation with
        // JPOS_E_NOSERVICE.
        assertError(104, () -> factory.createInstance(m_name, entry(CashDrawerESCPOSService.class, "portName", null)));
        assertError(104, () -> factory.createInstance(m_name, entry(CashDrawerESCPOSService.class, "portSettings", null)));
        assertError(104, () -> factory.createInstance(m_name, entry(CashDrawerESCPOSService.class, "serviceClass", "no.such.Service")));
        // An empty port name passes creation and fails only at enable, with JPOS_E_NOHARDWARE.
        assertError(107, () -> drawer("portName", ""));
    }

    @Test
    void openDrawerSendsTheKickAndPollsUntilTheDrawerReadsOpen() throws Exception {
        CashDrawerESCPOSService drawer = drawer("capStatus", Boolean.TRUE);
        drawer.openDrawer();
        assertTrue(drawer.getDrawerOpened());
        // The ESC p drawer kick for drawer 0, with both pulse widths 100, must appear somewhere in
        // the received bytes.
        assertTrue(0 <= indexOf(StarIOPort.getReceivedBytes(m_name), 0x1b, 0x70, 0, 100, 100));
    }

    @Test
    void openDrawerSelectsTheDrawerAndClampsThePulseWidths() throws Exception {
        // Worked values: firePulseWidth 600 is clamped to 255, sleepPulseWidth -5 to 0, and
        // turning off controlPrimaryDrawer selects drawer 1, giving the sequence checked below.
        CashDrawerESCPOSService drawer = drawer("controlPrimaryDrawer", Boolean.FALSE, "firePulseWidth", Long.valueOf(600),
                "sleepPulseWidth", Long.valueOf(-5));
        drawer.openDrawer();
        assertTrue(0 <= indexOf(StarIOPort.getReceivedBytes(m_name), 0x1b, 0x70, 1, 255, 0));
        // Without capStatus the drawer never reads open.
        assertFalse(drawer.getDrawerOpened());
    }

    @Test
    void drawerStatusFiresEventsAtEachChange() throws Exception {
        // The level read at enable is taken without an event.
        StarIOPort.setDrawerSwitch(m_name, true);
        CashDrawerESCPOSService drawer = drawer("capStatus", Boolean.TRUE);
        assertTrue(drawer.getDrawerOpened());
        // Gives status polling time to run, so a spurious event for the level read at enable would
        // show up.
        Thread.sleep(300);
        assertEquals(Arrays.asList(), m_events.statuses());

        StarIOPort.setDrawerSwitch(m_name, false);
        m_events.awaitStatus(0);
        assertFalse(drawer.getDrawerOpened());
        drawer.openDrawer();
        m_events.awaitStatus(1);
        // Closed, then open, each reported once, in the order of the changes.
        assertEquals(Arrays.asList(0, 1), m_events.statuses());
    }

    @Test
    void aLowSignalMeansOpenWhenTheLevelIsInverted() throws Exception {
        CashDrawerESCPOSService drawer = drawer("capStatus", Boolean.TRUE, "signalLevelHighWhenDrawerOpen", Boolean.FALSE,
                "ioProgressTimeout", Integer.valueOf(300));
        // With the switch at its initial false, the inverted level reads open. openDrawer then
        // sets it true, which now reads closed, and setting it false reads open again.
        assertTrue(drawer.getDrawerOpened());
        drawer.openDrawer();
        m_events.awaitStatus(0);
        assertFalse(drawer.getDrawerOpened());
        StarIOPort.setDrawerSwitch(m_name, false);
        m_events.awaitStatus(1);
        assertTrue(drawer.getDrawerOpened());
    }

    @Test
    void waitForDrawerCloseReturnsOnceTheDrawerIsShut() throws Exception {
        CashDrawerESCPOSService drawer = drawer("capStatus", Boolean.TRUE);
        drawer.openDrawer();
        // Shuts the drawer from another thread after 300 ms, once waitForDrawerClose is already
        // blocking.
        CompletableFuture.runAsync(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            StarIOPort.setDrawerSwitch(m_name, false);
        });
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> drawer.waitForDrawerClose(0, 0, 0, 0));
        assertFalse(drawer.getDrawerOpened());
    }

    @Test
    void waitForDrawerCloseFailsWhenTheDeviceGoesOffline() throws Exception {
        CashDrawerESCPOSService drawer = open(entry(CashDrawerESCPOSService.class, "capStatus", Boolean.TRUE), m_events);
        drawer.setPowerNotify(1);
        drawer.claim(0);
        drawer.setDeviceEnabled(true);
        drawer.openDrawer();
        StarIOPort.setOffline(m_name, true);
        // Going offline ends the wait with JPOS_E_OFFLINE instead of leaving it blocked.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertError(108, () -> drawer.waitForDrawerClose(0, 0, 0, 0)));
    }

    @Test
    void powerNotifyReportsOnlineAndOfflineAndRefusesToKickOffline() throws Exception {
        CashDrawerESCPOSService drawer = open(entry(CashDrawerESCPOSService.class), m_events);
        // 2 is not a valid power notify value, so it is refused with JPOS_E_ILLEGAL.
        assertError(106, () -> drawer.setPowerNotify(2));
        drawer.setPowerNotify(1);
        drawer.claim(0);
        drawer.setDeviceEnabled(true);
        // The power notify setting is refused once the device is enabled, even for a valid value.
        assertError(106, () -> drawer.setPowerNotify(0));
        m_events.awaitStatus(JposConst.JPOS_PS_ONLINE);

        StarIOPort.setOffline(m_name, true);
        assertError(108, () -> drawer.openDrawer());
        assertEquals(JposConst.JPOS_PS_OFF_OFFLINE, drawer.getPowerState());
        // -1 means the kick sequence was not sent to the port.
        assertEquals(-1, indexOf(StarIOPort.getReceivedBytes(m_name), 0x1b, 0x70));
        StarIOPort.setOffline(m_name, false);
        await(() -> 3 == m_events.statuses().size(), "online again");
        // Online, offline, online again: one event per change.
        assertEquals(Arrays.asList(2001, 2004, 2001), m_events.statuses());
    }

    @Test
    void checkHealthFiresTheDrawer() throws Exception {
        CashDrawerESCPOSService drawer = drawer();
        drawer.checkHealth(JposConst.JPOS_CH_EXTERNAL);
        assertEquals("The execution of checkHealth succeeded.", drawer.getCheckHealthText());
        assertTrue(0 <= indexOf(StarIOPort.getReceivedBytes(m_name), 0x1b, 0x70, 0, 100, 100));
        // The internal level is refused with JPOS_E_ILLEGAL; after disabling, even the external
        // level fails with JPOS_E_DISABLED.
        assertError(106, () -> drawer.checkHealth(JposConst.JPOS_CH_INTERNAL));
        drawer.setDeviceEnabled(false);
        assertError(105, () -> drawer.checkHealth(JposConst.JPOS_CH_EXTERNAL));
    }

    @Test
    void interactiveCheckHealthShowsTheResultOfItsButton() throws Exception {
        CashDrawerESCPOSService drawer = drawer();
        // Runs on another thread because the interactive check blocks until its dialog is closed.
        CompletableFuture<Void> checkHealth = CompletableFuture.runAsync(() -> {
            try {
                drawer.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
            } catch (JposException e) {
                throw new RuntimeException(e);
            }
        });
        JDialog[] dialog = new JDialog[1];
        // Polls the open windows until a JDialog shows, keeping the last one found.
        await(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    dialog[0] = (JDialog) window;
                }
            }
            return null != dialog[0];
        }, "the checkHealth dialog");
        // Swing components are touched on the event dispatch thread, hence invokeAndWait for the
        // click and the dispose.
        SwingUtilities.invokeAndWait(() -> drawer.button.doClick());
        assertEquals("JPOS_SUCCESS", drawer.textField.getText());
        assertTrue(0 <= indexOf(StarIOPort.getReceivedBytes(m_name), 0x1b, 0x70, 0, 100, 100));
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
        // Disposing the dialog lets checkHealth return; its result text is checked after.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> checkHealth.get());
        assertEquals("The execution of checkHealth succeeded.", drawer.getCheckHealthText());
    }

    @Test
    void frozenEventsAreDeliveredInOrderOnceReleased() throws Exception {
        CashDrawerESCPOSService drawer = drawer("capStatus", Boolean.TRUE);
        drawer.setFreezeEvents(true);
        // With events frozen, both drawer changes happen but are held; the 200 ms sleep checks
        // that none leak out before thawing.
        drawer.openDrawer();
        StarIOPort.setDrawerSwitch(m_name, false);
        await(() -> !drawer.getDrawerOpened(), "the drawer to read closed");
        Thread.sleep(200);
        assertEquals(Arrays.asList(), m_events.statuses());
        drawer.setFreezeEvents(false);
        await(() -> 2 == m_events.statuses().size(), "both events");
        // Held events come out in the order they happened: open, then closed.
        assertEquals(Arrays.asList(1, 0), m_events.statuses());
    }

    @Test
    void statisticsFirmwareAndDirectIOAreNotSupported() throws Exception {
        CashDrawerESCPOSService drawer = open(entry(CashDrawerESCPOSService.class), m_events);
        // Checked in three states: unclaimed (JPOS_E_NOTCLAIMED), claimed but disabled
        // (JPOS_E_DISABLED), and enabled, where every call listed is refused with JPOS_E_ILLEGAL.
        assertError(103, () -> drawer.resetStatistics(""));
        drawer.claim(0);
        assertError(105, () -> drawer.updateFirmware(""));
        drawer.setDeviceEnabled(true);
        assertError(106, () -> drawer.resetStatistics(""));
        assertError(106, () -> drawer.retrieveStatistics(new String[1]));
        assertError(106, () -> drawer.updateStatistics(""));
        assertError(106, () -> drawer.compareFirmwareVersion("", new int[1]));
        assertError(106, () -> drawer.updateFirmware(""));
        assertError(106, () -> drawer.directIO(0, new int[1], null));
    }
}

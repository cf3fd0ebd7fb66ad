/*
 * Tests the ESC/POS printer service against StarIOPort. printer() opens, claims, turns on power
 * notify and enables. Each test then changes the port's paper, busy or offline state, or feeds it
 * raw status bytes. It checks the events in m_events, the service state and the bytes the port
 * received. Asynchronous output is driven through addAsyncOutput and the fields m_outputID and
 * m_flagWhenIdle, and the outcome is read from the m_error fields.
 */
package com.starmicronics.starjavapos;

import static com.starmicronics.starjavapos.CashDrawerServiceTest.assertError;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.starmicronics.example.ServicesExample;
import com.starmicronics.stario.StarIOPort;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;

class POSPrinterServiceTest extends ServiceTestSupport {

    private final Events m_events = new Events();

    /**
     * Sets power notify before enabling, so the online event that follows enable is reported.
     */
    POSPrinterESCPOSService printer(Object... properties) throws JposException {
        POSPrinterESCPOSService printer = open(entry(POSPrinterESCPOSService.class, properties), m_events);
        printer.claim(0);
        printer.setPowerNotify(JposConst.JPOS_PN_ENABLED);
        printer.setDeviceEnabled(true);
        return printer;
    }

    /**
     * Wraps one text as the one-element list of byte arrays that addAsyncOutput and outputData
     * take.
     */
    static List line(String text) {
        List list = new ArrayList();
        list.add(text.getBytes());
        return list;
    }

    @Test
    void lifecycleThroughJposXml() throws Exception {
        POSPrinterESCPOSService printer = (POSPrinterESCPOSService) ServicesExample.open("POSPrinter", m_events);
        assertEquals("Star Micronics ESC/POS thermal printer", printer.getPhysicalDeviceName());
        printer.claim(0);
        printer.setPowerNotify(JposConst.JPOS_PN_ENABLED);
        printer.setDeviceEnabled(true);
        // Index 0: the sequence checked is the first thing the port received, written during
        // enable.
        assertEquals(0, indexOf(StarIOPort.getReceivedBytes(ServicesExample.portName("POSPrinter")), 0x1b, 0x40, 0x10, 4, 4));
        m_events.awaitStatus(JposConst.JPOS_PS_ONLINE);
        printer.setDeviceEnabled(false);
        printer.release();
        printer.close();
        assertEquals(JposConst.JPOS_S_CLOSED, printer.getState());
    }

    @Test
    void openReadsTheCommandEmulatorConfigurationAndEnableChecksThePort() throws Exception {
        // A configuration file that cannot be found fails open itself with JPOS_E_NOSERVICE.
        assertError(104, () -> open(entry(POSPrinterESCPOSService.class, "commandEmulatorConfig", "no/such/file.xml"), m_events));

        POSPrinterESCPOSService noPortName = open(entry(POSPrinterESCPOSService.class, "portName", null), m_events);
        // Enabling before claim fails with JPOS_E_NOTCLAIMED, ahead of the missing port name,
        // which is reported only after claiming.
        assertError(103, () -> noPortName.setDeviceEnabled(true));
        noPortName.claim(0);
        assertError(104, () -> noPortName.setDeviceEnabled(true));
        noPortName.release();
        POSPrinterESCPOSService noPort = open(entry(POSPrinterESCPOSService.class, "portName", ""), m_events);
        noPort.claim(0);
        // An empty port name gets past open and fails at enable with JPOS_E_NOHARDWARE.
        assertError(107, () -> noPort.setDeviceEnabled(true));
        noPort.release();

        File config = File.createTempFile("emulator", ".xml");
        config.deleteOnExit();
        // The smallest well-formed configuration is accepted at open.
        Files.write(config.toPath(), "<configuration/>".getBytes());
        open(entry(POSPrinterESCPOSService.class, "commandEmulatorConfig", config.getPath()), m_events);
        // The built-in setting: output passes through the emulator to the port.
        POSPrinterESCPOSService printer = printer("commandEmulatorConfig", "");
        printer.checkHealth(JposConst.JPOS_CH_EXTERNAL);
        assertTrue(0 <= indexOf(StarIOPort.getReceivedBytes(m_name), 'C', 'h', 'e', 'c', 'k'));

    }

    @Test
    void enableReportsPaperNearEnd() throws Exception {
        StarIOPort.setPaper(m_name, true, false);
        printer();
        m_events.awaitStatus(JposConst.JPOS_PS_ONLINE);
        // Paper set near its end before enable shows up as its own status event after the online
        // one.
        m_events.awaitStatus(25);
    }

    @Test
    void automaticStatusBlocksFireCoverAndPaperEvents() throws Exception {
        printer();
        m_events.awaitStatus(JposConst.JPOS_PS_ONLINE);
        // Queued bytes reach the service as if read from the printer; the assertion below lists
        // the events they must produce after the online event.
        StarIOPort.queueBytes(m_name, new byte[] {0x30, 0, 0, 0, 0x10, 0, 0, 0, 0x10, 0, 1, 0, 0x10, 0, 5, 0, 0x10, 0, 0, 0});
        // Six in all: the online event plus the five from the blocks.
        await(() -> 6 == m_events.statuses().size(), "five status events");
        assertEquals(Arrays.asList(2001, 11, 12, 25, 24, 26), m_events.statuses());
        // Four bytes that are no status block end the blocks: no paper-empty event, and the next
        // poll reports the cover closed.
        StarIOPort.queueBytes(m_name, new byte[] {0x30, 0, 0, 0, 0, 0, 4, 0});
        await(() -> 8 <= m_events.statuses().size(), "cover open and closed");
        assertEquals(Arrays.asList(2001, 11, 12, 25, 24, 26, 11, 12), m_events.statuses());
    }

    @Test
    void pollsReportOfflineAndOnline() throws Exception {
        printer();
        StarIOPort.setOffline(m_name, true);
        m_events.awaitStatus(JposConst.JPOS_PS_OFF_OFFLINE);
        StarIOPort.setOffline(m_name, false);
        // Three events: online from enable, offline, then online again.
        await(() -> 3 == m_events.statuses().size(), "online again");
        assertEquals(Arrays.asList(2001, 2004, 2001), m_events.statuses());
    }

    @Test
    void asyncOutputCompletesWithCyclingIdsAndReportsIdle() throws Exception {
        POSPrinterESCPOSService printer = printer();
        // Worked cycle: starting from 9999, the two jobs complete as 10000 and then 1, so the IDs
        // wrap after 10000 back to 1.
        printer.m_outputID = 9999;
        // Makes the service fire PTR_SUE_IDLE once the queue drains, which is awaited below.
        printer.m_flagWhenIdle = true;
        printer.addAsyncOutput(line("first\n"));
        printer.addAsyncOutput(line("second\n"));
        List<OutputCompleteEvent> completed = m_events.await(OutputCompleteEvent.class, 2);
        assertEquals(10000, completed.get(0).getOutputID());
        assertEquals(1, completed.get(1).getOutputID());
        m_events.awaitStatus(POSPrinterConst.PTR_SUE_IDLE);
        // Idle after both jobs, and the second job's text reached the port.
        assertEquals(JposConst.JPOS_S_IDLE, printer.getState());
        assertTrue(0 <= indexOf(StarIOPort.getReceivedBytes(m_name), 's', 'e', 'c', 'o', 'n', 'd'));
    }

    @Test
    void clearingTheQueueWaitsForTheJobBeingWritten() throws Exception {
        POSPrinterESCPOSService printer = printer("ioProgressTimeout", Integer.valueOf(500));
        m_events.awaitStatus(JposConst.JPOS_PS_ONLINE);
        // A busy port takes nothing, so the queued job's write blocks until the 500 ms timeout.
        StarIOPort.setBusy(m_name, true);
        printer.addAsyncOutput(line("lost\n"));
        // Lets the job start writing before the queue is cleared.
        Thread.sleep(200);
        // The write times out and its error is answered clear before the queue is cleared.
        printer.removeAsyncOutputAll();
        await(() -> JposConst.JPOS_S_IDLE == printer.getState(), "idle");
    }

    @Test
    void claimWaitsForeverUntilTheHolderReleases() throws Exception {
        POSPrinterESCPOSService first = open(entry(POSPrinterESCPOSService.class), m_events);
        POSPrinterESCPOSService second = open(entry(POSPrinterESCPOSService.class), m_events);
        first.claim(0);
        releaseLater(first);
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> second.claim(JposConst.JPOS_FOREVER));
        assertTrue(second.getClaimed());
    }

    @Test
    void asyncOutputErrorsAreRetriedOrCleared() throws Exception {
        POSPrinterESCPOSService printer = printer();
        StarIOPort.setOffline(m_name, true);
        m_events.awaitStatus(JposConst.JPOS_PS_OFF_OFFLINE);
        // The first ErrorEvent is answered with retry, so the write is tried a second time; that
        // second error ends the job.
        m_events.errorResponses.add(JposConst.JPOS_ER_RETRY);
        printer.addAsyncOutput(line("lost\n"));
        List<ErrorEvent> errors = m_events.await(ErrorEvent.class, 2);
        assertEquals(JposConst.JPOS_E_OFFLINE, errors.get(1).getErrorCode());
        await(() -> JposConst.JPOS_S_IDLE == printer.getState(), "idle");
        // setErrorStatus recorded level 1, station 2 and an empty message for the failed job.
        assertEquals(Arrays.asList(1, 2, ""), Arrays.asList(printer.m_errorLevel, printer.m_errorStation, printer.m_errorString));
        assertEquals(-1, indexOf(StarIOPort.getReceivedBytes(m_name), 'l', 'o', 's', 't'));
        // No OutputCompleteEvent arrives for a job dropped after an error.
        assertEquals(0, m_events.await(OutputCompleteEvent.class, 0).size());
    }

    @Test
    void outputTimesOutWhenThePortTakesNothing() throws Exception {
        POSPrinterESCPOSService printer = printer("ioProgressTimeout", Integer.valueOf(200));
        StarIOPort.setBusy(m_name, true);
        // The test line cannot be written within 200 ms, so checkHealth fails with JPOS_E_TIMEOUT
        // and keeps the exception message as its text.
        assertError(112, () -> printer.checkHealth(JposConst.JPOS_CH_EXTERNAL));
        assertEquals("writePort Timeout", printer.getCheckHealthText());
    }

    @Test
    void frozenEventsAreDeliveredOnceReleased() throws Exception {
        POSPrinterESCPOSService printer = printer();
        m_events.awaitStatus(JposConst.JPOS_PS_ONLINE);
        printer.setFreezeEvents(true);
        StarIOPort.setOffline(m_name, true);
        await(() -> JposConst.JPOS_PS_OFF_OFFLINE == printer.getPowerState(), "offline");
        Thread.sleep(200);
        // Only the online event from before the freeze has arrived; the offline event is held.
        assertEquals(Arrays.asList(2001), m_events.statuses());
        printer.setFreezeEvents(false);
        // Thawing delivers the held offline event.
        m_events.awaitStatus(JposConst.JPOS_PS_OFF_OFFLINE);
    }

    @Test
    void checkHealthChecksTheStatusOrPrintsATestLine() throws Exception {
        POSPrinterESCPOSService printer = printer();
        // The internal level reads the cached status, so it passes while online and fails once
        // offline below.
        printer.checkHealth(JposConst.JPOS_CH_INTERNAL);
        assertEquals("The execution of checkHealth succeeded.", printer.getCheckHealthText());
        printer.checkHealth(JposConst.JPOS_CH_EXTERNAL);
        assertTrue(0 <= indexOf(StarIOPort.getReceivedBytes(m_name), 'C', 'h', 'e', 'c', 'k', 'H', 'e', 'a', 'l', 't', 'h', '\n'));
        // The interactive level is refused with JPOS_E_ILLEGAL.
        assertError(106, () -> printer.checkHealth(JposConst.JPOS_CH_INTERACTIVE));

        StarIOPort.setOffline(m_name, true);
        m_events.awaitStatus(JposConst.JPOS_PS_OFF_OFFLINE);
        assertError(108, () -> printer.checkHealth(JposConst.JPOS_CH_INTERNAL));
        assertEquals("This request failed because the device is offline.", printer.getCheckHealthText());
        printer.setDeviceEnabled(false);
        // Enablement is checked before the level, giving JPOS_E_DISABLED.
        assertError(105, () -> printer.checkHealth(JposConst.JPOS_CH_INTERNAL));
    }
}

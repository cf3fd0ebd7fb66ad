package com.starmicronics.starjavapos;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.starmicronics.example.ServicesExample;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.simple.SimpleEntry;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;

/**
 * Creates services through the factory, as the config loader does, and records their events
 * through the example's callbacks.
 */
abstract class ServiceTestSupport {

    /**
     * Counts up once per test instance. JUnit makes a new instance for each test method by
     * default, so each test gets a new name.
     */
    private static int s_devices;
    private final List<BaseService> m_opened = new ArrayList<>();
    /** A logical name and port of its own for each test, so no state is shared between tests. */
    protected final String m_name = getClass().getSimpleName() + "-" + (++s_devices);

    static class Events extends ServicesExample.Callbacks {
        /** The answers to the error events to come, in order; clear once they run out. */
        final Queue<Integer> errorResponses = new ConcurrentLinkedQueue<>();

        Events() {
            super("test");
        }

        @Override
        public void fireErrorEvent(ErrorEvent event) {
            received(event, "ErrorEvent " + event.getErrorCode());
            // poll returns null on an empty queue, so errors beyond the queued answers are
            // answered with a clear.
            Integer response = errorResponses.poll();
            event.setErrorResponse(null == response ? JposConst.JPOS_ER_CLEAR : response);
        }

        /**
         * Rebuilt from the recorded events on each call, so a polling caller sees events that
         * arrived since the last call.
         */
        List<Integer> statuses() {
            List<Integer> statuses = new ArrayList<>();
            for (JposEvent event : events) {
                if (event instanceof StatusUpdateEvent) {
                    statuses.add(((StatusUpdateEvent) event).getStatus());
                }
            }
            return statuses;
        }

        void awaitStatus(int status) throws Exception {
            ServiceTestSupport.await(() -> statuses().contains(status), "status " + status + " in " + statuses());
        }

        <T extends JposEvent> List<T> await(Class<T> type, int count) throws Exception {
            List<T> found = new ArrayList<>();
            ServiceTestSupport.await(() -> {
                // Emptied on each poll so events already counted are not added twice. The list
                // returned may hold more than count.
                found.clear();
                for (JposEvent event : events) {
                    if (type.isInstance(event)) {
                        found.add(type.cast(event));
                    }
                }
                return count <= found.size();
            }, count + " " + type.getSimpleName() + " in " + events);
            return found;
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to five seconds, about five status polls, for the condition. */
    static void await(Condition condition, String what) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // The condition is tested before any sleep, so one that already holds returns at once.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out waiting for " + what);
            }
            // A poll every 20 ms, so about 250 polls before the deadline.
            Thread.sleep(20);
        }
    }

    /** Releases the holder's claim 200 ms from now, from another thread. */
    static void releaseLater(BaseService holder) {
        // Runs on the common ForkJoinPool. The future is dropped, so a failed release only shows
        // through the test's own checks.
        CompletableFuture.runAsync(() -> {
            try {
                Thread.sleep(200);
                holder.release();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Where the byte sequence starts in data, or -1. */
    static int indexOf(byte[] data, int... sequence) {
        for (int i = 0; i + sequence.length <= data.length; i++) {
            int j = 0;
            // The ints are cast to byte so that values 0x80 to 0xff match the signed bytes in
            // data. An empty sequence matches at 0.
            while (j < sequence.length && (byte) sequence[j] == data[i + j]) {
                j++;
            }
            if (j == sequence.length) {
                return i;
            }
        }
        return -1;
    }

    /** An entry for the service class on this test's port; a null value removes a property. */
    SimpleEntry entry(Class<?> serviceClass, Object... properties) {
        SimpleEntry entry = new SimpleEntry();
        entry.addProperty("serviceClass", serviceClass.getName());
        entry.addProperty("portName", m_name);
        entry.addProperty("portSettings", "");
        // Properties come as name/value pairs, so an odd count overruns the array. They are
        // applied after the three defaults, so a null can drop a default.
        for (int i = 0; i < properties.length; i += 2) {
            if (null == properties[i + 1]) {
                entry.removeProperty((String) properties[i]);
            } else {
                entry.addProperty((String) properties[i], properties[i + 1]);
            }
        }
        return entry;
    }

    /** Creates the service through the factory and opens it. */
    <T extends BaseService> T open(SimpleEntry entry, Events events) throws JposException {
        T service = (T) new ServiceInstanceFactory().createInstance(m_name, entry);
        service.open(m_name, events);
        // Recorded only after open succeeds, so a service whose open failed is not closed.
        m_opened.add(service);
        return service;
    }

    <T extends BaseService> T enabled(SimpleEntry entry, Events events) throws JposException {
        T service = open(entry, events);
        // A claim comes before enabling. If either call throws, the service is already recorded
        // and still gets closed.
        service.claim(0);
        service.setDeviceEnabled(true);
        return service;
    }

    @org.junit.jupiter.api.AfterEach
    void closeServices() {
        // The last opened first: instances of one logical name share their claim.
        for (int i = m_opened.size() - 1; 0 <= i; i--) {
            try {
                m_opened.get(i).close();
            } catch (JposException e) {
            }
        }
    }
}

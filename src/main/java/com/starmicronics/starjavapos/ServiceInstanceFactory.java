/*
 * Creates a service by reflection from the class named in the entry, passing it the entry and a
 * claim array shared per logical name; constructor failures come back as JposException.
 */
package com.starmicronics.starjavapos;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * Creates the service that a jpos.xml entry names. Every instance of one logical name shares
 * one claim array, so a claim through one is seen by all.
 */
public class ServiceInstanceFactory implements JposServiceInstanceFactory {

    /**
     * Maps each logical name to a one-element boolean array; entries are never removed, so an
     * array lives as long as the class.
     */
    private static final Map claimLocks = new HashMap();

    public JposServiceInstance createInstance(String logicalName, JposEntry jposentry)
            throws JposException {
        boolean claimed[];
        // Locking makes the look-up and the insert one step, so two concurrent creations for one
        // name cannot get different arrays.
        synchronized (claimLocks) {
            claimed = (boolean[]) claimLocks.get(logicalName);
            if (null == claimed) {
                claimed = new boolean[1];
                claimLocks.put(logicalName, claimed);
            }
        }
        String serviceClass = (String) jposentry.getPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME);
        try {
            return (JposServiceInstance) Class.forName(serviceClass).getConstructor(JposEntry.class, boolean[].class).newInstance(jposentry, claimed);
        } catch (InvocationTargetException invocationtargetexception) {
            // Lets a JposException thrown by the constructor keep its own error code instead of
            // becoming JPOS_E_NOSERVICE.
            if (invocationtargetexception.getCause() instanceof JposException) {
                throw (JposException) invocationtargetexception.getCause();
            }
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "The service class " + serviceClass + " could not be created.", invocationtargetexception);
        } catch (Exception exception) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "The service class " + serviceClass + " could not be created.", exception);
        }
    }
}

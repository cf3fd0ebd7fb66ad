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

    private static final Map claimLocks = new HashMap();

    public JposServiceInstance createInstance(String s, JposEntry jposentry)
            throws JposException {
        boolean aflag[];
        synchronized (claimLocks) {
            aflag = (boolean[]) claimLocks.get(s);
            if (null == aflag) {
                aflag = new boolean[1];
                claimLocks.put(s, aflag);
            }
        }
        String s1 = (String) jposentry.getPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME);
        try {
            return (JposServiceInstance) Class.forName(s1).getConstructor(JposEntry.class, boolean[].class).newInstance(jposentry, aflag);
        } catch (InvocationTargetException invocationtargetexception) {
            if (invocationtargetexception.getCause() instanceof JposException) {
                throw (JposException) invocationtargetexception.getCause();
            }
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "The service class " + s1 + " could not be created.", invocationtargetexception);
        } catch (Exception exception) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "The service class " + s1 + " could not be created.", exception);
        }
    }
}

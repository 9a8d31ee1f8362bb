/*
 * Supplies JavaBeans introspection metadata for DdeServer: one property, two event sets and six
 * method descriptors. Every name is passed through decodeString before it reaches the java.beans
 * constructors or reflection lookups. Each getter builds new arrays on every call and returns null
 * if any lookup or descriptor constructor throws, so callers get either a complete array or null.
 */
package com.pelririo;

import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class DdeServerBeanInfo extends SimpleBeanInfo {
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor[] myProperties = new PropertyDescriptor[1];
            // The two-argument PropertyDescriptor constructor looks up the property's getter and
            // setter on DdeServer; if either is missing it throws IntrospectionException, which
            // the catch turns into null.
            myProperties[0] = new PropertyDescriptor(decodeString(""), DdeServer.class); //$NON-NLS-1$

            return myProperties;
        } catch (Exception e) {
            return null;
        }
    }

    public EventSetDescriptor[] getEventSetDescriptor() {
        try {

            EventSetDescriptor[] events = new EventSetDescriptor[2];
            // These six names must each match a method of DdeServerConnectionEventListener, and
            // the two trailing names must be public add and remove methods on DdeServer, or
            // EventSetDescriptor throws and the whole result is null.
            String[] listenerMethodNames = { decodeString(""), //$NON-NLS-1$
                    decodeString(""), //$NON-NLS-1$
                    decodeString(""), //$NON-NLS-1$
                    decodeString(""), //$NON-NLS-1$
                    decodeString(""), //$NON-NLS-1$
                    decodeString("") };//$NON-NLS-1$
            events[0] = new EventSetDescriptor(DdeServer.class, decodeString(""), //$NON-NLS-1$
                    DdeServerConnectionEventListener.class, listenerMethodNames,
                    decodeString(""), //$NON-NLS-1$
                    decodeString("")); //$NON-NLS-1$

            // The transaction set has seven listener method names, checked against
            // DdeServerTransactionEventListener in the same way as the connection set.
            String[] listenerMethodNames1 = { decodeString(""), //$NON-NLS-1$
                    decodeString(""), //$NON-NLS-1$
                    decodeString(""), //$NON-NLS-1$
                    decodeString(""), //$NON-NLS-1$
                    decodeString(""), //$NON-NLS-1$
                    decodeString(""), //$NON-NLS-1$
                    decodeString("") }; //$NON-NLS-1$
            events[1] = new EventSetDescriptor(DdeServer.class, decodeString(""), //$NON-NLS-1$
                    DdeServerTransactionEventListener.class, listenerMethodNames1,
                    decodeString(""), //$NON-NLS-1$
                    decodeString("")); //$NON-NLS-1$

            return events;
        } catch (Exception e) {
            return null;
        }
    }

    public MethodDescriptor[] getMethodDescriptors() {
        try {
            // The parameter-type arrays give three signatures: no arguments, one int, and two
            // Strings.
            Class[] paramClass = new Class[0];
            Class[] paramClassStr = new Class[] { int.class };
            Class[] paramClassStr2 = new Class[] { String.class, String.class };
            // The parameter descriptor arrays are sized 0, 1 and 2 to match those signatures, and
            // each method descriptor below is paired with the one of matching length.
            ParameterDescriptor[] paramDescr1 = new ParameterDescriptor[] {};
            ParameterDescriptor[] paramDescr2 = new ParameterDescriptor[] { new ParameterDescriptor() };
            ParameterDescriptor[] paramDescr3 = new ParameterDescriptor[] { new ParameterDescriptor(), new ParameterDescriptor() };
            // getMethod finds only public methods and throws NoSuchMethodException when a name and
            // signature do not match, so a single missing method makes the result null.
            Method m0 = DdeServer.class.getMethod(decodeString(""), paramClass); //$NON-NLS-1$
            Method m1 = DdeServer.class.getMethod(decodeString(""), paramClassStr); //$NON-NLS-1$
            Method m2 = DdeServer.class.getMethod(decodeString(""), paramClass); //$NON-NLS-1$
            Method m3 = DdeServer.class.getMethod(decodeString(""), paramClassStr); //$NON-NLS-1$
            Method m4 = DdeServer.class.getMethod(decodeString(""), paramClass); //$NON-NLS-1$
            Method m5 = DdeServer.class.getMethod(decodeString(""), paramClassStr2); //$NON-NLS-1$
            MethodDescriptor d0 = new MethodDescriptor(m0, paramDescr1);
            MethodDescriptor d1 = new MethodDescriptor(m1, paramDescr2);
            MethodDescriptor d2 = new MethodDescriptor(m2, paramDescr1);
            MethodDescriptor d3 = new MethodDescriptor(m3, paramDescr2);
            MethodDescriptor d4 = new MethodDescriptor(m4, paramDescr1);
            MethodDescriptor d5 = new MethodDescriptor(m5, paramDescr3);
            return new MethodDescriptor[] { d0, d1, d2, d3, d4, d5 };

        } catch (Exception e) {
            return null;
        }
    }

    // XORs each character with a rotating five-value key
    private static String decodeString(String t) {

        char[] buf = t.toCharArray();

        int n = buf.length;
        int i = 0;
        // The n > 0 guard lets an empty input return an empty string without indexing into an
        // empty array.
        if (n > 0) do {
            buf[i] = (char) (buf[i] ^ ((i % 5) == 0 ? 103 : ((i % 5) == 1 ? 93 : ((i % 5) == 2 ? 37 : ((i % 5) == 3 ? 84 : 20)))));
            i++;
        } while (i < n);
        return new String(buf);
    }

}

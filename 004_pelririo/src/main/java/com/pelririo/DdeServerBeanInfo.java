/*
 * Supplies JavaBeans introspection data for a DDE server class: one property, two listener event
 * sets and six methods. Each getter builds its descriptors from names passed through decode. The
 * getters load classes lazily into static cache fields that all three share. Any failure inside a
 * getter makes it return null instead of a partial array.
 */
package com.pelririo;

import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean information for DdeServer.
 * 
 * @see java.beans.SimpleBeanInfo
 * @see java.beans.BeanInfo
 */
public class DdeServerBeanInfo extends SimpleBeanInfo {

	/**
	 * Builds a one-element array; the class argument comes from the ddeServerClass cache, which is
	 * filled on first use by loadClass.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor pds[] = { 
				new PropertyDescriptor(decode(""), 
						ddeServerClass == null ?
							ddeServerClass = loadClass(decode("")) : ddeServerClass)
			};
			return pds;
		} catch (Exception ex) {
			// Any Exception, such as an IntrospectionException from the descriptor constructor,
			// yields null for the whole array.
			return null;
		}
	}
	public EventSetDescriptor[] getEventSetDescriptor() {
		try {
			EventSetDescriptor[] esds = new EventSetDescriptor[2];
			// Each name must match a method of the listener class, or the EventSetDescriptor
			// constructor throws and this method returns null.
			String connectionListenerMethodNames[] = { 
					decode(""), decode(""), 
					decode(""), decode(""), 
					decode(""), decode("") };
			// Built from the source class, a set name, the listener class, the method names and
			// the add and remove method names, which are all resolved by reflection.
			esds[0] = new EventSetDescriptor(ddeServerClass == null ? 
					ddeServerClass = loadClass(decode("")) : ddeServerClass,
					decode(""),
					connectionListenerClass == null ? 
							connectionListenerClass = loadClass(decode("")) : connectionListenerClass,
			        connectionListenerMethodNames,
			        decode(""),
			        decode("")	  
			);
			// Seven names for the transaction set, checked the same way as the connection names.
			String transactionListenerMethodNames[] = { 
				decode(""), decode(""), 
				decode(""), decode(""), 
				decode(""), decode(""), 
				decode("") };
			esds[1] = new EventSetDescriptor(ddeServerClass == null ? 
					ddeServerClass = loadClass(decode("")) : ddeServerClass,
					decode(""),  
					transactionListenerClass == null ? 
							transactionListenerClass = loadClass(decode("")) : transactionListenerClass,			
					transactionListenerMethodNames,
					decode(""),
					decode("")		
			);
			return esds;
		} catch (Exception ex) {
			return null;
		}
	}
	public MethodDescriptor[] getMethodDescriptors() {
		try {
			// Type arrays for getMethod: none, one int, or two of the cached class; in twoStr the
			// second element reuses the cache the first element filled.
			Class noArgs[] = new Class[0];
			Class oneInt[] = { Integer.TYPE };
			Class twoStr[] = { stringClass == null ? 
					stringClass = loadClass(decode("")) : stringClass,
					stringClass == null ? 
					stringClass = loadClass(decode("")) : stringClass };
			// Each ParameterDescriptor array's length matches its type array; the loops fill every
			// slot so none is null.
			ParameterDescriptor noParam[] = new ParameterDescriptor[0];
			ParameterDescriptor oneParam[] = new ParameterDescriptor[1];
			ParameterDescriptor twoParam[] = new ParameterDescriptor[2];
			for (int i = 0; i < oneParam.length; i++) {
				oneParam[i] = new ParameterDescriptor();
			}
			for (int i = 0; i < twoParam.length; i++) {
				twoParam[i] = new ParameterDescriptor();
			}
			// Six descriptors, each looked up by a decoded name and a type array; a
			// NoSuchMethodException for any one of them sends control to the catch.
			MethodDescriptor mds[] = { 
				new MethodDescriptor((ddeServerClass == null ? 
						ddeServerClass = loadClass(decode("")) : ddeServerClass)			
						.getMethod(decode(""), noArgs), noParam),
						
				new MethodDescriptor((ddeServerClass == null ? 
						ddeServerClass = loadClass(decode("")) : ddeServerClass)			
						.getMethod(decode(""), oneInt), oneParam),
						
				new MethodDescriptor((ddeServerClass == null ? 
						ddeServerClass = loadClass(decode("")) : ddeServerClass)
						.getMethod(decode(""), noArgs), noParam),
						
				new MethodDescriptor((ddeServerClass == null ? 
						ddeServerClass = loadClass(decode("")) : ddeServerClass)			
						.getMethod(decode(""), oneInt), oneParam),
																		
				new MethodDescriptor((ddeServerClass == null ? 
						ddeServerClass = loadClass(decode("")) : ddeServerClass)			
						.getMethod(decode(""), noArgs), noParam),
				
				new MethodDescriptor((ddeServerClass == null ? 
						ddeServerClass = loadClass(decode("")) : ddeServerClass)			
						.getMethod(decode(""), twoStr), twoParam),
						
			};
			return mds;
		} catch (Exception ex) {
			return null;
		}
	}
	/**
	 * Static caches shared by all getters without locking, so concurrent first calls may each run
	 * loadClass and store its result.
	 */
	static Class ddeServerClass;
	static Class connectionListenerClass;
	static Class transactionListenerClass;
	static Class stringClass;
	/**
	 * Converts ClassNotFoundException into NoClassDefFoundError, an Error, which the getters'
	 * catch of Exception does not catch, so it reaches the caller.
	 */
	static Class loadClass(String className) { 
		try { 
			return Class.forName(className); 
		} catch (ClassNotFoundException e) { 
			throw new NoClassDefFoundError(e.getMessage()); 
		} 
	}

	/**
	 * XORs each char with a key picked by index mod 5, cycling 56, 7, 106, 67, 73; for example
	 * index 6 gives 6 % 5 = 1, so key 7, and applying decode twice restores the input.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 56;
				break;
			case 1:
				key = 7;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 67;
				break;
			default:
				key = 73;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}

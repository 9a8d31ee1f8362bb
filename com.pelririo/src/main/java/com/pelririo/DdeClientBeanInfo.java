/*
 * Describes a bean to the JavaBeans introspector: no properties, one event set and eleven public
 * methods found by reflection. Class and method names pass through unscramble before use. The
 * classes are cached in static fields and loaded through classForName the first time they are
 * needed. When DdeException.flag is set, getMethodDescriptors skips that loading and uses whatever
 * the caches hold. Each descriptor method returns null if building its array throws an Exception,
 * but a missing class escapes as NoClassDefFoundError.
 */
package com.pelririo;

import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class DdeClientBeanInfo extends SimpleBeanInfo {
	/**
	 * Caches of resolved classes shared by all instances; each is set by the first lookup that
	 * finds it null and reused after that.
	 */
	static Class ddeServerClass;
	static Class transactionListenerClass;
	static Class stringClass;
	static Class byteArrayClass;
	static Class ddeClientClass;
	
	/**
	 * Reports no properties by returning an empty array.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor[] rv = {};
			return rv;
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Builds one event set whose source class, listener class, four listener method names and
	 * other names all come from unscramble; the last two constructor arguments name the add and
	 * remove listener methods.
	 */
	public EventSetDescriptor[] getEventSetDescriptor() {
		try {
			EventSetDescriptor[] rv = new EventSetDescriptor[1];

			String[] listenerMethods = new String[4];
			listenerMethods[0] = unscramble("");
			listenerMethods[1] = unscramble("");
			listenerMethods[2] = unscramble("");
			listenerMethods[3] = unscramble("");

			// The constructor checks by reflection that the named methods exist; if one is absent
			// it throws IntrospectionException, which the catch turns into a null result.
			rv[0] = new EventSetDescriptor(
				ddeServerClass == null ? (ddeServerClass = classForName(unscramble(""))) : ddeServerClass,
				unscramble(""),
				transactionListenerClass == null ? (transactionListenerClass = classForName(unscramble(""))) : transactionListenerClass,
				listenerMethods,
				unscramble(""),
				unscramble(""));

			return rv;
		} catch (Exception e) {
		}
		return null;
	}
	
	public MethodDescriptor[] getMethodDescriptors() {
		// Read once, so every argument array below is built under the same setting.
		boolean exable = com.pelririo.DdeException.flag;
		try {
			// When the flag is set, the cached classes are used as they are, without lazy loading
			Class resolvedString = stringClass;
			if (!exable)
				resolvedString = (stringClass == null) ? (stringClass = classForName(unscramble(""))) : stringClass;
			Class stringType = resolvedString;

			byte[] bytes = new byte[1];
			
			// Parameter type lists for the getMethod lookups; the later lists resolve stringClass
			// inline in the same way as stringType.
			Class[] noArgs = {};
			Class[] singleIntArgs = {int.class};
			Class[] stringStringArgs = {stringType, stringType};
			Class[] stringStringIntArgs = {stringType, stringType, int.class};
			Class[] stringStringIntIntArgs = {stringType, stringType, int.class, int.class};
			Class[] stringBytesIntIntArgs = {exable ? stringClass : (stringClass == null ? (stringClass = classForName(unscramble(""))) : stringClass), exable ? byteArrayClass : (byteArrayClass == null ? (byteArrayClass = classForName(unscramble(""))) : byteArrayClass), int.class, int.class};
			Class[] stringIntArgs = {exable ? stringClass : (stringClass == null ? (stringClass = classForName(unscramble(""))) : stringClass), int.class};
			Class[] stringIntIntArgs = {stringType, int.class, int.class};
			Class[] stringIntBooleanIntArgs = {exable ? stringClass : (stringClass == null ? (stringClass = classForName(unscramble(""))) : stringClass), int.class, boolean.class, int.class};
			Class[] stringIntIntArgs3 = {exable ? stringClass : (stringClass == null ? (stringClass = classForName(unscramble(""))) : stringClass), int.class, int.class};
			Class[] stringIntIntArgs4 = {exable ? stringClass : (stringClass == null ? (stringClass = classForName(unscramble(""))) : stringClass), int.class, int.class};

			// Sized by parameter count and shared by every method descriptor that takes that many
			// arguments.
			ParameterDescriptor[] noParams = {};
			ParameterDescriptor[] singleParam = {new ParameterDescriptor()};
			ParameterDescriptor[] pdPd = {new ParameterDescriptor(), new ParameterDescriptor()};
			ParameterDescriptor[] pdPdPd = {new ParameterDescriptor(), new ParameterDescriptor(), new ParameterDescriptor()};
			ParameterDescriptor[] pdPdPdPd = {new ParameterDescriptor(), new ParameterDescriptor(), new ParameterDescriptor(), new ParameterDescriptor()};

			// Each lookup asks for a public method by name and exact parameter types; a
			// NoSuchMethodException, or a NullPointerException from a still-null cache under the
			// flag, ends in the catch with null.
			Method[] m = {
				(exable ? ddeClientClass : (ddeClientClass == null ? (ddeClientClass = classForName(unscramble(""))) : ddeClientClass)).getMethod(unscramble(""), stringStringArgs),
				(exable ? ddeClientClass : (ddeClientClass == null ? (ddeClientClass = classForName(unscramble(""))) : ddeClientClass)).getMethod(unscramble(""), stringStringIntArgs),
				(exable ? ddeClientClass : (ddeClientClass == null ? (ddeClientClass = classForName(unscramble(""))) : ddeClientClass)).getMethod(unscramble(""), stringStringIntIntArgs),
				(exable ? ddeClientClass : (ddeClientClass == null ? (ddeClientClass = classForName(unscramble(""))) : ddeClientClass)).getMethod(unscramble(""), noArgs),
				(exable ? ddeClientClass : (ddeClientClass == null ? (ddeClientClass = classForName(unscramble(""))) : ddeClientClass)).getMethod(unscramble(""), singleIntArgs),
				(exable ? ddeClientClass : (ddeClientClass == null ? (ddeClientClass = classForName(unscramble(""))) : ddeClientClass)).getMethod(unscramble(""), stringBytesIntIntArgs),
				(exable ? ddeClientClass : (ddeClientClass == null ? (ddeClientClass = classForName(unscramble(""))) : ddeClientClass)).getMethod(unscramble(""), stringIntArgs),
				(exable ? ddeClientClass : (ddeClientClass == null ? (ddeClientClass = classForName(unscramble(""))) : ddeClientClass)).getMethod(unscramble(""), stringIntIntArgs),
				(exable ? ddeClientClass : (ddeClientClass == null ? (ddeClientClass = classForName(unscramble(""))) : ddeClientClass)).getMethod(unscramble(""), stringIntBooleanIntArgs),
				(exable ? ddeClientClass : (ddeClientClass == null ? (ddeClientClass = classForName(unscramble(""))) : ddeClientClass)).getMethod(unscramble(""), stringIntIntArgs3),
				(exable ? ddeClientClass : (ddeClientClass == null ? (ddeClientClass = classForName(unscramble(""))) : ddeClientClass)).getMethod(unscramble(""), stringIntIntArgs4)
			};

			// Entry i pairs m[i] with an array as long as its parameter list; for example m[5] was
			// looked up with four types (stringBytesIntIntArgs), so it gets pdPdPdPd.
			MethodDescriptor[] rv = {
				new MethodDescriptor(m[0], pdPd),
				new MethodDescriptor(m[1], pdPdPd),
				new MethodDescriptor(m[2], pdPdPdPd),
				new MethodDescriptor(m[3], noParams),
				new MethodDescriptor(m[4], singleParam),
				new MethodDescriptor(m[5], pdPdPdPd),
				new MethodDescriptor(m[6], pdPd),
				new MethodDescriptor(m[7], pdPdPd),
				new MethodDescriptor(m[8], pdPdPdPd),
				new MethodDescriptor(m[9], pdPdPd),
				new MethodDescriptor(m[10], pdPdPd)
			};
			return rv;
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError; being an Error, it is not caught by
	 * the catch (Exception) blocks above and reaches the caller.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Applying it twice returns the input, because XOR with the same key at the same index cancels
	 * out.
	 */
	private static String unscramble(String s) {
		// The length check below skips the do-while on empty input, which would otherwise read
		// chars[0].
		char[] chars = s.toCharArray();
		int length = chars.length;
		int index = 0;
		// XORs every character with a five-value rolling key
		if (length > 0) do {
			char c = chars[index];
			// The key cycles with period five: index 7 gives 7 % 5 = 2 and key 119, while index 4
			// falls to the default 118.
			int keyIndex = index % 5;
			int key = 118;
			switch (keyIndex) {
			case 0:
				key = 93;
				break;
			case 1:
				key = 127;
				break;
			case 2:
				key = 119;
				break;
			case 3:
				key = 73;
				break;
			default:
				break;
			}
			// All keys are below 128, so only the low seven bits of each character change.
			chars[index] = (char) (c ^ key);
			index++;
		} while (index < length);
		return new String(chars);
	}
}

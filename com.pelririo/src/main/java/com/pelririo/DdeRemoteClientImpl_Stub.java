/*
 * Acts as the client-side RMI proxy for DdeRemoteClient: each public method boxes its arguments,
 * forwards them through the inherited RemoteRef with a Method resolved in advance and a fixed
 * per-method hash, and then casts or unboxes the reply. The static initializer must complete
 * before any call, because it fills the twenty-four Method fields that the calls hand to
 * ref.invoke. Those lookups share four class cache fields and read DdeClient.controlFlag. String
 * constants pass through decryptString before they are used as class names, method names or
 * exception messages. Call failures are sorted three ways: runtime and remote exceptions pass
 * through unchanged, and any other Exception is wrapped.
 */
package com.pelririo;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class DdeRemoteClientImpl_Stub extends RemoteStub implements DdeRemoteClient, Remote {
	/**
	 * Pins the serialization version so that both ends of an RMI link agree when the stub travels
	 * by value. RemoteStub is Serializable through RemoteObject.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * Holds one Method per remote operation, set once by the static initializer and read by the
	 * matching stub method. Each overload gets its own field and suffix: connect(String, String)
	 * uses _2 and connect(String, String, int) uses _3.
	 */
	private static Method $method_abandonTransaction_0;
	private static Method $method_addDdeRemoteClientTransactionEventListener_1;
	private static Method $method_connect_2;
	private static Method $method_connect_3;
	private static Method $method_connectList_4;
	private static Method $method_connectList_5;
	private static Method $method_disconnect_6;
	private static Method $method_disconnect_7;
	private static Method $method_disconnectSingle_8;
	private static Method $method_disconnectSingle_9;
	private static Method $method_enumConnections_10;
	private static Method $method_execute_11;
	private static Method $method_executeAsync_12;
	private static Method $method_getCurrentConnection_13;
	private static Method $method_poke_14;
	private static Method $method_pokeAsync_15;
	private static Method $method_queryConversationInfo_16;
	private static Method $method_removeDdeRemoteClientTransactionEventListener_17;
	private static Method $method_request_18;
	private static Method $method_requestAsync_19;
	private static Method $method_setCurrentConnection_20;
	private static Method $method_startAdvise_21;
	private static Method $method_startAdvise_22;
	private static Method $method_stopAdvise_23;

	/**
	 * Holds the class whose methods are looked up, shared by every block of the static
	 * initializer. When the flag is zero, the first block loads it and every later block takes the
	 * non-null branch, so loadClass runs once rather than twenty-four times.
	 */
	static Class remoteClientClassCache;
	/**
	 * Holds the parameter type for the add and remove listener lookups. The add lookup fills it
	 * with plain statements and the remove lookup with a ternary, and both write to this same
	 * field.
	 */
	static Class listenerClassCache;
	/**
	 * Holds the parameter class placed wherever the matching stub method takes a String, for
	 * example twice for connect and once for execute.
	 */
	static Class stringClassCache;
	/**
	 * Holds the parameter class used only by the poke and pokeAsync lookups, in the position where
	 * those stub methods take a byte array.
	 */
	static Class byteArrayClassCache;

	// Resolves the remote interface methods by reflection; the flag selects between lazy loading and the cached classes
	static {
		  Class class1;
		  // Reads the flag once into a local so every branch below sees one value. When the flag
		  // is nonzero, nothing is loaded here and each lookup uses whatever the cache fields
		  // already hold.
		  int flag = DdeClient.controlFlag;

		  try {

		   if (flag == 0) {
		    if (remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     // The chained assignment stores the loaded class in the cache and in class1 at once,
		     // so the next block's null check takes the cached branch.
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		    class1 = remoteClientClassCache;
		   }

		   // getMethod matches public methods, inherited ones included, by exact name and
		   // parameter list. Integer.TYPE is the primitive int class, so it matches an int
		   // parameter but not an Integer one.
		   $method_abandonTransaction_0 = class1.getMethod(decryptString(""), new Class[] {
		    Integer.TYPE
		   });

		   if(flag == 0) {

		    if(remoteClientClassCache != null)

		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		    class1 = remoteClientClassCache;
		   }

		   String methodName = decryptString("");
		   // Builds the listener type into a one-element array with statements before the call.
		   // The result is the same as the inline ternary used for the remove lookup.
		   Class[] aclass = new Class[1];

		   if(flag == 0) {
		    if(listenerClassCache != null) {
		     aclass[0] = listenerClassCache;
		    } else {
		     aclass[0] = loadClass(decryptString(""));
		     listenerClassCache = aclass[0];
		    }
		   } else{
		    aclass[0] = listenerClassCache;
		   }

		   $method_addDdeRemoteClientTransactionEventListener_1 = class1.getMethod(methodName, aclass);

		   if (flag == 0){
		    if (remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		    class1 = remoteClientClassCache;
		   }

		   // Each ternary tests the flag first: nonzero takes the cache as it stands, while zero
		   // reuses a cached value or loads and stores one. Array elements are evaluated left to
		   // right, so on a first pass the first element loads the class and the second finds it
		   // cached.
		   $method_connect_2 = class1.getMethod(decryptString(""), (new Class[] {
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		   }));


		   if (flag == 0) {
		    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		    class1 = remoteClientClassCache;
		   }

		   $method_connect_3 = class1.getMethod(decryptString(""), (new Class[] {
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    Integer.TYPE
		   }));

		   if (flag == 0) {
		    if (remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else {
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else {
		    class1 = remoteClientClassCache;
		   }

		   $method_connectList_4 = class1.getMethod(decryptString(""), (new Class[] {
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		   }));

		   if (flag == 0) {    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }

		   $method_connectList_5 = class1.getMethod(decryptString(""), new Class[] {
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    Integer.TYPE
		   });
		   if (flag == 0) {    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }

		   // Passing no parameter array selects the zero-argument overload, which keeps this
		   // disconnect apart from the int version resolved next.
		   $method_disconnect_6 = class1.getMethod(decryptString(""));
		   if (flag == 0) {    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }

		   $method_disconnect_7 = class1.getMethod(decryptString(""), new Class[] {
		    Integer.TYPE
		   });
		   if(flag == 0){    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }

		   $method_disconnectSingle_8 = class1.getMethod(decryptString(""), new Class[] {
		    Integer.TYPE
		   });
		   if(flag == 0){    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }

		   // Two Integer.TYPE entries select the two-int overload, matching disconnectSingle(int,
		   // int).
		   $method_disconnectSingle_9 = class1.getMethod(decryptString(""), new Class[] {
		       Integer.TYPE, Integer.TYPE
		   });
		   if(flag == 0){
		    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }

		   $method_enumConnections_10 = class1.getMethod(decryptString(""));
		   if(flag == 0){
		    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }

		   $method_execute_11 = class1.getMethod(decryptString(""), (new Class[] {
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    Integer.TYPE
		   }));
		   if(flag == 0){    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }

		   $method_executeAsync_12 = class1.getMethod(decryptString(""), (new Class[] {
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString("")))
		   }));
		   if(flag == 0){
		    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }
		   $method_getCurrentConnection_13 = class1.getMethod(decryptString(""));
		   if(flag == 0){    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }
		   // The four entries must follow the order of poke(String, byte[], int, int) exactly, or
		   // getMethod throws NoSuchMethodException.
		   $method_poke_14 = class1.getMethod(decryptString(""), (new Class[] {
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    (flag != 0) ? byteArrayClassCache : byteArrayClassCache != null ? byteArrayClassCache : (byteArrayClassCache = loadClass(decryptString(""))),
		    Integer.TYPE,
		    Integer.TYPE
		   }));
		   if(flag == 0){    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }
		   $method_pokeAsync_15 = class1.getMethod(decryptString(""), (new Class[] {
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    (flag != 0) ? byteArrayClassCache : byteArrayClassCache != null ? byteArrayClassCache : (byteArrayClassCache = loadClass(decryptString(""))),
		    Integer.TYPE
		   }));
		   if(flag == 0){
		    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }$method_queryConversationInfo_16 = class1.getMethod(decryptString(""), new Class[] {
		    Integer.TYPE
		   });
		   if(flag == 0){    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }
		   // When the flag is zero, the add lookup has already stored listenerClassCache by this
		   // point, so this ternary takes its cached branch.
		   $method_removeDdeRemoteClientTransactionEventListener_17 = class1.getMethod(decryptString(""), new Class[] {
		    (flag != 0) ? listenerClassCache : (listenerClassCache != null) ? listenerClassCache : (listenerClassCache = loadClass(decryptString("")))
		   });
		   if(flag == 0){    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }
		   $method_request_18 = class1.getMethod(decryptString(""), (new Class[] {
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    Integer.TYPE,
		    Integer.TYPE
		   }));
		   if(flag == 0){
		    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }
		   $method_requestAsync_19 = class1.getMethod(decryptString(""), (new Class[] {
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    Integer.TYPE
		   }));
		   if(flag == 0){    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }
		   $method_setCurrentConnection_20 = class1.getMethod(decryptString(""), new Class[] {
		    Integer.TYPE
		   });
		   if(flag == 0){    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else {
		        class1 = remoteClientClassCache;
		   }
		   $method_startAdvise_21 = class1.getMethod(decryptString(""), (new Class[] {
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    Integer.TYPE,
		    Integer.TYPE
		   }));
		   if(flag == 0){    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else {
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else {
		        class1 = remoteClientClassCache;
		   }
		   // Boolean.TYPE is the primitive boolean class. It separates this four-argument
		   // startAdvise from the three-argument one resolved above.
		   $method_startAdvise_22 = class1.getMethod(decryptString(""), (new Class[] {
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    Integer.TYPE,
		    Boolean.TYPE,
		    Integer.TYPE,
		   }));
		   if(flag == 0){    if(remoteClientClassCache != null)
		     class1 = remoteClientClassCache;
		    else{
		     class1 = remoteClientClassCache = loadClass(decryptString(""));
		    }
		   } else{
		        class1 = remoteClientClassCache;
		   }
		   $method_stopAdvise_23 = class1.getMethod(decryptString(""), (new Class[] {
		    (flag != 0) ? stringClassCache : (stringClassCache != null) ? stringClassCache : (stringClassCache = loadClass(decryptString(""))),
		    Integer.TYPE,
		    Integer.TYPE
		   }));

		  } catch (NoSuchMethodException nosuchmethodexception) {
		   // A missing method becomes an Error thrown from the static initializer, so the class
		   // fails to initialize and later uses of it raise NoClassDefFoundError. A
		   // NoClassDefFoundError from loadClass is not caught here and escapes the same way.
		   throw new NoSuchMethodError(decryptString(""));
		  }



	}

	// Decodes an obfuscated string constant with a rotating five-value XOR key
	private static String decryptString(String s) {
		// Works on the array that toCharArray returns, so the argument string stays unchanged and
		// a new String is built from the array at the end.
		char ac[] = s.toCharArray();
		int k = ac.length;
		int i = 0;
		int j;
		// j tells the outer loop whether to run the end-of-array test before handling the next
		// character. For a one-character input j starts at zero, so that character is handled
		// without the test, and the test on the following pass stops the loop.
		if(k > 1)
			j = 1;
		else
			j = 0;
		do
		{
			// Once a character has been handled, j is 1 and i has advanced, so this check ends the
			// outer loop after the last position, when i equals k.
			if(j != 0)
			{
				if(i >= k)
					break;
				j = 0;
			}
			char ac1[] = ac;
			int l = i;
			char c;
			// For any non-empty input, the inner loop runs one step per outer pass: the k != 0
			// branch breaks out right after each XOR and hands control back to the end test.
			do
			{
				c = ac1[l];
				int i1;
				// Picks the key by position modulo 5, so positions 0 and 5 share a key. For
				// example, position 7 gives 7 % 5 = 2 and uses 60, while position 4 falls through
				// to the default.
				switch(i % 5)
				{
				default:
					i1 = 26;
					break;

				case 0:
					i1 = 99;
					break;

				case 1:
					i1 = 98;
					break;

				case 2:
					i1 = 60;
					break;

				case 3:
					i1 = 34;
					break;
				}
				// XOR with the same key twice gives back the original char, so running this
				// routine on its own output restores the input.
				ac1[l] = (char)(c ^ i1);
				i++;
				if(k != 0)
				{
					j = 1;
					break;
				}
				ac1 = ac;
				l = k;
			} while(true);
		} while(true);
		return new String(ac);
	}

	/**
	 * Receives the RemoteRef that carries calls to the exported object. Every method below reaches
	 * it through the protected ref field that RemoteObject keeps.
	 */
	public DdeRemoteClientImpl_Stub(RemoteRef remoteref) {
		super(remoteref);
	}

	/**
	 * Boxes the id, sends it with the operation's hash, and unboxes the Boolean reply. A null
	 * reply would raise NullPointerException at the unbox, which the RuntimeException clause
	 * passes on unchanged.
	 */
	public boolean abandonTransaction(int transactionId) throws RemoteException {
		try {
			// The long is the per-operation hash that RemoteRef.invoke sends with the call so the
			// remote side can identify the method. It must stay paired with
			// $method_abandonTransaction_0.
			Object obj = ref.invoke(this, $method_abandonTransaction_0, new Object[] {
					new Integer(transactionId)
			}, 1160243946460899575L);
			return ((Boolean)obj).booleanValue();
		} catch (RuntimeException e) {
			// Runtime and remote exceptions are rethrown unchanged so callers see their real type.
			// Both clauses must come before the Exception clause, which would otherwise catch
			// them.
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			// Wraps any remaining checked exception, which the RemoteException-only throws clause
			// cannot declare, in UnexpectedException, itself a RemoteException.
			throw new UnexpectedException(decryptString(""), e);
		}
	}


	/**
	 * This is a void remote call: the invoke result is ignored, and the caller's only feedback is
	 * whether an exception comes back.
	 */
	public void addDdeRemoteClientTransactionEventListener(
			DdeRemoteClientTransactionEventListener listener) throws RemoteException {
		try {
			ref.invoke(this, $method_addDdeRemoteClientTransactionEventListener_1, new Object[] {
					listener
			}, -1334933590581045109L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}


	/**
	 * Class.forName with a single argument uses this class's own loader and initializes the class
	 * it loads.
	 */
	static Class loadClass(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			// Turns the checked ClassNotFoundException into an Error so it can leave the static
			// initializer, which cannot throw checked exceptions.
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	/**
	 * Does no argument checks, so null strings go into the argument array and on to the remote
	 * call unchanged.
	 */
	public void connect(String application, String topic) throws RemoteException {
		try {
			ref.invoke(this, $method_connect_2, new Object[] {
					application, topic


			}, -6314444987138103875L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Boxes the extra int into an Integer because invoke takes an Object array. The remote side
	 * expects it as the int parameter named in the connect_3 lookup.
	 */
	public void connect(String application, String topic, int t)
			throws RemoteException {
		try {
			ref.invoke(this, $method_connect_3, new Object[] {
					application, topic, new Integer(t)

			}, 4301167022302469095L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Has the same argument shape as connect(String, String) but sends a different Method and
	 * hash, so the call reaches connectList instead.
	 */
	public void connectList(String application, String topic)
			throws RemoteException {
		try {
			ref.invoke(this, $method_connectList_4, new Object[] {
					application, topic

			}, -4980385931567476134L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	public void connectList(String application, String topic, int t)
			throws RemoteException {
		try {
			ref.invoke(this, $method_connectList_5, new Object[] {
					application, topic, new Integer(t)

			}, -3104371081398374763L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Calls that take no arguments pass null, not an empty array, as the parameter list.
	 */
	public void disconnect() throws RemoteException {
		try {
			ref.invoke(this, $method_disconnect_6, null, 306233591116227310L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * The caller's compile-time choice of overload decides between this and disconnect(), and each
	 * overload carries its own Method and hash.
	 */
	public void disconnect(int timeout) throws RemoteException {
		try {
			ref.invoke(this, $method_disconnect_7, new Object[] {
					new Integer(timeout)

			}, 3674334102525678583L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Boxes the conversation number alone, pairing it with the single-int disconnectSingle lookup.
	 */
	public void disconnectSingle(int conversation) throws RemoteException {
		try {
			ref.invoke(this, $method_disconnectSingle_8, new Object[] {
					new Integer(conversation)

			}, 775912384701780556L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Boxes both ints in declaration order, conversation then timeout, to match the two
	 * Integer.TYPE entries in the lookup.
	 */
	public void disconnectSingle(int conversation, int timeout) throws RemoteException {
		try {
			ref.invoke(this, $method_disconnectSingle_9, new Object[] {
					new Integer(conversation), new Integer(timeout)

			}, -4732448967259064018L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Casts the reply straight to int[]. A reply of another type fails with ClassCastException,
	 * which passes through as a RuntimeException.
	 */
	public int[] enumConnections() throws RemoteException {
		try {
			Object obj = ref.invoke(this, $method_enumConnections_10, null,
					1314843631599309915L);
			return (int[]) obj;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Sends the command and boxed timeout and ignores the reply, since the operation is void.
	 */
	public void execute(String command, int timeout) throws RemoteException {
		try {
			ref.invoke(this, $method_execute_11, new Object[] {
					command, new Integer(timeout)

			}, 3929983990248307278L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Unlike execute, this takes no timeout and returns an int taken from the reply.
	 */
	public int executeAsync(String command) throws RemoteException {
		try {
			Object obj = ref.invoke(this, $method_executeAsync_12, new Object[] {
					command

			}, 3481617114449406568L);
			// Unboxes the Integer reply. A null reply or a reply of another type raises a runtime
			// exception that is rethrown unchanged.
			return ((Integer) obj).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Sends no arguments, like disconnect(), and unboxes the Integer reply into the current
	 * connection value.
	 */
	public int getCurrentConnection() throws RemoteException {
		try {
			Object obj = ref.invoke(this, $method_getCurrentConnection_13, null,
					6449440037520088045L);
			return ((Integer) obj).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * The byte array is a single element of the argument array rather than being spread out, so it
	 * is marshalled as one object alongside the boxed format and timeout.
	 */
	public void poke(String item, byte data[], int format, int timeout)
			throws RemoteException {
		try {
			ref.invoke(this, $method_poke_14, new Object[] {
					item, data, new Integer(format), new Integer(timeout)

			}, -7017629816991693909L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Has the same argument order as poke, minus the timeout, and returns the unboxed Integer
	 * reply.
	 */
	public int pokeAsync(String item, byte data[], int format)
			throws RemoteException {
		try {
			Object obj = ref.invoke(this, $method_pokeAsync_15, new Object[] {
					item, data, new Integer(format)

			}, -9068877093289524911L);
			return ((Integer) obj).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Boxes the conversation number and casts the reply to byte[]. A null reply is returned as
	 * null, because the cast does not check null.
	 */
	public byte[] queryConversationInfo(int conversation) throws RemoteException {
		try {
			Object obj = ref.invoke(this, $method_queryConversationInfo_16,
					new Object[] {
						new Integer(conversation)
					}, 5211497286217908754L);
			return (byte[]) obj;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Removes a listener through its own Method and hash. The argument is marshalled the same way
	 * as in the add call.
	 */
	public void removeDdeRemoteClientTransactionEventListener(
			DdeRemoteClientTransactionEventListener listener)
			throws RemoteException {
		try {
			ref.invoke(this, $method_removeDdeRemoteClientTransactionEventListener_17, new Object[] {
					listener
			}, -6017885824390858026L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Sends the item with boxed format and timeout, and returns the reply cast to byte[]; a null
	 * reply comes back as null.
	 */
	public byte[] request(String item, int format, int timeout) throws RemoteException {
		try {
			Object obj = ref.invoke(this, $method_request_18, new Object[] {
					item, new Integer(format), new Integer(timeout)
			},  7140723195487363417L);
			return (byte[]) obj;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Has the same leading arguments as request, without the timeout, and returns the unboxed
	 * Integer reply.
	 */
	public int requestAsync(String item, int format) throws RemoteException {
		try {
			Object obj = ref.invoke(this, $method_requestAsync_19, new Object[] {
					item, new Integer(format)

			}, -8845091697521656380L);
			return ((Integer) obj).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Boxes the conversation number and ignores the reply. Any effect on later calls depends on
	 * the remote side.
	 */
	public void setCurrentConnection(int conversation) throws RemoteException {
		try {
			ref.invoke(this, $method_setCurrentConnection_20, new Object[] {
					new Integer(conversation)

			}, 6047664754748208908L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * The three arguments are boxed in the order item, format, timeout to match the
	 * three-parameter startAdvise lookup.
	 */
	public void startAdvise(String item, int format, int timeout) throws RemoteException {
		try {
			ref.invoke(this, $method_startAdvise_21, new Object[] {
					item, new Integer(format), new Integer(timeout)
			},  8303287567623899461L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	public void startAdvise(String item, int format, boolean flag, int timeout) throws RemoteException {
		try {
			// The boolean goes out as the shared Boolean.TRUE or Boolean.FALSE constant rather
			// than a new object, and the remote side receives it as the boolean parameter named by
			// Boolean.TYPE.
			ref.invoke(this, $method_startAdvise_22, new Object[] {
					item,
					new Integer(format),
					(flag ? Boolean.TRUE : Boolean.FALSE),
						new Integer(timeout)
			}, 4855462752904597219L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}

	/**
	 * Has the same argument shape as the three-argument startAdvise and differs only in its Method
	 * field and hash.
	 */
	public void stopAdvise(String item, int format, int timeout) throws RemoteException {
		try {
			ref.invoke(this, $method_stopAdvise_23, new Object[] {
					item, new Integer(format), new Integer(timeout)

			},  -2665200186429746239L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decryptString(""), e);
		}
	}
}

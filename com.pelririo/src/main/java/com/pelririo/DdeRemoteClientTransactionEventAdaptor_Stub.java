/*
 * Client-side RMI proxy for a remote DDE transaction listener: each of the four callbacks forwards
 * its event through RemoteRef.invoke with the matching cached Method and its hash. The static
 * initializer resolves all four Methods once, loading the listener and event Class objects on
 * first need and caching them in the two static fields. Runtime and remote exceptions reach the
 * caller unchanged, while other checked ones are wrapped in UnexpectedException.
 */
package com.pelririo;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class DdeRemoteClientTransactionEventAdaptor_Stub
    extends RemoteStub
    implements DdeRemoteClientTransactionEventListener, Remote
{
    private static final long serialVersionUID = 2L;
    
    private static Method $method_onAdviseData_0;
    private static Method $method_onAsyncComplete_1;
    private static Method $method_onDisconnect_2;
    private static Method $method_onException_3;
    /**
     * Shared caches, filled on first need by the initializer's conditional expressions and reused
     * by every later lookup.
     */
    static Class<?> listenerClass;
    static Class<?> eventClass;
    
    static {
        // When this shared value is nonzero, the initializer skips loading and relies on whatever
        // the cache fields already hold.
        int i = DdeClient.i;
        try {
            Class<?> $class = 
            listenerClass;
            if (i==0&&$class==null) {
                $class = listenerClass = 
                classLiteral(decodeString(""));
            }
            // Each callback takes the single event parameter, so every getMethod call passes
            // eventClass as its only parameter type.
            $method_onAdviseData_0 = $class.getMethod(decodeString(""), new Class [] {(i!=0||eventClass!=null) ? eventClass : (eventClass=classLiteral(decodeString("")))});
            $method_onAsyncComplete_1 = ((i!=0||listenerClass!=null) ? listenerClass : (listenerClass=classLiteral(decodeString(""))))
                    .getMethod(decodeString(""), new Class [] {(i!=0||eventClass!=null) ? eventClass : (eventClass=classLiteral(decodeString("")))});
            $method_onDisconnect_2 = ((i!=0||listenerClass!=null) ? listenerClass : (listenerClass=classLiteral(decodeString(""))))
                    .getMethod(decodeString(""), new Class [] {(i!=0||eventClass!=null) ? eventClass : (eventClass=classLiteral(decodeString("")))});
            $method_onException_3 = ((i!=0||listenerClass!=null) ? listenerClass : (listenerClass=classLiteral(decodeString(""))))
                    .getMethod(decodeString(""), new Class [] {(i!=0||eventClass!=null) ? eventClass : (eventClass=classLiteral(decodeString("")))});
        }
        catch (NoSuchMethodException $ex) {
            // Failing any of the four lookups aborts class initialization with an Error rather
            // than leaving a Method null.
            throw new NoSuchMethodError(decodeString(""));
        }
    }
    
    // Constructors
    public DdeRemoteClientTransactionEventAdaptor_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Used only from the static initializer, where a checked exception cannot be thrown, hence the
     * unchecked NoClassDefFoundError.
     */
    static Class<?> classLiteral(String $className) {
        try {
            return Class.forName($className);
        } catch (ClassNotFoundException $ex) {
            throw new NoClassDefFoundError($ex.getMessage());
        }
    }

    // Methods
    public void onAdviseData(com.pelririo.DdeClientTransactionEvent event)
            throws java.rmi.RemoteException {
        try {
            // The event is the sole argument; the long is the method hash that tells the remote
            // side which callback to run.
            ref.invoke(this, $method_onAdviseData_0, new Object[] {event}, -980229048527212372L);
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            // Any checked exception besides RemoteException is wrapped, with the original kept as
            // cause.
            throw new UnexpectedException(decodeString(""), $ex);
        }
    }

    public void onAsyncComplete(com.pelririo.DdeClientTransactionEvent event)
            throws java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_onAsyncComplete_1, new Object[] {event}, 2442541137672913423L);
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException(decodeString(""), $ex);
        }
    }

    public void onDisconnect(com.pelririo.DdeClientTransactionEvent event)
            throws java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_onDisconnect_2, new Object[] {event}, -7645767572957575645L);
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException(decodeString(""), $ex);
        }
    }

    public void onException(com.pelririo.DdeClientTransactionEvent event)
            throws java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_onException_3, new Object[] {event}, 2673956168941524166L);
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException(decodeString(""), $ex);
        }
    }
    
    // XORs every character with a repeating five-value key
    private static String decodeString(String codedStr) {
        char[] chars = codedStr.toCharArray();
        int length = chars.length;
        int shift = 0;

        do {
            int code;
            switch(shift%5) {
            // Position modulo five selects the key entry: index 0 and index 5 share one, and index
            // 9 uses the last.
            case(0):code=72;break;
            case(1):code=97;break;
            case(2):code=93;break;
            case(3):code=38;break;
            default:code=81;
            }
            // The array from toCharArray is changed in place, so the input string itself stays
            // untouched.
            chars[shift] = (char)(chars[shift]^code);
            shift++;
        } while(shift<length);
        return new String(chars);
    }
}

/*
 * Client-side RMI proxy for the remote factory: each call becomes a RemoteRef.invoke carrying a
 * reflected Method and its hash. The static initializer must resolve both Methods before any call,
 * caching the Class objects it loads in the two static fields. Runtime and remote exceptions reach
 * callers unchanged, and other checked ones are wrapped.
 */
package com.pelririo;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class DdeRemoteClientFactoryImpl_Stub
    extends RemoteStub
    implements DdeRemoteClientFactory, Remote
{
    /**
     * Fixed stream version for serialized stub instances; a different value on the receiving side
     * makes deserialization fail.
     */
    private static final long serialVersionUID = 2L;
    
    private static Method $method_exec_0;
    private static Method $method_getDdeRemoteClient_1;
    static Class<?> remoteClientFactoryClass;
    static Class<?> stringClass;
    
    static {
        // This shared value gates lazy loading: when it is zero, a null cached Class is loaded
        // through classLiteral and stored, and when nonzero the cached field is used as it stands.
        int i = DdeClient.i;
        try {
            Class<?> $class = 
            remoteClientFactoryClass;
            if (i==0&&$class==null) {
                $class = remoteClientFactoryClass = 
                classLiteral(decodeString(""));
            }
            // Looks up the one-argument exec method, taking its parameter type from stringClass or
            // storing it there.
            $method_exec_0 = $class.getMethod(decodeString(""), new Class [] {(i!=0||stringClass!=null) ? stringClass : (stringClass=classLiteral(decodeString("")))});
            $method_getDdeRemoteClient_1 = ((i!=0||remoteClientFactoryClass!=null) ? remoteClientFactoryClass : (remoteClientFactoryClass=classLiteral(decodeString(""))))
                    .getMethod(decodeString(""));
        }
        catch (NoSuchMethodException $ex) {
            // An Error can escape the static initializer, so the class fails to initialize rather
            // than running with a null Method.
            throw new NoSuchMethodError(decodeString(""));
        }
    }
    
    // Constructors
    public DdeRemoteClientFactoryImpl_Stub(RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, which a static
     * initializer is allowed to throw.
     */
    static Class<?> classLiteral(String $className) {
        try {
            return Class.forName($className);
        } catch (ClassNotFoundException $ex) {
            throw new NoClassDefFoundError($ex.getMessage());
        }
    }
    
    // Methods
    public void exec(java.lang.String command) throws java.rmi.RemoteException {
        try {
            // The long is the method hash that tells the server side which operation to dispatch.
            ref.invoke(this, $method_exec_0, new Object[] {command}, 511544440775312925L);
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            // RemoteException is itself a checked Exception, so its catch must stay ahead of this
            // one; anything else is wrapped with the original as cause.
            throw new UnexpectedException(decodeString(""), $ex);
        }
    }
    
    public com.pelririo.DdeRemoteClient getDdeRemoteClient() throws java.rmi.RemoteException {
        try {
            // No arguments, so the parameter array is null; a result of the wrong type fails the
            // cast inside the try and is rethrown by the RuntimeException catch.
            Object result = ref.invoke(this, $method_getDdeRemoteClient_1, null, -1459537782727836470L);
            return (com.pelririo.DdeRemoteClient)result;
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
            // The key entry is picked by position modulo five, so index 7 uses the same entry as
            // index 2.
            case(0):code=108;break;
            case(1):code=32;break;
            case(2):code=45;break;
            case(3):code=76;break;
            default:code=41;
            }
            chars[shift] = (char)(chars[shift]^code);
            shift++;
        } while(shift<length);
        return new String(chars);
    }
}

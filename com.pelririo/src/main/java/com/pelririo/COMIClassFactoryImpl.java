/*
 * Implements a class factory that native callers reach through a vtable. Each BuildClassFactory
 * wraps an instance holding parallel arrays of interface GUIDs, wrapper class names and
 * implementation class names in a COMStdUnknown, together with VTable's two registered methods. On
 * CreateInstance_Impl the factory is recovered from callback private data, and the requested IID
 * picks an index. A static two-argument method of the implementation class at that index is then
 * called reflectively with the wrapper class name and the server object. Its Integer result is
 * written to the caller's out pointer. Failures come back as HRESULT-style int codes rather than
 * as thrown exceptions.
 */
package com.pelririo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class COMIClassFactoryImpl extends JCallback
{
  /**
   * Index i of m_iid, m_javaClass and m_javaClass_Impl together describe one creatable class. The
   * array constructors store the caller's arrays directly, and the name arrays must be at least as
   * long as m_iid for findClassIndex's result to index them.
   */
  public GUID[] m_iid = null;
  public String[] m_javaClass;
  public String[] m_javaClass_Impl;
  /**
   * Set to the flag argument, or 0 when a server is given; only toString reads it.
   */
  int m_flag;
  /**
   * Passed as the second argument to every reflective create call; null when a flag constructor
   * was used.
   */
  Object m_server;
  private static int[] counters = new int[1];
  static GUID IUnkGUID = new GUID(decode(""));
  /**
   * Lazily filled by classForName on first use in CreateInstance_Impl and checked for null before
   * each use.
   */
  static Class classString;
  static Class classObject;
  static Class classCOMException;

  public static GUID IID()
  {
    return new GUID(decode(""));
  }

  // Decodes an obfuscated string constant
  private static String decode(String s)
  {
    char[] encryptedBuffer=s.toCharArray();
    int offset=0;
    int maxOffset=encryptedBuffer.length;
    boolean flag0;
    if( !(maxOffset!=1) )
      flag0=false;
    else flag0=true;

    while( true )
    {
      if( !flag0 )
      {
        int curChar = encryptedBuffer[offset];
        int curCode;

        switch( offset%5 )
        {
          case 0: curCode = 6; break;
          case 1: curCode = 'l';  /* lowercase L */ break;
          case 2: curCode = 'w'; break;
          case 3: curCode = '\023'; break;
          default: curCode = ':'; break;
        }

        curChar^=curCode;
        encryptedBuffer[offset]=(char)curChar;
        offset++;

        if( !(maxOffset != 0) )
        {
          curChar=offset = maxOffset;
        }

        flag0=true;
      }
      else
      {
        if( !(offset<maxOffset) )
          break;

        flag0 = false;
      }
    }

    return new String(encryptedBuffer);
  }

  /**
   * Used by VTable for the template instance; m_iid stays null, so findClassIndex must not run on
   * this object.
   */
  public COMIClassFactoryImpl()
  {
  }

  public COMIClassFactoryImpl(GUID iid, String javaClass, String javaClassImpl, int flag)
  {
    this.m_iid = new GUID[1];
    this.m_iid[0] = iid;
    this.m_javaClass = new String[1];
    this.m_javaClass[0] = javaClass;
    this.m_javaClass_Impl = new String[1];
    this.m_javaClass_Impl[0] = javaClassImpl;

    this.m_flag = flag;
    this.m_server = null;
  }

  public COMIClassFactoryImpl(GUID iid, String javaClass, String javaClassImpl, Object server)
  {
    this.m_iid = new GUID[1];
    this.m_iid[0] = iid;
    this.m_javaClass = new String[1];
    this.m_javaClass[0] = javaClass;
    this.m_javaClass_Impl = new String[1];
    this.m_javaClass_Impl[0] = javaClassImpl;

    this.m_flag = 0;
    this.m_server = server;
  }

  public COMIClassFactoryImpl(GUID[] iid, String[] javaClass, String[] javaClassImpl, int flag)
  {
    this.m_iid = iid;
    this.m_javaClass = javaClass;
    this.m_javaClass_Impl = javaClassImpl;

    this.m_flag = flag;
    this.m_server = null;
  }

  public COMIClassFactoryImpl(GUID[] iid, String[] javaClass, String[] javaClassImpl, Object server)
  {
    this.m_iid = iid;
    this.m_javaClass = javaClass;
    this.m_javaClass_Impl = javaClassImpl;

    this.m_flag = 0;
    this.m_server = server;
  }

  public Object getServer()
  {
    return this.m_server;
  }

  /**
   * Linear scan that returns the first matching index, or -1. With duplicate GUIDs the earliest
   * entry wins.
   */
  int findClassIndex(GUID iid)
  {
    int i = 0;
    while (i < this.m_iid.length)
    {
      boolean equal = iid.isEqual(this.m_iid[i]);
      if (COMHResult.b != 0)
        return equal ? 1 : 0;
      if (equal)
        return i;
      i++;
    }

    return -1;
  }

  public int CreateInstance_Impl(int dwThis, int pUnkOuter, int riidPtr, int ppvObjectPtr)
  {
    // Fields are read from the factory stored as private data, not from this, whose arrays may be
    // unset (see the no-arg constructor used by VTable).
    COMIClassFactoryImpl factory = (COMIClassFactoryImpl)getPrivateData();

    // riidPtr points at a 16-byte GUID in native memory.
    byte[] v = Coroutine.byteArrayFromPtr(riidPtr, 16);
    GUID riid = new GUID(v);

    // The counter value is written in hex.
    trace(new StringBuffer().append(decode("")).append(Integer.toString(readCounter(), 16)).append(decode("")).append(factory).append(decode("")).append(riid).toString());

    int answer = pUnkOuter;
    if (COMHResult.b == 0)
    {
      // aggregation is not supported (CLASS_E_NOAGGREGATION)
      if (answer != 0)
      {
        return -2147221232;
      }
      // answer becomes 1 for IUnknown and 0 otherwise, and is reused as a flag below.
      answer = riid.isEqual(IUnkGUID) ? 1 : 0;
    }

    // a request for IUnknown is served by the first registered class
    int index = 0;
    if (COMHResult.b == 0) {
      if (answer == 0)
      {
        // For any other IID this gives the matching index, or -1 when none matches. For example,
        // with m_iid {A, B}, a request for B gives index 1.
        answer = factory.findClassIndex(riid);
        index = answer;
      }
    }
    else
    {
      index = answer;
    }

    if (COMHResult.b == 0) {
      // E_NOINTERFACE
      if (index == -1) {
        return -2147467262;
      }

      try
      {
        trace(new StringBuffer().append(decode("")).append(factory.m_javaClass[index]).toString());

        // The implementation class is loaded by name on every call; a missing class falls to the
        // generic catch and returns -2147467262.
        Class cls = Class.forName(factory.m_javaClass_Impl[index]);
        Object returnObject = null;

        // Looks up a declared method by its decoded name with the two cached parameter classes;
        // both caches are filled on first use.
        Method method = cls.getDeclaredMethod(decode(""), new Class[] { classString == null ? (classString = classForName(decode(""))) : classString, COMIClassFactoryImpl.classObject == null ? (COMIClassFactoryImpl.classObject = classForName(decode(""))) : COMIClassFactoryImpl.classObject });

        Object server = factory.getServer();

        // A null target means the method must be static. It receives the wrapper class name and
        // the server object and must return an Integer.
        returnObject = method.invoke(null, new Object[] { factory.m_javaClass[index], server });

        Coroutine cr = new Coroutine();
        // The value is written to the out pointer before the zero check, so a zero is stored as
        // well and then reported through the COMException caught below.
        cr.intAtPut(ppvObjectPtr, ((Integer)returnObject).intValue());

        answer = ((Integer)returnObject).intValue();
        if (COMHResult.b == 0) {
          if (answer == 0) {
            // Caught by the COMException handler below and returned as this HRESULT.
            throw new COMException(new COMHResult(COMHResult.E_UNAVAILABLE));
          }

          trace(new StringBuffer().append(decode("")).append(Integer.toString(((Integer)returnObject).intValue(), 16)).append(decode("")).append(Integer.toString(readCounter(), 16)).toString());

          return 0;
        }

        return answer;
      }
      catch (InvocationTargetException e) {
        // Exceptions from the reflected method arrive wrapped. Only when the target's class is
        // exactly the cached classCOMException is its own HRESULT returned; subclasses and other
        // throwables give -2147467262.
        Throwable t = e.getTargetException();
        COMServer.OutputDebugString(t);

        Class ca1 = t.getClass();
        if (ca1 == (classCOMException == null ? (classCOMException = classForName(decode(""))) : classCOMException))
        {
          return (int)((COMException)t).hresult().value();
        }
        return -2147467262;
      }
      catch (COMException e) {
        COMServer.OutputDebugString(e);
        return (int)e.hresult().value();
      }
      catch (Exception e) {
        e.printStackTrace();
        return -2147467262;
      }
    }

    return answer;
  }

  /**
   * Accepts lock and unlock requests without counting them and always returns 0.
   */
  public int LockServer_Impl(int fLock, int dwThis)
  {
    return 0;
  }

  public static COMVTable VTable()
  {
    try
    {
      // A template instance without entries; per-factory data travels as private data instead.
      COMIClassFactoryImpl instance = new COMIClassFactoryImpl();

      COMVTable vtab = new COMVTable();

      vtab.addMethod(instance, decode(""), 4);

      vtab.addMethod(instance, decode(""), 2);

      return vtab;
    }
    catch (Exception e) {
      // On any exception the stack trace is printed and null is returned.
      e.printStackTrace();
    }
    return null;
  }

  public String toString() {
    // Appends the array objects themselves, so their identity strings appear rather than their
    // elements.
    return new StringBuffer().append(decode("")).append(this.m_javaClass).append(decode("")).append(this.m_iid).append(decode("")).append(this.m_flag).toString();
  }

  public static COMStdUnknown BuildClassFactory(GUID iid, String javaClass, String javaClassImpl)
    throws Exception
  {
    COMStdUnknown cfactory = new COMStdUnknown();

    // Each overload differs only in single versus array entries and flag 1 versus a server object;
    // all pass the same interface IID and VTable.
    COMIClassFactoryImpl impl = new COMIClassFactoryImpl(iid, javaClass, javaClassImpl, 1);

    cfactory.BuildStdUnknown(IID(), VTable(), impl);
    return cfactory;
  }

  public static COMStdUnknown BuildClassFactory(GUID[] iid, String[] javaClass, String[] javaClassImpl)
    throws Exception
  {
    COMStdUnknown cfactory = new COMStdUnknown();

    COMIClassFactoryImpl impl = new COMIClassFactoryImpl(iid, javaClass, javaClassImpl, 1);

    cfactory.BuildStdUnknown(IID(), VTable(), impl);
    return cfactory;
  }

  public static COMStdUnknown BuildClassFactory(GUID iid, String javaClass, String javaClassImpl, Object server)
    throws Exception
  {
    COMStdUnknown cfactory = new COMStdUnknown();

    COMIClassFactoryImpl impl = new COMIClassFactoryImpl(iid, javaClass, javaClassImpl, server);

    cfactory.BuildStdUnknown(IID(), VTable(), impl);
    return cfactory;
  }

  public static COMStdUnknown BuildClassFactory(GUID[] iid, String[] javaClass, String[] javaClassImpl, Object server)
    throws Exception
  {
    COMStdUnknown cfactory = new COMStdUnknown();

    COMIClassFactoryImpl impl = new COMIClassFactoryImpl(iid, javaClass, javaClassImpl, server);

    cfactory.BuildStdUnknown(IID(), VTable(), impl);
    return cfactory;
  }

  private void trace(String msg)
  {
    // Sends msg plus a newline as a Unicode string to a native function named by decode; the
    // invoke result is ignored.
    Coroutine cr = new Coroutine(decode(""), decode(""));

    cr.addArgUnicodeString(new StringBuffer().append(msg).append("\n").toString());
    cr.invoke();
  }

  private int readCounter()
  {
    // Returns the native function's integer answer, or 0 when the invoke fails.
    Coroutine cr = new Coroutine(decode(""), decode(""));

    int value = 0;
    if (COMHResult.b == 0)
    {
      if (0 == cr.invoke())
      {
        value = cr.answerAsInteger();
        return value;
      }
    }
    return 0;
  }

  static Class classForName(String cn) {
    try {
      // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so
      // callers can use this inline without a throws clause.
      return Class.forName(cn);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

/*
 * Starts a COM apartment on a separate native thread and returns a marshalled interface stream
 * pointer for an object that a static method of targetType creates there. The calling thread runs
 * launch, which uses startApartment to build a 20-byte startup block and then waits on this
 * object. On the apartment side, OnInitialize reads that block, creates and marshals the object,
 * writes the stream pointer into launch's buffer and notifies. The error field and the monitor on
 * this object are the only state the two threads share.
 */
package com.pelririo;

import java.io.PrintStream;
import java.util.Hashtable;

public class PrivateApartment extends Apartment {
  private Class targetType;
  private Object target;
  private PrintStream out;
  private Object arg;
  private GUID guid;
  /**
   * Set by OnInitialize when creation fails and checked by launch after it wakes; a non-null value
   * makes launch rethrow it on the calling thread.
   */
  private Exception error=null;
  /**
   * Native address of this object's callback, taken in startApartment and probed again in
   * finalize.
   */
  private int callbackPtr=0;

  public PrivateApartment(Class  targetType, Object target, PrintStream out, Object arg, GUID guid) {
    this.targetType=targetType;
    this.target=target;
    this.out=out;
    this.arg=arg;
    this.guid=guid;
  }

  public PrivateApartment(Class  targetType, Object target, PrintStream out, Object arg)  {
    this.targetType=targetType;
    this.target=target;
    this.out=out;
    this.arg=arg;
    // Without an explicit guid, the stream is marshalled for the IID reported by a fresh
    // COMIUnknown.
    this.guid=new GUID((new COMIUnknown()).IID());
  }


  public synchronized boolean OnInitialize()  {
    int iqon_java = COMHResult.b;
    try	{
	new Coroutine();
	// The wParam points at the 20-byte block built in startApartment; its DWORD at offset 16 is
	// the address of launch's result buffer.
	byte[] b=Coroutine.byteArrayFromPtr(currentWParam,20);
	
	// Reflectively calls a static method of targetType that takes (Object, PrintStream, Object),
	// passing target, out and arg, and takes the native pointer of the COMStdUnknown it returns.
	int rawObject = ((COMStdUnknown)targetType.getDeclaredMethod(decode(""), new Class []{objectClass == null ? (iqon_java!=0) ? null : (objectClass=classForName(decode(""))) : objectClass,printStreamClass == null ? (iqon_java!=0) ? null : (printStreamClass=classForName(decode(""))) : printStreamClass,objectClass == null ? (iqon_java!=0) ? null : (objectClass=classForName(decode(""))) : objectClass }).invoke(null, new Object []{target,out,arg})).asNativePtr();
	int pFakeStream = (COMStdUnknown.MarshalInterThreadInterfaceInStream(guid,rawObject));
	// The raw pointer is released here, once it has been marshalled into the stream.
	COMStdUnknown.ReleaseGeneric(rawObject);
	int wmOutput = Coroutine.getDWORDAtOffset(b,16);
	// Stores the stream pointer in launch's buffer, where the waiting thread reads it after the
	// notify.
	new Coroutine().intAtPut(wmOutput,pFakeStream);
	((COMInterfaceImplementor)target).setApartment(this);
	notify();
	return true;
      }
    catch (Exception e)	{
	    if (out != null && iqon_java == 0)
		  e.printStackTrace(out);
	    else
		  e.printStackTrace(DebugPrintStream.GetDebugPrintStream());
	    // Kept so that launch, once woken, throws this failure on its own thread.
	    error=e;
	    notify();
	    return false;
      }
  }

  
  public synchronized void OnClose() {
    super.OnClose();
  }

  /**
   * Returns the stream pointer that OnInitialize wrote. Returns 0 if startup fails or the wait
   * throws, and rethrows any error that OnInitialize recorded.
   */
  public int launch() throws Exception {
    int iqon_java = COMHResult.b;
    PrintStream l=(out==null) ? ((iqon_java!=0) ? null : DebugPrintStream.GetDebugPrintStream()) : out;
    // OnInitialize is synchronized on this object too, so a notify from another thread can only
    // happen after wait() has released the monitor.
    synchronized (this) {
      // 4-byte native buffer that OnInitialize fills with the stream pointer; its address reaches
      // OnInitialize through offset 16 of the startup block.
      ExternalObject mem=new ExternalObject(new byte[4],4);
      int rc=startApartment(mem.value) ? 1 : 0;
      try {
          if (rc!=0)
              this.wait();
        }
      catch (Exception e) {
          e.printStackTrace(l);
          return 0;
        }
      if (error!=null || iqon_java!=0) {
          if (iqon_java==0)
              l.println(decode("") + error + "\n");
	      throw error;
	    }
      if (rc==0) {
          l.println(decode(""));
          return 0;
        }
      return new Coroutine().intAt(mem.value);
    }	
  }

  /**
   * Registers the window messages and the callback, then hands RunApartment a 20-byte block: the
   * callback address at 0, fixed DWORDs at 4, 8 and 12, and the result buffer address at 16.
   */
  private boolean startApartment(int pFakeStream)  {
    try	{
	    tid=GetCurrentThreadId();
	    m_msgId=RegisterWindowMessage(this.toString());
	    m_msgId2=RegisterWindowMessage(this.toString() + (decode("")));
	    table=new Hashtable();
	    this.setCallback(decode(""),4);
	    callbackPtr=this.asWin32Callback();
	    IsBadCodePtr(callbackPtr);
	    Coroutine c=new Coroutine();
	    byte[] b=new byte[20];
	    Coroutine.setDWORDAtOffset(b,callbackPtr,0);
	    Coroutine.setDWORDAtOffset(b,0,4);
	    Coroutine.setDWORDAtOffset(b,-2147483646,8);
	    Coroutine.setDWORDAtOffset(b,0,12);
	    Coroutine.setDWORDAtOffset(b,pFakeStream,16);
	    ExternalObject o=new ExternalObject(b,20);
	    tid=c.RunApartment(o.value);
	    return (COMHResult.b != 0) ? ((tid&1) != 0) : (tid != 0);
      }
    catch (Exception e)  {
        // Any failure comes back as false, and launch turns that into a 0 return.
        return false;
      }
  }

  protected void finalize() {
    DebugPrintStream.GetDebugPrintStream().println((decode("")).concat((IsBadCodePtr(callbackPtr)) + "\n"));
  }

  static Class objectClass;
  static Class printStreamClass;
  static Class classForName(String name)
  {
      try {
            return Class.forName(name);
         }
      catch (ClassNotFoundException ex)
         {
              throw new NoClassDefFoundError(ex.getMessage());
         }

   }  
 // XOR-decodes an obfuscated string literal
 private static String decode(String s){char[] c=s.toCharArray();int l=c.length;int i=0;do{int o;switch(i%5){case 0:o=127;break;case 1:o=28;break;case 2:o=101;break;case 3:o=92;break;default:o=87;break;}c[i]=(char)(c[i]^o);}while(++i<l);return new String(c);}

}

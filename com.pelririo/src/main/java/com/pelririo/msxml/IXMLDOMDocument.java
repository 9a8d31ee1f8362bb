/*
 * Wraps a COM XML document object for Java callers. Each public method packs its Java arguments
 * into a COMDispParams and calls IDispatch Invoke with a fixed dispatch ID and invoke kind. It
 * then passes the HRESULT and exception info to __J2C_Exception_Handler and converts the result
 * variant into a String, boolean, int, COMVariant or a wrapper such as IXMLDOMNode. Calls go
 * through the attached AXContainer when axcontainer is set, and otherwise through this object's
 * own Invoke. Every method first copies the static IXMLDOMNodeList.c into a local flag, and that
 * value steers routing, argument packing, cleanup and error handling for the whole call.
 */
package com.pelririo.msxml;

import com.pelririo.AXContainer;
import com.pelririo.COMDispParams;
import com.pelririo.COMExcepInfo;
import com.pelririo.COMException;
import com.pelririo.COMHResult;
import com.pelririo.COMIDispatch;
import com.pelririo.COMIUnknown;
import com.pelririo.COMVariant;
import com.pelririo.ExternalObject;
import com.pelririo.GUID;

/**
 * Extends COMIDispatch and declares no fields of its own. Invoke, setIfPtr, ifPtr, axcontainer,
 * defaultLocale and the DISPATCH_ and DISPID_ constants used below all come from COMIDispatch or
 * its ancestors.
 */
public class IXMLDOMDocument extends COMIDispatch {



  /**
   * Reports the constant 2.54, whatever object is wrapped.
   */
  public float _J2C_WIZ_VER () {
    return 2.54f;
  }

     /**
      * Turns the outcome of one Invoke into either a normal return or a thrown COMException. Every
      * wrapper method calls it right after Invoke and before reading the result variant, so a
      * failed call never reaches the conversion of v. In the local state, 1 means success, 0 means
      * the exception code, and -1 or 1 mean any other failure code.
      */
     void __J2C_Exception_Handler ( COMHResult hr, COMExcepInfo ei) throws COMException {
	  boolean flag = IXMLDOMNodeList.c;
	  int state = hr.success() ? 1 : 0;
	  // With the flag clear, a successful HRESULT returns here at once. With it set, this whole
	  // block is skipped, state stays 1 or 0, and control goes on to the throws below.
	  if (!flag) {
		if (state != 0) {
	    	return;
	    }
        else {
		  // Values below 2147614729 give -1 and values above give 1. Both lead to the same generic
		  // throw at the end, so only the match with 0 changes the outcome.
		  long k = hr.getValue();
		  // 0 marks DISP_E_EXCEPTION (0x80020009), whose details are in the exception info
		  state = k < 2147614729L ? -1 : (k == 2147614729L ? 0 : 1);
  	    }
      } 
	  // Only the exception code gets its message from ei.getDescription(), appended to the decode
	  // result, and carries ei into the exception. With the flag set, the exception built here is
	  // not thrown and the generic one below is thrown instead.
	  if (state == 0) {
          COMException e = new COMException( decode("") + ei.getDescription(),hr,ei); 
		  if (!flag) throw e;
      }
	  // This is the generic failure path. The HRESULT is printed in hexadecimal after adding 2^32
	  // to negative values, so a signed -2147467259 becomes 2147500037 and prints as 80004005 with
	  // no minus sign. No COMExcepInfo is attached here.
	  COMException e = new COMException( decode("")+Long.toString(hr.getValue()<0?hr.getValue() + 4294967296L:hr.getValue(),16),hr,null);
	  throw e;
    }
  


  /**
   * Creates a wrapper whose interface pointer is 0 and that has no container, so it stands for no
   * COM object until a pointer is set.
   */
  public IXMLDOMDocument() {
    super();
    setIfPtr(0L);
  }

  /**
   * Shares the interface pointer of s, but unlike the COMIDispatch constructor below it does not
   * copy axcontainer from s. Routing of later calls therefore depends only on this object's own
   * axcontainer.
   */
  public IXMLDOMDocument(COMIUnknown s) { super(); setIfPtr(s.ifPtr()); }
  /**
   * Takes both the interface pointer and the axcontainer from s, so a document obtained from a
   * contained control keeps routing its calls through the same container. GetownerDocument builds
   * its result through this constructor.
   */
  public IXMLDOMDocument(COMIDispatch s) {
     super(); setIfPtr(s.ifPtr()); axcontainer=s.axcontainer;
  }

  /**
   * Each GUID accessor builds a new GUID from the decode result on every call, so two calls never
   * return the same object. The static and instance forms pass identical input to decode.
   */
  public static GUID _TypeLibGUID () { return new GUID(decode("")); }
  /**
   * The type-library version reported is major 3, minor 0; both numbers are fixed and do not
   * depend on the wrapped object.
   */
  public static int _TypeLibMajorVersion () { return 3; }
  public static int _TypeLibMinorVersion () { return 0; }
  public static GUID _TypeGUID () { return new GUID(decode("")); }
  public GUID _TypeLibGUID2 () { return new GUID(decode("")); }
  public GUID _TypeGUID2 () { return new GUID(decode("")); }


  private int identity ( int in ) { int out;
      out = in;
    return out;
  }

  /**
   * Narrows the interface pointer of a node to int for COMVariant(9, ...), keeping only the low 32
   * bits of the long value. A null argument throws NullPointerException here, before any Invoke is
   * reached.
   */
  private int ifPtrValue ( COMIUnknown in ) {
    COMIUnknown xx = in;
      return ( (int) xx.ifPtr() );
  }


  /**
   * Reads the node name as a property get with dispatch ID 2 and no arguments. The steps below
   * repeat in every getter: build an empty COMDispParams, an out variant and a COMExcepInfo, route
   * the call, check the HRESULT, then convert the variant.
   */
  public String  GetnodeName () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      // The result variant starts as COMVariant(0) and is filled by Invoke. v is a second
      // reference to the same object, not a copy.
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    // Receives the COM object's error details; the handler reads its description only when the
    // HRESULT is the exception code.
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      // The cast requires axcontainer to hold an AXContainer or null; any other type throws
      // ClassCastException before the call is made.
      n=(AXContainer)axcontainer;
	  // With the flag clear, the call goes to this object's own Invoke when no container is
	  // attached and to the container's Invoke otherwise; the inner flag test is false on that
	  // path. With the flag set, the container's Invoke is used whatever n holds.
	  if (!flag) {
		if (n==null) {
          hr=Invoke(2,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(2,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(2,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(2,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          // Runs before v is read, so a failed call throws here and never reaches the string
          // conversion.
          __J2C_Exception_Handler( hr,ei);
      // Applies freeOnGC() to v before reading the BSTR; every string getter in this class does
      // the same.
      return (v.freeOnGC().asBSTR());
	
    }

	
  }





  /**
   * Property get on dispatch ID 3, the ID that SetnodeValue writes. The result variant v is handed
   * back itself, unconverted, so the caller receives whatever variant type the object stored.
   */
  public COMVariant  GetnodeValue () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(3,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(3,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(3,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(3,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v);
	
    }

	
  }





  /**
   * Property put on dispatch ID 3 with the caller's variant passed as is. No temporary is created,
   * so nothing is freed afterwards and i is left with the caller.
   */
  public void  SetnodeValue ( COMVariant i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    // IDispatch property puts must name their value argument DISPID_PROPERTYPUT, or the COM object
    // rejects the assignment. Every setter in this class adds this name before its argument.
    __nameArgs.addName(DISPID_PROPERTYPUT);
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		// The variant is added without conversion or null check, so a null i reaches addArg
		// unchanged.
		__nameArgs.addArg (i);
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(3,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(3,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(3,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(3,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
	
	
    }

	
  }






  /**
   * Property get on dispatch ID 4. asInteger() turns the returned variant into a plain int node
   * kind.
   */
  public int  GetnodeType () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(4,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(4,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(4,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(4,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ((v.asInteger()));
	
    }

	
  }




  /**
   * Property get on dispatch ID 6. The returned dispatch interface is wrapped in a new
   * IXMLDOMNode, so each call yields a fresh wrapper object even when the parent is the same.
   */
  public IXMLDOMNode  GetparentNode () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(6,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(6,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(6,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(6,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Dispatch ID 7 returns the child collection wrapped in IXMLDOMNodeList, the same wrapper that
   * selectNodes and getElementsByTagName return.
   */
  public IXMLDOMNodeList  GetchildNodes () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(7,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(7,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(7,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(7,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMNodeList (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Dispatch ID 8 reads the first child and wraps it in a new IXMLDOMNode, like the other
   * node-valued getters.
   */
  public IXMLDOMNode  GetfirstChild () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(8,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(8,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(8,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(8,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Dispatch ID 9 reads the last child; it differs from GetfirstChild only in that ID.
   */
  public IXMLDOMNode  GetlastChild () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(9,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(9,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(9,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(9,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Dispatch ID 10 reads the preceding sibling and returns it in a fresh IXMLDOMNode wrapper.
   */
  public IXMLDOMNode  GetpreviousSibling () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(10,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(10,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(10,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(10,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Dispatch ID 11 reads the following sibling; apart from the ID it matches GetpreviousSibling
   * step for step.
   */
  public IXMLDOMNode  GetnextSibling () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(11,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(11,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(11,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(11,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Dispatch ID 12. Unlike the node getters, the result is returned as a bare COMIDispatch with no
   * typed wrapper, so callers choose how to wrap it.
   */
  public COMIDispatch  Getattributes () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(12,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(12,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(12,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(12,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v.asCOMIDispatch());
	
    }

	
  }




    /**
     * Method call on dispatch ID 13 with two arguments added in order: first the new node, then
     * the caller's reference variant unchanged. The result is the node the object reports back,
     * wrapped in IXMLDOMNode.
     */
    public IXMLDOMNode insertBefore ( IXMLDOMNode i0, COMVariant i1) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=2,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		// Type 9 is VT_DISPATCH in the COM variant type codes, so the object receives the node's
		// interface pointer as narrowed by ifPtrValue. No temporary is recorded, so nothing is
		// freed after the call.
		__nameArgs.addArg (new COMVariant(9,ifPtrValue(i0)));
		__nameArgs.addArg (i1);
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(13,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(13,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(13,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(13,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Method call on dispatch ID 14. Both nodes travel as type 9 variants, the new child first and
   * the old child second, matching the order of the parameters.
   */
  public IXMLDOMNode  replaceChild ( IXMLDOMNode i0, IXMLDOMNode i1) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=2,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (new COMVariant(9,ifPtrValue(i0)));
		__nameArgs.addArg (new COMVariant(9,ifPtrValue(i1)));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(14,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(14,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(14,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(14,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Method call on dispatch ID 15 with the node to detach as its only argument; the detached node
   * comes back wrapped in a new IXMLDOMNode.
   */
  public IXMLDOMNode  removeChild ( IXMLDOMNode i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (new COMVariant(9,ifPtrValue(i)));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(15,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(15,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(15,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(15,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Method call on dispatch ID 16 with one node argument; the object's returned node, not i
   * itself, is what gets wrapped and returned.
   */
  public IXMLDOMNode  appendChild ( IXMLDOMNode i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (new COMVariant(9,ifPtrValue(i)));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(16,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(16,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(16,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(16,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Invoked as a method, not a property get, on dispatch ID 17. The variant is then read with
   * asBoolean().
   */
  public boolean  hasChildNodes () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(17,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(17,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(17,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(17,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ((v.asBoolean()));
	
    }

	
  }




  /**
   * Dispatch ID 18 is wrapped with the COMIDispatch constructor of this class. The new document
   * therefore routes through the container held by the returned dispatch.
   */
  public IXMLDOMDocument  GetownerDocument () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(18,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(18,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(18,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(18,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMDocument (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Method call on dispatch ID 19. The boolean is passed as new COMVariant(boolean), which is not
   * recorded or freed here.
   */
  public IXMLDOMNode  cloneNode ( boolean i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(19,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(19,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(19,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(19,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Property get on dispatch ID 21 returning a string through the same freeOnGC() step as
   * GetnodeName.
   */
  public String  GetnodeTypeString () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(21,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(21,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(21,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(21,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v.freeOnGC().asBSTR());
	
    }

	
  }



  /**
   * Property get on dispatch ID 24, the ID that Settext writes, so the pair reads and writes the
   * same value on the object.
   */
  public String  Gettext () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(24,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(24,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(24,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(24,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v.freeOnGC().asBSTR());
	
    }

	
  }



  /**
   * Property put on dispatch ID 24. The string becomes a temporary variant that is freed after a
   * normal return; the t array tracks which temporaries exist.
   */
  public void Settext ( String  i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    __nameArgs.addName(DISPID_PROPERTYPUT);
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		// A null string, or any string while the flag is set, is sent as a type 8 variant with
		// value 0 and is not recorded in t. A non-null string is stored in t[0], so the loop after
		// the call frees it.
		if ((flag)||(i==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(24,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(24,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(24,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(24,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
// Frees every temporary recorded in t, but only with the flag clear. Because it follows the
// exception handler, it is reached only when that handler returned normally.
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
	
	
    }

	
  }







  /**
   * Dispatch ID 22, read as a property get and converted with asBoolean().
   */
  public boolean  Getspecified () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(22,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(22,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(22,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(22,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ((v.asBoolean()));
	
    }

	
  }




  /**
   * Dispatch ID 23, wrapped in a new IXMLDOMNode like the other node getters.
   */
  public IXMLDOMNode  Getdefinition () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(23,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(23,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(23,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(23,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Dispatch ID 25 returns the raw result variant, as GetnodeValue does. SetnodeTypedValue writes
   * the same ID.
   */
  public COMVariant  GetnodeTypedValue () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(25,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(25,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(25,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(25,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v);
	
    }

	
  }




  /**
   * Property put on dispatch ID 25 passing the caller's variant directly, with no temporary and no
   * cleanup step.
   */
  public void  SetnodeTypedValue ( COMVariant i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    __nameArgs.addName(DISPID_PROPERTYPUT);
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (i);
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(25,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(25,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(25,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(25,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
	
	
    }

	
  }






  /**
   * Dispatch ID 26 is returned as a raw COMVariant, while SetdataType writes the same ID from a
   * String. The two sides are not symmetric in Java types.
   */
  public COMVariant  GetdataType () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(26,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(26,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(26,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(26,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v);
	
    }

	
  }



  /**
   * Property put on dispatch ID 26. It follows the string-argument pattern of Settext: a null or
   * flagged string is sent as a type 8 variant with value 0, and any other string is tracked in
   * t[0] and freed.
   */
  public void SetdataType ( String  i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    __nameArgs.addName(DISPID_PROPERTYPUT);
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		if ((flag)||(i==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(26,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(26,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(26,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(26,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
	
	
    }

	
  }







  /**
   * Property get on dispatch ID 27; the serialized form arrives as a BSTR and is read after
   * freeOnGC().
   */
  public String  Getxml () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(27,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(27,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(27,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(27,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v.freeOnGC().asBSTR());
	
    }

	
  }



  /**
   * Method call on dispatch ID 28. The single node argument is passed as a type 9 variant, and the
   * string result is read through freeOnGC() like the string getters.
   */
  public String  transformNode ( IXMLDOMNode i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (new COMVariant(9,ifPtrValue(i)));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(28,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(28,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(28,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(28,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v.freeOnGC().asBSTR());
	
    }

	
  }




  /**
   * Method call on dispatch ID 29 with one string argument. The temporary for that string is freed
   * before the result is wrapped in IXMLDOMNodeList.
   */
  public IXMLDOMNodeList  selectNodes ( String  i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		if ((flag)||(i==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(29,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(29,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(29,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(29,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
      // Wrapping happens after the cleanup loop, so freeing the argument temporary never touches
      // v.
      return ( new IXMLDOMNodeList (v.asCOMIDispatch()) );
	
    }

	
  }



  /**
   * Method call on dispatch ID 30. It matches selectNodes except for the ID and the IXMLDOMNode
   * wrapper on the result.
   */
  public IXMLDOMNode  selectSingleNode ( String  i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		if ((flag)||(i==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(30,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(30,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(30,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(30,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }



  /**
   * Property get on dispatch ID 31 with a boolean result.
   */
  public boolean  Getparsed () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(31,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(31,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(31,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(31,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ((v.asBoolean()));
	
    }

	
  }




  /**
   * Property get on dispatch ID 32, returned as a String via freeOnGC().
   */
  public String  GetnamespaceURI () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(32,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(32,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(32,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(32,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v.freeOnGC().asBSTR());
	
    }

	
  }




  /**
   * Property get on dispatch ID 33, following the same string-result steps as GetnamespaceURI.
   */
  public String  Getprefix () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(33,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(33,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(33,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(33,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v.freeOnGC().asBSTR());
	
    }

	
  }




  /**
   * Property get on dispatch ID 34, also a string result read through freeOnGC().
   */
  public String  GetbaseName () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(34,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(34,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(34,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(34,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v.freeOnGC().asBSTR());
	
    }

	
  }



  /**
   * Method call on dispatch ID 35 with a node and a caller variant, added in that order. The
   * result variant is filled but never read, so the method returns nothing.
   */
  public void  transformNodeToObject ( IXMLDOMNode i0, COMVariant i1) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=2,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (new COMVariant(9,ifPtrValue(i0)));
		__nameArgs.addArg (i1);
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(35,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(35,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(35,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(35,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
	
	
    }

	
  }






  /**
   * Dispatch ID 38 is returned as a bare COMIDispatch with no typed wrapper.
   */
  public COMIDispatch  Getdoctype () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(38,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(38,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(38,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(38,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v.asCOMIDispatch());
	
    }

	
  }




  /**
   * Dispatch ID 39, likewise returned as a bare COMIDispatch.
   */
  public COMIDispatch  Getimplementation () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(39,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(39,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(39,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(39,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v.asCOMIDispatch());
	
    }

	
  }




  /**
   * Property get on dispatch ID 40, which SetRefdocumentElement assigns. The element comes back
   * untyped as COMIDispatch.
   */
  public COMIDispatch  GetdocumentElement () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(40,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(40,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(40,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(40,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v.asCOMIDispatch());
	
    }

	
  }



  /**
   * Assigns dispatch ID 40 with DISPATCH_PROPERTYPUTREF, the by-reference form of put used for
   * object values. The argument is still named DISPID_PROPERTYPUT, and the element travels as a
   * type 9 variant from its interface pointer.
   */
  public void SetRefdocumentElement ( COMIDispatch i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    __nameArgs.addName(DISPID_PROPERTYPUT);
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (new COMVariant(9,ifPtrValue(i)));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(40,defaultLocale,DISPATCH_PROPERTYPUTREF,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(40,defaultLocale,DISPATCH_PROPERTYPUTREF,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(40,defaultLocale,DISPATCH_PROPERTYPUTREF,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(40,defaultLocale,DISPATCH_PROPERTYPUTREF,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
	
	
    }

	
  }






  /**
   * Method call on dispatch ID 41 with the tag name as a tracked string temporary. The new element
   * comes back as a bare COMIDispatch after the temporary is freed.
   */
  public COMIDispatch  createElement ( String  i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		if ((flag)||(i==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(41,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(41,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(41,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(41,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
      return (v.asCOMIDispatch());
	
    }

	
  }



  /**
   * Method call on dispatch ID 42 with no arguments, so there is no temporary to free.
   */
  public COMIDispatch  createDocumentFragment () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(42,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(42,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(42,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(42,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v.asCOMIDispatch());
	
    }

	
  }




  /**
   * Method call on dispatch ID 43. The text is passed and freed by the same string steps as
   * createElement.
   */
  public COMIDispatch  createTextNode ( String  i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		if ((flag)||(i==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(43,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(43,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(43,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(43,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
      return (v.asCOMIDispatch());
	
    }

	
  }



  /**
   * Method call on dispatch ID 44, built exactly like createTextNode apart from the ID.
   */
  public COMIDispatch  createComment ( String  i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		if ((flag)||(i==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(44,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(44,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(44,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(44,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
      return (v.asCOMIDispatch());
	
    }

	
  }



  /**
   * Method call on dispatch ID 45 with one tracked string argument and a COMIDispatch result.
   */
  public COMIDispatch  createCDATASection ( String  i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		if ((flag)||(i==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(45,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(45,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(45,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(45,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
      return (v.asCOMIDispatch());
	
    }

	
  }



  /**
   * Method call on dispatch ID 46 with two string arguments, so t has two slots and the cleanup
   * loop runs twice.
   */
  public COMIDispatch  createProcessingInstruction ( String  i0, String  i1) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=2,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		// Each string is tested for null on its own. For example, if i0 is null and i1 is not,
		// only t[1] is filled and only that temporary is freed.
		if ((flag)||(i0==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i0));
		if ((flag)||(i1==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[1]=new COMVariant(i1));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(46,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(46,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(46,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(46,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
      // The result is taken from v only after both string temporaries are freed. The shared static
      // below is then written from the local flag read at entry, not from a fresh read of
      // IXMLDOMNodeList.c.
      COMIDispatch dispatch = v.asCOMIDispatch();
      // flips the shared flag while the counter in COMIUnknown is set
      if (COMIUnknown.b != 0) IXMLDOMNodeList.c = !flag;
			return (dispatch);
	
	
    }

	
  }



  /**
   * Method call on dispatch ID 47 taking the attribute name as a tracked string and returning a
   * bare COMIDispatch.
   */
  public COMIDispatch  createAttribute ( String  i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		if ((flag)||(i==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(47,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(47,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(47,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(47,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
      return (v.asCOMIDispatch());
	
    }

	
  }



    /**
     * Method call on dispatch ID 49, following the same one-string pattern as createAttribute.
     */
    public COMIDispatch  createEntityReference ( String  i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		if ((flag)||(i==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(49,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(49,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(49,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(49,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
      return (v.asCOMIDispatch());
	
    }

	
  }



  /**
   * Method call on dispatch ID 50. The result is wrapped in IXMLDOMNodeList after the name
   * temporary is freed.
   */
  public IXMLDOMNodeList  getElementsByTagName ( String  i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		if ((flag)||(i==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(50,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(50,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(50,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(50,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
      return ( new IXMLDOMNodeList (v.asCOMIDispatch()) );
	
    }

	
  }



  /**
   * Method call on dispatch ID 54 with three arguments: the caller's variant, then two strings.
   * Only the string slots t[1] and t[2] can hold temporaries to free.
   */
  public IXMLDOMNode  createNode ( COMVariant i0, String  i1, String  i2) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=3,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMVariant[] t=new COMVariant [count];
	// With the flag set, the t slots are not cleared and the static COMIUnknown.b is increased by
	// one instead. createProcessingInstruction later tests that same static.
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	} else COMIUnknown.b++;
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		// i0 is added unchanged and never stored in t, so t[0] stays null and the cleanup loop
		// skips it.
		__nameArgs.addArg (i0);
		if ((flag)||(i1==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[1]=new COMVariant(i1));
		if ((flag)||(i2==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[2]=new COMVariant(i2));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(54,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(54,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(54,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(54,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }



  /**
   * Method call on dispatch ID 56 with the id string as a tracked temporary; the match comes back
   * wrapped in IXMLDOMNode.
   */
  public IXMLDOMNode  nodeFromID ( String  i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		if ((flag)||(i==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(56,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(56,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(56,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(56,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
      return ( new IXMLDOMNode (v.asCOMIDispatch()) );
	
    }

	
  }



    /**
     * Method call on dispatch ID 58 passing the caller's source variant as is. The outcome is read
     * from the result variant as a boolean after the handler has passed.
     */
    public boolean load ( COMVariant i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (i);
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(58,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(58,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(58,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(58,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ((v.asBoolean()));
	
    }

	
  }




  /**
   * Property get with the negative dispatch ID -525, the one ID in this class outside the positive
   * range. The value is read with asInteger().
   */
  public int  GetreadyState () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(-525,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(-525,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(-525,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(-525,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ((v.asInteger()));
	
    }

	
  }




  /**
   * Property get on dispatch ID 59, wrapped in IXMLDOMParseError rather than returned as a bare
   * dispatch.
   */
  public IXMLDOMParseError  GetparseError () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(59,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(59,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(59,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(59,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ( new IXMLDOMParseError (v.asCOMIDispatch()) );
	
    }

	
  }




  /**
   * Property get on dispatch ID 60 with a string result read via freeOnGC().
   */
  public String  Geturl () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(60,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(60,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(60,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(60,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return (v.freeOnGC().asBSTR());
	
    }

	
  }



  /**
   * Property get on dispatch ID 61, the ID that Setasync writes.
   */
  public boolean  Getasync () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(61,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(61,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(61,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(61,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ((v.asBoolean()));
	
    }

	
  }



  /**
   * Property put on dispatch ID 61. The boolean becomes a new COMVariant that is neither tracked
   * in t nor freed here.
   */
  public void Setasync ( boolean i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    __nameArgs.addName(DISPID_PROPERTYPUT);
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(61,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(61,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(61,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(61,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
	
	
    }

	
  }






    /**
     * Method call on dispatch ID 62 with no arguments. The result variant is ignored, so only the
     * HRESULT check matters.
     */
    public void abort () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(62,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(62,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(62,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(62,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
	
	
    }

	
  }







  /**
   * Method call on dispatch ID 63. The XML text is a tracked string temporary, freed before the
   * boolean result is read from v.
   */
  public boolean  loadXML ( String  i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMVariant[] t=new COMVariant [count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              t[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
    ExternalObject[] o=new ExternalObject[count];
	idx=0;
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		if ((flag)||(i==null)) __nameArgs.addArg (new COMVariant(8,0)); else __nameArgs.addArg (t[0]=new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(63,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(63,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(63,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(63,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
if (!flag) { 
	for (idx=0;idx<count;){
		if (t[idx]!=null) t[idx].free(); 
		if (flag) break;
	    idx++;
	}
};
      return ((v.asBoolean()));
	
    }

	
  }



    /**
     * Method call on dispatch ID 64 passing the caller's destination variant unchanged; nothing is
     * returned and nothing is freed.
     */
    public void save ( COMVariant i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (i);
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(64,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(64,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(64,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(64,defaultLocale,DISPATCH_METHOD,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
	
	
    }

	
  }






  /**
   * Property get on dispatch ID 65 with a boolean result; SetvalidateOnParse writes the same ID.
   */
  public boolean  GetvalidateOnParse () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(65,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(65,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(65,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(65,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ((v.asBoolean()));
	
    }

	
  }



  /**
   * Property put on dispatch ID 65 with the boolean wrapped in a new COMVariant, following the
   * same steps as Setasync.
   */
  public void SetvalidateOnParse ( boolean i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    __nameArgs.addName(DISPID_PROPERTYPUT);
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(65,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(65,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(65,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(65,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
	
	
    }

	
  }






  /**
   * Property get on dispatch ID 66, read as a boolean.
   */
  public boolean  GetresolveExternals () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(66,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(66,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(66,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(66,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ((v.asBoolean()));
	
    }

	
  }



  /**
   * Property put on dispatch ID 66. It differs from SetvalidateOnParse only in its ID.
   */
  public void SetresolveExternals ( boolean i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    __nameArgs.addName(DISPID_PROPERTYPUT);
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(66,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(66,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(66,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(66,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
	
	
    }

	
  }






  /**
   * Property get on dispatch ID 67, read as a boolean.
   */
  public boolean  GetpreserveWhiteSpace () throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(67,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(67,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(67,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(67,defaultLocale,DISPATCH_PROPERTYGET,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
      return ((v.asBoolean()));
	
    }

	
  }



  /**
   * Property put on dispatch ID 67 with the boolean packed as a new COMVariant.
   */
  public void SetpreserveWhiteSpace ( boolean i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    __nameArgs.addName(DISPID_PROPERTYPUT);
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (new COMVariant(i));
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(67,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(67,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(67,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(67,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
	
	
    }

	
  }






    /**
     * Property put on dispatch ID 68 with the caller's variant passed directly. No matching getter
     * exists in this class.
     */
    public void Setonreadystatechange ( COMVariant i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    __nameArgs.addName(DISPID_PROPERTYPUT);
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (i);
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(68,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(68,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(68,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(68,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
	
	
    }

	
  }






    /**
     * Property put on dispatch ID 69, built the same way as Setonreadystatechange.
     */
    public void Setondataavailable ( COMVariant i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    __nameArgs.addName(DISPID_PROPERTYPUT);
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (i);
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(69,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(69,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(69,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(69,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
	
	
    }

	
  }






    /**
     * Property put on dispatch ID 70, the highest positive ID this class uses, passing the
     * caller's variant unchanged.
     */
    public void Setontransformnode ( COMVariant i) throws COMException {
boolean flag = IXMLDOMNodeList.c;
    { int count=1,idx=0; COMDispParams __nameArgs = new COMDispParams(); 
      COMVariant v0 = new COMVariant(0);
    COMVariant v=v0;
    __nameArgs.addName(DISPID_PROPERTYPUT);
    ExternalObject[] o=new ExternalObject[count];
	if (!flag) {
		if (true) {
	     for (;idx<count;){
              o[idx]=null;
              if (flag) break;
	          idx++;
	        } 
           }
	}
		__nameArgs.addArg (i);
    COMExcepInfo ei=new COMExcepInfo();
	  COMHResult hr ;
      AXContainer n;
      n=(AXContainer)axcontainer;
	  if (!flag) {
		if (n==null) {
          hr=Invoke(70,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
		  if (flag)  hr=n.Invoke(70,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
  	    }
        else hr=n.Invoke(70,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
      }
      else hr=n.Invoke(70,defaultLocale,DISPATCH_PROPERTYPUT,
            __nameArgs,v,ei);  
          __J2C_Exception_Handler( hr,ei);
	
	
    }

	
  }





    // XORs every character with a repeating five-value key
    private static String decode(String s) {
        // Works on a copy of the characters from toCharArray(), so s itself is left unchanged.
        char[] ch = s.toCharArray();
		int length = ch.length;
		int i = 0;
		// The length test keeps the do-while from touching ch[0] when the input has no characters.
		if (length > 0) do {
			int key;
			// The key index repeats every five characters. For example, index 7 gives 7 % 5 = 2,
			// the same key as index 2.
			switch (i % 5) {
				case 0: key = 118; break;
				case 1: key = 50; break;
				case 2: key = 82; break;
				case 3: key = 101; break;
				default: key = 67; break;
			}
			// XOR with the same key is its own inverse, so decoding a result a second time gives
			// back the original characters.
			ch[i] = (char) (ch[i] ^ key);
			i++;
		} while (i < length);
		return new String(ch);
    }

}

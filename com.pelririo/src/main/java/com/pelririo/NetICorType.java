/*
 * Wraps a type object reached through the interface pointer and exposes its names, its boolean
 * traits and its member lists. Name getters go through _GetBSTR and trait checks through _Is, each
 * bound to one fixed slot. The list methods share one pattern: call a slot that returns a safe
 * array pointer, convert it to COMIUnknown elements, create an empty wrapper of the wanted kind
 * for each and fill it through QueryInterface, then destroy the array. GetProperty instead passes
 * a name as a string and wraps the single pointer it gets back. Apart from Default, the
 * BindingFlags constants are distinct powers of two, so they combine with bitwise OR; for example
 * Instance | Public gives 4 + 16 = 20.
 */
package com.pelririo;

public class NetICorType extends NetICorObject
{
	public final String IID() { return decode(""); }
	
  /**
   * Default is 0, so OR-ing it into a mask changes nothing.
   */
  public static final int BindingFlags_Default = 0;



  public static final int BindingFlags_IgnoreCase = 1;



  public static final int BindingFlags_DeclaredOnly = 2;



  public static final int BindingFlags_Instance = 4;



  public static final int BindingFlags_Static = 8;



  public static final int BindingFlags_Public = 16;



  public static final int BindingFlags_NonPublic = 32;



  public static final int BindingFlags_FlattenHierarchy = 64;



  public static final int BindingFlags_InvokeMethod = 256;



  public static final int BindingFlags_CreateInstance = 512;



  public static final int BindingFlags_GetField = 1024;



  public static final int BindingFlags_SetField = 2048;



  public static final int BindingFlags_GetProperty = 4096;



  public static final int BindingFlags_SetProperty = 8192;



  public static final int BindingFlags_PutDispProperty = 16384;



  public static final int BindingFlags_PutRefDispProperty = 32768;



  /**
   * Values skip from 64 to 256 and from 262144 to 16777216, so no two flags share a bit.
   */
  public static final int BindingFlags_ExactBinding = 65536;




  public static final int BindingFlags_SuppressChangeType = 131072;



  public static final int BindingFlags_OptionalParamBinding = 262144;



  public static final int BindingFlags_IgnoreReturn = 16777216;


  /**
   * The three name getters use slots 22 to 24 and each returns the string written by the call.
   */
  public String GetFullName() throws COMException
  {
    return _GetBSTR(22, decode(""));
  }
  
  /**
   * Creates a wrapper with no interface pointer; the list and lookup methods set it afterwards
   * through QueryInterface or setIfPtr.
   */
  public NetICorType()
  {
    super();
  }
  
  public String GetNamespace() throws COMException
  {
    return _GetBSTR(23, decode(""));
  }
  
  public String GetAssemblyQualifiedName()
    throws COMException
  {
    return _GetBSTR(24, decode(""));
  }
  
  public boolean IsPublic() throws COMException
  {
    return _Is(84, decode(""));
  }
  
  /**
   * The trait checks from here through IsMarshalByRef use consecutive slots 94 to 113, one per
   * method, and all follow _Is's rule that any nonzero output is true.
   */
  public boolean IsClass() throws COMException
  {
    return _Is(94, decode(""));
  }
  
  public boolean IsInterface()
    throws COMException
  {
    return _Is(95, decode(""));
  }
  
  public boolean IsValueType()
    throws COMException
  {
    return _Is(96, decode(""));
  }
  
  public boolean IsAbstract() throws COMException
  {
    return _Is(97, decode(""));
  }
  
  public boolean IsSealed() throws COMException
  {
    return _Is(98, decode(""));
  }
  
  public boolean IsEnum() throws COMException
  {
    return _Is(99, decode(""));
  }
  
  public boolean IsSpecialName()
    throws COMException
  {
    return _Is(100, decode(""));
  }
  
  public boolean IsImport() throws COMException
  {
    return _Is(101, decode(""));
  }
  
  public boolean IsSerializable()
    throws COMException
  {
    return _Is(102, decode(""));
  }
  
  public boolean IsAnsiClass() throws COMException
  {
    return _Is(103, decode(""));
  }
  
  public boolean IsUnicodeClass()
    throws COMException
  {
    return _Is(104, decode(""));
  }
  
  public boolean IsAutoClass() throws COMException
  {
    return _Is(105, decode(""));
  }
  
  public boolean IsArray() throws COMException
  {
    return _Is(106, decode(""));
  }
  
  public boolean IsByRef() throws COMException
  {
    return _Is(107, decode(""));
  }
  
  public boolean IsPointer() throws COMException
  {
    return _Is(108, decode(""));
  }
  
  public boolean IsPrimitive() throws COMException
  {
    return _Is(109, decode(""));
  }
  
  public boolean IsCOMObject()
    throws COMException
  {
    return _Is(110, decode(""));
  }
  
  public boolean HasElementType()
    throws COMException
  {
    return _Is(111, decode(""));
  }
  
  public boolean IsContextful()
    throws COMException
  {
    return _Is(112, decode(""));
  }
  
  public boolean IsMarshalByRef()
    throws COMException
  {
    return _Is(113, decode(""));
  }
  

  /**
   * Returns one NetICorMethodInfo per element of the safe array from slot 67; an empty array gives
   * a zero-length result.
   */
  public NetICorMethodInfo[] GetMethods()
    throws COMException, Exception
  {
    Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 67);
    coroutine.addArg(new byte[4]);
    int cic = coroutine.invoke();
    if (0 != cic) {
      throw new COMException(decode("") + coroutine.lastError(), new COMHResult(), null);
    }
    COMHResult comHresult = new COMHResult(coroutine.answerAsInteger());
    if (!comHresult.success()) {
      throw new COMException(decode(""), comHresult, null);
    }
    int resultArrPtr = coroutine.intFromParameterAt(1);
    
    COMSafeArray comSafeArray = new COMSafeArray(resultArrPtr);
    // The cast requires AsArray to yield a COMIUnknown[]; any other array type fails with
    // ClassCastException before any wrapper is made.
    COMIUnknown[] objArr = (COMIUnknown[]) comSafeArray.AsArray();
    NetICorMethodInfo[] retVal = new NetICorMethodInfo[0];
    if (objArr.length == 0) {
      return retVal;
    }
    retVal = new NetICorMethodInfo[objArr.length];
    int i = 0;
    
    while (i < objArr.length) {
      retVal[i] = new NetICorMethodInfo();
      // The new wrapper is passed to QueryInterface on the array element; the wrapper starts
      // without a pointer of its own.
      objArr[i].QueryInterface(retVal[i]);
      i++; }
    // The array is destroyed only after every element has been queried into its wrapper, since the
    // elements come from it.
    comSafeArray.Destroy();
    return retVal;
  }



	/**
	 * Same flow as GetMethods, using slot 61 and NetICorConstructorInfo wrappers.
	 */
	public NetICorConstructorInfo[] GetConstructors() throws COMException, Exception {

  		Coroutine coroutine  = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 61);
  		coroutine.addArg(new byte[4]);

  		int cic;
		if( 0 != ( cic  = coroutine.invoke() ) ) {
			throw new COMException( decode("") + coroutine.lastError(), new COMHResult(), null);
		} else {
			COMHResult comHresult = new COMHResult(coroutine.answerAsInteger());
			if ( !comHresult.success() ) {
				throw new COMException( decode(""), comHresult, null);
			}
			int resultArrPtr = coroutine.intFromParameterAt(1);

			COMSafeArray comSafeArray = new COMSafeArray(resultArrPtr);
			COMIUnknown[] objArr = (COMIUnknown[])comSafeArray.AsArray();
			NetICorConstructorInfo[] retVal = new NetICorConstructorInfo[0];

			if (objArr.length == 0)
				return retVal;

			retVal = new NetICorConstructorInfo[objArr.length];
			int i = 0;

			while(i < objArr.length) {
				retVal[i] = new NetICorConstructorInfo();
				objArr[i].QueryInterface( (COMIUnknown)retVal[i] );
				i++;
			}

			comSafeArray.Destroy();

			return retVal;
		}
	}


  /**
   * Same flow as GetMethods with slot 77, producing NetICorPropertyInfo wrappers that support
   * IsCanRead, IsCanWrite and GetValue.
   */
  public NetICorPropertyInfo[] GetProperties() throws COMException, Exception {
    Coroutine coroutine  = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 77);
    coroutine.addArg(new byte[4]);
    int cic;
    if( 0 != ( cic = coroutine.invoke() ) ) {
      throw new COMException( decode("") + coroutine.lastError(), new COMHResult(), null);
    } else {
      COMHResult comHresult = new COMHResult(coroutine.answerAsInteger());
      if (!comHresult.success())
    	  throw new COMException( decode(""), comHresult, null);
    
      int resultArrPtr = coroutine.intFromParameterAt(1);
      COMSafeArray comSafeArray = new COMSafeArray(resultArrPtr);
      COMIUnknown[] objArr = (COMIUnknown[])comSafeArray.AsArray();
      NetICorPropertyInfo[] retVal = new NetICorPropertyInfo[0];
      if (objArr.length == 0)
        return retVal;
      
      retVal = new NetICorPropertyInfo[objArr.length];
      int i = 0;
      while (i < objArr.length)
      {
        retVal[i] = new NetICorPropertyInfo();
        objArr[i].QueryInterface( (COMIUnknown) retVal[i]);
        i++; 
      }
      comSafeArray.Destroy();
      return retVal;
    }
  }


	public void GetFields() throws COMException, Exception {
	}


	/**
	 * Looks up one property by name at slot 76: the name goes in as a BSTR pointer, and the
	 * property pointer comes back in the second argument, read at parameter index 2.
	 */
	public NetICorPropertyInfo GetProperty( String name ) throws COMException {

		  Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 76);

		  // The BSTR is built from name and marked with freeOnGC before its pointer is taken as
		  // the first argument.
		  coroutine.addArg(new COMBSTR(name).freeOnGC().asPtr());
		  coroutine.addArg(new byte[4]);

		  int cic;
		  if( 0 != ( cic = coroutine.invoke() ) )
			  throw new COMException( this.getClass().getName() + decode("") + coroutine.lastError(), new COMHResult(), null );

		  COMHResult comHresult = new COMHResult(coroutine.answerAsInteger());
		  if ( !comHresult.success() )
			  throw new COMException( this.getClass().getName() + decode(""), comHresult, null );

		  // Unlike the list methods, the pointer is set directly through setIfPtr without
		  // QueryInterface; error messages here start with the runtime class name.
		  NetICorPropertyInfo retVal = new NetICorPropertyInfo();
		  retVal.setIfPtr( coroutine.intFromParameterAt(2) );

		  return retVal;
	}

	// Reverses the XOR scrambling applied to the string literals of this class.
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 56; break;
				case 1: key = 39; break;
				case 2: key = 78; break;
				case 3: key = 113; break;
				default: key = 97; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}

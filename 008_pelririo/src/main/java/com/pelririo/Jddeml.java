package com.pelririo;

/**
*	Jddeml - JDDE Helper Class.
*
*	@note Usage: <br>
*		DDE Client:<br>
*		1. Create the object.<br>
*		2. Set the service and topic (if needed).<br>
*		3. Call ddeTransact(), ddePoke(), ddeExecute() etc.<br>
*		4. Extract the results from the data member variable.<br>
*		<p>
*		DDE Server:<br>
*		1. Create the object.<br>
*		2. Set the service and topic (if needed).<br>
*		3. Call ddeStartService().<br>
*		<p>
*		Transaction types:<br>
*		-  XTYP_REQUEST - request transaction. Retrieves data of the given format from the server.<br>
*		-  XTYP_POKE - Poke transaction. Sends data of the given format to the server.<br>
*		-  XTYP_EXECUTE - an execute transaction. Sends a command string to the application or service.<br>
*		<p>
*		Data Formats:<br>
*		-  CF_TEXT - standard zero-delimited text<br>
*		-  Use ddeRegisterClipboardFormat() to define your own.<br>
*/
public class Jddeml 
	{
	/** See ddeTransact() member function */
	public static final int XTYP_REQUEST = 0x00000003;
	/** See ddeTransact() member function */
	public static final int XTYP_EXECUTE = 0x00000002;
	/** See ddeTransact() member function */
	public static final int XTYP_POKE = 0x00000001;
	/** Advise loop start transaction type */
	public static final int XTYP_ADVSTART = 0x00000004;
	/** Advise loop stop transaction type */
	public static final int XTYP_ADVSTOP = 0x00000005;
	/** Advise request transaction type */
	public static final int XTYP_ADVREQ = 0x00000006;
	/** Advise data transaction type */
	public static final int XTYP_ADVDATA = 0x00000007;
	/** Connection confirmation transaction type */
	public static final int XTYP_CONNECT_CONFIRM = 0x000000a;
	/** Disconnect transaction type */
	public static final int XTYP_DISCONNECT = 0x0000000b;
	/** Zero-delimited text data format */
	public static final int CF_TEXT = 1;
	
	/** Service name */
	protected String ServiceName;

	/** Topic name */
	protected String TopicName;
 
	/** Transaction type of the last request received by ddeWait() */
	protected int transactionType;
 
	/** Next data format */
	protected int uFmt;

	/** The next XTYP_POKE, XTYP_REQUEST, or XTYP_EXECUTE item. */
	protected String item;

	/**	The next XTYP_POKE, XTYP_REQUEST, or XTYP_EXECUTE topic. */
	protected String topic;

	/**	The data from the last DDE transaction. */
	protected byte[] data;

	/**	The length of the data. */
	protected int dataSize;

	/**	The handle of the current DDE transaction conversation started by a DDE server.	*/
	protected int hconv;
	
	/**	Handle of the native DDE object (service, advise loop or client connection).	*/
	protected int ddeobj;
	
					   
	/**
	*	Constructor
	*/
	public Jddeml()
		{
			// These names are what ddeStartService() uses unless they are changed first.
			ServiceName = new String("Java");
			TopicName = new String("Coffee");
			ddeobj = 0;
		}

	/**
	*	Constructor
	*	@param service - service name
	*	@param topic - topic name
	*/
	public Jddeml(String service, String topic)
		{
			ServiceName = service;
			TopicName = topic;
			// ddeobj stays 0 until a service, advise loop or connection is started. Calls made
			// before then pass 0 as the handle.
			ddeobj = 0;
		}
	
	/**
	*	ddeServiceName( ServiceName ):
	*
	*	set the service name used by ddeStartService().
	* 	@param service - service name
	*/
	public void ddeServiceName(String service)
		{
			// The name is read only when ddeStartService() is called.
			ServiceName = service;
		}

	/**
	*	ddeTopicName( TopicName ):
	*
	* set the topic name used by ddeStartService().
	* @param topic - name of topic
	*/
	public void ddeTopicName(String topic)
		{
			TopicName = topic;
		}
 
	/**
	*	TransactionType() - Return the tranaction type, XTYP_xxxx
	*	@returns value see list below 
	*	These are valid DDE transaction type flags:<br>
	*	XTYP_ADVDATA - Sends data from the server to the client.<br>
	*	XTYP_ADVSTART - Starts an advise loop from a client.<br>
	*	XTYP_ADVSTOP - Ends an advise loop from a client.<br>
	*	XTYP_CONNECT_CONFIRM - Connection made confirmation.<br>
	*	XTYP_DISCONNECT - Disconnect confirmation.<br>
	*	XTYP_EXECUTE - Executes a command string.<br>
	*	XTYP_POKE - Send unsolicited data to the server.<br>
	*	XTYP_REQUEST - Requests data from server.<br>
	*/
	public int TransactionType()
		{
			return transactionType;
		}

	/**
	*	DataFormatRequested() - Return the requested data format
	*	@returns value see list below 
	*	CF_TEXT - Zero separated text.
	*/
	public int DataFormatRequested()
		{
			return uFmt;
		}

	/**
	*	@return Return the size of returned data.
	*/
	public int DataSize()
		{
			return dataSize;
		}

	/**
	*	@return Return the Item sent to us
	*	The item sent to us with the next
	*		 XTYP_POKE, XTYP_REQUEST, or XTYP_EXECUTE transaction from a client application.
	*/
	public String Item()
		{
			return item;
		}

	/**
	*	@return Return the Topic sent to us
	*	The topic sent to us with the next
	*		 XTYP_POKE, XTYP_REQUEST, or XTYP_EXECUTE transaction from a client application.
	*/
	public String Topic()
		{
			return topic;
		}

	/**
	*	Returns the data from the last DDE transaction.
	*
	*		Obviously, for some types of transactions, there is no
	* data returned. You use DataSize() to determine how big the
	* data is, and DataFormatRequested() for the format the data is in.
	*		Typically, the format will be CF_TEXT, which is
	* zero delimited text data.
	*/
	public byte[] Data()
		{
			return data;
		}

	/**
	*	@return The handle of the current DDE transaction conversation started by a DDE server.
	*/
	public int ddeConvHandle()
		{
			return hconv;
		}

	/**
	*	ddePoke - transact data to server.
	* 	@param szServiceName - Service Name
	* 	@param szTopicName - Topic Name
	* 	@param szItemName - Item Name
	* 	@param lpData - pointer to data
	* 	@param iDataSize - size of data
	* 	@param timeOut - time out in millis
	*/
	public int ddePoke(String szServiceName, String szTopicName, String szItemName,
						  byte[] lpData, int iDataSize, int timeOut)
		{
			return ddeTransact(szServiceName, szTopicName, szItemName, lpData, iDataSize, XTYP_POKE, timeOut);
		}

	/**
	*	ddeExecute - Send the command szCommand to the server.
	* 	@param szServiceName - Service Name
	* 	@param szTopicName - Topic Name
	* 	@param szCommand - Command
	* 	@param timeOut - time out in millis
	*/
	public int ddeExecute(String szServiceName, String szTopicName,
							 String szCommand, int timeOut)
		{
		 int cbData;
		
			cbData = szCommand.length();
			
			// One extra byte holds the terminating zero, so "open" becomes 5 bytes with a count of
			// 5.
			byte[] bData = new byte[cbData + 1];
			// This getBytes overload keeps only the low eight bits of each char, so characters
			// above 0xFF do not survive.
			szCommand.getBytes( 0, cbData, bData, 0);
			bData[ cbData] = (byte)0;
			// Execute carries no item, so a single space is passed in its place.
			return ddeTransact(szServiceName, szTopicName, new String(" "), bData, cbData+1, XTYP_EXECUTE, timeOut);
		}

	/**
	*	ddeRequest - Request data from the server.
	* 	@param szServiceName - Service Name
	* 	@param szTopicName - Topic Name
	* 	@param szItemName - Item Name
	* 	@param timeOut - time out in millis
	*	@return error code ( DDEMLTransact(...) ), -1 if the call failed
	*/
	public int ddeRequest(String szServiceName, String szTopicName,
							 String szItemName, int timeOut)
		{
			Coroutine DDE = new Coroutine( "JDDE", "DDEMLTransact");
			DDE.addArg( szServiceName);
			DDE.addArg( szTopicName);
			DDE.addArg( szItemName);
			DDE.addArg( 0); // lpdata
			DDE.addArg( 0); // dwCount
			// 3 is XTYP_REQUEST. Results are read back by slot position, so the argument order
			// must stay as in ddeTransact.
			DDE.addArg( 3); // wType  XTYP_REQUEST
			DDE.addArg( timeOut); 
			DDE.addArg( new byte[4], 4); // lpdwResult
			DDE.addArg( new byte[4], 4); // data size
			
			// call the DDE method.
			
			if(DDE.invoke() != 0) return -1;
			
			// retrieve the return codes from the DDE.
			int iret=DDE.intFromParameterAt(7);
			// Slots count from zero in the order the args were added: 7 is lpdwResult and 8 is the
			// size. A non-zero result is returned as is, and data and dataSize are left unchanged.
			if (iret != 0) return iret;

			int sizeData = DDE.intFromParameterAt( 8);	// size of data	returned
			
			if ( sizeData == 0 ) 
				{
					data = null;
				}
			else
				{
					// The bytes are taken before ddeFreeMem releases the native buffer named by
					// the answer. This order must be kept.
					data = DDE.answerAsBytes( sizeData);
					// free the dde memory.
					ddeFreeMem( DDE.answerAsInteger());
				}
			DDE.freeArg();
			dataSize = sizeData;
			return 0;
		}

	/**
	*	ddeTransact
	* 	@param szServiceName - Service Name
	* 	@param szTopicName - Topic Name
	* 	@param szItemName - Item Name
	* 	@param lpData - pointer to data
	* 	@param iDataSize - size of data
	* 	@param iType - Transfer Type (XTYP_POKE or XTYP_REQUEST or XTYP_EXECUTE)
	* 	@param timeOut - time out in millis
	*	@return error code ( DDEMLTransact(...) ), -1 if the call failed
	* 	Send data to a DDE server.
	*	The syntax for ddeTransact is very similar to SendMessage, as it allows you to
	*	make data requests to, send data to or execute a command on a DDE server.
	*/
	public int ddeTransact(String szServiceName, String szTopicName,
							  String szItemName, byte[] lpData, int iDataSize, int iType, int timeOut)
		{
			Coroutine DDE = new Coroutine( "JDDE", "DDEMLTransact");
			DDE.addArg( szServiceName);
			DDE.addArg( szTopicName);
			DDE.addArg( szItemName);
			DDE.addArg( lpData, iDataSize);
			DDE.addArg( iDataSize);
			DDE.addArg( iType);
			DDE.addArg( timeOut); 
			DDE.addArg( new byte[4], 4); // lpdwResult
			
			DDE.addArg( new byte[4], 4);
			
			if(DDE.invoke() != 0) return -1;
			
			// Slot 7 is lpdwResult. The -1 above means only that the native call could not be
			// made.
			int iRet = DDE.intFromParameterAt(7);
			DDE.freeArg();
			return iRet;
		}
	
	/**
	* ddeStartService()- Create and start a service given the 
	*  service name and topic.
	*	
	*/
	public boolean ddeStartService()
		{
		 Coroutine DDE = new Coroutine( "JDDE", "DDEMLStartService");
	
			DDE.addArg( ServiceName);
			DDE.addArg( TopicName);
			
			if (DDE.invoke() != 0) return false;
			// A zero handle means the service was not started. ddeobj then holds that zero.
			ddeobj = DDE.answerAsInteger();
			
			if (ddeobj == 0) return false;
			
			return true;
		}
	
	/**
	*	ddeWait() - Call this method after your start
	* a service!
	* Wait for a DDE request without a time limit.
	*	@returns the result field of the received request, or -1 on failure
	 */
	public int ddeWait()
	{
		// -1 means wait without a time limit.
		return ddeWait( -1);
	}
	
	/**
	*	ddeWait() - Call this method after your start
	* a service!
	* Wait for a DDE request.
	*	@param milliseconds - time to wait, -1 for no limit
	*	@returns the result field of the received request, or -1 on failure
	 */
	public int ddeWait( int milliseconds)
		{
		 Coroutine DDE = new Coroutine();
		 Coroutine DDE2;
		 ExternalObject eo; 
		 byte b[];
		 int ware;
		 int lph;
		 int lpR;
		
			eo = new ExternalObject();
			eo.setValue( ddeobj);
			
			// the first DWORD of the native object is the handle to wait on
			b = eo.valueAsByteArray(4);
			// The first DWORD of the native object is the handle passed to wait(). If the wait
			// fails, -1 is returned before the queue is touched.
			ware = Coroutine.getDWORDAtOffset( b, 0);
    
			eo.setValue( 0);
			
			// wait
			if (DDE.wait( ware, milliseconds) != 0) return -1;
			
			DDE2 = new Coroutine( "JDDE", "DDEMLReadQueue");
			DDE2.addArg( ddeobj);
			if (DDE2.invoke() != 0) return -1;
			lph = DDE2.answerAsInteger();
			// A zero record pointer means nothing was dequeued. In that case -1 is returned and
			// the fields from the previous request keep their values.
			if (lph == 0) return -1;
			
			eo = new ExternalObject();
			eo.value = lph;
			// The queued request is read as a 36-byte record of nine 32-bit fields: type at 0,
			// format at 4, item pointer at 8, data pointer at 16, data length at 20, result at 24,
			// conversation handle at 28 and topic pointer at 32. Offset 12 is never read.
			eo.length = 36;
			b = eo.valueAsByteArray( eo.length);
			eo.value = 0;
			
			// get the data.
			transactionType = Coroutine.getDWORDAtOffset( b, 0);
			uFmt            = Coroutine.getDWORDAtOffset( b, 4);
			lpR             = Coroutine.getDWORDAtOffset( b, 8);
			
			// Only a positive pointer is followed. Zero or a negative value leaves item null.
			if (lpR > 0)
				{
					eo = new ExternalObject();
					eo.value = lpR;
					item = eo.valueAsString();
					eo.value = 0;
				}
			else item = null;

			lpR = Coroutine.getDWORDAtOffset( b, 16);
			int lpD = Coroutine.getDWORDAtOffset( b, 20);
			// Data is copied only when both the pointer and the length are positive. Otherwise
			// data is null and dataSize is 0, so callers may test either one.
			if (lpD > 0 && lpR > 0)
				{
					data = new byte[lpD];
					eo = new ExternalObject();
					eo.value = lpR;
					data = eo.valueAsByteArray(lpD);
					eo.value = 0;
					dataSize = lpD;
				}
			else
				{
					data = null;
					dataSize = 0;
				}
			int bResult = Coroutine.getDWORDAtOffset( b, 24);
			hconv  = Coroutine.getDWORDAtOffset( b, 28);
			lpR  = Coroutine.getDWORDAtOffset( b, 32);
			if (lpR > 0)
				{
					eo = new ExternalObject();
					eo.value = lpR;
					topic = eo.valueAsString();
					eo.value = 0;
				}
			else topic = null;
			
			// The record is released only after every field has been copied out of it. The earlier
			// -1 returns happen before any record is held.
			DDE2 = new Coroutine( "JDDE", "DDEMLRelease");
			DDE2.addArg( lph);
			DDE2.invoke();
			// This is the result field at offset 24 of the record, not a status of this call.
			return bResult;
		}

	/**
	*	Ask the DDEML to stop your service.
	*/
	public void ddeStopService()
		{
		 Coroutine DDE = new Coroutine( "JDDE", "DDEMLStopService");
			
			// call the DDE method.
			DDE.addArg( ddeobj);
			DDE.invoke();
		}

	/**
	*	If you have an error during any of
	* the calls above, the ddeLastError() method will return the
	* error code.
	*	@return the DDEMLGetLastError() error code.
	*/
	public int ddeLastError()
		{
		 Coroutine DDE = new Coroutine( "JDDE", "DDEMLGetLastError");
			
			// call the DDE method.
			DDE.addArg( ddeobj);
			DDE.invoke();
			return DDE.answerAsInteger();
		}
	
	/**
	*
	*	Return the results of a request to your application.
	*	@param item - requested item, or null to pass 0.
	*/
	public int ddeProcessRequest(String item)
		{
		 Coroutine DDE = new Coroutine( "JDDE", "DDEMLProcessRequest");
			
			// call the DDE method.
			DDE.addArg( ddeobj);
			
			// A null item is passed as 0, which ddeAnswerRequestedItem describes as all items.
			if ( item == null ) DDE.addArg(0);
			else DDE.addArg(item);
			
			DDE.addArg( 1);
			
			DDE.invoke();
			int res;
			res = DDE.answerAsInteger();
			DDE.freeArg();
			return res;
		}
	
	/**
	* 	Answer a request for the given item, or null for all items.
	* 	Same as ddeProcessRequest().
	*/
	public int ddeAnswerRequestedItem( String item)
		{
			return ddeProcessRequest( item);
		}

	/**
	*	set the DDEML AdvLoop flag.
	*
	* @return the DDEMLAllowAdvLoop() result.
	*/
	public int ddeAllowAdvLoop( boolean bIsLooping)
		{
		 Coroutine DDE = new Coroutine( "JDDE", "DDEMLAllowAdvLoop");
			
			// call the DDE method.
			DDE.addArg( ddeobj);
			
			// The native side takes the flag as 1 or 0.
			if ( bIsLooping ) DDE.addArg( 1);
			else DDE.addArg( 0);
			
			DDE.invoke();
			int iRet = DDE.answerAsInteger();
			return iRet;
		}
	
	/**
	 * This is static and needs no handle. The returned id can be passed as a data format in place
	 * of CF_TEXT.
	 */
	public static int ddeRegisterClipboardFormat(String lpszFormatName)
		{
		 Coroutine DDE = new Coroutine( "USER32", "RegisterClipboardFormatA");
			
			// call the Win32 method.
			DDE.addArg( lpszFormatName);
			
			DDE.invoke();
			return DDE.answerAsInteger();
		}
	
	/**
	*	start an advise loop.
	* 	@param szServiceName - Service Name
	* 	@param szTopicName - Topic Name
	* 	@param szItemName - Item Name
	* 	@param b - flag passed to DDEMLStartAdvLoop.
	*
	* 	In an advise loop the server sends updates of the item
	* to the client until the loop is ended.
	*/
	public boolean ddeStartAdv( String szServiceName, String szTopicName,
								String szItemName, boolean b)
		{
			 Coroutine DDE = new Coroutine( "JDDE", "DDEMLStartAdvLoop");
			 DDE.addArg( szServiceName);
			 DDE.addArg( szTopicName);
			 DDE.addArg( szItemName);
			 DDE.addArg( b);
			 DDE.invoke();
			 // ddeobj is the one handle that every later call uses. Starting a service, an advise
			 // loop or a connection replaces it without stopping the previous one.
			 ddeobj = DDE.answerAsInteger();
			 if (ddeobj == 0) return false;
			 return true;
		}

	/**
	* stop the current advise loop.
	*/
	public void ddeStopAdv()
		{
			 Coroutine DDE = new Coroutine( "JDDE", "DDEMLStopAdvLoop");
			 DDE.addArg( ddeobj);
			 DDE.invoke();
		}

	/**
	* 	Post to the other side of an advloop.
	*	@param szItemName - Item Name
	* 	@param szData - data string
	*	@return the DDEMLPostAdvise() result
	*
	*/
	public int ddePostAdvise( String szItemName, String szData)
		{
			 Coroutine DDE = new Coroutine( "JDDE", "DDEMLPostAdvise");
			 int iRet;
			
			DDE.addArg( ddeobj);
			DDE.addArg( szItemName);
			DDE.addArg( szData);
			
			DDE.invoke();
			
			iRet = DDE.answerAsInteger();
			DDE.freeArg();
			return iRet;
		}

	/**
	*	Connect Client
	* 	@param szService
	*	@param szTopic
	*/
	public boolean ddeConnect( String szService, String szTopic)
		{
			 // A client connection is made as an advise-loop start with a null item and a false
			 // flag.
			 Coroutine DDE = new Coroutine( "JDDE", "DDEMLStartAdvLoop");
			 DDE.addArg( szService);
			 DDE.addArg( szTopic);
			 DDE.addArgNull();
			 DDE.addArg( 0);
			 DDE.invoke();
			 ddeobj = DDE.answerAsInteger();
			 DDE.freeArg();
			 if (ddeobj == 0) return false;
			 return true;
		}

	/**
	* 	start advise on a specific item.
	*	@param szItemName - Item Name
	* 	@param b - flag passed to DDEMLStartAdviseItem.
	*/
	public boolean ddeStartAdviseOnItem( String szItemName, boolean b)
		{
			Coroutine DDE = new Coroutine(  "JDDE", "DDEMLStartAdviseItem");
			DDE.addArg( ddeobj);
			DDE.addArg( szItemName);
			DDE.addArg( b);
			if (DDE.invoke() != 0) return false;
			b = DDE.answerAsBoolean();
			DDE.freeArg();
			return b;
		}

	/**
	* 	stop advise on a specific item.
	*	@param szItemName - Item Name
	*/
	public boolean ddeStopAdviseOnItem( String szItemName)
		{
			Coroutine DDE = new Coroutine(  "JDDE", "DDEMLStopAdviseItem");
			DDE.addArg( ddeobj);
			DDE.addArg( szItemName);
			if (DDE.invoke() != 0) return false;
			boolean b = DDE.answerAsBoolean();
			DDE.freeArg();
			return b;
		}

	/**
	*	Disconnect the client WITHOUT losing your handle.
	* 	@return true on success
	*/
	public boolean ddeDisconnect()
		{
		 Coroutine DDE = new Coroutine( "JDDE", "DDEMLClientDisconnect");
			
			DDE.addArg( ddeobj);
			if (DDE.invoke() != 0) return false;
			return DDE.answerAsBoolean();
		}

	/**
	*	Poke a value at the server
	* 	@param szItemName - Item Name
	* 	@param abSendData - data to write
	* 	@param dwGetSize - size of data
	* 	@param iTimeout - In Milliseconds
	*/
	public boolean ddePoke( String szItemName, byte[] abSendData, int dwGetSize, int iTimeout)
		{
			Coroutine DDE = new Coroutine(  "JDDE", "DDEMLClientPoke");
			DDE.addArg( ddeobj);
			DDE.addArg( szItemName);
			DDE.addArg( abSendData);
			DDE.addArg( dwGetSize);
			DDE.addArg( iTimeout);
			if (DDE.invoke() != 0) return false;
			boolean b = DDE.answerAsBoolean();
			DDE.freeArg();
			return b;
		}

	/**
	*	Poke a value at the server
	* 	@param szItemName - Item Name
	* 	@param szSendData - string to write
	* 	@param iTimeout - In Milliseconds
	*/
	public boolean ddePoke( String szItemName, String szSendData, int iTimeout)
		{
			Coroutine DDE = new Coroutine(  "JDDE", "DDEMLClientPoke");
			DDE.addArg( ddeobj);
			DDE.addArg( szItemName);
			// The explicit "\0" and the count of length+1 send a zero-terminated string, so "42"
			// goes out as 3 bytes.
			DDE.addArg( szSendData+"\0");
			DDE.addArg( szSendData.length()+1);
			DDE.addArg( iTimeout);
			if (DDE.invoke() != 0) return false;
			boolean b = DDE.answerAsBoolean();
			DDE.freeArg();
			return b;
		}

	/**
	* 	Execute a command
	* 	@param szCommand - Command Name
	*	@param iTimeout - In Milliseconds
	*/
	public boolean ddeExecute( String szCommand, int iTimeout)
		{
			Coroutine DDE = new Coroutine(  "JDDE", "DDEMLClientExecute");
			DDE.addArg( ddeobj);
			DDE.addArg( szCommand);
			DDE.addArg( iTimeout);
			
			DDE.invoke();
			boolean b = DDE.answerAsBoolean();
			DDE.freeArg();
			return b;
		}

	/**
	*	Request a value from the server.
	* 	@param szItemName
	* 	@param iTimeout - In Milliseconds
	*/
	public boolean ddeRequest( String szItemName, int iTimeout)
		{
		 Coroutine DDE = new Coroutine( "JDDE", "DDEMLClientRequest");
		 int Size;
		 int ppx;
			DDE.addArg( ddeobj);
			DDE.addArg( szItemName);
			DDE.addArg( iTimeout);
			// receives the data pointer
			DDE.addArg( new byte[4]);
			
			// receives the data size
			DDE.addArg( new byte[4]);
			
			if(DDE.invoke() != 0) return false;
			// Slot 4 receives the size and slot 3 the data pointer. A size of -1 means failure and
			// is kept in dataSize.
			Size = DDE.intFromParameterAt( 4);
			data = null;
			dataSize = Size;
			if ( Size == -1) return false;
			// A size of 0 counts as success with data left null. For a positive size the bytes are
			// taken from the pointer before the native memory is freed.
			if ( Size > 0)
				{
					ppx        = DDE.intFromParameterAt(3);
					data      = Coroutine.byteArrayFromPtr( ppx, Size);
					ddeFreeMem( ppx);
				}
			DDE.freeArg();
			return true;
		}  // ddeRequest

	/**
	* 	Free memory that was allocated in JDDEML
	* 	@param dwMemHandle
	*/
	private boolean ddeFreeMem( int dwMemHandle)
		{
		 // Releases memory returned by the JDDE library. It returns false only when the call
		 // itself could not be made.
		 Coroutine DDE = new Coroutine( "JDDE", "DDEMLFree");
			DDE.addArg( dwMemHandle);
			
			if(DDE.invoke() != 0) return false;
			return true;
		}

	
	} // Jddeml;

package com.pelririo;

import java.util.Vector;

/**
 * Java access to the Windows DDEML library through the JDDE native library.
 * Supports acting as a DDE server as well as a DDE client.
 * 
 */
public class Jddeml
{
	// transaction types
	public static final int XTYP_REQUEST         = 3;
	public static final int XTYP_ADVDATA         = 7;
	public static final int XTYP_ADVREQ          = 6;
	public static final int XTYP_ADVSTART        = 4;
	public static final int XTYP_ADVSTOP         = 5;
	public static final int XTYP_CONNECT_CONFIRM = 10;
	public static final int XTYP_DISCONNECT      = 11;
	public static final int XTYP_EXECUTE         = 2;
	public static final int XTYP_POKE            = 1;
	// Windows clipboard data formats
	public static final int CF_TEXT = 1;

	// DDE String and interface variables
	protected String ServiceName;
	protected String TopicName;
	protected int transactionType;
	protected int uFmt;
	protected String item;
	protected String topic;
	protected byte[] data;
	protected int dataSize;
	protected int hconv;

	// handle of the native DDE object
	protected int ddeobj;

	Vector allowAdv;

	/** Generic constructor */
	public Jddeml()
	{
		ServiceName = new String("Java");
		TopicName = new String("Coffee");
		ddeobj = 0;
		allowAdv = new Vector(10);
	}

	/**
	 * Longer constructor
	 * @param ServiceName Service name of the DDE server (default "Java" without quotes)
	 * @param TopicName Topic of the DDE server (default "Coffee" without quotes)
	 */
	public Jddeml(String ServiceName, String TopicName)
	{
		this.ServiceName = ServiceName;
		this.TopicName = TopicName;
		ddeobj = 0;
		allowAdv = new Vector(10);
	}

	/**
	 * Set and save the ServiceName for use during the StartService method.
	 * This method has to be called before calling DDEStartService method
	 * @param name DDE Service name
	 */
	public void ddeServiceName(String name)
	{
		ServiceName = name;
	}

	/**
	 * Set and save the TopicName for use during the StartService method.
	 * This method has to be called before calling DDEStartService method
	 * @param name New DDE topic name
	 */
	public void ddeTopicName(String name)
	{
		TopicName = name;
	}

	/**
	 * The transaction type reported by the the last call of the DDEWait method.
	 * @return "int"
	 */
	public int TransactionType()
	{
		return transactionType;
	}

	/**
	 * Clipboard data format reported by the last call of the DDEWait method.
	 * @return "int" data format code
	 */
	public int DataFormatRequested()
	{
		return uFmt;
	}

	/**
	 * Size of the exchanged data object reported by the the last call of the DDEWait method.
	 * @return "int"
	 */
	public int DataSize()
	{
		return dataSize;
	}

	/**
	 * Item reported by the the last call of the DDEWait method.
	 * @return "String"
	 */
	public String Item()
	{
		return item;
	}

	/**
	 * Topic reported by the the last call of the DDEWait method.
	 * @return "String"
	 */
	public String Topic()
	{
		return topic;
	}

	/**
	 * Exchanged data buffer reported by the the last call of the DDEWait method.
	 * @return Byte array.
	 */
	public byte[] Data()
	{
		return data;
	}

	/**
	 * DDE Conversation handle with the DDE client that has invoked the last call
	 * of the DDEWait method.
	 * @return Handle (an integer value).
	 */
	public int ddeConvHandle()
	{
		return hconv;
	}

	/**
	 * Prepare the list of items allowed in the advise loop.
	 * @param allowAdv List of entries {Item Name, Topic Name, DDE format}. The format is optional; if it is not supplied,
	 * CF_TEXT is used. It is either a number of a clipboard format or the name of a clipboard format, which is
	 * then registered. An empty or null list is passed on as an empty list.
	 * @return True if executed without errors.
	 * @exception NumberFormatException If the specified data format (third parameter)
	 * is not numeric and cannot be registered as a clipboard format.
	 */
	public boolean setAdvLoopList(String allowAdv[][]) throws NumberFormatException
	{
		// empty list
		if (allowAdv == null || allowAdv.length == 0)
		{
			Coroutine cb = new Coroutine("JDDE", "DDEMLInitAdvList");
			cb.addArg(ddeobj);
			// A count of zero sets up an empty advise list.
			cb.addArg(0);
			if (cb.invoke() != 0) return false;
			return true;
		}
		Coroutine cb = new Coroutine("JDDE", "DDEMLInitAdvList");
		cb.addArg(ddeobj);
		// The list is sized with the full row count, even though rows with a null item or topic
		// are skipped below.
		cb.addArg(allowAdv.length);
		if (cb.invoke() != 0) return false;
		String item, topic, fmt;
		int iFmt;
		// convert the values: the third parameter
		for (int i = 0; i < allowAdv.length; i++)
		{
			item = allowAdv[i][0];
			topic = allowAdv[i][1];
			if (item == null || topic == null) continue;
			// When the format is missing, "1" is used, which is CF_TEXT.
			fmt = (allowAdv[i].length > 2) ? allowAdv[i][2] : "1";
			try
			{
				iFmt = Integer.parseInt(fmt);
			}
			catch(NumberFormatException e)
			{
				// A non-numeric format is registered by name. A result of 0 means registration
				// failed, and the original parse exception is rethrown. Rows already sent stay in
				// place.
				iFmt = Jddeml.ddeRegisterClipboardFormat(fmt);
				if (iFmt == 0) throw e;
			}
			cb = new Coroutine("JDDE", "DDEMLSetAdvList");
			cb.addArg(ddeobj);
			cb.addArg(item);
			cb.addArg(topic);
			cb.addArg(iFmt);
			// Processing stops at the first row the native side cannot take; rows sent before it
			// remain set.
			if (cb.invoke() != 0) return false;
		}
		return true;
	}

	/**
	 * Transfer data to a DDE Server. Shortcut for the
	 * {@link #ddeTransact(String,String,String,byte[],int,int,int)} method.
	 * @param app String = Application name without the extension.
	 * @param topic String = Topic name (in Excel is a worksheet name).
	 * @param item String = Item that will be changed.
	 * @param buf byte[] = buffer holding the data bytes (does not handle Strings!)
	 * @param nb Int = number of data bytes.
	 * @param tmo Int = Time out value in milliseconds.
	 * @return Int = result = 0 on success.
	 */
	public int ddePoke(String app, String topic, String item, byte buf[], int nb, int tmo)
	{
		return ddeTransact(app, topic, item, buf, nb, XTYP_POKE, tmo);
	}

	/**
	 * Send a command to a DDE Server. Shortcut for the
	 * {@link #ddeTransact(String,String,String,byte[],int,int,int)} method.
	 * @param app String = Application name without the extension.
	 * @param topic String = Topic name (in Excel is a worksheet name).
	 * @param exec String = the command that will be sent to the app.
	 * @param tmo Int = Time out value in milliseconds.
	 * @return Int = result = 0 on success.
	 */
	public int ddeExecute(String app, String topic, String exec, int tmo)
	{
		int n = exec.length();
		byte buf[] = new byte[n + 1];
		// This deprecated overload copies only the low 8 bits of each char into buf.
		exec.getBytes(0, n, buf, 0);
		buf[n] = 0;
		// The command is sent zero-terminated, with the count including the terminator, so "abc"
		// goes as 4 bytes. The item is a single space.
		return ddeTransact(app, topic, new String(" "), buf, n + 1, XTYP_EXECUTE, tmo);
	}

	/**
	 * A fast and simplified "REQUEST" processing of the JDDE library.
	 * @param app String = Application name without the extension.
	 * @param topic String = Topic name (in Excel is a worksheet name).
	 * @param item String = Item to retrieve.
	 * @param tmo Int = Time out value in milliseconds.
	 * @return Int = result = 0 on success. -1 = failed.
	 */
	public int ddeRequest(String app, String topic, String item, int tmo)
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLTransact");
		cb.addArg(app);
		cb.addArg(topic);
		cb.addArg(item);
		// A request sends no data buffer and a length of zero.
		cb.addArg(0);
		cb.addArg(0);
		cb.addArg(XTYP_REQUEST);
		cb.addArg(tmo);
		// These two 4-byte out-parameters are indices 7 and 8: the result code and the byte count
		// of the answer.
		cb.addArg(new byte[4], 4);
		cb.addArg(new byte[4], 4);
		if (cb.invoke() != 0) return -1;
		int ret = cb.intFromParameterAt(7);
		// result should be zero
		if (ret != 0) return(ret);

		// The value at index 8 is used as the byte count of the answer and is stored as dataSize.
		int ddeFmt = cb.intFromParameterAt(8);
		if (ddeFmt == 0)
			data = null;
		else
		{
			// The bytes must be copied before the native buffer is freed on the next line.
			data = cb.answerAsBytes(ddeFmt);
			// release the native buffer
			ddeFreeMem(cb.answerAsInteger());
		}
		cb.freeArg();

		dataSize = ddeFmt;
		return 0;
	}

	/**
	 * Internal, universal, DDE comm function. Applications shall process only the zero result.
	 * @param app String = Application name without the extension.
	 * @param topic String = Topic name (in Excel is a worksheet name).
	 * @param item String = Item in Excel that will be changed.
	 * @param buf byte[] = buffer holding the data bytes (does not handle Strings!) or nothing.
	 * @param nb Int = number of data bytes.
	 * @param TranType Int = Transaction type
	 * XTYP_EXECUTE    = executes a macro string in the DDE server
	 * XTYP_POKE       = puts a value in the DDE server
	 * XTYP_REQUEST    = retrieves the data for the specified item
	 * @param tmo Int = Time out value in milliseconds.
	 * @return Int = result = 0 on success.
	 */
	public int ddeTransact(String app, String topic, String item, byte buf[], int nb, int TranType, int tmo)
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLTransact");
		cb.addArg(app);
		cb.addArg(topic);
		cb.addArg(item);
		cb.addArg(buf, nb);
		cb.addArg(nb);
		cb.addArg(TranType);
		cb.addArg(tmo);
		cb.addArg(new byte[4], 4);
		cb.addArg(new byte[4], 4);
		// -1 means the native call could not be made; otherwise this returns the result code
		// written into argument 7.
		if (cb.invoke() != 0) return -1;
		int ret = cb.intFromParameterAt(7);
		cb.freeArg();
		return ret;
	}

	/** Create a DDE server. */
	public boolean ddeStartService()
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLStartService");
		cb.addArg(ServiceName);
		cb.addArg(TopicName);
		if (cb.invoke() != 0) return false;
		// This handle is used by every later server call; 0 means the service did not start.
		ddeobj = cb.answerAsInteger();
		if (ddeobj == 0) return false;
		return true;
	}

	/** Wait for the DDE client to send us a DDE command, without a time-out. */
	public int ddeWait()
	{
		// -1 means wait with no time limit.
		return ddeWait(-1);
	}

	/**
	 * Wait for the DDE client to send us a DDE command.
	 * Transaction type, format, item, topic, data and conversation handle of the event are stored in this object.
	 * @param tmo Time out in milliseconds. If set to -1, means infinite timeout.
	 * @return The result code of the received event, or -1 on failure or timeout.
	 */
	public int ddeWait(int tmo)
	{
		ExternalObject ddeo = new ExternalObject();
		ddeo.setValue(ddeobj);
		// The first four bytes of the native object hold the event that the wait below blocks on.
		byte bb[] = ddeo.valueAsByteArray(4); // retrieve first four bytes of the native object
		int stub = Coroutine.getDWORDAtOffset(bb, 0); // retrieve address of event
		ddeo.setValue(0); // release memory

		Coroutine cb = new Coroutine();
		// On timeout or failure this returns -1, and the fields from the previous wait keep their
		// values.
		if (cb.wait(stub, tmo) != 0) return(-1);

		cb = new Coroutine("JDDE", "DDEMLReadQueue");
		cb.addArg(ddeobj);
		if (cb.invoke() != 0) return -1;
		int ddeEvent = cb.answerAsInteger();
		// no event in the queue
		if (ddeEvent == 0)
			return -1;
		else
		{
			ddeo = new ExternalObject();
			ddeo.value = ddeEvent;
			// The record is nine DWORDs: type at 0, format at 4, item at 8, data at 16, size at
			// 20, result at 24, conversation at 28 and topic at 32. Offset 12 is not read.
			ddeo.length = 36; // size of the event record in bytes
			try
			{
				bb = ddeo.valueAsByteArray(ddeo.length);
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
				return -1;
			}
			ddeo.value = 0; // release the event from the Java side
		}
		// transaction type
		transactionType = Coroutine.getDWORDAtOffset(bb, 0);
		// clipboard data format
		uFmt = Coroutine.getDWORDAtOffset(bb, 4);
		// The string corresponding to the ItemName (like "R2C2")
		int pti = Coroutine.getDWORDAtOffset(bb, 8);
		// A zero pointer means the event carries no item.
		if (pti > 0)
		{
			ddeo = new ExternalObject();
			ddeo.value = pti;
			item = ddeo.valueAsString();
			ddeo.value = 0; // release the item
		}
		else
			item = null;
		// use the DataSize to construct the DATA buffer
		int pDdeData = Coroutine.getDWORDAtOffset(bb, 16);
		int jni = Coroutine.getDWORDAtOffset(bb, 20); // get the data size
		if (jni > 0 && pDdeData > 0)
		{
			data = new byte[jni]; // use the data size
			ddeo = new ExternalObject();
			ddeo.value = pDdeData;
			// The bytes are copied out here, before the native event is released at the end.
			data = ddeo.valueAsByteArray(jni); // retrieve the data bytes
			ddeo.value = 0; // release the data
			dataSize = jni;
		}
		else
		{
			data = null;
			dataSize = 0;
		}
		// This result code, not the transaction type, is what ddeWait returns.
		int jti = Coroutine.getDWORDAtOffset(bb, 24); // result code of the event
		hconv = Coroutine.getDWORDAtOffset(bb, 28);
		// The string corresponding to the topic name (like "Sheet2")
		jni = Coroutine.getDWORDAtOffset(bb, 32);
		if (jni > 0)
		{
			ddeo = new ExternalObject();
			ddeo.value = jni;
			topic = ddeo.valueAsString();
			ddeo.value = 0;
		}
		else
			topic = null;
		// The event is released only after every string and data buffer it points to has been
		// copied.
		cb = new Coroutine("JDDE", "DDEMLRelease");
		cb.addArg(ddeEvent);
		cb.invoke();
		return(jti);
	}

	/** Destroy the DDE service. */
	public void ddeStopService()
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLStopService");
		cb.addArg(ddeobj);
		cb.invoke();
	}

	/**
	 * Close a prior connection with a client.
	 * @param conv DDE conversation handle, as reported by {@link #ddeConvHandle()}.
	 * @return Indication if the DDEML disconnect procedure has succeeded.
	 */
	public boolean ddeDisconnect(int conv)
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLDisconnectClient");
		cb.addArg(ddeobj);
		cb.addArg(conv);
		if (cb.invoke() != 0) return false;
		return cb.answerAsBoolean();
	}

	/**
	 * Retrieve the error code of the last DDEML call.
	 * @return DDEML error code.
	 */
	public int ddeLastError()
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLGetLastError");
		cb.addArg(ddeobj);
		cb.invoke();
		return cb.answerAsInteger();
	}

	/**
	 * Answers the last request with text data.
	 * @param d String answering the last request, or null
	 * @param tmo Time out value in milliseconds.
	 */
	public int ddeProcessRequest(String d, int tmo)
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLProcessRequest");
		cb.addArg(ddeobj);
		if (d == null)
			cb.addArg(0);
		else
			cb.addArg(d);
		// Format 1 is CF_TEXT.
		cb.addArg(1);
		cb.addArg(tmo);
		cb.invoke();
		int ret = cb.answerAsInteger();
		cb.freeArg();
		return ret;
	}

	/**
	 * Answers the last request.
	 * @param d Data bytes answering the last request, or null
	 * @param count Number of data bytes
	 * @param uFmt Data format
	 * @param tmo Time out value in milliseconds.
	 */
	public int ddeProcessRequest(byte d[], int count, int uFmt, int tmo)
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLProcessRequestEx");
		cb.addArg(ddeobj);
		if (d == null)
		{
			// A null array sends a zero pointer and a zero count, whatever count holds.
			cb.addArg(0);
			cb.addArg(0);
		}
		else
		{
			cb.addArg(d);
			cb.addArg(count);
		}
		cb.addArg(uFmt);
		cb.addArg(tmo);
		cb.invoke();
		int ret = cb.answerAsInteger();
		cb.freeArg();
		return ret;
	}

	/**
	 * Answers the last Advised Item with text data.
	 * @param d String answering the last request, or null
	 */
	public int ddeAnswerRequestedItem(String d)
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLProcessAdvRequest");
		cb.addArg(ddeobj);
		if (d == null)
			cb.addArg(0);
		else
			cb.addArg(d);
		// Format 1 is CF_TEXT.
		cb.addArg(1);
		cb.invoke();
		int ret = cb.answerAsInteger();
		cb.freeArg();
		return ret;
	}

	/**
	 * Answers the last Advised Item.
	 * @param d Data bytes answering the last request, or null
	 * @param uFmt Data format (not passed to the native call)
	 * @param count Number of data bytes
	 */
	public int ddeAnswerRequestedItem(byte d[], int uFmt, int count)
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLProcessAdvRequestEx");
		cb.addArg(ddeobj);
		if (d == null)
		{
			// A null array sends a zero pointer and a zero count, whatever count holds.
			cb.addArg(0);
			cb.addArg(0);
		}
		else
		{
			cb.addArg(d);
			cb.addArg(count);
		}
		cb.invoke();
		int ret = cb.answerAsInteger();
		cb.freeArg();
		return ret;
	}

	/**
	 * Register a Clipboard format.
	 * @param d String = name of the format
	 * @return int = the unique and global format index, as obtained by running RegisterClipboardFormat(lpszFormat) Windows API function.
	 */
	public static int ddeRegisterClipboardFormat(String d)
	{
		Coroutine cb = new Coroutine("USER32", "RegisterClipboardFormatA");
		cb.addArg(d);
		cb.invoke();
		return cb.answerAsInteger();
	}

	/**
	 * Retrieve information about a Clipboard format.
	 * @param d int = format code
	 * @return String = the name of the format, or null if it cannot be retrieved.
	 */
	public static String ddeGetClipboardFormatName(int d)
	{
		Coroutine cb = new Coroutine("USER32", "GetClipboardFormatNameA");
		cb.addArg(d);
		cb.addArg(new byte[256]);
		// The limit is one below the buffer size.
		cb.addArg(255);
		if (cb.invoke() != 0) return null;
		// A zero length means the format has no name or the call failed.
		if (cb.answerAsInteger() == 0) return null;
		// The name is read back from the buffer at argument index 1.
		return(cb.StringFromParameterAt(1));
	}

	/**
	 * Register the target Service and Topic from the specified DDE SERVER and go into
	 * the advise loop.
	 * @param srv String = DDE name of the server
	 * @param tpc String = DDE topic
	 * @param name Text name of the loop
	 * @param isBlocking Flag if it is a synchronous or otherwise a-synchronous request
	 * @return True on success.
	 */
	public boolean ddeStartAdv(String srv, String tpc, String name, boolean isBlocking)
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLStartAdvLoop");
		cb.addArg(srv);
		cb.addArg(tpc);
		cb.addArg(name);
		cb.addArg(isBlocking);
		cb.invoke();
		// The returned handle replaces ddeobj and is used by later calls; 0 means failure.
		ddeobj = cb.answerAsInteger();
		if (ddeobj == 0) return false;
		return true;
	}

	/** Finally disconnect from the AdvLoop with the DDE Service */
	public void ddeStopAdv()
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLStopAdvLoop");
		cb.addArg(ddeobj);
		cb.invoke();
	}

	/**
	 * Post advise text data to the client.
	 * @param topic String = DDE topic
	 * @param item String = DDE Item Value ("R1C1",...) of the controlled DDE information flow
	 * @param data text to post, sent zero-terminated in the CF_TEXT format
	 * @return result = 0 on success.
	 */
	public int ddePostAdvise(String topic, String item, String data)
	{
		// One extra byte holds the zero terminator, so "abc" is posted as 4 bytes in format 1
		// (CF_TEXT).
		byte enc[] = data.getBytes();
		byte b[] = new byte[enc.length + 1];
		System.arraycopy(enc, 0, b, 0, enc.length);
		b[enc.length] = 0;
		return ddePostAdvise(topic, item, b, enc.length + 1, 1);
	}

	/**
	 * Post advise data to the client.
	 * @param topic String = DDE topic
	 * @param item String = DDE Item Value ("R1C1",...) of the controlled DDE information flow
	 * @param data buffer holding the data bytes (does not handle Strings!)
	 * @param nb Int = number of data bytes.
	 * @param uFmt Int = data format
	 * @return result = 0 on success.
	 */
	public int ddePostAdvise(String topic, String item, byte[] data, int nb, int uFmt)
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLPostAdvise");
		cb.addArg(ddeobj);
		cb.addArg(topic);
		cb.addArg(item);
		cb.addArg(data);
		cb.addArg(nb);
		cb.addArg(uFmt);
		cb.invoke();
		int ret = cb.answerAsInteger();
		cb.freeArg();
		return ret;
	}

	// the collection of DDE (client) functions -------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Enter the Advise Loop (client) state with a DDE service.
	 * @param app String = Application name without the extension
	 * @param topic String = Topic name (in Excel is a worksheet name)
	 * @return True is the command was successful
	 */
	public boolean ddeConnect(String app, String topic)
	{
		Coroutine cb = new Coroutine("JDDE", "DDEMLStartAdvLoop");
		cb.addArg(app);
		cb.addArg(topic);
		// No loop name and non-blocking, which is the same native call ddeStartAdv makes.
		cb.addArgNull();
		cb.addArg(0);
		cb.invoke();
		ddeobj = cb.answerAsInteger();
		cb.freeArg();
		if (ddeobj == 0) return false;
		return true;
	}

	/**
	 * Enter the Hot Link state (client) state with a DDE Item.
	 * @param item String = item of the controlled DDE information flow
	 * @param isBlocking Flag if it is a synchronous or otherwise a-synchronous request
	 * @return True is the command was successful
	 */
	public boolean ddeStartAdviseOnItem(String item, boolean isBlocking)
	{
		if (ddeobj == 0) return false;
		Coroutine cb = new Coroutine("JDDE", "DDEMLStartAdviseItem");
		cb.addArg(ddeobj);
		cb.addArg(item);
		cb.addArg(isBlocking);
		if (cb.invoke() != 0) return false;
		boolean Result = cb.answerAsBoolean();
		cb.freeArg();
		return Result;
	}

	/**
	 * Exit the Hot Link state (client) with a DDE Item.
	 * @param item String = item of the controlled DDE information flow
	 * @return True is the command was successful
	 */
	public boolean ddeStopAdviseOnItem(String item)
	{
		if (ddeobj == 0) return false;
		Coroutine cb = new Coroutine("JDDE", "DDEMLStopAdviseItem");
		cb.addArg(ddeobj);
		cb.addArg(item);
		if (cb.invoke() != 0) return false;
		boolean Result = cb.answerAsBoolean();
		cb.freeArg();
		return Result;
	}

	/**
	 * Disconnect from a DDE service and exit the Advise Loop (client) state.
	 * @return True is the command was successful
	 */
	public boolean ddeDisconnect()
	{
		if (ddeobj == 0) return false;
		Coroutine cb = new Coroutine("JDDE", "DDEMLClientDisconnect");
		cb.addArg(ddeobj);
		if (cb.invoke() != 0) return false;
		boolean Result = cb.answerAsBoolean();
		// The handle is cleared only on success, so a failed disconnect can be retried.
		if (Result) ddeobj = 0;
		return Result;
	}

	/**
	 * Send data to the advised client item
	 * @param item String = DDE Item in Excel that will be asked to change.
	 * @param buf byte[] = buffer holding the data bytes (does not handle Strings!)
	 * @param nb Int = number of data bytes.
	 * @param uFmt Int = data format
	 * @return True is the command was successful
	 */
	public boolean ddePoke(String item, byte[] buf, int nb, int uFmt)
	{
		if (ddeobj == 0) return false;
		Coroutine cb = new Coroutine("JDDE", "DDEMLClientPoke");
		cb.addArg(ddeobj);
		cb.addArg(item);
		cb.addArg(buf);
		cb.addArg(nb);
		cb.addArg(uFmt);
		if (cb.invoke() != 0) return false;
		boolean Result = cb.answerAsBoolean();
		cb.freeArg();
		return Result;
	}

	/**
	 * Send data to the advised client item
	 * @param item String = DDE Item in Excel that will be asked to change.
	 * @param data text to send, zero-terminated
	 * @param uFmt Int = data format
	 * @return True is the command was successful
	 */
	public boolean ddePoke(String item, String data, int uFmt)
	{
		if (ddeobj == 0) return false;
		Coroutine cb = new Coroutine("JDDE", "DDEMLClientPoke");
		cb.addArg(ddeobj);
		cb.addArg(item);
		// The terminator is appended and counted in the length, so "abc" is sent as 4 characters.
		cb.addArg(new StringBuffer(String.valueOf(data)).append("\0").toString());
		cb.addArg(data.getBytes().length + 1);
		cb.addArg(uFmt);
		if (cb.invoke() != 0) return false;
		boolean Result = cb.answerAsBoolean();
		cb.freeArg();
		return Result;
	}

	/**
	 * Send a string to the connected server to execute
	 * @param data String to execute
	 * @param tmo Int = Time out value in milliseconds.
	 * @return True is the command was successful
	 */
	public boolean ddeExecute(String data, int tmo)
	{
		if (ddeobj == 0) return false;
		Coroutine cb = new Coroutine("JDDE", "DDEMLClientExecute");
		cb.addArg(ddeobj);
		cb.addArg(data);
		cb.addArg(tmo);
		cb.invoke();
		boolean Result = cb.answerAsBoolean();
		cb.freeArg();
		return Result;
	}

	/**
	 * Retrieve single data requested from the DDE Item.
	 * Result is placed in the data property of the JDDEML object.
	 * @param item DDE Item
	 * @param tmo Time out value in milliseconds.
	 * @return True is the command was successful
	 */
	public boolean ddeRequest(String item, int tmo)
	{
		if (ddeobj == 0) return false;
		Coroutine cb = new Coroutine("JDDE", "DDEMLClientRequest");
		cb.addArg(ddeobj);
		cb.addArg(item);
		cb.addArg(tmo);
		// The result address is read back from argument index 3 and the length from index 4.
		cb.addArg(new byte[4]); // placeholder for the result address
		cb.addArg(new byte[4]); // placeholder for result length
		if (cb.invoke() != 0) return false;

		// assume data is always a byte[] array
		int nBytes = cb.intFromParameterAt(4);
		// data is cleared first, so a failed request leaves it null, with dataSize set to -1.
		data = null;
		dataSize = nBytes;
		// returns -1 if the request has failed
		if (nBytes == -1) return false;
		// A length of zero still counts as success, but data stays null.
		if (nBytes > 0)
		{
			int paData = cb.intFromParameterAt(3);
			// The bytes are copied before the native buffer is freed.
			data = Coroutine.byteArrayFromPtr(paData, nBytes);
			ddeFreeMem(paData);
		}
		cb.freeArg();
		return true;
	}

	/**
	 * Free memory allocated by the JDDE native library.
	 * @param p Memory address
	 * @return True is the command was successful
	 */
	private boolean ddeFreeMem(int p)
	{
		// Only memory handed out by the JDDE library may be passed here.
		Coroutine cb = new Coroutine("JDDE", "DDEMLFree");
		cb.addArg(p);
		if (cb.invoke() != 0) return false;
		return true;
	}
}

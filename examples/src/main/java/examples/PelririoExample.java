/*
 * Runs the DDE and then the COM part of the com.pelririo library in the order a caller would, each
 * step going through print so that its answer or library error is printed as one line. dde starts
 * a server whose listeners answer requests and advise requests with fixed bytes, then drives a
 * client through connect, request, poke, execute, an advise loop and disconnect before stopping
 * the server. com initializes COM, attaches to an object by ProgID through IDispatch, invokes a
 * method, reads a property and builds a SAFEARRAY and a BSTR.
 */
package examples;

import com.pelririo.COMBSTR;
import com.pelririo.COMClassObject;
import com.pelririo.COMDispParams;
import com.pelririo.COMException;
import com.pelririo.COMIDispatch;
import com.pelririo.COMSafeArray;
import com.pelririo.COMVariant;
import com.pelririo.DdeClient;
import com.pelririo.DdeClientTransactionEvent;
import com.pelririo.DdeClientTransactionEventAdaptor;
import com.pelririo.DdeException;
import com.pelririo.DdeServer;
import com.pelririo.DdeServerConnectionEvent;
import com.pelririo.DdeServerConnectionEventAdaptor;
import com.pelririo.DdeServerTransactionEvent;
import com.pelririo.DdeServerTransactionEventAdaptor;
import com.pelririo.DdeUtil;

/**
 * The com.pelririo library in use, as a caller would use it. Here the Windows calls reach the
 * Coroutine stand-in, which logs them and answers with nothing; each step prints what it answered.
 */
public class PelririoExample
{
	public static void main(String[] args) throws Exception
	{
		dde();
		com();
	}

	/**
	 * One step of the example; returning null means the step has no answer to show.
	 */
	interface Step { Object run() throws Exception; }

	/**
	 * Only DdeException and COMException are caught and printed, so any other exception from a
	 * step ends main.
	 */
	static void print(String name, Step step) throws Exception
	{
		try {
			Object answer = step.run();
			// A byte[] answer is printed as quoted text in the platform charset, a null answer as
			// "done", and anything else by its toString.
			System.out.println(name + ": " + (answer instanceof byte[] ? "\"" + new String((byte[]) answer) + "\"" : answer != null ? answer : "done"));
		} catch (DdeException e) {
			System.out.println(name + ": DDE error " + e.getDdeError());
		} catch (COMException e) {
			// The HRESULT is printed in hex.
			System.out.println(name + ": COM error 0x" + Long.toHexString(e.hresult().getValue()));
		}
	}

	/** A DDE server for a service and topic, and a client that requests, pokes, executes and runs an advise loop. */
	static void dde() throws Exception
	{
		// Service "Example" must match the service name the client connects to further down.
		final DdeServer server = new DdeServer();
		server.setService("Example");
		server.addDdeServerConnectionEventListener(new DdeServerConnectionEventAdaptor() {
			public void onConnect(DdeServerConnectionEvent e) {
				System.out.println("server: connection on topic " + e.getTopic());
			}
		});
		server.addDdeServerTransactionEventListener(new DdeServerTransactionEventAdaptor() {
			// The trailing NUL byte ends the text, as CF_TEXT data is NUL-terminated; the same
			// holds for "43\0" and "7\0".
			public void onRequest(DdeServerTransactionEvent e) { e.setRequestedData("42\0".getBytes()); }
			public void onPoke(DdeServerTransactionEvent e) { System.out.println("server: poked " + e.getItem()); }
			public void onExecute(DdeServerTransactionEvent e) { System.out.println("server: execute " + new String(e.getDdeData())); }
			public void onAdvStart(DdeServerTransactionEvent e) { }
			public void onAdvStop(DdeServerTransactionEvent e) { }
			public void onAdvReq(DdeServerTransactionEvent e) { e.setRequestedData("43\0".getBytes()); }
		});
		// The server is started before the client is created, so the client's connect has a
		// service to reach.
		print("server start", () -> { server.start(); return null; });

		final DdeClient client = new DdeClient();
		client.addDdeClientTransactionEventListener(new DdeClientTransactionEventAdaptor() {
			public void onAdviseData(DdeClientTransactionEvent e) {
				System.out.println("client: advised " + e.getItem() + " = " + new String(e.getDdeData()));
			}
		});
		// "Topic" is also the topic that postAdvise names, so the advise loop and the post refer
		// to the same conversation.
		print("client connect", () -> { client.connect("Example", "Topic", 2000); return null; });
		print("request", () -> client.request("Item", DdeUtil.CF_TEXT, 2000));
		print("poke", () -> { client.poke("Item", "7\0".getBytes(), DdeUtil.CF_TEXT, 2000); return null; });
		print("execute", () -> { client.execute("[Run]", 2000); return null; });
		// The advise loop is started before the server posts, so the data onAdvReq supplies can
		// arrive at onAdviseData; stopAdvise then ends the loop before the client disconnects.
		print("advise start", () -> { client.startAdvise("Item", DdeUtil.CF_TEXT, 2000); return null; });
		print("server post advise", () -> { server.postAdvise("Item", "Topic"); return null; });
		print("advise stop", () -> { client.stopAdvise("Item", DdeUtil.CF_TEXT, 2000); return null; });
		print("client disconnect", () -> { client.disconnect(); return null; });
		print("server stop", () -> { server.stop(2000); return null; });
	}

	/** A COM object created by ProgID through IDispatch, a method call, a property read, a SAFEARRAY and a BSTR. */
	static void com() throws Exception
	{
		// COM is initialized for this thread before any COM object is created.
		print("CoInitialize", () -> "0x" + Long.toHexString(COMClassObject.CoInitialize(COMClassObject.APARTMENTTHREADED).getValue()));
		final COMIDispatch excel = new COMIDispatch();
		print("create Excel.Application", () -> excel.AttachDispatch("Excel.Application"));
		print("call Calculate", () -> {
			COMVariant answer = new COMVariant();
			// DISPATCH_METHOD with empty COMDispParams calls the method with no arguments; the
			// HRESULT and the result variant are both printed.
			long hr = excel.Invoke("Calculate", COMIDispatch.defaultLocale, COMIDispatch.DISPATCH_METHOD, new COMDispParams(), answer).getValue();
			return "0x" + Long.toHexString(hr) + ", answer " + answer.asString();
		});
		print("read Version", () -> "text " + excel.PropertyGet("Version").asString());
		// A two-element string array is turned into a SAFEARRAY, and its pointer is printed.
		print("SAFEARRAY of strings", () -> COMSafeArray.FromArray(new String[] { "a", "b" }).asPtr());
		print("BSTR", () -> {
			COMBSTR bstr = new COMBSTR("hello");
			return "pointer " + bstr.asPtr() + ", text " + bstr.asString();
		});
	}
}

package com.obvivia.plugin.oxygen.workspace;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

import com.obvivia.vui.vui;
import com.pelririo.COMVariant;

/**
 * Test helper: a content server that answers as the test sets (a code, a text, whether it is
 * connected) and remembers what it was asked, for the branches that the native bridge's stand-in,
 * which answers 0 and empty, does not reach.
 */
public class FakeServer extends vui
{
	public final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
	public int code;
	public String text;
	public boolean connected;

	public FakeServer(int code, String text, boolean connected)
	{
		this.code = code;
		this.text = text;
		this.connected = connected;
	}

	/** A variant that holds the text, as one that the server filled would. */
	private COMVariant holding(String s)
	{
		return new COMVariant(s) {
			@Override
			public String asBSTR() { return s; }

			@Override
			public String asString() { return s; }
		};
	}

	@Override
	public boolean CheckDBConnection() { return connected; }

	@Override
	public boolean ConnectToDB() { asked.add("ConnectToDB"); return connected = true; }

	@Override
	public void OpenImagePickList() { asked.add("OpenImagePickList"); }

	/** A navigator where the user logs in. */
	@Override
	public void OpenNavigator() { connected = true; }

	@Override
	public int CreateNewComponentFromTemplate(COMVariant[] path)
	{
		path[0] = holding(text);
		return code;
	}

	@Override
	public int PickListIntoEditor(int entity, int extract, String ancestry, String element, COMVariant[] picked)
	{
		asked.add("PickListIntoEditor " + entity + " " + extract + " " + ancestry + " " + element);
		picked[0] = holding(text);
		return code;
	}

	@Override
	public String PickConrefIntoEditor(int entity, double extract, String ancestry, String element, String path) { return text; }

	@Override
	public String PickHrefIntoEditor(String rootEntityID) { return text; }

	@Override
	public int UpdateObviviaNoExtract(double rootEntityID, COMVariant source, COMVariant update)
	{
		asked.add("UpdateObviviaNoExtract " + (int) rootEntityID);
		return code;
	}

	@Override
	public void ExtractIntoEditor(double rootEntityID, double extractID) { asked.add("ExtractIntoEditor " + (int) rootEntityID + " " + (int) extractID); }

	@Override
	public String GetHelpDir() { return text; }

	@Override
	public int SetAcceptRejectComments(String xml, COMVariant message) { return code; }
}

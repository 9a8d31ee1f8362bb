/*
 * Callback whose CallbackWithString passes m_filename to a new Coroutine, then opens it as a URL
 * in the StandalonePluginWorkspace held as the callback's private data.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.Coroutine;
import com.pelririo.JCallback;

import java.net.URL;


import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

public class VUIFilenameCallback extends JCallback {
	String m_filename;
	
	public String getFilename(){
		return m_filename;
	}
	
	public VUIFilenameCallback(){
		System.err.println("In CallbackWithString");
	}
	
	/**
	 * Any failure, such as a malformed URL or a private data object of the wrong type, clears
	 * m_filename to empty; the method returns 1 either way.
	 */
	public int CallbackWithString(int sizeOfString){
		try{
			new Coroutine().addArgBSTR(m_filename);
			StandalonePluginWorkspace oStandalonePluginWorkspace = (StandalonePluginWorkspace)getPrivateData();
			oStandalonePluginWorkspace.open(new URL(m_filename));
		}
		catch( Exception e ){
			m_filename = "";
		}
		return 1;
	}

}

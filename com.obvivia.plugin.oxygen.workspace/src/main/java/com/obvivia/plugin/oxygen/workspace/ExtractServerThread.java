package com.obvivia.plugin.oxygen.workspace;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Random;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * This runs as a separate thread on a random port number, which is stored in the
 * user preferences. When a client connects, it sends the name of the extracted
 * file, which is then opened in the workspace.
 */
public class ExtractServerThread implements Runnable{

    private StandalonePluginWorkspace pluginWorkspaceAccess;
    private String extractFilename;

 
    /**
	 * Constructor that captures the Oxygen workspace access object
	 * 
	 */
	public ExtractServerThread(StandalonePluginWorkspace pluginWorkspaceAccess) {
		
		this.pluginWorkspaceAccess = pluginWorkspaceAccess;
	}
	

	/**
	 * Static method to get a random port number for use when this 
	 * socket server thread is started.
	 * 
	 * Note: the chosen port may already be in use; this is handled by the loop in run.
	 * 
	 * @return -- integer of port number to assign to this incarnation
	 */
	public static int GetRandomPortNumber(){
		
		int minPort = 1000;
		int maxPort = 8999;
		Random rand = new Random();
		return rand.nextInt(maxPort - minPort + 1) + minPort;		
	}

	/**
	 * Overridden method of the runnable that get's called to manage the service
	 * socket channel code.
	 */
	@Override
	public void run() {

		SocketChannel channel = null;
		boolean successfullyBound = false;
		boolean findUniquePort = true;
		int newPortId = 8060;
		
		try {
			Selector selector = Selector.open();
			ServerSocketChannel ssChan = ServerSocketChannel.open();
			ssChan.socket().setSoTimeout(1000);
			ssChan.configureBlocking(false);

			// Keep trying random port numbers until one can be bound
			while (findUniquePort) {
				newPortId = GetRandomPortNumber();

				InetSocketAddress sAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), newPortId);

				try {
					ssChan.socket().bind(sAddress);
					successfullyBound = true;
					findUniquePort = false;
					
					Preferences.userRoot().put("port.com.obvivia.www", String.valueOf(newPortId));
					
				} catch (Exception exs) {
					// port not available, try another one
				}
			}

			if (successfullyBound) {
				ssChan.register(selector, SelectionKey.OP_ACCEPT);

				while (true) {
					selector.select();
					Set<SelectionKey> selectedKeys = selector.selectedKeys();
					for (SelectionKey key : selectedKeys) {
						selectedKeys.remove(key);
						if (key.isAcceptable()) {
							try {
								channel = ssChan.accept();
								if (channel != null) {
									ByteBuffer tmpBytes;
					                tmpBytes = ByteBuffer.allocate(1024);
									try {
										/**
										 * The size of this buffer SHOULD be big
										 * enough to hold the target file image
										 * path
										 */
										tmpBytes.clear();
										if (channel.read(tmpBytes) == -1) {
											channel.close();
											continue;
										}
										else{
											tmpBytes.flip();
											Charset charset = Charset.forName("UTF-8");
											CharsetDecoder decoder = charset.newDecoder();
											CharBuffer charBuffer = decoder.decode(tmpBytes);

											extractFilename = charBuffer.toString();
											pluginWorkspaceAccess.open(new URL("file", null, extractFilename));
											channel.close();
										}
									} catch (IOException ioX) {
										/**
										 * Context for exception encountered
										 * while transferring message from
										 * client to server
										 */
										ioX.fillInStackTrace();
										JOptionPane.showMessageDialog(null, "inner exception: "+ ioX.toString());
										if (channel != null)
											channel.close();
									}
								}
								
							} catch (SocketTimeoutException sX) {
							}

						}
					}

				} // end while true

			} // end if successfully bound
			
		} catch (IOException ioExc) {
			JOptionPane.showMessageDialog(null, "outer exception in the socket server");

			if (channel != null)
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
	}
}

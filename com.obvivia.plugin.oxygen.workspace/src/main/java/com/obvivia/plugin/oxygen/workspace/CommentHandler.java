/*
 * Converts review comments between several forms inside XML documents: marker strings built from a
 * reviewer's comment XML, vasontx processing instructions paired with oxy_comment_start and
 * oxy_comment_end instructions, outgoing XML summaries, and an HTML report. Most entry points
 * parse the current editor's file, or a string passed in, with a DOM parser that skips loading
 * external DTDs. They walk the top-level nodes and hand each one to a recursive *Child method for
 * the rest of the tree; those that change the document return it serialized by getStringFromDoc.
 * Results that build up across recursion live in instance fields (reportText, replyTextXML,
 * shareCommentXML, lastMid, inDelete, allAddressed). Each builder resets its own field before
 * walking, and callers read it afterwards through the getters. Attribute values inside processing
 * instructions are read by plain text search in getAttr, not by an XML parser.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMException;
import com.obvivia.vui.vui;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.ecss.extensions.api.AuthorOperationException;
import ro.sync.ecss.extensions.api.node.AuthorNode;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.editor.page.author.WSAuthorEditorPage;

/*COMMENT SYNTAX:
 Marker element:      <v offset="..." guid="..." author="..." timestamp="..." comment="..."
                         comment_id="..." mid="..." length="..." type="s|e" thread="yes"/>
 Obvivia comment:      <?vasontx author="..." guid="..." comment_id="..." length="..." mid="..."
                         comment="..." timestamp="..." thread="yes" --vasontx?>
 Start comment:
                      <?oxy_comment_start author="..." timestamp="..." comment="..." mid="..."?>
 End comment
                      <?oxy_comment_end mid="..."?>
  MISC:
                      thread="yes" indicates the comment has replies
*/
public class CommentHandler 
{
	/**
	 * Owning plugin; it supplies the current editor and its location, the reply lookup service
	 * from getObvivia(), message display, and the review author name used in the report.
	 */
	private OxygenWorkspaceAccessPluginExtension plugin = null;
	
    final int SHARE      = 0;
	final int REFRESH    = 1;
	final int CLEANUP    = 2;
    final int CLEANUP_SHARE = 3;
    final int CLEANUP_REFRESH = 4;
    
    /**
     * Cleared by buildCommentStatusForObviviaChild when any vasontx instruction lacks a status.
     * Nothing in this class sets it back to true, so a caller that reuses the handler resets it
     * with setAllAddressed(true) before a new status run.
     */
    boolean allAddressed  = true;
    /**
     * Holds, across recursion levels of splitDeletesChild, whether the walk is currently between
     * an xdelete_startx and an xdelete_endx instruction in document order; splitDeletes resets it
     * to false before each walk.
     */
    boolean inDelete      = false;
    /**
     * Highest marker id handed out so far by collectReviewerComments. It is a field because the
     * recursive helper receives mid by value, and a local counter would repeat numbers in sibling
     * subtrees.
     */
    private int lastMid   = 0;
    
    /**
     * Output buffers filled by the report, reply and share builders. Each builder sets its buffer
     * before appending to it, and callers read the finished text through the getters.
     */
    private String reportText     = null;
    private String replyTextXML   = null;
    private String shareCommentXML = null;
    
    public CommentHandler( OxygenWorkspaceAccessPluginExtension plugin )
	{
		this.plugin = plugin;
	}
    public boolean isAllAddressed()
    {
    	return allAddressed;
    }
    public void setAllAddressed( boolean flag )
    {
    	allAddressed = flag;
    }
    public boolean isInDelete()
    {
    	return inDelete;
    }
    public void setInDelete( boolean flag )
    {
    	inDelete = flag;
    }
    public String getReportText()
    {
    	return reportText;
    }
    public void setReportText( String txt )
    {
    	reportText = txt;
    }
    public void appendReportText( String text )
    {
    	// Plain string concatenation, so setReportText must run first: += on a null field makes
    	// the text begin with the word null. The other two append methods follow the same rule.
    	reportText += text;
    }
    public String getReplyTextXML()
    {
    	return replyTextXML;
    }
    public void setReplyTextXML( String txt )
    {
    	replyTextXML = txt;
    }
    public void appendReplyTextXml( String text )
    {
    	replyTextXML += text;
    }
    public String getShareCommentXML()
    {
    	return shareCommentXML;
    }
    public void setShareCommentXML( String txt )
    {
    	shareCommentXML = txt;
    }                                    
    public void appendShareCommentXML( String text )
    {
    	shareCommentXML += text;
    }
    /**
     * True only when "guid" occurs at index 1 or later; a string that lacks it, or that begins
     * with it at index 0, gives false.
     */
    public boolean hasGUID( String str )
	{
		int region = str.indexOf("guid");
		if ( region > 0 )
			return true;
		else
			return false;
	}
	/**
	 * Finds the first occurrence of attrName (callers pass the name with its trailing =), steps
	 * one more character past the opening quote, and returns the text up to the next double quote.
	 * Example: for author="x" mid="3" and "mid=", pos lands on the 3 and the result is 3. A
	 * missing name gives an empty string, never null. Because the first match wins, a value placed
	 * at the front of the string shadows a later attribute of the same name, which domParser
	 * relies on.
	 */
	public String getAttr( String str, String attrName )
	{// get target attributes from Obvivia Review Comment Processing-Instruction Nodes
		String attrStr = new String();
		int pos = 0;
		if ( str.contains(attrName) )
		{
			pos = str.indexOf( attrName ) + attrName.length();
			if ( pos > 0 )
			{
				pos++;
				int endPos = str.indexOf( "\"", pos );
				attrStr = str.substring(pos,endPos);
			}
			else
				attrStr = "";
		}
		else
			attrStr = "";
		
		return attrStr;
	}
	/**
	 * Reads the digits after length=" up to the closing quote: the substring starts at the index
	 * of length= plus 8. Example: ... length="12" ... gives 12. A non-numeric value makes
	 * Integer.valueOf throw NumberFormatException, which newBuildShareComments does not catch.
	 */
	public int getReviewCommentLength( String str )
	{
		String guid="0";
		int pos = 0;
		int count = 0;
		
		int pos1 = str.indexOf("length=",pos);                  
		pos = pos1+="length=\"".length();                // length="xx"
		String tmpstr = str.substring( pos, str.indexOf("\"",pos) );
		if ( tmpstr != null )
		{
			return Integer.valueOf( tmpstr );
		}
		else
			return 0;
	}
	/**
	 * Same scan as getReviewCommentLength but for offset=; a padded value such as
	 * offset="0000000042" gives 42, because Integer.valueOf reads the leading zeros as part of a
	 * decimal number.
	 */
	public int getReviewCommentOffset( String str )
	{
		String guid="0";
		int pos = 0;
		int count = 0;
		
		int pos1 = str.indexOf("offset=",pos);                  
		pos = pos1+="offset=\"".length();                // offset="xx"
		String tmpstr = str.substring( pos, str.indexOf("\"",pos) );
		if ( tmpstr != null )
		{
			return Integer.valueOf( tmpstr );
		}
		else
			return 0;
	}
	/**
	 * Serializes the whole DOM, top-level processing instructions included, through the document's
	 * DOM Load and Save implementation into a StringWriter. Every rewriting entry point ends with
	 * this call to hand back the edited XML as a string.
	 */
	public String getStringFromDoc( Document document )
	{
		DOMImplementationLS impl = (DOMImplementationLS)document.getImplementation();  
		LSSerializer serial=impl.createLSSerializer();  
		LSOutput lso=impl.createLSOutput();  
		lso.setEncoding("UTF-8");  
		StringWriter stringOut=new StringWriter();   
		lso.setCharacterStream(stringOut);   
		serial.write(document, lso);    
		return stringOut.toString();  
	}
	/**
	 * Turns a reviewer comment file held in contents into marker strings. Each comment element
	 * whose status is not d yields a start <v type="s"/> string at its offset and an end <v
	 * type="e"/> string at offset plus length, and both carry the same mid. The top-level loop
	 * handles comments directly under the document, and collectChildReviewerComments walks
	 * everything below, appending to the same list. Parse errors are printed and an empty list is
	 * returned.
	 */
	public List<String> collectReviewerComments( String contents, String commentsFN ) throws ParserConfigurationException, SAXException, IOException 
	{
		String localFilePath = URLDecoder.decode(plugin.getCurrentEditor().getEditorLocation().toExternalForm().replace("+", "%2B"),"UTF-8");
		localFilePath = localFilePath.substring(6);
		
		List<String> comments = new ArrayList<String>();
		int mid = 0;
		// Resetting the shared counter here makes marker ids restart at 1 for each call.
		lastMid = 0;
		DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance(); 
		try {
			// disable the external DTD
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false); 
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();             // create DOM parser

			InputSource isrc = new InputSource();
			// The comment XML is parsed from the string itself; no file is read for it.
			isrc.setCharacterStream(new StringReader(contents));   // convert string to Input Source
			Document doc = dBuilder.parse(isrc);                   // create Document from stream		

			// Children of the Document node: the root element plus any top-level comments or
			// processing instructions.
			NodeList nList = doc.getChildNodes();              
			int num = nList.getLength();
			for( int i = 0; i < num; i++ )
			{
				Node child = nList.item(i);	
				if ( child != null )
				{ 				
				    if ( child.getNodeType() == Node.ELEMENT_NODE )
				    {
				    	if ( child.getNodeName().equals("comment") )
				    	{// Get to the first tag
				    		NamedNodeMap attrs = child.getAttributes();   				  
				    		String guid       = new String();
				    		String username   = new String();
				    		String date       = new String();
				    		String text       = new String();
				    		String comment_id = new String();
				    		String offset     = new String();
				    		String length     = new String();
				    		String status     = new String();
				    		// The id is taken before the status check, so a comment with status d
				    		// still uses up a number, and the kept comments can show gaps such as
				    		// 1, 3.
				    		mid = lastMid = Math.max( mid, lastMid ) + 1; // MID must start with value of 1
				    		for ( int j = 0; j < attrs.getLength(); j++ ) 
				    		{
				    			Node attr = attrs.item(j); 
				    			if ( attr.getNodeName().equals("guid") )
				    				guid = attr.getNodeValue();
				    			// Any attribute whose name merely contains date is taken; if
				    			// several do, the last one in attribute order wins.
				    			if ( attr.getNodeName().contains("date") )
				    				date = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("username") )
				    				username = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("text") )
				    				text = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("comment_id") )
				    				comment_id = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("offset") )
				    				offset = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("length") )
				    				length = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("status") )
				    				status = attr.getNodeValue();
				    			
				    		}
				    		// comments with status "d" are inactive here
				    		if ( status.equals("d") == false )
				    		{
				    			String vTimestamp = new String();              // Make standard Obvivia time
				    			// The date must match yyyy/MM/dd HH:mm:ss. The output pattern
				    			// gives yyyyMMdd:HHmmss, the colon is then swapped for T and a
				    			// fixed -0400 is appended, giving yyyyMMddTHHmmss-0400. If parsing
				    			// fails, the stack trace is printed and the timestamp becomes just
				    			// -0400.
				    			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				    			SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMdd:HHmmss");
				    			String outputText = "";
				    			try {
				    				Date inputText = inputFormat.parse( date );
				    				outputText = outputFormat.format( inputText );    // e.g. 20160301:135445
				    			} catch (ParseException e) {
				    				e.printStackTrace();
				    			}
				    			outputText = outputText.replace(":","T");
				    			vTimestamp = outputText + "-0400";


				    			if ( text.isEmpty() == false )
				    			{// Translate text object to artificial CDATA
				    				// Ampersands are replaced first so the & inside the later
				    				// replacements is not escaped again. Each character becomes an
				    				// entity whose own & is written as &amp;. Example: a < in the
				    				// text turns into &amp;lt;, and once the marker string is
				    				// parsed as XML the attribute holds the literal text &lt;.
				    				text = text.replace( "&", "&amp;amp;" );
				    				text = text.replace( "=", "&amp;equals;" );
				    				text = text.replace( "\"","&amp;quot;" );
				    				text = text.replace( "'", "&amp;apos;" );
				    				text = text.replace( "<", "&amp;lt;" );
				    				text = text.replace( ">", "&amp;gt;" );
				    			}

				    			// SEARCH OBVIVIA DATABASE FOR REPLIES (REQUIRES COM)
				    			boolean isThreaded = false;
				    			try {
				    				// HasReplies takes the numeric comment_id. An empty or
				    				// non-numeric id throws NumberFormatException, which is
				    				// printed and leaves isThreaded false; a COMException from the
				    				// service has the same effect.
				    				isThreaded = this.plugin.getObvivia().HasReplies(Integer.parseInt(comment_id));
				    			} catch (NumberFormatException e) {
				    				e.printStackTrace();
				    			} catch (COMException e) {
				    				e.printStackTrace();
				    			}

				    			// Add start node
				    			String data = "<v offset=\"" + String.format("%010d", Integer.parseInt(offset)) + "\" guid=\"" + guid + "\" author=\"" + username + "\" timestamp=\"" + vTimestamp + "\" comment=\"" + text + "\" comment_id=\"" + comment_id + 
				    					      "\" mid=\"" + Integer.toString(mid) + "\" length=\"" + length + "\" type=\"s\"";
				    			// Only the start marker can carry thread="yes", and only when the
				    			// service reported replies; the end marker never has it. The start
				    			// marker's offset is padded to ten digits, e.g. 42 becomes
				    			// 0000000042, so comparing the strings as text orders them the
				    			// same as the numbers.
				    			if ( isThreaded == true )
				    				data += " thread=\"yes\"/>";
				    			else
				    				data += "/>";
				    			// End position: offset 42 with length 5 gives 47, written as
				    			// 0000000047. Integer.parseInt on an empty or non-numeric offset
				    			// or length throws NumberFormatException, which none of this
				    			// method's catch blocks handle, so it leaves
				    			// collectReviewerComments.
				    			int newOffset = Integer.parseInt(offset) + Integer.parseInt(length);
				    			try {
				    				// The start is added before the end marker is built, so each
				    				// pair sits next to each other in start, end order. An
				    				// exception while building the end is shown to the user and
				    				// leaves the start without its end.
				    				comments.add( data );
				    				// Add end node
				    				String newOffsetStr = Integer.toString(newOffset);
				    				data = "<v offset=\"" + String.format("%010d", Integer.parseInt(newOffsetStr)) + "\" guid=\"" + guid + "\" author=\"" + username + "\" timestamp=\"" + vTimestamp + "\" comment=\"" + text + "\" comment_id=\"" + comment_id +
				    						      "\" length=\"" + length + "\" mid=\"" + Integer.toString(mid) + "\" type=\"e\"/>";
				    				comments.add( data );
				    	
				    			} catch( Exception e )
				    			{
				    				plugin.showMessage( "Error: " + e.toString() );
				    			}
				    		}
				    	}
				    	
				    } // if the start tag is an element 
					
				    // Runs for every top-level node, not only comment elements, so comments at any
				    // depth are collected. mid passes the latest id down, but it is the shared
				    // lastMid that keeps numbers unique.
				    collectChildReviewerComments( child, commentsFN, comments, mid ); 
				}
			} // end of FOR traversal

		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
			
		} catch (SAXException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return comments ;
	}
	/**
	 * Depth-first walk below child that performs the same extraction as collectReviewerComments
	 * for every comment element, appending start and end markers to the shared list. Its timestamp
	 * handling differs: the -0400 suffix is part of the output pattern, so a date that fails to
	 * parse yields an empty timestamp rather than -0400 alone.
	 */
	public void collectChildReviewerComments( Node child, String commentsFN, List<String> comments, int mid )
	{
		
		if ( child == null ) return;
		
		NodeList childlist = child.getChildNodes();
		int num = childlist.getLength();
			
		for ( int j = 0; j < num; j++ )
		{
			Node nextnode = childlist.item(j);
				
			if ( nextnode != null )
			{ 
				if ( nextnode.getNodeType() == Node.ELEMENT_NODE )
				{
					if ( nextnode.getNodeName().equals("comment") )
					{
						mid = lastMid = Math.max( mid, lastMid ) + 1;   // Increment mid count
						NamedNodeMap attrs = nextnode.getAttributes();		    
				 		String guid       = new String();
			    		String username   = new String();
			    		String date       = new String();
			    		String text       = new String();
			    		String comment_id = new String();
			    		String offset     = new String();
			    		String length     = new String();
			    		String status     = new String();
			    		for ( int k = 0; k < attrs.getLength(); k++ ) 
			    		{
			    			Node attr = attrs.item(k); 
			    			if ( attr.getNodeName().equals("guid") )
			    				guid = attr.getNodeValue();
			    			if ( attr.getNodeName().contains("date") )
			    				date = attr.getNodeValue();
			    			if ( attr.getNodeName().equals("username") )
			    				username = attr.getNodeValue();
			    			if ( attr.getNodeName().equals("text") )
			    				text = attr.getNodeValue();
			    			if ( attr.getNodeName().equals("comment_id") )
			    				comment_id = attr.getNodeValue();
			    			if ( attr.getNodeName().equals("offset") )
			    				offset = attr.getNodeValue();
			    			if ( attr.getNodeName().equals("length") )
			    				length = attr.getNodeValue();
			    			if ( attr.getNodeName().equals("status") )
			    				status = attr.getNodeValue();
			    			
			    		}
			    		// comments with status "d" are inactive here
			    		if ( status.equals("d") == false )
			    		{
			    			String vTimestamp = new String();              // Make standard Obvivia time
			    			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			    			// Digits and - are not pattern letters, so -0400 is copied literally.
			    			// After the colon becomes T, the result has the same
			    			// yyyyMMddTHHmmss-0400 shape as the top-level version.
			    			SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMdd:HHmmss-0400");
			    			String outputText = "";
			    			try {
			    				Date inputText = inputFormat.parse( date );
			    				outputText = outputFormat.format( inputText );    // e.g. 20160301:135445-0400
			    			} catch (ParseException e) {
			    				e.printStackTrace();
			    			}
			    			outputText = outputText.replace(":","T");

			    			if ( text.isEmpty() == false )
			    			{// Translate text object to artificial CDATA
			    				text = text.replace( "&", "&amp;amp;" );
			    				text = text.replace( "=", "&amp;equals;" );
			    				text = text.replace( "\"","&amp;quot;" );
			    				text = text.replace( "'", "&amp;apos;" );
			    				text = text.replace( "<", "&amp;lt;" );
			    				text = text.replace( ">", "&amp;gt;" );
			    			}

			    			// SEARCH OBVIVIA DATABASE FOR REPLIES (REQUIRES COM)
			    			boolean isThreaded = false;
			    			try {
			    				isThreaded = this.plugin.getObvivia().HasReplies(Integer.parseInt(comment_id));
			    			} catch (NumberFormatException e) {
			    				e.printStackTrace();
			    			} catch (COMException e) {
			    				e.printStackTrace();
			    			}

			    			// Add start node
			    			String data = "<v offset=\"" + String.format("%010d", Integer.parseInt(offset)) + "\" guid=\"" + guid + "\" author=\"" + username + "\" timestamp=\"" + outputText + "\" comment=\"" + text + "\" comment_id=\"" + comment_id +
			    					      "\" mid=\"" + Integer.toString(mid) + "\" length=\"" + length + "\" type=\"s\"";
			    			if ( isThreaded == true )
			    				data += " thread=\"yes\"/>";
			    			else
			    				data += "/>";
			    			int newOffset = Integer.parseInt(offset) + Integer.parseInt(length);
			    			try {
			    				comments.add( data );
			    				// Add end node
			    				String newOffsetStr = Integer.toString(newOffset);
			    				data = "<v offset=\"" + String.format("%010d", Integer.parseInt(newOffsetStr)) + "\" guid=\"" + guid + "\" author=\"" + username + "\" timestamp=\"" + outputText + "\" comment=\"" + text + "\" comment_id=\"" + comment_id +
			    						      "\" length=\"" + length + "\" mid=\"" + Integer.toString(mid) + "\" type=\"e\"/>";
			    				comments.add( data );
			    	
			    			} catch( Exception e )
			    			{
			    				plugin.showMessage( "Error: " + e.toString() );
			    			}
			    		}
					}
	            }
				// Descends into every child node, element or not, so nesting depth is limited only
				// by the call stack.
				child = nextnode;                                 // set child view
				collectChildReviewerComments( child, commentsFN, comments, mid ); 
			}
		}
	}
    /**
     * Builds a user_review_comments XML summary in shareCommentXML from the vasontx instructions
     * in the live Author page rather than the saved file. For each instruction it writes one
     * comment element with offset, text, length, guid, an optional status d, and comment_id. It
     * returns false after showing an error if a node position or the XPath query fails, leaving
     * the partial XML in the buffer; otherwise it returns true. The cast requires the editor's
     * current page to be the Author page.
     */
    public boolean newBuildShareComments( WSEditor editor, String username, String commentsFileName )
    {
		WSAuthorEditorPage authorPage = (WSAuthorEditorPage)editor.getCurrentPage();
	    // Emptying the buffer first keeps output from an earlier share or status run from carrying
	    // over.
	    setShareCommentXML( "" );                              // reset string
	    AuthorDocumentController documentController = authorPage.getDocumentController();
	    appendShareCommentXML( "<user_review_comments reviewer_id=\"" + username + "\" review_id=\"" + commentsFileName + "\">\n" );
	    appendShareCommentXML( "<review_comments>\n" );
	    try {
			AuthorNode[] vasontx_nodes = documentController.findNodesByXPath( "//processing-instruction('vasontx')", true, true, true );
			String vasontxPI = null;
			String comment = null;
			// Running count of characters that earlier instructions occupy in the Author model
			// (end minus start plus one for each). It is subtracted so offsets refer to the
			// content without those instructions. Example: an instruction spanning 10 to 12 is
			// reported at 10 and adds 3, so the next one, at 20, is reported at 17.
			int offsetCounter = 0;                              // Counter of characters offset
			int offset = 0;
			for( int i = 0; i < vasontx_nodes.length; i++ )
			{// get the text from all the processing instruction nodes				
				try {
					vasontxPI = vasontx_nodes[i].getTextContent();   // get my PI from this editor				
					String guid       = getAttr( vasontxPI, "guid=" );
					String comment_id = getAttr( vasontxPI, "comment_id=" );
				    int length = getReviewCommentLength( vasontxPI );
			        comment = getAttr( vasontxPI, "comment=" );
			        if ( comment.contains( "\u27A8 " ) )        // removes Obvivia threading character
			        {
			        	int pos = comment.lastIndexOf( "\u27A8 ");
			        	if ( pos >= 0 )
			        	{
			        		int eCommentPos = pos + 2;
			        		comment = comment.substring( eCommentPos );
			        	}
			        }
				    String status = getAttr( vasontxPI, "status=" );
				    // An empty comment is reported as the text DELETED with status d, which
				    // overrides any status read from the instruction.
				    if ( comment.isEmpty() )
				    {
				    	comment = "DELETED";
				    	status = "d";
				    }
			        
			        offset = vasontx_nodes[i].getStartOffset();
			        offset -= offsetCounter; 
			        appendShareCommentXML( "\t<comment offset=\"" + offset + "\" text=\"" + comment + "\" length=\"" 
			                               + Integer.toString(length) + "\" guid=\"" + guid );
			        if ( status.equals("d") )
			        	appendShareCommentXML( "\" status=\"" + status );
			        // getAttr never returns null, so this branch is always taken and comment_id is
			        // written even when it is empty.
			        if ( comment_id.equals(null) == false )
			        	appendShareCommentXML( "\" comment_id=\"" + comment_id + "\"/>\n" );
			        else
			        	appendShareCommentXML( "\"/>\n" );
				    // Added only after this instruction's offset was computed, so each instruction
				    // shifts the offsets of those after it and not its own.
				    offsetCounter += ( vasontx_nodes[i].getEndOffset() - vasontx_nodes[i].getStartOffset() );
				    offsetCounter++;
			        
				} catch (BadLocationException e) {
					this.plugin.showMessage("ERROR1: " + e.toString() );
					e.printStackTrace();
					return false;
				}
			} // end of FOR
		} catch (AuthorOperationException e) {
			e.printStackTrace();
			this.plugin.showMessage("ERROR2: " + e.toString() );
			return false;
		}
	    appendShareCommentXML( "</review_comments>\n</user_review_comments>\n" );
    	return true;
    }
    /**
     * Reverses the marker step. It loads the current editor's file, replaces each <v type="s">
     * element with a vasontx instruction carrying its attributes and each <v type="e"> with an
     * oxy_comment_end carrying its mid, and returns the serialized result. Any other type shows an
     * error and leaves that element in place. Parse errors are printed and the empty string is
     * returned.
     */
    public String convertNodesToPi() throws ParserConfigurationException, SAXException, IOException 
    {
    	// The editor URL is turned into a path. A + is first written as %2B so URLDecoder keeps a
    	// literal plus instead of turning it into a space; then the first six characters are
    	// dropped, e.g. file:/C:/work/a.xml becomes C:/work/a.xml. The other file-based entry
    	// points repeat these two steps.
    	String localFilePath = URLDecoder.decode(plugin.getCurrentEditor().getEditorLocation().toExternalForm().replace("+", "%2B"),"UTF-8");
		localFilePath = localFilePath.substring(6);
		
		DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance(); 
		String results = new String();
		
		try {
			// disable the external DTD
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false); 
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();    // create DOM parser

			// Parses the file at the editor's location, so only content already saved to it is
			// seen.
			Document doc = dBuilder.parse( localFilePath );     // create Document from file		

			NodeList nList = doc.getChildNodes();              
			int num = nList.getLength();
			for( int i = 0; i < num; i++ )
			{
				Node child = nList.item(i);	
				if ( child != null )
				{ 				
				    if ( child.getNodeType() == Node.ELEMENT_NODE )
				    {
				    	if ( child.getNodeName().equals("v") )
				    	{// Get to the first tag
				    		NamedNodeMap attrs = child.getAttributes();   				  
				    		String guid       = new String();
				    		String username   = new String();
				    		String date       = new String();
				    		String text       = new String();
				    		String comment_id = new String();
				    		String length     = new String();
				    		String type       = new String();
				    		String mid        = new String();
				    		String thread     = new String("thread");    // top-level markers are always treated as threaded
				    		for ( int j = 0; j < attrs.getLength(); j++ ) 
				    		{
				    			Node attr = attrs.item(j); 
				    			if ( attr.getNodeName().equals("guid") )
				    				guid = attr.getNodeValue();
				    			if ( attr.getNodeName().contains("timestamp") )
				    				date = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("username") )
				    				username = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("comment") )
				    				text = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("comment_id") )
				    				comment_id = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("length") )
				    				length = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("type") )
				    				type = attr.getNodeValue();
				    			// username is filled from either a username or an author
				    			// attribute; whichever the loop meets last wins.
				    			if ( attr.getNodeName().equals("author") )
				    				username = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("mid") )
				    				mid = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("thread") )
				    				thread = "thread";
				    		
				    		}
				    		 
				    		// Build the start or end PI
				    		if ( type.equals( "s") )
				    		{
				    			// The attribute string ends with --vasontx inside the instruction
				    			// data. The report and status builders later split deleted content
				    			// on this token to find comments embedded in it.
				    			results = "author=\"" + username + "\" guid=\"" + guid + "\" comment_id=\"" + comment_id + "\" length=\"" + length + "\" mid=\"" + mid + "\" comment=\"" + text + "\" timestamp=\"" + date + "\" ";
				    		    if ( thread.equals("thread"))
				    		    	results += " thread=\"yes\" --vasontx";
				    		    else
				    		    	results += "--vasontx";
				    		    
				    		    // create Processing Instruction node and then replace element node for v node
				    		    ProcessingInstruction newNode = doc.createProcessingInstruction( "vasontx", results );
				    		    // Both branches leave the new instruction where the element was.
				    		    // With a following sibling it is inserted before the element;
				    		    // otherwise the element is last and appending puts the instruction
				    		    // right after it. Removing the element then closes the gap.
				    		    Node sibling = child.getNextSibling();
				    		    Node pnode = child.getParentNode();
				    		    if ( sibling != null )
				    		    {
				    		    	pnode.insertBefore( newNode, child );
				    		    	pnode.removeChild( child );      // replaces element placeholder
				    		    }
				    		    else
				    		    {
				    		    	pnode.appendChild( newNode );
				    		    	pnode.removeChild( child );      // replaces element placeholder
				    		    }
				    		}
				    		else if ( type.equals( "e") )
				    		{// Add End node
				    			// The end instruction carries only mid, which is the key
				    			// insertStarts copies into the matching oxy_comment_start.
				    			ProcessingInstruction newNode = doc.createProcessingInstruction( "oxy_comment_end", "mid=\"" + mid + "\"" );				    			
				    			Node sibling = child.getNextSibling();
				    			Node pnode = child.getParentNode();
				    			if ( sibling != null )
				    			{
				    				pnode.insertBefore( newNode, child );
				    				pnode.removeChild( child );      // replaces element placeholder
				    			}
				    			else
				    			{
				    			    pnode.appendChild( newNode );
				    			    pnode.removeChild( child );      // replaces element placeholder
				    			}
				    		}
				    		else
				    		   plugin.showMessage( "ERROR: Undefined document marker type");				    			
				    			
				    	}	
				    	
				    } // if the start tag is an element 
					
				    // Also runs on a replaced element. A v marker written by
				    // collectReviewerComments is self-closing and has no children, so that call
				    // does nothing; for other nodes it converts markers at any depth.
				    convertChildNodesToPi( child, doc ); 
				}
			} // end of FOR traversal
			results = getStringFromDoc( doc );
		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
			
		} catch (SAXException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
    	return results;
    }
    /**
     * Recursive counterpart of convertNodesToPi. The new instruction takes the removed element's
     * index in the live child list, so num and the loop index stay valid. Unlike the top-level
     * pass, thread="yes" is written only when the element has a thread attribute.
     */
    public void convertChildNodesToPi( Node child, Document doc )
	{
		
		if ( child == null ) return;
		
		NodeList childlist = child.getChildNodes();
		int num = childlist.getLength();
			
		for ( int j = 0; j < num; j++ )
		{
			Node nextnode = childlist.item(j);
				
			if ( nextnode != null )
			{ 
				if  ( nextnode.getNodeType() == Node.ELEMENT_NODE )
				{
					if ( nextnode.getNodeName().equals("v") )
				    {// Get to the first tag
				    	NamedNodeMap attrs = nextnode.getAttributes();   				  
				    	String guid       = new String();
				    	String username   = new String();
				    	String date       = new String();
				    	String text       = new String();
				    	String comment_id = new String();
				    	String length     = new String();
				    	String type       = new String();
				    	String mid        = new String();
				    	String thread     = new String();
				    	String results    = new String();
				    	for ( int k = 0; k < attrs.getLength(); k++ ) 
				    	{
				    		Node attr = attrs.item(k); 
				    		if ( attr.getNodeName().equals("guid") )
				    			guid = attr.getNodeValue();
				    		if ( attr.getNodeName().contains("timestamp") )
				    			date = attr.getNodeValue();
				    		if ( attr.getNodeName().equals("username") )
				    			username = attr.getNodeValue();
				    		if ( attr.getNodeName().equals("comment") )
				    			text = attr.getNodeValue();
				    		if ( attr.getNodeName().equals("comment_id") )
				    			comment_id = attr.getNodeValue();
				    		if ( attr.getNodeName().equals("length") )
				    			length = attr.getNodeValue();
				    		if ( attr.getNodeName().equals("type") )
				    			type = attr.getNodeValue();
				    		if ( attr.getNodeName().equals("author") )
				    			username = attr.getNodeValue();
				    		if ( attr.getNodeName().equals("mid") )
				    			mid = attr.getNodeValue();
				    		if ( attr.getNodeName().equals("thread") )
				    			thread = "thread";
				    		
				    	}
					 
				    	// Build the start or end PI
				    	if ( type.equals( "s") )
				    	{
				    		results = "author=\"" + username + "\" guid=\"" + guid + "\" comment_id=\"" + comment_id + "\" length=\"" + length + "\" mid=\"" + mid + "\" comment=\"" + text + "\" timestamp=\"" + date + "\" ";
				    		if ( thread.equals("thread"))
				    			results += " thread=\"yes\" --vasontx";
				    		else
				    		    results += "--vasontx";
			    		    
				    		// create Processing Instruction node and then replace element node for v node
				    		ProcessingInstruction newNode = doc.createProcessingInstruction( "vasontx", results );
				    		Node sibling = nextnode.getNextSibling();
				    		Node pnode = nextnode.getParentNode();
				    		if ( sibling != null )
				    		{
				    			pnode.insertBefore( newNode, nextnode );
				    			pnode.removeChild( nextnode );      // replaces element placeholder
				    		}
				    		else
				    		{
				    			pnode.appendChild( newNode );
				    			pnode.removeChild( nextnode );      // replaces element placeholder
				    		}
				    	}
				    	else if ( type.equals( "e") )
				    	{// Add End node
				    		ProcessingInstruction newNode = doc.createProcessingInstruction( "oxy_comment_end", "mid=\"" + mid + "\"" );				    			
				    		Node sibling = nextnode.getNextSibling();
				    		Node pnode = nextnode.getParentNode();
				    		if ( sibling != null )
				    		{
				    			pnode.insertBefore( newNode, nextnode );
				    			pnode.removeChild( nextnode );      // replaces element placeholder
				    		}
				    		else
				    		{
				    			pnode.appendChild( newNode );
				    			pnode.removeChild( nextnode );      // replaces element placeholder
				    		}
				    	}
				    	else
				    		plugin.showMessage( "ERROR: Undefined document marker type");		
					}
				}
				child = nextnode;                                 // set child view
				convertChildNodesToPi( child, doc ); 
			}
		}
	}
    /**
     * Prepares a document string for editing. It inserts an ObviviaReviewInfo instruction holding
     * review id, reviewer id, mode and username after the first top-level node. After every
     * vasontx instruction it inserts an oxy_comment_start with that comment's author, timestamp,
     * text and mid, which pairs it with the oxy_comment_end of the same mid. Returns the
     * serialized string, or an empty string on parse failure.
     */
    public String insertStarts( String contents, String username, String mode, int reviewId, int reviewerId ) throws ParserConfigurationException, SAXException, IOException 
    {
		String submitFilePath = URLDecoder.decode(plugin.getCurrentEditor().getEditorLocation().toExternalForm().replace("+", "%2B"),"UTF-8");
		submitFilePath = submitFilePath.substring(6);
		
		DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance(); 
		String results = new String();
		try {
			// disable the external DTD
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false); 
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource isrc = new InputSource();
			isrc.setCharacterStream(new StringReader(contents));   // convert string to Input Source
			Document doc = dBuilder.parse(isrc);                   // create Document from stream
			NodeList nList = doc.getChildNodes();              
			int num = nList.getLength();
			for( int i = 0; i < num; i++ )
			{
				Node child = nList.item(i);	
				if ( child != null )
				{ 				
				    // Only index 0 receives the info instruction, and that node is not itself
				    // checked for vasontx; insertChildStarts still walks into it below.
				    if ( i == 0 )
				    {// First state
				         ProcessingInstruction newNode = doc.createProcessingInstruction( "ObviviaReviewInfo", "review_id" + "=\"" + Integer.toString(reviewId) + "\" reviewer_id=\"" + Integer.toString(reviewerId) + "\" mode=\"" + mode + "\" username=\"" + username + "\"" );
				         Node sibling = child.getNextSibling();
						 Node pnode = child.getParentNode();
						 if ( sibling != null )
						 {
							 pnode.insertBefore( newNode, sibling );
						     // i++ skips the node just inserted and num++ keeps the bound equal to
						     // the live list's new length. Example: with 3 top-level nodes, after
						     // inserting at position 1 the loop resumes at index 2 with num 4,
						     // which holds the original second node.
						     i++;   
						     num++;
						 }
						 else
						 {
							 if ( pnode != null )
							 {
								 pnode.appendChild( newNode );
						         i++;     
						         num++;
							 }
							 else
								 plugin.showMessage("Both Next sibling and parent are null");
						 }
				    	 
				    }
				    else if ( child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE )
					{// If it is a PI node, then check node name for vasontx type PI
						String nodename = child.getNodeName();
						String nodevalue = child.getNodeValue();
						if ( nodename.equals( "vasontx" ) )
						{
							// Add comment_start PI node after the vasontx node
							String author = getAttr( nodevalue, "author=" );
							String timestamp = getAttr( nodevalue, "timestamp=" );
							String text = getAttr( nodevalue, "comment=" );
							// The variable named comment_id holds the mid value, which is the key
							// the oxy_comment_end written by convertNodesToPi also carries.
							String comment_id = getAttr( nodevalue, "mid=");
							// Create the Processing Instruction
							ProcessingInstruction newNode = doc.createProcessingInstruction( "oxy_comment_start", "author=\"" + author + "\" timestamp=\"" + timestamp + "\" comment=\"" + text + "\" mid=\"" + comment_id + "\"" );
							Node sibling = child.getNextSibling();
							Node pnode = child.getParentNode();
							if ( sibling != null )
							{
								pnode.insertBefore( newNode, sibling );
								i++;   
								num++;
							}
							else
							{
								if ( pnode != null )
								{
									pnode.appendChild( newNode );
									i++;     
									num++;
								}
								else
									plugin.showMessage("Both Next sibling and parent are null");
							}
							
						}

					} // if the start tag is a processing instruction
					
				    // Every top-level node is walked, so vasontx instructions inside the root
				    // element receive their start instructions there.
				    insertChildStarts( child, doc ); 
				    
				}
			} // end of FOR traversal
			
			results = getStringFromDoc( doc );
			
		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
			
		} catch (SAXException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}

		return results;
	}
     
	public void insertChildStarts( Node child, Document doc )
	{
		
		if ( child == null ) return;
		
		NodeList childlist = child.getChildNodes();
		int num = childlist.getLength();
			
		for ( int j = 0; j < num; j++ )
		{
			Node nextnode = childlist.item(j);
				
			if ( nextnode != null )
			{ 
				if ( nextnode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE )
				{// If it is a PI node, then check node name for vasontx type PI
					String nodename = nextnode.getNodeName();
					String nodevalue = nextnode.getNodeValue();
					if ( nodename.equals( "vasontx" ) )
					{
						// Add comment_start PI node after the vasontx node
						String author = getAttr( nodevalue, "author=" );
						String timestamp = getAttr( nodevalue, "timestamp=" );
						String text = getAttr( nodevalue, "comment=" );
						String comment_id = getAttr( nodevalue, "mid=");
						String thread = getAttr( nodevalue, "thread=");
						// Create the Processing Instruction
						String newvalue = "author=\"" + author + "\" timestamp=\"" + timestamp;
						if ( thread.equals("yes"))
							newvalue += "\" comment=\"" + "\u27A8 " + text;
						else
							newvalue += "\" comment=\"" + text;
						ProcessingInstruction newNode = doc.createProcessingInstruction( "oxy_comment_start", newvalue + "\" mid=\"" + comment_id + "\"" );
						Node sibling = nextnode.getNextSibling();
						Node pnode = nextnode.getParentNode();
						if ( sibling != null )
						{
							pnode.insertBefore( newNode, sibling );
							// Skips the inserted start instruction so it is not read on the next
							// pass, and grows the bound to match the live list.
							j++;   
							num++;
						}
						else
						{
							if ( pnode != null )
							{
								pnode.appendChild( newNode );
								j++;     
								num++;
							}
							else
								plugin.showMessage("Both Next sibling and parent are null");
						}
					}
				}
				child = nextnode;                                 // set child view
				insertChildStarts( child, doc ); 
			}
		}
	}
	/**
	 * Cleans the current editor's file according to the mode (listed below) and returns the
	 * serialized document. Unlike the other entry points, it rethrows parse errors after printing
	 * them. The filename argument is what mode 0 compares with each comment's author attribute.
	 * Top-level processing instructions are handled here, and every other top-level node goes to
	 * domChildParser.
	 */
	public String domParser( String filename, int mode ) throws ParserConfigurationException, SAXException, IOException 
	{
		String startpage = URLDecoder.decode(plugin.getCurrentEditor().getEditorLocation().toExternalForm().replace("+", "%2B"),"UTF-8");
		startpage = startpage.substring(6);
		
		// Mode: 0 - removes comments not by the given author and all change tracking
		//       1 - removes all comments and all change tracking
		//       2 - keeps change tracking, marks comments without a start as deleted
		//       3 - removes all comments, keeps change tracking
		
		StringBuilder bld = new StringBuilder();
		DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance(); 
	
		try {
			// disable the external DTD
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false); 
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();             // create DOM parser

			Document doc = dBuilder.parse( startpage );                   // create Document from file
			NodeList nList = doc.getChildNodes();              
			int num = nList.getLength();
			for( int i = 0; i < num; i++ )
			{
				Node child = nList.item(i);	
				if ( child != null )
				{ 
					int type = child.getNodeType();
				    if ( type == Node.PROCESSING_INSTRUCTION_NODE )
				    {
				    	if ( child.getNodeName().contains("vasontx") )
				    	{// If it is a PI node, then check node name for vasontx type PI
				    		if ( mode == 2 )
				    		{
				    		    String nodevalue = child.getNodeValue();
				    		    // A vasontx whose next sibling is not an oxy_comment_start is
				    		    // marked deleted by putting status="d" at the front of its data.
				    		    // Because getAttr reads the first match, this shadows any status
				    		    // already present, which is why both branches below do the same
				    		    // thing.
				    		    if ( child.getNextSibling().getNodeName().equals("oxy_comment_start") == false )
				    		    {// undeleted comment --- turn comment into a deletion
				    		    	//(process as a continuing deletion)
				    		    	if ( nodevalue.contains("status=") )
				    		    	{
				    		    		nodevalue = " status=\"d\" " + nodevalue;			    		    			   		    			
				    		    	}
				    		    	else
				    		    	{// add status field
				    		    		nodevalue = " status=\"d\" " + nodevalue;				    
				    		    	}
				    		    	child.setNodeValue( nodevalue );
				    		    }
				    			if ( child.getNodeName().contains("oxy_insert") || child.getNodeName().contains("oxy_delete") )
				    			{// Delete this node and decrement both index and upper index
				    				// Removing a node shifts later nodes down one place in the
				    				// live list, so i-- revisits the same index and num-- keeps
				    				// the bound in step.
				    				doc.removeChild( child );
				    				num--;
				    				i--;
				    			}
				    		}
				    		else if ( mode == 0 )
				    		{
				    			String checkstr;
				    			checkstr = getAttr( child.getNodeValue(), "author=");
				    			// Mode 0 keeps only comments whose author equals the filename
				    			// argument; all others are removed.
				    			if ( checkstr.equals( filename ) == false )
				    			{
				    				doc.removeChild( child );     // delete the node
				    				num--; 
				    				i--;
				    			}
				    			else
				    			{// Mark it as deleted (since it is unaddressed)
				    		    	String nodevalue = child.getNodeValue();
				    		    	if ( child.getNextSibling().getNodeName().equals("oxy_comment_start") )
				    		    	{// addressed comment
				    		    		// get comment and add it to the comment attribute of the node
				    		    		String origtext = getAttr( child.getNextSibling().getNodeValue(), "comment=" );
				    		    		// The start instruction's comment text, with any edits
				    		    		// made to it, is copied to the front of the vasontx data
				    		    		// as comment="...", so getAttr reads this copy ahead of
				    		    		// the original.
				    		    		nodevalue = "comment=\"" + origtext + "\" " + nodevalue;
				    		    		child.setNodeValue( nodevalue );
				    		    	}
				    		    	else
				    		    	{// undeleted comment --- turn comment into a deletion
				    		    		//(process as a continuing deletion)
				    		    		if ( nodevalue.contains("status=") )
				    		    		{
				    		    			nodevalue = " status=\"d\" " + nodevalue;			    		    			   		    			
				    		    		}
				    		    		else
				    		    		{// add status field
				    		    			nodevalue = " status=\"d\" " + nodevalue;
				    		    		}
				    		    		child.setNodeValue( nodevalue );
				    		    	}
				    			}
				    		}
				    		else
				    		{// Remove all comments
				    			// Modes 1 and 3, and any other value, remove every vasontx
				    			// instruction.
				    			doc.removeChild( child );     // delete the node
			    				num--; 
			    				i--;
				    		}
				    	}
				    	else if ( child.getNodeName().contains("oxy") )
				    	{// If it is an accept/reject PI node, then delete the node or leave it
				    		// Reached only for names without vasontx. Any name containing oxy,
				    		// including oxy_comment_start and oxy_comment_end as well as
				    		// change-tracking instructions, is removed in modes 0 and 1 and kept
				    		// in modes 2 and 3.
				    		if ( mode == 0 || mode == 1 ) 
				    		{// Reject all changes
				    			doc.removeChild( child );     // delete the node
			    				num--; 
			    				i--;
				    		}
				    	}
				    	else if ( child.getNodeName().contains("ObviviaReviewInfo") )
				    	{	
			    			// The info instruction added by insertStarts is removed in modes 0 and
			    			// 1 only.
			    			if ( mode == 0 || mode == 1 )
			    			{
			    			    doc.removeChild( child );     // delete the node
			    				num--; 
			    				i--;
			    			}
				    	}
				    }	
				    else 
				    	domChildParser( child, filename, mode );   // Further process node for deletions
				    
				}// if any text found as child node
			}// run until no more start nodes

			bld.append( getStringFromDoc( doc ) );
		
		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
			throw e;
			
		} catch (SAXException e) {
			
			e.printStackTrace();
			throw e;
			
		} catch (IOException e) {
			
			e.printStackTrace();
			throw e;
		}

		return bld.toString();	
	} 
	
	/**
	 * Applies domParser's per-mode rules below the top level, removing nodes through their parent
	 * element. Two things differ: a missing next sibling counts as not addressed, and in mode 0
	 * the copied comment text loses everything up to and including the last thread prefix. Any
	 * exception is printed and ends the loop at this level only; the caller's loop continues.
	 */
	public void domChildParser( Node child, String filename, int mode )
	{// RECURSIVE FUNCTION TO PROCESS CHILD DELETIONS
		
		if ( child == null ) return;
		
		NodeList childlist = child.getChildNodes();
		int num = childlist.getLength();
		
		try {
		  for ( int j = 0; j < num; j++ )
		  {
			Node nextnode = childlist.item(j);
				
			if ( nextnode != null )
			{ 
				long type = nextnode.getNodeType();
				if ( type == Node.PROCESSING_INSTRUCTION_NODE )
				{
				    if ( nextnode.getNodeName().contains("vasontx") )
					{// If it is a vasontx PI node, then check node name for vasontx type PI
				    	if ( mode == 2 )
				    	{// Accept All option - look for and preserve comments
				    	    // The null check lets a vasontx that is the last child be marked
				    	    // deleted instead of throwing.
				    	    if ( nextnode.getNextSibling() == null || !nextnode.getNextSibling().getNodeName().equals("oxy_comment_start") )
				    	    {
				    	    	String nodevalue = nextnode.getNodeValue();
				    	    	if ( nodevalue.contains("status=") )
				    	    	{
				    	    		nodevalue = " status=\"d\" " + nodevalue;
				    	    		nextnode.setNodeValue( nodevalue );
				    	    	}
				    	    	else
				    	    	{// add status field
			    		    		nodevalue = " status=\"d\" " + nodevalue;
			    		    		nextnode.setNodeValue( nodevalue );
			    		    	}
				    	    	
				    	    }
				    	    if ( nextnode.getNodeName().contains("oxy_insert") || nextnode.getNodeName().contains("oxy_delete") )
				    	    {// Delete this node and decrement both index and upper index
				    	    	child.removeChild( nextnode );
				    	    	num--;
				    	    	j--;
				    	    }
				    	    
				    	}
				    	else if ( mode == 0 )
				    	{
				    		String checkstr;
			    			checkstr = getAttr( nextnode.getNodeValue(), "author=");
			    			if ( checkstr.equals( filename ) == false )
			    			{
			    				child.removeChild( nextnode );     // delete the node
			    				num--; 
			    				j--;
			    			}
			    			else
			    			{// Mark it as deleted (since it is unaddressed)
			    				String nodevalue = nextnode.getNodeValue();
			    		    	if ( nextnode.getNextSibling() != null && nextnode.getNextSibling().getNodeName().equals("oxy_comment_start") )
			    		    	{// addressed comment
			    		    		// get comment and add it to the comment attribute of the node
			    		    		String origtext = getAttr( nextnode.getNextSibling().getNodeValue(), "comment=" );
			    		    		// lastIndexOf plus 2 skips the arrow and its space, so only
			    		    		// the text written after the thread prefix is kept.
			    		    		int p1 = origtext.lastIndexOf("\u27A8 ");
									if ( p1 >= 0 )
									{
										p1 +=2;
										origtext = origtext.substring( p1 );  // ingest original text
									}
			    		    		nodevalue = "comment=\"" + origtext + "\" " + nodevalue;
			    		    		nextnode.setNodeValue( nodevalue );
			    		    	}
			    		    	else
			    		    	{// undeleted comment --- turn comment into a deletion
			    		    		//(process as a continuing deletion)
			    		    		if ( nodevalue.contains("status=") )
			    		    		{
			    		    			nodevalue = " status=\"d\" " + nodevalue;			    		    			   		    			
			    		    		}
			    		    		else
			    		    		{// add status field
			    		    			nodevalue = " status=\"d\" " + nodevalue;
			    		    		}
			    		    		nextnode.setNodeValue( nodevalue );
			    		    	}
			    			}
				    	}
				    	else
				    	{// Remove all comments
				    		child.removeChild( nextnode );     // delete the node
		    				num--; 
		    				j--;
				    	}
					}
				    else if ( nextnode.getNodeName().contains("oxy") )
				    {// If it is an accept/reject PI node, then delete the node or leave it
				     if ( mode == 0 || mode == 1 ) 
		    		 {// Reject all changes
		    			child.removeChild( nextnode );     // delete the node
	    				num--; 
	    				j--;
		    		 }
		    	   }
		    	   else if ( nextnode.getNodeName().contains("ObviviaReviewInfo") )
					{
		    			if ( mode == 0 || mode == 1 )
		    			{
		    			    child.removeChild( nextnode );     // delete the node
		    				num--; 
		    				j--;
		    			}
					}
						
				}
				else
				    domChildParser( nextnode, filename, mode );   // Further process node for deletions
			}
		}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	/**
	 * Marks the comment with the given guid as accepted (status a) or rejected (any other status)
	 * and returns the serialized file. It does this by rewriting the comment text of the
	 * oxy_comment_start that follows the comment's vasontx instruction; the vasontx instruction
	 * itself is not changed. Only nodes below the top level are searched; a matching top-level
	 * instruction is left as it is.
	 */
	public String modifyComments( String guid, String status, boolean hasReason ) throws ParserConfigurationException, SAXException, IOException 
	{
		String sourceFile = URLDecoder.decode(plugin.getCurrentEditor().getEditorLocation().toExternalForm().replace("+", "%2B"),"UTF-8");
		sourceFile = sourceFile.substring(6);

		String results = null;
		DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance(); 
	
		try {
			// disable the external DTD
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false); 
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();             // create DOM parser

			Document doc = dBuilder.parse( sourceFile );                   // create Document from file
			NodeList nList = doc.getChildNodes();              
			int num = nList.getLength();
			for( int i = 0; i < num; i++ )
			{
				Node child = nList.item(i);	
				if ( child != null )
				{ 
				    if ( child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE )
				    {
				    	if ( child.getNodeName().contains("vasontx") )
				    	{// If it is a PI node, then check node name for vasontx type PI
	                         // get the Guid in question
				    		String txtguid = getAttr( child.getNodeValue(), "guid" );
	        			     if ( txtguid.equals( guid ) )
	        			     {// top-level comments are left unchanged
				    	    }
		    			}
				   }	
				   else 
				    	modifyCommentChild( child, guid, status, hasReason );   // Recursive routine to look for deeply nested nodes
				    
				}// if any text found as child node
			}// run until no more start nodes

			// Parse errors skip this step, so null is returned.
			results = getStringFromDoc( doc );
		
		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
			
		} catch (SAXException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return results;
	}
	
	/**
	 * Depth-first search for vasontx instructions whose guid matches. The next sibling is taken to
	 * be the oxy_comment_start. If none follows, the resulting exception is printed and the rest
	 * of this level is skipped.
	 */
	public void modifyCommentChild( Node child, String guid, String status, boolean hasReason )
	{// RECURSIVE FUNCTION TO PROCESS WHOLE SOURCE FILE TO FIND AND MODIFY COMMENTS
		
		if ( child == null ) return;
		
		NodeList childlist = child.getChildNodes();
		int num = childlist.getLength();
		
		try {
		  for ( int j = 0; j < num; j++ )
		  {
			Node nextnode = childlist.item(j);
				
			if ( nextnode != null )
			{ 
				long type = nextnode.getNodeType();
				if ( type == Node.PROCESSING_INSTRUCTION_NODE )
				{

				    if ( nextnode.getNodeName().contains("vasontx") )
					{// If it is a vasontx PI node, then check node name for vasontx type PI
				    	String nodevalue = nextnode.getNodeValue();
	                    String txtguid = getAttr( nodevalue, "guid=" );
        			    if ( txtguid.equals( guid ) )
        			    {// We have found the obvivia Processing-instruction
        				    //Read in comment for appending accepted preface
        				    Node sibling = nextnode.getNextSibling();
        				    String origtext = getAttr( sibling.getNodeValue(), "comment=" );
        				    // Any earlier verdict is stripped before a new one is added, so
        				    // repeated calls replace it instead of stacking. The skip lengths are
        				    // the marker lengths: mark, ACCEPTED (8), space, (REASON) (8), colon
        				    // and space make 20; mark, ACCEPTED, colon and space make 11; the
        				    // REJECTED forms have the same lengths. The written preface starts
        				    // with a newline, so a stored marker sits at index 1 or more, which
        				    // the > 0 tests expect.
        				    int p1 = origtext.lastIndexOf("\u2713ACCEPTED (REASON): ");
							if ( p1 > 0 )
							{
								p1 +=20;
								origtext = origtext.substring( p1 );  // ingest original text
							}
        				    int p2 = origtext.lastIndexOf("\u2713ACCEPTED: ");
							if ( p2 > 0 )
							{
								p2 += 11;
								origtext = origtext.substring( p2 );  // ingest original text
							}
        				    int p3 = origtext.lastIndexOf("\u2717REJECTED (REASON): ");
							if ( p3 > 0 )
							{
								p3 +=20;
								origtext = origtext.substring( p3 ); // ingest original text
							}
        				    int p4 = origtext.lastIndexOf("\u2717REJECTED: ");
							if ( p4 > 0 )
							{
								p4 +=11;
								origtext = origtext.substring( p4 );  // ingest original text
							}
        				    
        				    String author     = getAttr( sibling.getNodeValue(), "author=" );
        				    String mid        = getAttr( sibling.getNodeValue(), "mid=" );
        				    String timestamp  = getAttr( sibling.getNodeValue(), "timestamp=" );
        				    String preface = "" ;
        				    // Status a gives the check-mark ACCEPTED preface; every other value,
        				    // not only r, gives REJECTED.
        				    if ( status.equals("a") )
        				    	preface = "\n\u2713ACCEPTED"; // this is a check box
        				    else
        				    	preface = "\n\u2717REJECTED"; // This is an x-mark
        				    if ( hasReason )
        				    	preface += " (REASON): ";
        				    else
        				    	preface += ": ";
        				    origtext = preface + origtext;
        				    preface = "";
        				    // The start instruction is rebuilt from author, timestamp, comment and
        				    // mid only, so any other attribute it held is dropped.
        				    String newvalue   = "author=\"" + author + "\" timestamp=\"" + timestamp + "\" comment=\"" + origtext + "\"";
        				    if ( mid != null )
        				    {
        				    	if ( mid.isEmpty() == false )
        				    	    newvalue += " mid=\"" + mid + "\""; 
        				    }
        				    sibling.setNodeValue( newvalue );		
	        			}
				    }
				}
				else
				    modifyCommentChild( nextnode, guid, status, hasReason );   // Further process nested nodes
			}
		}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}	
	
	/**
	 * Builds an HTML report of all comments in reportText. It saves the editor so the file matches
	 * the buffer, writes a header with the file name and run time, walks every non-instruction
	 * top-level node with buildCommentReportChild, and closes the table. Parse errors are printed
	 * and leave the report without its closing tags.
	 */
	public void buildCommentReport( String contents ) throws ParserConfigurationException, SAXException, IOException 
	{
		WSEditor workspace = this.plugin.getCurrentEditor();
		workspace.save();                           // Save this file to get the latest version
		
		String localFilePath = URLDecoder.decode(workspace.getEditorLocation().toExternalForm().replace("+", "%2B"),"UTF-8");
		localFilePath = localFilePath.substring(6);
		
		StringBuilder headerStr = new StringBuilder();
		headerStr.append( "<html>\n" );
		headerStr.append( "<header><style type=\"text/css\">\n" );
		headerStr.append( "tr {margin-top:10px;padding-top;10px;}\n" );
		headerStr.append( "th {text-align:left;padding:4px;border:1pt solid black;vertical-align:top;font-size:12pt;line-height:11pt;background-color:#DDDDDD;}\n" );
		headerStr.append( "td {text-align:left;padding:4px;border:1pt solid black;vertical-align:top;font-size:10pt;line-height:11pt;background-color:#FFFFCC;}\n" );
		headerStr.append( "div {margin-top:4px; font-size:12pt;line-height:14pt;} </style>\n" );
		headerStr.append( "</header>\n" );
		
		headerStr.append( "<body>\n" );
		headerStr.append( "<div><h1>Obvivia Comment Report</h1>" );
		headerStr.append( "<h3 style=\"margin-top:0px\">File Name: " );
		String completeFileName = workspace.getEditorLocation().toString();
		// The heading uses the undecoded URL string, so escaped characters such as %20 appear as
		// they are, minus the first six characters.
		headerStr.append( completeFileName.substring(6) );
		headerStr.append( "</h3>" );
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Date date = new Date();
		headerStr.append( "<h3 style=\"margin-top:0px\">Report run at: " + dateFormat.format(date) );
		headerStr.append( "</h3>" );
		String headerStr2 = "<div style=\"text-align:left;font-size:10pt;line-height:11pt;font-family:Times-Roman;\">\n";
		headerStr2 += "<table style=\"width:10.5in;border:1pt solid black;\">\n";
		headerStr2 += "<col width=\"30%\">\n";
		headerStr2 += "<col width=\"70%\">\n";
		// setReportText replaces the buffer, so an earlier report does not carry over into this
		// one.
		setReportText( headerStr.toString() );
		appendReportText( headerStr2 );
		
		// Search the top-level children, then recurse into their descendants for comments
		DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance(); 

		try {
			// disable the external DTD
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false); 
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();             // create DOM parser

			Document doc = dBuilder.parse( localFilePath );       // create Document from file		

			NodeList nList = doc.getChildNodes();              
			int num = nList.getLength();
			for( int i = 0; i < num; i++ )
			{
				Node child = nList.item(i);	
				if ( child != null )
				{ 				
				    if ( child.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE )
				    {// top level processing instructions are ignored
				    	buildCommentReportChild( child );
				    }	
				}
			} // end of FOR traversal
			
			appendReportText( "</table>\n</div>\n</div>\n</html>" );

		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
			
		} catch (SAXException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
			
	}
	/**
	 * For every vasontx instruction it writes a block of rows: a header (yellow with UNADDRESSED
	 * when there is no status), the comment, any replies from the service, status and reason, the
	 * parent element's name and id, and the first following text sibling. For an oxy_delete
	 * instruction it searches the deleted content for embedded vasontx comments and reports them
	 * as deleted, and it reports other deleted fragments with their text.
	 */
	public void buildCommentReportChild( Node child )
	{// RECURSIVE FUNCTION TO BUILD THE COMMENT REPORT
		
		if ( child == null ) return;
		
		NodeList childlist = child.getChildNodes();
		int num = childlist.getLength();
			
		for ( int j = 0; j < num; j++ )
		{
			Node nextnode = childlist.item(j);
				
			if ( nextnode != null )
			{
				long type = nextnode.getNodeType();
				if ( type == Node.PROCESSING_INSTRUCTION_NODE )
				{// If it is a PI node, then check node name for vasontx type PI
					String nodename  = nextnode.getNodeName();
                    if ( nodename.contains("vasontx") )
					{// Search for Obvivia Comment
                    	String nodevalue = nextnode.getNodeValue();
						String author = getAttr( nodevalue, "author=" );
						String reason = getAttr( nodevalue, "reason=" );
						String status = getAttr( nodevalue, "status=" );
				
						String timestamp = getAttr( nodevalue, "timestamp=" );
					
						String text = getAttr( nodevalue, "comment=" );
					
						String comment_id = getAttr( nodevalue, "comment_id=");

						// Output HTML to report				
						if ( status.isEmpty() == true )
						{
							appendReportText( "<tr><th style=\"background-color:yellow\" colspan=\"2\">Commented by [" + author + "] at " + timestamp );
							appendReportText( " <span style=\"color:red\">[UNADDRESSED]</span></th></tr>\n" );
						}
						else
						{
							appendReportText( "<tr><th colspan=\"2\">Commented by [" + author + "] at " + timestamp + "</th></tr>\n" );
						}
						appendReportText( "<tr><td><b>COMMENT:</b></td><td>" + text + "</td></tr>" );
						// query database for comment data
						if ( comment_id != null )
						{
							if ( comment_id.isEmpty() == false )
							{// return comment
								vui pluginServices;
								try {
									pluginServices = plugin.getObvivia();
									int id = Integer.parseInt(comment_id);
									if ( pluginServices.HasReplies( id ) )
									{// get the replies and add to HTML report
										try {
											convertRepliesToHTML( pluginServices.GetReplies(id) );
											appendReportText( ("<tr><td><b>REPLIES:</b><td>" + getReplyTextXML() + "</td></tr>" ) );
										} catch (ParserConfigurationException e) {
											e.printStackTrace();
										} catch (SAXException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (COMException e) {
									e.printStackTrace();
								}
							}
						}

						if ( status.isEmpty() == false )
						{
							if ( status.equals("a") )
							{
								appendReportText( "<tr><td><b>STATUS:</b></td><td>ACCEPTED</td></tr>" );
							}
							else if ( status.equals("r") )
							{
								appendReportText( "<tr><td><b>STATUS:</b></td><td>REJECTED</td></tr>" );

							}
							// Reason rows appear only when a status is present; an empty reason
							// shows a placeholder.
							if ( !( reason.isEmpty() ) )
								appendReportText( "<tr><td><b>REASON:</b></td><td>\"" + reason + "\"</td></tr>" );

							else
								appendReportText( "<tr><td><b>REASON:</b></td><td>[Reason not specified]</td></tr>" );
						}
						else
						{
							appendReportText( "<tr><td><b>STATUS:</b></td><td>UNADDRESSED</td></tr>" );
						}

						// COMPONENT shows the parent element's name and its id attribute, which is
						// left empty when the parent has none.
						Node element_node_attrs = nextnode.getParentNode();
						String element_ref_attrs = ""; 
						NamedNodeMap attrs = element_node_attrs.getAttributes();
						Node id_attrs = attrs.getNamedItem("id");
						if ( id_attrs != null )
						    element_ref_attrs = id_attrs.getNodeValue();
						appendReportText( "<tr><td><b>COMPONENT: [" + element_ref_attrs + "]</b></td><td>" + nextnode.getParentNode().getNodeName() + "</td></tr>\n" );
						// Scans forward past non-text siblings, such as the oxy_comment_start, to
						// the first text node; its content fills the TEXT row.
						Node sibling = nextnode.getNextSibling();
						while ( sibling != null )
						{
							int nodetype = sibling.getNodeType();
							if ( nodetype == Node.TEXT_NODE )
								break;
							sibling = sibling.getNextSibling();
						}						
						if ( sibling != null )
						{
							appendReportText( "<tr><td><b>TEXT:</b></td><td>" + sibling.getTextContent() + "</td></tr>\n" );
						} 
						else	                                                      // if no text, append <TD> tags closure
							appendReportText( "</td></tr>\n" );

					} // end of analyzing vasontx processing instruction
                    else if ( nodename.contains( "oxy_delete" ) )
                    {// This is deleted text
                    	String delNodeText   = nextnode.getNodeValue();
                    	String tmpstr = new String();
                    	// The deleted content is stored in the instruction data with <, > and " as
                    	// entities; decoding them lets the content be searched as markup.
                    	delNodeText = delNodeText.replace( "&lt;", "<" );
                    	delNodeText = delNodeText.replace( "&gt;", ">" );
                    	delNodeText = delNodeText.replace( "&quot;", "\"" );
                    	
                    	String[] deleteProcess = null;
                    	if ( delNodeText.contains( "vasontx" ) )
                    	{// Look for obvivia deletions 
                    		// Splits on --vasontx, the terminator convertNodesToPi writes.
                    		// Example: text A, then a comment, then text B splits into a piece
                    		// holding A plus the comment's opening and attributes, followed by a
                    		// piece starting with ?> and then B.
                    		deleteProcess =  delNodeText.split( "--vasontx" );
                    	}
                    	else
                    		continue;                                       // If not deleted, then go to the next node
                    	for ( int k = 0; k < deleteProcess.length; k++ )
                    	{// look for the comment field
                    		if ( deleteProcess[k].contains( "vasontx" ) )
                        	{
                    			String nodevalue = deleteProcess[k];
    							// The key vasontx author= matches the author attribute right after
    							// the instruction name inside the piece.
    							String author = getAttr( nodevalue, "vasontx author=" );
    							String reason = getAttr( nodevalue, "reason=" );
    							String status = getAttr( nodevalue, "status=" );
    					
    							String timestamp = getAttr( nodevalue, "timestamp=" );
    						
    							String text = getAttr( nodevalue, "comment=" );
    						
    					
    							// Output HTML to report				
    							appendReportText( "<tr><th colspan=\"2\">Commented by [" + author + "] at " + timestamp + "</th></tr>" );
    							// The DELETED BY row names the plugin's review author for the
    							// current editor, not anyone recorded in the content.
    							appendReportText( "<tr><td><b><span style=\"color:red;\">DELETED</span> BY:</b></td><td>" + plugin.getReviewAuthor( this.plugin.getCurrentEditor() ) + "</td></tr>" );
    							
    							appendReportText( "<tr><td><b>COMMENT:</b></td><td>" + text + "</td></tr>" );
    						
    							if ( status.isEmpty() == false )
    							{
    								if ( status.equals("a") )
    								{
    									appendReportText( "<tr><td><b>STATUS:</b></td><td>ACCEPTED</td></tr>" );
    								}
    								else if ( status.equals("r") )
    								{
    									appendReportText( "<tr><td><b>STATUS:</b></td><td>REJECTED</td></tr>" );
    									
    								}
    								if ( !( reason.isEmpty() ) )
    									appendReportText( "<tr><td><b>REASON:</b></td><td>\"" + reason + "\"</td></tr>\n" );
    								
    								else
    									appendReportText( "<tr><td><b>REASON:</b></td><td>[Reason not specified]</td></tr>\n" );
    							}
    							else
    								appendReportText( "<tr><td style=\"color:yellow\"><b>STATUS:</b></td><td style=\"background-color:yellow\">UNADDRESSED</td></tr>" );

                        	}
                    		else
                    		{// not a obvivia deletion (get the text of the deletion)
                    		
                    			Node element_node_attrs = nextnode.getParentNode();
                    			String element_ref_attrs = ""; 
                    			NamedNodeMap attrs = element_node_attrs.getAttributes();
                    			Node id_attrs = attrs.getNamedItem("id");
                    			if ( id_attrs != null )
                    			    element_ref_attrs = id_attrs.getNodeValue();
                    			appendReportText( "<tr><td><b>COMPONENT: [" + element_ref_attrs + "]</b></td><td>" + nextnode.getParentNode().getNodeName() + "</td></tr>\n" );
                    			// A piece that follows a split begins with the ?> that closed the
                    			// embedded instruction; it is dropped before the text is shown.
                    			if ( deleteProcess[k].startsWith( "?>" ) )
                    				tmpstr = deleteProcess[k].substring(2);
                    			else
                    				tmpstr = deleteProcess[k];
                    			appendReportText( "<tr><td><b>TEXT:</b></td><td>" + tmpstr );
                    			
                    		}
                    	}
                    }
				}
			else
			   buildCommentReportChild( nextnode );   // Further process nested nodes
			}
		}
	}
	/**
	 * Saves the editor, then fills shareCommentXML with a review_editing document listing
	 * comment_id, status and reason for every vasontx comment below the top level, including
	 * comments found inside deleted content. Callers read the result with getShareCommentXML;
	 * parse errors leave it without its closing tags.
	 */
	public void buildCommentStatusForObvivia( int reviewId ) throws ParserConfigurationException, SAXException, IOException 
	{
		WSEditor workspace = this.plugin.getCurrentEditor();
		workspace.save();                           // Save this file to get the latest version
		
		setShareCommentXML( new String() );
		appendShareCommentXML( "<review_editing review_id=\"" + reviewId + "\">\n" );
		appendShareCommentXML( "<review_comments>\n" );
		String localFilePath = URLDecoder.decode(workspace.getEditorLocation().toExternalForm().replace("+", "%2B"),"UTF-8");
		localFilePath = localFilePath.substring(6);
		
		// Search the top-level children, then recurse into their descendants for comments
		DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance(); 

		try {
			// disable the external DTD
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false); 
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();             // create DOM parser

			Document doc = dBuilder.parse( localFilePath );       // create Document from file		

			NodeList nList = doc.getChildNodes();              
			int num = nList.getLength();
			for( int i = 0; i < num; i++ )
			{
				Node child = nList.item(i);	
				if ( child != null )
				{ 				
				    if ( child.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE )
				    {// top level processing instructions are ignored
				    	buildCommentStatusForObviviaChild( child );
				    }	
				}
			} // end of FOR traversal
			
			appendShareCommentXML( "</review_comments>\n</review_editing>\n" );

		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
			
		} catch (SAXException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		
	}
	public void buildCommentStatusForObviviaChild( Node child )
	{// RECURSIVE FUNCTION TO BUILD THE STATUS OF COMMENTS
		
		if ( child == null ) return;
		
		NodeList childlist = child.getChildNodes();
		int num = childlist.getLength();
			
		for ( int j = 0; j < num; j++ )
		{
			Node nextnode = childlist.item(j);
				
			if ( nextnode != null )
			{
				long type = nextnode.getNodeType();
				if ( type == Node.PROCESSING_INSTRUCTION_NODE )
				{// If it is a PI node, then check node name for vasontx type PI
					String nodename  = nextnode.getNodeName();
                    if ( nodename.contains("vasontx") )
					{ // Handle the first level
                    	String nodevalue = nextnode.getNodeValue();
						String comment_id = getAttr( nodevalue, "comment_id=");
						String reason     = getAttr( nodevalue, "reason=");
						String status     = getAttr( nodevalue, "status=");
						
						// Only a live comment without a status clears allAddressed; comments found
						// inside deletions do not affect it.
						if ( status.isEmpty() )
						    setAllAddressed( false );
						
					    // replace offensive characters
					    reason = reason.replace( "&", "&amp;");
					    reason = reason.replace( "<", "&lt;");
						reason = reason.replace( ">", "&gt;");
						reason = reason.replace( "\"", "&quot;");

					    appendShareCommentXML( "<comment comment_id=\"" + comment_id + "\" status=\"" + status + "\" reason=\"" + reason + "\"/>");
					}
                    else if ( nodename.contains( "oxy_delete" ) )
                    {// This is deleted text
                    	String delNodeText = nextnode.getNodeValue();
                    	String[] deleteProcess = null;
                    	delNodeText = delNodeText.replace( "&lt;", "<" );
						delNodeText = delNodeText.replace( "&gt;", ">" );
						delNodeText = delNodeText.replace( "&quot;", "\"" );
						
                    	if ( delNodeText.contains( "vasontx" ) )
                    	{// Look for obvivia deletions 
                    		// Same split as in buildCommentReportChild; only pieces that contain
                    		// vasontx produce a comment element.
                    		deleteProcess =  delNodeText.split( "--vasontx" );
                    	}
                    	else
                    		continue;                                       // If not deleted, then go to the next node
                    	for ( int k = 0; k < deleteProcess.length; k++ )
                    	{// look for the comment field
                    		if ( deleteProcess[k].contains( "vasontx" ) )
                        	{// read its comment parameters
                    			String nodevalue  = deleteProcess[k];
                    		    String reason     = getAttr( nodevalue, "reason=");
                    		    String status     = getAttr( nodevalue, "status=");
    							String comment_id = getAttr( nodevalue, "comment_id=");

    							// replace offensive characters
    							reason = reason.replace( "&", "&amp;");
    							reason = reason.replace( "<", "&lt;");
    							reason = reason.replace( ">", "&gt;");
    							reason = reason.replace( "\"", "&quot;");
                  
    							appendShareCommentXML( "<comment comment_id=\"" + comment_id + "\" status=\"" + status + "\" reason=\"" + reason + "\"/>");
                        	}
                    	}
                    }
                    
				}
				else
				   buildCommentStatusForObviviaChild( nextnode );   // Further process nested nodes
			}
		}
	}
	/**
	 * Saves the editor, then handles every oxy_comment_start or oxy_comment_end that lies between
	 * xdelete_startx and xdelete_endx in document order. It closes the deletion block just before
	 * the marker and reopens it just after, so the marker ends up outside any deletion block.
	 * Returns the serialized file; removeDeletes strips these markers again.
	 */
	public String splitDeletes( ) throws ParserConfigurationException, SAXException, IOException 
	{
		String resultstr = null;
		WSEditor workspace = this.plugin.getCurrentEditor();
		workspace.save();                           // Save this file to get the latest version
		
		String localFilePath = URLDecoder.decode(workspace.getEditorLocation().toExternalForm().replace("+", "%2B"),"UTF-8");
		localFilePath = localFilePath.substring(6);

		// Search the top-level children, then recurse into their descendants for deletions
		DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance(); 

		// Reset so a block left open by an earlier run does not carry over.
		setInDelete( false );
		try {
			// disable the external DTD
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false); 
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();             // create DOM parser

			Document doc = dBuilder.parse( localFilePath );       // create Document from file		

			NodeList nList = doc.getChildNodes();              
			int num = nList.getLength();
			for( int i = 0; i < num; i++ )
			{
				Node child = nList.item(i);	
				if ( child != null )
				{ 				
				    if ( child.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE )
				    {// top level processing instructions are ignored
				    	splitDeletesChild( child, doc );
				    }	
				}
			} // end of FOR traversal

			resultstr = getStringFromDoc( doc );
	 

		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
			
		} catch (SAXException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		
		return resultstr;

	}
	/**
	 * The in-block state lives in inDelete rather than a local because a block can open in one
	 * element and close in a nested or later one. The depth-first walk visits instructions in
	 * document order across recursion levels.
	 */
	public void splitDeletesChild( Node child, Document doc )
	{// RECURSIVE FUNCTION TO SPLIT DELETION BLOCKS AROUND COMMENT MARKERS
		
		if ( child == null ) return;
		
		NodeList childlist = child.getChildNodes();
		int num = childlist.getLength();
			
		for ( int j = 0; j < num; j++ )
		{
			Node nextnode = childlist.item(j);
				
			if ( nextnode != null )
			{
				long type = nextnode.getNodeType();
				if ( type == Node.PROCESSING_INSTRUCTION_NODE )
				{// If it is a PI node, then check node name for deletion markers
					String nodename  = nextnode.getNodeName();
                    if ( nodename.contains("xdelete_startx") )
					{ 
                        setInDelete( true );
					}
                    else if ( nodename.contains("xdelete_endx") )
					{
                        setInDelete( false );
					}
                    else if ( ( nodename.contains("oxy_comment_start") ) || ( nodename.contains("oxy_comment_end") ) )
					{// comment markers inside a deletion block
                    	if ( isInDelete() == true )
                    	{// break up the comments and divide them only within text delete blocks
                    		Node pElement = nextnode.getParentNode();
                    		Node nextSibling = nextnode.getNextSibling();
                    		// Both new instructions have empty data; only their names matter to
                    		// this walk and to removeDeletesChild.
                    		ProcessingInstruction newChild = doc.createProcessingInstruction( "xdelete_endx", "" );
                    		pElement.insertBefore( newChild, nextnode );
                    		newChild = doc.createProcessingInstruction( "xdelete_startx", "" );
                    		if ( nextSibling != null )
                    			pElement.insertBefore( newChild, nextSibling );
                    		else
                    		    pElement.appendChild( newChild );
                    		// After an end is inserted before and a start after, the current
                    		// marker sits at j+1 and the new start at j+2. Adding 2 here, plus the
                    		// loop's own increment, moves on to the next original node, so the new
                    		// start is not read and inDelete stays true.
                    		j += 2;
                    		num += 2;
                    	}
					}
				}
				else
				   splitDeletesChild( nextnode, doc );   // Further process node for deletions
			}
		}
	}
	/**
	 * Saves the editor and returns the file with every xdelete_startx and xdelete_endx instruction
	 * below the top level removed, the inverse of what splitDeletes adds.
	 */
	public String removeDeletes( ) throws ParserConfigurationException, SAXException, IOException 
	{
		String resultstr = null;
		WSEditor workspace = this.plugin.getCurrentEditor();
		workspace.save();                           // Save this file to get the latest version
		
		String localFilePath = URLDecoder.decode(workspace.getEditorLocation().toExternalForm().replace("+", "%2B"),"UTF-8");
		localFilePath = localFilePath.substring(6);

		// Search the top-level children, then recurse into their descendants for deletions
		DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance(); 

		try {
			// disable the external DTD
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false); 
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();             // create DOM parser

			Document doc = dBuilder.parse( localFilePath );       // create Document from file		

			NodeList nList = doc.getChildNodes();              
			int num = nList.getLength();
			for( int i = 0; i < num; i++ )
			{
				Node child = nList.item(i);	
				if ( child != null )
				{ 				
				    if ( child.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE )
				    {// top level processing instructions are ignored
				    	removeDeletesChild( child, doc );
				    }	
				}
			} // end of FOR traversal

			resultstr = getStringFromDoc( doc );
	 

		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
			
		} catch (SAXException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		
		return resultstr;

	}
	public void removeDeletesChild( Node child, Document doc )
	{// RECURSIVE FUNCTION TO REMOVE DELETION MARKERS
		
		if ( child == null ) return;
		
		NodeList childlist = child.getChildNodes();
		int num = childlist.getLength();
			
		for ( int j = 0; j < num; j++ )
		{
			Node nextnode = childlist.item(j);
				
			if ( nextnode != null )
			{
				long type = nextnode.getNodeType();
				if ( type == Node.PROCESSING_INSTRUCTION_NODE )
				{// If it is a PI node, then check node name for deletion markers
					String nodename  = nextnode.getNodeName();
                    if ( nodename.contains("xdelete_startx") )
					{
                    	nextnode.getParentNode().removeChild( nextnode );  // remove node
                    	// j-- and num-- keep the loop on the node that slid into the removed one's
                    	// place.
                    	j--;
                    	num--;
					}
                    else if ( nodename.contains("xdelete_endx") )
                	{
                    	nextnode.getParentNode().removeChild( nextnode );  // remove node
                    	j--;
                    	num--;
                	}
				}
				else
				   removeDeletesChild( nextnode, doc );   // Further process node for deletions
			}
		}
	}
	/**
	 * Marks the comment with the given guid as threaded by giving its oxy_comment_start comment
	 * text a single thread prefix, and returns the serialized file. As in modifyComments, only
	 * nodes below the top level are searched, and the start instruction is rebuilt from author,
	 * timestamp, comment and mid.
	 */
	public String modifyThreads( String guid, String comment, boolean isAccepted ) throws ParserConfigurationException, SAXException, IOException 
	{
		String sourceFile = URLDecoder.decode(plugin.getCurrentEditor().getEditorLocation().toExternalForm().replace("+", "%2B"),"UTF-8");
		sourceFile = sourceFile.substring(6);

		String results = null;
		DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance(); 
	
		try {
			// disable the external DTD
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false); 
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();             // create DOM parser

			Document doc = dBuilder.parse( sourceFile );                   // create Document from file
			
			NodeList nList = doc.getChildNodes();              
			int num = nList.getLength();
			for( int i = 0; i < num; i++ )
			{
				Node child = nList.item(i);	
				if ( child != null )
				{ 
				    if ( child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE )
				    {
				    	if ( child.getNodeName().contains("vasontx") )
				    	{// If it is a PI node, then check node name for vasontx type PI
	                         // get the Guid in question
				    		String txtguid = getAttr( child.getNodeValue(), "guid" );
	        			     if ( txtguid.equals( guid ) )
	        			     {// top-level comments are left unchanged
				    	    }
		    			}
				   }	
				   else 
				    	modifyThreadsChild( child, guid, comment, isAccepted );   // Recursive routine to look for deeply nested nodes
				    
				}// if any text found as child node
			}// run until no more start nodes

			results = getStringFromDoc( doc );
		
		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
			
		} catch (SAXException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return results;
	}
	public void modifyThreadsChild( Node child, String guid, String comment, boolean isAccepted )
	{// RECURSIVE FUNCTION TO PROCESS WHOLE SOURCE FILE TO FIND AND MODIFY COMMENTS
		
		if ( child == null ) return;
		
		NodeList childlist = child.getChildNodes();
		int num = childlist.getLength();
		
		try {
		  for ( int j = 0; j < num; j++ )
		  {
			Node nextnode = childlist.item(j);
				
			if ( nextnode != null )
			{ 
				long type = nextnode.getNodeType();
				if ( type == Node.PROCESSING_INSTRUCTION_NODE )
				{

				    if ( nextnode.getNodeName().contains("vasontx") )
					{// If it is a vasontx PI node, then check node name for vasontx type PI
				    	String nodevalue = nextnode.getNodeValue();
	                    String txtguid = getAttr( nodevalue, "guid=" );
        			    if ( txtguid.equals( guid ) )
        			    {// We have found the obvivia Processing-instruction
        				    //Read in comment for prepending the thread marker
        				    Node sibling = nextnode.getNextSibling();
        				    String origtext = getAttr( sibling.getNodeValue(), "comment=" );
        				    // Two passes each keep only the text after the last prefix, so
        				    // existing prefixes are removed before exactly one is added; calling
        				    // this twice still leaves one prefix.
        				    int p1 = origtext.lastIndexOf("\u27A8 ");
							if ( p1 >= 0 )
							{
								p1 +=2;
								origtext = origtext.substring( p1 );  // ingest original text
							}
        				    int p2 = origtext.lastIndexOf("\u27A8 ");
							if ( p2 >= 0 )
							{
								p2 += 2;
								origtext = origtext.substring( p2 );  // ingest original text
							}
        				    
        				    String author     = getAttr( sibling.getNodeValue(), "author=" );
        				    String mid        = getAttr( sibling.getNodeValue(), "mid=" );
        				    String timestamp  = getAttr( sibling.getNodeValue(), "timestamp=" );
        				    String preface = "\u27A8 " ;
        				
        				    origtext = preface + origtext;
        				    preface = "";
        				    String newvalue   = "author=\"" + author + "\" timestamp=\"" + timestamp + "\" comment=\"" + origtext + "\"";
        				    if ( mid != null )
        				    {
        				    	if ( mid.isEmpty() == false )
        				    	    newvalue += " mid=\"" + mid + "\""; 
        				    }
        				    sibling.setNodeValue( newvalue );		
	        			}
				    }
				}
				else
				    modifyThreadsChild( nextnode, guid, comment, isAccepted );   // Further process nested nodes
			}
		}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

    /**
     * Parses reply XML from the service's GetReplies. For each reply element at any depth, it
     * writes a heading with username and create date and a paragraph with the reply text into
     * replyTextXML, which it empties first. Parse errors are printed and leave the buffer empty.
     */
    public void convertRepliesToHTML( String data ) throws ParserConfigurationException, SAXException, IOException 
    {
    	setReplyTextXML( "" );
		DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance(); 
		
		try {
			// disable the external DTD
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false); 
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();             // create DOM parser

			InputSource isrc = new InputSource();
			isrc.setCharacterStream(new StringReader(data));   // convert string to Input Source
			Document doc = dBuilder.parse(isrc);                   // create Document from stream		

			NodeList nList = doc.getChildNodes();              
			int num = nList.getLength();
			for( int i = 0; i < num; i++ )
			{
				Node child = nList.item(i);	
				if ( child != null )
				{ 				
				    if ( child.getNodeType() == Node.ELEMENT_NODE )
				    {
				    	if ( child.getNodeName().equals("reply") )
				    	{// Get to the first tag
				    		NamedNodeMap attrs = child.getAttributes();   				  
				    		String username   = new String();
				    		String date       = new String();
				    		String text       = new String();
				    		for ( int j = 0; j < attrs.getLength(); j++ ) 
				    		{
				    			Node attr = attrs.item(j); 
				    			// Any attribute whose name contains create_date supplies the date.
				    			if ( attr.getNodeName().contains("create_date") )
				    				date = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("username") )
				    				username = attr.getNodeValue();
				    			if ( attr.getNodeName().equals("text") )
				    				text = attr.getNodeValue();
				    		}
				    	    appendReplyTextXml( "<h3 style=\"padding-left:10px; padding-bottom:0px\">Replied [" + username + "] at " + date + "</h3>" );
				    	    appendReplyTextXml( "<p style=\"padding-left:10px\">" + text + "</p>");
				    	}
				    	
				    	// Walks below every top-level element, so replies nested under a wrapper
				    	// element are still converted.
				    	convertRepliesToHTMLChild( child ); 
				    } // if the start tag is an element 
				}
			} // end of FOR traversal

		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
			
		} catch (SAXException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
    }
	/**
	 * Recursive counterpart of convertRepliesToHTML; it appends each reply element below child in
	 * document order. Exceptions are printed and end the loop at this level.
	 */
	public void convertRepliesToHTMLChild( Node child )
	{
		
		if ( child == null ) return;
		
		NodeList childlist = child.getChildNodes();
		int num = childlist.getLength();
			
		try {
		  for ( int j = 0; j < num; j++ )
		  {
			Node nextnode = childlist.item(j);
				
			if ( nextnode != null )
			{ 
				if ( nextnode.getNodeType() == Node.ELEMENT_NODE )
				{// If it is a reply, then convert the reply data to HTML
					if ( nextnode.getNodeName().equals("reply") )
				    {// Get to the first tag
				    	NamedNodeMap attrs = nextnode.getAttributes();   				  
				    	String username   = new String();
				    	String date       = new String();
				    	String text       = new String();
				    	for ( int k = 0; k < attrs.getLength(); k++ ) 
				    	{
				    		Node attr = attrs.item(k); 
				    		if ( attr.getNodeName().contains("create_date") )
				    			date = attr.getNodeValue();
				    		if ( attr.getNodeName().equals("username") )
				    			username = attr.getNodeValue();
				    		if ( attr.getNodeName().equals("text") )
				    			text = attr.getNodeValue();
				    	}
				    	appendReplyTextXml( "<h3 style=\"padding-left:10px;padding-bottom:0px\">Replied [" + username + "] at " + date + "</h3>" );
				    	appendReplyTextXml( "<p style=\"padding-left:10px\">" + text + "</p>");
					}
	            }
				child = nextnode;                                 // set child view
				convertRepliesToHTMLChild( child ); 
			}
		  }
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

}

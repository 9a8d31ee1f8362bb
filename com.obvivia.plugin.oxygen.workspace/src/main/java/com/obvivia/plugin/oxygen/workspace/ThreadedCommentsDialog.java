/*
 * Builds a modal dialog that shows one comment and its replies as read-only HTML and, when replies
 * are enabled, a text area for typing a reply. The constructor first has a CommentHandler convert
 * the replies data, then places its getReplyTextXML result in the HTML page together with the
 * initials and the comment text. Pressing OK copies the reply area's text into sReplyText and
 * hides the dialog, so a caller blocked in setVisible(true) can read it through getsReplyText.
 */
package com.obvivia.plugin.oxygen.workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Dialog showing a comment with its replies and, optionally, a field for entering a reply.
 *
 */
public class ThreadedCommentsDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	// comment response text
	private String sReplyText = "";
	public String getsReplyText() {
		return sReplyText;
	}
	public void setsReplyText(String sReplyText) {
		this.sReplyText = sReplyText;
	}
	
	/**
	 * bEnableReplies only decides whether the reply label and area are added. The reply area is
	 * built either way, so when it is false, OK stores an empty string.
	 */
	public ThreadedCommentsDialog (Frame parent, String sTitle, OxygenWorkspaceAccessPluginExtension extension, String sInitials, String sCommentText, String sShowCommentFlag, String sRepliesData, Boolean bEnableReplies ) {
	    super(parent, true);
	    setPlugin(extension);
	    // convert replies data to text to display
	    CommentHandler handler = new CommentHandler(extension);
	    // A parse or read failure is only printed; construction goes on and uses whatever the
	    // handler then returns as reply text.
	    try {
			handler.convertRepliesToHTML(sRepliesData);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String sReplies = handler.getReplyTextXML();
	    		
	    this.setTitle(sTitle);
	    this.setLayout(new BorderLayout());
	    this.setUndecorated(false);
	    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	    ((JComponent) this.getContentPane()).setBorder(new EmptyBorder(10, 10, 10, 10));

	    // center panel
	    JPanel mainPanel = new JPanel();
		BoxLayout bl = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
	    mainPanel.setLayout(bl);
	    mainPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

	    JTextPane commentPane = new JTextPane();
	    // The HTML content type makes the pane render the markup set below, including the h2
	    // heading and the 600 pixel wide div.
	    commentPane.setContentType("text/html");
	    // set the comments text
	    commentPane.setText("<html><div style=\"width:600px\"><h2 style=\"padding-left:5px\">Commented [" + sInitials + "]</h2>" +
	    											"<p style=\"padding-left:5px\">" + sCommentText + "</p><p>" + sReplies + "</p>" +
	    											"</div></html>");
	    commentPane.setEditable(false);
	    // A null background makes the pane take its parent's background, and with no border the
	    // pane reads as part of the dialog rather than as an input field.
	    commentPane.setBackground(null);
	    commentPane.setBorder(null);

	    // Scrollpane to contain comment text display
		JScrollPane commentScroll = new JScrollPane(commentPane,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		// The 600 by 300 viewport matches the div width, so long threads scroll vertically while
		// horizontal scrolling stays off.
		commentScroll.setPreferredSize(new Dimension(600, 300));
		mainPanel.add(commentScroll);

		// reply panel
		JPanel replyPanel = new JPanel();
		replyPanel.setLayout(new GridLayout(1, 1));
		replyPanel.setBorder(new LineBorder(new Color(31, 73, 125),1));
		replyPanel.setBackground(Color.WHITE);
		
		// Reply text area
		final JTextArea replyText = new JTextArea();
		replyText.setLineWrap(true);
		replyText.setBorder(new LineBorder(Color.WHITE,2));
		replyText.setEditable(true);
		replyText.setText("");

		// Scrollpane to contain Reply text area
		JScrollPane replyScroll = new JScrollPane(replyText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		replyScroll.setPreferredSize(new Dimension(600, 40));
		replyPanel.add(replyScroll);

		// Button Panel
	    JPanel buttonPanel = new JPanel();
	    buttonPanel.setLayout(new FlowLayout());
	    JButton okButton = new JButton("OK");
	    okButton.setPreferredSize(new Dimension(80, 25));
	    buttonPanel.add(okButton);

	    JPanel replyLabelPanel = new JPanel();
	    replyLabelPanel.setLayout(new GridLayout(1, 1));
	    replyLabelPanel.add(new JLabel("Enter Reply: "));
	    
	    mainPanel.add(new JLabel("   "));
        // When replies are off, only the comment thread, the spacers and the OK button are shown.
        if ( bEnableReplies ) {
        	mainPanel.add(replyLabelPanel);
        	mainPanel.add(replyPanel);
        }
	    mainPanel.add(new JLabel("   "));
	    mainPanel.add(buttonPanel);
	    
	    this.add(mainPanel, BorderLayout.NORTH);
	    
	    ActionListener buttonActionListener=new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				AbstractButton bSrc=(AbstractButton)arg0.getSource();
				
				if ( bSrc.getText().equals("OK")){
					// Set the response text; SetReplyAction escapes it for the XML it sends
					setsReplyText(replyText.getText());
					ThreadedCommentsDialog.this.setVisible(false);
				}
				else  {
					setsReplyText("");
					ThreadedCommentsDialog.this.setVisible(false);
				}
			}
		};
	    
	    okButton.addActionListener(buttonActionListener);
	    
	    // pack runs after all panels are added so the size fits them, and the dialog is then
	    // placed relative to parent.
	    this.pack();
	    this.setLocationRelativeTo(parent);

	}
	
	@Override
	public void setVisible(boolean b) {
	    super.setVisible(b);
	}
	
	/**
	 * Extension passed in by the constructor; the dialog itself makes no calls on it.
	 */
	private OxygenWorkspaceAccessPluginExtension plugin;
	public OxygenWorkspaceAccessPluginExtension getPlugin() {
		return plugin;
	}
	public void setPlugin(OxygenWorkspaceAccessPluginExtension plugin) {
		this.plugin = plugin;
	}
}

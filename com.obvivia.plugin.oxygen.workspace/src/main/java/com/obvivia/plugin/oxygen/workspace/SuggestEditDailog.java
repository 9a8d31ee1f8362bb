/*
 * Builds a modal dialog where the user picks one of five edit types with radio buttons and types a
 * reason, then stores the outcome in fields that a caller reads after the dialog closes. Because
 * the dialog is modal, a caller's setVisible(true) blocks until the OK or Cancel handler hides it;
 * getsReasonText and getToggleAction then give the result. The radio listener keeps the five
 * buttons mutually exclusive. The button listener checks the text, writes both fields and hides
 * the dialog. The plugin extension is kept only to show the error raised when OK is pressed with
 * empty text.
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

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Dialog for entering a suggested edit and its reason text.
 *
 */
public class SuggestEditDailog extends JDialog  {
	private static final long serialVersionUID = 185820750456444627L;

	/** "a" when Note is selected on OK, otherwise "u"; empty on Cancel */
	private String toggleAction = "";
	
	/**
	 * Reason typed by the user. It is copied from the text area only when OK passes the empty
	 * check and is reset to empty by Cancel; closing the window with its frame control leaves the
	 * last value, which starts empty.
	 */
	private String sReasonText = "";
	public String getsReasonText() {
		return sReasonText;
	}
	public void setsReasonText(String sReasonText) {
		this.sReasonText = sReasonText;
	}
	public String getToggleAction() {
		return toggleAction;
	}
	public void setToggleAction(String toggleAction) {
		this.toggleAction = toggleAction;
	}

	/**
	 * Builds and lays out every component and wires both listeners; pack and setLocationRelativeTo
	 * run last so the size covers all added panels and the dialog is placed relative to frame.
	 */
	public SuggestEditDailog (Frame frame, String sTitle, OxygenWorkspaceAccessPluginExtension extension ) {
	    // true makes the dialog modal, blocking input to frame while it is shown.
	    super(frame, true);
	    setPlugin(extension);
	    
	    this.setTitle(sTitle);
	    this.setLayout(new BorderLayout());
	    this.setUndecorated(false);
	    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

	    ((JComponent) this.getContentPane()).setBorder(new EmptyBorder(10, 10, 10, 10));
	    this.getRootPane().setBorder(new LineBorder(new Color(31, 73, 125),1));

	    // center panel
	    JPanel contentPanel = new JPanel();
		BoxLayout bl = new BoxLayout(contentPanel, BoxLayout.Y_AXIS);
	    contentPanel.setLayout(bl);
	    contentPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
	    
	    // Radio buttons - one per line
	    JPanel radioPanel = new JPanel();
	    // Five rows by one column gives each radio button its own line, in the order the buttons
	    // are added.
	    radioPanel.setLayout(new GridLayout(5, 1));
	    final JRadioButton noteRB = new JRadioButton("Note");
	    noteRB.setSelected(true);
	    final JRadioButton insertBlockRB = new JRadioButton("Insert Block");
	    insertBlockRB.setSelected(false);
	    final JRadioButton insertInlineRB = new JRadioButton("Insert Inline");
	    insertInlineRB.setSelected(false);
	    final JRadioButton deleteRB = new JRadioButton("Delete");
	    deleteRB.setSelected(false);
	    final JRadioButton replaceRB = new JRadioButton("Replace");
	    replaceRB.setSelected(false);
	    radioPanel.add(noteRB);
	    radioPanel.add(insertBlockRB);
	    radioPanel.add(insertInlineRB);
	    // Replace is added before Delete, so the screen order is Note, Insert Block, Insert
	    // Inline, Replace, Delete.
	    radioPanel.add(replaceRB);
	    radioPanel.add(deleteRB);
	    
	    // Reason text panel
		JPanel commentPanel = new JPanel();
		commentPanel.setLayout(new GridLayout(1, 1));
		commentPanel.setBorder(new LineBorder(new Color(31, 73, 125),1));
		commentPanel.setBackground(Color.WHITE);
		
		// Reason text area
		final JTextArea commentText = new JTextArea();
		commentText.setLineWrap(true);
		commentText.setBorder(new LineBorder(Color.WHITE,2));

		// Scrollpane to contain Reason text area
		JScrollPane commentScroll = new JScrollPane(commentText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The 280 by 30 preferred size keeps the reason area small; text past the width wraps, and
		// a vertical scrollbar appears when needed.
		commentScroll.setPreferredSize(new Dimension(280, 30));
		commentPanel.add(commentScroll);

		// Button Panel (buttons side by side)
	    JPanel buttonPanel = new JPanel();
	    buttonPanel.setLayout(new FlowLayout());
	    JButton okButton = new JButton("OK");
	    okButton.setPreferredSize(new Dimension(80, 25));
	    JLabel spacer = new JLabel(" ");
	    JButton cancelButton = new JButton("Cancel");
	    cancelButton.setPreferredSize(new Dimension(80, 25));
	    buttonPanel.add(okButton);
	    buttonPanel.add(spacer);
	    buttonPanel.add(cancelButton);

	    JPanel replyLabelPanel = new JPanel();
	    replyLabelPanel.setLayout(new GridLayout(1, 1));
	    replyLabelPanel.add(new JLabel("Suggested Edit: "));
	    
	    contentPanel.add(radioPanel);
	    contentPanel.add(new JLabel(" "));
	    contentPanel.add(replyLabelPanel);
	    contentPanel.add(commentPanel);
	    contentPanel.add(new JLabel("   "));
	    contentPanel.add(buttonPanel);
	    
	    
	    // Placing the stack in NORTH keeps it at its preferred height at the top of the dialog.
	    this.add(contentPanel, BorderLayout.NORTH);
	    
	    ActionListener radioActionListener=new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// Each branch tests the button that fired, selects it alone and sets whether the
				// reason area is enabled.
				AbstractButton bSrc=(AbstractButton)arg0.getSource();
				
				// The radio buttons share no ButtonGroup, so clicking the one already selected
				// would unselect it; setting it back to selected here keeps one choice active.
				if ( bSrc == noteRB){
					// The reason area stays enabled so the user can type the reason OK requires.
					noteRB.setSelected(true); insertBlockRB.setSelected(false); insertInlineRB.setSelected(false); deleteRB.setSelected(false); replaceRB.setSelected(false);
					commentText.setEnabled(true);
				}
				else if ( bSrc == insertBlockRB){
					noteRB.setSelected(false); insertBlockRB.setSelected(true); insertInlineRB.setSelected(false); deleteRB.setSelected(false); replaceRB.setSelected(false);
					commentText.setEnabled(true);
				}
				else if ( bSrc == insertInlineRB){
					noteRB.setSelected(false); insertBlockRB.setSelected(false); insertInlineRB.setSelected(true); deleteRB.setSelected(false); replaceRB.setSelected(false);
					commentText.setEnabled(true);
				}
				else if ( bSrc == deleteRB){
					noteRB.setSelected(false); insertBlockRB.setSelected(false); insertInlineRB.setSelected(false); deleteRB.setSelected(true); replaceRB.setSelected(false);
					commentText.setEnabled(true);
				}
				else if ( bSrc == replaceRB){
					noteRB.setSelected(false); insertBlockRB.setSelected(false); insertInlineRB.setSelected(false); deleteRB.setSelected(false); replaceRB.setSelected(true);
					commentText.setEnabled(true);
				}

			
			}
		};
		  // Every radio button has this listener, so each click keeps exactly one selected.
		  noteRB.addActionListener(radioActionListener);
		  insertBlockRB.addActionListener(radioActionListener);
		  insertInlineRB.addActionListener(radioActionListener);
		  deleteRB.addActionListener(radioActionListener);
		  replaceRB.addActionListener(radioActionListener);

	    ActionListener buttonActionListener=new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				AbstractButton bSrc=(AbstractButton)arg0.getSource();
				
				// Buttons are told apart by their label, so any button whose text is not exactly
				// OK takes the Cancel path.
				if ( bSrc.getText().equals("OK")){
					// Only a zero-length text is rejected, so whitespace alone passes. On
					// rejection both fields stay unchanged and the dialog stays open for another
					// try.
					if ( commentText.getText().isEmpty()) {
						plugin.showError("You must enter a reason when accepting or rejecting all comments.");
					}
					else {
						// Set the response text
						setsReasonText(commentText.getText());
						// Set the toggle action
						if ( noteRB.isSelected()) {
							setToggleAction("a");
						}
						else {
							setToggleAction("u");
						}
						
						// Hiding returns control to the caller blocked in setVisible(true), which
						// can then read both fields.
						SuggestEditDailog.this.setVisible(false);
					}
				}
				else  {
					// Cancel clears both fields, so a caller sees empty strings and can tell this
					// apart from OK, which always sets toggleAction to a or u.
					setsReasonText("");
					setToggleAction("");
					SuggestEditDailog.this.setVisible(false);
				}
			}
		};
	    
	    okButton.addActionListener(buttonActionListener);
	    cancelButton.addActionListener(buttonActionListener);
	    
	    this.pack();
	    this.setLocationRelativeTo(frame);

	}
	
	@Override
	public void setVisible(boolean b) {
	    super.setVisible(b);
	}
	
	/**
	 * Extension passed to the constructor; the OK handler calls its showError when the reason is
	 * empty.
	 */
	private OxygenWorkspaceAccessPluginExtension plugin;
	public OxygenWorkspaceAccessPluginExtension getPlugin() {
		return plugin;
	}
	public void setPlugin(OxygenWorkspaceAccessPluginExtension plugin) {
		this.plugin = plugin;
	}	
}

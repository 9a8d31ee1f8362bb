/*
 * Shows message text in a modal, bordered dialog centered on its owner. The text is read-only and
 * line-wrapped inside a 400x400 scroll pane, with a single OK button below that hides the dialog.
 * Because it is modal, making it visible blocks the caller until it is hidden.
 */
package com.obvivia.plugin.oxygen.workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Pops up a modal dialog with the given title to show message text.
 */
public class MessageDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Held only through the getter and setter in this class.
	 */
	private OxygenWorkspaceAccessPluginExtension plugin;

	
	public MessageDialog(Frame owner, String title, String message, OxygenWorkspaceAccessPluginExtension plugin) {
		// true makes the dialog modal, so setVisible(true) does not return until the dialog is
		// hidden.
		super(owner, true);
		this.setPlugin(plugin);
		this.setTitle(title);
		this.setLayout(new BorderLayout());
		this.setUndecorated(false);
		// Closing with the window control disposes the dialog, while the OK button only hides it.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		((JComponent) (this.getContentPane())).setBorder(new EmptyBorder(10, 10, 10, 10));
		((JComponent) (this.getRootPane())).setBorder(new LineBorder(new Color(31,73,125), 1));
		
		// body panel
		JPanel body = new JPanel();
		body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
		body.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		// message text
		JTextArea text = new JTextArea();
		text.setLineWrap(true);
		Border border = new LineBorder(Color.WHITE, 2);
		text.setBorder(border);
		text.setText(message);
		text.setEditable(false);
		text.setEnabled(true);
		// Horizontal scrolling is turned off because line wrap already fits the text to the width.
		// Long messages scroll vertically.
		JScrollPane scrollPane = new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setPreferredSize(new Dimension(400, 400));
		body.add(scrollPane);
		
		// buttons panel
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout());
		
		JButton okButton = new JButton("OK");
		okButton.setPreferredSize(new Dimension(80, 25));
		buttons.add(okButton);
		body.add(buttons);
		
		// The body sits in the NORTH region, so it keeps its preferred height and does not stretch
		// with the dialog.
		add(body, BorderLayout.NORTH);
		// set up event listener for the buttons
		ActionListener buttonListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				String command = ((AbstractButton) ev.getSource()).getText();
				// Both branches hide the dialog, so any button wired to this listener closes it
				// whatever its label.
				if (command.equals("OK")) {
					setVisible(false);
				}
				else {
					setVisible(false);
				}
			}
		};
		okButton.addActionListener(buttonListener);			
		
		// pack() must run before setLocationRelativeTo so centering uses the final size. A null
		// owner centers on the screen.
		pack();
		setLocationRelativeTo(owner);
	}

	@Override
	public void setVisible(boolean isVisible) {
		// Only delegates to JDialog.
		super.setVisible(isVisible);
	}

	public OxygenWorkspaceAccessPluginExtension getPlugin() {
		return plugin;
	}

	public void setPlugin(OxygenWorkspaceAccessPluginExtension plugin) {
		this.plugin = plugin;
	}
	
}

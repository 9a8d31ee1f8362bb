/*
 * Modal dialog that collects a single free-text reason with OK and Cancel and keeps it in a field
 * for the caller to read after the dialog hides. The constructor builds the label, a wrapping text
 * area inside a scroll pane and the button row, then attaches one listener to both buttons. It has
 * no selection and does not check for an empty reason.
 */
package com.obvivia.plugin.oxygen.workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class AcceptRejectDialog extends JDialog
{
	/**
	 * Holds the reason after OK, and Cancel sets it to "". OK with an empty box also yields "", so
	 * this value alone cannot tell the two cases apart.
	 */
	private String sReasonText = "";
	private OxygenWorkspaceAccessPluginExtension plugin;

	public String getsReasonText()
	{
		return sReasonText;
	}

	public void setsReasonText(String sText)
	{
		this.sReasonText = sText;
	}

	public AcceptRejectDialog(Frame parent, String frameTitle, OxygenWorkspaceAccessPluginExtension plugin)
	{
		// Modal: the caller's setVisible(true) returns only after a button hides the dialog or the
		// window is closed.
		super(parent, true);
		this.setPlugin(plugin);
		this.setTitle(frameTitle);
		this.setLayout(new BorderLayout());
		this.setUndecorated(false);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		((JComponent)getContentPane()).setBorder(new EmptyBorder(10, 10, 10, 10));
		this.getRootPane().setBorder(new LineBorder(new Color(31, 73, 125), 1));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		JPanel panelText = new JPanel();
		panelText.setLayout(new GridLayout(1, 1));
		panelText.setBorder(new LineBorder(new Color(31, 73, 125), 1));
		panelText.setBackground(Color.WHITE);
		
		final JTextArea reasonBox = new JTextArea();
		reasonBox.setLineWrap(true);
		reasonBox.setBorder(new LineBorder(Color.WHITE, 2));
		
		// Horizontal scrolling is turned off, so with line wrap on, long reasons wrap within the
		// 280-pixel width instead of widening the area.
		JScrollPane scroll = new JScrollPane(reasonBox, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setPreferredSize(new Dimension(280, 30));
		panelText.add(scroll);
		
		JPanel panelButtons = new JPanel();
		panelButtons.setLayout(new FlowLayout());
		
		final JButton buttonOK = new JButton("OK");
		buttonOK.setPreferredSize(new Dimension(80, 25));
		
		JLabel labelButtonSpacer = new JLabel(" ");
		
		final JButton buttonCANCEL = new JButton("Cancel");
		buttonCANCEL.setPreferredSize(new Dimension(80, 25));
		
		panelButtons.add(buttonOK);
		panelButtons.add(labelButtonSpacer);
		panelButtons.add(buttonCANCEL);
		
		JPanel panelLabel = new JPanel();
		panelLabel.setLayout(new GridLayout(1, 1));
		
		panelLabel.add(new JLabel("Reason: "));
		
		panel.add(panelLabel);
		panel.add(panelText);
		panel.add(new JLabel("   "));
		panel.add(panelButtons);
		
		this.add(panel, BorderLayout.NORTH);
		
		ActionListener buttonListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				// Buttons are told apart by label, so any button other than "OK" acts as Cancel.
				if (((AbstractButton)ae.getSource()).getText().equals("OK"))
				{
					setsReasonText(reasonBox.getText());
					// Hiding rather than disposing releases the modal wait and keeps sReasonText
					// available through getsReasonText.
					setVisible(false);
				}
				else
				{
					setsReasonText("");
					setVisible(false);
				}
			}
		};
		
		buttonOK.addActionListener(buttonListener);
		buttonCANCEL.addActionListener(buttonListener);
		
		this.pack();
		this.setLocationRelativeTo(parent);
	}
	
	@Override
	public void setVisible(boolean flag)
	{
		super.setVisible(flag);
	}

	public OxygenWorkspaceAccessPluginExtension getPlugin() {
		return plugin;
	}

	public void setPlugin(OxygenWorkspaceAccessPluginExtension plugin) {
		this.plugin = plugin;
	}
}

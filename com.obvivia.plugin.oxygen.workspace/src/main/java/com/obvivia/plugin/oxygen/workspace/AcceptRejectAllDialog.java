/*
 * Modal dialog that asks the user to choose between all comments and unaddressed comments and to
 * type a reason. It stores the choice in fields that the caller reads after the dialog hides. The
 * constructor builds the layout and wires two listeners: one keeps the two radio buttons mutually
 * exclusive, and the other handles OK and Cancel. Because the dialog is modal, a caller's
 * setVisible(true) returns only once a button hides it or the window is closed; the caller then
 * reads getToggleAction and getsReasonText.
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
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class AcceptRejectAllDialog extends JDialog
{
	private static final long serialVersionUID = 185820750456444627L;

	/**
	 * Result code read by the caller. It is "a" after OK with All Comments selected, "u" after OK
	 * with Unaddressed Comments selected, and "" after Cancel; closing the window without a button
	 * press leaves its previous value, initially "".
	 */
	private String toggleAction = "";

	/**
	 * Reason typed by the user; it is set only when OK passes the non-empty check, and Cancel
	 * resets it to "".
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

	public String getToggleAction()
	{
		return toggleAction;
	}

	public void setToggleAction(String action)
	{
		this.toggleAction = action;
	}

	public AcceptRejectAllDialog(Frame parent, String frameTitle, OxygenWorkspaceAccessPluginExtension plugin)
	{
		// true makes the dialog modal, so showing it blocks the caller until the dialog is hidden.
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
		
		JPanel panelRadio = new JPanel();
		panelRadio.setLayout(new GridLayout(2, 1));
		
		final JRadioButton aRadioButton = new JRadioButton("All Comments");
		aRadioButton.setSelected(true);
		
		final JRadioButton uRadioButton = new JRadioButton("Unaddressed Comments");
		uRadioButton.setSelected(false);
		
		panelRadio.add(aRadioButton);
		panelRadio.add(uRadioButton);
		
		JPanel panelText = new JPanel();
		panelText.setLayout(new GridLayout(1, 1));
		panelText.setBorder(new LineBorder(new Color(31, 73, 125), 1));
		panelText.setBackground(Color.WHITE);
		
		final JTextArea reasonBox = new JTextArea();
		reasonBox.setLineWrap(true);
		reasonBox.setBorder(new LineBorder(Color.WHITE, 2));
		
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
		
		panel.add(panelRadio);
		panel.add(new JLabel(" "));
		panel.add(panelLabel);
		panel.add(panelText);
		panel.add(new JLabel("   "));
		panel.add(panelButtons);
		
		this.add(panel, BorderLayout.NORTH);
		
		// The radio buttons are not in a ButtonGroup, so this listener keeps exactly one selected,
		// which also re-selects a button the user clicks while it is already on. It tells the
		// buttons apart by label text, so the "All Comments" check must match the button's label
		// or every click lands in the unaddressed branch.
		ActionListener radioButtonListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				if (((AbstractButton)ae.getSource()).getText().equals("All Comments"))
				{
					aRadioButton.setSelected(true);
					uRadioButton.setSelected(false);
				}
				else
				{
					uRadioButton.setSelected(true);
					aRadioButton.setSelected(false);
				}
			}
		};
		
		aRadioButton.addActionListener(radioButtonListener);
		uRadioButton.addActionListener(radioButtonListener);
		
		// Distinguishes OK from Cancel by button text; any source whose label is not "OK" is
		// handled as Cancel.
		ActionListener buttonListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				if (((AbstractButton)ae.getSource()).getText().equals("OK"))
				{
					// Only a literally empty box is rejected, so a reason made of spaces passes.
					// On rejection the dialog stays open and keeps the entered state so the user
					// can add a reason.
					if (reasonBox.getText().isEmpty())
						plugin.showError("You must enter a reason when accepting or rejecting all comments.");
					else
					{
						setsReasonText(reasonBox.getText());
						
						if (aRadioButton.isSelected() == true)
							setToggleAction("a");
						else
							setToggleAction("u");
						
						// Hiding rather than disposing ends the modal wait while leaving both
						// result fields readable.
						setVisible(false);
					}
				}
				else
				{
					setsReasonText("");
					setToggleAction("");
					setVisible(false);
				}
			}
		};
		
		buttonOK.addActionListener(buttonListener);
		buttonCANCEL.addActionListener(buttonListener);
		
		// pack sizes the dialog from the preferred sizes set above, such as the 280x30 reason
		// scroll pane and the 80x25 buttons, before it is centred over parent.
		this.pack();
		this.setLocationRelativeTo(parent);
	}
	
	public void setToggleSelection()
	{
		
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

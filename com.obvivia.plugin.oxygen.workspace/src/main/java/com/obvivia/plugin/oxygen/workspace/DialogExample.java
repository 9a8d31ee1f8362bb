package com.obvivia.plugin.oxygen.workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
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
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Simple modal dialog box for choosing the comments and entering a reason.
 * <p/>
 * Records the selection the user makes so that Obvivia can be informed on
 * whether to write in the responses to all comments or just those unaddressed
 */
public class DialogExample extends JDialog {

    private static final long serialVersionUID = 1L;
    private static Dialog d;
    private String toggleAction = "";
    private String sReasonText = "";
    private OxygenWorkspaceAccessPluginExtension  plugin;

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
     * Creates the dialog
     * @param frame  -- wrapper window
     * @param title  -- string title for the dialog
     * @param plugin  --the workspace extension information
     */
    public DialogExample(Frame frame, final String title, OxygenWorkspaceAccessPluginExtension plugin) {
        super(frame, true);
        setPlugin(plugin);
        setTitle(title);
        setLayout(new BorderLayout());
        setUndecorated(false);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        ((JComponent) getContentPane()).setBorder(new EmptyBorder(10, 10, 10, 10));
        this.getRootPane().setBorder(new LineBorder(new java.awt.Color(31, 73, 125), 1));

        // Building the "middle" panel with the key data elements for this assignment

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(LEFT_ALIGNMENT);

        // Build sub-panel for toggle choices
        JPanel panelToggles = new javax.swing.JPanel();
        panelToggles.setLayout(new java.awt.GridLayout(2, 1));

        // Create the toggle buttons
        final JRadioButton aRadioButton = new javax.swing.JRadioButton("All Comments");
        aRadioButton.setSelected(true);
        final JRadioButton uRadioButton = new javax.swing.JRadioButton("Unaddressed Comments");
        uRadioButton.setSelected(false);
        panelToggles.add(aRadioButton);
        panelToggles.add(uRadioButton);

        // Build the subpanel holding the text area control in the dialog screen
        JPanel panelTextArea = new javax.swing.JPanel();
        panelTextArea.setLayout(new java.awt.GridLayout(1, 1));
        panelTextArea.setBorder(new LineBorder(new java.awt.Color(31, 73, 125), 1));
        panelTextArea.setBackground(java.awt.Color.WHITE);
        final JTextArea reasonBox = new javax.swing.JTextArea();
        reasonBox.setLineWrap(true);
        reasonBox.setBorder(new LineBorder(Color.WHITE, 2));
        final javax.swing.JScrollPane jScrollPane1 = new javax.swing.JScrollPane(reasonBox, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setPreferredSize(new Dimension(280, 30));
        panelTextArea.add(jScrollPane1);

        // Create a sub-panel for the bottom buttons
        JPanel panelActionButtons = new JPanel();
        panelActionButtons.setLayout(new FlowLayout());
        JButton okButton = new JButton("OK");
        okButton.setPreferredSize(new Dimension(80, 25));
        JLabel label = new JLabel(" ");
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setPreferredSize(new Dimension(80, 25));
        panelActionButtons.add(okButton);
        panelActionButtons.add(label);
        panelActionButtons.add(cancelButton);

        // Now populate the elements onto the dialog
        panel.add(panelToggles);
        // blank row
        panel.add(new javax.swing.JLabel(" "));
        JPanel panelReviewers = new JPanel();
        panelReviewers.setLayout(new GridLayout(1, 1));
        panelReviewers.add(new javax.swing.JLabel("Reason: "));
        panel.add(panelReviewers);
        panel.add(panelTextArea);
        panel.add(new javax.swing.JLabel("   "));
        panel.add(panelActionButtons);
        this.add(panel, BorderLayout.NORTH);


        ActionListener radioListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                String btnCompare = ((AbstractButton) ae.getSource()).getText();
                if (btnCompare.equals("All Comments")) {
                    aRadioButton.setSelected(true);
                    uRadioButton.setSelected(false);
                } else {
                    uRadioButton.setSelected(true);
                    aRadioButton.setSelected(false);
                }
            }
        };
        aRadioButton.addActionListener(radioListener);
        uRadioButton.addActionListener(radioListener);

        // Hook the event listeners to the buttons -- ok, then cancel
        ActionListener actionListener = new ActionListener() {

            public void actionPerformed(ActionEvent actionEvent) {
                AbstractButton aButton = (AbstractButton) actionEvent.getSource();
                // ok = store the reason and flag
                if (aButton.getText().equals("OK")){
                    setsReasonText(reasonBox.getText());
                    if (aRadioButton.isSelected()){
                        setToggleAction("a");
                    }else{
                        setToggleAction("u");
                    }
                    setVisible(false);
                }else{
                    // cancel
                    setsReasonText("");
                    setToggleAction("");

                    setVisible(false);
                }
            }  // end action performed


        };

        // now tie button events to listener actions
         okButton.addActionListener(actionListener);
         cancelButton.addActionListener(actionListener);

        pack();
        setLocationRelativeTo(frame);
    }

    public void setToggleSelection() {

    }

    public void setVisible(boolean b) {

        super.setVisible(b);
    }


    public static Dialog getD() {
        return d;
    }


    public static void setD(Dialog d) {
        DialogExample.d = d;
    }


    public OxygenWorkspaceAccessPluginExtension getPlugin() {
        return plugin;
    }


    public void setPlugin(OxygenWorkspaceAccessPluginExtension plugin) {
        this.plugin = plugin;
    }

}

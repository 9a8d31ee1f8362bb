/*
 * Builds a modal, undecorated wait screen over the application. The constructor maximizes the
 * parent frame and captures the last visible frame into an image, which JPanelImage paints as the
 * backdrop. A bordered panel in the centre shows the message, an indeterminate progress bar and a
 * blinking "Please wait..." label, with a Cancel button below it. Nothing appears until the caller
 * calls setVisible(true), which blocks, because the dialog is modal, until Cancel or other code
 * hides it.
 */
package com.obvivia.plugin.oxygen.workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class WaitDialog extends JDialog {

	/**
	 * The message panel's size derives from this value: 400 + 100 gives a panel 500 by 80 pixels.
	 */
	private static int TEXT_PANE_WIDTH = 400;

	public WaitDialog(Frame parentFrame, String message) {
		super(parentFrame, true); // modal dialog
		parentFrame.setMaximizedBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());  // needed to determine bounds of full screen without toolbar
		parentFrame.setExtendedState(parentFrame.getExtendedState() | JFrame.MAXIMIZED_BOTH); //this maximizes the parent frame


		// The image is captured once, before the dialog is shown, so later changes to that frame
		// do not appear behind the dialog.
		BufferedImage screenShot = getScreenShot();
		setBackground(Color.BLUE);
		setPreferredSize(parentFrame.getSize());
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		setUndecorated(true);	// turns off frame decorations ie. buttons and frame title
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setBackground(Color.GRAY);

		JPanel mainPanel = new JPanelImage(screenShot);
		mainPanel.setLayout(new GridBagLayout()); 
		mainPanel.setBackground(Color.GRAY);
		add(mainPanel);

		JPanel dialogPanel = new JPanel();
		// GridLayout ignores the BorderLayout constraints passed to add below; the three
		// components fill the rows in the order they are added: text, bar, label.
		dialogPanel.setLayout(new GridLayout(3, 1));
		dialogPanel.setPreferredSize(new Dimension(TEXT_PANE_WIDTH+100, 80));
		dialogPanel.setBackground(Color.WHITE);
		dialogPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		// This line border replaces the empty border set on the line before.
		dialogPanel.setBorder(new LineBorder(new Color(31,73,125), 2));

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;

		mainPanel.add(dialogPanel, c);

		JTextPane tpanel = new JTextPane();
		tpanel.setText(message);
		tpanel.setEditable(false);
		// Disabling the pane blocks the caret and selection; the black disabled colour keeps the
		// message from being greyed out.
		tpanel.setEnabled(false);
		tpanel.setDisabledTextColor(Color.BLACK);
		tpanel.setBackground(Color.WHITE);
		tpanel.setBorder(new EmptyBorder(0, 0, 8, 0));      // puts a space between the text message and the progress bar

		StyledDocument doc = tpanel.getStyledDocument();          // make text in text panel centered
		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		doc.setParagraphAttributes(0, doc.getLength(), center, false);

		dialogPanel.add(tpanel, BorderLayout.NORTH);

		// Progress bar
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		bar.setBorder(new EmptyBorder(10, 10, 10, 10));
		dialogPanel.add(bar, BorderLayout.CENTER);

		JLabel label = new JLabel("Please wait...", SwingConstants.CENTER);
		label.setBorder(new EmptyBorder(8, 0, 0, 0));
		dialogPanel.add(label, BorderLayout.SOUTH);

		JPanel jpCancelButtonPanel = new JPanel();

		JButton cancelButton = new JButton("Cancel");
		jpCancelButtonPanel.add(cancelButton);

		c.fill = GridBagConstraints.VERTICAL;
		c.gridx = 0;
		// Any gridy above 0 puts the Cancel panel below the message panel, and rows without
		// components take no space.
		c.gridy = 40;

		mainPanel.add(jpCancelButtonPanel,c);

		// Fires every 1000 ms, starting at once, so the label is shown for a second and then
		// hidden for a second.
		Timer timer = new Timer(1000, new BlinkListener(label));
		timer.setInitialDelay(0);
		timer.start();

		pack();
		setLocationRelativeTo(parentFrame);

		// Hides the dialog without disposing of it; for a modal dialog this returns control to the
		// caller of setVisible(true).
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (((AbstractButton) e.getSource()).getText().equals("Cancel")) {	
					setVisible(false);
				}
			}
		});
	}

	@Override
	public void setVisible(boolean visable) {
		super.setVisible(visable);
	}

	/**
	 * Sizes a throwaway pane to the given width before asking for its preferred height, so
	 * wrapping at that width is taken into account.
	 */
	private int calculateTextPanePreferredHeight(int width, String text) {
		JTextPane test = new JTextPane();
		test.setSize(width, Short.MAX_VALUE);
		test.setText(text);
		return test.getPreferredSize().height;
	}

	/**
	 * Picks the last visible frame in getFrames order, or index 0 when none is visible, and paints
	 * it into an RGB image of that frame's size.
	 */
	private BufferedImage getScreenShot() {   
		int frame = 0;
		Frame frames[] = JFrame.getFrames();

		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isVisible()) {
				frame = i;
			}
		}

		Frame f = frames[frame];
		BufferedImage image = new BufferedImage(f.getWidth(), f.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		f.paint(g);

		return image;
	}

	public class JPanelImage extends JPanel
	{
		private static final long serialVersionUID = 1L;
		private BufferedImage img = null;

		public JPanelImage(BufferedImage image)
		{
			img = image;
		}

		/**
		 * The frame is looked up again on every repaint, so the snapshot is stretched to that
		 * frame's current size and drawn shifted up and to the left.
		 */
		public void paintComponent(Graphics g) 
		{
			super.paintComponent(g);
			ImageObserver io = null;

			int frame = 0;
			Frame frames[] = JFrame.getFrames();

			for (int i = 0; i < frames.length; i++) {
				if (frames[i].isVisible()) {
					frame = i;
				}
			}

			Frame f = frames[frame];
			g.drawImage(img, -5, -30, f.getWidth(), f.getHeight(), io);
		}
	}

	/**
	 * The label's colours are captured at construction, and ticks alternate between them. The
	 * first tick sets the original colour, so nothing changes; the second draws the text in the
	 * background colour, hiding it: shown at t=0, hidden at t=1s, shown at t=2s.
	 */
	private class BlinkListener implements ActionListener {
		private final JLabel label;
		private final Color background;
		private final Color foreground;
		private boolean isForeground = true;

		public BlinkListener(final JLabel label) {
			this.label = label;
			foreground = label.getForeground();
			background = label.getBackground();
		}

		public void actionPerformed(ActionEvent actionEvent) {
			if (isForeground) {
				label.setForeground(foreground);
			} else {
				label.setForeground(background);
			}
			isForeground = !isForeground;
		}
	}
}

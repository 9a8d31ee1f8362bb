/*
 * Paints blue outline shapes on a Swing panel: a rectangle, a rounded rectangle, a raised and a
 * sunken stack of 3D rectangles, and an oval. buildRect shows a new panel in a 300x200 frame.
 */
package com.obvivia.plugin.oxygen.workspace;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Example panel drawing rectangle, rounded, 3D and oval shapes.
 */

public class DrawRectPanel extends JPanel {
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(Color.blue);
        g.drawRect(10, 10, 80, 30);
        g.drawRoundRect(100, 10, 80, 30, 15, 15);
        int maxDepth = 4;
        // With i from 0 to 4 inclusive there are five raised outlines, each one pixel further out
        // per side; i=4 draws (196, 6, 88, 38).
        for (int i = 0; i <= maxDepth; i++) {
            g.draw3DRect(200 - i, 10 - i, 80 + 2 * i, 30 + 2 * i, true);
        }
        // The strict bound gives four sunken outlines, i from 0 to 3, starting at y 50.
        for (int i = 0; i < maxDepth; i++) {
            g.draw3DRect(200 - i, 50 - i, 80 + 2 * i, 30 + 2 * i, false);
        }
        g.drawOval(10, 100, 80, 30);
    }

    public static void buildRect() {
        JFrame frame = new JFrame();
        frame.setTitle("DrawRect");
        frame.setSize(300, 200);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing this frame ends the whole JVM.
                System.exit(0);
            }
        });

        Container content = frame.getContentPane();
        content.add(new DrawRectPanel());
        frame.setVisible(true);
    }
}

package com.soltanex.gui.frames;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Helpers to show Swing frames.
 */
public final class JFrameUtils {

    private JFrameUtils() {
    }

    /**
     * Shows a 1024x768 frame centered on the screen, holding the component. A closed frame is
     * disposed, so the program ends once its last window is closed and its work is done.
     */
    public static JFrame showFrame(String title, Component component) {
        JFrame frame = new JFrame(title);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(component);
        frame.setSize(1024, 768);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        return frame;
    }
}

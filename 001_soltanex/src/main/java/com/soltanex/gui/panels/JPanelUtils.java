package com.soltanex.gui.panels;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Helpers to lay out Swing panels.
 */
public final class JPanelUtils {

    private JPanelUtils() {
    }

    /**
     * A BorderLayout panel with north on top and center filling the rest.
     */
    public static JPanel createNorthCenterPanel(Component north, Component center) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(north, BorderLayout.NORTH);
        panel.add(center, BorderLayout.CENTER);
        return panel;
    }
}

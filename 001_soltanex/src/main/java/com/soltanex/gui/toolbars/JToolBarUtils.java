package com.soltanex.gui.toolbars;

import java.awt.Component;

import javax.swing.JToolBar;

/**
 * Helpers to build Swing tool bars.
 */
public final class JToolBarUtils {

    private JToolBarUtils() {
    }

    /**
     * A fixed (not floatable) tool bar holding the components in order.
     */
    public static JToolBar createToolBar(Component... components) {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        for (Component component : components) {
            toolBar.add(component);
        }
        return toolBar;
    }
}

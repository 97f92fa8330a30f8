package com.soltanex.gui.tabs;

import com.google.common.base.Supplier;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabbed pane whose tabs are built lazily: each tab's content is asked from its supplier the first
 * time the tab is selected. After removeAll, tabs added again are rebuilt the same way.
 */
public class DynamicTabbedPane extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    public DynamicTabbedPane() {
        addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Component selected = getSelectedComponent();
                if (selected instanceof LazyTab) {
                    ((LazyTab) selected).build();
                }
            }
        });
    }

    /**
     * The first tab added to an empty pane gets selected, so its content is built right away.
     */
    public void add(String title, Supplier<Component> content) {
        addTab(title, new LazyTab(content));
    }

    /**
     * Holder of a tab's content until it is first shown. If the supplier fails, the tab stays empty
     * and is tried again the next time it is selected.
     */
    private static final class LazyTab extends JPanel {
        private static final long serialVersionUID = 1L;
        private Supplier<Component> content;

        LazyTab(Supplier<Component> content) {
            super(new BorderLayout());
            this.content = content;
        }

        void build() {
            if (content != null) {
                add(content.get(), BorderLayout.CENTER);
                content = null;
                revalidate();
            }
        }
    }
}

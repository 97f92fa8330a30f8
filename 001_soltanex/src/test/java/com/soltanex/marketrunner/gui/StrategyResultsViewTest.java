/*
 * Checks the results viewer against real backtest output. Once for the class, the example strategy
 * is copied into a temporary folder and run headless through MainStrategyRunner.main with user.dir
 * pointed there, so its results land under results/MovingAverageCross. The viewer is then built
 * from its own Guice module. Tests refresh a DynamicTabbedPane over that run folder and select
 * each tab to get its content. They then search the component tree for combo boxes, charts and
 * tables, and compare the tables cell by cell with the run's CSV files.
 */
package com.soltanex.marketrunner.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltanex.MainStrategyRunner;
import com.soltanex.gui.tabs.DynamicTabbedPane;
import com.soltanex.marketrunner.gui.tabs.JFreeChartPanel;
import com.google.inject.Guice;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.io.FileUtils;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The viewer, built as its main() does, over a headless run of the example.
 */
public class StrategyResultsViewTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Only one run is made into a fresh folder, so the first entry under
     * results/MovingAverageCross is that run's folder.
     */
    private static File runDir;
    private static StrategyResultsView view;

    @BeforeClass
    public static void runExample() throws Exception {
        // The working directory is the module folder, as under Maven.
        File example = new File(tmp.getRoot(), "MovingAverageCross.java");
        FileUtils.copyFile(new File("../examples/MovingAverageCross.java"), example);
        String userDir = System.getProperty("user.dir");
        // Changed for the run only and restored in finally, so results go into the temporary
        // folder and later code sees the usual working directory.
        System.setProperty("user.dir", tmp.getRoot().getPath());
        try {
            MainStrategyRunner.main(new String[] {"-headless", example.getPath()});
        } finally {
            System.setProperty("user.dir", userDir);
        }
        runDir = new File(tmp.getRoot(), "results/MovingAverageCross").listFiles()[0];
        view = Guice.createInjector(new StrategyResultsView.ViewerModule()).getInstance(StrategyResultsView.class);
    }

    /**
     * Depth-first search: returns the component itself if it has the type, otherwise the first
     * match among its children in order, or null when there is none.
     */
    private static <T> T find(Component c, Class<T> type) {
        T found = type.isInstance(c) ? type.cast(c) : null;
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            found = found == null ? find(child, type) : found;
        }
        return found;
    }

    /**
     * Selects each tab in turn, as a user would, before taking child 0 of the tab's component as
     * its content.
     */
    private static Component[] build(DynamicTabbedPane tabs) {
        Component[] contents = new Component[tabs.getTabCount()];
        for (int i = 0; i < contents.length; i++) {
            tabs.setSelectedIndex(i);
            contents[i] = ((Container) tabs.getComponentAt(i)).getComponent(0);
        }
        return contents;
    }

    @Test
    public void refreshBuildsTheFourTabs() {
        DynamicTabbedPane tabs = view.refresh(new DynamicTabbedPane(), runDir.getPath());
        // Ctrl+R refreshes the same pane: the tabs are replaced, not added again.
        view.refresh(tabs, runDir.getPath());
        String[] titles = {"Equity Curve", "Bar Chart", "Orders", "Transactions"};
        // Titles and content names differ only for the first tab.
        String[] names = {"Equity Chart", "Bar Chart", "Orders", "Transactions"};
        Component[] contents = build(tabs);
        assertEquals(4, contents.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTitleAt(i));
            assertEquals(names[i], contents[i].getName());
        }
        // The equity tab offers a single currency choice and draws its curve in a chart panel.
        assertEquals(1, find(contents[0], JComboBox.class).getItemCount());
        assertEquals("USD instruments only", find(contents[0], JComboBox.class).getItemAt(0));
        assertTrue(find(contents[0], JFreeChartPanel.class) != null);
        // ES 1, daily bars; the RSI drawn apart from the price.
        assertEquals("ES 1", find(contents[1], JComboBox.class).getItemAt(0));
        // A combined plot shares one date axis across its subplots.
        CombinedDomainXYPlot plot = (CombinedDomainXYPlot) find(contents[1], JFreeChartPanel.class).getChart().getXYPlot();
        assertEquals(2, plot.getSubplots().size());
    }

    @Test
    public void tablesShowTheRecordedOrdersAndTransactions() throws Exception {
        Component[] contents = build(view.refresh(new DynamicTabbedPane(), runDir.getPath()));
        // model column -> column of the results file
        check(find(contents[2], JTable.class), "Orders.csv", new int[] {0, 2, 3, 4, 5, 6, 7, 8, 9, 10},
            "Creation Date", "Instrument", "Side", "Type", "Quantity", "Execution Price", "Order Price", "Status", "Processed Date", "Comment");
        // File column 10 comes before column 7 here: the table shows currency ahead of comment.
        check(find(contents[3], JTable.class), "Transactions.csv", new int[] {0, 1, 2, 3, 4, 5, 6, 10, 7},
            "Date", "Instrument", "Side", "Price", "Quantity", "Value", "Cost", "Currency", "Comment");
    }

    /**
     * Compares a table model with a CSV file written by the run: one model row per line after the
     * header, and model column c against file column fileColumns[c]. The model is read directly
     * rather than through the view, so sorting must leave its own row order unchanged.
     */
    private void check(JTable table, String file, int[] fileColumns, String... names) throws Exception {
        TableModel model = table.getModel();
        List<String> lines = FileUtils.readLines(new File(runDir, file));
        // At least two data rows, so that sorting has something to reorder.
        assertTrue(lines.size() > 2);
        assertEquals(lines.size() - 1, model.getRowCount());
        assertEquals(names.length, model.getColumnCount());
        for (int c = 0; c < names.length; c++) {
            assertEquals(names[c], model.getColumnName(c));
            // As clicks on the column header do.
            table.getRowSorter().toggleSortOrder(c);
            table.getRowSorter().toggleSortOrder(c);
            for (int r = 0; r < model.getRowCount(); r++) {
                Object value = model.getValueAt(r, c);
                // Dates are formatted the way the file writes them; other values go through
                // String.valueOf, so null becomes "null".
                String text = value instanceof DateTime ? ((DateTime) value).toString("yyyy/MM/dd HH:mm:ss") : String.valueOf(value);
                // A limit of -1 keeps trailing empty fields, so an empty last column still has an
                // index.
                assertEquals(file + " " + names[c], lines.get(r + 1).split(";", -1)[fileColumns[c]], text);
            }
        }
    }
}

/*
 * Paints a JFreeChart straight onto a Swing component and turns arrow keys, left-button drags and
 * the mouse wheel into calls on a PlotZoomer. Each paint refills the ChartRenderingInfo, and the
 * mouse and tooltip code read it to find the data area under the pointer, so they follow the last
 * paint. The drag rectangle and the vertical crosshair are drawn in XOR mode outside
 * paintComponent. Drawing the same shape twice restores the pixels, so each update erases the old
 * shape before it draws the new one.
 */
package com.soltanex.marketrunner.gui.tabs;

import com.soltanex.charts.lookandfeel.SoltanexChartTheme;
import com.soltanex.charts.tooltips.ToolTipProvider;
import com.soltanex.marketrunner.gui.zoom.PlotZoomer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.data.Range;

public class JFreeChartPanel extends JComponent implements ChartChangeListener {
  private static final long serialVersionUID = 6046366297214274674L;

  /**
   * Pan step sent to the zoomer for each arrow-key press, negated for left. It is static and
   * non-final, so all panels share it.
   */
  protected static int PAN_VALUE = 4;

  protected final JFreeChart chart;
  protected final ChartRenderingInfo info;
  protected final PlotZoomer plotZoomer;
  protected final Paint zoomFillPaint;
  protected final ToolTipProvider toolTipProvider;
  protected Point2D zoomPoint;
  protected Rectangle2D zoomRectangle;
  /**
   * Screen x of the crosshair now drawn, or -1 when none is shown.
   */
  protected int crossHairX;

  public JFreeChartPanel(JFreeChart chart, PlotZoomer zoomer, ToolTipProvider toolTipProvider) {
    this.chart = chart;
    this.chart.addChangeListener(this);
    this.toolTipProvider = toolTipProvider;
    this.crossHairX = -1;
    this.zoomFillPaint = SoltanexChartTheme.GREEN;

    this.plotZoomer = zoomer;
    this.info = new ChartRenderingInfo();

    setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));

    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if(e.getKeyCode() == KeyEvent.VK_LEFT) {
          plotZoomer.pan(-PAN_VALUE);
        }
        if(e.getKeyCode() == KeyEvent.VK_RIGHT) {
          plotZoomer.pan(PAN_VALUE);
        }
      }
    });

    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        if(zoomPoint == null) {
          return;
        }
        Graphics2D g2 = (Graphics2D) getGraphics();
        drawZoomRectangle(g2);
        // The area is looked up at the press point, so the rectangle stays in the subplot where
        // the drag began. The pointer's x is clamped to the area's edges, and the rectangle spans
        // the area's full height. For example, a press at x 300 and a drag to 120 on an area that
        // starts at 150 give a rectangle that starts at 150 and is 150 wide.
        Rectangle2D scaledDataArea = getScreenDataArea((int) zoomPoint.getX(), (int) zoomPoint.getY());
        double mouseX = Math.max(e.getX(), scaledDataArea.getMinX());
        mouseX = Math.min(mouseX, scaledDataArea.getMaxX());
        double startX = (zoomPoint.getX() <= mouseX) ? zoomPoint.getX() : mouseX;
        double width = (zoomPoint.getX() <= mouseX) ?
            mouseX - zoomPoint.getX() : zoomPoint.getX() - mouseX;
        zoomRectangle = new Rectangle2D.Double(startX, scaledDataArea.getMinY(), width, scaledDataArea.getHeight());
        drawZoomRectangle(g2);
        g2.dispose();
      }

      public void mouseMoved(MouseEvent e) {
        updateVerticalCrossHair(e.getX(), e.getY());
      }
    });

    addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        if(null == zoomRectangle || null == zoomPoint) {
          return;
        }

        // A click without a drag leaves zoomRectangle null and zooms nothing. Both fields are
        // cleared afterwards so that the next drag starts fresh.
        plotZoomer.zoomIn(zoomRectangle, info.getPlotInfo());
        zoomPoint = null;
        zoomRectangle = null;
        updateVerticalCrossHair(e.getX(), e.getY());
      }

      public void mousePressed(MouseEvent e) {
        // Taking focus is what lets the key listener receive the arrow keys used for panning.
        requestFocusInWindow();

        if(e.getButton() == MouseEvent.BUTTON1) {
          handleZoomMousePressed(e);
        }
      }

      // Arms a drag zoom: it drops any old rectangle, erases the crosshair and clamps the press
      // point into the data area. A press outside every subplot leaves zoomPoint null, so dragging
      // does nothing.
      private void handleZoomMousePressed(MouseEvent e) {
        zoomRectangle = null;
        updateVerticalCrossHair(-1, -1);
        Rectangle2D screenDataArea = getScreenDataArea(e.getX(), e.getY());
        if(screenDataArea != null) {
          double xx = Math.max(screenDataArea.getMinX(), Math.min(e.getX(), screenDataArea.getMaxX()));
          double yy = Math.max(screenDataArea.getMinY(), Math.min(e.getY(), screenDataArea.getMaxY()));
          zoomPoint = new Point2D.Double(xx, yy);
        } else {
          zoomPoint = null;
        }
      }
    });

    addMouseWheelListener(new MouseWheelListener() {
      @Override
      public void mouseWheelMoved(MouseWheelEvent e) {
        // Drops any rectangle from a drag in progress, so a release without further dragging will
        // not zoom. Positive scroll units zoom in around the pointer; zero or negative units zoom
        // out.
        zoomRectangle = null;
        if(e.getUnitsToScroll() > 0) {
          plotZoomer.zoomIn(e.getPoint(), info.getPlotInfo());
        } else {
          plotZoomer.zoomOut(e.getPoint(), info.getPlotInfo());
        }
      }
    });
  }

  public JFreeChart getChart() {
    return chart;
  }

  protected Paint getZoomFillPaint() {
    return zoomFillPaint;
  }

  public void chartChanged(ChartChangeEvent event) {
    repaint();
  }

  public String getToolTipText(MouseEvent e) {
    return getToolTipText(e.getX(), e.getY());
  }

  private String getToolTipText(int mouseX, int mouseY) {
    Rectangle2D screenDataArea = getScreenDataArea(mouseX, mouseY);
    if(null == screenDataArea) {
      return null;
    }

    Range range = this.chart.getXYPlot().getDomainAxis().getRange();
    // Maps the pointer's x linearly onto the domain axis range and rounds it. With a range of 100
    // to 200 and a data area starting at x 50 and 400 wide, x 250 gives 100 + 200 * 100 / 400 =
    // 150, which goes to the provider.
    long x = Math.round(range.getLowerBound() +
        ((mouseX - screenDataArea.getMinX()) * range.getLength() / (screenDataArea.getWidth())));
    return toolTipProvider.getToolTip((int) x);
  }

  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    Rectangle2D chartArea = new Rectangle2D.Double(0.0, 0.0, getWidth(), getHeight());
    // Drawing with info refreshes the data areas that the mouse and tooltip code rely on. The
    // crosshair is then drawn again because the repaint has wiped the old XOR line.
    this.chart.draw(g2, chartArea, info);

    drawVerticalCrossHair(g2);
  }

  protected void drawZoomRectangle(Graphics2D g2) {
    if(zoomRectangle != null) {
      g2.setXORMode(Color.gray);
      g2.setPaint(zoomFillPaint);
      g2.fill(zoomRectangle);
      g2.setPaintMode();
    }
  }

  protected void updateVerticalCrossHair(int mouseX, int mouseY) {
    Graphics2D g2 = (Graphics2D) getGraphics();
    drawVerticalCrossHair(g2);
    // The crosshair appears only where the provider returns text for a point over a data area;
    // passing -1 hides it.
    crossHairX = (mouseX >= 0 && null != getToolTipText(mouseX, mouseY)) ? mouseX : -1;
    drawVerticalCrossHair(g2);
    g2.dispose();
  }

  protected void drawVerticalCrossHair(Graphics2D g2) {
    if(crossHairX >= 0) {
      g2.setXORMode(Color.gray);
      g2.setPaint(SoltanexChartTheme.GREEN);
      g2.drawLine(crossHairX, 0, crossHairX, getHeight());
      g2.setPaintMode();
    }
  }

  /**
   * With no subplots, the whole data area is returned wherever the point lies.
   */
  protected Rectangle2D getScreenDataArea(int x, int y) {
    PlotRenderingInfo plotInfo = info.getPlotInfo();
    Rectangle2D totalDataArea = plotInfo.getDataArea();
    if(plotInfo.getSubplotCount() == 0) {
      return totalDataArea;
    }

    // is the mouse in the dataArea, at least in the x-direction?
    int subplotIndex = plotInfo.getSubplotIndex(new Point(x, y));
    if(subplotIndex == -1) {
      return null;
    }

    // the x, y data coordinates won't make sense in the selected subplot
    // so we modify the dataArea to allow only zooming in the x-direction
    Rectangle2D subPlotDataArea = plotInfo.getSubplotInfo(subplotIndex).getDataArea();
    // The full plot width is kept, so a drag can cover the whole x range while its height stays
    // bound to the pointer's subplot.
    return new Rectangle2D.Double(totalDataArea.getMinX(), subPlotDataArea.getMinY(), totalDataArea.getWidth(),
        subPlotDataArea.getHeight());
  }
}

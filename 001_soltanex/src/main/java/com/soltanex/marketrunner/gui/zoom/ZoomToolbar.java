/*
 * Puts three toolbar buttons in front of another PlotZoomer, forwarding every zoom, fit and pan
 * call to it and then refreshing which buttons are enabled. Button clicks go through this object's
 * own methods rather than straight to the wrapped zoomer, so the enabled state follows each
 * change. The zoomer can be absent at construction and supplied later through setZoomer.
 */
package com.soltanex.marketrunner.gui.zoom;

import com.soltanex.util.io.ResourceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.springframework.core.io.ClassPathResource;

public class ZoomToolbar implements PlotZoomer {

  /**
   * May be null, in which case both canZoom checks report false and all three buttons are
   * disabled.
   */
  protected PlotZoomer zoomer;

  protected final JButton zoomInButton;
  protected final JButton zoomOutButton;
  protected final JButton zoomFitButton;

  public ZoomToolbar() {
    this(null);
  }

  public void setZoomer(final PlotZoomer zoomer) {
    this.zoomer = zoomer;
    // Re-evaluates the buttons against the newly supplied zoomer.
    refreshButtons();
  }

  public ZoomToolbar(final PlotZoomer zoomer) {
    this.zoomer = zoomer;
    // Icons are read from classpath resources as bytes when the toolbar is constructed.
    zoomInButton = new JButton(new ImageIcon(ResourceUtils.toByteArray(new ClassPathResource("icons/ZoomIn24.gif"))));
    zoomOutButton = new JButton(new ImageIcon(ResourceUtils.toByteArray(new ClassPathResource("icons/ZoomOut24.gif"))));
    zoomFitButton = new JButton(new ImageIcon(ResourceUtils.toByteArray(new ClassPathResource("icons/Zoom24.gif"))));

    zoomInButton.setToolTipText("Zoom In");
    zoomOutButton.setToolTipText("Zoom Out");
    zoomFitButton.setToolTipText("Size to Fit");

    // Enablement is set from whatever zoomer was passed in before the listeners are attached.
    refreshButtons();
    makeConnections();
  }

  public void addToToolBar(final JToolBar toolBar) {

    // Three-pixel struts separate the buttons from each other and from neighbouring toolbar items.
    toolBar.add(Box.createHorizontalStrut(3));
    toolBar.add(zoomInButton);
    toolBar.add(Box.createHorizontalStrut(3));
    toolBar.add(zoomOutButton);
    toolBar.add(Box.createHorizontalStrut(3));
    toolBar.add(zoomFitButton);
    toolBar.add(Box.createHorizontalStrut(3));
  }

  private void makeConnections() {
    zoomInButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Calls this class's zoomIn rather than the zoomer's, so refreshButtons runs after the
        // zoom.
        zoomIn();
      }
    });

    zoomOutButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        zoomOut();
      }
    });

    zoomFitButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        sizeToFit();
      }
    });
  }

  @Override
  public void sizeToFit() {
    zoomer.sizeToFit();
    refreshButtons();
  }


  @Override
  public void zoomIn() {
    zoomer.zoomIn();
    refreshButtons();
  }

  @Override
  public void zoomIn(final Rectangle2D selection, final PlotRenderingInfo plotInfo) {
    zoomer.zoomIn(selection, plotInfo);
    refreshButtons();
  }

  @Override
  public void zoomIn(final Point2D center, final PlotRenderingInfo plotInfo) {
    zoomer.zoomIn(center, plotInfo);
    refreshButtons();
  }

  @Override
  public void zoomOut(final Point2D center, final PlotRenderingInfo plotInfo) {
    zoomer.zoomOut(center, plotInfo);
    refreshButtons();
  }

  @Override
  public void zoomOut() {
    zoomer.zoomOut();
    refreshButtons();
  }

  @Override
  public void pan(int length) {
    zoomer.pan(length);
    refreshButtons();
  }

  private void refreshButtons() {
    // Fit uses the same condition as zoom out, because restoring the original range only changes
    // the view while it is narrower than that range.
    zoomFitButton.setEnabled(canZoomOut());
    zoomOutButton.setEnabled(canZoomOut());
    zoomInButton.setEnabled(canZoomIn());
  }

  @Override
  public boolean canZoomOut() {
    return null != zoomer && zoomer.canZoomOut();
  }

  @Override
  public boolean canZoomIn() {
    return null != zoomer && zoomer.canZoomIn();
  }

  @Override
  public boolean equals(Object object){
    return EqualsBuilder.reflectionEquals(this, object);
  }

  @Override
  public int hashCode(){
    return HashCodeBuilder.reflectionHashCode(this);
  }
}

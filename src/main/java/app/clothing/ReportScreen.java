/*
 * Wraps a single report menu list, configured with report and back soft keys and initially hidden.
 * It forwards input and painting to that menu as its only active child.
 */
package app.clothing;

import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.MenuList;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class ReportScreen extends BaseScreen {
   public MenuList reportMenu = new MenuList();
   private BaseScreen activeScreen;

   public ReportScreen(Dance dance) {
      this.reportMenu.setCapacity(22);
      this.reportMenu.setPageInfo(0, 0);
      this.reportMenu.setLeftSoftkey(2201, "Báo cáo");
      this.reportMenu.setRightSoftkey(191, "Trở lại");
      this.reportMenu.visible = false;
      this.reportMenu.marker = 2;
      this.activeScreen = this.reportMenu;
   }

   @Override
   public final boolean handleEvent(InputEvent event) {
      // Returns false when no active child exists or when the child declines the event.
      return this.activeScreen != null && this.activeScreen.handleEvent(event);
   }

   @Override
   public final void paint(Graphics graphics) {
      if (this.activeScreen != null) {
         this.activeScreen.paint(graphics);
      }
   }

   @Override
   public final void release() {
      this.reportMenu = null;
      System.gc();
   }
}

/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves and MicroEmulator lacks.
 * Only the member that app.ui.Painter calls; the drawing goes through MIDP's Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}

/*
 * Keeps a stack of screens in a Vector. onEnter pushes a CarouselView that wraps the shared
 * RechargeScreen, and handleEvent offers input only to the top entry. paint draws every entry from
 * bottom to top, so later ones overlay earlier ones, and release tears the stack down.
 */
package dance;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.clothing.RechargeScreen;
import app.ui.BaseScreen;
import app.ui.CarouselView;
import app.ui.InputEvent;
import midlet.Dance;

public final class SceneManager extends BaseScreen {

    private Vector scenes = new Vector();
    private CarouselView current;
    public RechargeScreen resources;
    private Dance midlet;

    public SceneManager(Dance x) {
        midlet = x;
        resources = new RechargeScreen(x);
    }

    public final void onEnter() {
        current = new CarouselView(midlet);
        // Puts the RechargeScreen built in the constructor into the carousel; each onEnter call
        // builds and pushes another carousel.
        current.addItem(resources, 9);
        current.fillSlots();
        scenes.addElement(current);
    }

    // Only the topmost scene receives input.
    public final boolean handleEvent(InputEvent event) {
        if (scenes.size() > 0) {
            if (((BaseScreen) scenes.elementAt(scenes.size() - 1)).handleEvent(event)) {
                return true;
            }
        }
        return false;
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < scenes.size(); i++) {
            ((BaseScreen) scenes.elementAt(i)).paint(g);
        }
    }

    public final void release() {
        if (scenes != null) {
            // Releases from the top down, the reverse of paint order, then drops the Vector itself
            // along with the current view.
            for (int i = scenes.size() - 1; i >= 0; i--) {
                ((BaseScreen) scenes.elementAt(i)).release();
            }
            scenes.removeAllElements();
            scenes = null;
        }
        current = null;
        System.gc();
    }
}

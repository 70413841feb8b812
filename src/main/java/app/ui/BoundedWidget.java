/*
 * Gives a screen a rectangle: subclasses read x, y, width and height when they lay out and paint.
 */
package app.ui;

public abstract class BoundedWidget extends BaseScreen {
    int x;
    int y;
    int width;
    int height;

    public BoundedWidget() {
        super();
    }


   public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
   }

   public void setPosition(int x, int y) {
       this.x = x;
       this.y = y;
   }
}

/*
 * Holds one menu entry in public fields: its id, message text, enabled flag and payload. Both
 * constructors start every item enabled with no payload.
 */
package app.ui;

public final class MenuItem {
    public int id;
    public String label;
    public boolean enabled;
    public Object payload;
    public int lineStart;
    public int color;
    public String message;

    public MenuItem(int id, String message) {
        super();
        this.id = id;
        this.message = message;
        this.enabled = true;
        this.payload = null;
    }

    public MenuItem(int id, String message, boolean value) {
        super();
        this.id = id;
        this.message = message;
        this.enabled = true;
        this.payload = null;
    }
}

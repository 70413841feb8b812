/*
 * Queued event record: a type, a code and optional data, along with the type and softkey code
 * constants that the screens compare against.
 */
package app.ui;

public final class InputEvent {
    // ===== EVENT TYPES =====
    static public final int KEY_DOWN = 2;
    static public final int SOFT_KEY = 4;
    static public final int BUTTON_PRESSED = 5;

    // ===== SOFT KEY CODES =====
    static public final int KEY_LEFT_SOFT = 18;
    static public final int KEY_RIGHT_SOFT = 19;

    // ===== GENERAL PUBLIC FIELDS =====
    public int type;
    public int code;
    /**
     * data stays null when the two-argument constructor is used.
     */
    public Object data;

    // ===== CONSTRUCTORS =====
    public InputEvent(int type, int code) { this.type = type; this.code = code; }
    public InputEvent(int type, int code, Object data) { this.type = type; this.code = code; this.data = data; }
}

/*
 * Wraps a string in runs of spaces on both sides and records where the content starts, so callers
 * get margins measured in space characters rather than pixels.
 */
package app.ui;

public final class PaddedText {
    private static byte narrowPad;
    private static byte widePad;
    public String text;
    public int kind;
    public int textStart;
    public int option;

    static {
        // Pad lengths are the number of spaces that fill 72 and 176 pixels. For example, a 4-pixel
        // space gives 18 and 44. BaseScreen.spaceWidth must already be set when this class loads.
        PaddedText.narrowPad = (byte)(72 / BaseScreen.spaceWidth);
        PaddedText.widePad = (byte)(176 / BaseScreen.spaceWidth);
    }

    public PaddedText(int type, String content, int opt) {
        super();
        this.kind = type;
        this.option = opt;
        StringBuffer buf = new StringBuffer();
        int i = 0;
        while(i < (type == 4 ? PaddedText.widePad : PaddedText.narrowPad)) {
            buf.append(' ');
            ++i;
        }

        if(content == null) {
            buf.append("");
        } else {
            buf.append(content);
        }


        // textStart equals the leading pad length, because the content comes right after it. A
        // null content adds nothing, so the two pads then meet at that index.
        this.textStart = buf.length();
        i = 0;
        while(i < (type == 4 ? PaddedText.widePad : PaddedText.narrowPad)) {
            buf.append(' ');
            ++i;
        }


        this.text = buf.toString();
    }
}

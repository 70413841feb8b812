/*
 * A full-screen text box that checks the typed text when OK is chosen. If the text passes, it is
 * posted as an InputEvent.BUTTON_PRESSED event with requestCode, and the midlet's resumeGame is
 * called. inputMode picks the allowed characters: 0 allows digits, 1 allows ASCII letters and
 * digits, and 2 also allows CJK ideographs from U+4E00 to U+9FA5, which count double against the
 * maximum size. Empty or all-space text is always rejected, and Back calls resumeGame without
 * posting anything.
 */
package ui;

import app.ui.BaseScreen;
import app.ui.InputEvent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import midlet.Dance;

public final class InputBox extends TextBox implements CommandListener
{
    
    /**
     * Posted along with the entered text. It is 0 unless the int-taking constructor sets it.
     */
    public int requestCode;
    
    private int inputMode;
    
    /**
     * Scratch space for mode 2 that holds the characters accepted so far, so a too-long entry can
     * be cut back to them. It is cleared after each OK.
     */
    private StringBuffer buffer;
    
    private Dance midlet;
    
    /**
     * Command types 4 and 2 are Command.OK and Command.BACK in MIDP.
     */
    private Command okCommand = new Command("OK", 4, 0);
    
    private Command backCommand = new Command("Tr\u1edf l\u1ea1i", 2, 0);
    
    public InputBox(Dance musicGame, String title, int maxSize, int inputMode, int constraints, String initialInputMode)
    {
        // Starts with no text; constraints are the TextBox input constraints.
        super(title, null, maxSize, constraints);
        buffer = new StringBuffer();
        requestCode = 0;
        super.setInitialInputMode(initialInputMode);
        midlet = musicGame;
        this.inputMode = inputMode;
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }
    
    public InputBox(Dance musicGame, String title, int maxSize, int inputMode, int constraints, int requestCode)
    {
        // Delegates with no initial input mode, then records the request code.
        this(musicGame, title, maxSize, inputMode, constraints, null);
        this.requestCode = requestCode;
    }
    
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == okCommand)
        {
            boolean error = false;
            String s = getString();
            String error_string = "";
            // Each loop scans from the end and stops at the first disallowed character, so a space
            // fails all three modes. A mode outside 0 to 2 skips the character check.
            switch(inputMode)
            {
                case 0:
                    for(int i = s.length() - 1; i >= 0; i--)
                        if(s.charAt(i) < '0' || s.charAt(i) > '9')
                        {
                            error_string = "Kh\u00f4ng th\u1ec3 nh\u1eadp c\u00e1c k\u00fd t\u1ef1 kh\u00f4ng ph\u1ea3i s\u1ed1!";
                            error = true;
                            break;
                        }
    
                    break;
    
                case 1:
                    for(int i = s.length() - 1; i >= 0; i--)
                        if((s.charAt(i) < '0' || s.charAt(i) > '9') && (s.charAt(i) < 'a' || s.charAt(i) > 'z') && (s.charAt(i) < 'A' || s.charAt(i) > 'Z'))
                        {
                            error_string = "Kh\u00f4ng th\u1ec3 nh\u1eadp s\u1ed1 v\u00e0 k\u00fd t\u1ef1 kh\u00e1c ngo\u00e0i ti\u1ebfng Anh!";
                            error = true;
                            break;
                        }
    
                    break;
    
                case 2:
                    for(int i = s.length() - 1; i >= 0; i--)
                        if((s.charAt(i) < '0' || s.charAt(i) > '9') && (s.charAt(i) < 'a' || s.charAt(i) > 'z') && (s.charAt(i) < 'A' || s.charAt(i) > 'Z') && (s.charAt(i) < '\u4E00' || s.charAt(i) > '\u9FA5'))
                        {
                            error_string = "C\u00f3 th\u1ec3 nh\u1eadp s\u1ed1 \u0111i\u1ec7n tho\u1ea1i, ti\u1ebfng Anh v\u00e0 k\u00fd t\u1ef1 Trung Qu\u1ed1c!";
                            error = true;
                            break;
                        }
    
                    break;
            }
            if(s.length() == 0)
            {
                error_string = "N\u1ed7i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng !";
                error = true;
            }
            // Trailing spaces only mean "empty" when nothing else follows; keep the earlier result otherwise
            boolean validationError = error;
            String validationMessage = error_string;
            // For example, "ab  " first sets the empty error for the two trailing spaces, then 'b'
            // restores the earlier result. For "   ", the loop ends with the empty error.
            for(int i = s.length() - 1; i >= 0; i--)
                if(s.charAt(i) != ' ')
                {
                    error = validationError;
                    error_string = validationMessage;
                    break;
                }
                else
                {
                    error_string = "N\u1ed7i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng !";
                    error = true;
                }
    
            if(error)
            {
                midlet.showAlert(error_string, this);
                return;
            }
            if(inputMode == 2)
            {
                // Characters outside 0-9, a-z and A-Z count twice towards the size limit
                int l = 0;
                // With a maximum size of 10, five CJK characters count 10 and pass, but a sixth
                // brings the count to 12 and is rejected. Three letters plus three CJK characters
                // count 9.
                for(int i = 0; i < s.length(); i++)
                {
                    l++;
                    if((s.charAt(i) < '0' || s.charAt(i) > '9') && (s.charAt(i) < 'a' || s.charAt(i) > 'z') && (s.charAt(i) < 'A' || s.charAt(i) > 'Z'))
                        l++;
                    if(l > getMaxSize())
                    {
                        error_string = (new StringBuffer()).append("Nh\u00e2n v\u1eadt b\u1ea1n nh\u1eadp qu\u00e1 nhi\u1ec1u h\u1ea1n ch\u1ebf").append(getMaxSize() >> 1).append("M\u1ed9t Trung Qu\u1ed1c ho\u1eb7c").append(getMaxSize()).append("\u0110\u1ed1i v\u1edbi c\u00e1c k\u00fd t\u1ef1 ti\u1ebfng Anh").toString();
                        midlet.showAlert(error_string, this);
                        // Puts back only the characters that fitted before the limit was reached,
                        // then clears the scratch buffer.
                        setString(buffer.toString());
                        buffer.delete(0, buffer.length());
                        return;
                    }
                    buffer.append(s.charAt(i));
                }
    
            } else
            {
                buffer.append(getString());
            }
            // Posts the full text. The buffer is cleared afterwards so the next OK starts empty.
            BaseScreen.postEvent(InputEvent.BUTTON_PRESSED, requestCode, getString());
            midlet.resumeGame();
            buffer.delete(0, buffer.length());
            return;
        }
        if(command == backCommand)
            midlet.resumeGame();
    }
}

/*
 * Percent-encodes a string for a form body or query string. ASCII letters, digits and the
 * characters - _ . * pass through unchanged, and a space becomes +. Every other character is
 * converted to bytes in the requested encoding and each byte is written as %XY with uppercase hex.
 * If the requested encoding is unsupported, it falls back to the device's microedition.encoding,
 * or to UTF-8 when that property is unset.
 */
package net2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder
{
    
    /**
     * Fallback encoding for encode(), set in the static block.
     */
    private static String charset = "";
    
    /**
     * Indexed by character code; true marks a character that is copied without escaping.
     */
    private static boolean safeChars[] = new boolean[256];
    
    static 
    {
        // Codes 97 to 122 are a to z, 65 to 90 are A to Z and 48 to 57 are 0 to 9. After them come
        // space, '-', '_', '.' and '*'.
        int i = 97;
        do
        {
            if(i > 122)
                break;
            safeChars[i] = true;
            i++;
        } while(true);
        i = 65;
        do
        {
            if(i > 90)
                break;
            safeChars[i] = true;
            i++;
        } while(true);
        i = 48;
        do
        {
            if(i > 57)
                break;
            safeChars[i] = true;
            i++;
        } while(true);
        safeChars[32] = true;
        safeChars[45] = true;
        safeChars[95] = true;
        safeChars[46] = true;
        safeChars[42] = true;
        charset = System.getProperty("microedition.encoding");
        if(charset == null || charset.trim().length() == 0)
            charset = "UTF-8";
    }
    
    private UrlEncoder()
    {
    }
    
    public static String encode(String s, String encoding)
    {
        // Stays false, and s itself is returned, when no character needed changing. Any space or
        // any escaped character sets it.
        boolean encoded = false;
        boolean resetCharset = false;
        StringBuffer stringbuffer = new StringBuffer(s.length());
        // Collects the bytes of one character, or one surrogate pair, at a time. It is reset once
        // those bytes have been turned into %XY.
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(10);
        OutputStreamWriter writer = null;
        try
        {
            writer = new OutputStreamWriter(bytearrayoutputstream, encoding);
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            try
            {
                // the writers made later use the same fallback
                encoding = charset;
                writer = new OutputStreamWriter(bytearrayoutputstream, charset);
            }
            catch(UnsupportedEncodingException ignored) { }
        }
        for(int i = 0; i < s.length(); i++)
        {
            char letter;
            if((letter = s.charAt(i)) < '\u0100' && safeChars[letter])
            {
                // A space becomes '+', so "a b" gives "a+b".
                if(letter == ' ')
                {
                    letter = '+';
                    encoded = true;
                }
                stringbuffer.append((char)letter);
                // After a run of safe characters, a fresh writer is created on the same byte
                // stream before the next escaped character.
                resetCharset = true;
                continue;
            }
            try
            {
                if(resetCharset)
                {
                    writer = new OutputStreamWriter(bytearrayoutputstream, encoding);
                    resetCharset = false;
                }
                if(writer != null)
                    writer.write(letter);
                // Keep surrogate pairs together
                if(letter >= '\uD800' && letter <= '\uDBFF' && i + 1 < s.length())
                {
                    letter = s.charAt(i + 1);
                    if(letter >= '\uDC00' && letter <= '\uDFFF')
                    {
                        writer.write(letter);
                        i++;
                    }
                }
                writer.flush();
            }
            catch(IOException ioexception)
            {
                // A failed write drops that character from the output entirely.
                bytearrayoutputstream.reset();
                continue;
            }
            byte bytes[] = bytearrayoutputstream.toByteArray();
            for(int j = 0; j < bytes.length; j++)
            {
                stringbuffer.append('%');
                // Masking after the shift removes sign extension. Byte 0xC3 is -61, -61 >> 4 is
                // -4, and -4 & 0xf is 12, giving 'c', which subtracting 32 raises to 'C'. In this
                // way "é" in UTF-8 becomes "%C3%A9".
                char high = toHexDigit(bytes[j] >> 4 & 0xf, 16);
                if(isAlphaChar(high))
                    high = (char)(high - 32);
                stringbuffer.append(high);
                char low = toHexDigit(bytes[j] & 0xf, 16);
                if(isAlphaChar(low))
                    low = (char)(low - 32);
                stringbuffer.append(low);
            }
    
            bytearrayoutputstream.reset();
            encoded = true;
        }
    
        if(encoded)
            return stringbuffer.toString();
        else
            return s;
    }
    
    private static boolean isAlphaChar(char c)
    {
        if(c >= 'a' && c <= 'z')
            return true;
        return c >= 'A' && c <= 'Z';
    }
    
    /**
     * radix is not used. A digit outside 0..15 gives '\0', which the masked callers never pass.
     */
    private static char toHexDigit(int digit, int radix)
    {
        if(digit >= 16 || digit < 0)
            return '\0';
        // 48 is '0', and digits 10 to 15 map to 'a' to 'f'.
        if(digit < 10)
            return (char)(digit + 48);
        else
            return (char)((digit + 97) - 10);
    }
}

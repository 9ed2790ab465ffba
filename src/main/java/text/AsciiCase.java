/*
 * Uppercases only the characters a to z by subtracting 32 and leaves every other character
 * unchanged. For example, "fr" becomes "FR".
 */
package text;

public class AsciiCase {
    public static String toUpperCase(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= 'a' && chars[i] <= 'z') {
                chars[i] -= 32;
            }
        }
        return new String(chars);
    }
}

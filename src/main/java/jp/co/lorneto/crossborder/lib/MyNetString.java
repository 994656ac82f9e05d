/*
 * Translates characters one at a time, like a tr table. keys[0] lists the characters to find, and
 * keys[1] gives their replacements at the same positions.
 */
package jp.co.lorneto.crossborder.lib;

public class MyNetString {
    public final String replaceAllOccurrences(String str, CharSequence keys[]) {
        String nstr;
        // Null input returns null. keys needs at least two entries.
        if (str == null)
            nstr = null;
        else {
            nstr = "";
            for (int i = 0; i < str.length(); i++) {
                {
                    char the_char = '\0';
                    boolean found_char = false;
                    // The first match in keys[0] wins. A position past the end of keys[1] reuses
                    // its last character, so keys {"abc", "xy"} turn "cab" into "yxy".
                    for (int j = 0; j < keys[0].length(); j++) {
                        if (str.charAt(i) == keys[0].charAt(j)) {
                            // An empty keys[1] deletes every matched character, e.g. keys {"-",
                            // ""} turn "a-b" into "ab". A replacement equal to '\0' is dropped as
                            // well.
                            if (keys[1].length() == 0) {
                                the_char = '\0';
                            } else {
                                the_char = keys[1].charAt(Math.min(keys[1].length() - 1, j));
                            }
                            found_char = true;
                            break;
                        }
                    }
                    if (found_char) {
                        if (the_char != '\0') {
                            nstr += the_char;
                        }
                    } else {
                        nstr += str.charAt(i);
                    }
                }
            } // for

        } // else
        return nstr;
    } // replaceAllOccurrences
}

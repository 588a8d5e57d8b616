/*
 * Helpers for searching and replacing inside a StringBuffer and for case-insensitive String
 * comparison.
 */
package unnamed;

public class StringUtil {
    private StringUtil() {
    }

    /**
     * Replaces every occurrence of find in buf in place. An empty find returns at once, since
     * indexOf would match at every position. The search resumes after the inserted text, so a
     * replacement that contains find is not expanded again: in 'aa', replacing 'a' with 'ab' gives
     * 'abab'.
     */
    public static void replace(StringBuffer buf, String find, String replace) {
        int findLen = find.length();
        if (findLen == 0) {
            return;
        }
        int replaceLen = replace.length();
        int where = StringUtil.indexOf(buf, find, 0);
        while (where != -1) {
            buf.delete(where, where + findLen);
            buf.insert(where, replace);
            where = StringUtil.indexOf(buf, find, where + replaceLen);
        }
    }

    /**
     * Follows String.indexOf rules. A negative start counts as 0, and an empty sought string is
     * found at start, or at the end when start is past it. Otherwise it returns the first match at
     * or after start, or -1.
     */
    public static int indexOf(StringBuffer source, String sought, int start) {
        int sourceEnd = source.length();
        int targetCount = sought.length();
        if (start >= sourceEnd) {
            return targetCount == 0 ? sourceEnd : -1;
        }
        if (start < 0) {
            start = 0;
        }
        if (targetCount == 0) {
            return start;
        }
        char first = sought.charAt(0);
        int max = sourceEnd - targetCount;
        int i = start;
        // Advances i to the next position holding the first character, then compares the rest; max
        // keeps every comparison inside the buffer.
        while (i <= max) {
            if (source.charAt(i) != first) {
                while (++i <= max && source.charAt(i) != first) {
                }
            }
            if (i <= max) {
                int j = i + 1;
                int end = j + targetCount - 1;
                int k = 1;
                while (j < end && source.charAt(j) == sought.charAt(k)) {
                    ++j;
                    ++k;
                }
                if (j == end) {
                    return i;
                }
            }
            ++i;
        }
        return -1;
    }

    /**
     * Identical references, including two nulls, are equal; otherwise the lengths must match
     * before the folded comparison runs.
     */
    public static boolean equalsIgnoreCase(String s1, String s2) {
        return s1 == s2 || s2 != null && s2.length() == s1.length() && StringUtil.compareIgnoreCase(s1, s2) == 0;
    }

    /**
     * Folds ASCII capitals by adding 32 and folds characters above 127 with Character.toLowerCase.
     * It returns the difference of the first unequal folded pair, or else the length difference,
     * so 'AB' against 'abc' gives -1.
     */
    public static int compareIgnoreCase(String s1, String s2) {
        int n1 = s1.length();
        int n2 = s2.length();
        int min = Math.min(n1, n2);
        int result = 0;
        for (int i = 0; i < min; ++i) {
            char c2 = s1.charAt(i);
            char c3 = s2.charAt(i);
            if (c2 != c3) {
                if (c2 >= 65 && c2 <= 90) {
                    c2 += 32;
                } else if (c2 > '\u007f') {
                    c2 = Character.toLowerCase(c2);
                }
                if (c3 >= 65 && c3 <= 90) {
                    c3 += 32;
                } else if (c3 > '\u007f') {
                    c3 = Character.toLowerCase(c3);
                }
                if (c2 != c3) {
                    result = c2 - c3;
                    break;
                }
            }
        }
        if (result == 0) {
            result = n1 - n2;
        }
        return result;
    }

    /**
     * Scans from last down to first, both inclusive, and returns the highest index holding ch, or
     * -1.
     */
    public static int lastIndexOf(String source, char ch, int first, int last) {
        int found = -1;
        for (int i = last; i >= first; --i) {
            if (source.charAt(i) != ch) continue;
            found = i;
            break;
        }
        return found;
    }
}

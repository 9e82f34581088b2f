package app.office.text.search;

/**
 * Class text search used by the sheet program.
 */
public class TextSearch {
    /**
     * Finds the pattern in the target from index start on: with wildcards ('*' any text, '?' one
     * character, '~' before either takes it as itself), in any case unless caseSensitive, as the
     * whole target when whole. Gives the start and end of the match, or null.
     */
    public static int[] find(String text, String searchTarget, boolean caseSensitive, boolean flag, boolean wildcards, boolean whole, int start) {
        if (text == null || searchTarget == null || start < 0 || start > searchTarget.length()) {
            return null;
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (wildcards && c == '~' && i + 1 < text.length() && (text.charAt(i + 1) == '*' || text.charAt(i + 1) == '?')) {
                c = text.charAt(++i);
            } else if (wildcards && (c == '*' || c == '?')) {
                regex.append(c == '*' ? "(?s:.*)" : "(?s:.)");
                continue;
            }
            regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex.toString(),
                caseSensitive ? 0 : java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE).matcher(searchTarget);
        m.region(start, searchTarget.length());
        if (whole ? m.matches() : m.find()) {
            return new int[] {m.start(), m.end()};
        }
        return null;
    }
}

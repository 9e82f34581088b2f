/*
 * Evaluates the text functions by name: evaluate turns the id into a name through ValueUtil,
 * compute switches on that name with the arguments held by ctx, and the String, Double, Boolean or
 * ErrorValue it returns becomes the call's result. Helpers report failures by throwing
 * CallContext.Fail. The byte variants convert between byte counts and character indexes through
 * bytes and charIndex, and text, section and number write a value in a number format for TEXT.
 */
package app.formula;

import emo.system.AppContext;
import app.ss.util.ValueUtil;
import emo.doors.value.ErrorValue;
import java.util.ArrayList;

/**
 * The text functions, codes 660 to 709 (ValueUtil's table). The B functions count a character
 * beyond Latin-1 (a Chinese one) as two bytes.
 */
public class LookupFunctions {
    /**
     * The call being evaluated; the no-argument constructor leaves it null, so it must be assigned
     * before evaluate runs.
     */
    CallContext ctx;

    public LookupFunctions() {
    }

    public LookupFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Of the parameters only id is read; a name that compute does not handle gives ErrorValue 11.
     */
    public void evaluate(AppContext app, short id, ArrayList vec) {
        ctx.setResult(compute(ValueUtil.getFunctionName(id), ctx.arguments()));
    }

    private static Object compute(String name, CallContext.Args a) {
        switch (name) {
            case "ASC":
            case "WIDECHAR": {
                // ASC maps the full-width forms U+FF01 to U+FF5E onto ASCII by subtracting 0xFEE0
                // (U+FF21 becomes 'A') and U+3000 onto a space; WIDECHAR does the reverse. One
                // char always replaces one char, so editing the builder in place keeps i valid.
                StringBuilder sb = new StringBuilder(a.str(0));
                for (int i = 0; i < sb.length(); i++) {
                    char c = sb.charAt(i);
                    if (name.equals("ASC") && c >= 0xFF01 && c <= 0xFF5E || name.equals("WIDECHAR") && c >= 0x21 && c <= 0x7E) {
                        sb.setCharAt(i, (char) (name.equals("ASC") ? c - 0xFEE0 : c + 0xFEE0));
                    } else if (c == (name.equals("ASC") ? '\u3000' : ' ')) {
                        sb.setCharAt(i, name.equals("ASC") ? ' ' : '\u3000');
                    }
                }
                return sb.toString();
            }
            case "CHAR": {
                // The cast truncates, so 65.9 gives "A"; a code outside 1 to 255 gives #VALUE!.
                int c = (int) a.num(0);
                return c < 1 || c > 255 ? (Object) ErrorValue.of(7) : (Object) String.valueOf((char) c);
            }
            case "CLEAN": return a.str(0).replaceAll("[\\x00-\\x1F]", "");
            case "CODE": {
                String t = a.str(0);
                return t.isEmpty() ? (Object) ErrorValue.of(7) : (Object) (double) t.charAt(0);
            }
            case "CONCATENATE": {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < a.size(); i++) {
                    // An omitted argument adds nothing: CONCATENATE("a", , "b") gives "ab".
                    sb.append(a.has(i) ? a.str(i) : "");
                }
                return sb.toString();
            }
            case "DOLLAR":
            // FIXED's text with commas and two decimals by default, behind the currency sign:
            // DOLLAR(-5) gives "$-5.00".
            case "RMB": return (name.equals("RMB") ? "\uFFE5" : "$") + fixed(a.num(0), a.integer(1, 2), false);
            case "EXACT": return a.str(0).equals(a.str(1));
            case "FIND":
            case "FINDB":
            case "SEARCH":
            case "SEARCHB": {
                // A name ending in B counts in bytes: the start byte becomes a character index,
                // and the match index goes back to bytes. So FINDB("a", t), with t a character
                // above U+00FF followed by "a", finds index 1 and returns 2 + 1 = 3.
                boolean bytes = name.endsWith("B");
                String what = a.str(0);
                String in = a.str(1);
                int from = a.integer(2, 1);
                int start = bytes ? charIndex(in, from - 1) : from - 1;
                // from is 1-based; a start just after the last character is still searched.
                if (from < 1 || start > in.length()) {
                    return ErrorValue.of(7);
                }
                int at;
                if (name.startsWith("FIND")) {
                    at = in.indexOf(what, start);
                } else {
                    // SEARCH ignores case and reads * and ? as wildcards, while FIND above matches
                    // case and takes them literally.
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile(SheetFunctions.wildcard(what),
                            java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE).matcher(in);
                    at = m.find(start) ? m.start() : -1;
                }
                return at < 0 ? (Object) ErrorValue.of(7) : (Object) (double) ((bytes ? bytes(in.substring(0, at)) : at) + 1);
            }
            case "FIXED": return fixed(a.num(0), a.integer(1, 2), a.bool(2, false));
            case "LEFT":
            case "LEFTB":
            case "RIGHT":
            case "RIGHTB": {
                String t = a.str(0);
                int n = a.integer(1, 1);
                if (n < 0) {
                    return ErrorValue.of(7);
                }
                boolean left = name.startsWith("LEFT");
                if (name.endsWith("B")) {
                    // For the B names, n bytes become characters: LEFTB keeps the characters
                    // wholly inside n bytes, and RIGHTB drops those wholly inside the first
                    // bytes(t) - n. For two characters above U+00FF and n = 3, LEFTB keeps one and
                    // RIGHTB keeps both.
                    n = left ? charIndex(t, n) : t.length() - charIndex(t, Math.max(0, bytes(t) - n));
                }
                // A count beyond the text returns the whole text.
                n = Math.min(n, t.length());
                return left ? t.substring(0, n) : t.substring(t.length() - n);
            }
            case "LEN": return (double) a.str(0).length();
            case "LENB": return (double) bytes(a.str(0));
            case "LOWER": return a.str(0).toLowerCase();
            case "MID":
            case "MIDB": {
                String t = a.str(0);
                // The casts truncate the start and the count; start is 1-based.
                int start = (int) a.num(1);
                int n = (int) a.num(2);
                if (start < 1 || n < 0) {
                    return ErrorValue.of(7);
                }
                // Both ends are clamped to the text, so a start past the end gives ""; MIDB
                // converts the byte positions start - 1 and start - 1 + n into character indexes.
                int b = Math.min(t.length(), name.equals("MIDB") ? charIndex(t, start - 1) : start - 1);
                int e = Math.min(t.length(), name.equals("MIDB") ? charIndex(t, start - 1 + n) : b + n);
                return t.substring(b, Math.max(b, e));
            }
            case "NUMBERSTRING": return chinese(a.num(0), a.integer(1, 1));
            case "PROPER": {
                StringBuilder sb = new StringBuilder(a.str(0).toLowerCase());
                for (int i = 0; i < sb.length(); i++) {
                    // After lower-casing, each character that follows a non-letter is upper-cased:
                    // "o'NEIL 2nd" becomes "O'Neil 2Nd".
                    if (i == 0 || !Character.isLetter(sb.charAt(i - 1))) {
                        sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
                    }
                }
                return sb.toString();
            }
            case "REPLACE":
            case "REPLACEB": {
                String t = a.str(0);
                int start = (int) a.num(1);
                int n = (int) a.num(2);
                if (start < 1 || n < 0) {
                    return ErrorValue.of(7);
                }
                int b = Math.min(t.length(), name.equals("REPLACEB") ? charIndex(t, start - 1) : start - 1);
                int e = Math.min(t.length(), name.equals("REPLACEB") ? charIndex(t, start - 1 + n) : b + n);
                // The text before b, then argument 3, then the text from e. In REPLACE("abc", 10,
                // 2, "x"), both ends clamp to 3, giving "abcx".
                return t.substring(0, b) + a.str(3) + t.substring(Math.max(b, e));
            }
            case "REPT": {
                int n = (int) a.num(1);
                return n < 0 ? (Object) ErrorValue.of(7) : (Object) a.str(0).repeat(n);
            }
            case "SUBSTITUTE": {
                String t = a.str(0);
                String old = a.str(1);
                String by = a.str(2);
                // String.replace with an empty target would insert between every character, so the
                // text is returned unchanged.
                if (old.isEmpty()) {
                    return t;
                }
                if (!a.has(3)) {
                    return t.replace(old, by);
                }
                int n = (int) a.num(3);
                if (n < 1) {
                    return ErrorValue.of(7);
                }
                // Starting at -old.length() makes the first search begin at 0, and each later
                // search begins after the previous match. SUBSTITUTE("aaaa", "aa", "b", 2) finds
                // 0, then 2, and gives "aab"; too few matches return the text unchanged.
                int at = -old.length();
                for (int k = 0; k < n; k++) {
                    at = t.indexOf(old, at + old.length());
                    if (at < 0) {
                        return t;
                    }
                }
                return t.substring(0, at) + by + t.substring(at + old.length());
            }
            case "T": {
                Object v = a.value(0);
                return v instanceof String ? v : "";
            }
            case "TEXT": return text(a.value(0), a.str(1));
            // trim drops characters up to U+0020 at both ends; inner runs of spaces, but not tabs,
            // then shrink to one space.
            case "TRIM": return a.str(0).trim().replaceAll(" +", " ");
            case "UPPER": return a.str(0).toUpperCase();
            case "VALUE": {
                Double d = CallContext.toNumber(a.value(0));
                return d == null ? (Object) ErrorValue.of(7) : (Object) d;
            }
            default: return ErrorValue.of(11);
        }
    }

    /** The bytes of a text: two for a character beyond Latin-1. */
    private static int bytes(String t) {
        // "a" followed by a character above U+00FF counts 1 + 2 = 3.
        int n = 0;
        for (int i = 0; i < t.length(); i++) {
            n += t.charAt(i) > 0xFF ? 2 : 1;
        }
        return n;
    }

    /** The number of characters that the first n bytes of the text hold. */
    private static int charIndex(String t, int n) {
        int b = 0;
        int i = 0;
        // Stops before a two-byte character that would pass n, so n = 3 over two such characters
        // gives 1; an n of 0 or below gives 0.
        while (i < t.length() && b + (t.charAt(i) > 0xFF ? 2 : 1) <= n) {
            b += t.charAt(i) > 0xFF ? 2 : 1;
            i++;
        }
        return i;
    }

    /** A number rounded to the decimals (left of the point when negative), with or without commas. */
    private static String fixed(double x, int decimals, boolean noCommas) {
        // roundNearest rounds first, so the format only pads or trims the fraction:
        // FIXED(1234.567, 1) gives "1,234.6". The US symbols keep '.' and ',' in any default
        // locale.
        double r = FunctionDispatcher.roundNearest(x, decimals);
        java.text.DecimalFormat f = new java.text.DecimalFormat(noCommas ? "0" : "#,##0",
                java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
        f.setMinimumFractionDigits(Math.max(0, decimals));
        f.setMaximumFractionDigits(Math.max(0, decimals));
        return f.format(r);
    }

    /**
     * A value written in a number format, as a cell with that format shows it: a pattern with
     * date or time parts through the date formatter, another as a decimal pattern.
     */
    public static String text(Object v, String pattern) {
        Double d = CallContext.toNumber(v);
        // Non-numbers and Booleans bypass the pattern.
        if (d == null || v instanceof Boolean) {
            return CallContext.text(v);
        }
        // Only the first section decides, once quoted text, bracketed parts and backslash escapes
        // are removed, so the d in 0 "days" does not make it a date format.
        if (pattern.split(";")[0].replaceAll("\"[^\"]*\"|\\[[^\\]]*\\]|\\\\.", "").matches(".*[dmyhsDMYHS].*")) {
            String date = new app.util.format.DateFormatter().format(d, pattern);
            if (date != null) {
                return date;
            }
        }
        try {
            return number(d, pattern);
        } catch (IllegalArgumentException e) {
            throw new CallContext.Fail(7);
        }
    }

    /** The section of a number format's sections that writes d: the second for a negative number, the third for zero. */
    public static int section(double d, String[] sections) {
        // With 0;(0);"zero", -5 takes section 1, 0 takes section 2 and 5 takes section 0; with
        // only two sections, 0 takes section 0.
        return d == 0 && sections.length > 2 ? 2 : d < 0 && sections.length > 1 ? 1 : 0;
    }

    /**
     * A number written in the section of a number format for it (TEXT, and a cell of that format);
     * an IllegalArgumentException for a pattern java cannot read.
     */
    public static String number(double d, String pattern) {
        // the second section is for negative numbers (shown without their sign), the third for zero
        String[] sections = pattern.split(";");
        int section = section(d, sections);
        d = section == 1 ? -d : d;
        // Double quotes become the apostrophes that DecimalFormat quotes literals with, and E+
        // becomes E, the form DecimalFormat reads; the return restores the +.
        String p = sections[section].replaceAll("\\[[^\\]]*\\]", "").replace("\"", "'").replace("E+", "E").replace("\\", "");
        if (p.isEmpty() || "General".equalsIgnoreCase(p) || p.replaceAll("'[^']*'", "").contains("@")) {
            return CallContext.text(d);
        }
        if (!p.replaceAll("'[^']*'", "").matches(".*[0#].*")) {
            // a section without digits writes its text only ("zero" for 0 in 0;(0);"zero")
            return p.replace("'", "");
        }
        java.text.DecimalFormat format = new java.text.DecimalFormat(p, java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
        // a half rounds up (1234.5 in #,##0 writes 1,235), not to the even digit, taken as the
        // number is written (1.005 in 0.00 writes 1.01), not as its nearest binary fraction
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        String text = format.format(java.math.BigDecimal.valueOf(d));
        // E+ writes the sign of a positive exponent too (1.23E+03)
        return sections[section].contains("E+") ? text.replaceAll("E(\\d)", "E+$1") : text;
    }

    /**
     * Ten digit characters indexed by value, used by types 1 and 3; CAPITAL holds the type 2 set
     * in the same order.
     */
    private static final String DIGITS = "\u96f6\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d";
    private static final String CAPITAL = "\u96f6\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396";

    /**
     * NUMBERSTRING: a whole number in Chinese numerals, type 1 一百二十三, 2 壹佰贰拾叁, 3 一二三
     * (digit by digit).
     */
    private static String chinese(double x, int type) {
        if (type < 1 || type > 3) {
            throw new CallContext.Fail(7);
        }
        // Math.round rounds the magnitude half up (2.5 gives 3); the sign is written as a separate
        // prefix character.
        long n = Math.round(Math.abs(x));
        String digits = type == 2 ? CAPITAL : DIGITS;
        StringBuilder sb = new StringBuilder(x < 0 ? "\u8d1f" : "");
        if (type == 3) {
            for (char c : Long.toString(n).toCharArray()) {
                sb.append(digits.charAt(c - '0'));
            }
            return sb.toString();
        }
        String units = type == 2 ? "\u62fe\u4f70\u4edf" : "\u5341\u767e\u5343";
        String[] groups = {"", "\u4e07", "\u4ebf", "\u5146"};
        if (n == 0) {
            return sb.append(digits.charAt(0)).toString();
        }
        StringBuilder out = new StringBuilder();
        boolean gap = false;
        // Works through groups of four decimal digits from the highest down: 123456789 starts at
        // group 2, and each nonzero group ends with its suffix from groups.
        for (int g = (Long.toString(n).length() - 1) / 4; g >= 0; g--) {
            int part = (int) (n / (long) Math.pow(10000, g) % 10000);
            if (part == 0) {
                gap = out.length() > 0;
                continue;
            }
            // A zero goes before a group that follows an all-zero group or has fewer than four
            // digits. For example, 10010 writes 1, the 10^4 suffix, a zero, 1 and the tens unit.
            if (out.length() > 0 && (gap || part < 1000)) {
                out.append(digits.charAt(0));
            }
            gap = false;
            boolean zero = false;
            boolean started = false;
            for (int k = 3; k >= 0; k--) {
                int d = part / (int) Math.pow(10, k) % 10;
                if (d == 0) {
                    // A zero inside a group is written once, before the next nonzero digit: 1001
                    // writes 1 with the thousands unit, one zero and 1. Trailing zeros write
                    // nothing.
                    zero = started;
                    continue;
                }
                started = true;
                if (zero) {
                    out.append(digits.charAt(0));
                    zero = false;
                }
                // units holds tens, hundreds and thousands at k - 1; the ones place has no unit.
                out.append(digits.charAt(d)).append(k > 0 ? String.valueOf(units.charAt(k - 1)) : "");
            }
            out.append(groups[g]);
        }
        return sb.append(out).toString();
    }
}

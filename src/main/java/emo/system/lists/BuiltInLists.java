package emo.system.lists;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The built-in custom lists that fill series follow: the short and long names of the weekdays
 * and of the months, in the default locale's language. {@link #LISTS} holds the items and
 * {@link #NAMES} each list's items joined with ", " as the list is shown.
 */
public final class BuiltInLists {

    public static final String[][] LISTS = build(Locale.getDefault());
    public static final String[] NAMES = names(LISTS);

    private BuiltInLists() {
    }

    private static String[][] build(Locale locale) {
        DateFormatSymbols s = DateFormatSymbols.getInstance(locale);
        return new String[][] {
            nonEmpty(s.getShortWeekdays()),
            nonEmpty(s.getWeekdays()),
            nonEmpty(s.getShortMonths()),
            nonEmpty(s.getMonths()),
        };
    }

    private static String[] nonEmpty(String[] a) {
        List<String> r = new ArrayList<String>();
        for (String x : a) {
            if (x != null && !x.isEmpty()) {
                r.add(x);
            }
        }
        return r.toArray(new String[0]);
    }

    private static String[] names(String[][] lists) {
        String[] n = new String[lists.length];
        for (int i = 0; i < lists.length; i++) {
            n[i] = String.join(", ", Arrays.asList(lists[i]));
        }
        return n;
    }
}

package app.util.format;

/**
 * Class date formatter used by the sheet program.
 */
public class DateFormatter {

    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
        "August", "September", "October", "November", "December"};
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    /**
     * The text of a date serial (days since 1900-01-00, with the 1900 leap day; the fraction is the
     * time of day) in a date pattern: y, m, d, h, s (m after h or before s is minutes), AM/PM,
     * quoted or escaped literals, [h], [m] and [s] the hours, minutes or seconds elapsed; other [..]
     * parts are left out.
     */
    public String format(double d, String stringValue) {
        if (stringValue == null || Double.isNaN(d) || Double.isInfinite(d) || d < 0) {
            return null;
        }
        long day = (long) Math.floor(d);
        long seconds = Math.round((d - day) * 86400);
        if (seconds >= 86400) {
            day++;
            seconds -= 86400;
        }
        int year;
        int month;
        int dom;
        if (day == 60) {
            year = 1900;
            month = 2;
            dom = 29;
        } else {
            java.time.LocalDate date = java.time.LocalDate.of(1899, 12, day < 60 ? 31 : 30).plusDays(day);
            year = date.getYear();
            month = date.getMonthValue();
            dom = date.getDayOfMonth();
        }
        // 1900-01-01 (serial 1) was a Sunday
        int weekday = (int) ((day + 5) % 7);
        int hour = (int) (seconds / 3600);
        int minute = (int) (seconds / 60 % 60);
        int second = (int) (seconds % 60);
        String p = stringValue.split(";")[0];
        boolean ampm = p.toUpperCase(java.util.Locale.ROOT).contains("AM/PM");
        StringBuilder out = new StringBuilder();
        boolean afterHour = false;
        for (int i = 0; i < p.length();) {
            char c = p.charAt(i);
            char lc = Character.toLowerCase(c);
            int n = 1;
            while (i + n < p.length() && Character.toLowerCase(p.charAt(i + n)) == lc && "ymdhs".indexOf(lc) >= 0) {
                n++;
            }
            if (c == '"') {
                int end = p.indexOf('"', i + 1);
                end = end < 0 ? p.length() : end;
                out.append(p, i + 1, end);
                i = end + 1;
                continue;
            } else if (c == '\\' && i + 1 < p.length()) {
                out.append(p.charAt(i + 1));
                i += 2;
                continue;
            } else if (c == '[') {
                int end = p.indexOf(']', i);
                String in = end < 0 ? "" : p.substring(i + 1, end).toLowerCase(java.util.Locale.ROOT);
                // [h], [mm], [ss]: the hours, minutes or seconds elapsed in all (36:00 for 1.5 days)
                if (!in.isEmpty() && "hms".indexOf(in.charAt(0)) >= 0 && in.replace(in.charAt(0), ' ').trim().isEmpty()) {
                    long hours = day * 24 + hour;
                    long total = in.charAt(0) == 'h' ? hours : in.charAt(0) == 'm' ? hours * 60 + minute : day * 86400 + seconds;
                    out.append(String.format("%0" + in.length() + "d", total));
                    afterHour = in.charAt(0) == 'h';
                }
                i = end < 0 ? p.length() : end + 1;
                continue;
            } else if (p.regionMatches(true, i, "AM/PM", 0, 5)) {
                out.append(hour < 12 ? "AM" : "PM");
                i += 5;
                continue;
            } else if (lc == 'y') {
                out.append(n <= 2 ? String.format("%02d", year % 100) : String.valueOf(year));
            } else if (lc == 'm' && n <= 2 && (afterHour || nextIsSecond(p, i + n))) {
                out.append(n == 1 ? String.valueOf(minute) : String.format("%02d", minute));
            } else if (lc == 'm') {
                out.append(n == 1 ? String.valueOf(month) : n == 2 ? String.format("%02d", month)
                        : n == 3 ? MONTHS[month - 1].substring(0, 3) : n == 5 ? MONTHS[month - 1].substring(0, 1) : MONTHS[month - 1]);
            } else if (lc == 'd') {
                out.append(n == 1 ? String.valueOf(dom) : n == 2 ? String.format("%02d", dom)
                        : n == 3 ? DAYS[weekday].substring(0, 3) : DAYS[weekday]);
            } else if (lc == 'h') {
                int h = ampm ? (hour % 12 == 0 ? 12 : hour % 12) : hour;
                out.append(n == 1 ? String.valueOf(h) : String.format("%02d", h));
            } else if (lc == 's') {
                out.append(n == 1 ? String.valueOf(second) : String.format("%02d", second));
            } else {
                out.append(c);
            }
            if ("ymdhs".indexOf(lc) >= 0) {
                afterHour = lc == 'h';
            }
            i += n;
        }
        return out.toString();
    }

    /** Whether the next date part after index i is seconds (so an m before it is minutes). */
    private static boolean nextIsSecond(String p, int i) {
        for (; i < p.length(); i++) {
            char c = Character.toLowerCase(p.charAt(i));
            if ("ymdh".indexOf(c) >= 0) {
                return false;
            }
            if (c == 's') {
                return true;
            }
        }
        return false;
    }
}

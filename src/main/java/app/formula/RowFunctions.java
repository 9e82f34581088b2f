/*
 * Evaluates the date and time functions by name, as the other function classes do: evaluate maps
 * the id to a name, compute switches on it with the arguments held by ctx, and the returned Double
 * or ErrorValue becomes the result. date and serial convert between serial numbers and LocalDate
 * through DateUtils; they throw #NUM! (Fail 12) for a serial DateUtils rejects or a negative one.
 * A time of day is the fraction of a serial, and the package-visible yearFraction measures spans
 * by day-count basis for YEARFRAC.
 */
package app.formula;

import app.sheet.formula.CellEvaluator;
import app.ss.util.ValueUtil;
import emo.doors.DocumentModel;
import emo.doors.value.ErrorValue;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

/**
 * The date and time functions, codes 380 to 419 (ValueUtil's table): dates are serials (days
 * since 1900-01-00, DateUtils), times the fraction of a day.
 */
public class RowFunctions {
    /**
     * The call being evaluated; it must be set before evaluate, as the no-argument constructor
     * leaves it null.
     */
    CallContext ctx;

    public RowFunctions() {
    }

    public RowFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    /** The local date and time now, as {@link #now()} gives it. */
    public static int[] currentDateTime() {
        // Returns the same array as now, which reads the clock afresh on each call.
        return now();
    }

    /** The local date and time now: year, month (1-12), day, hour, minute, second. */
    public static int[] now() {
        java.time.LocalDateTime t = java.time.LocalDateTime.now();
        return new int[] {t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()};
    }

    public void evaluate(DocumentModel dm, short id, ArrayList vec) {
        ctx.setResult(compute(ValueUtil.getFunctionName(id), ctx.arguments()));
    }

    private static Object compute(String name, CallContext.Args a) {
        switch (name) {
            case "DATE": {
                int y = (int) a.num(0);
                // Months and days are added to January 1, so they overflow into other dates:
                // DATE(2024, 14, 1) is 2025-02-01 and DATE(2024, 1, 0) is 2023-12-31. A year of 24
                // gives 1924.
                LocalDate d = LocalDate.of(y < 1900 ? y + 1900 : y, 1, 1).plusMonths((long) a.num(1) - 1).plusDays((long) a.num(2) - 1);
                return serial(d);
            }
            case "DATEDIF": {
                LocalDate s = date(a, 0);
                LocalDate e = date(a, 1);
                if (e.isBefore(s)) {
                    return ErrorValue.of(12);
                }
                switch (a.str(2).toUpperCase()) {
                    case "Y": return (double) ChronoUnit.YEARS.between(s, e);
                    case "M": return (double) ChronoUnit.MONTHS.between(s, e);
                    case "D": return (double) ChronoUnit.DAYS.between(s, e);
                    // Counts the days after the whole months: 2024-01-31 to 2024-03-01 is one
                    // whole month, plusMonths gives 2024-02-29, so MD is 1.
                    case "MD": return (double) ChronoUnit.DAYS.between(s.plusMonths(ChronoUnit.MONTHS.between(s, e)), e);
                    case "YM": return (double) (ChronoUnit.MONTHS.between(s, e) % 12);
                    case "YD": return (double) ChronoUnit.DAYS.between(s.plusYears(ChronoUnit.YEARS.between(s, e)), e);
                    default: return ErrorValue.of(12);
                }
            }
            case "DATEVALUE":
            case "TIMEVALUE": {
                // Parsed once as a cell entry; from 45293.75, DATEVALUE keeps 45293 and TIMEVALUE
                // keeps 0.75.
                double d = new CellEvaluator().parseNumber(a.str(0).trim(), null, -1, -1);
                if (Double.isNaN(d)) {
                    return ErrorValue.of(7);
                }
                return name.equals("DATEVALUE") ? Math.floor(d) : d - Math.floor(d);
            }
            case "DAY": return (double) date(a, 0).getDayOfMonth();
            case "MONTH": return (double) date(a, 0).getMonthValue();
            case "YEAR": return (double) date(a, 0).getYear();
            case "DAYS360": {
                LocalDate s = date(a, 0);
                LocalDate e = date(a, 1);
                int sd = s.getDayOfMonth();
                int ed = e.getDayOfMonth();
                if (a.bool(2, false)) {
                    sd = Math.min(sd, 30);
                    ed = Math.min(ed, 30);
                } else {
                    // US rule: a start on the 31st or on the last day of February becomes 30, and
                    // an end on the 31st becomes 30 once the start day is 30. So 2024-01-31 to
                    // 2024-03-31 gives 2 * 30 = 60; the European rule simply caps both days at 30.
                    if (sd == 31 || sd == s.lengthOfMonth() && s.getMonthValue() == 2) {
                        sd = 30;
                    }
                    if (ed == 31 && sd == 30) {
                        ed = 30;
                    }
                }
                return (double) ((e.getYear() - s.getYear()) * 360 + (e.getMonthValue() - s.getMonthValue()) * 30 + ed - sd);
            }
            // plusMonths stays inside the target month: 2024-01-31 plus one month is 2024-02-29.
            case "EDATE": return serial(date(a, 0).plusMonths((long) a.num(1)));
            case "EOMONTH": {
                LocalDate d = date(a, 0).plusMonths((long) a.num(1));
                return serial(d.withDayOfMonth(d.lengthOfMonth()));
            }
            // 0.75 holds 64800 seconds, so HOUR is 18 and MINUTE and SECOND are 0.
            case "HOUR": return (double) (seconds(a.num(0)) / 3600);
            case "MINUTE": return (double) (seconds(a.num(0)) / 60 % 60);
            case "SECOND": return (double) (seconds(a.num(0)) % 60);
            case "NETWORKDAYS": {
                LocalDate s = date(a, 0);
                LocalDate e = date(a, 1);
                java.util.Set<LocalDate> off = holidays(a, 2);
                // Both ends count; an end before the start walks backwards and negates the count.
                // Monday to the next Monday gives 6.
                int sign = e.isBefore(s) ? -1 : 1;
                int n = 0;
                for (LocalDate d = s; sign > 0 ? !d.isAfter(e) : !d.isBefore(e); d = d.plusDays(sign)) {
                    n += workday(d, off) ? 1 : 0;
                }
                return (double) (sign * n);
            }
            case "NOW": {
                int[] t = now();
                // At 12:00:00 this is the serial of today plus 0.5.
                return serial(LocalDate.of(t[0], t[1], t[2])) + (t[3] * 3600 + t[4] * 60 + t[5]) / 86400.0;
            }
            case "TIME": {
                // A negative total gives #NUM!; a larger one wraps to a day's fraction, so
                // TIME(25, 0, 0) is 1/24.
                double t = (a.num(0) * 3600 + a.num(1) * 60 + a.num(2)) / 86400;
                return t < 0 ? (Object) ErrorValue.of(12) : (Object) (t - Math.floor(t));
            }
            case "TODAY": return serial(LocalDate.now());
            case "WEEKDAY": {
                int dow = date(a, 0).getDayOfWeek().getValue(); // Monday 1 .. Sunday 7
                switch (a.integer(1, 1)) {
                    // getValue runs Monday 1 to Sunday 7; type 1 maps Sunday to 1 and Saturday to
                    // 7, and type 3 maps Monday to 0.
                    case 1: return (double) (dow % 7 + 1);
                    case 2: return (double) dow;
                    case 3: return (double) (dow - 1);
                    default: return ErrorValue.of(12);
                }
            }
            case "WEEKNUM": {
                LocalDate d = date(a, 0);
                int type = a.integer(1, 1);
                if (type != 1 && type != 2) {
                    return ErrorValue.of(12);
                }
                // weeks start on Sunday (1) or Monday (2); the week of January 1 is week 1
                int first = LocalDate.of(d.getYear(), 1, 1).getDayOfWeek().getValue() % 7;
                if (type == 2) {
                    first = (first + 6) % 7;
                }
                return (double) ((d.getDayOfYear() - 1 + first) / 7 + 1);
            }
            case "WORKDAY": {
                LocalDate d = date(a, 0);
                // The fraction of days is dropped. The start day is not counted and steps pass
                // over weekends and holidays, so one workday from a Friday is the Monday; 0
                // returns the start.
                long days = (long) a.num(1);
                java.util.Set<LocalDate> off = holidays(a, 2);
                int step = days < 0 ? -1 : 1;
                for (long n = Math.abs(days); n > 0;) {
                    d = d.plusDays(step);
                    n -= workday(d, off) ? 1 : 0;
                }
                return serial(d);
            }
            case "YEARFRAC": {
                LocalDate s = date(a, 0);
                LocalDate e = date(a, 1);
                if (e.isBefore(s)) {
                    LocalDate t = s;
                    s = e;
                    e = t;
                }
                int basis = a.integer(2, 0);
                // The swap makes the order of the dates irrelevant; DateUtils decides which bases
                // are accepted.
                if (DateUtils.isOutOfRange(basis)) {
                    return ErrorValue.of(12);
                }
                return yearFraction(s, e, basis);
            }
            default: return ErrorValue.of(11);
        }
    }

    /**
     * The fraction of a year between two days by a day-count basis: 0 US 30/360, 1 actual/actual,
     * 2 actual/360, 3 actual/365, 4 European 30/360 (YEARFRAC and the financial functions).
     */
    static double yearFraction(LocalDate s, LocalDate e, int basis) {
        long days = ChronoUnit.DAYS.between(s, e);
        switch (basis) {
            case 1: {
                int y0 = s.getYear();
                int y1 = e.getYear();
                // A span of at most a year divides by 366 when it lies in one leap year, or when
                // it covers February 29 of a leap year at either end, and by 365 otherwise. So
                // 2024-01-01 to 2024-07-01 is 182 / 366.
                if (!e.isAfter(s.plusYears(1))) {
                    boolean leap = y0 == y1 ? s.isLeapYear()
                            : s.isLeapYear() && !s.isAfter(LocalDate.of(y0, 2, 29)) || e.isLeapYear() && !e.isBefore(LocalDate.of(y1, 2, 29));
                    return days / (leap ? 366.0 : 365.0);
                }
                double years = 0;
                for (int y = y0; y <= y1; y++) {
                    years += LocalDate.of(y, 1, 1).lengthOfYear();
                }
                // A longer span divides by the average length of the years it touches: 2023-01-01
                // to 2025-01-01 is 731 / ((365 + 366 + 365) / 3), about 2.0009.
                return days / (years / (y1 - y0 + 1));
            }
            case 2: return days / 360.0;
            case 3: return days / 365.0;
            default: {
                int sd = s.getDayOfMonth();
                int ed = e.getDayOfMonth();
                if (basis == 4) {
                    sd = Math.min(sd, 30);
                    ed = Math.min(ed, 30);
                } else {
                    // US 30/360: a start on the 31st or on the last day of February becomes 30,
                    // and so does an end on the last day of February when both dates are. So
                    // 2023-02-28 to 2023-03-31 gives (30 + 30 - 30) / 360.
                    if (sd == 31 || s.getMonthValue() == 2 && sd == s.lengthOfMonth()) {
                        if (e.getMonthValue() == 2 && ed == e.lengthOfMonth() && s.getMonthValue() == 2 && sd == s.lengthOfMonth()) {
                            ed = 30;
                        }
                        sd = 30;
                    }
                    if (ed == 31 && sd >= 30) {
                        ed = 30;
                    }
                }
                return ((e.getYear() - s.getYear()) * 360 + (e.getMonthValue() - s.getMonthValue()) * 30 + ed - sd) / 360.0;
            }
        }
    }

    /** The day of argument i (a serial, or a text read as a date); #NUM! for a negative serial. */
    static LocalDate date(CallContext.Args a, int i) {
        double d = a.num(i);
        // The whole day is checked, while the fraction still passes to toDate.
        if (DateUtils.isInvalidSerial((long) Math.floor(d))) {
            throw new CallContext.Fail(12);
        }
        return DateUtils.toDate(d);
    }

    static double serial(LocalDate d) {
        double s = DateUtils.toSerial(d);
        if (s < 0) {
            throw new CallContext.Fail(12);
        }
        return s;
    }

    /** The whole seconds of the time of day of a serial. */
    private static long seconds(double d) {
        if (d < 0) {
            throw new CallContext.Fail(12);
        }
        // The day's fraction in seconds, rounded; the modulo turns a rounding up to 86400 into 0.
        return Math.round((d - Math.floor(d)) * 86400) % 86400;
    }

    private static java.util.Set<LocalDate> holidays(CallContext.Args a, int i) {
        java.util.Set<LocalDate> set = new java.util.HashSet<>();
        // An omitted argument means no holidays.
        if (a.has(i)) {
            for (double d : a.nums(i)) {
                set.add(DateUtils.toDate(d));
            }
        }
        return set;
    }

    private static boolean workday(LocalDate d, java.util.Set<LocalDate> off) {
        // Monday to Friday (getValue 1 to 5), outside the holiday set.
        return d.getDayOfWeek().getValue() < 6 && !off.contains(d);
    }
}

package app.autofill;

import app.model.sheet.Workbook;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Vector;

/**
 * The date series fill (Fill Series, type date): from the start date, each cell is the start
 * moved by its number of steps in the chosen unit: 0 day, 1 weekday (Saturdays and Sundays
 * skipped), 2 month, 3 year. A month or year is counted from the start cell, so 31 January by
 * month gives the last day of February, then 31 March. Dates are serial numbers (days since
 * 1899-12-30).
 */
public class DateFill extends SequenceFill {

    private static final LocalDate EPOCH = LocalDate.of(1899, 12, 30);

    private final int unit;
    /** The start date's day serial and the steps taken from it. */
    private long start;
    private int steps;

    public DateFill(Workbook book, boolean asRow, int unit, double step, double stop) {
        super(book, asRow, step, stop);
        this.unit = unit;
    }

    public DateFill(Workbook book, int[] anchor, Vector ranges, boolean asRow, int unit, double step, double stop) {
        super(book, anchor, ranges, asRow, step, stop);
        this.unit = unit;
    }

    @Override
    protected boolean loadStartValue(int fixed, int defValue) {
        boolean loaded = super.loadStartValue(fixed, defValue);
        start = (long) Math.floor(useDouble ? doubleValue : longValue);
        steps = 0;
        return loaded;
    }

    @Override
    protected boolean advance() {
        if (unit == 0) {
            return super.advance();
        }
        double serial = useDouble ? doubleValue : longValue;
        double time = serial - Math.floor(serial);
        steps++;
        LocalDate first = EPOCH.plusDays(start);
        LocalDate date;
        if (unit == 1) {
            date = EPOCH.plusDays((long) Math.floor(serial));
            for (long n = Math.abs((long) step); n > 0; ) {
                date = date.plusDays(step < 0 ? -1 : 1);
                if (date.getDayOfWeek() != DayOfWeek.SATURDAY && date.getDayOfWeek() != DayOfWeek.SUNDAY) {
                    n--;
                }
            }
        } else if (unit == 2) {
            date = first.plusMonths(steps * (long) step);
        } else {
            date = first.plusYears(steps * (long) step);
        }
        long next = EPOCH.until(date, java.time.temporal.ChronoUnit.DAYS);
        if (useDouble) {
            doubleValue = next + time;
            return isWithinLimit(doubleValue);
        }
        longValue = next;
        return isWithinLimit(longValue);
    }
}

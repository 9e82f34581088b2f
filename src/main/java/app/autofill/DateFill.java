package app.autofill;

import app.model.sheet.Workbook;

import java.time.LocalDate;
import java.util.Vector;

/**
 * The date series fill: from a start date, each cell gets the next day, or the same day of the
 * next month when filling by month. Dates are serial numbers (days since 1899-12-30).
 */
public class DateFill extends SequenceFill {

    private static final LocalDate EPOCH = LocalDate.of(1899, 12, 30);

    private final boolean byMonth;

    public DateFill(Workbook book, boolean asRow, boolean byMonth) {
        super(book, asRow, 1.0, Double.NaN);
        this.byMonth = byMonth;
    }

    public DateFill(Workbook book, int[] anchor, Vector ranges, boolean asRow, boolean byMonth) {
        super(book, anchor, ranges, asRow, 1.0, Double.NaN);
        this.byMonth = byMonth;
    }

    public boolean isByMonth() {
        return byMonth;
    }

    @Override
    protected boolean advance() {
        if (!byMonth) {
            return super.advance();
        }
        double serial = useDouble ? doubleValue : longValue;
        long day = (long) Math.floor(serial);
        double time = serial - day;
        long next = EPOCH.until(EPOCH.plusDays(day).plusMonths(1), java.time.temporal.ChronoUnit.DAYS);
        if (useDouble) {
            doubleValue = next + time;
            return isWithinLimit(doubleValue);
        }
        longValue = next;
        return isWithinLimit(longValue);
    }
}

package app.formula;

import emo.doors.DocumentModel;
import emo.system.AppContext;
import java.util.ArrayList;

/**
 * Class sheet functions used by the sheet program.
 */
public class SheetFunctions {
    /** SUM of the encoded values (FunctionDispatcher.callByIndex code 0). */
    public Object encodedCallZero(AppContext app, byte[][] ba) {
        return aggregate(0, ba);
    }

    /** PRODUCT of the encoded values (code 5). */
    public Object encodedCallFive(AppContext app, byte[][] ba) {
        return aggregate(5, ba);
    }

    /**
     * The aggregate of the values FormulaRefUtil.encodeValue encoded, by the consolidation's
     * function index: 0 sum, 1 counta, 2 average, 3 max, 4 min, 5 product, 6 count, 7 stdev,
     * 8 stdevp, 9 var, 10 varp. Numbers count for all of them; counta also counts every other
     * value that is not empty. Null when no value counts (or fewer than two for stdev and var).
     */
    public static Object aggregate(int index, byte[][] ba) {
        java.util.List<Double> numbers = new java.util.ArrayList<>();
        int filled = 0;
        for (byte[] b : ba) {
            if (b == null) {
                continue;
            }
            int code = b.length >= 2 ? ((b[0] & 0xff) << 8) | (b[1] & 0xff) : -1;
            if (b.length == 10 && (code == 0 || code == 1)) {
                // flag 0: a whole number, 1: the IEEE bits of a fraction (payload big-endian)
                long payload = 0;
                for (int i = 2; i < 10; i++) {
                    payload = (payload << 8) | (b[i] & 0xff);
                }
                numbers.add(code == 0 ? (double) payload : Double.longBitsToDouble(payload));
                filled++;
            } else if (!(b.length == 2 && code == 118)) {
                filled++;
            }
        }
        return aggregate(index, numbers, filled);
    }

    /**
     * The aggregate of the numbers by the function index above; filled counts every value that is
     * not empty, numbers or not. Null when no value counts (or fewer than two for stdev and var).
     */
    static Object aggregate(int index, java.util.List<Double> numbers, int filled) {
        int n = numbers.size();
        double sum = 0;
        double product = 1;
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;
        for (double d : numbers) {
            sum += d;
            product *= d;
            max = Math.max(max, d);
            min = Math.min(min, d);
        }
        switch (index) {
            case 1:
                return (double) filled;
            case 6:
                return (double) n;
            default:
                break;
        }
        if (n == 0) {
            return null;
        }
        double squares = 0;
        for (double d : numbers) {
            squares += (d - sum / n) * (d - sum / n);
        }
        switch (index) {
            case 0:
                return sum;
            case 2:
                return sum / n;
            case 3:
                return max;
            case 4:
                return min;
            case 5:
                return product;
            case 7:
                return n < 2 ? null : Math.sqrt(squares / (n - 1));
            case 8:
                return Math.sqrt(squares / n);
            case 9:
                return n < 2 ? null : squares / (n - 1);
            case 10:
                return squares / n;
            default:
                return null;
        }
    }

    public void evaluate(DocumentModel dm, short id, ArrayList vec) {
    }
}

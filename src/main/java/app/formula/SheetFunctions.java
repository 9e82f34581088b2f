/*
 * Evaluates the math and trigonometric functions by name, as the other function classes do, and
 * holds the aggregation behind the consolidation and SUBTOTAL. The consolidation hands encoded
 * byte values to aggregate(int, byte[][]), which decodes the numbers and counts the filled values
 * before aggregate(int, List, int) applies the function index. SUBTOTAL gathers numbers from its
 * raw arguments and reaches the same index through SUBTOTAL_INDEX. The package-visible matches and
 * wildcard implement the criteria of COUNTIF and SUMIF, and SEARCH in LookupFunctions reuses
 * wildcard.
 */
package app.formula;

import app.ss.util.ValueUtil;
import emo.doors.DocumentModel;
import emo.doors.value.ErrorValue;
import emo.system.AppContext;
import java.util.ArrayList;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.util.ArithmeticUtils;
import org.apache.commons.math3.util.CombinatoricsUtils;
import org.apache.commons.math3.util.FastMath;

/**
 * The mathematical and trigonometric functions, codes 420 to 479 (ValueUtil's table), and the
 * aggregates of the consolidation and of SUBTOTAL.
 */
public class SheetFunctions {
    /**
     * The call being evaluated; it must be set before evaluate, as the no-argument constructor
     * leaves it null.
     */
    CallContext ctx;

    public SheetFunctions() {
    }

    public SheetFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    /** SUM of the encoded values (FunctionDispatcher.callByIndex code 0). */
    public Object encodedCallZero(AppContext app, byte[][] ba) {
        // A shortcut for aggregate index 0, as encodedCallFive is for index 5; app is not read.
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
            // Null entries are skipped, and each other array is read by its first two bytes as a
            // big-endian code. A 10-byte array of code 0 or 1 carries a number, a 2-byte array of
            // code 118 counts as nothing, and anything else counts toward filled only. Code 0 with
            // payload 00 00 00 00 00 00 00 2A gives 42.0.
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
        // Sum, product, max and min are gathered in one pass, whichever index is asked for.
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
            // counta and count are answered before the empty check, so they give 0.0 rather than
            // null.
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
            // Squared deviations from the mean sum / n: for 2 and 4 this is 2, so stdev is sqrt(2)
            // and var 2, while stdevp and varp are 1.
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
        // SUBTOTAL and SUMPRODUCT also get the raw arguments, since they need the areas' shape and
        // row flags.
        ctx.setResult(compute(ValueUtil.getFunctionName(id), ctx.arguments(), ctx.args));
    }

    private Object compute(String name, CallContext.Args a, Object[] args) {
        switch (name) {
            case "ABS": return Math.abs(a.num(0));
            case "ACOS": return Math.acos(a.num(0));
            case "ACOSH": return FastMath.acosh(a.num(0));
            case "ASIN": return Math.asin(a.num(0));
            case "ASINH": return FastMath.asinh(a.num(0));
            case "ATAN": return Math.atan(a.num(0));
            case "ATAN2": {
                double x = a.num(0);
                double y = a.num(1);
                // The first argument is x, passed second to Math.atan2; both zero gives #DIV/0!.
                return x == 0 && y == 0 ? (Object) ErrorValue.of(8) : (Object) Math.atan2(y, x);
            }
            case "ATANH": return FastMath.atanh(a.num(0));
            case "CEILING":
            case "FLOOR": {
                double x = a.num(0);
                double m = a.num(1);
                if (m == 0) {
                    // A zero multiple gives 0.0 for CEILING and #DIV/0! for FLOOR; a positive
                    // number with a negative multiple gives #NUM!.
                    return name.equals("FLOOR") ? (Object) ErrorValue.of(8) : (Object) 0.0;
                }
                if (x > 0 && m < 0) {
                    return ErrorValue.of(12);
                }
                // 0.3 / 0.1 is 2.9999999999999996 in doubles; snap makes it 3, so FLOOR(0.3, 0.1)
                // stays at about 0.3 instead of dropping to 0.2.
                double q = snap(x / m);
                return (name.equals("CEILING") ? Math.ceil(q) : Math.floor(q)) * m;
            }
            case "COMBIN": {
                int n = (int) a.num(0);
                int k = (int) a.num(1);
                // Both arguments are truncated. A negative argument, or k above n, gives #NUM!;
                // COMBIN(5, 2) is 10.
                return n < 0 || k < 0 || k > n ? (Object) ErrorValue.of(12) : (Object) CombinatoricsUtils.binomialCoefficientDouble(n, k);
            }
            case "COS": return Math.cos(a.num(0));
            case "COSH": return Math.cosh(a.num(0));
            case "COUNTIF": {
                int n = 0;
                // Counts the list entries that meet the criterion, through matches.
                for (Object v : a.list(0)) {
                    n += matches(v, a.value(1)) ? 1 : 0;
                }
                return (double) n;
            }
            case "DEGREES": return Math.toDegrees(a.num(0));
            case "EVEN":
            case "ODD": {
                double x = a.num(0);
                double m = Math.ceil(Math.abs(x));
                boolean even = name.equals("EVEN");
                // The magnitude rounds up to the next even or odd whole number and the sign is put
                // back: EVEN(3) is 4, EVEN(-1.5) is -2 and ODD(0) is 1.
                if (even ? m % 2 != 0 : m % 2 == 0) {
                    m++;
                }
                return x < 0 ? -m : m;
            }
            case "EXP": return Math.exp(a.num(0));
            case "FACT": {
                double x = Math.floor(a.num(0));
                // The argument is floored first: FACT(4.7) is 24.
                return x < 0 ? (Object) ErrorValue.of(12) : (Object) CombinatoricsUtils.factorialDouble((int) x);
            }
            case "FACTDOUBLE": {
                double x = Math.floor(a.num(0));
                if (x < -1) {
                    return ErrorValue.of(12);
                }
                double f = 1;
                // Multiplies x, x - 2 and so on while above 1: FACTDOUBLE(7) = 7 * 5 * 3 = 105,
                // and -1 and 0 give 1.
                for (double k = x; k > 1; k -= 2) {
                    f *= k;
                }
                return f;
            }
            case "GCD":
            case "LCM": {
                long r = name.equals("GCD") ? 0 : 1;
                for (double d : a.all(false)) {
                    if (d < 0) {
                        return ErrorValue.of(12);
                    }
                    long n = (long) d;
                    // GCD starts from 0, since gcd(0, n) is n, and LCM starts from 1, staying 0
                    // once a zero appears. Values are truncated and a negative one gives #NUM!;
                    // LCM(4, 6) goes 1, 4, 12.
                    r = name.equals("GCD") ? ArithmeticUtils.gcd(r, n) : n == 0 || r == 0 ? 0 : ArithmeticUtils.lcm(r, n);
                }
                return (double) r;
            }
            case "INT": return Math.floor(a.num(0));
            // Zero or a negative number gives #NUM!.
            case "LN": return positive(a.num(0)) ? (Object) Math.log(a.num(0)) : (Object) ErrorValue.of(12);
            case "LOG": {
                double x = a.num(0);
                double b = a.num(1, 10);
                // The base defaults to 10. Base 1 has a log of 0 and gives #DIV/0!, and a
                // non-positive value or base gives #NUM!.
                return !positive(x) || !positive(b) ? (Object) ErrorValue.of(12) : b == 1 ? (Object) ErrorValue.of(8) : (Object) (Math.log(x) / Math.log(b));
            }
            case "LOG10": return positive(a.num(0)) ? (Object) Math.log10(a.num(0)) : (Object) ErrorValue.of(12);
            // matrix requires a square area of numbers; an error cell becomes the result.
            case "MDETERM": return new LUDecomposition(matrix(a, 0, true)).getDeterminant();
            case "MINVERSE": {
                RealMatrix m = matrix(a, 0, true);
                LUDecomposition lu = new LUDecomposition(m);
                // A singular matrix gives #NUM!; the inverse comes back as an array result.
                return lu.getSolver().isNonSingular() ? (Object) values(lu.getSolver().getInverse()) : (Object) ErrorValue.of(12);
            }
            case "MMULT": {
                RealMatrix x = matrix(a, 0, false);
                RealMatrix y = matrix(a, 1, false);
                // The columns of x must match the rows of y, else #VALUE!.
                return x.getColumnDimension() != y.getRowDimension() ? (Object) ErrorValue.of(7) : (Object) values(x.multiply(y));
            }
            case "MOD": {
                double x = a.num(0);
                double y = a.num(1);
                // The result takes the divisor's sign: MOD(-3, 2) is -3 - 2 * -2 = 1.
                return y == 0 ? (Object) ErrorValue.of(8) : (Object) (x - y * Math.floor(x / y));
            }
            case "MROUND": {
                double x = a.num(0);
                double m = a.num(1);
                if (m == 0) {
                    return 0.0;
                }
                // A zero multiple gives 0 and opposite signs give #NUM!. Otherwise x / m rounds
                // through roundNearest, so MROUND(10, 3) is 3 * 3 = 9.
                return x * m < 0 ? (Object) ErrorValue.of(12) : (Object) (FunctionDispatcher.roundNearest(x / m, 0) * m);
            }
            case "MULTINOMIAL": {
                double sum = 0;
                double r = 1;
                for (double d : a.all(false)) {
                    if (d < 0) {
                        return ErrorValue.of(12);
                    }
                    sum += Math.floor(d);
                    // Builds n! / (a! b! ...) as a running product of binomials: for 2 and 3 it is
                    // C(2, 2) * C(5, 3) = 10.
                    r *= CombinatoricsUtils.binomialCoefficientDouble((int) sum, (int) Math.floor(d));
                }
                return r;
            }
            case "PI": return Math.PI;
            case "POWER": {
                double x = a.num(0);
                double y = a.num(1);
                // Zero to a negative power gives #DIV/0!.
                return x == 0 && y < 0 ? (Object) ErrorValue.of(8) : (Object) Math.pow(x, y);
            }
            case "PRODUCT": {
                double[] d = a.all(false);
                double p = 1;
                for (double x : d) {
                    p *= x;
                }
                // With no numbers at all, PRODUCT gives 0 rather than the empty product 1.
                return d.length == 0 ? 0.0 : p;
            }
            case "QUOTIENT": {
                double y = a.num(1);
                // The long cast truncates toward zero: QUOTIENT(-7, 2) is -3.
                return y == 0 ? (Object) ErrorValue.of(8) : (Object) (double) (long) (a.num(0) / y);
            }
            case "RADIANS": return Math.toRadians(a.num(0));
            case "RAND": return Math.random();
            case "RANDBETWEEN": {
                double lo = Math.ceil(a.num(0));
                double hi = Math.floor(a.num(1));
                // The bounds move inward to whole numbers, so RANDBETWEEN(1.2, 3.8) gives 2 or 3;
                // crossed bounds give #NUM!.
                return lo > hi ? (Object) ErrorValue.of(12) : (Object) (lo + Math.floor(Math.random() * (hi - lo + 1)));
            }
            case "ROMAN": {
                int n = (int) a.num(0);
                // The number is truncated; 0 gives an empty text, and anything outside 0 to 3999
                // gives #VALUE!.
                if (n < 0 || n > 3999) {
                    return ErrorValue.of(7);
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ROMAN_VALUES.length; i++) {
                    // Greedy over the descending table: 1994 takes M, CM, XC and IV.
                    while (n >= ROMAN_VALUES[i]) {
                        sb.append(ROMAN_DIGITS[i]);
                        n -= ROMAN_VALUES[i];
                    }
                }
                return sb.toString();
            }
            // the rounding of FunctionDispatcher: half away from zero, up, down
            case "ROUND": return FunctionDispatcher.roundNearest(a.num(0), a.num(1));
            case "ROUNDDOWN": return FunctionDispatcher.roundDown(a.num(0), a.num(1));
            case "ROUNDUP": return FunctionDispatcher.roundUp(a.num(0), a.num(1));
            case "SERIESSUM": {
                double x = a.num(0);
                double n = a.num(1);
                double m = a.num(2);
                double sum = 0;
                double[] c = a.nums(3);
                for (int i = 0; i < c.length; i++) {
                    // Powers start at n and grow by m per coefficient: SERIESSUM(2, 1, 1, {1, 1})
                    // is 2 + 4 = 6.
                    sum += c[i] * Math.pow(x, n + i * m);
                }
                return sum;
            }
            case "SIGN": return Math.signum(a.num(0));
            case "SIN": return Math.sin(a.num(0));
            case "SINH": return Math.sinh(a.num(0));
            // A negative argument gives #NUM!.
            case "SQRT": return a.num(0) < 0 ? (Object) ErrorValue.of(12) : (Object) Math.sqrt(a.num(0));
            case "SQRTPI": return a.num(0) < 0 ? (Object) ErrorValue.of(12) : (Object) Math.sqrt(a.num(0) * Math.PI);
            case "SUBTOTAL": return subtotal(args);
            case "SUM": {
                double sum = 0;
                for (double d : a.all(false)) {
                    sum += d;
                }
                return sum;
            }
            case "SUMIF": {
                java.util.List<Object> range = a.list(0);
                // Without a sum range, the criteria range itself is summed.
                java.util.List<Object> sums = a.has(2) ? a.list(2) : range;
                // Only a reference can be reread at the larger size. area(2) is reached only when
                // argument 2 was given, since otherwise sums is range and the sizes match.
                if (sums.size() < range.size() && CallContext.reference(a.area(2).token)) {
                    // a smaller sum range is taken as the criteria range's size, from its first cell
                    CallContext.AreaValues in = a.area(0);
                    int[] at = TextFunctions.box(a.area(2));
                    app.model.sheet.SheetModel on = CallContext.sheetOf(ctx.getSheet(), a.area(2).token);
                    sums = new ArrayList<>();
                    for (int i = 0; i < range.size(); i++) {
                        // Cell i is read at box's first coordinate plus i / cols and its second
                        // plus i % cols, following the criteria range row by row.
                        sums.add(CallContext.cellValue(on, at[0] + i / in.cols, at[1] + i % in.cols));
                    }
                }
                double sum = 0;
                for (int i = 0; i < range.size() && i < sums.size(); i++) {
                    // Non-number sum cells add nothing, and pairing stops at the shorter list.
                    if (matches(range.get(i), a.value(1)) && sums.get(i) instanceof Double) {
                        sum += (Double) sums.get(i);
                    }
                }
                return sum;
            }
            case "SUMPRODUCT": return sumProduct(args);
            case "SUMSQ": {
                double sum = 0;
                for (double d : a.all(false)) {
                    sum += d * d;
                }
                return sum;
            }
            case "SUMX2MY2":
            case "SUMX2PY2":
            case "SUMXMY2": {
                java.util.List<Object> x = a.list(0);
                java.util.List<Object> y = a.list(1);
                if (x.size() != y.size()) {
                    // Both lists must have the same length, else ErrorValue 9; a pair counts only
                    // when both entries are numbers.
                    return ErrorValue.of(9);
                }
                double sum = 0;
                for (int i = 0; i < x.size(); i++) {
                    if (x.get(i) instanceof Double && y.get(i) instanceof Double) {
                        double p = (Double) x.get(i);
                        double q = (Double) y.get(i);
                        sum += name.equals("SUMX2MY2") ? p * p - q * q : name.equals("SUMX2PY2") ? p * p + q * q : (p - q) * (p - q);
                    }
                }
                return sum;
            }
            case "TAN": return Math.tan(a.num(0));
            case "TANH": return Math.tanh(a.num(0));
            case "TRUNC": return FunctionDispatcher.roundDown(a.num(0), a.num(1, 0));
            // A name not handled here gives ErrorValue 11.
            default: return ErrorValue.of(11);
        }
    }

    /**
     * Paired by index in descending order, with the subtractive pairs included so the greedy loop
     * writes them.
     */
    private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] ROMAN_DIGITS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    private static boolean positive(double x) {
        return x > 0;
    }

    /** x, or the whole number next to it when it is off by rounding only (2.9999999999999996). */
    private static double snap(double x) {
        // Only a value within 1e-9 of a whole number is snapped.
        double r = Math.rint(x);
        return Math.abs(x - r) < 1e-9 ? r : x;
    }

    /** Argument i as a matrix of numbers (an empty cell or a text gives #VALUE!); square when asked. */
    private static RealMatrix matrix(CallContext.Args a, int i, boolean square) {
        // A non-square area when a square is asked for, or a cell that is empty or text, throws
        // #VALUE!; an error cell throws that error.
        CallContext.AreaValues area = a.area(i);
        if (square && area.rows != area.cols) {
            throw new CallContext.Fail(7);
        }
        RealMatrix m = new Array2DRowRealMatrix(area.rows, area.cols);
        for (int r = 0; r < area.rows; r++) {
            for (int c = 0; c < area.cols; c++) {
                Object v = area.at(r, c);
                if (v instanceof ErrorValue) {
                    throw new CallContext.Fail((ErrorValue) v);
                }
                if (!(v instanceof Double)) {
                    throw new CallContext.Fail(7);
                }
                m.setEntry(r, c, (Double) v);
            }
        }
        return m;
    }

    /** The entries of a matrix row by row, as an array result (an array formula spreads them). */
    static java.util.List<Object> values(RealMatrix m) {
        // rows and cols tell the array formula how to lay out the row-by-row entries.
        CallContext.AreaValues out = new CallContext.AreaValues();
        out.rows = m.getRowDimension();
        out.cols = m.getColumnDimension();
        for (int r = 0; r < m.getRowDimension(); r++) {
            for (int c = 0; c < m.getColumnDimension(); c++) {
                out.add(m.getEntry(r, c));
            }
        }
        return out;
    }

    /**
     * Whether a cell value meets a criterion (COUNTIF, SUMIF, the database functions): a number
     * equals it; a text may start with =, <>, <, <=, > or >= and compares a number as a number, a
     * text ignoring case, where * and ? stand for any characters and one character.
     */
    static boolean matches(Object value, Object criterion) {
        String op = "=";
        Object want = criterion;
        if (criterion instanceof String) {
            String t = (String) criterion;
            // Two-character operators come first so that <= is not read as <; text after the
            // operator that reads as a number compares as a number.
            for (String o : new String[] {"<>", "<=", ">=", "=", "<", ">"}) {
                if (t.startsWith(o)) {
                    op = o;
                    t = t.substring(o.length());
                    break;
                }
            }
            Double d = t.isEmpty() ? null : CallContext.toNumber(t);
            want = d != null ? (Object) d : t;
        }
        if (want instanceof String && !(value instanceof Double)) {
            String v = value == null ? "" : CallContext.text(value);
            String w = (String) want;
            if (op.equals("=") || op.equals("<>")) {
                // A bare "=" matches only cells whose text is empty; an empty criterion "" goes on
                // below and matches null cells and empty texts.
                if (op.equals("=") && w.isEmpty() && criterion instanceof String && !((String) criterion).isEmpty()) {
                    return v.isEmpty();
                }
                // A wildcard must match the whole lower-cased text: "a*" matches "Apple".
                boolean eq = w.contains("*") || w.contains("?")
                        ? v.toLowerCase().matches(wildcard(w.toLowerCase())) : v.equalsIgnoreCase(w);
                // A null cell never equals a nonempty text, but it does satisfy "<>x".
                return op.equals("=") == eq && (value != null || op.equals("<>") || w.isEmpty());
            }
            // Ordering against a text criterion holds only for text cells, ignoring case.
            return value instanceof String && compare(v.compareToIgnoreCase(w), op);
        }
        if (want instanceof String) {
            // A number meets a text criterion only through <>.
            return op.equals("<>");
        }
        Double v = value instanceof Double ? (Double) value : null;
        if (want instanceof Boolean) {
            // A Boolean criterion matches only the same Boolean.
            return value instanceof Boolean && value.equals(want) == op.equals("=");
        }
        if (v == null) {
            // A non-number cell against a number criterion meets only <>: the text "10" does not
            // match ">5".
            return op.equals("<>");
        }
        // Both sides are numbers, ordered by Double.compare.
        return compare(Double.compare(v, CallContext.toNumber(want)), op);
    }

    /**
     * Maps a comparison's sign onto the operator; = is the default.
     */
    private static boolean compare(int c, String op) {
        switch (op) {
            case "<>": return c != 0;
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            case ">=": return c >= 0;
            default: return c == 0;
        }
    }

    /** A criterion's * and ? as a regular expression (~ keeps the next character as it is). */
    static String wildcard(String w) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < w.length(); i++) {
            char ch = w.charAt(i);
            // ~ quotes the next character, so "~*a?" matches a literal * and a, then any one
            // character; a trailing ~ stays a literal ~.
            if (ch == '~' && i + 1 < w.length()) {
                sb.append(java.util.regex.Pattern.quote(String.valueOf(w.charAt(++i))));
            } else if (ch == '*') {
                sb.append(".*");
            } else if (ch == '?') {
                sb.append('.');
            } else {
                sb.append(java.util.regex.Pattern.quote(String.valueOf(ch)));
            }
        }
        return sb.toString();
    }

    /**
     * SUBTOTAL(function, ref...): 1 AVERAGE, 2 COUNT, 3 COUNTA, 4 MAX, 5 MIN, 6 PRODUCT, 7 STDEV,
     * 8 STDEVP, 9 SUM, 10 VAR, 11 VARP over the values of the references, leaving out the cells
     * that hold SUBTOTAL themselves and the rows a filter hides; 101 to 111 also leave out rows
     * hidden by hand.
     */
    static Object subtotal(Object[] args) {
        // The function number comes from argument 0, and at least one reference must follow;
        // otherwise it is -1 and gives #VALUE!.
        Double f = args.length > 1 ? CallContext.toNumber(CallContext.single(args[0])) : null;
        int fn = f == null ? -1 : f.intValue();
        // 101 to 111 also skip rows hidden by hand: 109 becomes 9 with skipHidden set.
        boolean skipHidden = fn > 100;
        fn = skipHidden ? fn - 100 : fn;
        if (fn < 1 || fn > 11) {
            return ErrorValue.of(7);
        }
        java.util.List<Double> numbers = new java.util.ArrayList<>();
        int nonEmpty = 0;
        for (int i = 1; i < args.length; i++) {
            Object a = args[i];
            java.util.List<?> list = a instanceof java.util.List ? (java.util.List<?>) a : java.util.Collections.singletonList(a);
            CallContext.AreaValues area = a instanceof CallContext.AreaValues ? (CallContext.AreaValues) a : null;
            for (int k = 0; k < list.size(); k++) {
                // Flags for subtotal cells, filtered rows and, when asked, hidden rows come only
                // from area arguments; plain lists and scalars keep their entries.
                if (area != null && (area.subtotals.get(k) || area.filtered.get(k) || skipHidden && area.hidden.get(k))) {
                    continue;
                }
                Object v = list.get(k);
                // The first error reached becomes the result.
                if (v instanceof ErrorValue) {
                    return v;
                }
                // Missing, null and empty-text entries do not count, even for COUNTA.
                if (v == CallContext.MISSING || v == null || "".equals(v)) {
                    continue;
                }
                nonEmpty++;
                if (v instanceof Double) {
                    numbers.add((Double) v);
                }
            }
        }
        // SUBTOTAL_INDEX maps the function number onto aggregate's index, for example 9 onto 0,
        // the sum.
        Object result = aggregate(SUBTOTAL_INDEX[fn], numbers, nonEmpty);
        if (result != null) {
            return result;
        }
        // no value counts: MAX, MIN, PRODUCT and SUM give 0, the others #DIV/0!
        return fn == 4 || fn == 5 || fn == 6 || fn == 9 ? (Object) 0.0 : (Object) ErrorValue.of(8);
    }

    /**
     * SUMPRODUCT(array1, array2...): the sum of the products of the arrays' entries at the same
     * place. The arrays must have the same rows and columns (#VALUE! otherwise); an entry that is
     * not a number counts as 0, and an error in an array is the result.
     */
    static Object sumProduct(Object[] args) {
        // At least one array is required, and an omitted one gives #VALUE!.
        if (args.length == 0) {
            return ErrorValue.of(7);
        }
        java.util.List<?> first = null;
        int rows = 1;
        int cols = 1;
        double[] products = null;
        for (Object a : args) {
            if (a == CallContext.MISSING) {
                return ErrorValue.of(7);
            }
            java.util.List<?> list = a instanceof java.util.List ? (java.util.List<?>) a : java.util.Collections.singletonList(a);
            // An area gives its own rows and columns; another list counts as one row, and a scalar
            // as 1 by 1.
            int r = a instanceof CallContext.AreaValues ? ((CallContext.AreaValues) a).rows : 1;
            int c = a instanceof CallContext.AreaValues ? ((CallContext.AreaValues) a).cols : list.size();
            if (first == null) {
                first = list;
                rows = r;
                cols = c;
                products = new double[list.size()];
                java.util.Arrays.fill(products, 1);
            } else if (r != rows || c != cols || list.size() != products.length) {
                return ErrorValue.of(7); // #VALUE!
            }
            for (int i = 0; i < list.size(); i++) {
                Object v = list.get(i);
                if (v instanceof ErrorValue) {
                    return v;
                }
                // Products start at 1, so {1, 2} and {3, 4} give 1*3 + 2*4 = 11; a non-number
                // multiplies its place by 0.
                products[i] *= v instanceof Double ? (Double) v : 0;
            }
        }
        double sum = 0;
        for (double p : products) {
            sum += p;
        }
        return sum;
    }

    /** aggregate's index of each SUBTOTAL function number 1 to 11. */
    private static final int[] SUBTOTAL_INDEX = {-1, 2, 6, 1, 3, 4, 5, 7, 8, 0, 9, 10};
}

/*
 * Computes engineering functions by name: conversions among binary, decimal, hexadecimal and
 * octal, Bessel functions, arithmetic on complex numbers written as text, unit conversion, error
 * functions and step tests. evaluate turns the id into a name through ValueUtil and hands the
 * context's arguments to compute. compute sends names shaped like XXX2YYY to fromBase and toBase
 * and answers the real-valued functions directly. For every other name it parses the first
 * argument as a complex number, applies the operation and formats the result as text with the
 * input's i or j suffix. Helpers report bad input by throwing CallContext.Fail or by returning an
 * ErrorValue, and the unit and prefix tables are only read.
 */
package app.formula;

import app.ss.util.ValueUtil;
import emo.doors.value.ErrorValue;
import java.util.ArrayList;
import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.special.BesselJ;
import org.apache.commons.math3.special.Erf;

/**
 * The engineering functions, codes 740 to 789 (ValueUtil's table): Bessel functions, number
 * bases (ten digits, negative numbers in two's complement), complex numbers as texts (3+4i),
 * CONVERT between units, ERF and the step tests.
 */
public class DateFunctions {
    /**
     * Supplies the arguments and receives the result; only the one-argument constructor sets it,
     * so evaluate needs an instance built with a context.
     */
    CallContext ctx;

    public DateFunctions() {
    }

    public DateFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Turns the id into its name through ValueUtil, computes on the context's arguments and stores
     * whatever comes back, a value or an error value, as the result; a CallContext.Fail thrown by
     * a helper is not caught here.
     */
    public void evaluate(short id, ArrayList vec) {
        ctx.setResult(compute(ValueUtil.getFunctionName(id), ctx.arguments()));
    }

    private static Object compute(String name, CallContext.Args a) {
        // Any seven-letter name with '2' as its fourth letter and a base letter first is a base
        // conversion; for HEX2BIN, H gives radix 16 and B, the fifth letter, gives 2.
        if (name.length() == 7 && name.charAt(3) == '2' && BASES.indexOf(name.charAt(0)) >= 0) {
            // BIN2DEC, DEC2HEX ...: from the base of the first three letters to that of the last
            int from = RADIX[BASES.indexOf(name.charAt(0))];
            int to = RADIX[BASES.indexOf(name.charAt(4))];
            // A decimal source is the number floored, so 5.9 reads as 5; any other source is
            // parsed as digit text.
            long n = from == 10 ? (long) Math.floor(a.num(0)) : fromBase(a.str(0).trim(), from);
            // The places argument only matters for a non-decimal target; a decimal target returns
            // the long as a double.
            return to == 10 ? (Object) (double) n : (Object) toBase(n, to, a.has(1) ? (int) a.num(1) : 0);
        }
        switch (name) {
            case "BESSELI":
            case "BESSELJ":
            case "BESSELK":
            case "BESSELY": {
                double x = a.num(0);
                int n = (int) a.num(1);
                // A negative order gives error 12 for all four functions, and K and Y also need x
                // above zero.
                if (n < 0 || (name.equals("BESSELK") || name.equals("BESSELY")) && x <= 0) {
                    return ErrorValue.of(12);
                }
                // The seventh letter picks the kind.
                switch (name.charAt(6)) {
                    case 'J':
                        try {
                            // BesselJ gets a non-negative x, and J_n(-x) is computed as (-1)^n
                            // J_n(x), so only odd orders flip the sign.
                            return (x < 0 && n % 2 == 1 ? -1 : 1) * BesselJ.value(n, Math.abs(x));
                        } catch (MathIllegalArgumentException e) {
                            return ErrorValue.of(12);
                        }
                    // I_n(x) = (1/π)∫₀^π e^{x cos t} cos(nt) dt, evaluated with Simpson's rule.
                    case 'I': return integrate(t -> Math.exp(x * Math.cos(t)) * Math.cos(n * t), 0, Math.PI) / Math.PI;
                    // K_n(x) = ∫₀^∞ e^{-x cosh t} cosh(nt) dt, with the infinite upper limit cut
                    // at t = 20.
                    case 'K': return integrate(t -> Math.exp(-x * Math.cosh(t)) * Math.cosh(n * t), 0, 20);
                    // Y_n(x) = (1/π)∫₀^π sin(x sin t − nt) dt − (1/π)∫₀^∞ (e^{nt} + (−1)^n
                    // e^{−nt}) e^{−x sinh t} dt, with the second integral also cut at 20.
                    default: return integrate(t -> Math.sin(x * Math.sin(t) - n * t), 0, Math.PI) / Math.PI
                            - integrate(t -> (Math.exp(n * t) + (n % 2 == 0 ? 1 : -1) * Math.exp(-n * t)) * Math.exp(-x * Math.sinh(t)), 0, 20) / Math.PI;
                }
            }
            case "COMPLEX": {
                // The suffix defaults to i; any suffix other than i or j gives error 7.
                String suffix = a.has(2) ? a.str(2) : "i";
                if (!suffix.equals("i") && !suffix.equals("j")) {
                    return ErrorValue.of(7);
                }
                return format(new Complex(a.num(0), a.num(1)), suffix);
            }
            case "CONVERT": return convert(a.num(0), a.str(1), a.str(2));
            case "DELTA": return a.num(0) == a.num(1, 0) ? 1.0 : 0.0;
            // With two arguments, commons-math returns erf(second) − erf(first).
            case "ERF": return a.has(1) ? Erf.erf(a.num(0), a.num(1)) : Erf.erf(a.num(0));
            case "ERFC": return Erf.erfc(a.num(0));
            case "GESTEP": return a.num(0) >= a.num(1, 0) ? 1.0 : 0.0;
            case "IMABS": return complex(a, 0).abs();
            case "IMAGINARY": return complex(a, 0).getImaginary();
            // The argument is the angle atan2(imaginary, real) in radians.
            case "IMARGUMENT": return complex(a, 0).getArgument();
            case "IMREAL": return complex(a, 0).getReal();
            default: break;
        }
        // Every name that reaches this point takes a complex first argument, so it is parsed once
        // before the switch.
        Complex z = complex(a, 0);
        Complex r;
        switch (name) {
            case "IMCONJUGATE": r = z.conjugate(); break;
            case "IMCOS": r = z.cos(); break;
            case "IMDIV": r = z.divide(complex(a, 1)); break;
            case "IMEXP": r = z.exp(); break;
            case "IMLN": r = z.log(); break;
            // The other bases divide the natural logarithm by ln 10 or ln 2.
            case "IMLOG10": r = z.log().divide(Math.log(10)); break;
            case "IMLOG2": r = z.log().divide(Math.log(2)); break;
            // The exponent is read as a real number.
            case "IMPOWER": r = z.pow(a.num(1)); break;
            case "IMSIN": r = z.sin(); break;
            case "IMSQRT": r = z.sqrt(); break;
            case "IMSUB": r = z.subtract(complex(a, 1)); break;
            case "IMPRODUCT":
            case "IMSUM": {
                r = z;
                // Folds arguments 1 onward into argument 0; with a single argument the result is
                // that argument unchanged.
                for (int i = 1; i < a.size(); i++) {
                    r = name.equals("IMSUM") ? r.add(complex(a, i)) : r.multiply(complex(a, i));
                }
                break;
            }
            default: return ErrorValue.of(11);
        }
        // A result that commons-math gives as NaN or infinite, such as IMDIV by 0, becomes error
        // 12 instead of text.
        if (r.isNaN() || r.isInfinite()) {
            return ErrorValue.of(12);
        }
        // The output uses j only when the first argument's text ends in j; a number there formats
        // with i.
        return format(r, suffixOf(a.str(0)));
    }

    /**
     * BASES and RADIX are parallel: B is 2, D is 10, H is 16 and O is 8.
     */
    private static final String BASES = "BDHO";
    private static final int[] RADIX = {2, 10, 16, 8};

    /** A number of ten digits at most in the radix; ten digits with the first bit set are negative. */
    private static long fromBase(String t, int radix) {
        // More than ten digits gives error 12; an empty text reads as 0.
        if (t.length() > 10) {
            throw new CallContext.Fail(12);
        }
        long n;
        try {
            n = t.isEmpty() ? 0 : Long.parseLong(t, radix);
        } catch (NumberFormatException e) {
            throw new CallContext.Fail(12);
        }
        // full is radix^10, which is 1024 for binary; a ten-digit text whose value reaches half of
        // it is a two's-complement negative.
        long full = (long) Math.pow(radix, 10);
        // For example "1111111111" in binary is 1023, which is at least 512, so it gives 1023 −
        // 1024 = −1.
        return t.length() == 10 && n >= full / 2 ? n - full : n;
    }

    /** The digits of n in the radix, padded to places; a negative number in ten digits (two's complement). */
    private static String toBase(long n, int radix, int places) {
        long full = (long) Math.pow(radix, 10);
        // Only values in [−full/2, full/2) fit in ten digits, which for binary is −512 to 511.
        if (n < -full / 2 || n >= full / 2) {
            throw new CallContext.Fail(12);
        }
        // A negative n is written as full + n, so −1 in hexadecimal becomes FFFFFFFFFF, ten digits
        // wide.
        String t = Long.toString(n < 0 ? full + n : n, radix).toUpperCase();
        if (n < 0) {
            // Negative results ignore places.
            return t;
        }
        // Places fewer than the digits fail: DEC2BIN(5, 2) fails because 101 needs three digits.
        if (places > 0 && places < t.length()) {
            throw new CallContext.Fail(12);
        }
        StringBuilder sb = new StringBuilder(t);
        // Zeros are prepended up to places, so 101 with places 8 becomes 00000101.
        while (sb.length() < places) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** The integral of f from lo to hi (composite Simpson rule). */
    private static double integrate(java.util.function.DoubleUnaryOperator f, double lo, double hi) {
        // Simpson's rule needs an even count of intervals; 4000 gives weights 1, 4, 2, 4, …, 4, 1,
        // multiplied by h/3.
        int n = 4000;
        double h = (hi - lo) / n;
        double sum = f.applyAsDouble(lo) + f.applyAsDouble(hi);
        for (int i = 1; i < n; i++) {
            sum += f.applyAsDouble(lo + i * h) * (i % 2 == 0 ? 2 : 4);
        }
        return sum * h / 3;
    }

    /**
     * Group 1 is the real part, group 2 the signed imaginary coefficient (possibly only a sign or
     * empty) and group 3 the i or j; every part is optional, so the empty text also matches and is
     * rejected separately.
     */
    private static final java.util.regex.Pattern COMPLEX = java.util.regex.Pattern.compile(
            "([+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?)?(?:([+-]?(?:\\d+\\.?\\d*|\\.\\d+)?(?:[eE][+-]?\\d+)?)([ij]))?");

    /** Argument i as a complex number: a number, or a text such as 3+4i, -2j, i. */
    private static Complex complex(CallContext.Args a, int i) {
        Object v = a.value(i);
        // A number argument is a real number with no imaginary part.
        if (v instanceof Double) {
            return new Complex((Double) v, 0);
        }
        String t = CallContext.text(v).trim();
        java.util.regex.Matcher m = COMPLEX.matcher(t);
        if (t.isEmpty() || !m.matches()) {
            throw new CallContext.Fail(12);
        }
        double re = 0;
        double im = 0;
        // Without a suffix the whole text is the real part, as in "5".
        if (m.group(3) == null) {
            re = Double.parseDouble(m.group(1));
        } else {
            // Group 2 is null when there is no imaginary part and empty when only the suffix
            // follows.
            String c = m.group(2) == null ? "" : m.group(2);
            if (c.isEmpty() && m.group(1) != null) {
                // "3i": the digits read as the real part belong to the imaginary one
                im = Double.parseDouble(m.group(1));
            } else {
                // A bare or signed suffix means a coefficient of ±1: "3-i" gives re 3 and im −1,
                // and "i" gives 0 + 1i.
                im = c.isEmpty() || c.equals("+") ? 1 : c.equals("-") ? -1 : Double.parseDouble(c);
                re = m.group(1) == null ? 0 : Double.parseDouble(m.group(1));
            }
        }
        return new Complex(re, im);
    }

    private static String suffixOf(String t) {
        // Only a trailing j chooses j.
        return t.endsWith("j") ? "j" : "i";
    }

    /** A complex number as a text: 3+4i, 5, -2i, i. */
    private static String format(Complex z, String suffix) {
        // Both parts are rounded before the tests below, so a part that is almost zero drops out.
        double re = clean(z.getReal());
        double im = clean(z.getImaginary());
        if (im == 0) {
            return CallContext.text(re);
        }
        // Coefficients of 1 and −1 are left out, so im 1 gives "i" and −1 gives "-i".
        String i = im == 1 ? "" : im == -1 ? "-" : CallContext.text(im);
        // A plus sign is added only when the imaginary part is positive and the real part is
        // nonzero; a negative part brings its own minus, so 3 and −4 give "3-4i", and a zero real
        // part gives "-2i".
        return (re == 0 ? "" : CallContext.text(re) + (im > 0 ? "+" : "")) + i + suffix;
    }

    /** A part of a result with the rounding of its last digits dropped (cos(pi/2) is 0). */
    private static double clean(double d) {
        // Magnitudes under 1e-15 become 0, and others are rounded to 14 significant digits, so
        // 0.30000000000000004 becomes 0.3; Locale.ROOT keeps the decimal point a dot for
        // parseDouble.
        return Math.abs(d) < 1e-15 ? 0 : Double.parseDouble(String.format(java.util.Locale.ROOT, "%.14g", d));
    }

    /**
     * The units of CONVERT, by kind, in the kind's base unit: mass g, length m, time s, pressure
     * Pa, force N, energy J, power W, magnetism T, volume l; the temperatures apart. Units that
     * take a metric prefix (k, c, m ...) are marked with a trailing *.
     */
    private static final String[][] UNITS = {
        {"g*=1", "sg=14593.9029", "lbm=453.59237", "u*=1.66053906660E-24", "ozm=28.349523125"},
        {"m*=1", "mi=1609.344", "Nmi=1852", "in=0.0254", "ft=0.3048", "yd=0.9144", "ang*=1E-10", "Pica=0.00423333333333333"},
        {"yr=31557600", "day=86400", "hr=3600", "mn=60", "sec*=1", "s*=1"},
        {"Pa*=1", "p*=1", "atm*=101325", "at*=101325", "mmHg*=133.322368421053"},
        {"N*=1", "dyn*=1E-5", "dy*=1E-5", "lbf=4.4482216152605"},
        {"J*=1", "e*=1E-7", "c*=4.184", "cal*=4.1868", "eV*=1.602176634E-19", "ev*=1.602176634E-19", "HPh=2684519.53769617",
            "hh=2684519.53769617", "Wh*=3600", "wh*=3600", "flb=0.0421401100938048", "BTU=1055.05585262", "btu=1055.05585262"},
        {"HP=745.69987158227", "h=745.69987158227", "W*=1", "w*=1"},
        {"T*=1", "ga*=1E-4"},
        {"l*=1", "L*=1", "lt*=1", "tsp=0.00492892159375", "tbs=0.01478676478125", "oz=0.0295735295625", "cup=0.2365882365",
            "pt=0.473176473", "us_pt=0.473176473", "qt=0.946352946", "gal=3.785411784"},
    };
    /**
     * Each entry is one letter followed by its factor, so k1E3 means k = 1000.
     */
    private static final String PREFIXES = "Y1E24 Z1E21 E1E18 P1E15 T1E12 G1E9 M1E6 k1E3 h1E2 e1E1 d1E-1 c1E-2 m1E-3 u1E-6 n1E-9 p1E-12 f1E-15 a1E-18 z1E-21 y1E-24";

    private static Object convert(double x, String from, String to) {
        double[] f = unit(from);
        double[] t = unit(to);
        // An unknown unit or two units of different kinds give error 9; temperatures are kind −1
        // and convert only among themselves.
        if (f == null || t == null || f[0] != t[0]) {
            return ErrorValue.of(9);
        }
        if (f[0] < 0) {
            // temperatures: through kelvin
            double k = f[1] == 0 ? x + 273.15 : f[1] == 1 ? (x - 32) * 5 / 9 + 273.15 : x;
            return t[1] == 0 ? k - 273.15 : t[1] == 1 ? (k - 273.15) * 9 / 5 + 32 : k;
        }
        // Other kinds scale through the base unit: miles to feet is 1609.344 / 0.3048 = 5280.
        return x * f[1] / t[1];
    }

    /** The kind and size of a unit (a temperature: kind -1, 0 C, 1 F, 2 K), or null. */
    private static double[] unit(String u) {
        // The temperature names are checked first, in either spelling, and their index becomes the
        // scale code.
        int temp = java.util.Arrays.asList("C", "F", "K").indexOf(u);
        if (temp < 0) {
            temp = java.util.Arrays.asList("cel", "fah", "kel").indexOf(u);
        }
        if (temp >= 0) {
            return new double[] {-1, temp};
        }
        // Kinds are scanned in table order and each entry is split again on every call; the first
        // match wins, and a plain name is tested before a prefixed one.
        for (int kind = 0; kind < UNITS.length; kind++) {
            for (String entry : UNITS[kind]) {
                String name = entry.substring(0, entry.indexOf('='));
                double size = Double.parseDouble(entry.substring(entry.indexOf('=') + 1));
                boolean prefixed = name.endsWith("*");
                name = prefixed ? name.substring(0, name.length() - 1) : name;
                if (u.equals(name)) {
                    return new double[] {kind, size};
                }
                // A prefix applies only to starred units and is exactly one letter: "km" splits
                // into prefix k and unit m, giving a size of 1 × 1E3.
                if (prefixed && u.length() > name.length() && u.endsWith(name)) {
                    String p = u.substring(0, u.length() - name.length());
                    for (String pre : PREFIXES.split(" ")) {
                        if (pre.length() > 1 && p.equals(pre.substring(0, 1))) {
                            return new double[] {kind, size * Double.parseDouble(pre.substring(1))};
                        }
                    }
                }
            }
        }
        // An unknown unit returns null, which convert turns into error 9.
        return null;
    }
}

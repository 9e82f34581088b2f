/*
 * Evaluates the spreadsheet financial functions: evaluate turns the function code into a name
 * through ValueUtil, compute picks the case for that name, reads positional arguments through
 * CallContext.Args and hands back a Double or an ErrorValue, which evaluate passes to
 * ctx.setResult. The cases share private helpers: fraction for validated year fractions, fv, pmt
 * and ipmt for annuity algebra, solve for rates and yields, coupon, couponDate, couponCount and
 * couponDays for the coupon schedule counted back from maturity, and bond, bondAt and oddFirst for
 * bond prices. Helpers report bad input by throwing CallContext.Fail instead of returning an
 * ErrorValue.
 */
package app.formula;

import app.ss.util.ValueUtil;
import emo.doors.DocumentModel;
import emo.doors.value.ErrorValue;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.solvers.BrentSolver;

/**
 * The financial functions, codes below 380 (ValueUtil's table: 300 on). Dates are serials; a
 * day-count basis is 0 US 30/360, 1 actual/actual, 2 actual/360, 3 actual/365, 4 European
 * 30/360 (RowFunctions.yearFraction); a rate or a yield that solves an equation is found by
 * Apache Commons Math's Brent solver.
 */
public class ColumnFunctions {
    /**
     * Both argument source and result sink; it stays null under the no-argument constructor, so
     * evaluate needs an instance built with a context.
     */
    CallContext ctx;

    public ColumnFunctions() {
    }

    public ColumnFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    public void evaluate(DocumentModel dm, short id, ArrayList vec) {
        ctx.setResult(compute(ValueUtil.getFunctionName(id), ctx.arguments()));
    }

    /**
     * Arguments are read by position; a.num(i, d) and a.integer(i, d) supply d for an optional
     * argument, and a name with no case yields ErrorValue 11.
     */
    private static Object compute(String name, CallContext.Args a) {
        switch (name) {
            // Par value (argument 4, default 1000) times rate times the year fraction from issue
            // to settlement; par 1000, rate 0.1 and a half year give 50.
            case "ACCRINT": return a.num(4, 1000) * a.num(3) * fraction(a, 0, 2, 6);
            case "ACCRINTM": return a.num(3, 1000) * a.num(2) * fraction(a, 0, 1, 4);
            case "AMORDEGRC":
            case "AMORLINC": {
                double cost = a.num(0);
                double salvage = a.num(3);
                int period = (int) a.num(4);
                double rate = a.num(5);
                // Year fraction from purchase (argument 1) to the end of the first period
                // (argument 2), by the basis in argument 6.
                double first = fraction(a, 1, 2, 6);
                if (name.equals("AMORLINC")) {
                    // Linear case: one is a full period's depreciation, zero the prorated first
                    // one, and full the count of whole periods after it; cost 2400, salvage 300,
                    // rate 0.15, first 0.5 give one 360, zero 180, full 5, period 6 gets 2400 -
                    // 300 - 1800 - 180 = 120 and later periods 0.
                    double one = cost * rate;
                    double zero = first * rate * cost;
                    int full = (int) ((cost - salvage - zero) / one);
                    return period == 0 ? zero : period <= full ? one : period == full + 1 ? cost - salvage - one * full - zero : 0.0;
                }
                double life = 1 / rate;
                // The rate is scaled by a coefficient from the asset life 1/rate: 1 below 3, 1.5
                // below 5, 2 up to 6, 2.5 above; rate 0.15 gives life 6.67 and rate 0.375.
                rate *= life < 3 ? 1 : life < 5 ? 1.5 : life <= 6 ? 2 : 2.5;
                // The prorated first period is rounded to a whole amount with rint, which rounds
                // halves to even; period 0 returns this value because the loop then never runs.
                double dep = Math.rint(first * rate * cost);
                cost -= dep;
                double rest = cost - salvage;
                // Each pass depreciates the remaining cost for the next period; when the remainder
                // above salvage turns negative, the requested period gets half the remaining cost
                // if it is the period where that happens, and 0 if it comes later.
                for (int n = 0; n < period; n++) {
                    dep = Math.rint(rate * cost);
                    rest -= dep;
                    if (rest < 0) {
                        return period - n <= 1 ? Math.rint(cost * 0.5) : 0.0;
                    }
                    cost -= dep;
                }
                return dep;
            }
            case "COUPDAYBS": return couponDays(a, 0);
            case "COUPDAYS": return couponDays(a, 1);
            case "COUPDAYSNC": return couponDays(a, 2);
            case "COUPNCD": return RowFunctions.serial(coupon(a, 0, 1, 2, false));
            case "COUPPCD": return RowFunctions.serial(coupon(a, 0, 1, 2, true));
            case "COUPNUM": return (double) couponCount(a, 0, 1, 2);
            case "CUMIPMT":
            case "CUMPRINC": {
                double rate = a.num(0);
                double nper = a.num(1);
                double pv = a.num(2);
                int start = (int) a.num(3);
                int end = (int) a.num(4);
                int type = (int) a.num(5);
                // Any nonpositive rate, term or present value, a start before 1, an end before the
                // start, or a type other than 0 or 1 gives error 12.
                if (rate <= 0 || nper <= 0 || pv <= 0 || start < 1 || end < start || type < 0 || type > 1) {
                    return ErrorValue.of(12);
                }
                double sum = 0;
                for (int per = start; per <= end; per++) {
                    double ip = ipmt(rate, per, nper, pv, 0, type);
                    // Principal is the whole payment less that period's interest; pmt is
                    // recomputed on each pass with the same arguments.
                    sum += name.equals("CUMIPMT") ? ip : pmt(rate, nper, pv, 0, type) - ip;
                }
                return sum;
            }
            case "DB": {
                double cost = a.num(0);
                double salvage = a.num(1);
                double life = a.num(2);
                int period = (int) a.num(3);
                int month = a.integer(4, 12);
                // The rate is rounded to three places; cost 1000, salvage 100 and life 6 give 1 -
                // 0.1^(1/6) = 0.3187, so 0.319.
                double rate = FunctionDispatcher.roundNearest(1 - Math.pow(salvage / cost, 1 / life), 3);
                double total = 0;
                double dep = 0;
                for (int p = 1; p <= period; p++) {
                    // Period 1 is prorated by month/12 and period life+1 takes the remaining (12 -
                    // month)/12; each step depends on the running total, so every earlier period
                    // is recomputed.
                    dep = p == 1 ? cost * rate * month / 12 : p == (int) life + 1 ? (cost - total) * rate * (12 - month) / 12 : (cost - total) * rate;
                    total += dep;
                }
                return dep;
            }
            case "DDB": return ddb(a.num(0), a.num(1), a.num(2), a.num(3), a.num(4, 2));
            case "DISC": return (a.num(3) - a.num(2)) / a.num(3) / fraction(a, 0, 1, 4);
            case "DOLLARDE":
            case "DOLLARFR": {
                double x = a.num(0);
                int f = (int) a.num(1);
                // The fraction denominator is truncated first, so 0 gives error 8 and a negative
                // one error 12.
                if (f < 1) {
                    return f == 0 ? (Object) ErrorValue.of(8) : (Object) ErrorValue.of(12);
                }
                // The whole part is truncated toward zero so that the fractional part keeps the
                // sign of x.
                double whole = x < 0 ? Math.ceil(x) : Math.floor(x);
                // Smallest power of ten not below f: 16 gives 100, 10 gives 10; DOLLARDE(1.02, 16)
                // is 1 + 0.02*100/16 = 1.125, and DOLLARFR(1.125, 16) gives 1.02 back.
                double scale = Math.pow(10, Math.ceil(Math.log10(f)));
                return name.equals("DOLLARDE") ? whole + (x - whole) * scale / f : whole + (x - whole) * f / scale;
            }
            case "DURATION":
            case "MDURATION": {
                // The yield is argument 3, the frequency 4 and the basis 5; the duration in coupon
                // periods is divided by the frequency to give years, and MDURATION divides again
                // by 1 + yield/frequency.
                double[] bond = bond(a, 0, 1, 2, 3, 4, 5);
                double f = a.num(4);
                double d = bond[1] / f;
                return name.equals("DURATION") ? d : d / (1 + a.num(3) / f);
            }
            case "EFFECT": {
                // Periods are floored; a rate of 0.12 compounded 12 times gives 1.01^12 - 1 =
                // 0.1268.
                double p = Math.floor(a.num(1));
                return a.num(0) <= 0 || p < 1 ? (Object) ErrorValue.of(12) : (Object) (Math.pow(1 + a.num(0) / p, p) - 1);
            }
            case "NOMINAL": {
                double p = Math.floor(a.num(1));
                return a.num(0) <= 0 || p < 1 ? (Object) ErrorValue.of(12) : (Object) ((Math.pow(1 + a.num(0), 1 / p) - 1) * p);
            }
            case "FV": return fv(a.num(0), a.num(1), a.num(2, 0), a.num(3, 0), a.integer(4, 0));
            case "FVSCHEDULE": {
                double v = a.num(0);
                // The principal is compounded by each rate in turn: 1000 with 0.1 and 0.2 gives
                // 1320.
                for (double r : a.nums(1)) {
                    v *= 1 + r;
                }
                return v;
            }
            case "INTRATE": return (a.num(3) - a.num(2)) / a.num(2) / fraction(a, 0, 1, 4);
            case "IPMT": return ipmt(a.num(0), a.num(1), a.num(2), a.num(3), a.num(4, 0), a.integer(5, 0));
            case "PPMT": {
                double rate = a.num(0);
                double nper = a.num(2);
                double pv = a.num(3);
                double fv = a.num(4, 0);
                int type = a.integer(5, 0);
                // PPMT is the level payment less the interest of period argument 1.
                return pmt(rate, nper, pv, fv, type) - ipmt(rate, a.num(1), nper, pv, fv, type);
            }
            case "PMT": return pmt(a.num(0), a.num(1), a.num(2), a.num(3, 0), a.integer(4, 0));
            case "PV": {
                double rate = a.num(0);
                double nper = a.num(1);
                double pmt = a.num(2, 0);
                double fv = a.num(3, 0);
                int type = a.integer(4, 0);
                // The future value equation solved for the present value; type 1 moves each
                // payment one period earlier, scaling the payment stream by 1 + rate.
                return rate == 0 ? -fv - pmt * nper
                        : (-fv - pmt * (1 + rate * type) * (Math.pow(1 + rate, nper) - 1) / rate) / Math.pow(1 + rate, nper);
            }
            case "NPER": {
                double rate = a.num(0);
                double pmt = a.num(1);
                double pv = a.num(2);
                double fv = a.num(3, 0);
                int type = a.integer(4, 0);
                if (rate == 0) {
                    return -(pv + fv) / pmt;
                }
                // q is the payment stream valued as a perpetuity; the term is the log of the ratio
                // over the log of the growth factor.
                double q = pmt * (1 + rate * type) / rate;
                return Math.log((q - fv) / (q + pv)) / Math.log(1 + rate);
            }
            case "RATE": {
                double nper = a.num(0);
                double pmt = a.num(1);
                double pv = a.num(2);
                double fv = a.num(3, 0);
                int type = a.integer(4, 0);
                // The rate at which this annuity's future value equals argument 3, searched from
                // argument 5 (default 0.1).
                return solve(r -> fv(r, nper, pmt, pv, type) - fv, a.num(5, 0.1));
            }
            case "IRR": {
                double[] v = a.nums(0);
                // The rate that makes the present value zero, with the first value at time zero.
                return solve(r -> npv(r, v, null), a.num(1, 0.1));
            }
            // PV times rate times (per/nper - 1): rate 0.1, period 1 of 4 and 1000 give -75.
            case "ISPMT": return a.num(3) * a.num(0) * (a.num(1) / a.num(2) - 1);
            case "MIRR": {
                double[] v = a.nums(0);
                double finance = a.num(1);
                double reinvest = a.num(2);
                double pos = 0;
                double neg = 0;
                int n = v.length;
                // Positive flows are compounded to the last period at the reinvestment rate; zero
                // and negative flows are discounted to time zero at the finance rate.
                for (int i = 0; i < n; i++) {
                    if (v[i] > 0) {
                        pos += v[i] * Math.pow(1 + reinvest, n - 1 - i);
                    } else {
                        neg += v[i] / Math.pow(1 + finance, i);
                    }
                }
                if (pos == 0 || neg == 0) {
                    return ErrorValue.of(8);
                }
                // The growth over the n - 1 periods: flows -100, 60, 60 at both rates 0.1 give pos
                // 126, neg -100 and 1.26^(1/2) - 1 = 0.1225.
                return Math.pow(-pos / neg, 1.0 / (n - 1)) - 1;
            }
            case "NPV": {
                double rate = a.num(0);
                double sum = 0;
                // The first value is discounted one whole period, and i runs on across every
                // argument from 1, so several ranges count as one series; rate 0.1 and a single
                // 110 give 100.
                int i = 1;
                for (int k = 1; k < a.size(); k++) {
                    for (double d : a.nums(k)) {
                        sum += d / Math.pow(1 + rate, i++);
                    }
                }
                return sum;
            }
            case "ODDFPRICE": return oddFirst(a, a.num(5));
            case "ODDFYIELD": {
                double price = a.num(5);
                // Argument 5 holds the price here and the yield for ODDFPRICE; oddFirst never
                // reads it and takes the yield as y.
                return solve(y -> oddFirst(a, y) - price, 0.1);
            }
            case "ODDLPRICE":
            case "ODDLYIELD": {
                double f = a.num(6);
                double rate = a.num(3);
                double red = a.num(5);
                int basis = a.integer(7, 0);
                LocalDate settlement = RowFunctions.date(a, 0);
                LocalDate maturity = RowFunctions.date(a, 1);
                LocalDate last = RowFunctions.date(a, 2);
                // Lengths in coupon periods (year fraction times frequency): last coupon to
                // maturity, settlement to maturity, and last coupon to settlement.
                double dc = RowFunctions.yearFraction(last, maturity, basis) * f;
                double dsc = RowFunctions.yearFraction(settlement, maturity, basis) * f;
                double acc = RowFunctions.yearFraction(last, settlement, basis) * f;
                double coupon = 100 * rate / f;
                if (name.equals("ODDLPRICE")) {
                    // Argument 4 is the yield; the redemption plus the final coupon is discounted
                    // by simple interest, less the accrued coupon.
                    return (red + dc * coupon) / (1 + dsc * a.num(4) / f) - acc * coupon;
                }
                double pr = a.num(4);
                // Argument 4 is the price; the gain from price plus accrued to redemption plus
                // coupon, as a simple annual rate over dsc periods.
                return ((red + dc * coupon) - (pr + acc * coupon)) / (pr + acc * coupon) * f / dsc;
            }
            // The redemption value for 100 is scaled to the redemption in argument 4 and added to
            // the coupons net of accrued interest; bond is evaluated twice with the same
            // arguments.
            case "PRICE": return bond(a, 0, 1, 2, 3, 5, 6)[0] * a.num(4) / 100 + bond(a, 0, 1, 2, 3, 5, 6)[2];
            case "YIELD": {
                double pr = a.num(3);
                double red = a.num(4);
                // The yield at which the computed price meets the price in argument 3; rate is
                // argument 2, frequency 5, basis 6.
                return solve(y -> {
                    double[] b = bondAt(a, y, 0, 1, 2, 5, 6);
                    return b[0] * red / 100 + b[2] - pr;
                }, 0.1);
            }
            // Redemption less discount times redemption times the year fraction: 100, 0.05 and a
            // half year give 97.5.
            case "PRICEDISC": return a.num(3) - a.num(2) * a.num(3) * fraction(a, 0, 1, 4);
            case "PRICEMAT": {
                double rate = a.num(3);
                // Issue to maturity, settlement to maturity, issue to settlement; fraction
                // requires each second date to be after the first.
                double dim = fraction(a, 2, 1, 5);
                double dsm = fraction(a, 0, 1, 5);
                double acc = fraction(a, 2, 0, 5);
                return (100 + dim * rate * 100) / (1 + dsm * a.num(4)) - acc * rate * 100;
            }
            case "YIELDMAT": {
                double rate = a.num(3);
                double dim = fraction(a, 2, 1, 5);
                double dsm = fraction(a, 0, 1, 5);
                double acc = fraction(a, 2, 0, 5);
                return ((1 + dim * rate) / (a.num(4) / 100 + acc * rate) - 1) / dsm;
            }
            // Investment over 1 - discount times the year fraction: 1000, 0.05 and a half year
            // give 1025.64.
            case "RECEIVED": return a.num(2) / (1 - a.num(3) * fraction(a, 0, 1, 4));
            case "YIELDDISC": return (a.num(3) - a.num(2)) / a.num(2) / fraction(a, 0, 1, 4);
            case "SLN": return (a.num(0) - a.num(1)) / a.num(2);
            case "SYD": {
                double life = a.num(2);
                // Sum-of-years-digits share: cost 1000, salvage 100, life 3, period 1 give
                // 900*3*2/12 = 450.
                return (a.num(0) - a.num(1)) * (life - a.num(3) + 1) * 2 / (life * (life + 1));
            }
            case "TBILLEQ":
            case "TBILLPRICE":
            case "TBILLYIELD": {
                // Actual days from settlement to maturity, which must be 1 to 365.
                double dsm = ChronoUnit.DAYS.between(RowFunctions.date(a, 0), RowFunctions.date(a, 1));
                double x = a.num(2);
                if (dsm <= 0 || dsm > 365) {
                    return ErrorValue.of(12);
                }
                // x is the discount rate for TBILLEQ and TBILLPRICE and the price for TBILLYIELD;
                // discount 0.09 over 182 days prices at 100*(1 - 0.09*182/360) = 95.45.
                return name.equals("TBILLEQ") ? 365 * x / (360 - x * dsm)
                        : name.equals("TBILLPRICE") ? 100 * (1 - x * dsm / 360) : (100 - x) / x * 360 / dsm;
            }
            case "VDB": {
                double cost = a.num(0);
                double salvage = a.num(1);
                double life = a.num(2);
                double start = a.num(3);
                double end = a.num(4);
                double factor = a.num(5, 2);
                boolean noSwitch = a.bool(6, false);
                double sum = 0;
                double value = cost;
                for (int p = 0; p < Math.ceil(end); p++) {
                    // Declining balance, never taking the value below salvage; the straight line
                    // over the remaining life replaces it when larger unless argument 6 forbids
                    // the switch.
                    double dep = Math.min(value * factor / life, Math.max(0, value - salvage));
                    double sl = (value - salvage) / (life - p);
                    if (!noSwitch && sl > dep) {
                        dep = sl;
                    }
                    // The overlap of period [p, p+1] with [start, end], so start 0.5 takes half of
                    // period 0; value still drops by the full period's amount.
                    double part = Math.max(0, Math.min(end, p + 1) - Math.max(start, p));
                    sum += dep * part;
                    value -= dep;
                }
                return sum;
            }
            case "XIRR": {
                double[] v = a.nums(0);
                double[] d = a.nums(1);
                return solve(r -> npv(r, v, d), a.num(2, 0.1));
            }
            case "XNPV": return npv(a.num(0), a.nums(1), a.nums(2));
            default: return ErrorValue.of(11);
        }
    }

    /** The year fraction between the dates of arguments i and j by the basis of argument k. */
    private static double fraction(CallContext.Args a, int i, int j, int k) {
        // The basis is checked before the dates are read; failures are thrown, ending the whole
        // compute call.
        int basis = a.integer(k, 0);
        if (DateUtils.isOutOfRange(basis)) {
            throw new CallContext.Fail(12);
        }
        LocalDate s = RowFunctions.date(a, i);
        LocalDate e = RowFunctions.date(a, j);
        // Equal dates fail too, so a zero-length span never reaches yearFraction.
        if (!e.isAfter(s)) {
            throw new CallContext.Fail(12);
        }
        return RowFunctions.yearFraction(s, e, basis);
    }

    private static double fv(double rate, double nper, double pmt, double pv, int type) {
        if (rate == 0) {
            return -pv - pmt * nper;
        }
        // Payments and present value are signed cash flows; rate 0.1, 2 periods and payments of
        // -100 give 100*0.21/0.1 = 210.
        double g = Math.pow(1 + rate, nper);
        return -pv * g - pmt * (1 + rate * type) * (g - 1) / rate;
    }

    private static double pmt(double rate, double nper, double pv, double fv, int type) {
        if (rate == 0) {
            return -(pv + fv) / nper;
        }
        double g = Math.pow(1 + rate, nper);
        // The payment that makes pv*g + payments + fv zero: rate 0.1, 2 periods and pv 1000 give
        // -1210*0.1/0.21 = -576.19.
        return -(pv * g + fv) * rate / ((1 + rate * type) * (g - 1));
    }

    /** The interest part of payment per (1 the first). */
    private static double ipmt(double rate, double per, double nper, double pv, double fv, int type) {
        if (per < 1 || per > nper) {
            throw new CallContext.Fail(12);
        }
        double pmt = pmt(rate, nper, pv, fv, type);
        // With payments at the start the first payment comes before any interest accrues.
        if (type == 1 && per == 1) {
            return 0;
        }
        // fv of the balance after the payments before period per, so interest is rate times that
        // balance; rate 0.1, 2 periods, pv 1000, period 1 give -100, leaving -476.19 principal.
        double balance = fv(rate, type == 1 ? per - 2 : per - 1, pmt, pv, type);
        if (type == 1) {
            balance -= pmt;
        }
        return balance * rate;
    }

    private static double ddb(double cost, double salvage, double life, double period, double factor) {
        double value = cost;
        double dep = 0;
        // Periods are replayed from 1, and only whole ones: period 2.5 runs two steps and a period
        // below 1 returns 0.
        for (int p = 1; p <= period; p++) {
            dep = Math.min(value * factor / life, Math.max(0, value - salvage));
            value -= dep;
        }
        return dep;
    }

    /** The net present value of the values at the rate; at the dates (XNPV), else one a period from the first. */
    private static double npv(double rate, double[] v, double[] dates) {
        double sum = 0;
        for (int i = 0; i < v.length; i++) {
            // With dates the exponent is days since the first date over 365, so the first value is
            // undiscounted, unlike the NPV case where it is discounted one period.
            sum += v[i] / Math.pow(1 + rate, dates == null ? i : (dates[i] - dates[0]) / 365);
        }
        return sum;
    }

    /** The rate near the guess where f is 0 (#NUM! when none is found). */
    private static double solve(UnivariateFunction f, double guess) {
        // The lower end stays above -1 so that 1 + rate stays positive in every power.
        double lo = Math.max(-0.999999, guess - 0.5);
        double hi = guess + 0.5;
        // Widens up to 40 times while both ends share a sign; lo moves first, so hi grows by the
        // new width: -0.4 and 0.6 become -0.999999 and 2.199999.
        for (int k = 0; k < 40 && f.value(lo) * f.value(hi) > 0; k++) {
            lo = Math.max(-0.999999, lo - (hi - lo));
            hi += hi - lo;
        }
        try {
            // Without a sign change after widening the solver throws, which is turned into error
            // 12.
            return new BrentSolver(1e-12).solve(1000, f, lo, hi, guess);
        } catch (RuntimeException e) {
            throw new CallContext.Fail(12);
        }
    }

    /** The coupon date before (or on) the settlement, or after it, going back from the maturity. */
    private static LocalDate coupon(CallContext.Args a, int is, int im, int iff, boolean before) {
        LocalDate settlement = RowFunctions.date(a, is);
        LocalDate maturity = RowFunctions.date(a, im);
        int f = (int) a.num(iff);
        // Only frequencies 1, 2 and 4 pass, and maturity must fall after settlement.
        if (f != 1 && f != 2 && f != 4 || !maturity.isAfter(settlement)) {
            throw new CallContext.Fail(12);
        }
        int k = 1;
        while (couponDate(maturity, k, f).isAfter(settlement)) {
            k++;
        }
        // k counts back to the first date on or before settlement; k - 1 is the following date,
        // which is maturity itself when k is 1.
        return couponDate(maturity, before ? k : k - 1, f);
    }

    /** The coupon date k periods before the maturity (a maturity at a month's end keeps month ends). */
    private static LocalDate couponDate(LocalDate maturity, int k, int f) {
        // minusMonths clamps the day to the target month's length, so a date on the 31st lands on
        // the last day of a shorter month.
        LocalDate d = maturity.minusMonths((long) k * 12 / f);
        return maturity.getDayOfMonth() == maturity.lengthOfMonth() ? d.withDayOfMonth(d.lengthOfMonth()) : d;
    }

    private static int couponCount(CallContext.Args a, int is, int im, int iff) {
        LocalDate settlement = RowFunctions.date(a, is);
        LocalDate maturity = RowFunctions.date(a, im);
        int f = (int) a.num(iff);
        // Called only to validate frequency and order, throwing the same failure.
        coupon(a, is, im, iff, true);
        int k = 1;
        while (couponDate(maturity, k, f).isAfter(settlement)) {
            k++;
        }
        // k is the number of coupon dates after settlement up to maturity: a settlement just after
        // one coupon with maturity a year later at frequency 2 gives 2.
        return k;
    }

    /**
     * Days of the coupon period of the settlement (settlement, maturity, frequency, basis): which
     * 0 from its start to the settlement, 1 its length, 2 from the settlement to its end.
     */
    private static double couponDays(CallContext.Args a, int which) {
        int basis = a.integer(3, 0);
        int f = (int) a.num(2);
        LocalDate pcd = coupon(a, 0, 1, 2, true);
        LocalDate ncd = coupon(a, 0, 1, 2, false);
        LocalDate settlement = RowFunctions.date(a, 0);
        // Basis 1 uses the actual days between coupons, basis 3 365/f and the others 360/f; basis
        // 0 at frequency 2 gives 180.
        double length = basis == 1 ? ChronoUnit.DAYS.between(pcd, ncd) : basis == 3 ? 365.0 / f : 360.0 / f;
        // Bases 0 and 4 count 30/360 days, so the days to the next coupon are the period length
        // less these; other bases count actual days.
        double before = basis == 0 || basis == 4 ? RowFunctions.yearFraction(pcd, settlement, basis) * 360
                : ChronoUnit.DAYS.between(pcd, settlement);
        return which == 0 ? before : which == 1 ? length
                : basis == 0 || basis == 4 ? length - before : ChronoUnit.DAYS.between(settlement, ncd);
    }

    /**
     * A bond of 100 (settlement, maturity, rate, yield, frequency, basis at the argument places):
     * the present value of the redemption of 1 per 100, the Macaulay duration in periods, and the
     * present value of the coupons less the accrued interest.
     */
    private static double[] bond(CallContext.Args a, int is, int im, int ir, int iy, int iff, int ib) {
        return bondAt(a, a.num(iy), is, im, ir, iff, ib);
    }

    private static double[] bondAt(CallContext.Args a, double yld, int is, int im, int ir, int iff, int ib) {
        double rate = a.num(ir);
        double f = a.num(iff);
        // A four-argument Args of settlement, maturity, frequency and basis (0.0 when absent) so
        // the coupon helpers read positions 0 to 3.
        CallContext.Args c = new CallContext.Args(new Object[] {a.v[is], a.v[im], a.v[iff], a.has(ib) ? a.v[ib] : 0.0});
        int n = couponCount(c, 0, 1, 2);
        double e = couponDays(c, 1);
        double acc = couponDays(c, 0);
        // dsc is the fraction of a period from settlement to the next coupon; coupon k is
        // discounted k - 1 + dsc periods.
        double dsc = couponDays(c, 2) / e;
        double coupon = 100 * rate / f;
        double v = 1 + yld / f;
        double coupons = 0;
        double weighted = 0;
        double total = 0;
        for (int k = 1; k <= n; k++) {
            double pv = coupon / Math.pow(v, k - 1 + dsc);
            coupons += pv;
            weighted += pv * (k - 1 + dsc);
            total += pv;
        }
        // The redemption of 100 is discounted with the last coupon and adds only to the duration
        // weights, not to coupons.
        double red = 100 / Math.pow(v, n - 1 + dsc);
        weighted += red * (n - 1 + dsc);
        total += red;
        // weighted/total is the Macaulay duration in periods; coupon*acc/e is the accrued
        // interest.
        return new double[] {red, weighted / total, coupons - coupon * acc / e};
    }

    /**
     * ODDFPRICE(settlement, maturity, issue, first coupon, rate, yield, redemption, frequency,
     * basis) at the yield y: a first period of another length than the others.
     */
    private static double oddFirst(CallContext.Args a, double y) {
        double rate = a.num(4);
        double red = a.num(6);
        double f = a.num(7);
        int basis = a.integer(8, 0);
        LocalDate settlement = RowFunctions.date(a, 0);
        LocalDate issue = RowFunctions.date(a, 2);
        LocalDate first = RowFunctions.date(a, 3);
        // The first coupon date stands in as settlement, so couponCount counts the regular coupons
        // after it and the +1 adds the odd first coupon.
        CallContext.Args c = new CallContext.Args(new Object[] {a.v[3], a.v[1], a.v[7], (double) basis});
        int n = couponCount(c, 0, 1, 2) + 1;
        double dfc = RowFunctions.yearFraction(issue, first, basis) * f;
        double dsc = RowFunctions.yearFraction(settlement, first, basis) * f;
        double acc = RowFunctions.yearFraction(issue, settlement, basis) * f;
        double coupon = 100 * rate / f;
        double v = 1 + y / f;
        // The odd first coupon is prorated by dfc, the first period's length in periods, and
        // discounted dsc periods.
        double price = red / Math.pow(v, n - 1 + dsc) + coupon * dfc / Math.pow(v, dsc);
        for (int k = 2; k <= n; k++) {
            price += coupon / Math.pow(v, k - 1 + dsc);
        }
        return price - coupon * acc;
    }
}

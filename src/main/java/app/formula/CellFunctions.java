/*
 * Computes spreadsheet statistical functions and forwards a set of encoded aggregate calls.
 * evaluate turns the function id into a name through ValueUtil, reads the arguments from the
 * shared CallContext, and passes both to compute, whose switch returns a Double, a List for array
 * results, or an ErrorValue, which evaluate then stores back in the context. The helpers nonEmpty,
 * sample and pairs signal failure by throwing CallContext.Fail instead of returning, so that
 * exception can leave compute and evaluate from deep inside a case. The encodedCall methods do no
 * work themselves and hand a fixed code to SheetFunctions.aggregate.
 */
package app.formula;

import app.ss.util.ValueUtil;
import emo.doors.DocumentModel;
import emo.doors.value.ErrorValue;
import emo.system.AppContext;
import java.util.ArrayList;
import org.apache.commons.math3.distribution.BetaDistribution;
import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.distribution.HypergeometricDistribution;
import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.PascalDistribution;
import org.apache.commons.math3.distribution.PoissonDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.distribution.WeibullDistribution;
import org.apache.commons.math3.special.Gamma;
import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.correlation.Covariance;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.descriptive.moment.Kurtosis;
import org.apache.commons.math3.stat.descriptive.moment.Skewness;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;
import org.apache.commons.math3.stat.inference.TTest;
import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * The statistical functions, codes 500 to 599 (ValueUtil's table; the distributions and tests
 * are Apache Commons Math's), and the encoded calls of FunctionDispatcher.callByIndex codes 1 to
 * 4 and 6 to 10 (counta, average, max, min, count, stdev, stdevp, var, varp; see
 * SheetFunctions.aggregate).
 */
public class CellFunctions {
    /**
     * Holds the context evaluate reads arguments from and writes its result to; evaluate needs it
     * non-null, which the one-argument constructor provides.
     */
    CallContext ctx;

    public CellFunctions() {
    }

    public CellFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    /**
     * No exception is caught here, so a CallContext.Fail thrown by a helper, or an exception from
     * a Commons Math constructor given bad parameters, leaves before setResult runs and reaches
     * the caller.
     */
    public void evaluate(short id, ArrayList vec) {
        ctx.setResult(compute(ValueUtil.getFunctionName(id), ctx.arguments()));
    }

    /**
     * Dispatches on the upper-case function name; LARGE and SMALL call back into this method once
     * per element of an array k.
     */
    private static Object compute(String name, CallContext.Args a) {
        switch (name) {
            // Mean absolute deviation; for {1,2,6} the mean is 3, the deviations 2, 1 and 3 add to
            // 6, and 6 / 3 gives 2.
            case "AVEDEV": {
                double[] d = nonEmpty(a.all(false));
                double m = StatUtils.mean(d);
                double s = 0;
                for (double x : d) {
                    s += Math.abs(x - m);
                }
                return s / d.length;
            }
            case "AVERAGE": return StatUtils.mean(nonEmpty(a.all(false)));
            // Differs from AVERAGE only in passing true to all, the same flag every A-suffixed
            // function below passes.
            case "AVERAGEA": return StatUtils.mean(nonEmpty(a.all(true)));
            case "BETADIST": {
                // The optional bounds fall back to 0 and 1, so x is rescaled to the unit interval
                // first; x = 3 with bounds 2 and 4 becomes 0.5.
                double lo = a.num(3, 0);
                double hi = a.num(4, 1);
                return new BetaDistribution(a.num(1), a.num(2)).cumulativeProbability((a.num(0) - lo) / (hi - lo));
            }
            case "BETAINV": {
                double lo = a.num(3, 0);
                double hi = a.num(4, 1);
                // The inverse works on the unit interval, so its result is stretched back onto the
                // bounds: a unit value of 0.5 with bounds 2 and 4 gives 2 + 2 * 0.5 = 3.
                return lo + (hi - lo) * new BetaDistribution(a.num(1), a.num(2)).inverseCumulativeProbability(a.num(0));
            }
            case "BINOMDIST": {
                // The trial count and the success count are truncated by the int casts, so 2.9
                // trials count as 2.
                BinomialDistribution b = new BinomialDistribution((int) a.num(1), a.num(2));
                int k = (int) a.num(0);
                return a.bool(3, false) ? b.cumulativeProbability(k) : b.probability(k);
            }
            // Returns the right tail, one minus the cumulative probability, with the degrees of
            // freedom floored.
            case "CHIDIST": return 1 - new ChiSquaredDistribution(Math.floor(a.num(1))).cumulativeProbability(a.num(0));
            // Inverts the right tail, so p = 0.05 asks for the 95th percentile of the
            // distribution.
            case "CHIINV": return new ChiSquaredDistribution(Math.floor(a.num(1))).inverseCumulativeProbability(1 - a.num(0));
            case "CHITEST": {
                CallContext.AreaValues actual = a.area(0);
                CallContext.AreaValues expected = a.area(1);
                // Both areas must hold the same number of cells, or an error value is returned.
                if (actual.size() != expected.size()) {
                    return ErrorValue.of(9);
                }
                double stat = 0;
                for (int i = 0; i < actual.size(); i++) {
                    // Cells where either side is not a number add nothing to the statistic but
                    // still count toward the degrees of freedom below.
                    if (actual.get(i) instanceof Double && expected.get(i) instanceof Double) {
                        double e = (Double) expected.get(i);
                        double d = (Double) actual.get(i) - e;
                        stat += d * d / e;
                    }
                }
                // A two-dimensional area uses (rows - 1) * (cols - 1), so 2 by 3 gives 2; a single
                // row or column uses size - 1, so four cells give 3.
                int df = actual.rows > 1 && actual.cols > 1 ? (actual.rows - 1) * (actual.cols - 1) : actual.size() - 1;
                return 1 - new ChiSquaredDistribution(df).cumulativeProbability(stat);
            }
            case "CONFIDENCE":
                // z for 1 - alpha / 2 times sigma over the root of the floored size; alpha 0.05
                // gives z near 1.96, and with sigma 2 and size 16 the result is about 1.96 * 2 / 4
                // = 0.98.
                return new NormalDistribution().inverseCumulativeProbability(1 - a.num(0) / 2) * a.num(1) / Math.sqrt(Math.floor(a.num(2)));
            case "CORREL":
            case "PEARSON": {
                // Through pairs, only positions where both ranges hold a number enter the
                // correlation.
                double[][] p = pairs(a, 0, 1);
                return new PearsonsCorrelation().correlation(p[0], p[1]);
            }
            case "COUNT": {
                int n = 0;
                // A list argument counts only its Double elements; any other argument counts once
                // when present, not an error value, and convertible by toNumber.
                for (int i = 0; i < a.size(); i++) {
                    if (a.v[i] instanceof java.util.List) {
                        for (Object v : (java.util.List<?>) a.v[i]) {
                            n += v instanceof Double ? 1 : 0;
                        }
                    } else {
                        n += a.has(i) && !(a.v[i] instanceof ErrorValue) && CallContext.toNumber(a.v[i]) != null ? 1 : 0;
                    }
                }
                return (double) n;
            }
            case "COUNTA": {
                int n = 0;
                for (int i = 0; i < a.size(); i++) {
                    if (a.v[i] instanceof java.util.List) {
                        for (Object v : (java.util.List<?>) a.v[i]) {
                            // Inside a list, every element but null and the empty string counts,
                            // whatever its type, error values included.
                            n += v != null && !"".equals(v) ? 1 : 0;
                        }
                    } else {
                        n += a.has(i) ? 1 : 0;
                    }
                }
                return (double) n;
            }
            case "COVAR": {
                double[][] p = pairs(a, 0, 1);
                // The false flag turns off bias correction, so this is the population covariance
                // dividing by n: x {1,2,3} with y {2,4,6} gives (2 + 0 + 2) / 3 = 1.333.
                return new Covariance().covariance(p[0], p[1], false);
            }
            case "CRITBINOM": {
                BinomialDistribution b = new BinomialDistribution((int) a.num(0), a.num(1));
                double alpha = a.num(2);
                // Scans upward for the smallest k whose cumulative probability reaches alpha; with
                // 2 trials and p = 0.5 the cumulative values are 0.25, 0.75, 1, so alpha 0.5
                // yields 1.
                for (int k = 0; k <= b.getNumberOfTrials(); k++) {
                    if (b.cumulativeProbability(k) >= alpha) {
                        return (double) k;
                    }
                }
                // Reached only when no k up to the trial count reaches alpha, such as alpha above
                // 1.
                return ErrorValue.of(12);
            }
            case "DEVSQ": {
                double[] d = a.all(false);
                // Sample variance times n - 1 is the sum of squared deviations: {1,2,3} has
                // variance 1, giving 2; no numbers give 0.
                return d.length == 0 ? 0.0 : StatUtils.variance(d) * (d.length - 1);
            }
            case "EXPONDIST": {
                double x = a.num(0);
                double l = a.num(1);
                if (x < 0 || l <= 0) {
                    return ErrorValue.of(12);
                }
                // The fourth argument picks the cumulative form 1 - e^(-lambda x) over the density
                // lambda e^(-lambda x); lambda 1 at x 0 gives 0 and 1.
                return a.bool(2, false) ? 1 - Math.exp(-l * x) : l * Math.exp(-l * x);
            }
            case "FDIST": return 1 - new FDistribution(Math.floor(a.num(1)), Math.floor(a.num(2))).cumulativeProbability(a.num(0));
            case "FINV": return new FDistribution(Math.floor(a.num(1)), Math.floor(a.num(2))).inverseCumulativeProbability(1 - a.num(0));
            // The inverse hyperbolic tangent written out; 0.5 gives 0.5 * ln 3, about 0.549, and
            // FISHERINV's tanh maps it back.
            case "FISHER": return 0.5 * Math.log((1 + a.num(0)) / (1 - a.num(0)));
            case "FISHERINV": return Math.tanh(a.num(0));
            case "FORECAST": {
                // Known y come from the second argument and known x from the third; the line is
                // evaluated at the first.
                SimpleRegression r = regression(a, 1, 2);
                return r.predict(a.num(0));
            }
            case "FREQUENCY": {
                double[] data = a.nums(0);
                double[] bins = a.nums(1);
                // Sorting the bins lets each bucket be bounded by its neighbour; the list gets one
                // more count than there are bins.
                java.util.Arrays.sort(bins);
                java.util.List<Object> out = new java.util.ArrayList<>();
                for (int i = 0; i <= bins.length; i++) {
                    int n = 0;
                    for (double d : data) {
                        // Bucket i counts values in (bins[i - 1], bins[i]], the first bucket open
                        // below and the last open above; data {1,2,3,5} with bins {2,4} gives 2,
                        // 1, 1.
                        n += (i == bins.length || d <= bins[i]) && (i == 0 || d > bins[i - 1]) ? 1 : 0;
                    }
                    out.add((double) n);
                }
                return out;
            }
            case "FTEST": {
                double[] x = a.nums(0);
                double[] y = a.nums(1);
                if (x.length < 2 || y.length < 2) {
                    return ErrorValue.of(8);
                }
                // Ratio of the two sample variances, each of which needs at least two values,
                // checked just above.
                double f = StatUtils.variance(x) / StatUtils.variance(y);
                double p = new FDistribution(x.length - 1, y.length - 1).cumulativeProbability(f);
                // Two-sided p-value: twice the smaller of the two tails around the ratio.
                return 2 * Math.min(p, 1 - p);
            }
            case "GAMMADIST": {
                // The second argument is the shape and the third the scale.
                GammaDistribution g = new GammaDistribution(a.num(1), a.num(2));
                return a.bool(3, false) ? g.cumulativeProbability(a.num(0)) : g.density(a.num(0));
            }
            case "GAMMAINV": return new GammaDistribution(a.num(1), a.num(2)).inverseCumulativeProbability(a.num(0));
            // ln of the gamma function, defined here only for positive input; 4 gives ln 6.
            case "GAMMALN": return a.num(0) <= 0 ? (Object) ErrorValue.of(12) : (Object) Gamma.logGamma(a.num(0));
            // positive also rejects an empty list, so the geometric mean needs at least one number
            // and all of them above zero.
            case "GEOMEAN": return positive(a.all(false)) ? (Object) StatUtils.geometricMean(a.all(false)) : (Object) ErrorValue.of(12);
            case "GROWTH":
            case "TREND": {
                // GROWTH fits ln y against x and exponentiates each prediction; TREND fits y
                // itself.
                boolean log = name.equals("GROWTH");
                double[] y = a.nums(0);
                // Without known x the positions 1, 2, 3 ... stand in; y {2,4,6} then fits slope 2
                // and intercept 0 and TREND returns 2, 4, 6.
                double[] x = a.has(1) ? a.nums(1) : counting(y.length);
                SimpleRegression r = new SimpleRegression();
                // Only as many points as the shorter of the two arrays enter the fit.
                for (int i = 0; i < y.length && i < x.length; i++) {
                    r.addData(x[i], log ? Math.log(y[i]) : y[i]);
                }
                java.util.List<Object> out = new java.util.ArrayList<>();
                // Without new x, predictions are made at the known x.
                for (double nx : a.has(2) ? a.nums(2) : x) {
                    out.add(log ? Math.exp(r.predict(nx)) : r.predict(nx));
                }
                return out;
            }
            case "HARMEAN": {
                double[] d = nonEmpty(a.all(false));
                if (!positive(d)) {
                    return ErrorValue.of(12);
                }
                double s = 0;
                for (double x : d) {
                    s += 1 / x;
                }
                // n over the sum of reciprocals; {1,2,4} gives 3 / 1.75, about 1.714.
                return d.length / s;
            }
            case "HYPGEOMDIST":
                // The Commons Math order is population, successes in the population, sample size;
                // it takes the fourth, third and second arguments, and the first is the successes
                // in the sample.
                return new HypergeometricDistribution((int) a.num(3), (int) a.num(2), (int) a.num(1)).probability((int) a.num(0));
            // The first argument holds the known y and the second the known x, as for SLOPE, RSQ
            // and STEYX.
            case "INTERCEPT": return regression(a, 0, 1).getIntercept();
            // Commons Math returns the bias-corrected excess kurtosis, and NaN for fewer than four
            // values.
            case "KURT": return new Kurtosis().evaluate(a.all(false));
            case "LARGE":
            case "SMALL": {
                if (a.v.length > 1 && a.v[1] instanceof java.util.List && ((java.util.List<?>) a.v[1]).size() > 1) {
                    // an array of k ({1,2}) gives the value for each, as SUM(LARGE(A1:A9,{1,2})) adds them
                    java.util.List<Object> out = new java.util.ArrayList<>();
                    for (Object k : (java.util.List<?>) a.v[1]) {
                        // Each k is evaluated by a fresh two-argument Args of the same range and
                        // that single k, so it goes through the scalar path below.
                        out.add(compute(name, new CallContext.Args(new Object[] {a.v[0], k})));
                    }
                    return out;
                }
                double[] d = a.nums(0);
                // k is rounded up, so 1.2 acts as 2; in sorted {1,1,3,4,5} SMALL(2) is 1 and
                // LARGE(2) is d[3] = 4.
                int k = (int) Math.ceil(a.num(1));
                if (k < 1 || k > d.length) {
                    return ErrorValue.of(12);
                }
                java.util.Arrays.sort(d);
                return name.equals("SMALL") ? d[k - 1] : d[d.length - k];
            }
            case "LINEST":
            case "LOGEST": {
                boolean log = name.equals("LOGEST");
                double[] y = a.nums(0);
                double[] x = a.has(1) ? a.nums(1) : counting(y.length);
                // The third argument, true by default, decides whether the fitted line has an
                // intercept or is forced through the origin.
                SimpleRegression r = new SimpleRegression(a.bool(2, true));
                for (int i = 0; i < y.length && i < x.length; i++) {
                    r.addData(x[i], log ? Math.log(y[i]) : y[i]);
                }
                java.util.List<Object> out = new java.util.ArrayList<>();
                // The list holds slope then intercept; LOGEST exponentiates both into base and
                // constant, so y {2,4,8} over 1, 2, 3 fits ln y with slope ln 2 and intercept 0,
                // returning 2 and 1.
                out.add(log ? Math.exp(r.getSlope()) : r.getSlope());
                out.add(log ? Math.exp(r.getIntercept()) : r.getIntercept());
                return out;
            }
            // The mean and standard deviation describe ln x, so the normal quantile is
            // exponentiated.
            case "LOGINV": return Math.exp(new NormalDistribution(a.num(1), a.num(2)).inverseCumulativeProbability(a.num(0)));
            // The second and third arguments are the mean and standard deviation of ln x, given to
            // Commons Math as scale and shape.
            case "LOGNORMDIST": return new LogNormalDistribution(a.num(1), a.num(2)).cumulativeProbability(a.num(0));
            case "MAX":
            case "MAXA":
            case "MIN":
            case "MINA": {
                // A name ending in A picks the flag for all; no numbers give 0 rather than an
                // error.
                double[] d = a.all(name.endsWith("A"));
                return d.length == 0 ? 0.0 : name.startsWith("MAX") ? StatUtils.max(d) : StatUtils.min(d);
            }
            // Estimation type R_7 averages the two middle values for an even count: {1,2,3,4}
            // gives 2.5.
            case "MEDIAN": return new Percentile().withEstimationType(Percentile.EstimationType.R_7).evaluate(nonEmpty(a.all(false)), 50);
            case "MODE": {
                double[] d = a.all(false);
                double best = Double.NaN;
                // Starting at 1 means a value must occur at least twice; when all values differ
                // best stays NaN and an error value is returned.
                int most = 1;
                for (double x : d) {
                    int n = 0;
                    for (double y : d) {
                        n += x == y ? 1 : 0;
                    }
                    // The strict comparison keeps the first value reaching the highest count: in
                    // {1,2,2,3,3} both 2 and 3 occur twice and 2 wins.
                    if (n > most) {
                        most = n;
                        best = x;
                    }
                }
                return Double.isNaN(best) ? (Object) ErrorValue.of(9) : (Object) best;
            }
            // The first argument counts failures before the number of successes in the second,
            // each trial succeeding with the probability in the third.
            case "NEGBINOMDIST": return new PascalDistribution((int) a.num(1), a.num(2)).probability((int) a.num(0));
            case "NORMDIST": {
                NormalDistribution n = new NormalDistribution(a.num(1), a.num(2));
                return a.bool(3, false) ? n.cumulativeProbability(a.num(0)) : n.density(a.num(0));
            }
            case "NORMINV": return new NormalDistribution(a.num(1), a.num(2)).inverseCumulativeProbability(a.num(0));
            case "NORMSDIST": return new NormalDistribution().cumulativeProbability(a.num(0));
            case "NORMSINV": return new NormalDistribution().inverseCumulativeProbability(a.num(0));
            case "PERCENTILE":
            case "QUARTILE": {
                double[] d = nonEmpty(a.nums(0));
                // QUARTILE maps its floored quarter to a fraction, so 1 becomes 0.25; either way
                // the fraction must lie in 0 to 1.
                double k = name.equals("QUARTILE") ? Math.floor(a.num(1)) / 4 : a.num(1);
                if (k < 0 || k > 1) {
                    return ErrorValue.of(12);
                }
                java.util.Arrays.sort(d);
                // Linear interpolation at position (n - 1) * k of the sorted data: {1,2,3,4} with
                // k 0.25 gives h 0.75 and 1 + 0.75 * 1 = 1.75.
                double h = (d.length - 1) * k;
                int lo = (int) Math.floor(h);
                // At the last position there is no neighbour, so k = 1 returns the maximum.
                return lo + 1 < d.length ? d[lo] + (h - lo) * (d[lo + 1] - d[lo]) : d[lo];
            }
            case "PERCENTRANK": {
                double[] d = nonEmpty(a.nums(0));
                double x = a.num(1);
                java.util.Arrays.sort(d);
                // A value outside the range of the data gives an error value.
                if (x < d[0] || x > d[d.length - 1]) {
                    return ErrorValue.of(9);
                }
                double rank = 0;
                // The first equal element sets the rank, so duplicates take their lowest position.
                for (int i = 0; i < d.length; i++) {
                    if (d[i] == x) {
                        rank = (double) i / (d.length - 1);
                        break;
                    }
                    // Between two neighbours the position is interpolated: in {1,2,3,4,5}, 3.5
                    // sits at 2.5 of 4 steps, giving 0.625.
                    if (i + 1 < d.length && d[i] < x && x < d[i + 1]) {
                        rank = (i + (x - d[i]) / (d[i + 1] - d[i])) / (d.length - 1);
                        break;
                    }
                }
                // The third argument, 3 by default, sets the number of digits kept, and floor
                // truncates rather than rounds.
                double f = Math.pow(10, a.integer(2, 3));
                return Math.floor(rank * f) / f;
            }
            case "PERMUT": {
                int n = (int) a.num(0);
                int k = (int) a.num(1);
                if (n < k || k < 0) {
                    return ErrorValue.of(12);
                }
                double p = 1;
                // Multiplies n - k + 1 through n, so 5 and 2 give 4 * 5 = 20 and k = 0 leaves the
                // product at 1; the product is a double, so it stays finite past the int range.
                for (int i = n - k + 1; i <= n; i++) {
                    p *= i;
                }
                return p;
            }
            case "POISSON": {
                // The second argument is the mean; the first is truncated to a whole count.
                PoissonDistribution p = new PoissonDistribution(a.num(1));
                int x = (int) a.num(0);
                return a.bool(2, false) ? p.cumulativeProbability(x) : p.probability(x);
            }
            case "PROB": {
                double[][] p = pairs(a, 0, 1);
                double lo = a.num(2);
                // The upper limit defaults to the lower one, so with one limit only values equal
                // to it add their probability; x {1,2,3}, p {0.2,0.3,0.5} with limits 2 and 3 give
                // 0.8.
                double hi = a.num(3, lo);
                double s = 0;
                for (int i = 0; i < p[0].length; i++) {
                    s += p[0][i] >= lo && p[0][i] <= hi ? p[1][i] : 0;
                }
                return s;
            }
            case "RANK": {
                double x = a.num(0);
                boolean ascending = a.bool(2, false);
                int rank = 1;
                boolean found = false;
                for (double d : a.nums(1)) {
                    // Rank is one plus the count of values strictly beyond x in the chosen
                    // direction, so ties share a rank: in {5,3,3,1} descending, 3 ranks 2 and 1
                    // ranks 4.
                    rank += ascending ? (d < x ? 1 : 0) : (d > x ? 1 : 0);
                    found |= d == x;
                }
                // x must occur in the list itself, or an error value is returned.
                return found ? (Object) (double) rank : (Object) ErrorValue.of(9);
            }
            case "RSQ": return regression(a, 0, 1).getRSquare();
            // Commons Math returns the bias-corrected skewness, and NaN for fewer than three
            // values.
            case "SKEW": return new Skewness().evaluate(a.all(false));
            case "SLOPE": return regression(a, 0, 1).getSlope();
            // The standard deviation must be positive; the result is (x - mean) / deviation.
            case "STANDARDIZE": return a.num(2) <= 0 ? (Object) ErrorValue.of(12) : (Object) ((a.num(0) - a.num(1)) / a.num(2));
            // Through sample, fewer than two numbers throw a Fail instead of returning a variance.
            case "STDEV": return Math.sqrt(sample(a.all(false)));
            case "STDEVA": return Math.sqrt(sample(a.all(true)));
            // Population form divides by n, so a single number already gives a result of 0.
            case "STDEVP": return Math.sqrt(StatUtils.populationVariance(nonEmpty(a.all(false))));
            case "STDEVPA": return Math.sqrt(StatUtils.populationVariance(nonEmpty(a.all(true))));
            case "STEYX": {
                SimpleRegression r = regression(a, 0, 1);
                // Standard error of the fitted y: root of the squared residuals over n - 2.
                return Math.sqrt(r.getSumSquaredErrors() / (r.getN() - 2));
            }
            case "TDIST": {
                double x = a.num(0);
                int tails = (int) a.num(2);
                if (x < 0 || tails < 1 || tails > 2) {
                    return ErrorValue.of(12);
                }
                // x must be non-negative; the one-tailed right tail is doubled for two tails, so
                // 1.96 with many degrees of freedom and two tails is near 0.05.
                return tails * (1 - new TDistribution(Math.floor(a.num(1))).cumulativeProbability(x));
            }
            // Inverts the two-tailed probability, so p 0.05 asks for the quantile at 0.975.
            case "TINV": return new TDistribution(Math.floor(a.num(1))).inverseCumulativeProbability(1 - a.num(0) / 2);
            case "TRIMMEAN": {
                double[] d = nonEmpty(a.nums(0));
                double pct = a.num(1);
                if (pct < 0 || pct >= 1) {
                    return ErrorValue.of(12);
                }
                java.util.Arrays.sort(d);
                // Removes floor(n * pct / 2) values from each end of the sorted data: 10 values
                // with pct 0.25 drop 1 from each end and average the middle 8.
                int cut = (int) Math.floor(d.length * pct / 2);
                return StatUtils.mean(d, cut, d.length - 2 * cut);
            }
            case "TTEST": {
                double[] x = a.nums(0);
                double[] y = a.nums(1);
                int tails = (int) a.num(2);
                int type = (int) a.num(3);
                TTest t = new TTest();
                // Type 1 is paired, type 2 assumes equal variances, any other type uses the
                // unequal-variance test; each returns a two-sided p-value.
                double p = type == 1 ? t.pairedTTest(x, y) : type == 2 ? t.homoscedasticTTest(x, y) : t.tTest(x, y);
                // Any tails value other than 1 keeps the two-sided p-value.
                return tails == 1 ? p / 2 : p;
            }
            case "VAR": return sample(a.all(false));
            case "VARA": return sample(a.all(true));
            case "VARP": return StatUtils.populationVariance(nonEmpty(a.all(false)));
            case "VARPA": return StatUtils.populationVariance(nonEmpty(a.all(true)));
            case "WEIBULL": {
                // The second argument is the shape and the third the scale.
                WeibullDistribution w = new WeibullDistribution(a.num(1), a.num(2));
                return a.bool(3, false) ? w.cumulativeProbability(a.num(0)) : w.density(a.num(0));
            }
            case "ZTEST": {
                double[] d = nonEmpty(a.nums(0));
                // Without a known sigma the sample standard deviation of the data is used.
                double sigma = a.has(2) ? a.num(2) : Math.sqrt(StatUtils.variance(d));
                // Upper one-tailed p for the mean against the hypothesised value: mean 5, value 4,
                // sigma 2 and 16 numbers give z = 2 and about 0.0228.
                return 1 - new NormalDistribution().cumulativeProbability((StatUtils.mean(d) - a.num(1)) / (sigma / Math.sqrt(d.length)));
            }
            // Any name not handled above gives an error value.
            default: return ErrorValue.of(11);
        }
    }

    /** The numbers, or #DIV/0! when there are none. */
    private static double[] nonEmpty(double[] d) {
        if (d.length == 0) {
            throw new CallContext.Fail(8);
        }
        return d;
    }

    /** The sample variance, #DIV/0! for fewer than two numbers. */
    private static double sample(double[] d) {
        if (d.length < 2) {
            throw new CallContext.Fail(8);
        }
        return StatUtils.variance(d);
    }

    /**
     * True only when there is at least one number and every number is above zero.
     */
    private static boolean positive(double[] d) {
        for (double x : d) {
            if (x <= 0) {
                return false;
            }
        }
        return d.length > 0;
    }

    /** 1, 2, 3 ... n: the x values left out of TREND, GROWTH, LINEST and LOGEST. */
    private static double[] counting(int n) {
        double[] d = new double[n];
        for (int i = 0; i < n; i++) {
            d[i] = i + 1;
        }
        return d;
    }

    /**
     * The number pairs of two ranges of the same size at the places where both hold a number
     * (#N/A when the sizes differ, #DIV/0! when no pair is left).
     */
    private static double[][] pairs(CallContext.Args a, int i, int j) {
        java.util.List<Object> x = a.list(i);
        java.util.List<Object> y = a.list(j);
        if (x.size() != y.size()) {
            throw new CallContext.Fail(9);
        }
        java.util.List<Double> px = new java.util.ArrayList<>();
        java.util.List<Double> py = new java.util.ArrayList<>();
        for (int k = 0; k < x.size(); k++) {
            // An error value at any position is rethrown as the failure, even where the other
            // range holds no number there.
            if (x.get(k) instanceof ErrorValue || y.get(k) instanceof ErrorValue) {
                throw new CallContext.Fail((ErrorValue) (x.get(k) instanceof ErrorValue ? x.get(k) : y.get(k)));
            }
            // Pairs where either side is not a Double are skipped without error.
            if (x.get(k) instanceof Double && y.get(k) instanceof Double) {
                px.add((Double) x.get(k));
                py.add((Double) y.get(k));
            }
        }
        if (px.isEmpty()) {
            throw new CallContext.Fail(8);
        }
        return new double[][] {CallContext.Args.toArray(px), CallContext.Args.toArray(py)};
    }

    /** The least-squares line of the known y (argument iy) on the known x (argument ix). */
    private static SimpleRegression regression(CallContext.Args a, int iy, int ix) {
        double[][] p = pairs(a, iy, ix);
        SimpleRegression r = new SimpleRegression();
        for (int k = 0; k < p[0].length; k++) {
            // addData takes x first, so the second argument's values go first and the first
            // argument's values are the y.
            r.addData(p[1][k], p[0][k]);
        }
        return r;
    }

    /**
     * Forwards the encoded arguments with its fixed code; it differs from the eight below only in
     * taking a DocumentModel instead of an AppContext.
     */
    public Object encodedCallOne(DocumentModel dm, byte[][] ba) {
        return SheetFunctions.aggregate(1, ba);
    }

    public Object encodedCallTwo(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(2, ba);
    }

    public Object encodedCallThree(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(3, ba);
    }

    public Object encodedCallFour(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(4, ba);
    }

    public Object encodedCallSix(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(6, ba);
    }

    public Object encodedCallSeven(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(7, ba);
    }

    public Object encodedCallEight(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(8, ba);
    }

    public Object encodedCallNine(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(9, ba);
    }

    /**
     * Like the others, returns whatever SheetFunctions.aggregate produces for its code.
     */
    public Object encodedCallTen(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(10, ba);
    }
}

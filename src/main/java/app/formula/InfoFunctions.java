/*
 * Computes logical functions by name: evaluate resolves the id through ValueUtil and stores what
 * compute returns as the context's result. AND and OR fold every value of every argument, IF and
 * IFERROR pick one argument, and any unknown name gives error 11.
 */
package app.formula;

import app.ss.util.ValueUtil;
import emo.doors.value.ErrorValue;
import java.util.ArrayList;

/**
 * The logical functions, codes 790 to 799 (ValueUtil's table): AND, FALSE, IF, NOT, OR, TRUE and
 * IFERROR.
 */
public class InfoFunctions {
    CallContext ctx;

    public InfoFunctions() {
    }

    public InfoFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    public void evaluate(short id, ArrayList vec) {
        ctx.setResult(compute(ValueUtil.getFunctionName(id), ctx.arguments()));
    }

    private static Object compute(String name, CallContext.Args a) {
        switch (name) {
            case "AND":
            case "OR": {
                boolean and = name.equals("AND");
                boolean r = and;
                int n = 0;
                for (int i = 0; i < a.size(); i++) {
                    // A list argument is walked directly, and any other argument is read through
                    // list(i).
                    for (Object v : a.v[i] instanceof java.util.List ? (java.util.List<?>) a.v[i] : a.list(i)) {
                        if (v instanceof ErrorValue) {
                            return v;
                        }
                        // Text and empty values are skipped, and the first error value ends the
                        // call and is returned.
                        Double d = v instanceof String ? null : CallContext.toNumber(v);
                        if (d != null && v != null) {
                            r = and ? r && d != 0 : r || d != 0;
                            n++;
                        }
                    }
                }
                // When nothing is counted the result is error 7, so AND("a") fails.
                return n == 0 ? (Object) ErrorValue.of(7) : (Object) r;
            }
            case "FALSE": return Boolean.FALSE;
            case "TRUE": return Boolean.TRUE;
            case "IF": {
                int pick = a.num(0) != 0 ? 1 : 2;
                if (pick >= a.size()) {
                    // When the chosen branch was not given, the result is the condition itself:
                    // IF(0, 5) gives FALSE.
                    return pick == 1;
                }
                Object r = CallContext.single(a.v[pick]);
                // A branch that is passed but left empty gives 0.
                return r == CallContext.MISSING ? Double.valueOf(0) : CallContext.nullToZero(r);
            }
            case "NOT": return a.num(0) == 0;
            case "IFERROR": {
                Object v = a.size() > 0 ? CallContext.single(a.v[0]) : CallContext.MISSING;
                Object alt = a.size() > 1 ? CallContext.single(a.v[1]) : CallContext.MISSING;
                // An error with no fallback gives 0, and an empty first argument also gives 0.
                return v instanceof ErrorValue ? (alt == CallContext.MISSING ? Double.valueOf(0) : alt)
                        : v == CallContext.MISSING ? Double.valueOf(0) : CallContext.nullToZero(v);
            }
            default: return ErrorValue.of(11);
        }
    }
}

package app.constraint.dialog;

import app.calc.Recalculator;
import app.formula.FormulaCalculator;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

/**
 * Runs the Solver for a model and keeps the state of the solver: whether it is ready to run and
 * the slack of each constraint after a run.
 */
public class SolverRunner {

    /** The state of the solver. */
    public static final class Solver {
        private boolean ready = true;
        private double[] slackValues = new double[0];

        public boolean isReady() {
            return ready;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public double[] getSlackValues() {
            return slackValues.clone();
        }

        public void setSlackValues(double[] slack) {
            this.slackValues = slack == null ? new double[0] : slack.clone();
        }
    }

    public final Solver solver = new Solver();
    private final SolverModel model;
    private final ValidationPopup popup;

    public SolverRunner(SolverModel model, ValidationPopup popup) {
        this.model = model;
        this.popup = popup;
    }

    public SolverModel getModel() {
        return model;
    }

    public ValidationPopup getPopup() {
        return popup;
    }

    /** What {@link #run} gives: a solution was found and kept in the variable cells. */
    public static final int FOUND = 0;
    /** No values of the variable cells meet all the constraints. */
    public static final int INFEASIBLE = 1;
    /** The objective grows without limit. */
    public static final int UNBOUNDED = 2;
    /** The cells do not follow the linear model found by probing. */
    public static final int NOT_LINEAR = 3;
    /** The objective or a constraint cell holds no number (an error value or text). */
    public static final int ERROR_VALUE = 4;

    /**
     * Solves the model (checked by checkSettings and validateModel first): the engine keeps the
     * initial values, the solution goes into the variable cells and the slack of each constraint
     * cell is kept for the answer report. When no solution is found the initial values are put
     * back.
     *
     * <p>The model is taken as linear, as a linear solver requires: the sheet's formulas are
     * evaluated by the program, so the coefficients are found by probing, setting each variable
     * cell to 0 and 1 in turn (the others at 0), recalculating and reading the objective and
     * constraint cells; the differences are the coefficients. After the solve the cells are
     * recalculated and checked against that linear model. Integer and binary constraints make
     * integer variables; the non-negative option (bit 2) puts a lower bound of 0 on each variable.
     */
    public int run() {
        SolverModel m = model;
        SolverEngine engine = m.createEngine();
        SheetModel sheet = m.sheet;
        long[] keys = m.variableCellKeys;
        int n = keys.length;
        double[] initial = engine.getInitialValues();
        // the constraint cells, in list order and row-major within each range: the order in which
        // createReport reads the slack values
        List<int[]> cells = new ArrayList<>();
        for (int i = 0; i < m.constraintList.size(); i++) {
            CellRange range = ((ConstraintEntry) m.constraintList.get(i)).getRange();
            int item = 0;
            for (int row = range.getStartRow(); row <= Math.max(range.getEndRow(), range.getStartRow()); row++) {
                for (int col = range.getStartColumn(); col <= Math.max(range.getEndColumn(), range.getStartColumn()); col++) {
                    cells.add(new int[] {row, col, i, item++});
                }
            }
        }
        int c = cells.size();
        solver.setReady(false);
        try {
            // probe[0]: all variables 0; probe[j + 1]: variable j at 1. Item 0 is the objective,
            // item k + 1 the left side minus the right side of constraint cell k.
            double[][] probe = new double[n + 1][];
            for (int p = 0; p <= n; p++) {
                double[] x = new double[n];
                if (p > 0) {
                    x[p - 1] = 1.0;
                }
                put(x);
                probe[p] = measure(cells);
                for (double v : probe[p]) {
                    if (Double.isNaN(v)) {
                        put(initial);
                        return ERROR_VALUE;
                    }
                }
            }
            ExpressionsBasedModel lp = new ExpressionsBasedModel();
            Variable[] vars = new Variable[n];
            Map<Long, Integer> index = new HashMap<>();
            for (int j = 0; j < n; j++) {
                vars[j] = lp.addVariable("x" + j);
                if ((m.solverOptions & 2) != 0) {
                    vars[j].lower(0.0);
                }
                index.put(keys[j], j);
            }
            for (int[] cell : cells) {
                int type = ((ConstraintEntry) m.constraintList.get(cell[2])).getType();
                Integer j = index.get((long) cell[0] << 32 | cell[1]);
                if (type == 3 && j != null) {
                    vars[j].integer(true);
                } else if (type == 4 && j != null) {
                    vars[j].binary();
                }
            }
            double[] base = probe[0];
            Expression objective = lp.addExpression("objective");
            for (int j = 0; j < n; j++) {
                objective.set(vars[j], probe[j + 1][0] - base[0]);
            }
            if (m.targetMode == 2) {
                objective.level(m.targetValue - base[0]);
            } else {
                objective.weight(1.0);
            }
            for (int k = 0; k < c; k++) {
                int type = ((ConstraintEntry) m.constraintList.get(cells.get(k)[2])).getType();
                if (type > 2) {
                    continue;
                }
                Expression e = lp.addExpression("c" + k);
                boolean any = false;
                for (int j = 0; j < n; j++) {
                    double a = probe[j + 1][k + 1] - base[k + 1];
                    if (a != 0.0) {
                        e.set(vars[j], a);
                        any = true;
                    }
                }
                double g = base[k + 1];
                if (!any && (type == 0 && g > 1e-9 || type == 2 && g < -1e-9 || type == 1 && Math.abs(g) > 1e-9)) {
                    put(initial);
                    return INFEASIBLE;
                }
                if (type == 0 || type == 1) {
                    e.upper(-g);
                }
                if (type == 2 || type == 1) {
                    e.lower(-g);
                }
            }
            Optimisation.Result result = m.targetMode == 0 ? lp.maximise() : lp.minimise();
            Optimisation.State state = result.getState();
            if (state == Optimisation.State.UNBOUNDED) {
                put(initial);
                return UNBOUNDED;
            }
            if (!state.isFeasible()) {
                put(initial);
                return INFEASIBLE;
            }
            double[] x = new double[n];
            double predicted = base[0];
            for (int j = 0; j < n; j++) {
                x[j] = clean(result.doubleValue(j));
                predicted += (probe[j + 1][0] - base[0]) * x[j];
            }
            put(x);
            double[] now = measure(cells);
            for (int k = 0; k <= c; k++) {
                double want = base[k];
                for (int j = 0; j < n; j++) {
                    want += (probe[j + 1][k] - base[k]) * x[j];
                }
                if (Double.isNaN(now[k]) || Math.abs(now[k] - want) > 1e-6 * (1.0 + Math.abs(want))) {
                    put(initial);
                    return NOT_LINEAR;
                }
            }
            double[] slack = new double[c];
            for (int k = 0; k < c; k++) {
                int type = ((ConstraintEntry) m.constraintList.get(cells.get(k)[2])).getType();
                double g = now[k + 1];
                double s = type == 0 ? -g : type == 1 ? Math.abs(g) : type == 2 ? g : 0.0;
                slack[k] = Math.abs(s) < 1e-9 ? 0.0 : s;
            }
            solver.setSlackValues(slack);
            return FOUND;
        } finally {
            solver.setReady(true);
        }
    }

    /** Drops the solver's rounding noise: a value within 1e-9 of a whole number becomes it. */
    private static double clean(double v) {
        double r = Math.rint(v);
        return Math.abs(v - r) < 1e-9 ? r + 0.0 : v;
    }

    /** Puts values into the variable cells and recalculates the book. */
    void put(double[] values) {
        long[] keys = model.variableCellKeys;
        for (int j = 0; j < keys.length; j++) {
            model.sheet.setCellValue((int) (keys[j] >>> 32), (int) keys[j], Double.valueOf(values[j]));
        }
        Recalculator.recalcReset(model.sheetRef);
    }

    /** The objective, then left side minus right side of each constraint cell (NaN for no number). */
    private double[] measure(List<int[]> cells) {
        SolverModel m = model;
        double[] out = new double[cells.size() + 1];
        out[0] = number(m.sheet.getCellValue(m.objectiveRow, m.objectiveCol));
        ArrayList values = new ArrayList();
        int last = -1;
        for (int k = 0; k < cells.size(); k++) {
            int[] cell = cells.get(k);
            ConstraintEntry entry = (ConstraintEntry) m.constraintList.get(cell[2]);
            if (entry.getType() > 2) {
                continue;
            }
            if (cell[2] != last) {
                values.clear();
                FormulaCalculator.collectValues(entry.getValue(), m.sheet, m.baseRow, m.baseCol, values);
                last = cell[2];
            }
            Object right = values.size() == 1 ? values.get(0) : cell[3] < values.size() ? values.get(cell[3]) : null;
            out[k + 1] = number(m.sheet.getCellValue(cell[0], cell[1])) - number(right);
        }
        return out;
    }

    /** A cell's number: a formula's result, an empty cell 0, anything else NaN. */
    private static double number(Object v) {
        if (v instanceof Formula) {
            v = ((Formula) v).getValue();
        }
        if (v == null) {
            return 0.0;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        return Double.NaN;
    }
}

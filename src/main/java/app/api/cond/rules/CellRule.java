package app.api.cond.rules;

/**
 * A conditional-format rule of the format API: a rule on cell values (value comparisons and formulas). Every rule object of the sheet is a
 * {@link FormatRule}, which gives all rule kinds.
 */
public interface CellRule {
}

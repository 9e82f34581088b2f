package app.api.cond.rules;

/**
 * A conditional-format rule of the format API: a rule that draws a small chart in matching cells. Every rule object of the sheet is a
 * {@link FormatRule}, which gives all rule kinds.
 */
public interface ChartRule {
}

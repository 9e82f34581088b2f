package app.api.cond.rules;

/**
 * A conditional-format rule of the format API: a rule that formats shapes anchored in the range. Every rule object of the sheet is a
 * {@link FormatRule}, which gives all rule kinds.
 */
public interface ShapeRule {
}

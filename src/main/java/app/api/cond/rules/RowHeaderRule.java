package app.api.cond.rules;

/**
 * A conditional-format rule of the format API: a rule that marks the row headers of matching rows. Every rule object of the sheet is a
 * {@link FormatRule}, which gives all rule kinds.
 */
public interface RowHeaderRule {
}

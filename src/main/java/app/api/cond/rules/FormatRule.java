package app.api.cond.rules;

/**
 * Format rule.
 */
public class FormatRule {


}

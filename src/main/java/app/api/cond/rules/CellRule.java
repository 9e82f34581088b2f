package app.api.cond.rules;

/**
 * Cell rule.
 */
public class CellRule {


}

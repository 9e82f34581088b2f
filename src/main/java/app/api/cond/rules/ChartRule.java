package app.api.cond.rules;

/**
 * Chart rule.
 */
public class ChartRule {


}

package app.api.cond.rules;

/**
 * Row header rule.
 */
public class RowHeaderRule {


}

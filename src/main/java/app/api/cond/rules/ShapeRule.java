package app.api.cond.rules;

/**
 * Shape rule.
 */
public class ShapeRule {


}

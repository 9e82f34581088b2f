package app.api.cond.rules;

/**
 * Button rule.
 */
public class ButtonRule {


}

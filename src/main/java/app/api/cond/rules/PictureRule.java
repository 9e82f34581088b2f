package app.api.cond.rules;

/**
 * Picture rule.
 */
public class PictureRule {


}

package app.binding.expr;

/**
 * Expression.
 */
public class Expression {


}

package app.api.cond;

/**
 * Format rules.
 */
public interface FormatRules {


}

package app.api.cond;

/**
 * The factory of a sheet's conditional-format rules in the format API; the sheet's rule model
 * implements it with one create method per rule kind.
 */
public interface FormatRules {
}

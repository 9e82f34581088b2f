package app.sheet.ops;

/**
 * ValidationRule of the sheet (app.sheet.ops).
 */
public class ValidationRule {
    private String definition;

    public String getDefinition() {
        return definition;
    }
}

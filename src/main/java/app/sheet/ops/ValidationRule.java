package app.sheet.ops;

/**
 * ValidationRule of the sheet (app.sheet.ops).
 */
public class ValidationRule implements Cloneable {
    private String definition;

    public String getDefinition() {
        return definition;
    }

    public ValidationRule clone() {
        try {
            return (ValidationRule) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

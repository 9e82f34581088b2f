package app.sheet.ops;

import app.sheet.ops.validation.ValidationItem;

/**
 * ValidationRule of the sheet (app.sheet.ops): a validation of a sheet with the items (styled
 * entries) of its definition.
 */
public class ValidationRule implements Cloneable {
    private Definition definition = new Definition();

    /** The items of the rule's definition. */
    public static class Definition implements Cloneable {
        private ValidationItem[] items = new ValidationItem[0];

        public ValidationItem[] getItems() {
            return items;
        }

        public void setItems(ValidationItem[] items) {
            this.items = items == null ? new ValidationItem[0] : items;
        }
    }

    public Definition getDefinition() {
        return definition;
    }

    /** A copy of the rule whose definition and item array are its own. */
    @Override
    public Object clone() {
        try {
            ValidationRule copy = (ValidationRule) super.clone();
            copy.definition = new Definition();
            copy.definition.setItems(definition.items.clone());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

package engine.doc.attribute;

/**
 * Border settings of table cells: the border type, the default border and which part of the
 * selection (scope) the border applies to.
 */
public interface FillTask {

    /** 0 when no border type has been chosen yet. */
    int getBorderType();

    /** Sets the default border: single lines on all sides. */
    void applyDefaultBorder();

    /** Scope the border applies to, e.g. 2 for every cell of the range. */
    void setScope(int scope);

    /** Plain border settings held in fields. */
    class Border implements FillTask {
        /** Type of the default border, single lines. */
        public static final int SINGLE = 1;

        private int borderType;
        private int scope;

        public Border(int borderType) {
            this.borderType = borderType;
        }

        public int getBorderType() {
            return borderType;
        }

        public void applyDefaultBorder() {
            borderType = SINGLE;
        }

        public void setScope(int scope) {
            this.scope = scope;
        }

        public int getScope() {
            return scope;
        }
    }
}

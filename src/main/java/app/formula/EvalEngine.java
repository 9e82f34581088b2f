package app.formula;

/**
 * Class eval engine used by the sheet program.
 */
public class EvalEngine {
    public Object owner;
    public String resultText;

    public static Object formatValue(Object objectValue) {
        return null;
    }

    public void reset() {
    }
}

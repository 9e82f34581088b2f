package app.sheet.formula.parse.tokens;

/**
 * A name defined in another workbook (type 15).
 */
public class ExternNameToken extends NameToken {
    /** Index of the external book entry in the workbook's reference table. */
    public int externIndex;

    public ExternNameToken(int externIndex, short nameIndex) {
        super((short) 15, nameIndex);
        this.externIndex = externIndex;
    }
}

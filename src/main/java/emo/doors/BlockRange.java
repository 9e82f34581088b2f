package emo.doors;

/**
 * The block range of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class BlockRange extends CellArea implements Cloneable {
    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    private int t;
    private int l;
    private int b;
    private int r;

    /** The block from (a0, a1) to (a2, a3): start row, start column, end row, end column. */
    public BlockRange(int a0, int a1, int a2, int a3) {
        super(a0, a1, a2, a3);
        this.t = a0;
        this.l = a1;
        this.b = a2;
        this.r = a3;
        setBounds(a0, a1, a2, a3);
    }

    @Override
    public int getStartColumn() {
        return startCol;
    }

    @Override
    public int getEndColumn() {
        return endCol;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }


    public int getStartRow() {
        return startRow;
    }

    public int getStartCol() {
        return startCol;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndCol() {
        return endCol;
    }

    /** Sets the start row, start column, end row and end column. */
    public void setBounds(int n1, int n2, int n3, int n4) {
        startRow = n1;
        startCol = n2;
        endRow = n3;
        endCol = n4;
    }
}

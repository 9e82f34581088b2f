package emo.doors;

/**
 * The block range of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class BlockRange {
    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    private int t;
    private int l;
    private int b;
    private int r;

    public BlockRange(int a0, int a1, int a2, int a3) {
        this.t = a0;
        this.l = a1;
        this.b = a2;
        this.r = a3;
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

    public void setBounds(int n1, int n2, int n3, int n4) {
    }
}

package emo.interfaces.graphics;

/**
 * The i auto shape manager class as the scripting and drawing layers see it; it keeps the values
 * it is given.
 */
public class IAutoShapeManager {
    public int selectSize;
    public int selectComment;
    public int selectChart;
    public ObjectInfo objectInfo = new ObjectInfo();

    /** What the selected object is: its comment mediator, whether it is a chart sheet's chart or lies in a drawing canvas. */
    public static class ObjectInfo {
        private app.cell.comment.CellCommentMediator mediator;
        private boolean sheetChart;
        private boolean inCanvas;

        public void setMediator(app.cell.comment.CellCommentMediator mediator) {
            this.mediator = mediator;
        }

        public app.cell.comment.CellCommentMediator getMediator() {
            return mediator;
        }

        public boolean isSheetChart() {
            return sheetChart;
        }

        public void setSheetChart(boolean sheetChart) {
            this.sheetChart = sheetChart;
        }

        public boolean isInCANVAS() {
            return inCanvas;
        }

        public void setInCANVAS(boolean inCanvas) {
            this.inCanvas = inCanvas;
        }
    }
    public int selectEquation;
    public int selectTextArt;
    public int selectControl;
    public int selectPicture;
    public int selectBarCode;
    public int selectSeal;
    public int selectTextBox;
}

package app.cell.comment;

/**
 * View scroller.
 */
public class ViewScroller {


}

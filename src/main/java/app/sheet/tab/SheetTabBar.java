package app.sheet.tab;

import java.awt.Component;

/**
 * SheetTabBar of the sheet (app.sheet.tab).
 */
public class SheetTabBar extends Component {

}

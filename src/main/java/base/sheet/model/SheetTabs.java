package base.sheet.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The sheet tabs of a document window and the tab bar that shows them.
 */
public class SheetTabs {

    /** The bar of tabs; one tab per sheet id, one of them selected. */
    public static class TabBar {
        private final List<Integer> ids = new ArrayList<Integer>();
        private int selected = -1;

        public void addTab(int sheetId) {
            ids.add(sheetId);
        }

        public void removeTab(int sheetId) {
            ids.remove(Integer.valueOf(sheetId));
            if (selected == sheetId) {
                selected = -1;
            }
        }

        /** Selects the tab of the sheet with the given id. */
        public void select(int sheetId) {
            selected = sheetId;
        }

        public int getSelected() {
            return selected;
        }

        public int getTabCount() {
            return ids.size();
        }
    }

    private final TabBar tabBar = new TabBar();

    public TabBar getTabBar() {
        return tabBar;
    }
}

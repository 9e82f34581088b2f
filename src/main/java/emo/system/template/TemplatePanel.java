/*
 * Builds the template start page: a left sidebar with a banner link, either a sub-category list or
 * three template tabs, a ranking list and a start-up checkbox, and a right side with
 * new/open/upload buttons, an optional recent-files table and a paged grid of template cells or an
 * offline notice. loadTemplates asks TemplateManager for category names and the ranking, and
 * treats a null manager as offline. Once initialized, doLayout reads the parent's size and calls
 * layoutContent. On the first pass layoutContent creates the components; on later passes it only
 * moves them, then redraws the results through showResults and fillGrid. Selections, tab changes,
 * search and the paging controls all go through those two methods, which share currentItems,
 * currentPage, pageCount, rowCount and columnCount. Category -1 is integrated mode, where tab
 * order text, table, report maps to category numbers 1, 0, 2.
 */
package emo.system.template;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.equ.navigation.view.ScrollViewportUI;
import emo.system.ImageResources;
import emo.system.AppContext;
import emo.system.AppConstants;
import app.ss.link.BrowserUtil;
import app.doc.util.DateFormatUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import emo.system.DocumentEvent;

/**
 * Acts as its own listener for buttons, list selections, tab changes and keys, and implements
 * DocumentEvent so the host can send it events and queries; the listener methods decide what to do
 * by comparing the event source against the component fields.
 */
public class TemplatePanel extends EPanel implements ActionListener, ListSelectionListener, ChangeListener,KeyListener,DocumentEvent{

    private EPanel spacerPanel;              // 间隔面板
    private EPanel leftPanel, rightContent;         // 左侧模板列表容器, 右侧内容容器
    private JScrollPane leftScroll, rightScroll;            // 左右滚动容器
    private EPanel topPanel;                 // 内容之上的容器, 放打开新建按钮和最近使用列表
    /**
     * Package-visible; holds either the search bar, result area and paging footer or the offline
     * panel, laid out in its own coordinates starting at y 0 just below topAreaHeight.
     */
    EPanel bottomPanel;              // 内容之下的容器, 放显示标签, 翻页, 工具栏等等
    private int parentWidth, parentHeight;   // 父容器的宽度, 高度
    /**
     * Supplies the options, the recent-file list, the file actions and the status bar; assigned
     * once in the constructor.
     */
    AppContext host;               // 父框架

    private int leftWidth;                   // 左侧列表的宽度
    private int rightWidth;

    private EButton openButton, uploadButton, newIntegrationButton, newTextButton, newTableButton, newReportButton;  // 按钮: 打开, 上传, 新建
    private ETextField searchField;          // 搜索框
    private EButton searchButton;         // 搜索按钮

    /**
     * Created only in integrated mode (category -1); tab 0 holds text templates, tab 1 table
     * templates and tab 2 report templates, so tab index and category number differ for the first
     * two.
     */
    ETabbedPane tabs;                // 选项卡

    private TemplateTable templateTable;

    private DefaultTableModel tableModel;

    /**
     * Holds whatever TemplateManager.getInstance returned in loadTemplates; showResults calls it
     * without a null check, so results are only shown on paths reached while online or with loaded
     * names.
     */
    TemplateManager manager;               // 模板管理器
    private boolean online;                  // 联网标识

    /**
     * Sub-category names for single-type mode; entry i is row i of categoryList, so lookups index
     * this array with the list's selected index.
     */
    private String[] templateNames;          // 模板类型名称

    /**
     * Copied from AppContext.templateCategory in loadTemplates; -1 gives the tabbed integrated
     * layout with four new-document buttons, while 0, 1 and 2 give a single list and one new
     * button for table, text or report.
     */
    int category;                            // 模板类型编号

    private String[] tableTemplateNames, textTemplateNames, reportTemplateNames;      // 各类模板名称
    /**
     * Rebuilt by refreshRecentTable with one row per recent path as {name, directory, size, date},
     * then pushed into tableModel.
     */
    Object[][] rows;
    private int resultCount;                 // 模板结果数

    /**
     * Each list is created once in layoutSidebar with this panel as its selection listener; which
     * lists exist depends on category.
     */
    private TemplateList categoryList , tableList, textList, reportList;  // 页面上各种模板列表

    private EPanel resultContainer;          // 结果容器
    private int contentHeight;               // 内容的高度
    private EPanel searchBar;                // 显示"我的模板"的栏目

    private ELabel searchLabel;

    private JScrollPane resultScroll;        // 结果滚动容器

    private EPanel rankPanel;                // 排行榜显示的容器

    private TemplateList rankList;              // 排行榜列表

    private DefaultListModel rankModel;      // 排行榜列表模型

    private JScrollPane tableScroll, textScroll, reportScroll;  //模板类型列表的滚动

    private EPanel leftContent;              // 左侧上面一块的容器

    private EPanel categoryBar;              // 模板分类所在的容器

    private ELabel categoryLabel;            // 模板分类的标签

    private EPanel rankHeader;               // 排行榜上面的标题

    private ELabel rankLabel;                // 排行榜标签

    private EPanel buttonBar;                // 存放打开新建按钮的容器

    private EPanel recentHeader;             // 最近使用标签所在的容器

    private ELabel recentLabel;              // 最近使用标签

    private JScrollPane recentScroll;        // 模板最近使用列表

    private ELabel offlineIcon;              // 断网图标

    private EPanel offlinePanel;             // 断网内容容器

    private JScrollPane categoryScroll;      // 模板分类的滚动容器

    private ImagePanel bannerPanel;          // 商标图片

    private JScrollPane rankScroll;          // 排行榜的滚动容器

    private EMenuItem siteLink;            // 网站链接

    private EPanel resultFooter;             // 结果底下的栏目

    private ELabel countLabel;               // 结果总数标签

    private ELabel offlineTitle;             // 模板断网提示标签

    private ELabel offlineHint;

    private ELabel onlineLabel;

    private ELabel hintLine1;

    private ELabel hintLine2;

    private ELabel hintLine3;

    private EButton nextPageButton;          // 下一页按钮

    private EButton previousPageButton;      // 上一页按钮

    private EButton firstPageButton;

    private EButton lastPageButton;

    private EButton goButton;                // 跳转按钮

    private ETextField pageField;            // 页面

    /**
     * 1-based page shown in the grid; fillGrid resets it to 1 for each new result set and lowers
     * it to pageCount when it is too large, which gives 0 when there are no results.
     */
    private int currentPage = 1;             // 当前页码

    /**
     * Number of grid pages for the current results, computed in showResults; the paging buttons
     * and jumpToPage keep currentPage inside 1..pageCount.
     */
    private int pageCount = 0;               // 总页数

    private ELabel pageCountLabel;

    /**
     * The whole result set across all pages; paging moves the window into this array without
     * fetching again.
     */
    private TemplateItem[] currentItems;     // 当前结果

    private int columnCount;                 // 列数

    private int rowCount;                    // 行数

    /**
     * 168 when the recent-files table is shown and 53 otherwise; layoutContent sets it again from
     * tableMode on every pass.
     */
    private int topAreaHeight = 168;                // 顶部栏目的高度

    /**
     * Added to TemplateCell.cellWidth for the width of one column, and to the row height for the
     * vertical step between rows.
     */
    private final static int cellPadding = 25;               // 模板结果格子间的间距

    /**
     * Lower bound for the right content width, so a narrow window scrolls horizontally instead of
     * squeezing the grid.
     */
    private final static int minPanelWidth = 720;            // 面板最小宽度

    /**
     * Lower bound applied to parentHeight in layoutContent after the sidebar is laid out, so the
     * sidebar uses the real height while the right side uses at least 538.
     */
    private int minHeight = 538;

    /**
     * doLayout returns right after super.doLayout until this is true, so none of the lazily built
     * components exist before it is set.
     */
    boolean initialized;

    /**
     * Metrics of UIConstants.FONT, used to size buttons and labels from their text;
     * showOfflinePanel shadows the name with bold 16-point metrics for its headings.
     */
    private FontMetrics fontMetrics;

    /**
     * True while the grid shows search results; a relayout then reuses currentItems instead of
     * fetching the category's templates again.
     */
    private boolean searching;

    private ECheckBox showOnStartCheckBox;

    private EButton viewToggleButton;

    /**
     * Whether the recent-files table is shown above the results; read from the options here and
     * written back by the view toggle.
     */
    private boolean tableMode;

    public TemplatePanel(AppContext host) {

        fontMetrics = getFontMetrics(UIConstants.FONT);

        this.host = host;
        
        // Read before loadTemplates runs, so refreshRecentTable already knows whether to build the
        // table model.
        tableMode = host.getOptions().isRecentTableVisible();

    }

    /**
     * 布局面板上的内容
     */
    private void layoutContent() {

        // 如果左侧容器尚未建立, 则进行创建并初始化
        if (leftPanel == null) {

            // First pass only: the sidebar panel is wrapped in a scroll pane with a grey bottom
            // rule; later passes only resize the scroll pane.
            leftPanel = new EPanel();

            leftScroll = EBeanUtilities.getPane(leftPanel, 5);
            leftScroll.setViewportView(leftPanel);
            leftScroll.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(204, 204, 204)));

            add(leftScroll);

            leftPanel.setBounds(0, 0, leftWidth, parentHeight);

        }

        // Fixed sidebar width; the right side gets the rest of parentWidth, e.g. a parent 1200
        // wide leaves rightWidth 985.
        leftWidth = 215; // 左侧列表的宽度固定为 215

        leftScroll.setBounds(0, 0, leftWidth, parentHeight);

        // 布局左侧的内容
        layoutSidebar();

        // 编辑器右侧面板的长宽
        rightWidth = parentWidth - leftWidth;

        if (rightContent == null) {

            rightContent = new EPanel();

            rightContent.setOpaque(true);
            rightContent.setBackground(Color.WHITE);

            rightContent.setBorder(null);

            rightScroll = EBeanUtilities.getPane(rightContent, 5);

            rightScroll.setViewportView(rightContent);

            rightScroll.getViewport().setUI(new ScrollViewportUI()); // 设置 Viewport 的 UI

            // 设置滚动容器的滚动条
            rightScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            rightScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            rightScroll.setWheelScrollingEnabled(true);

            rightScroll.getHorizontalScrollBar().setUnitIncrement(50);
            rightScroll.getVerticalScrollBar().setUnitIncrement(30);

            // 设置边框
            rightScroll.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, new Color(204, 204, 204)));

            add(rightScroll);

        }


        // The scroll pane fills the real remaining area; only the content inside is raised to the
        // minimums below, so smaller windows get scrollbars instead of overlapping parts.
        rightScroll.setBounds(leftWidth, 0, rightWidth, parentHeight);


        // Example: a parent of 800x500 gives rightWidth 585, raised to 720, and height 538, so the
        // content asks for 700x535 and both scrollbars can appear.
        rightWidth = Math.max(minPanelWidth, rightWidth);
        parentHeight = Math.max(minHeight, parentHeight); // 右侧的长宽至少为 720 * 538
        rightContent.setPreferredSize(new Dimension(rightWidth - 20, parentHeight - 3)); // 设置内容容器的最小尺寸
        // Laying out the scroll pane now makes the vertical scrollbar's visibility match the new
        // preferred size before it is tested below.
        rightScroll.doLayout();

        if (rightScroll.getVerticalScrollBar().isVisible()) {

            rightWidth -= 20; // 垂直滚动条出现后, 内容区域的宽度需作相应的压缩

        }

        topAreaHeight = tableMode ? 168 : 53; // 内容上方栏目的高度

        // Height left for the bottom panel; showResults derives the result area and the footer
        // position from it, e.g. 600 - 168 = 432 with the recent table shown.
        contentHeight = parentHeight - topAreaHeight; // 内容的高度

        // 内容上方的容器
        if (topPanel == null) {

            topPanel = new EPanel();

            topPanel.setOpaque(true);
            topPanel.setBackground(Color.WHITE);
            topPanel.setBorder(null);

            // Created and placed at the top of the right content on the first pass; later passes
            // only update its bounds to the new width and mode height.
            EBeanUtilities.added(topPanel, rightContent, 0, 0, rightWidth, topAreaHeight);

        } else {
            topPanel.setBounds(0, 0 ,rightWidth , topAreaHeight);
        }

        if (bottomPanel == null) {

            bottomPanel = new EPanel();

            bottomPanel.setOpaque(true);
            bottomPanel.setBackground(Color.WHITE);

            EBeanUtilities.added(bottomPanel, rightContent, 0, topAreaHeight, rightWidth, parentHeight - topAreaHeight);

        } else {

            bottomPanel.setBounds(0, topAreaHeight, rightWidth, parentHeight - topAreaHeight);

        }

        // Needs topPanel and rightWidth from above; in table mode it also builds the recent-files
        // table inside topPanel.
        layoutButtons(); // 布局上方的按钮

        // 重新显示当前结果
        if(templateNames != null && templateNames.length > 0 && categoryList != null){

            // With nothing selected yet (index -1) the first sub-category is used, so a relayout
            // in single-type mode still shows a category.
            int index = categoryList.getSelectedIndex() >= 0 ? categoryList.getSelectedIndex() : 0;

            String tn = templateNames[index];

            // Passing the current search flag and items keeps search results on screen across a
            // resize; when not searching, showResults ignores the items and fetches the category
            // again.
            showResults(tn,category,searching,currentItems);

        }else if(online){

            if(tabs != null){

                // Integrated mode: tab 0 (text) becomes category 1 and tab 1 (table) becomes
                // category 0, while tab 2 stays 2; if the matching names or list are missing, tn
                // stays empty and the tab index is passed unchanged.
                int index = tabs.getSelectedIndex();

                String tn = "";

                // 选项卡序号转换为模板类型编号
                if(index == 0 && textTemplateNames != null && textTemplateNames.length > 0 && textList != null){

                    tn = textTemplateNames[textList.getSelectedIndex()];

                    index = 1;

                }else if(index == 1 && tableTemplateNames != null && tableTemplateNames.length > 0 && tableList != null){

                    tn = tableTemplateNames[tableList.getSelectedIndex()];

                    index = 0;

                }else if(index == 2 && reportTemplateNames != null && reportTemplateNames.length > 0 && reportList != null){

                    tn = reportTemplateNames[reportList.getSelectedIndex()];

                    index = 2;

                }

                showResults(tn,index,searching,currentItems);

            }

        }else{

            // There are neither category names nor a manager here, so the right side shows the
            // offline notice instead of a grid.
            showOfflinePanel();

        }
    }

    /**
     * 布局左侧面板的内容
     */
    private void layoutSidebar() {
        int margin = 5;
        // The top two thirds of the sidebar hold the banner and the categories, the rest the
        // ranking; e.g. height 600 gives dy 400, a 22-pixel ranking header, a 156-pixel ranking
        // list and a 22-pixel checkbox at the bottom.
        int dy = parentHeight - parentHeight / 3; // 调整左侧列表区域的高度

        if (leftContent == null) {

            leftContent = new EPanel();

            leftContent.setOpaque(true);
            leftContent.setBackground(Color.WHITE);

            leftContent.setBorder(null);

            EBeanUtilities.added(leftContent, leftPanel, 0, 0, leftWidth, dy);

        } else {

            leftContent.setBounds(0, 0, leftWidth, dy);

        }

        // 商标的面板, 宽度跟随左侧面板的宽度变化
        int by = 48;

        // The banner fills y 6 to 48 (by), and the category header or the tabs start right below
        // it at by.
        if (bannerPanel == null) {

            Image image = ImageResources.getImage(6001);
            bannerPanel = new ImagePanel(this, image);
            bannerPanel.setOpaque(true);
            bannerPanel.setBackground(Color.WHITE);
            bannerPanel.setBorder(null);

            EBeanUtilities.added(bannerPanel, leftContent, 0, 6, leftWidth, by - 6);
        } else {

            bannerPanel.setBounds(0, 6, leftWidth, by - 6);

        }

        // 网站链接
        if (siteLink == null) {

            // A menu item serves as a clickable link inside the banner; actionPerformed handles
            // its clicks and opens the address from AppConstants.getUrl(2), not the label text.
            siteLink = new EMenuItem("http://www.office-suite.example", null, 8421376, 68682112);
            siteLink.setToolTipText("http://www.office-suite.example");

            siteLink.setFont(UIConstants.FONT);
            siteLink.setForeground(Color.WHITE);
            siteLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            siteLink.addActionListener(this);
            siteLink.setFocusable(false);

            EBeanUtilities.added(siteLink, bannerPanel, margin, 0, leftWidth - margin, by - 15);
        } else {

            siteLink.setBounds(margin, 0, leftWidth - margin, by - 15);

        }

        int mw = leftWidth - margin; // 模板分类区域的宽度

        // categoryList is first added to categoryBar and then set as categoryScroll's viewport
        // view below; a Swing component has only one parent, so the scroll pane ends up holding
        // it.
        if(category != -1){ // 单一类型时显示模板分类列表

            // 模板分类的面板, 宽度和高度跟随左侧面板的变化而调整
            if (categoryBar == null) {

                categoryBar = new EPanel();

                categoryBar.setOpaque(true);
                EBeanUtilities.added(categoryBar, leftContent, 0, by, leftWidth, 22);

            } else {

                categoryBar.setBounds(0, by, leftWidth, 22);

            }

            if (categoryLabel == null) {

                categoryLabel = new ELabel("模板分类");
                categoryLabel.added(categoryBar, 10, 0); // 指定内容和位置

            } else {

                categoryLabel.setLocation(10, 0);

            }

            if (categoryList == null) { // 模板类型列表, 点击模板名称时显示该模板的所有结果

                // If loadTemplates ran offline, templateNames is still null and the list is
                // created without entries.
                if (templateNames == null) { // 还没有模板类型名称时, 创建空列表

                    categoryList = new TemplateList(this,mw, dy - 22);

                } else {

                    categoryList = new TemplateList(this, templateNames, mw, dy - 22, true);

                }

                categoryList.addListSelectionListener(this);

                categoryList.added(categoryBar,0,22);
            } else {

                categoryList.setLocation(0, 22);

            }

            if (categoryScroll == null) {

                categoryScroll = new JScrollPane();
                categoryScroll.setBorder(null);
                EBeanUtilities.added(categoryScroll, leftContent, 0, by + 22, leftWidth, dy - 22 - by);

            } else {

                categoryScroll.setBounds(0, by + 22, leftWidth, dy - 22 - by);

            }

            categoryScroll.setViewportView(categoryList);

        }else{

            // 集成模式下, 用选项卡显示各类模板
            if (tableScroll == null) {

                // The three tab scroll panes get a light grey viewport, so a short list shows grey
                // below its last item.
                tableScroll = new JScrollPane();
                Color bc = new Color(245, 245, 245);
                tableScroll.getViewport().setOpaque(true);
                tableScroll.getViewport().setBackground(bc);
            }

            if (textScroll == null) {

                textScroll = new JScrollPane();
                Color bc = new Color(245, 245, 245);
                textScroll.getViewport().setOpaque(true);
                textScroll.getViewport().setBackground(bc);


            }

            if(reportScroll == null){

                reportScroll = new JScrollPane();
                Color bc = new Color(245, 245, 245);
                reportScroll.getViewport().setOpaque(true);
                reportScroll.getViewport().setBackground(bc);

            }

            if(tableList == null){

                if(tableTemplateNames == null){

                    tableList = new TemplateList(this,mw, dy - 22);

                }else{

                    tableList = new TemplateList(this,tableTemplateNames, mw, dy - 22, false);

                }

                tableList.addListSelectionListener(this);
            }

            if(textList == null){

                if(textTemplateNames == null){

                    textList = new TemplateList(this,mw, dy - 22);

                }else{

                    textList = new TemplateList(this,textTemplateNames, mw, dy - 22, false);

                }

                textList.addListSelectionListener(this);

            }

            if(reportList == null){

                if(reportTemplateNames == null){

                    reportList = new TemplateList(this,mw,dy - 22);

                }else{

                    reportList = new TemplateList(this,reportTemplateNames,mw,dy - 22,false);

                }

                reportList.addListSelectionListener(this);

            }

            tableScroll.setViewportView(tableList);
            textScroll.setViewportView(textList);
            reportScroll.setViewportView(reportList);

            tableScroll.setBorder(null);
            textScroll.setBorder(null);
            reportScroll.setBorder(null);

            // The tabs are filled and set to index 0 before the change listener is attached, so
            // building them does not fire stateChanged and reload results.
            if(tabs == null){

                tabs = new ETabbedPane();
                tabs.addTab("文字模板", textScroll);
                tabs.addTab("表格模板", tableScroll);
                tabs.addTab("简报模板", reportScroll);

                tabs.setDoubleBuffered(true);
                tabs.setSelectedIndex(0);
                tabs.addChangeListener(this);

                tabs.setForeground(TemplateCell.textColor);

                EBeanUtilities.added(tabs, leftContent, 0, by, leftWidth + 1, dy - by);

            }else{

                tabs.setBounds(0,by,leftWidth + 1, dy - by);

            }

        }

        // 排行榜
        if (rankPanel == null) {

            // The ranking block starts at dy and stops 22 pixels above the bottom, which leaves
            // room for the start-up checkbox.
            rankPanel = new EPanel();
            rankPanel.setOpaque(true);
            rankPanel.setBorder(null);
            EBeanUtilities.added(rankPanel, leftPanel, 0, dy, leftWidth, parentHeight - dy - 22);
        } else {

            rankPanel.setBounds(0, dy, leftWidth, parentHeight - dy - 22);

        }

        // 排行榜上部的标题
        if (rankHeader == null) {

            Image image = ImageResources.getImage(6003);
            rankHeader = new ImagePanel(this, image);
            EBeanUtilities.added(rankHeader, rankPanel, 0, 0, leftWidth, 22);

        } else {

            rankHeader.setBounds(0, 0, leftWidth, 22);

        }

        // 设置排行榜标签
        if (rankLabel == null) {

            rankLabel = new ELabel("排行榜");
            rankLabel.added(rankHeader, 10, 0);

        } else {

            rankLabel.setLocation(10, 0);

        }

        // 创建排行榜的滚动容器
        if (rankScroll == null) {

            rankScroll = new JScrollPane();
            rankScroll.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(204, 204, 204)));

            EBeanUtilities.added(rankScroll, rankPanel, 0, 22, leftWidth, parentHeight - dy - 44);

        } else {

            rankScroll.setBounds(0, 22, leftWidth, parentHeight - dy - 44);

        }

        // 排行榜列表
        if (rankList == null) {

            // Built on whatever model rankModel holds at this point, so loadTemplates must have
            // created it before the first layout; fillRankList then changes that model's contents.
            rankList = new TemplateList(this,rankModel, leftWidth, parentHeight - dy - 22, false);
            // Ranking entries respond to mouse clicks through RankMouseListener rather than
            // selection events, and the selection is cleared on every pass so no entry stays
            // highlighted after a relayout.
            rankList.addMouseListener(new RankMouseListener(this));

        } else {

            rankList.setBounds(0, 0, leftWidth, parentHeight - dy - 44);

        }

        rankList.clearSelection();

        rankScroll.setViewportView(rankList);

        if (showOnStartCheckBox == null) {

            // The initial check state comes from the start-page option; actionPerformed writes
            // each toggle back to the options.
            showOnStartCheckBox = new ECheckBox("启动显示开始页", host.getOptions().isStartPageShown(), 'S');
            showOnStartCheckBox.addActionListener(this);
            EBeanUtilities.added(showOnStartCheckBox, leftPanel, 0, parentHeight - 22, leftWidth, 22);
        } else {

            showOnStartCheckBox.setBounds(0, parentHeight - 22, leftWidth, 22);

        }

    }

    /**
     * 布局打开, 新建等按钮
     */
    private void layoutButtons() {

        int margin = 5;
        int textWidth = fontMetrics.stringWidth("最近使用");
        // The recent header is the text width plus 39 pixels, and labelX centres the text in it;
        // e.g. text 48 wide gives width 87 and labelX 19.
        int width = textWidth + 23 + 16; // 最近使用标题的宽度, 之后用作按钮宽度
        int labelX = (width - textWidth) / 2;
        int y = 15;

        int height = 33;

        // 工具栏
        if (buttonBar == null) {

            buttonBar = new EPanel();
            buttonBar.setOpaque(true);
            buttonBar.setBackground(new Color(0x308adc));

            // buttonBar starts at x = width, just right of the recent header, and the buttons are
            // placed on it from x 0 to the right.
            EBeanUtilities.added(buttonBar, topPanel, width, y, rightWidth, height);

        } else {

            buttonBar.setBounds(width, y, rightWidth, height);

        }

        if (recentHeader == null) {

            Image image = ImageResources.getImage(6005);
            recentHeader = new ImagePanel(this, image);
            recentHeader.setOpaque(true);
            recentHeader.setBackground(Color.WHITE);

            EBeanUtilities.added(recentHeader, topPanel, 0, y, width, height + 5);

        } else {

            recentHeader.setBounds(0, y, width, height + 5);

        }

        if (recentLabel == null) {

            recentLabel = new ELabel("最近使用");
            recentLabel.setSize(width, 20);
            recentLabel.setForeground(Color.WHITE);
            recentLabel.added(recentHeader, labelX, margin + 3);

        } else {

            recentLabel.setLocation(labelX, margin + 3);

        }

        // Each new-document button takes its text width plus 23 for padding and 20 for the
        // 16-pixel icon; x advances by that width and each button's preferred width is 3 less,
        // which leaves a small gap between them.
        int x = 0;
        int labelLength = 20 + 3;
        int imageLable = 16 + 4;

        // Category -1 shows four new buttons (text, table, report, integrated), 0, 1 and 2 show
        // only the table, text or report button, and any other value shows none.
        switch (category){

            case -1:

                // 新建文字按钮
                width = fontMetrics.stringWidth("新建文字") + labelLength + imageLable;

                if (newTextButton == null) {

                    ImageIcon ni = ImageResources.getIcon(471);
                    newTextButton = new EButton("新建文字", ni);
                    newTextButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    newTextButton.setUI(new FlatButtonUI());
                    newTextButton.setPreferredSize(new Dimension(width - 3, height - 4));
                    newTextButton.addActionListener(this);

                    newTextButton.added(buttonBar, x, 2);

                } else {

                    newTextButton.setLocation(x, 2);

                }

                x = x + width;

                // 新建表格按钮
                width = fontMetrics.stringWidth("新建表格") + labelLength + imageLable;

                if(newTableButton == null){

                    ImageIcon ti = ImageResources.getIcon(467);
                    newTableButton = new EButton("新建表格",ti);
                    newTableButton.setUI(new FlatButtonUI());
                    newTableButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    newTableButton.setPreferredSize(new Dimension(width - 3, height - 4));
                    newTableButton.addActionListener(this);

                    newTableButton.added(buttonBar, x, 2);

                }else{

                    newTableButton.setLocation(x, 2);

                }

                x = x + width;

                // 新建简报按钮

                width = fontMetrics.stringWidth("新建简报") + labelLength + imageLable;

                if(newReportButton == null){

                    ImageIcon ri = ImageResources.getIcon(462);

                    newReportButton = new EButton("新建简报",ri);

                    newReportButton.setUI(new FlatButtonUI());

                    newReportButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

                    newReportButton.setPreferredSize(new Dimension(width - 3, height - 4));

                    newReportButton.addActionListener(this);

                    newReportButton.added(buttonBar, x, 2);

                }else{

                    newReportButton.setLocation(x, 2);

                }

                x = x + width;

                // 新建集成按钮

                width = fontMetrics.stringWidth("新建集成") + labelLength + imageLable;

                if (newIntegrationButton == null) {

                    ImageIcon si = ImageResources.getIcon(6002);
                    newIntegrationButton = new EButton("新建集成", si);
                    newIntegrationButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    newIntegrationButton.setUI(new FlatButtonUI());
                    newIntegrationButton.setPreferredSize(new Dimension(width - 3, height - 4));
                    newIntegrationButton.addActionListener(this);

                    newIntegrationButton.added(buttonBar, x, 2);

                } else {

                    newIntegrationButton.setLocation(x, 2);

                }

                x = x + width;

                break;

            case 0:

                width = fontMetrics.stringWidth("新建表格") + labelLength + imageLable;

                if(newTableButton == null){

                    ImageIcon ti = ImageResources.getIcon(467);
                    newTableButton = new EButton("新建表格",ti);
                    newTableButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    newTableButton.setUI(new FlatButtonUI());
                    newTableButton.setPreferredSize(new Dimension(width - 3, height - 4));
                    newTableButton.addActionListener(this);

                    newTableButton.added(buttonBar,x,2);

                }else{

                    newTableButton.setLocation(x,2);

                }

                x = x + width;

                break;

            case 1:

                width = fontMetrics.stringWidth("新建文字") + labelLength + imageLable;

                if (newTextButton == null) {

                    ImageIcon ni = ImageResources.getIcon(471);
                    newTextButton = new EButton("新建文字", ni);
                    newTextButton.setUI(new FlatButtonUI());
                    newTextButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    newTextButton.setPreferredSize(new Dimension(width - 3, height - 4));
                    newTextButton.addActionListener(this);

                    newTextButton.added(buttonBar, x, 2);

                } else {

                    newTextButton.setLocation(x, 2);

                }

                x = x + width;

                break;

            case 2:

                width = fontMetrics.stringWidth("新建简报") + labelLength + imageLable;

                if(newReportButton == null){

                    ImageIcon ri = ImageResources.getIcon(462);
                    newReportButton = new EButton("新建简报",ri);
                    newReportButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    newReportButton.setUI(new FlatButtonUI());
                    newReportButton.setPreferredSize(new Dimension(width - 3, height - 4));
                    newReportButton.addActionListener(this);

                    newReportButton.added(buttonBar, x, 2);

                }else{

                    newReportButton.setLocation(x, 2);

                }

                x = x + width;

                break;

            default:

                break;

        }

        // 打开按钮

        if (openButton == null) {

            // Placed after the last new button and sized with that button's width; in the default
            // case width is still the recent header's width.
            ImageIcon oi = ImageResources.getIcon(436);
            openButton = new EButton("　打开　", oi);
            openButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            openButton.setUI(new FlatButtonUI());
            openButton.setPreferredSize(new Dimension(width - 3, height - 4));
            openButton.addActionListener(this);

            openButton.added(buttonBar, x, 2);

        } else {

            openButton.setLocation(x, 2);

        }

        // 上传模板按钮
        if (uploadButton == null) {

            ImageIcon ui = ImageResources.getIcon(4519);
            uploadButton = new EButton("上传模板", ui);
            uploadButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            uploadButton.setUI(new FlatButtonUI());
            uploadButton.setPreferredSize(new Dimension(width - 3, height - 4));
            uploadButton.addActionListener(this);

            // Positioned from buttonBar's current width, two button widths plus 5 pixels in from
            // its right end, so it moves when the bar is resized.
            uploadButton.added(buttonBar, buttonBar.getWidth() - width - width - 5, 2);

        } else {

            uploadButton.setLocation(buttonBar.getWidth() - width - width - 5, 2);

        }

        Math.max(100, fontMetrics.stringWidth("本地"));
        int bw = Math.max(textWidth, fontMetrics.stringWidth("模板"));
        x = x - bw;


        // Only in table mode: the recent-files list fills topPanel below the buttons, 168 - 15 -
        // 33 - 5 = 115 pixels high.
        if (tableMode) {

            if (recentScroll == null) {

                recentScroll = new JScrollPane();

                recentScroll.getViewport().setOpaque(true);
                recentScroll.getViewport().setBackground(Color.WHITE);

                recentScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                recentScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                EBeanUtilities.added(recentScroll, topPanel, 5, y + height + 5, rightWidth - 6, topAreaHeight - y - height - 5);

            } else {

                recentScroll.setBounds(5, y + height + 5, rightWidth - 6, topAreaHeight - y - height - 5);

            }

            if(templateTable == null) {

                // tableModel comes from refreshRecentTable, which the view toggle calls before
                // doLayout, so the model exists when table mode is first switched on.
                templateTable = new TemplateTable(this, tableModel);

                templateTable.setRowHeight(22);
                templateTable.setShowGrid(false);

                recentScroll.setViewportView(templateTable);

            }

            // Minimum column widths are taken from rightWidth on every pass: name 1/4, directory
            // 1/3 + 20, size 1/10, date 1/6; e.g. rightWidth 800 gives 200, 286, 80 and 133.
            templateTable.getColumnModel().getColumn(0).setMinWidth(rightWidth / 4);
            templateTable.getColumnModel().getColumn(1).setMinWidth(rightWidth / 3 + 20);
            templateTable.getColumnModel().getColumn(2).setMinWidth(rightWidth / 10);
            templateTable.getColumnModel().getColumn(3).setMinWidth(rightWidth / 6);

            templateTable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            // A new right-aligned renderer for the size column keeps the KB values lined up.
            DefaultTableCellRenderer tableCellRenderer = new DefaultTableCellRenderer();
            tableCellRenderer.setHorizontalAlignment(JLabel.RIGHT);
            templateTable.getColumnModel().getColumn(2).setCellRenderer(tableCellRenderer);
            recentScroll.setBorder(null);

        }

    }

    /**
     * 布局模板结果显示的面板
     */
    final void showResults(String selectedTemplate, int template, boolean searchFlag, TemplateItem[] items) {

        // Records the search flag first; when browsing a category it also tells the manager which
        // category is current, while in search mode the manager's category is left as it was.
        searching = searchFlag;

        if (!searching) {

            manager.selectCategory(template);

        }

        // The search bar, view toggle, search box, result area, footer and paging controls are
        // created on the first call and only moved on later calls, all positioned from rightWidth
        // and contentHeight.
        if (searchBar == null) {

            Image image = ImageResources.getImage(6003);
            searchBar = new ImagePanel(this, image);
            searchBar.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(204, 204, 204)));

            EBeanUtilities.added(searchBar, bottomPanel, 0, 0, rightWidth, 24);

        } else {

            searchBar.setBounds(0, 0, rightWidth, 24);

        }

        // Search with items shows "搜索结果", search without items "无搜索结果"; otherwise the label reads
        // "网络未连接好" when offline and "我的模板" when online.
        String sl = searching ? (items != null ? "搜索结果" : "无搜索结果") : (!online ? "网络未连接好" : "我的模板");

        if (searchLabel == null) { // 搜索标签

            searchLabel = new ELabel(sl);

            searchLabel.setPreferredSize(new Dimension(100, 20));
            searchLabel.added(searchBar, 10, 1);

        } else {

            searchLabel.setText(sl);
            searchLabel.setLocation(10, 1);

        }

        if(viewToggleButton == null){

            viewToggleButton = new EButton();

            viewToggleButton.setBackground(Color.WHITE);
            viewToggleButton.setOpaque(true);
            viewToggleButton.setUI(new FlatButtonUI());
            viewToggleButton.addActionListener(this);

            // The toggle sits near the bar's middle; its icon is set again on every call so it
            // follows tableMode.
            EBeanUtilities.added(viewToggleButton,searchBar,rightWidth / 2 - 10,1,44,22);

        }else{

            viewToggleButton.setBounds(rightWidth / 2 - 10,1,44,22);

        }

        viewToggleButton.setIcon(ImageResources.getIcon(tableMode ? 3034 : 3027));

        int gap = 16;

        int bx = 20;

        // The search button is right-aligned, 16 pixels plus its 20-pixel slot from the right
        // edge, and the 160-pixel search field sits just left of it; e.g. rightWidth 800 gives the
        // button at 764 and the field at 604.
        int dx = rightWidth - bx - gap;

        if (searchButton == null) {

            ImageIcon s = ImageResources.getIcon(6006);
            searchButton = new EButton(s);
            searchButton.setUI(new FlatButtonUI());
            searchButton.setBackground(Color.WHITE);
            searchButton.setOpaque(true);
            searchButton.setPreferredSize(new Dimension(bx - 8, 20));
            searchButton.addActionListener(this);

            EBeanUtilities.added(searchButton, searchBar, dx, 1, bx + 2, 22);

        } else {

            searchButton.setBounds(dx, 1, bx + 2, 22);

        }

        int sx = 160;

        int bs = dx - sx;

        // 搜索框
        if (searchField == null) {

            searchField = new ETextField("", sx);
            searchField.addKeyListener(this);
            searchField.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

            searchField.added(searchBar, bs, 2);
        } else {

            searchField.setLocation(bs, 2);
        }

        // 显示结果区域
        if (resultScroll == null) {

            resultScroll = new JScrollPane();

            resultScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            resultScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            resultScroll.getViewport().setOpaque(true);
            resultScroll.getViewport().setBackground(Color.WHITE);

            resultScroll.getHorizontalScrollBar().setUnitIncrement(50);
            resultScroll.getVerticalScrollBar().setUnitIncrement(30);
        }

        int by = 28;

        // The result area starts 20 pixels in and 24 down, below the bar, and leaves 24 pixels for
        // the bar and 28 for the footer; e.g. contentHeight 432 gives 432 - 22 - 2 - 28 = 380.
        int rsw = rightWidth - 20;
        int rsh = contentHeight - 22 - 2 - by;
        EBeanUtilities.added(resultScroll, bottomPanel, 20, 24, rsw, rsh);

        if (resultContainer == null) {

            resultContainer = new EPanel();
            resultContainer.setOpaque(true);
            resultContainer.setBackground(Color.WHITE);

        } else {

            // Old cells are dropped before a new page is built, so reusing the container does not
            // stack pages.
            resultContainer.removeAll();
            resultContainer.clearReference();

        }

        resultScroll.setBorder(null);

        // 取对应类型的所有模板
        if (!searching) {

            // Only category browsing fetches from the manager; in search mode the caller's items
            // are shown as given, and null means no results.
            items = manager.getTemplates(selectedTemplate, template);

        }

        // 显示结果数目标签

        if (resultFooter == null) {

            resultFooter = new EPanel();
            resultFooter.setOpaque(true);
            resultFooter.setBackground(Color.WHITE);

            EBeanUtilities.added(resultFooter, bottomPanel, 0, contentHeight - by, rightWidth, by);

        } else {

            resultFooter.setBounds(0, contentHeight - by, rightWidth, by);

        }

        // The count covers all results, not just the visible page.
        resultCount = items != null ? items.length : 0;

        if (countLabel == null) {

            countLabel = new ELabel("共 " + resultCount + " " + "个");
            countLabel.setPreferredSize(new Dimension(70, 20));
            countLabel.setForeground(Color.DARK_GRAY);
            countLabel.added(resultFooter, rightWidth / 3, 0);

        } else {

            countLabel.setText("共 " + resultCount + " " + "个");
            countLabel.setLocation(rightWidth / 3, 0);

        }

        // The paging controls start 80 pixels right of the count label: four 23-pixel buttons, a
        // 60-pixel gap, the page-count label, the page field and GO.
        int posx = rightWidth / 3 + 80;

        // 回到第一页
        if (firstPageButton == null) {

            firstPageButton = new EButton(ImageResources.getIcon(237));

            firstPageButton.setBackground(Color.WHITE);
            firstPageButton.setUI(new FlatButtonUI());
            firstPageButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            firstPageButton.setPreferredSize(new Dimension(23, 23));

            firstPageButton.addActionListener(this);
            firstPageButton.added(resultFooter, posx, 0);

        } else {

            firstPageButton.setLocation(posx, 0);

        }

        posx = posx + 23;

        // 前一页
        if (previousPageButton == null) {

            previousPageButton = new EButton(ImageResources.getIcon(243));
            previousPageButton.setBackground(Color.WHITE);
            previousPageButton.setUI(new FlatButtonUI());
            previousPageButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            previousPageButton.setPreferredSize(new Dimension(23, 23));
            previousPageButton.addActionListener(this);
            previousPageButton.added(resultFooter, posx, 0);

        } else {

            previousPageButton.setLocation(posx, 0);
        }

        posx = posx + 23;

        // 下一页按钮
        if (nextPageButton == null) {

            nextPageButton = new EButton(ImageResources.getIcon(242));
            nextPageButton.setBackground(Color.WHITE);
            nextPageButton.setUI(new FlatButtonUI());
            nextPageButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            nextPageButton.setPreferredSize(new Dimension(23, 23));
            nextPageButton.addActionListener(this);
            nextPageButton.added(resultFooter, posx, 0);

        } else {

            nextPageButton.setLocation(posx, 0);

        }

        posx = posx + 23;

        // 最后一页按钮
        if (lastPageButton == null) {

            lastPageButton = new EButton(ImageResources.getIcon(238));
            lastPageButton.setBackground(Color.WHITE);
            lastPageButton.setUI(new FlatButtonUI());
            lastPageButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            lastPageButton.setPreferredSize(new Dimension(23, 23));
            lastPageButton.addActionListener(this);

            lastPageButton.added(resultFooter,posx,0);

        } else {

            lastPageButton.setLocation(posx, 0);

        }

        posx = posx + 60;

        // Width one column takes: the cell plus the padding between cells.
        int tgap = TemplateCell.cellWidth + cellPadding; // 每个结果格子占用的宽度

        // 计算实际列数
        columnCount = rightWidth / tgap > 0 ? rsw / tgap : 1;

        // 显示模式为 2 时每页 4 行, 否则 3 行
        rowCount = manager.getViewMode() == 2 ? 4 : 3;

        // Ceiling division by the page size: e.g. 25 results with 4 columns and 3 rows gives 25 /
        // 12 = 2 with 1 left over, so 3 pages; no results give 0 pages.
        pageCount = resultCount / (columnCount * rowCount);

        if ((resultCount - columnCount * rowCount * pageCount) > 0) {

            pageCount = pageCount + 1; // 多出几个单独也要算作一页

        }

        // The label width follows its text, so a page count with more digits still fits, and the
        // controls after it shift right.
        int w = fontMetrics.stringWidth("共 " + pageCount + " " + "页");

        if (pageCountLabel == null) {

            pageCountLabel = new ELabel("共 " + pageCount + " " + "页");
            pageCountLabel.setForeground(Color.DARK_GRAY);
            pageCountLabel.setSize(w + 16, 22);
            pageCountLabel.added(resultFooter, posx, 0);

        } else {

            pageCountLabel.setText("共 "+pageCount + " " + "页");
            pageCountLabel.setSize(w + 16, 22);
            pageCountLabel.setLocation(posx, 0);
        }

        posx = posx + w + 32;

        // 页数输入框, 以及前往按钮
        if (pageField == null) {

            pageField = new ETextField("", 40);
            pageField.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            pageField.setPreferredSize(new Dimension(40, 22));
            pageField.addKeyListener(this);
            pageField.setForeground(Color.DARK_GRAY);

            pageField.added(resultFooter, posx, 0);

        } else {

            pageField.setLocation(posx, 0);

        }

        // fillGrid below resets the page to 1 and rewrites this field, so the value set here is
        // only the page before that reset.
        pageField.setText("" + currentPage);

        posx = posx + 48;
        w = fontMetrics.stringWidth("GO");

        if (goButton == null) {

            goButton = new EButton("GO");
            goButton.setUI(new FlatButtonUI());
            goButton.setBackground(Color.WHITE);

            goButton.setForeground(Color.DARK_GRAY);
            goButton.setPreferredSize(new Dimension(w + 16, 22));
            goButton.addActionListener(this);
            goButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            goButton.added(resultFooter, posx, 0);

        } else {

            goButton.setLocation(posx, 0);

        }

        // Always passes a new result set, so every showResults call, including a relayout after a
        // resize, returns the grid to page 1.
        fillGrid(items, true);

        this.repaint();

    }

    /**
     * Builds the visible page of cells. With switchModel true the given items become currentItems
     * and the page resets to 1; with false (paging) the items argument is ignored and currentItems
     * is reused. Relies on rowCount, columnCount and pageCount set by showResults.
     */
    private void fillGrid(TemplateItem[] items, boolean switchModel) {

        if (switchModel) {

            currentItems = items;

            // 设置新结果时复位页码
            currentPage = 1;

            if (pageField != null) {

                pageField.setText("" + currentPage);

            }

        }

        // 计算结果数
        resultCount = currentItems != null ? currentItems.length : 0;

        resultContainer.removeAll();
        resultContainer.clearReference();

        // 当前页面大于页数时, 修正其值为页数
        if (currentPage > pageCount) {

            currentPage = pageCount;

        }

        if (resultCount > 0) {

            int pageSize = rowCount * columnCount;

            // 当前页面上的所有内容
            TemplateCell[][] cells = new TemplateCell[rowCount][columnCount];

            int startX = 10, startY = 10;
            // Index of the first item on this page, e.g. page 3 with 12 per page starts at item
            // 24.
            int start = (currentPage - 1) * pageSize;

            int gap = cellPadding;

            int tgap = TemplateCell.cellWidth + gap;
            // The width left over after the columns is split evenly and added to each column step,
            // so cells keep their width but spread out; e.g. rightWidth 900, step 200 and 4
            // columns give leftGap 65, leftDivide 16, xGap 216 and a cell width of 216 - 41 = 175,
            // the cell width itself.
            int leftGap = rightWidth - tgap * columnCount - startX - gap;

            int leftDivide = leftGap / columnCount; // 均分剩余宽度

            int newGap = gap + leftDivide;

            int xGap = tgap + leftDivide; // 每列的水平步长

            int yGap = TemplateCell.rowHeight(manager.getViewMode()) + gap;

            for (int i = 0; i < rowCount; i++) {

                int j = 0;

                // 显示当前页的所有结果
                while (j < columnCount && start < resultCount) {

                    cells[i][j] = new TemplateCell(host, currentItems[start], manager.getViewMode());

                    EBeanUtilities.added(cells[i][j], resultContainer, startX + (j * xGap), startY + (i * yGap), xGap - newGap, yGap - gap);

                    start = start + 1;

                    j = j + 1;

                }
            }

            // 显示当前页面的结果
            manager.setCells(cells);
        }

        // 更新到滚动容器中
        resultScroll.setViewportView(resultContainer);
        // 改变面板大小
        resultContainer.setPreferredSize(new Dimension(rightWidth, rowCount * (TemplateCell.rowHeight(manager.getViewMode()) + cellPadding)));
        // The preferred height set just above covers rowCount full rows even on a short last page,
        // so the scroll range stays the same from page to page; laying out now applies it at once.
        resultScroll.doLayout();
    }

    /**
     * Shown when there are neither category names nor a manager: it disables the tabs, reuses the
     * search bar with its label and view toggle, and centres a block of offline text with an icon
     * in offlinePanel.
     */
    private void showOfflinePanel() {

        if (tabs != null) {

            tabs.setEnabled(false);

        }

        if (searchBar == null) {

            Image image = ImageResources.getImage(6003);
            searchBar = new ImagePanel(this, image);
            searchBar.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(204, 204, 204)));

            EBeanUtilities.added(searchBar, bottomPanel, 0, 0, rightWidth, 22);

        } else {

            searchBar.setBounds(0, 0, rightWidth, 22);

        }

        String sl = searching ? "搜索结果" : (!online ? "网络未连接好" : "我的模板");
        if (searchLabel == null) {

            searchLabel = new ELabel(sl);
            searchLabel.added(searchBar, 10, 0);

        } else {

            searchLabel.setText(sl);
            searchLabel.setLocation(10, 0);

        }

        if (viewToggleButton == null) {

            viewToggleButton = new EButton();

            viewToggleButton.setBackground(Color.WHITE);
            viewToggleButton.setOpaque(true);
            viewToggleButton.setUI(new FlatButtonUI());
            viewToggleButton.addActionListener(this);

            EBeanUtilities.added(viewToggleButton, searchBar, rightWidth / 2 - 10, 1, 44, 22);

        } else {
            viewToggleButton.setBounds(rightWidth / 2 - 10, 1, 44, 22);
        }

        viewToggleButton.setIcon(ImageResources.getIcon(tableMode ? 3034 : 3027));

        if (offlinePanel == null) {

            offlinePanel = new EPanel();
            EBeanUtilities.added(offlinePanel, bottomPanel, 0, 0, rightWidth, 506);

        } else {

            offlinePanel.setBounds(0, 0, rightWidth, 506);

        }

        // Style 1 is Font.BOLD's value, so the two headings use bold 16-point text while the body
        // lines keep the panel font.
        int x, y, length, bold = 1, fontSize = 16, gap = 25;
        FontMetrics fontMetrics = getFontMetrics(new Font(UIConstants.FONT.getFontName(), bold, fontSize));
        // length is the widest of the six lines, with headings measured by the bold metrics and
        // body lines by the panel's normal metrics.
        length = Math.max(fontMetrics.stringWidth("您的网络可能出现问题了哦"),
                this.fontMetrics.stringWidth("快去检查下网络连接或请您稍后再试。"));

        length = Math.max(length, fontMetrics.stringWidth("网络正常时"));
        length = Math.max(length, this.fontMetrics.stringWidth("您可通过菜单栏“开始”，"));
        length = Math.max(length, this.fontMetrics.stringWidth("访问示例办公套件 海量、专业的在线模板。"));
        length = Math.max(length, this.fontMetrics.stringWidth("实现更松松便捷的办公方式！"));

        ImageIcon imageIcon = ImageResources.getIcon(6008);

        // x centres a block of half that width, e.g. rightWidth 800 and length 300 give x = 325; y
        // starts 50 pixels above the middle of the area below the 22-pixel bar.
        x = (rightWidth - length / 2) / 2;
        y = ((contentHeight - 22) / 2) - 50;

        if (offlineTitle == null) {

            offlineTitle = new ELabel("您的网络可能出现问题了哦");

            offlineTitle.setForeground(new Color(0x4971BA));
            offlineTitle.setFont(new Font(UIConstants.FONT.getFontName(), bold, fontSize));
            offlineTitle.setPreferredSize(new Dimension(rightWidth / 2, gap));

            offlineTitle.added(offlinePanel, x, y);

        } else {

            offlineTitle.setLocation(x, y);

        }

        // The lines below follow 25 pixels after the title, 40 before the second heading, then 25
        // and two steps of 20.
        y = y + gap;

        if (offlineHint == null) {

            offlineHint = new ELabel("快去检查下网络连接或请您稍后再试。");

            offlineHint.added(offlinePanel, x, y);

        } else {

            offlineHint.setLocation(x, y);

        }

        y = y + 40;

        if (onlineLabel == null) {

            onlineLabel = new ELabel("网络正常时");

            onlineLabel.setForeground(new Color(0x4971BA));
            onlineLabel.setFont(new Font(UIConstants.FONT.getFontName(), bold, fontSize));
            onlineLabel.setPreferredSize(new Dimension(rightWidth / 2, gap));

            onlineLabel.added(offlinePanel, x, y);

        } else {

            onlineLabel.setLocation(x, y);

        }

        if (offlineIcon == null) {

            offlineIcon = new ELabel(imageIcon);
            // The icon sits length/2 to the left of the text and is centred on the second
            // heading's line.
            offlineIcon.added(offlinePanel, x - length / 2, y - imageIcon.getIconHeight() / 2);

        } else {

            offlineIcon.setLocation(x - length / 2, y - imageIcon.getIconHeight() / 2);

        }

        y = y + gap;

        if (hintLine1 == null) {

            hintLine1 = new ELabel("您可通过菜单栏“开始”，");
            hintLine1.added(offlinePanel, x, y);

        } else {

            hintLine1.setLocation(x, y);

        }

        y = y + 20;

        if (hintLine2 == null) {

            hintLine2 = new ELabel("访问示例办公套件 海量、专业的在线模板。");
            hintLine2.added(offlinePanel, x, y);

        } else {

            hintLine2.setLocation(x, y);

        }

        y = y + 20;

        if (hintLine3 == null) {

            hintLine3 = new ELabel("实现更松松便捷的办公方式！");
            hintLine3.added(offlinePanel, x, y);

        } else {

            hintLine3.setLocation(x, y);
        }

    }

    /**
     * Runs Swing's layout, then, once initialized, takes the parent's current size and rebuilds
     * the whole page; without a parent the last known size is used. The view toggle also calls it
     * directly.
     */
    @Override
    public void doLayout() {

        super.doLayout();

        if (!initialized) {

            return;
        }

        if (getParent() != null) {

            parentWidth = getParent().getWidth();
            parentHeight = getParent().getHeight();

        }

        layoutContent();
        this.repaint();

    }


    /**
     * 获取模板信息
     */
    final void loadTemplates() {

        // 刷新最近使用的文档列表
        refreshRecentTable();

        // The recent table is refreshed first. A null manager marks the panel offline, leaves
        // every name array as it was and gives an empty ranking.
        category = AppContext.templateCategory;

        manager = TemplateManager.getInstance();

        // 获取模板管理器, 为空时表示未联网
        online = (manager != null);

        TemplateItem[] defaultResults = null;

        if (online) {

            // 单一类型模式
            if (category != -1) {

                // 取得该类型的模板分类名称
                templateNames = manager.getTypeNames(category);

                // 获取该类型的排行榜内容
                defaultResults = manager.getRanking(category);

                // 如果是集成模式, 则需要取得3种不同类型的模板
            } else {

                tableTemplateNames = manager.getTypeNames(0);
                textTemplateNames = manager.getTypeNames(1);
                reportTemplateNames = manager.getTypeNames(2);

                // Integrated mode opens on the text tab, so the first ranking shown is the one for
                // category 1.
                defaultResults = manager.getRanking(1);

            }
        }

        // 重置排行榜列表
        rankModel = new DefaultListModel();

        // 填入默认排行榜信息
        fillRankList(defaultResults);

    }

    /**
     * Does nothing unless tableMode is on; otherwise it rebuilds rows from the host's recent-file
     * paths and replaces tableModel's data with four blank-headed columns, and a null path list
     * gives an empty table.
     */
    public void refreshRecentTable(){

        if(!tableMode) return;

        String[] rf = host.getRecentFiles().getPaths(); // 取得最近使用的文档记录列表

        if(tableModel == null){

            tableModel = new DefaultTableModel();

        }

        if(rf != null){
            
            int length = rf.length;

            rows = new Object[length][4];

            String date;

            for(int i = 0;i < length;i++){

                File file = new File(rf[i]);

                date = "";

                // File.length() is 0 for missing files as well as empty ones, so both get an empty
                // date and, through formatFileSize, an empty size.
                if(file.length() != 0){


                    long ts = file.lastModified();

                    // The timestamp is shifted to local time, turned from milliseconds into
                    // fractional days and offset by 25569 days before formatting; e.g. ts
                    // 86,400,000 with zero offset gives 1.0 + 25569 = 25570.0.
                    double d = (ts + TimeZone.getDefault().getOffset(ts)) / (double)(1000 * 60 * 60 * 24) + 25569;

                    date = DateFormatUtil.format(d,"   yyyy-MM-dd HH:mm");

                }

                String dir = rf[i];

                int index;

                // ftp paths are split at '/', local ones at the platform separator; a separator
                // found only at index 0 leaves the whole path as the directory.
                if(dir.toLowerCase().startsWith("ftp://")){

                    index = dir.lastIndexOf("/");

                }else{

                    index = dir.lastIndexOf(File.separator);

                }

                if(index > 0){

                    dir = dir.substring(0,index);

                }

                String name = rf[i];

                // The name is taken after the last backslash or slash, whichever comes later, so
                // mixed separators work, e.g. "C:\docs/a.txt" gives "a.txt"; with no separator the
                // whole string is the name.
                int bi = name.lastIndexOf('\\');

                int fi = name.lastIndexOf('/');

                bi = bi < fi ? fi : bi;

                name = bi >= 0 ? name.substring(bi + 1) : name;

                rows[i] = new Object[] { name, dir, formatFileSize(file), date };

            }

        }else{

            rows = new Object[0][4];

        }

        tableModel.setDataVector(rows, new String[]{"", "", "", ""});

    }


    /**
     * 填充排行榜列表
     */
    private void fillRankList(TemplateItem[] items) {

        // Clears and refills the ranking model, one entry per item as name and key joined by ';',
        // e.g. name "Plan" and key "k1" give "Plan;k1"; null items leave the list empty.
        rankModel.clear();

        if (items != null) {

            int size = items.length;

            for (int i = 0; i < size; i++) {

                rankModel.addElement(new StringBuilder(String.valueOf(items[i].getName())).append(";").append(items[i].getKey()).toString());

            }

        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Decides by source component; the new-document buttons pass the category number (-1
        // integrated, 0 table, 1 text, 2 report) together with false as the first argument.
        Object source = e.getSource();

        // 打开文件
        if (source == openButton) {

            host.fileActions.openFile();

            // 新建按钮
        } else if(source == newIntegrationButton){

            host.fileActions.newDocument(false,-1);

        } else if (source == newTextButton) {  // 新建文字

            host.fileActions.newDocument(false, 1);

        }else if(source == newTableButton){  // 新建表格

            host.fileActions.newDocument(false,0);

        }else if(source == newReportButton){  // 新建简报

            host.fileActions.newDocument(false,2);

        } else if (source == searchButton) {

            // 搜索
            search();

        } else if (source == siteLink) {

            BrowserUtil.openUrl(host, AppConstants.getUrl(2));

        } else if (source == nextPageButton) {  // 下一页

            // Next and previous move only inside 1..pageCount and redraw the grid from
            // currentItems; first and last jump directly, and last with 0 pages sets page 0.
            if (currentPage < pageCount) {

                currentPage++;

                pageField.setText("" + currentPage);

                // 重新布局模板结果
                fillGrid(null, false);
            }

        } else if (source == previousPageButton) {  // 上一页

            // 不是第一页才前翻
            if (currentPage > 1) {

                currentPage--;

                pageField.setText("" + currentPage);

                // 重新布局当前的模板结果
                fillGrid(null, false);

            }

        } else if (source == firstPageButton) {  // 第一页

            currentPage = 1;
            pageField.setText("" + currentPage);

            // 重新布局模板结果
            fillGrid(null, false);

        } else if (source == lastPageButton) { // 最后一页

            currentPage = pageCount;
            pageField.setText("" + currentPage);

            fillGrid(null, false);

        } else if (source == goButton) {

            // 跳转
            jumpToPage();

        } else if(source == viewToggleButton){ // 切换显示模式

            // The new mode is saved to the options, the recent table is rebuilt so its model
            // exists, and the relayout switches the top area between 168 and 53 pixels.
            tableMode = !tableMode;

            host.getOptions().setRecentTableVisible(tableMode);

            refreshRecentTable(); // 刷新最新的文档记录

            doLayout(); // 重新布局模板界面

        } else if(source == showOnStartCheckBox){ // 设置启动是否需要显示

            host.getOptions().setStartPageShown(showOnStartCheckBox.isSelected());

        } else if(source == uploadButton){ // 上传模板

            BrowserUtil.openUrl(host, "http://www.office-suite.example/zypt/templates.jsp"); // 链接到网上用户中心上传模板

        }

    }

    @Override
    public void valueChanged(ListSelectionEvent e) {

        // Picking an entry loads that sub-category's templates and leaves search mode; the tab
        // lists map to categories 0 (table), 1 (text) and 2 (report).
        Object source = e.getSource();

        if (source == categoryList) { // 选中新模板分类项

            int index = categoryList.getSelectedIndex();

            // 加载某类模板
            showResults(templateNames[index], category, false, null);

        } else if (source == tableList){

            int index = tableList.getSelectedIndex();

            showResults(tableTemplateNames[index],0,false,null);

        } else if(source == textList){

            int index = textList.getSelectedIndex();

            showResults(textTemplateNames[index],1,false,null);

        } else if(source == reportList){

            int index = reportList.getSelectedIndex();

            showResults(reportTemplateNames[index],2,false,null);

        }

    }

    @Override
    public void stateChanged(ChangeEvent e) {

        // A tab switch shows the first sub-category of that tab and replaces the ranking with that
        // category's ranking; the list's own selection is not changed here.
        if (e.getSource() == tabs) {

            int index = tabs.getSelectedIndex();

            switch (index) {

                case 0:

                    showResults(textTemplateNames[0], 1, false, null);
                    fillRankList(manager.getRanking(1));

                    break;

                case 1:

                    showResults(tableTemplateNames[0], 0, false, null);
                    fillRankList(manager.getRanking(0));

                    break;

                case 2:

                    showResults(reportTemplateNames[0],2,false,null);
                    fillRankList(manager.getRanking(2));

                    break;

            }

        }

    }

    /**
     * 显示跳转到指定页面的模板结果
     */
    private void jumpToPage() {
        // Empty text, non-digit characters, values beyond int range and pages outside 1..pageCount
        // are ignored, and the page and the field text stay as they were.
        String content = pageField.getText();

        if (content == null || content.length() <= 0) {
            return;
        }

        char[] c = content.toCharArray();

        for (int i = 0; i < c.length; i++) {

            if (!Character.isDigit(c[i])) { // 输入的不是数字

                return;

            }
        }

        Integer temp;

        // Text made only of digits can still exceed the int range, e.g. 99999999999, and the catch
        // turns that into a silent return.
        try {
            temp = new Integer(content);
        } catch (NumberFormatException ex) {
            return;
        }

        int temp1 = temp.intValue();


        if (temp1 > 0 && temp1 <= pageCount) { // 确保不越界

            currentPage = temp1;

            // 重新布局模板结果
            fillGrid(null, false);
        }

    }

    /**
     * 通过关键字搜索结果
     */
    private void search() {

        int searchMode = 1; // 为 0 时在后台线程中搜索

        String text = searchField.getText();
        
        if (text == null || text.length() <= 0) {
            return;
        }
        
        if(searchMode == 0){
            
            Thread searchThread = new Thread(new SearchTask(this, text));
            
            searchThread.start();
            
        }else if(manager != null){
            
            // With a manager the search runs in place; results are shown in search mode under
            // category 1, and an empty or null result passes null, which the label reports as no
            // results.
            ArrayList results = manager.search(text);

            if(results != null && results.size() > 0){

                showResults(null, 1, true, (TemplateItem[])results.toArray(new TemplateItem[0]));

            }else{

                showResults(null,1,true,null);

            }

            
        }

    }
    
    /**
     * Sizes are whole kilobytes with grouping from the default locale: 1536 bytes gives "1 KB",
     * 500 bytes is raised to "1 KB", and 2,500,000 bytes gives "2,441 KB"; a null, missing or
     * empty file gives "".
     */
    final String formatFileSize(File f){
        
        if(f == null || f.length() == 0){
            
            return "";
            
        }
        
        long fi = f.length();
        
        double _file = 0.0;
        
        NumberFormat numberFormat = NumberFormat.getNumberInstance();

        numberFormat.setMaximumFractionDigits(3);

        _file = fi * 1.0 / (1024);
        
        _file = _file > 0 && _file < 1 ? 1 : _file;

        String name = String.valueOf(numberFormat.format((long)_file));
        
        return new StringBuilder(name).append(" KB").toString();
        
        
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    /**
     * Enter in the search box runs a search when it holds text, and Enter in the page field jumps
     * to that page; other keys and sources are ignored.
     */
    @Override
    public void keyPressed(KeyEvent e) {

        Object source = e.getSource();

        if (source == searchField) { // 搜索框

            int keycode = e.getKeyCode();

            if (keycode == KeyEvent.VK_ENTER) { // 搜索框中按下回车键

                if (searchField.getText() != null && searchField.getText().length() >= 1) {

                    search();

                }

                else {

                    return;

                }

            }

        } else if (source == pageField) { // 页数框

            int keycode = e.getKeyCode();

            if (keycode == KeyEvent.VK_ENTER) { // 按下回车

                jumpToPage();

            }

        }

    }

    @Override
    public void keyReleased(KeyEvent e) {

    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void handleEvent(int i, Object arg) {

        // The code is narrowed to short before matching: 14 shows the panel later on the event
        // thread through ShowPanelTask, and 29 installs the spacer panel as the host's status bar.
        switch ((short)i){

            case 14: // 显示模板主面板

                SwingUtilities.invokeLater(new ShowPanelTask(this));

                break;

            case 29:

                EPanel sp = getSpacerPanel();

                host.setStatusBar(sp);

                break;

        }
    }

    @Override
    public Object query(int i, Object arg) {

        // Code 1 returns the same spacer panel that handleEvent uses; any other code returns null.
        switch ((short)i){

            case 1: return getSpacerPanel();
            default: return null;

        }
    }

    /**
     * Created on first use with a preferred height of 20 and then shared, so the host always gets
     * the same instance.
     */
    private EPanel getSpacerPanel() {

        if(spacerPanel == null){

            spacerPanel = new EPanel(16);

            spacerPanel.setPreferredSize(new Dimension(0,20));

        }

        return spacerPanel;
    }

    @Override
    public void onVisibilityChanged(boolean b) {

    }
}

package app.help.viewer;

/**
 * 此类定义 pdf 阅读器的各级菜单帮助信息。
 * */
public interface ViewerMenuText extends ViewerDelimiters{
    /**
     * “pdf”帮助信息。
     * */
    public static final String pdfFileMenu="pdf"+OPEN_BRACKET+
                                            "打开 pdf 文件"      +SEPARATOR+
                                            "打印 pdf 文件"     +SEPARATOR+
                                            "关闭 pdf 文件"     +SEPARATOR+
                                            "关于示例 PDF 阅读器"+SEPARATOR+
                                            "切换到其他 pdf 文件窗口"+SEPARATOR+
                                            "通过书签定位到相关页查看"+SEPARATOR+
                                            "同时显示多个 pdf 文件窗口"+SEPARATOR+
                                            "选择查看的页"+SEPARATOR+
                                            "示例 PDF 阅读器用户界面"+SEPARATOR+
                                            CLOSE_BRACKET;
    /**
     * “打开”帮助信息。
     * */
    public static final String officeHelpMenu="打开"+OPEN_BRACKET+
                                                    "打开 pdf 文件"             +SEPARATOR+
                                                    "关闭 pdf 文件"             +SEPARATOR+
                                                    "关于示例 PDF 阅读器"       +SEPARATOR+
                                                    "关于示例办公 帮助系统"   +SEPARATOR+
                                                    "通过书签定位到相关页查看" +SEPARATOR+
                                                    "选择查看的页"+SEPARATOR+
                                                  CLOSE_BRACKET;

    /**
     * “打印”帮助信息。
     * */
    public static final String printMenu="打印"+OPEN_BRACKET+
                                            "打印 pdf 文件"+  SEPARATOR+
                                            "示例办公 的独特功能"+SEPARATOR+
                                            "示例软件最终用户许可协议" +SEPARATOR+
                                            CLOSE_BRACKET;
    /**
     * “关闭”帮助信息。
     * */
    public static final String closeMenu="关闭"+OPEN_BRACKET+
                                            "关闭 pdf 文件"+SEPARATOR+
                                             "退出示例 PDF 阅读器" +SEPARATOR+
                                             CLOSE_BRACKET;
    /**
     * “切换”帮助信息。
     * */
    public static final String switchMenu="切换"+OPEN_BRACKET+
                                             "切换到其他 pdf 文件窗口"+SEPARATOR+
                                             "通过书签定位到相关页查看"+SEPARATOR+
                                             CLOSE_BRACKET;
 
    /**
     * “全屏”帮助信息。
     * */
    public static final String fullScreenMenu="全屏"+OPEN_BRACKET+
    												"全屏显示文文件"+SEPARATOR+
    											  CLOSE_BRACKET;
    
    /**
     * “书签”帮助信息。
     * */
    public static final String bookmarkMenu="书签"+OPEN_BRACKET+
    												"通过书签定位到相关页查看"+SEPARATOR+
    											  CLOSE_BRACKET;

    /**
     * “缩放”帮助信息。
     * */
    public static final String zoomMenu="缩放"+OPEN_BRACKET+
    										"改变文件的荧屏倍率"+SEPARATOR+
    										CLOSE_BRACKET;

    /**
     * “阅读器”帮助信息。
     * */
    public static final String readerMenu="阅读器"+OPEN_BRACKET+
    										"打开 pdf 文件"+SEPARATOR+
    										"关于示例 PDF 阅读器"+SEPARATOR+
    										"启动示例 PDF 阅读器"+SEPARATOR+
    										"通过书签定位到相关页查看"+SEPARATOR+
    										"退出示例 PDF 阅读器"+SEPARATOR+
    										"示例 PDF 阅读器用户界面"+SEPARATOR+
    										CLOSE_BRACKET;

}

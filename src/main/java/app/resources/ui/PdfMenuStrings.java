package app.resources.ui;

/**
 * PDF reader keyword strings
 */
public interface PdfMenuStrings {

    // Each entry: a keyword followed by its related topics in brackets, separated by ';'
    String[] pdfMenuItems = new String[]{
        // index 0
        "pdf" + "[" +
            "\u6253\u5f00 pdf \u6587\u4ef6;" +              // "打开 pdf 文件;"
            "\u6253\u5370 pdf \u6587\u4ef6;" +              // "打印 pdf 文件;"
            "\u5173\u95ed pdf \u6587\u4ef6;" +             // "关闭 pdf 文件;"
            "\u5173\u4e8eSampleware PDF \u9605\u8bfb\u5668;" + // "关于Sampleware PDF 阅读器;"
            "\u5207\u6362\u5230\u5176\u4ed6 pdf \u6587\u4ef6\u7a97\u53e3;" + // "切换到其他 pdf 文件窗口;"
            "\u901a\u8fc7\u4e66\u7b7e\u5b9a\u4f4d\u5230\u76f8\u5173\u9875\u67e5\u770b;" + // "通过书签定位到相关页查看;"
            "\u540c\u65f6\u663e\u793a\u591a\u4e2a pdf \u6587\u4ef6\u7a97\u53e3;" + // "同时显示多个 pdf 文件窗口;"
            "\u9009\u62e9\u67e5\u770b\u7684\u9875;" +         // "选择查看的页;"
            "Sampleware PDF \u9605\u8bfb\u5668\u7528\u6237\u754c\u9762;" + // "Sampleware PDF 阅读器用户界面;"
        "]",
        // index 1
        "\u6253\u5f00" + "[" +               // "打开"
            "\u6253\u5f00 pdf \u6587\u4ef6;" +              // "打开 pdf 文件;"
            "\u5173\u95ed pdf \u6587\u4ef6;" +             // "关闭 pdf 文件;"
            "\u5173\u4e8eSampleware PDF \u9605\u8bfb\u5668;" + // "关于Sampleware PDF 阅读器;"
            "\u5173\u4e8eSampleware \u5e2e\u52a9\u7cfb\u7edf;" + // "关于Sampleware 帮助系统;"
            "\u901a\u8fc7\u4e66\u7b7e\u5b9a\u4f4d\u5230\u76f8\u5173\u9875\u67e5\u770b;" + // "通过书签定位到相关页查看;"
            "\u9009\u62e9\u67e5\u770b\u7684\u9875;" +         // "选择查看的页;"
        "]",
        // index 2
        "\u6253\u5370" + "[" +               // "打印"
            "\u6253\u5370 pdf \u6587\u4ef6;" +              // "打印 pdf 文件;"
            "Sampleware \u7684\u72ec\u7279\u529f\u80fd;" + // "Sampleware 的独特功能;"
            "Sampleware\u8f6f\u4ef6\u6700\u7ec8\u7528\u6237\u8bb8\u53ef\u534f\u8bae;" + // "Sampleware软件最终用户许可协议;"
        "]",
        // index 3
        "\u5173\u95ed" + "[" +               // "关闭"
            "\u5173\u95ed pdf \u6587\u4ef6;" +             // "关闭 pdf 文件;"
            "\u9000\u51faSampleware PDF \u9605\u8bfb\u5668;" + // "退出Sampleware PDF 阅读器;"
        "]",
        // index 4
        "\u5207\u6362" + "[" +               // "切换"
            "\u5207\u6362\u5230\u5176\u4ed6 pdf \u6587\u4ef6\u7a97\u53e3;" + // "切换到其他 pdf 文件窗口;"
            "\u901a\u8fc7\u4e66\u7b7e\u5b9a\u4f4d\u5230\u76f8\u5173\u9875\u67e5\u770b;" + // "通过书签定位到相关页查看;"
        "]",
        // index 5
        "\u5168\u5c4f" + "[" +               // "全屏"
            "\u5168\u5c4f\u663e\u793a\u6587\u6587\u4ef6;" +    // "全屏显示文文件;"
        "]",
        // index 6
        "\u4e66\u7b7e" + "[" +               // "书签"
            "\u901a\u8fc7\u4e66\u7b7e\u5b9a\u4f4d\u5230\u76f8\u5173\u9875\u67e5\u770b;" + // "通过书签定位到相关页查看;"
        "]",
        // index 7
        "\u7f29\u653e" + "[" +               // "缩放"
            "\u6539\u53d8\u6587\u4ef6\u7684\u8367\u5c4f\u500d\u7387;" + // "改变文件的荧屏倍率;"
        "]",
        // index 8
        "\u9605\u8bfb\u5668" + "[" +         // "阅读器"
            "\u6253\u5f00 pdf \u6587\u4ef6;" +              // "打开 pdf 文件;"
            "\u5173\u4e8eSampleware PDF \u9605\u8bfb\u5668;" + // "关于Sampleware PDF 阅读器;"
            "\u542f\u52a8Sampleware PDF \u9605\u8bfb\u5668;" + // "启动Sampleware PDF 阅读器;"
            "\u901a\u8fc7\u4e66\u7b7e\u5b9a\u4f4d\u5230\u76f8\u5173\u9875\u67e5\u770b;" + // "通过书签定位到相关页查看;"
            "\u9000\u51faSampleware PDF \u9605\u8bfb\u5668;" + // "退出Sampleware PDF 阅读器;"
            "Sampleware PDF \u9605\u8bfb\u5668\u7528\u6237\u754c\u9762;" + // "Sampleware PDF 阅读器用户界面;"
        "]"
    };
}

package app.help;

public interface Constants {

    /**
     * Each group is a title followed by bracketed entries, each ending with a semicolon; groups
     * run together with no separator between them.
     */
    String resourceText =
        "宏主题["+
        "插入用户窗体、模块或类模块;"+
        "导入用户窗体、模块或类模块;"+
        "导出用户窗体、模块或类模块;"+
        "打印用户窗体、模块或类模块;"+
        "在用户窗体中插入控件;"+
        "自定义控件;"+
        "建立或取消控件组;"+
        "排列控件;"+
        "调整控件尺寸;"+
        "编译或运行代码;"+
        "替换代码中的文本;"+
        "查找代码中的文本;"+
        "设置代码编辑格式;"+
        "设置快速信息的启动时间;"+
        "自定义字符串缩写;"+
        "保护工程;"+
        "查阅 API 信息;"+
        "创建类文件或接口文件;"+
        "生成并运行 jar 文件;"+
        "]"+
        "宏快捷键["+
        "宏编辑器全局快捷键;"+
        "工程资源管理器快捷键;"+
        "用户窗体快捷键;"+
        "代码编辑快捷键;"+
        "]"+
        "宏窗口["+
        "代码窗口;"+
        "对象窗口;"+
        "工程资源管理器;"+
        "属性窗口;"+
        "输出窗口;"+
        "工具箱;"+
        "对象浏览器;"+
        "]";
}

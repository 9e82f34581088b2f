package app.help.viewer;

/**
 * 此类定义了 pdf 阅读器帮助信息各段落之间的分隔符号。
 * */
public interface ViewerDelimiters {
    /**
     * 标识帮助信息各子字符串分隔符号。
     * */
    public static final char SEPARATOR=';';
     /**
     * 标识帮助信息各字段的开始符号。
     * */
    public static final char OPEN_BRACKET='[';
    /**
     * 标识帮助信息各字段的终止符号。
     * */
    public static final char CLOSE_BRACKET=']';
}

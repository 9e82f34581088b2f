package app.ui.text;

/**
 * 定义段落帮助信息字段内各段落之间的分隔符号。
 * */
public interface DelimiterSet4 {
    /**
     * 标识帮助信息字段各段落之间的分隔符号。
     * */
    public static final char SEPARATOR = ';';
    /**
     * 标识帮助信息字段各段落组的开始符号。
     * */
    public static final char OPEN_BRACKET = '[';
    /**
     * 标识帮助信息字段各段落组的终止符号。
     * */
    public static final char CLOSE_BRACKET = ']';
}

package app.excel.text;

/**
 * 定义帮助信息各段落之间的分隔符号。
 * */
public interface DelimiterSet1 {
    /**
     * 标识帮助信息各字段分隔符。
     * */
    public static final char SEPARATOR = ';';
    /**
     * 标识帮助信息所在组的开始符号。
     * */
    public static final char OPEN_BRACKET = '[';
    /**
     * 标识帮助信息所在组的终止符号。
     * */
    public static final char CLOSE_BRACKET = ']';
}

package app.help.delimiters.set3;

/**
 * 定义帮助信息各段落之间的分隔符号。
 * */
public interface DelimiterSet3 {
    /**
     * 标识帮助信息各段落分隔符。
     * */
    public static final char SEPARATOR = ';';
    /**
     * 标识帮助信息各段落组的开始符号。
     * */
    public static final char OPEN_BRACKET = '[';
    /**
     * 标识帮助信息各段落组的终止符号。
     * */
    public static final char CLOSE_BRACKET = ']';
}

package app.ui.labels3;

/**
 * 定义帮助信息各段落之间的分隔符号。
 * */
public interface DelimiterSet6 {
    /**
     * 标识帮助信息各个段落之间的分隔符号。
     * */
    public static final char SEPARATOR = ';';
    /**
     * 标识帮助信息各段落的开始位置符号。
     * */
    public static final char OPEN_BRACKET = '[';
    /**
     * 标识帮助信息各段落的终止位置符号。
     * */
    public static final char CLOSE_BRACKET = ']';
}

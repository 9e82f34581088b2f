package app.help.delimiters.set8;

/**
 * 定义菜单数据中各段落之间的分隔符号。
 * */
public interface DelimiterSet8 {
    /**
     * 标识帮助信息的段落分隔符号。
     * */
    public static final char SEPARATOR = ';';
    /**
     * 标识帮助信息的段落开始符号。
     * */
    public static final char OPEN_BRACKET = '[';
    /**
     * 标识帮助信息的段落结束符号。
     * */
    public static final char CLOSE_BRACKET = ']';
}

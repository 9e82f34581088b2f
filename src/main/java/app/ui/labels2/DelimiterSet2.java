package app.ui.labels2;

/**
 * 定义帮助信息各段落之间的分隔符号。
 * */
public interface DelimiterSet2 {
	/**
	 * 标识菜单中各段落之间的分隔符号。
	 * */
    public static final char SEPARATOR = ';';
    /**
	 * 标识菜单子项字段的开始符号。
	 * */
    public static final char OPEN_BRACKET = '[';
    /**
	 * 标识菜单子项字段的终止符号。
	 * */
    public static final char CLOSE_BRACKET = ']';
}

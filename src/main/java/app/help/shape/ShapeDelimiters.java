package app.help.shape;

/**
 * 定义“自选图形”帮助信息各段落之间的分隔符号。
 * */
public interface ShapeDelimiters {
   /**
    * 标识帮助信息各段落之间的分隔符号。
    * */
    public static final char SEPARATOR=';';
	/**
    * 标识帮助信息各段落的开始符号。
	 * */
    public static final char OPEN_BRACKET='[';
	/**
    * 标识帮助信息各段落的终止符号。
	 * */
    public static final char CLOSE_BRACKET=']';
}

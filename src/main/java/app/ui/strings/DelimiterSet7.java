package app.ui.strings;

/**
 * 定义菜单帮助各级菜单数据各段落之间的分隔符号。
 * */
public interface DelimiterSet7 {
   /**
    * 分隔各段帮助信息。
    * */
    public static final char SEPARATOR=';';
    
   /**
    * 标识帮助信息的开始位置。
    * */
    public static final char OPEN_BRACKET='[';
    
   /**
    * 标识帮助信息的结束位置。
    * */
    public static final char CLOSE_BRACKET=']';

}

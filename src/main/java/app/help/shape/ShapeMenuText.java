package app.help.shape;

/**
 * 定义“自选图形”帮助信息的各级菜单。
 * */
public interface ShapeMenuText extends ShapeDelimiters {
  /**
    * “自选图形”菜单的帮助信息。
    * */
    public static final String shapeMenu=   "自选图形"+OPEN_BRACKET+
                                                    "插入自选图形"                                                                 +SEPARATOR+
                                                    "处理图形对象的工具"                                                     +SEPARATOR+
                                                    "打开或关闭绘图画布"                                                    +SEPARATOR+
                                                    "调整文本框的大小使其适应文本"                                     +SEPARATOR+
                                                    "调整自选图形或文本框中文本的边距"                              +SEPARATOR+
                                                    "改变导管内径"                                                                 +SEPARATOR+
                                                    "改变自选图形的形状"                                                     +SEPARATOR+
                                                    "更改备注页"                                                                        +SEPARATOR+
                                                    "更改图形对象中的文字方向"                                           +SEPARATOR+
                                                    "关于备注"                                                                        +SEPARATOR+
                                                    "关于叠放图形对象"                                                     +SEPARATOR+
                                                    "关于绘图画布"                                                                  +SEPARATOR+
                                                    "关于绘制曲线、不规则曲线和自由曲线"                             +SEPARATOR+
                                                    "关于图形对象"                                                             +SEPARATOR+
                                                    "关于文本框"                                                                 +SEPARATOR+
                                                    "关于吸附点"                                                                  +SEPARATOR+
                                                    "删除吸附点"                                                                  +SEPARATOR+
                                                    "设置自选图形的默认效果"                                    +SEPARATOR+
                                                    "使用连接线"                                                   +SEPARATOR+
                                                    "随文本框一起旋转文本框内的文字"                                   +SEPARATOR+
                                                    "添加或删除箭头"                                                      +SEPARATOR+
                                                    "添加吸附点"                                                                    +SEPARATOR +
                                                    "为简报中的所有幻灯片插入相同对象"                                +SEPARATOR+
                                                    "为图形对象设置可选文字"                                                +SEPARATOR+
                                                    "显示吸附点"                                                                      +SEPARATOR +
                                                    "选中幻灯片中的文本"                                                            +SEPARATOR+
                                                    "隐藏母版的背景图形"                                                            +SEPARATOR+
                                                    "示例办公 简介"                                                                      +SEPARATOR+
                                                    "用声音或高亮显示强调链接"                                                 +SEPARATOR+
                                                    "在备注中添加图形对象"                                                     +SEPARATOR+
                                                    "在自选图形内添加文本"                                                     +SEPARATOR+
                                                    "自定义素材"                                                                     +SEPARATOR+
                                                    CLOSE_BRACKET;

   /**
    * “自由曲线”的帮助信息。
    * */
    public static final String freeformMenu="自由曲线"           +OPEN_BRACKET+
                                                    "更改曲线、不规则曲线或自由曲线的形状"                +SEPARATOR+
                                                    "关于绘制曲线、不规则曲线和自由曲线"                   +SEPARATOR +
                                                    "绘制自由曲线"                                                                 +SEPARATOR + CLOSE_BRACKET;

    /**
    * “纵向”菜单的帮助信息。
    * */
        public static final String verticalMenu="纵向"                                                    +OPEN_BRACKET+
                                                            "等距离排列图形对象"                                                    +SEPARATOR+
                                                            "改变帮助窗口的大小"                                                    +SEPARATOR+
                                                            "改变程序窗口的大小"                                                    +SEPARATOR+
                                                            "改变文档窗口的大小"                                                    +SEPARATOR+
                                                            "选择页面方向"                                                                 +SEPARATOR+
                                                            CLOSE_BRACKET;

   /**
    * “组合”菜单的帮助信息。
    * */
       public static final String groupMenu = "组合" + OPEN_BRACKET +
                                                       "查看宏;对话框界面组件介绍;功能键及按键组合;关于符号和"
                                                       + "特殊字符;关于设置密码;关于条码;关于吸附点;关于示例办公"
                                                       + " 帮助系统;关于组合图形对象;关于组织结构图;绘"
                                                       + "制弹簧振子;绘制地球公转示意图;绘制电路图;绘制化学实"
                                                       + "验装置图;绘制几何图形;绘制力学图;绘制流程图;绘制生"
                                                       + "物细胞;绘制实验装置图;绘制物理实验装置图;将图形对象上"
                                                       + "移一层;将图形对象下移一层;将图形对象置于底层;将图形"
                                                       + "对象置于顶层;科教编辑框中式子的编辑操作;取消单个内容"
                                                       + "转换为超链接;取消图形对象的组合;删除吸附点;设置式子和"
                                                       + "元器件图与文字的混排;为符号或特殊字符指定快捷键;选中"
                                                       + "图形对象;重新组合图形对象;自定义素材;自定义素材快捷键;"
                                                       + "组合多个元器件后调整大小并进行旋转;组合图形对象;"+
                                                      CLOSE_BRACKET;

   /**
    * “最小化”菜单的帮助信息。
    * */
        public static final String minimizeMenu="最小化"                                                                   +OPEN_BRACKET+
                                                                "改变帮助窗口的大小"                                                    +SEPARATOR+
                                                                "改变程序窗口的大小"                                                    +SEPARATOR+
                                                                "改变文档窗口的大小"                                                    +SEPARATOR+
                                                                "功能键及按键组合"                                                      +SEPARATOR+
                                                                CLOSE_BRACKET;

   /**
    * “最大化”菜单的帮助信息。
    * */
         public static final String maximizeMenu="最大化"                                                                  +OPEN_BRACKET+
                                                             "改变帮助窗口的大小"                                                    +SEPARATOR+
                                                             "改变帮助窗口的位置"                                                    +SEPARATOR+
                                                             "改变程序窗口的大小"                                                    +SEPARATOR+
                                                             "改变文档窗口的大小"                                                    +SEPARATOR+
                                                             "功能键及按键组合"                                                      +SEPARATOR+
                                                             CLOSE_BRACKET;

   /**
    * “左对齐”菜单的帮助信息。
    * */
        public static final String alignLeftMenu="左对齐"                                                              +OPEN_BRACKET+
                                                             "对齐图形对象"                                                          +SEPARATOR+
                                                             "放置链接区域"                                                             +SEPARATOR+
                                                        "更改段落方向"                                              +SEPARATOR+
                                                                                  "字符和段落格式"                                                        +SEPARATOR+
                                                      CLOSE_BRACKET;

   /**
    * “坐标轴”菜单的帮助信息。
    * */
       public static final String axisMenu="坐标轴"                                                        +OPEN_BRACKET+
                                                                        "设置坐标轴的格式"                                                        +SEPARATOR+
                                                                 CLOSE_BRACKET;
}

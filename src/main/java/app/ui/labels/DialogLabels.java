package app.ui.labels;

/** 对话框中使用的提示标签 */
public interface DialogLabels {

	/** 对话框：添加数据源 */
	String addDataSourceTitle = "添加数据源";
	/** 对话框：配置数据源 */
	String configDataSourceTitle = "配置数据源";
	/** 标签：数据源名称(S): */
	String dataSourceNameLabel = "数据源名称(S):";
	/** 标签：描述(D): */
	String descriptionLabel = "描述(D):";
	/** 标签：驱动名称(N): */
	String driverNameLabel = "驱动名称(N):";
	/** 标签：驱动: */
	String driverLabel = "驱动:";
	/** 标签：数据库地址(A): */
	String databaseUrlLabel = "数据库地址(A):";
	/** 标签：用户名(U): */
	String userNameLabel = "用户名(U):";
	/** 标签：密码(P): */
	String passwordLabel = "密码(P):";
	/** 标签：记住密码(R) */
	String rememberPasswordLabel = "记住密码(R)";
	/** 字符：数据源名称中的S */
	char mnemonicS = 'S';
	/** 字符：描述中的D */
	char mnemonicD = 'D';
	/** 字符：驱动名称中的N */
	char mnemonicN = 'N';
	/** 字符：数据库地址中的A */
	char mnemonicA = 'A';
	/** 字符：用户名中的U */
	char mnemonicU = 'U';
	/** 字符：密码中的P */
	char mnemonicP = 'P';
	/** 字符：记住密码中的R */
	char mnemonicR = 'R';

	/** 对话框：增加驱动 */
	String addDriverTitle = "增加驱动";
	/** 对话框：配置驱动 */
	String configDriverTitle = "配置驱动";
	/** 标签：名称(N): */
	String nameLabel = "名称(N):";
	/** 标签：驱动(D): */
	String driverFieldLabel = "驱动(D):";
	/** 标签：数据库地址前缀(U): */
	String urlPrefixLabel = "数据库地址前缀(U):";
	/** 标签：注意: 包含驱动类文件的包（通常是 JAR/ZIP 文件）必须加到类路径中 */
	String driverClasspathNote = "注意: 包含驱动类文件的包（通常是 JAR/ZIP 文件）必须加到类路径中。";
	/** 字符：名称中的N */
	char mnemonicN2 = 'N';
	/** 字符：驱动中的D */
	char mnemonicD2 = 'D';
	/** 字符：数据库地址前缀中的U */
	char mnemonicU2 = 'U';

	/** 标签中使用的词汇：登录 */
	String loginTitle = "登录";
	/** 提示：输入登录数据库可能需要的用户名和密码。如果不需要用户名和密码，请直接按确定。 */
	String loginPrompt = "输入登录数据库可能需要的用户名和密码。如果不需要用户名和密码，请直接按确定。";
	/** 显示条件相关的文本：等于 */
	String conditionEquals = "等于";
	/** 显示条件相关的文本：大于 */
	String conditionGreaterThan = "大于";
	/** 显示条件相关的文本：小于 */
	String conditionLessThan = "小于";
	/** 显示条件相关的文本：大于等于 */
	String conditionGreaterOrEqual = "大于等于";
	/** 显示条件相关的文本：小于等于 */
	String conditionLessOrEqual = "小于等于";
	/** 显示条件相关的文本：不等于 */
	String conditionNotEquals = "不等于";
	/** 显示条件相关的文本：始于 */
	String conditionBeginsWith = "始于";
	/** 显示条件相关的文本：不始于 */
	String conditionNotBeginsWith = "不始于";
	/** 显示条件相关的文本：止于 */
	String conditionEndsWith = "止于";
	/** 显示条件相关的文本：不止于 */
	String conditionNotEndsWith = "不止于";
	/** 显示条件相关的文本：含有 */
	String conditionContains = "含有";
	/** 显示条件相关的文本：不含有 */
	String conditionNotContains = "不含有";
	/** 显示条件相关的文本：类似 */
	String conditionLike = "类似";
	/** 显示条件相关的文本：不类似 */
	String conditionNotLike = "不类似";
	/** 显示条件相关的文本：是空值 */
	String conditionIsNull = "是空值";
	/** 显示条件相关的文本：非空值 */
	String conditionIsNotNull = "非空值";

	/** 对话框：打开 */
	String openLabel = "打开(O)";
	/** 对话框：数据源(S)... */
	String dataSourceActionLabel = "数据源(S)...";
	/** 对话框：选取数据源 */
	String selectDataSourceTitle = "选取数据源";
	/** 标签：名称 */
	String nameText = "名称";
	/** 标签：说明 */
	String remarkText = "说明";
	/** 标签：修改时间 */
	String modifiedTimeText = "修改时间";
	/** 标签：创建时间 */
	String createdTimeText = "创建时间";
	/** 标签：类型 */
	String typeText = "类型";
	/** 提示：数据首行包含列标题(F) */
	String firstRowHeaderLabel = "数据首行包含列标题(F)";

	/** 对话框：数据连接 */
	String dataConnectionTitle = "数据连接";
	/** 提示：输入登录数据库的用户名和密码，如不需要用户名和密码，请直接按确定。 */
	String dataConnectionLoginPrompt = "输入登录数据库的用户名和密码，如不需要用户名和密码，请直接按确定。";
	/** 标签：用户名(M): */
	String connectionUserNameLabel = "用户名(M):";
	/** 字符：用户名中的M */
	char mnemonicM = 'M';
}

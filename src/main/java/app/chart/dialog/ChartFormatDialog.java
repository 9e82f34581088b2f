/*
 * Modal dialog that formats one chart element through tabs that edit a shared FillTask: a pattern
 * tab and an alignment tab always, plus a number-format tab when the option code is above 9. The
 * option code also chooses the title. The last selected tab and the position returned by init are
 * static, so they carry over to the next dialog opened. apply checks any custom format code, then
 * copies the number-tab choices into the settings.
 */
package app.chart.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETextField;

import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.style.CellFormat;
import app.sheet.core.FormatHost;
import app.sheet.core.FormatPanel;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.ValueUtil;
import app.ss.util.format.FormatCodeParser;
import app.ss.util.format.FormatSymbols;
import emo.system.AppContext;
import emo.system.MessageBox;

/**
 * 图表元素格式对话框
 */
@SuppressWarnings("serial")
public class ChartFormatDialog extends EDialog  implements ChangeListener ,FormatHost{

	/**
	 * 图案标签
	 */
	private PatternPanel patternPanel;
	
	/**
	 * 对齐标签
	 */
	private RegionData alignPanel;
	
	/**
	 * 数字标签
	 */
	private FormatPanel formatPanel;
	
	/**
	 * 标签面板
	 */
	private ETabbedPane tabs;
	
	/**
	 * 选择标签索引
	 */
	private static int lastTab;
	
	/**
	 * 当前图表元素的设置
	 */
	private FillTask settings;
	
	/**
	 * 应用上下文
	 */
	private AppContext app;
	
	/**
	 * init 使用并返回的对话框状态
	 */
	private static int dialogY;
	
	/**
	 * 构造函数
	 */
	public ChartFormatDialog(AppContext app, Frame frame, FillTask settings, int option){
		super(frame, true);
		// The same settings instance goes to the pattern and alignment tabs, so their edits land
		// on it directly.
		this.settings = settings;
		this.app = app;
		buildTabs(option);
	}
	/**
	 * 构建对话框面板
	 */
	private void buildTabs(int option) {
		
		// Codes 0, then 1/2/4/9, then 5/6/7/8 each pick a title; code 3 and anything above 9 fall
		// into the last branch.
		if(option == 0){
			setTitle("图表标题格式");
		}else if(option == 1 || option == 2||option == 4||option == 9){
			setTitle("坐标轴标题格式");
		}else if(option == 5 || option == 6||option == 8||option == 7){
			setTitle("坐标轴刻度标题格式");
		}else{
			setTitle("设置数据标志格式");
		}
		
		tabs = new ETabbedPane();
		
		// 图案
		patternPanel = new PatternPanel(settings, this, 1);
		patternPanel.setOpaque(false);
		
		// 对齐
		alignPanel = new RegionData(this, settings);
		alignPanel.setOpaque(false);
		
		// 加入标签
		tabs.add("图案", patternPanel);
		tabs.add("对齐", alignPanel);
		// Only codes above 9 get the number tab; for all other codes formatPanel stays null and
		// apply returns immediately.
		if(option>9){
			// 数字
			formatData = new CellFormat(app);
			// A source-linked format is given type -1, the same value apply later treats as the
			// default format.
			formatData.setType(this.settings.isLinkedToSource()?-1:this.settings.getFormatType());
			formatData.setIndex(this.settings.getFormatIndex());
			// The panel is created by class name through ClassLoaderUtil. Its first boolean
			// argument is true only when bit 3 of the settings flags is set and the format is not
			// linked to source.
			formatPanel = (FormatPanel)ClassLoaderUtil.create("app.sheet.core.FormatPanel",
					this, app.getMainView().getDocument().getNumberSettings(),
					formatData, settings.getSampleValue(),
					settings.getSampleType(),((settings.getFlags() >> 3) & 1) == 1 && !settings.isLinkedToSource(),false,settings.isSourceLinkable() && settings.hasSourceFormat(),settings.hasSourceFormat());
			formatPanel.setHost(this);
			tabs.add("数字",(JPanel)formatPanel);
			((JPanel)formatPanel).setOpaque(false);
		}
		tabs.addChangeListener(this);
		
		// lastTab is shared by all instances, so it is reset when this dialog has fewer tabs:
		// index 2 saved from a three-tab dialog becomes 0 in a two-tab one.
		if(lastTab >= tabs.getTabCount()){
			lastTab = 0;
		}
		tabs.setSelectedIndex(lastTab);
		int tabsHeight = 390;            //标签的垂直高度
        // UI styles 1 and 2 get 60 extra pixels, 450 in total; the close button's position and the
        // dialog height both follow tabsHeight.
        if (app.getOptions().getUiStyle()==1 || app.getOptions().getUiStyle()==2) {
            tabsHeight+=60;
        }
	
		tabs.setBounds(0,0,405,tabsHeight);
		panel.add(tabs);
		
		//关闭按钮
		cancel = new EButton("关闭", panel, 331, tabsHeight + 8, this);
		// The previous dialogY is passed in and the result of init is stored back, so the position
		// persists across instances.
		dialogY = init(dialogY, 405, tabsHeight + 8 + 22);
	}

	/**
	 * 设置被选择的标签索引
	 */
	public void stateChanged(ChangeEvent e) {
		lastTab = ((ETabbedPane)e.getSource()).getSelectedIndex();
	}
	
	/**
	 * 复制格式信息到settings
	 */
	public void apply() {
		if(formatPanel == null){
			return;
		}
		// A custom code (type 11) is checked before anything is written. It must pass isUnquoted
		// at its full length, have at most four unquoted semicolon-separated sections, and each
		// section must parse. Any failure shows w10846 and leaves settings unchanged.
		if(formatPanel.getFormatType() == 11) {
            FormatCodeParser cp = new FormatCodeParser();
		   boolean is1904 = app.getOptions().isDate1904(app.getMainView().getDocument());
			String code = formatPanel.getCodeField().getText();
			// codelen is taken before an empty code becomes "General", so for an empty code the
			// loop does not run and "General" is parsed only as the tail.
			int codelen = code.length();
			int sectionsCount=0;
			int codeMark=0;
			int flags=0;
			if(code == null || (code != null && code.length()==0)){
				code = "General";
			}
		    if(!FormatCodeParser.isUnquoted(code, code.length())){
				MessageBox.showMessage("w10846");//提示信息
				return;
		    }else{
		    	for(int i=0;i<codelen;i++){
		    		if(code.charAt(i)==';'){
		    			if(FormatCodeParser.isUnquoted(code,i)){
		    				if(sectionsCount>3){
		    					MessageBox.showMessage("w10846");//提示信息
		    					return;
		    				}
					    	// Each section from codeMark up to the semicolon is parsed on its own:
					    	// "0.00;-0.00;0" parses 0.00 and -0.00 here and leaves 0 for the tail.
					    	cp.parse(code.substring(codeMark,i), 0, FormatSymbols.getDefault(), ValueUtil.getLocaleId(), 0,is1904, 0,false, 0);
							if(cp.hasError()){
								MessageBox.showMessage("w10846");//提示信息
								return;
							}
			    			codeMark=i+1;
			    			sectionsCount++;
		    			}
		    		}
		    	}
		    	// Three semicolons give four sections and pass; a fourth semicolon makes
		    	// sectionsCount 4 and fails here.
		    	if(sectionsCount>3){
    					MessageBox.showMessage("w10846");//提示信息
    					return;
    			}
		    	// The text after the last unquoted semicolon is parsed only if it is non-empty, so
		    	// a trailing semicolon adds no section.
		    	String coLast=code.substring(codeMark);
		    	if(coLast!=null && coLast.length()>0){
			    	cp.parse(coLast,0, FormatSymbols.getDefault(), ValueUtil.getLocaleId(), 0,
							is1904, 0, false, flags);
			    	if(cp.hasError()){
			    		MessageBox.showMessage("w10846");//提示信息
					    return;
			    	}
		    	}
				
		    }
		}
		settings.setFormatType(formatPanel.getFormatType());
		settings.setFormatIndex(formatPanel.getFormatIndex());
		// A source-linked format keeps its previous code; only an unlinked choice overwrites it.
		if(!formatPanel.isLinkedToSource()){
			settings.setFormatCode(formatPanel.getFormatCode());
		}
		settings.setDefaultFormat(formatPanel.getFormatType() == -1);
		settings.setLinkedToSource(formatPanel.isLinkedToSource());
		formatPanel.applyChanges();
	}
	
	/**
	 * Remaining FormatHost callbacks return fixed answers: empty text, kind 0, always enabled,
	 * option hidden, every value rejected, never modified.
	 */
	public String getText2() {
		return "";
	}
	public int getFormatKind() {
		return 0;
	}
	public boolean isFormatEnabled() {
		return true;
	}
	public void reset() {
		
	}
	public boolean isVisibleOption() {
		return false;
	}
	public boolean isValidValue(double value) {
		return false;
	}
	public ETextField getTextField() {
		return null;
	}
	public boolean isModified() {
		return false;
	}
	
    /**
     * Cell-format model fed to the number tab; it is assigned only when that tab is built.
     */
    private CellFormat formatData;
}

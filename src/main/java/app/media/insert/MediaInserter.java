/*
 * Puts media files into spreadsheet cells and plays them back, sorting files into image, video,
 * audio, Flash, MIDI or unknown by file extension alone. Clipboard, dialog and direct insert calls
 * all end in placeMedia. placeMedia either stores a ClipPasteHelper in the target cell and commits
 * the change list, or swaps the media of a single media shape that is being edited. For playback,
 * startPlayback fills the static playlist from the active cell or from all selected sheets. It
 * then starts a one-second, one-shot Swing timer whose actionPerformed calls playMedia. The static
 * fields (playlist, previewDialog, displayMode, nativePlaying, lastStartTime, dialogLocation) are
 * shared by all callers, and stopPlayback and the close methods reset them.
 */
package app.media.insert;

import app.input.CommandHandler;
import app.input.SheetView;
import app.ss.util.EmbedSSUtil;
import app.ss.util.MediaLocator;
import app.ss.util.SelectionUtil;
import app.util.cell.CellWrapper;
import app.media.player.MediaPlayerFrame;
import app.media.player.MediaPlayerSupport;
import app.draw.mediator.MediaAttributes;
import app.show.full.player.FullScreenPlayer;
import app.model.media.data.MediaObjectData;
import app.model.sheet.Document2;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.opendialog.FileFilter;
import app.opendialog.OpenFileDialog;
import app.view.preview.PreviewDialog;

import emo.commonkit.image.MediaUtil;
import emo.doors.CellRange;
import emo.doors.undo.ChangeList;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.DocumentEvent;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Timer;

/**
 * 该类为多媒体对外的接口类
 * */
public class MediaInserter implements ActionListener {
	/** 主框架对象的引用 */
	private static Frame frame;
	/**
	 * Workbook view of the timer instance that startPlayback creates; actionPerformed passes it to
	 * playMedia.
	 */
	private Workbook view;
	/** 当前要播放的媒体列表 */
	private static Vector playlist;
	/** 媒体类型的常量 */
	public static final byte TYPE_IMAGE = 0;
	public static final byte TYPE_VIDEO = 1;
    public static final byte TYPE_AUDIO = 2;
    public static final byte TYPE_FLASH = 3;
    public static final byte TYPE_MIDI = 4;
    /**
     * Returned by getMediaType for a null name or an extension it does not list.
     */
    public static final byte TYPE_UNKNOWN = 127;
    /** 预览对话框的引用 */
	private static PreviewDialog previewDialog;
	/**
	 * Read once when the class loads. Only the value 0 enables Flash, the Flash filter and the
	 * dialog-based preview and close branches; other methods test UIConstants.OS directly.
	 */
	private static int osType = UIConstants.OS;
	/** 预览方式：0 为对话框方式，其他为全屏方式 */
	public static int displayMode;
	/** 每次调用播放时，先起一个定时器，然后在定时器中真正进行播放。该变量用于保存每次传递进来的mode，以便定时器中的播放方法可以正确得到对应的播放方式。 */
	private static int startMode;
	/** 记录上次开始播放的时间 */
	private static long lastStartTime;
	/** 记录预览对话框在屏幕上的位置 */
	public static Point dialogLocation;
	/** 上次播放的方式 */
	private static int lastMode;
	/** 是否正在使用原生播放器播放 */
	private static boolean nativePlaying;
	/**
	 * Holds the last MediaPlayerFrame that playMedia built; it is used there only to ask canPlay
	 * before a MediaPlayerSupport opens the file.
	 */
	private static MediaPlayerFrame mediaPlayer;
	
	
	/**
	 * 带参数的构造函数
	 * @param frame 主框架对象的引用
	 * @param view
	 * */
	private MediaInserter(Frame frame, Workbook view){
		// frame is static, so each instance that startPlayback creates replaces the frame that a
		// later actionPerformed passes to playMedia.
		this.frame = frame;
		this.view = view;
	}
	
	/**
	 * 从剪贴板中插入媒体
	 * @param type 要插入的媒体类型
	 * */
	public static void pasteFromClipboard(byte type,Document2 doc){
		// A null document is ignored without any message.
		if(doc == null) return;
		Workbook view = (Workbook)doc.getObject(23, null);
		SheetModel sheet = view.getActiveSheet();
		AppContext context = sheet.getBook().getAppContext();
		// With no clipboard data nothing is read and nothing is inserted.
		if(!context.hasClipboardData())
			return;
		
		String fileName = MediaUtil.getClipboardFile(context, 4);
		if(fileName != null){			
			// When UIConstants.OS is 1, only files that getMediaType classes as video or audio
			// pass. Any other type, MIDI included, shows a message and stops.
			if(UIConstants.OS == 1){  //此平台下只支持视频和声音
				if(!isSupportedMedia(fileName)){
					MessageBox.show("w10406");
					return;
				}
			}
			int selectedRow = sheet.getActiveRow();
			int selectedCol = sheet.getActiveColumn();
			// A single file goes to the active cell. The requested type only decides which
			// rejection message insertFiles shows.
			insertFiles(new File[]{new File(fileName)}, sheet, selectedRow, selectedCol, type);			
		}
	}
	
	/**
	 * 通过对话框选择文件进行插入
	 * @param type 
	 * 	   TYPE_AUDIO: 插入声音
	 *     其他: 插入影片
	 * */
	public static void insertFromDialog(byte type,Document2 doc){
		if(doc == null) return;
		OpenFileDialog.setKeepOpen(true);
		AppContext con = AppContext.fromDocument(doc);
		OpenFileDialog dialog;
		if(type == MediaInserter.TYPE_AUDIO){
			// Audio and other types build the dialog with different final constructor arguments;
			// everything after this point is shared.
			dialog = new OpenFileDialog(con, con.getFrame(), 3);
		}else{
			dialog = new OpenFileDialog(con, con.getFrame(), 4);
		}
		
		addFilters(dialog, type);
		String title = (type==MediaInserter.TYPE_AUDIO)?"插入声音":"插入影片";
		dialog.setDialogTitle(title);
		dialog.setOkButtonText("插入(U)", 'u');
		// Files are read after show returns. If getSelectedFiles yields null or an empty array,
		// insertFiles returns without changing the sheet.
		dialog.show();
		
		Workbook view = (Workbook)doc.getObject(23, null);
		SheetModel sheet = view.getActiveSheet();
		int selectedRow = sheet.getActiveRow();
		int selectedCol = sheet.getActiveColumn();
		insertFiles(dialog.getSelectedFiles(), sheet, selectedRow, selectedCol, type);
		dialog.releaseResources();
	}
	
	/**
	 * 向工作表中插入指定的媒体文件
	 * @param file 要插入的媒体文件列表
	 * @param sheet 要插入媒体文件的工作表
	 * @param row 媒体文件的插入位置的行
	 * @param col 媒体文件的插入位置的列
	 * @param type 要插入的媒体类型
	 * */
	public static void insertFiles(File[] file, SheetModel sheet, int row, int col, byte type){
		// A null array or an empty array inserts nothing.
		if(file == null)
			return;
		int len = file.length;
		if(len == 0)
			return;
		AppContext appContext = sheet.getBook().getAppContext();
		int orient = appContext.getOptions().getMoveDirection();
		// The loop stops at the first null entry, skips entries that are not regular files, and
		// stops the whole batch on any rejected type or protected cell.
		for(int i = 0; i < len; i++){
			if(file[i] == null)
				break;
			if(!file[i].isFile())
				continue;
			
			// The real type comes from the file's extension. The type parameter only picks the
			// message when a file is rejected.
			byte mediaType = getMediaType(file[i].getPath());
			
			// An unknown or image file aborts the rest of the batch. A message is shown only when
			// VIDEO or AUDIO was requested.
			if(mediaType == MediaInserter.TYPE_UNKNOWN || mediaType == MediaInserter.TYPE_IMAGE){
				if(type == TYPE_VIDEO){
					MessageBox.show("c10387");
				}
				else if(type == TYPE_AUDIO){
					MessageBox.show("c10386");
				}
				break;
			}			
			// Flash is accepted only when osType is 0; elsewhere it gets the video rejection
			// message and the batch stops.
			if(mediaType == MediaInserter.TYPE_FLASH && MediaInserter.osType != 0 ){
				MessageBox.show("c10387");
				break;
			}
			// placeMedia returns false only for a protected cell, so the rest of the files are not
			// placed.
			if(!placeMedia(file[i].getPath(), sheet, row, col, mediaType, null))
				break;
			
			// 按选项中的移动方向移到下一个单元格
			switch(orient){
			case 0:
				row = row + 1;
				break;
			case 3:
				col = col - 1;
				break;
			case 1:
				col = col + 1;
			    break;
			case 2:
				row = row - 1;
				break;
			}
			// Stops once the next cell would fall outside 1048576 rows by 16384 columns. Example:
			// moving up from row 0 gives row -1, so only the first file is placed.
			if(row < 0 || col < 0 || row > 1048576-1 || col > 16384-1){
				break;
			}
		}
	}
	
	/**
	 * 将影片插入到指定的单元格
	 * @param fileName 影片文件名
	 * @param sheet 工作表
	 * @param row 插入的行
	 * @param col 插入的列
	 * */
	public static void insertFile(String fileName, SheetModel sheet, int row, int col){
		// Delegates with null attributes, so placeMedia builds the location from the cell.
		insertFileAt(fileName, sheet, row, col, null);
	}
	
	/** 
	 * 将多媒体文件插入到指定的单元格
	 * @param fileName 多媒体文件名
	 * @param sheet 工作表
	 * @param row 插入的行
	 * @param col 插入的列
	 * @param attriValue 插入多媒体的设置，为null表示以缺省方式进行插入，否则以指定的方式进行插入
	 * */
	public static void insertFileAt(String fileName, SheetModel sheet, int row, int col, String attriValue){
		// Passes 0 as the type; insertFileOfType decides from the extension.
		insertFileOfType(fileName, sheet, row, col, 0, attriValue);
	}
	
	/** 
	 * 将多媒体文件插入到指定的单元格
	 * @param fileName 多媒体文件名
	 * @param sheet 工作表
	 * @param row 插入的行
	 * @param col 插入的列
	 * @param type 多媒体对象的类型
	 * @param attriValue 插入多媒体的设置，为null表示以缺省方式进行插入，否则以指定的方式进行插入
	 * */	
	public static void insertFileOfType(String fileName, SheetModel sheet, int row, int col, int type, String attriValue){
		// Only MIDI, video, Flash and audio are placed; anything else shows a formatted message
		// naming the file. Unlike insertFiles, this path does not check osType for Flash.
		byte mediaType = getMediaType(fileName);
		if(mediaType != TYPE_MIDI && mediaType !=TYPE_VIDEO
			    && mediaType !=TYPE_FLASH && mediaType !=TYPE_AUDIO){
			MessageBox.showFormatted("w10177", fileName , " ");
		}else{
			placeMedia(fileName, sheet, row, col, mediaType, attriValue);
		}
	}
	
	/**
	 * 在指定的位置放置媒体
	 * @param fileName 媒体文件的名称
	 * @param sheet 工作表
	 * @param row 要放置的行
	 * @param col 要放置的列
	 * @param mediaType 媒体的类型
	 * @param atr 提交插入时使用的位置描述，为null时按单元格位置生成
	 * */
	private static boolean placeMedia(String fileName,SheetModel sheet, int row, int col, int mediaType,String atr){
		// A protected cell is refused without a message; the false result is what ends an
		// insertFiles batch.
		if(sheet.getWorkbook().isCellProtected(sheet, row, col)){
			return false;
		}
		// The helper becomes the cell value and carries type, sheet id, path and display name.
		ClipPasteHelper cpHelper = new ClipPasteHelper();
		cpHelper.setMediaType(mediaType);
		cpHelper.setSheetId(sheet.getSheetId());
		cpHelper.setFilePath(fileName);
		// The name is the text between the last separator and the last dot, for example "clip"
		// from a path ending in the separator followed by "clip.avi". The path needs an extension
		// after its last separator for this substring to succeed.
		cpHelper.setName(sheet.getSheetId(),fileName.substring(fileName.lastIndexOf(File.separator)+1,fileName.lastIndexOf(".")));
		Workbook view = sheet.getWorkbook();
		DocumentEvent docevent =sheet.getBook().getAppContext().getControl().getCurrentEvent();
		// When the current event is a CommandHandler with a shape mediator, and exactly one object
		// is selected while editing, the media goes into that object instead of a cell.
		if(docevent instanceof CommandHandler){
			SheetView sheetView = (SheetView)((CommandHandler)docevent).getView();
			IShapeMediator mediator = sheetView.getShapeMediator();			
			if(mediator !=null){
				ISolidObject object[] = mediator.getSelectedObjects();
				boolean flag = mediator.getView().isEditing();
				if(flag && object.length ==1){
					ISolidObject selected = object[0];
					// For a group, the first object returned by ungroup receives the media.
					if(object[0].isGroup()){   //组合对象时取其中的对象
						ISolidObject[] result = SelectionUtil.ungroup(new ISolidObject[]{object[0]});
						selected = result[0];
					}
					Object data = selected.getDataByPointer();
					if(data instanceof MediaObjectData){
						MediaObjectData imgdata = (MediaObjectData)data;
						((MediaAttributes)imgdata.getAttrList().getMediaAttributes()).insertMedia(fileName , "插入声音");
						imgdata.getAttrList().getAttrGroup().update();
					}
					// Returns true even when the selected object's data is not MediaObjectData and
					// nothing was changed, so insertFiles carries on with the next file.
					return true;
				}
			}
		}
	
		// Clears any existing value first so the paste writes into an empty cell.
		if(sheet.getCellValue(row, col)!=null){
			view.clearCells(row, col, 1, 1);
		}

		// Collects the changes from pasteData so they can be committed as one insertion.
		ChangeList list = new ChangeList();
		list.add(sheet.pasteData(row, col, 1, 1, cpHelper, 5));
		sheet.updateCells(row, col, 1, 1);
		
		// Redraws only the single target cell.
		view.refreshRange(view, sheet, row, col, row, col);
		
		// finish must run before isEmpty. If nothing was recorded, no commit happens, yet true is
		// still returned.
		list.finish();
		if(!list.isEmpty()){			
			//提交媒体文件的插入
			if(atr==null)
				atr=MediaLocator.getLocation(null,row,col,2);
			EmbedSSUtil.commitInsert(list,view,atr);
		}
		return true;
		
	}
	
	/**
	 * 延时播放媒体：mode 为 1 时播放当前单元格中的媒体，否则播放所选工作表中的所有媒体
	 * */
	public static void startPlayback(int mode,Frame f,Workbook workbook){
		// Closes any full-screen playback before the new request is considered.
		if(FullScreenPlayer.isShowing())
			FullScreenPlayer.close(); 
		
		// Ignores requests within 2000 ms of the last start. lastStartTime is set when the timer
		// fires, not here. Example: a start at 10000 ms blocks calls until 12000 ms.
		if(System.currentTimeMillis() - lastStartTime < 2000)
			return;
		
		// Mode 1 uses only the active cell; any other mode gathers the selected ranges of every
		// selected sheet.
		if(mode == 1){
			playlist = collectMediaAt(workbook.getActiveSheet());
		}else{
			playlist = collectMediaInWorkbook(workbook);
		}
		if(playlist==null||playlist.size()==0){
			MessageBox.show("w10406");
			return ;
		}
		
		// A new instance carries the frame and workbook into the timer callback. startMode is
		// static because actionPerformed receives only the event; the non-repeating timer fires
		// once after 1000 ms.
		Timer t = new Timer(1000,new MediaInserter(f,workbook));
		startMode = mode;
		lastMode = mode;
		t.setRepeats(false);
		t.start();
	}
	
	/**
	 * Fires on the Swing event thread. It rechecks the playlist because stop or close calls during
	 * the delay can empty it, forces dialog display mode, and plays the first entry.
	 */
	public void actionPerformed(ActionEvent e){
		if(playlist == null || playlist.size() <= 0)
			return;
		lastStartTime = System.currentTimeMillis();
		MediaInserter.setDisplayMode(0);
		MediaInserter.playMedia(MediaInserter.frame, startMode, view, 0);
	}
	
	
	/**
	 * Same lookup as playMedia, but any non-Flash file opens the preview dialog at clickAt with
	 * the given mode, with no native or player path.
	 */
	public static void openPreview(Frame f,int mode,Workbook workbook,int clickAt){
		if(previewDialog != null) {
			previewDialog.close();
			previewDialog = null;
		}
		if(playlist == null || playlist.size() <= 0) {
			MessageBox.show("w10406");
			return;
		}
		// clickAt must be a valid index into the current playlist.
		ClipPasteHelper clip = (ClipPasteHelper)playlist.get(clickAt);
		String path = clip.getFilePath();
		if(path == null) return;
		File file = new File(path);
		// A missing file is looked for in the book's folder. Only the part after the last
		// backslash is kept; if there is none, or it is at index 0, the whole path is appended.
		// The folder is joined with no separator added.
		if(!file.isFile() || !file.exists()){
			String name = path;
			try{
				if(name.lastIndexOf("\\") > 0)
					name = path.substring(name.lastIndexOf("\\") + 1, name.length());
				String jsfolder = workbook.getBook().getFolder();
				name = jsfolder + name;
				file = new File(name);
	        }catch(Exception e){}
	     	if(file == null || !file.exists()){
				MessageBox.show("w10406");
				return;
	     	}else{
	     		path = name;
	     	}
		}
		// Flash files are handed to an external player when osType is 0 and refused otherwise.
		if(getMediaType(path) == TYPE_FLASH){
				if(MediaInserter.osType == 0){
					launchFlashPlayer(path);
					return;
				}else{
					MessageBox.show("w10406");
					return;
				}
		}
		// Reopens at the position that stopPlayback saved, if any.
		previewDialog = new PreviewDialog(f,playlist,mode,clickAt); 
		if(dialogLocation!=null)
			previewDialog.setLocation(dialogLocation);
		previewDialog.setWorkbook(workbook);
		previewDialog.open();
		return;
	}
	
	/**
	 * 播放列表中指定的媒体
	 * @param frame 父框架对象
	 * @param mode 播放模式
	 * @param workbook 要播放多媒体的工作簿视图
	 * @param clickAt 媒体在播放列表中的位置
	 * */
	public static void playMedia(Frame frame, int mode, Workbook workbook, int clickAt){
		// Closes any open preview so at most one dialog exists at a time.
		if(previewDialog != null) {
			previewDialog.close();
			previewDialog = null;
		}//只允许存在一个预览对话框
		if (playlist == null || playlist.size() <= 0) {
			MessageBox.show("w10406");
			return;
		}
		ClipPasteHelper clip = (ClipPasteHelper)playlist.get(clickAt);
		String path = clip.getFilePath();
		if(path == null) return;
		File file = new File(path);
		if(!file.isFile() || !file.exists()){
			String name = path;
			try{
				if(name.lastIndexOf("\\") > 0)
					name = path.substring(name.lastIndexOf("\\") + 1, name.length());
				String jsfolder = workbook.getBook().getFolder();
				name = jsfolder + name;
				file = new File(name);
			}catch(Exception e){}
			if(file == null || !file.exists()){
				MessageBox.show("w10406");
				return;
			}
			else{
				path = name;
			}
		}
		if(getMediaType(path) == TYPE_FLASH){
			if(MediaInserter.osType == 0){
				launchFlashPlayer(path);
				return;
			}else{
				MessageBox.show("w10406");
				return;
			}
		}
		
		// On OS 1, audio goes to NativePlayer when it is available and the architecture is not
		// x86. nativePlaying lets stopPlayback and closePreviewForView stop it; mode 3 sets the
		// last play argument to true.
		if(UIConstants.OS == 1 && getMediaType(path) == TYPE_AUDIO && NativePlayer.isAvailable() && !isX86()){
			nativePlaying = true;
			NativePlayer.play(null, -1f, path, (mode == 3?true:false));
			return;
		}
		
		// Every remaining type except MIDI is played through MediaPlayerSupport. A clip that is
		// already playing is left alone, and one the frame cannot play shows a message.
		if(path != null && getMediaType(path) != TYPE_MIDI){
			if(MediaPlayerSupport.isPlaying(clip)){
				return;
			}
			mediaPlayer = new MediaPlayerFrame(path, getMediaType(path), true);
			if(mediaPlayer.canPlay()){				
				MediaPlayerSupport player = new MediaPlayerSupport(frame, false, clip, null, getMediaType(path));
				player.open(path);
			}else{
				MessageBox.show("w10406");
			}
			return;
		}
		
		// Only MIDI reaches this dialog, which opens in mode 1 at index 0 whatever clickAt was.
		previewDialog = new PreviewDialog(frame,playlist,1,0); 
		if(dialogLocation!=null){
			previewDialog.setLocation(dialogLocation);
		}
		previewDialog.setWorkbook(workbook);
		previewDialog.open();
		return;
	}

	/**
	 * Returns true only when the external process was launched.
	 */
	public static boolean launchFlashPlayer(String name){
		if(name == null || getMediaType(name) != MediaInserter.TYPE_FLASH) //不是flash不能使用flash启动
			return false;
		// Asks the native layer for the command registered for ".swf"; null or "error" means none
		// was found.
		String ret = ENativeMethods.sendString(".swf");
		if(ret == null || ret.equals("error")){
			MessageBox.show("w10406");
			return false;
		}
		// Drops the text after the last space, usually an argument placeholder. A result starting
		// with a quote and two backslashes also loses its first character and the character before
		// that space. With no space, the whole string is the command.
		int index = ret.lastIndexOf(" ");
		String flashPlayer = ret;
		if(index == -1)
		flashPlayer = ret;
		else if(ret.startsWith("\"\\\\"))
		flashPlayer = ret.substring(1, index-1);
		else
		flashPlayer = ret.substring(0, index);
		// The command is split on whitespace, and the media path is appended as the final
		// argument.
		StringTokenizer tokens = new StringTokenizer(flashPlayer);
		String[] command = new String[tokens.countTokens() + 1];
		int pos = 0;
		while(tokens.hasMoreTokens()){
			command[pos++] = tokens.nextToken();
		}
		command[pos] = name;
		try{
			Runtime.getRuntime().exec(command);
			  return true;
		}catch(Exception e){
			MessageBox.show("w10406");
			return false;
		}
	}
	
	
	/**
	 * Returns a one-entry list for the active cell's media, or null when the cell holds no media
	 * or the file cannot be found.
	 */
	private static Vector collectMediaAt(SheetModel sheet) {
		int row = sheet.getActiveRow();
		int col = sheet.getActiveColumn();
		Object temp = sheet.getCellValue(row, col);
		
		PreviewDialog pd = MediaInserter.getPreviewDialog();
		if(pd!=null){
			// Any open preview is stopped before the new list is built.
			stopPlayback(false);
		}
		
		
		Vector playlist = new Vector();
		ClipPasteHelper cp = null;
		
		// The cell value is unwrapped from CellWrapper and then from Formula to reach the stored
		// helper.
		if(temp instanceof CellWrapper){
			temp = ((CellWrapper)temp).getValue();
		}
		
		if(temp instanceof Formula){
			temp = ((Formula)temp).getValue();
		}
		if(temp instanceof ClipPasteHelper){
			cp = (ClipPasteHelper)temp;
			String fileName = cp.getFilePath();
			if(fileName == null) return null;
			File file = new File(fileName);
			if(!file.isFile() || !file.exists()){
				String name = fileName;
				try{
					if(name.lastIndexOf("\\") > 0)
						name = fileName.substring(name.lastIndexOf("\\") + 1, name.length());
					String jsfolder = sheet.getBook().getFolder();
					name = jsfolder + name;
					file = new File(name);
				}catch(Exception e){}
				if(file != null && file.isFile() && file.exists()){
					// The relocated path is written back into the helper, so the cell's media
					// points at the book folder from then on.
					cp.setFilePath(name);
				}else{
					return null;
				}
			}				
			playlist.add(cp);
			
			return playlist;
		}
		return null;
	}
	
	public static void setPlaylist(Vector playlist){
		// Replaces the shared list only outside dialog mode, after emptying the previous vector.
		if(playlist != null && displayMode != 0 ){
			if(MediaInserter.playlist != null)
				MediaInserter.playlist.removeAllElements();
			MediaInserter.playlist = playlist;
		}
	}
	/**
	 * Walks every selected range in order, row by row, with inclusive bounds. Hidden rows and
	 * columns are skipped, and media already added is not added again.
	 */
	private static Vector collectMediaInRange(SheetModel sheet){
		Vector ranges = sheet.getSelectedRanges();
		int range_size = ranges.size();
		
		Vector playlist = new Vector(); 
		
		for(int i = 0; i < range_size; i++){
			CellRange range = (CellRange)ranges.get(i);
			int row1 = range.getStartRow();
			int row2 = range.getEndRow();
			int col1 = range.getStartColumn();
			int col2 = range.getEndColumn();
			
			for(int row = row1; row < row2 + 1; row++){
				for(int col = col1; col < col2 + 1; col++){
					Object temp = sheet.getCellValue(row, col);
					
					if(sheet.isRowHidden(row) || sheet.isColumnHidden(col))
						continue;

					if(temp instanceof CellWrapper)
						temp = ((CellWrapper)temp).getValue();
					if(temp instanceof Formula)
						temp = ((Formula)temp).getValue();
					
					if(temp instanceof ClipPasteHelper && !playlist.contains(temp)){
						playlist.add(temp);
					}
				}
			}
		}
		return playlist;
	}
	
	/**
	 * Synchronized so concurrent stop calls do not interleave. Native playback is stopped in
	 * either display mode.
	 */
	public static synchronized void stopPlayback(boolean isLoad){
		if(nativePlaying){
			NativePlayer.stop();
			nativePlaying = false;
		}

		// In dialog mode the on-screen position is saved only while the dialog is showing, so the
		// next open reappears there.
		if(displayMode == 0){
			if(previewDialog != null){
				if(previewDialog.isShowing()){
					dialogLocation=previewDialog.getLocationOnScreen();
				}
				previewDialog.close();
				previewDialog = null;
			}
		}else{			
			FullScreenPlayer.close(); 
		}
	}
	
	/**
	 * Unwraps only CellWrapper, not Formula, before comparing with what is playing.
	 */
	public static void closeCurrentMedia(SheetModel sheet){
		Object temp = sheet.getCellValue(sheet.getActiveRow(), sheet.getActiveColumn());		
		if(temp instanceof CellWrapper){
			temp = ((CellWrapper)temp).getValue();
		}
		// Media held by MediaPlayerSupport is closed directly. Otherwise, when osType is 0, the
		// preview closes only if its current item is this exact object.
		if(MediaPlayerSupport.isPlaying(temp)){
			MediaPlayerSupport.closePlayer();
		}else{
			if(osType == 0){
				if(previewDialog == null){
					return;
				}
				if(previewDialog.getCurrentMedia() != temp)
					return;
				previewDialog.stop();
				// Posting WINDOW_CLOSING lets the dialog run its own close handling on the event
				// queue.
				Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(previewDialog, WindowEvent.WINDOW_CLOSING));
			}
		}
	}
	
	/**
	 * 关闭指定视图对应的预览Dialog
	 * @param workbook
	 * */
	public static void closePreviewForView(Workbook workbook){
		// Native playback is stopped whichever workbook is passed.
		if(nativePlaying){
			NativePlayer.stop();
			nativePlaying = false;
		}else{
			if(osType == 0){
				if(previewDialog == null){
					return;
				}
				if(workbook == null){
					return;
				}
				// Only a preview that belongs to this workbook is closed; stopPlayback then clears
				// the shared dialog reference.
				if( previewDialog.getWorkbook() == workbook){
					previewDialog.stop();
					Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(previewDialog, WindowEvent.WINDOW_CLOSING));
					stopPlayback(false);
				}
			}
		}
	}	
		
	
	/**
	 * media must be a ClipPasteHelper or the cast fails. Non-MIDI media closes the current
	 * MediaPlayerSupport player whichever file it holds.
	 */
	public static void removeMedia(Object media){
		int type = MediaInserter.getMediaType(((ClipPasteHelper)media).getFilePath());
		if(type == TYPE_MIDI){
			if(osType == 0){
				if(previewDialog == null)
					return;
				if(previewDialog == null )
					return;
				// MIDI that is not currently playing is removed from the dialog's list by
				// identity, and the list is handed back. The current item instead stops the dialog
				// and closes it.
				if(previewDialog.getCurrentMedia() != media){
					Vector playlist = previewDialog.getPlaylist();
					if(playlist == null)
						return;
					int size = playlist.size();
					for(int i = 0; i < size; i++){
						Object obj = playlist.get(i);
						if(obj == media){
							playlist.remove(i);
							previewDialog.setPlaylist(playlist);
							return;
						}
					}
					return;
				}
				previewDialog.stop();
				Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(previewDialog, WindowEvent.WINDOW_CLOSING));
			}else{
				releaseMedia(media);
			}
		}else{
			MediaPlayerSupport.closePlayer();
		}
	}
	private static void releaseMedia(Object clip){
	}
	
	public static void setDisplayMode(int mode){
		MediaInserter.displayMode = mode;
	}

	/**
	 * Returns 1 when the object is the preview's current item or is playing in the player,
	 * otherwise 0.
	 */
	public static int getMediaState(Object media){
		if(previewDialog != null && previewDialog.getCurrentMedia() == media)
			return 1;
		else if(MediaPlayerSupport.isPlaying(media))
			return 1;
		return 0;
	}
	
	/**
	 * Reports previewing only when osType is 0 and the open dialog has a current item.
	 */
	public static boolean isPreviewing(){
		if(osType == 0){
			if(previewDialog == null)
				return false;
			if(previewDialog != null && previewDialog.getCurrentMedia() != null)
				return true;
		}
		return false;
	}
	
	/** Shows or hides the preview dialog. */
	public static void setDialogShown(boolean shown){
		if(previewDialog != null)
			previewDialog.setVisible(shown);
	}

	public static PreviewDialog getPreviewDialog(){
		return previewDialog;
	}
	
	/**
	 * Ignored when no dialog is open, so this can only replace an existing reference.
	 */
	public static void setPreviewDialog(PreviewDialog preview){
		if(previewDialog == null)
			return;
		previewDialog = preview;
	}
	
	/**
	 * Returns the preview dialog only when osType is 0; otherwise null.
	 */
	public static EDialog getDialog(){
		if(osType == 0){
			return previewDialog;
		}
		return null;
	}
	
	/**
	 * 从一个带路径的文件名中得到文件名
	 * @param path
	 * @return 例：给定路径名 "D:\\color.spb"，则返回结果为 color.spb
	 * */
	public static String getFileName(String path){
		// A null path gives an empty string; otherwise the last name element of the path.
		if(path == null)
			return "";
		
		return (new File(path)).getName();
	}

	/**
	 * 根据媒体文件名得到其类型
	 * @param name 媒体文件名（可带路径）
	 * @return 媒体对应的类型：127：不支持； 0：图片；1：视频；2：声音；3：Flash；4：MIDI
	 * */
	public static byte getMediaType(String name){
		if(name == null)
			return TYPE_UNKNOWN;
		
		// Matching ignores case, for example "Song.MP3" becomes "song.mp3" and is audio. The order
		// of checks matters: ".mid" and ".midi" are classed as MIDI before the audio list, which
		// also names them, is tested.
		name = name.toLowerCase();
		if(name.endsWith(".swf")){
			return MediaInserter.TYPE_FLASH;
		}
		if(name.endsWith(".bmp") || name.endsWith(".cdr") || name.endsWith(".cgm")
				|| name.endsWith(".dcx") || name.endsWith(".dib") || name.endsWith(".dxf")
				|| name.endsWith(".emf") || name.endsWith(".empf") || name.endsWith(".eps")
				|| name.endsWith(".gif") || name.endsWith(".iff") || name.endsWith(".jpeg")
				|| name.endsWith(".kdc") || name.endsWith(".pad") || name.endsWith(".pcd")
				|| name.endsWith(".pcx") || name.endsWith(".pgm") || name.endsWith(".pict")
				|| name.endsWith(".pix") || name.endsWith(".png") || name.endsWith(".pnm")
				|| name.endsWith(".ppm") || name.endsWith(".psd") || name.endsWith(".ras")
				|| name.endsWith(".jpg") || name.endsWith(".sgi") 
				|| name.endsWith(".tif") || name.endsWith(".tiff") || name.endsWith(".wmf")
				|| name.endsWith(".fpx"))
		{			
			return MediaInserter.TYPE_IMAGE;
		}else if(name.endsWith(".mid") || name.endsWith(".midi")){  
			                                       
			return MediaInserter.TYPE_MIDI;
		}else if(name.endsWith(".avi") || name.endsWith(".asf") || name.endsWith(".divx")
				|| name.endsWith(".dv") || name.endsWith(".dv1") || name.endsWith(".ivf")
				|| name.endsWith(".mp4") || name.endsWith(".m2v") || name.endsWith(".m2p")
				|| name.endsWith(".mov") || name.endsWith(".mpe") || name.endsWith(".mpeg")
				|| name.endsWith(".mpeg1") || name.endsWith(".mpeg2") || name.endsWith(".mpeg4")
				|| name.endsWith(".mpg") || name.endsWith(".mpv2") 
				|| name.endsWith(".mp2v") || name.endsWith(".pls") || name.endsWith(".ogm")
				|| name.endsWith(".qu") || name.endsWith(".qt") || name.endsWith(".rm")
				|| name.endsWith(".rmm") || name.endsWith(".rmx") || name.endsWith(".mpa")
				|| name.endsWith(".rmvb") || name.endsWith(".rnx") || name.endsWith(".rp")
				|| name.endsWith(".rpm") || name.endsWith(".rpx") || name.endsWith(".rt")
				|| name.endsWith(".smil") || name.endsWith(".wmv") || name.endsWith(".viv")
				|| name.endsWith(".vivo") || name.endsWith(".vob")  || name.endsWith(".dat") 
				|| name.endsWith(".flv") || name.endsWith("mkv"))  
		{
			return MediaInserter.TYPE_VIDEO;
		}else if (name.endsWith(".aac") || name.endsWith(".ac3")|| name.endsWith(".aiff")
				  || name.endsWith(".aif")|| name.endsWith(".aifc")|| name.endsWith(".ape")
				  || name.endsWith(".au")|| name.endsWith(".cda")|| name.endsWith(".dts")
				  || name.endsWith(".gsw") || name.endsWith(".g729") || name.endsWith(".g728")
				  || name.endsWith(".lsf") || name.endsWith(".lsx")|| name.endsWith(".mid")
				  || name.endsWith(".midi")|| name.endsWith(".mod")|| name.endsWith(".mp")
				  || name.endsWith(".mp1") || name.endsWith(".mp3") || name.endsWith(".mpv")
				  || name.endsWith(".ogg") || name.endsWith(".ra") || name.endsWith(".rma")
				  || name.endsWith(".snd") || name.endsWith(".tvq") || name.endsWith(".voc")
				  || name.endsWith(".vox") || name.endsWith(".vqf") || name.endsWith(".wav")
				  || name.endsWith(".wma") || name.endsWith(".xmi") ||name.endsWith(".flac")
                )
		{
			return MediaInserter.TYPE_AUDIO;
		}
		
		return MediaInserter.TYPE_UNKNOWN;
	}

	/**
	 * 依据媒体类型的类型，创建相应的文件过滤器
	 * @param type 
	 *         TYPE_AUDIO: 音频过滤器
	 *         其他: 视频过滤器
	 * */
	public static FileFilter createFileFilter(byte type){
		// Only osType 0 adds MIDI to the audio filter and swf to the video filter.
		if(MediaInserter.osType == 0){
			if(type == MediaInserter.TYPE_AUDIO){
				return new FileFilter(new String[]{"mp3", "wav", "snd", "au", "aif", "aifc", "aiff",
					 "wma", "mid", "midi"}, "所有声音文件");
			}else{
				return new FileFilter(new String[]{"asf", "avi", "wmv", "mpeg", "mpg", "mov",
					"swf","mp4","rmvb","dat","rm"}, "所有影音文件");
			}
		}else{
			//此时不包含 mid、midi 及 swf 格式
			if(type == MediaInserter.TYPE_AUDIO){
				return new FileFilter(new String[]{"mp3", "wav", "snd", "au", "aif", "aifc", "aiff", "wma"}, "所有声音文件");
			}else{
				return new FileFilter(new String[]{"asf", "avi", "wmv", "mpeg", "mpg", "mov","mp4","rmvb","dat","rm"}, "所有影音文件");
			}
		}
	}

	/**
	 * 为对话框添加过滤器
	 * @param dialog
	 * @param type 过滤器对应的媒体类型
	 * */
	public static void addFilters(OpenFileDialog dialog, byte type){
		// The first filter added in each branch is made the selected default. On other systems the
		// video filters leave out swf, while the audio filters match those used when osType is 0.
		FileFilter fileFilter;
		if(MediaInserter.osType == 0){
			if(type == MediaInserter.TYPE_AUDIO){
				fileFilter = new FileFilter(new String[]{"mp3", "wav", "snd", "au", "aif", "aifc", "aiff",
					 "wma", "mid", "midi"}, "所有声音文件");
				dialog.addFilter(fileFilter);
				dialog.setSelectedFilter(fileFilter);
				fileFilter = new FileFilter("mp3", "MP3 音频文件");
				dialog.addFilter(fileFilter);
				fileFilter = new FileFilter(new String[]{"wav", "snd", "au", "aif", "aifc", "aiff", "wma"}, "Windows 音频文件");
				dialog.addFilter(fileFilter);
				fileFilter =new FileFilter(new String[]{"mid", "midi"}, "MIDI 文件");
				dialog.addFilter(fileFilter);
			}else{
				fileFilter = new FileFilter(new String[]{"asf", "avi", "wmv", "mpeg", "mpg", "mov", "swf", "mp4", "rmvb", "rm", "DAT"}, "所有影音文件");
				dialog.addFilter(fileFilter);
				dialog.setSelectedFilter(fileFilter);
				fileFilter = new FileFilter("asf", "Windows Media 文件");
				dialog.addFilter(fileFilter);
				fileFilter = new FileFilter(new String[]{"avi", "wmv"}, "Windows 视频文件");
				dialog.addFilter(fileFilter);
				fileFilter = new FileFilter(new String[]{"mpeg", "mpg"}, "电影文件");
				dialog.addFilter(fileFilter);
				fileFilter = new FileFilter("mov", "QuickTime 影片视频");
				dialog.addFilter(fileFilter);
				fileFilter = new FileFilter(new String[]{"rmvb", "rm"}, "rm 文件");
				dialog.addFilter(fileFilter);
				fileFilter = new FileFilter("mp4", "MP4 视频文件");
				dialog.addFilter(fileFilter);
				fileFilter = new FileFilter("swf", "Shockwave Flash");
				dialog.addFilter(fileFilter);
			}
		}else{
			if(type == MediaInserter.TYPE_AUDIO){
				fileFilter = new FileFilter(new String[]{"mp3", "wav", "snd", "au", "aif", "aifc", "aiff",
					 "wma", "mid", "midi"}, "所有声音文件");
				dialog.addFilter(fileFilter);
				dialog.setSelectedFilter(fileFilter);
				fileFilter = new FileFilter("mp3", "MP3 音频文件");
				dialog.addFilter(fileFilter);
				fileFilter = new FileFilter(new String[]{"wav", "snd", "au", "aif", "aifc", "aiff", "wma"}, "Windows 音频文件");
				dialog.addFilter(fileFilter);
				fileFilter =new FileFilter(new String[]{"mid", "midi"}, "MIDI 文件");
				dialog.addFilter(fileFilter);
			
			}else{
				fileFilter = new FileFilter(new String[]{"asf", "avi", "wmv", "mpeg", "mpg", "mov","mp4","rmvb","rm","DAT"}, "所有影音文件");
				dialog.addFilter(fileFilter);
				dialog.setSelectedFilter(fileFilter);
				fileFilter = new FileFilter("asf", "Windows Media 文件");
				dialog.addFilter(fileFilter);
				fileFilter = new FileFilter(new String[]{"avi", "wmv"}, "Windows 视频文件");
				dialog.addFilter(fileFilter);
				fileFilter = new FileFilter(new String[]{"mpeg", "mpg"}, "电影文件");
				dialog.addFilter(fileFilter);
				fileFilter = new FileFilter("mov", "QuickTime 影片视频");
				dialog.addFilter(fileFilter);	
				fileFilter = new FileFilter(new String[]{"rmvb", "rm"}, "rm 文件");
				dialog.addFilter(fileFilter);
				fileFilter = new FileFilter("mp4","MP4 视频文件");
				dialog.addFilter(fileFilter);
			}
		}
	}
	
	/**
	 * 探测指定文件的类型
	 * @param fileName 文件名
	 * @return 文件类型：0：未知文件类型；  1：AVI文件；  2：Wav文件
	 * */
	public static byte probeFileType(String fileName){
		// Returns TYPE_VIDEO (1), TYPE_AUDIO (2) or 0, checking fixed extension lists before
		// reading any bytes.
		if(fileName == null)
			return 0;
		
		String lowerName = fileName.toLowerCase();
		if(lowerName.endsWith(".avi") || lowerName.endsWith(".asf")
				|| lowerName.endsWith(".wmv") || lowerName.endsWith(".mid") 
				|| lowerName.endsWith(".midi") || lowerName.endsWith(".rmf")
				|| lowerName.endsWith(".snd") || lowerName.endsWith(".aif")
				|| lowerName.endsWith(".aiff") || lowerName.endsWith(".aifc")
				|| lowerName.endsWith(".wma") || lowerName.endsWith(".asx")
				|| lowerName.endsWith(".m3u") || lowerName.endsWith(".mod"))
		{
			return MediaInserter.TYPE_VIDEO;
		}else if(lowerName.endsWith(".wav") || lowerName.endsWith(".mov")
				|| lowerName.endsWith(".mpa") || lowerName.endsWith(".cda"))
		{
			return MediaInserter.TYPE_AUDIO;
		}

		try{
			File file = new File(fileName);
			// For other names, reads the first 4 bytes: "RIFF" gives video, and anything else,
			// including a file shorter than 4 bytes, gives audio. A missing file or a read error
			// gives 0.
			if(file.exists()){
				FileInputStream in = new FileInputStream(file);
				byte[] flag = new byte[4];

				in.read(flag);
				// 以 RIFF 开头的文件
				if (flag[0] == 'R' && flag[1] == 'I'
						&& flag[2] == 'F' && flag[3] == 'F') {
					in.close();
					return MediaInserter.TYPE_VIDEO;
				} else {
					in.close();
					return MediaInserter.TYPE_AUDIO;
				}
			}
		}catch(Exception e){
			return 0;
		}
		return 0;
	}
	
	/**
	 * True only for names that getMediaType classes as video or audio, so ".mid" files, which are
	 * classed as MIDI, give false.
	 */
	public static boolean isSupportedMedia(String fileName){
		if(fileName == null){
			return false;
		}
		byte mediaType = MediaInserter.getMediaType(fileName);
		if(mediaType == TYPE_VIDEO || mediaType == TYPE_AUDIO){
			if(mediaType == TYPE_MIDI){
				return false;
			}
		}else{
			return false;
		}
		return true;
	}
	
	/**
	 * Compares the os.arch system property with "i386" and "x86" exactly.
	 */
	public static boolean isX86(){
		if(System.getProperty("os.arch").equals("i386") || System.getProperty("os.arch").equals("x86")){
			return true;
		}
		return false;
	}
	
	/**
	 * The mode passed to the last startPlayback call that started its timer.
	 */
	public static int getLastMode(){
		return lastMode;
	}

	/**
	 * Gathers media from the selected ranges of every selected sheet. Missing files are relocated
	 * to the book folder or skipped. Returns null when no sheet is selected or nothing is found.
	 */
	private static Vector collectMediaInWorkbook(Workbook workbook) {
		SheetModel sheet = workbook.getActiveSheet();
		int row = sheet.getActiveRow();
		int col = sheet.getActiveColumn();
		Object temp = sheet.getCellValue(row, col);		
		Vector SheetsCount =  workbook.getSelectedSheetIndexList();
		int Count = SheetsCount.size();
		Vector playlist = new Vector();
		ClipPasteHelper cp = null;
		if(Count !=0){
			for(int i =0; i< Count; i++){
				int SheetIndex = (Integer)(SheetsCount.get(i));
				sheet = workbook.getSheet(SheetIndex);
				// Duplicates are removed within each sheet only, so one object found on two sheets
				// is listed twice.
				Vector sheetResult = collectMediaInRange(sheet);
				int len = sheetResult.size();
				for(int j =0; j<len; j++){
					Object obj = sheetResult.get(j);
					if(obj instanceof ClipPasteHelper){
						PreviewDialog pd = MediaInserter.getPreviewDialog();
						if(pd!=null){
							stopPlayback(false);
						}
						cp = (ClipPasteHelper)obj;
							String fileName = cp.getFilePath();
							if(fileName == null) 
								continue;
						File file = new File(fileName);
							if(!file.isFile() || !file.exists()){
								String name = fileName;
								try{
									if(name.lastIndexOf("\\") > 0)
										name = fileName.substring(name.lastIndexOf("\\") + 1, name.length());
									String jsfolder = sheet.getBook().getFolder();
									name = jsfolder + name;
									file = new File(name);
								}
								catch(Exception e){}
								if(file != null && file.isFile() && file.exists()){
									cp.setFilePath(name);
								}else{
									continue;
								}
							}
						playlist.add(obj);
					}
				}
			}
				if(playlist.size() == 0){
					return null;
				}else{
					// 当前单元格中的媒体排在最前
					if(temp instanceof CellWrapper)
						temp = ((CellWrapper)temp).getValue();
					if(temp instanceof Formula)
						temp = ((Formula)temp).getValue();
					// Moves the active cell's media to the front. Example: [A, B, C] with C in the
					// active cell becomes [C, A, B]; an item already first, or absent, is left as
					// it is.
					if(playlist.indexOf(temp)>0){
					playlist.remove(temp);
					playlist.add(0, temp);
				}
					playlist.trimToSize();
					return playlist;
				}
		}
		return null;
	}
}

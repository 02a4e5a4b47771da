/*
 * Builds launcher layout data from a SAX parse of a config document: startElement dispatches on
 * each element's local name, creating workspace ranges, a dock container or a hot container, and
 * filling them with apps, shortcuts, folders, widgets and other entries. Two cursors carry state
 * between callbacks: mCurrContainerInfo receives new entries, and mCurrData receives nested item
 * elements. Neither is cleared when an element closes, so each stays in effect until the next
 * container or entry element. When the closing config element arrives, workspace ranges are sorted
 * and each range's end position is set. Read the results through the getters only after that
 * point.
 */
package com.lenovo.launcher.appsconfig;

import com.lenovo.launcher.customui.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 处理appsconfig.xml配置文件的解析.
 *
 */
public class AppsConfigHandler extends DefaultHandler implements
		AppsConfigConstant {
	
	/**
	 * 存放ContainerInfo类型的Object
	 */
	private ArrayList<ContainerInfo> mWorksList = new ArrayList<ContainerInfo>();
	/**
	 * hotseat模块的ContainerInfo接收类
	 */
	private ContainerInfo mDockInfo;
	/**
	 * hot文件夹的ContainerInfo接收类
	 */
	private HotInfo mHotInfo;
	/**
	 * Grid width and height per screen, used only to turn screen/cell positions into linear
	 * indices in getScreenEnd.
	 */
	private int mCountX;
	private int mCountY;
	/**
	 * 当前的ContainerInfo接收类
	 */
	private ContainerInfo mCurrContainerInfo = null;
	/**
	 * 当前的BaseData接收类
	 */
	private BaseData mCurrData = null;
	/**
	 * 用于保存more文件夹，需要单独处理
	 */
	private FolderInfo mFolderMore = null;
	/**
	 * 用于保存game文件夹，需要单独处理
	 */
	private FolderInfo mFolderGame = null;
	
	/**
	 * 重写该构造函数，接收当前屏幕的行和列
	 * 
	 * @param x 列
	 * @param y 行
	 */
	public AppsConfigHandler(int x, int y) {
		super();
		mCountX = x;
		mCountY = y;
	}
	
	/**
	 * 解析workspace节点
	 * 
	 * @param qName 节点名
	 * @param attributes 属性值
	 */
	private void readWorkspaceInfo(String qName, Attributes attributes) {
		String tempString;
		// -100 marks a workspace container. A missing or blank attribute keeps its default: 0 for
		// the start fields and -1 for the end fields.
		ContainerInfo containerInfo = new ContainerInfo(-100);
		try {
			tempString = attributes.getValue("screen");
			// Only the emptiness check trims; parseInt gets the raw string, so a value such as "
			// 3" throws and is caught below.
			if (tempString != null && !"".equals(tempString.trim())) {
				containerInfo.screen = Integer.parseInt(tempString);
			}
			tempString = attributes.getValue("cell_x");
			if (tempString != null && !"".equals(tempString.trim())) {
				containerInfo.cellX = Integer.parseInt(tempString);
			}
			tempString = attributes.getValue("cell_y");
			if (tempString != null && !"".equals(tempString.trim())) {
				containerInfo.cellY = Integer.parseInt(tempString);
			}
			tempString = attributes.getValue("end_screen");
			if (tempString != null && !"".equals(tempString.trim())) {
				containerInfo.endScreen = Integer.parseInt(tempString);
			}
			tempString = attributes.getValue("end_cell_x");
			if (tempString != null && !"".equals(tempString.trim())) {
				containerInfo.endCellX = Integer.parseInt(tempString);
			}
			tempString = attributes.getValue("end_cell_y");
			if (tempString != null && !"".equals(tempString.trim())) {
				containerInfo.endCellY = Integer.parseInt(tempString);
			}
		} catch (NumberFormatException e) {
			// On any bad number the whole node is dropped, and later entries keep going to the
			// container that was current before it.
			Debug.printException("-------load-----error ====> ", e);
			return;
		}
		
		// Reached only when every attribute parsed, so only valid ranges join mWorksList and
		// become current.
		mCurrContainerInfo = containerInfo;
		mWorksList.add(containerInfo);
	}
	
	/**
	 * 解析widget节点
	 * 
	 * @param qName 节点名
	 * @param attributes 属性值
	 */
	private void readWidgetData(String qName, Attributes attributes) {
		String tempString;
		WidgetInfo widgetInfo = new WidgetInfo();
		widgetInfo.provider = attributes.getValue("provider");
		try {
			tempString = attributes.getValue("span_x");
			if (tempString != null && !"".equals(tempString.trim())) {
				widgetInfo.spanX = Integer.parseInt(tempString);
			}
			tempString = attributes.getValue("span_y");
			if (tempString != null && !"".equals(tempString.trim())) {
				widgetInfo.spanY = Integer.parseInt(tempString);
			}
		} catch (NumberFormatException e) {
			// A widget with a bad span is discarded, and mCurrData keeps pointing at the previous
			// entry.
			Debug.printException("-------load-----error ====> ", e);
			return;
		}
		
		saveBaseData(widgetInfo);
	}
	
	/**
	 * 解析folder节点
	 * 
	 * @param qName 节点名
	 * @param attributes 属性值
	 */
	private void readFolderData(String qName, Attributes attributes) {
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.title = attributes.getValue("title");
		String value = attributes.getValue("folder_type");
		if (value != null && !"".equals(value.trim())) {
			folderInfo.folderType = value.toLowerCase();
		}
		
		// 将more和game单独处理
		if ("more".equalsIgnoreCase(folderInfo.folderType)) {
			// Only the latest more folder keeps its type: if two appear, the first is demoted to
			// normal. The game branch below works the same way.
			if (mFolderMore != null) {
				mFolderMore.folderType = "normal";
			}
			mFolderMore = folderInfo;
		} else if ("game"
				.equalsIgnoreCase(folderInfo.folderType)) {
			if (mFolderGame != null) {
				mFolderGame.folderType = "normal";
			}
			mFolderGame = folderInfo;
		}
		
		saveBaseData(folderInfo);
	}
	
	/**
	 * 解析item节点
	 * 
	 * @param qName 节点名
	 * @param attributes 属性值
	 */
	private void readAppItemData(String qName, Attributes attributes) {
		String value;
		AppItemInfo itemInfo = new AppItemInfo();
		itemInfo.componentName = attributes
				.getValue("component");
		itemInfo.intent = attributes.getValue("intent");
		value = attributes.getValue("be_active");
		if (value != null && !"".equals(value.trim())) {
			itemInfo.beActive = Boolean.parseBoolean(value);
		}
		itemInfo.title = attributes.getValue("title");
		itemInfo.iconPackage = attributes.getValue("icon_package");
		itemInfo.iconResource = attributes.getValue("icon_resource");
		value = attributes.getValue("be_shortcut");
		if (value != null && !"".equals(value.trim())) {
			itemInfo.beShortcut = Boolean.parseBoolean(value);
		}
		
		// An item attaches to the last accepted app, shortcut or folder, even one whose element
		// has already closed. After a widget, other or hotspot entry, or before any entry, the
		// item is dropped.
		if (mCurrData instanceof AppInfo) {
			((AppInfo)mCurrData).itemList.add(itemInfo);
		} else if (mCurrData instanceof FolderInfo) {
			((FolderInfo)mCurrData).itemList.add(itemInfo);
		}
	}
	
	/**
	 * 解析返回一个AppInfo实例
	 * 
	 * @param className 组件名
	 * @return 只含一个item的AppInfo实例
	 */
	public AppInfo newAppInfo(String className){
		// Builds a standalone app entry with type 0, like the app element, and leaves parser state
		// untouched.
		AppInfo appInfo = new AppInfo(0);
		AppItemInfo itemInfo = new AppItemInfo();
		itemInfo.componentName = className;
		appInfo.itemList.add(itemInfo);
		return appInfo;
	}

	/**
	 * 处理开始节点
	 * 
	 * @param uri 标记符号
	 * @param localName 节点名称
	 * @param qName 有前缀的节点名
	 * @param attributes 节点属性值
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// A second hot or dock element replaces the earlier instance, and the getters return only
		// the last one.
		if ("hot".equalsIgnoreCase(localName)) {
			mHotInfo = new HotInfo();
			mCurrContainerInfo = mHotInfo;
		}  else if ("dock".equalsIgnoreCase(localName)) {
			mDockInfo = new ContainerInfo(-101);
			mCurrContainerInfo = mDockInfo;
		} else if ("workspace".equalsIgnoreCase(localName)) {
			// workspace node
			readWorkspaceInfo(localName, attributes);
		} else if ("app".equalsIgnoreCase(localName)) {
			// app info
			AppInfo appInfo = new AppInfo(0);
			saveBaseData(appInfo);
		} else if ("shortcut".equalsIgnoreCase(localName)) {
			// shortcut info
			AppInfo appInfo = new AppInfo(1);
			saveBaseData(appInfo);
		} else if ("widget".equalsIgnoreCase(localName)) {
			// widget info
			readWidgetData(localName, attributes);
		} else if ("folder".equalsIgnoreCase(localName)) {
			// folder info
			readFolderData(localName, attributes);
		} else if ("other".equalsIgnoreCase(localName)) {
			// other info
			OtherInfo otherInfo = new OtherInfo();
			saveBaseData(otherInfo);
		} else if ("hotspot".equalsIgnoreCase(localName)) {
			// hotspot info
			HotspotInfo hotspotInfo = new HotspotInfo();
			saveBaseData(hotspotInfo);
		} else if ("item".equalsIgnoreCase(localName)) {
			// item
			readAppItemData(localName, attributes);
		}
	}
	
	/**
	 * 保存解析的信息
	 * 
	 * @param data 创建的子类BaseData实例
	 */
	private void saveBaseData(BaseData data) {
		// With no current container the entry is stored nowhere, yet it still becomes mCurrData,
		// so its items are collected into an unreachable object.
		if (mCurrContainerInfo != null){
			// -101 is the dock and -333 is hot.
			if (mCurrContainerInfo.container == -101
					|| mCurrContainerInfo.container == -333){
				// hotspot|other|widget不能放在dock和hot中
				if (data instanceof HotspotInfo || data instanceof OtherInfo
						|| data instanceof WidgetInfo) {
					// A rejected entry returns before it can become mCurrData, so later items
					// attach to the previous entry.
					return;
				}
			}
			mCurrContainerInfo.dataList.add(data);
		}

		mCurrData = data;
	}
	
	/**
	 * 处理结束节点
	 * 
	 * @param uri
	 * @param localName
	 * @param qName
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if ("config".equalsIgnoreCase(localName)) {
			// 处理数据，对workspace的数据做排序，定义每一个位置的结束位置
			Collections.sort(mWorksList, new ContainerInfoComparator());
			// For an empty list cnt is -1, so both the pairing loop and the tail fix-up are
			// skipped.
			int cnt = mWorksList.size()-1;
			for(int i=0; i<cnt; i++){
				ContainerInfo containerInfo0 = mWorksList.get(i);
				ContainerInfo containerInfo1 = mWorksList.get(i+1);
				// Pairs each range with its successor in sorted order to bound where it ends.
				getScreenEnd(containerInfo0, containerInfo1);
			}
			if (cnt >= 0) {
				ContainerInfo containerInfo0 = mWorksList.get(cnt);
				// The last range has no successor, so its end is pushed to the maximum and it runs
				// to the end.
				containerInfo0.endScreen = Integer.MAX_VALUE;
				containerInfo0.endCellX = Integer.MAX_VALUE;
				containerInfo0.endCellY = Integer.MAX_VALUE;
			}
			
			// Only the folder trackers are cleared here; the lists and containers stay for the
			// getters.
			mFolderMore = null;
			mFolderGame = null;
		}
	}

	/**
	 * 处理每一位配置对象是否超过之后的位置，对于超过的位置，重置位置信息
	 * (重置每一屏的结束信息)
	 * 
	 * @param containerInfo0 当前屏信息
	 * @param containerInfo1 下一屏信息
	 */
	private void getScreenEnd(ContainerInfo containerInfo0,
			ContainerInfo containerInfo1) {
		int endScreen = containerInfo0.endScreen, endX = containerInfo0.endCellX, endY = containerInfo0.endCellY;
		// Any negative end field means the end was never given, so the range ends where the next
		// one starts.
		if (endScreen < 0 || endX < 0 || endY < 0){
			containerInfo0.endScreen = containerInfo1.screen;
			containerInfo0.endCellX = containerInfo1.cellX;
			containerInfo0.endCellY = containerInfo1.cellY;
			return;
		}
		int index0 = AppsConfigUtil.getPositionIndex(
				containerInfo0.screen, containerInfo0.cellX,
				containerInfo0.cellY, mCountX, mCountY);
		int indexEnd = AppsConfigUtil.getPositionIndex(endScreen, endX, endY,
				mCountX, mCountY);
		int index1 = AppsConfigUtil.getPositionIndex(containerInfo1.screen, containerInfo1.cellX,
				containerInfo1.cellY, mCountX, mCountY);
		
		// An explicit end survives only if it lies after this start and no later than the next
		// start. Example with a 4x4 grid: a start at screen 0, cell (0,0) is index 0, and the next
		// start at screen 1, cell (0,0) is index 16. An end at screen 0 with x=3, y=1 is index 7
		// and is kept. An end on screen 2 is index 32 and is clamped to the next start.
		if (indexEnd<=index0 || indexEnd>index1){
			containerInfo0.endScreen = containerInfo1.screen;
			containerInfo0.endCellX = containerInfo1.cellX;
			containerInfo0.endCellY = containerInfo1.cellY;
		}
	}

	/**
	 * 返回保存的数据
	 * 
	 * @return 每屏(从第一屏开始)的数据集合
	 */
	public ArrayList<ContainerInfo> getWorkList() {
		// Returns the live internal list, not a copy.
		return mWorksList;
	}
	
	public ContainerInfo getDockInfo(){
		return mDockInfo;
	}
	
	public HotInfo getHotInfo(){
		return mHotInfo;
	}

	/**
	 * 包函SAXATTR (节点开始)中的信息
	 * 
	 */
	public class BaseInfo {
		public String title;
	}

	/**
	 * 基本数据信息
	 * 
	 */
	public class BaseData extends BaseInfo {
		/**
		 * Each entry spans one cell unless the widget node gives other spans.
		 */
		public int spanX = 1;
		public int spanY = 1;
		
		public int itemType;
	}
	
	/**
	 * 容器item(每屏的信息)
	 * 
	 */
	public class ContainerInfo extends BaseInfo{
		/**
		 * Container code: -100 for a workspace range, -101 for the dock, -333 for hot.
		 */
		public int container;
		/**
		 * 屏
		 */
		public int screen;
		/**
		 * 列位置
		 */
		public int cellX;
		/**
		 * 行位置
		 */
		public int cellY;
		/**
		 * 当可用时，标记结束的屏
		 */
		public int endScreen = -1;
		/**
		 * 当可用时，标记结束的列
		 */
		public int endCellX = -1;
		/**
		 * 当可用时，标记结束的行
		 */
		public int endCellY = -1;
		public ArrayList<BaseData> dataList = null;
		
		/**
		 * The list is created here, so saveBaseData can always add to it.
		 */
		public ContainerInfo(int type) {
			super();
			this.container = type;
			this.dataList = new ArrayList<BaseData>();
		}
	}
	
	/**
	 * 按屏、列、行顺序排序的比较器
	 * 
	 */
	public static class ContainerInfoComparator implements Comparator<ContainerInfo> {
		ContainerInfoComparator() {}

		/**
		 * Orders by screen, then cellX, then cellY, giving the order that getScreenEnd pairs
		 * neighbours in.
		 */
		final public int compare(ContainerInfo item1, ContainerInfo item2) {
			if (item1.screen > item2.screen){
				return 1;
			} else if (item1.screen < item2.screen){
				return -1;
			} else {
				if (item1.cellX > item2.cellX){
					return 1;
				} else if (item1.cellX < item2.cellX){
					return -1;
				} else {
					if (item1.cellY > item2.cellY){
						return 1;
					} else if (item1.cellY < item2.cellY){
						return -1;
					} else {
						return 0;
					}
				}
			}
		}
	}
	
	/**
	 * hot信息
	 * 
	 */
	public class HotInfo extends ContainerInfo {
		/**
		 * 从0开始读取，保存以备返回
		 */
		public int cursorIndex = 0;
		
		/**
		 * Uses the hot code -333, which makes saveBaseData reject widget, other and hotspot
		 * entries.
		 */
		public HotInfo() {
			super(-333);
			cursorIndex = 0;
		}
		
		/**
		 * 重置当前的游标位置
		 */
		public void resetCursorIndex(){
			cursorIndex = 0;
		}
		
		/**
		 * 读取游标处的BaseData并后移游标
		 * 
		 * @return BaseData实例，读完时返回null
		 */
		public BaseData readBaseData() {
			BaseData data = null;
			// Returns null once the cursor passes the last entry, and then stays there until reset
			// or rollback.
			if (cursorIndex >= dataList.size()) {
				data = null;
			} else {
				data = dataList.get(cursorIndex);
				cursorIndex++;
			}
			return data;
		}
		
		public void rollback(){
			// Moves back one step, so the entry just read is returned again by the next
			// readBaseData.
			this.cursorIndex--;
		}
	}

	/**
	 * app信息
	 * 
	 */
	public class AppInfo extends BaseData {
		public ArrayList<AppItemInfo> itemList;

		public AppInfo(int itemType) {
			super();
			// 0 comes from app elements and newAppInfo, and 1 from shortcut elements.
			this.itemType = itemType;
			this.itemList = new ArrayList<AppItemInfo>();
		}
	}
	
	/**
	 * 目录(文件夹)信息
	 * 
	 */
	public class FolderInfo extends BaseData {
		public String folderType;
		public ArrayList<AppItemInfo> itemList;
		
		public FolderInfo() {
			// Folders use item type 2 and start as normal until readFolderData sets a type.
			this.itemType = 2;
			this.folderType = "normal";
			this.itemList = new ArrayList<AppItemInfo>();
		}
	}
	
	/**
	 * item标签中的信息
	 * 
	 */
	public class AppItemInfo extends BaseInfo {
		public String componentName;
		public String intent;
		public boolean beActive;
		public String iconPackage;
		public String iconResource;
		public boolean beShortcut;
	}
	
	/**
	 * widget信息
	 * 
	 */
	public class WidgetInfo extends BaseData {
		public String provider;

		public WidgetInfo() {
			// Widgets use item type 4.
			this.itemType = 4;
		}
	}

	/**
	 * hotspot信息
	 * 
	 */
	public class HotspotInfo extends BaseData {
		public int number = -1;

		public HotspotInfo() {
			// Hotspots use item type 333; number starts at -1.
			this.itemType = 333;
		}
	}

	/**
	 * other信息
	 * 
	 */
	public class OtherInfo extends BaseData {
		public int number = -1;

		public OtherInfo() {
			// Other entries use item type 999.
			this.itemType = 999;
		}
	}

	/**
	 * LeoWidget信息
	 * 
	 */
	public class LeosWidgetInfo extends WidgetInfo {

		public LeosWidgetInfo() {
			// Runs after the WidgetInfo constructor, so 7 replaces the 4 it set.
			this.itemType = 7;
		}
	}
}

package com.lenovo.umeng.fb;

/**
 * 统计事件ID
 *
 */
public class UmengUserEventIDs {

    //按键的event ID
    /**
     * 编辑模式下点击添加按钮的总次数
     */
    public static final String EDIT_MODE_ADD_CLICK = "EditMode_AddClick";
    /**
     * 开启壁纸左右滑动
     */
    public static final String SETTINGS_WALLPAPER_SIDE = "Settings_WallpaperSlide";
    /**
     * 开启循环屏
     */
    public static final String SETTINGS_WORKSAPCE_LOOP = "Settings_WorkspaceLoop";
    /**
     * 开启编辑模式
     */
    public static final String SETTINGS_EDIT_MODE = "Settings_EditMode";
    /**
     * 开启自动整理
     */
    public static final String SETTINGS_AUTO_REORDER = "Settings_AutoReorder";
    /**
     * 开启最近打开
     */
    public static final String SETTINGS_RECENTAPP = "Settings_RecentApp";
    /**
     * 开启高性能
     */
    public static final String SETTINGS_HIGH_PERFORMANCE = "Settings_HighPerformance";

    /**
     * Settings页面中的提示自动分类开关
     */
    public static final String SETTINGS_APP_AUTO_CLASS = "Settings_App_auto_class";

     /**
     * 显示左浮动
     */
    public static final String FLOATVIEW_LEFT = "FloatviewLeft_Show";
     /**
     * 显示右浮动
     */
    public static final String FLOATVIEW_RIGHT = "FloatviewRight_Show";
    
    //页面的event ID

    /**
     * 进入屏幕管理,同时计算出屏幕管理停留时间
     */
    public static final String SCREENMNG_ENTER = "ScreenManager_Enter";
    /**
     * 退出屏幕管理
     */
    public static final String SCREENMNG_EXIT = "ScreenManager_Exit";

    /**
     * 增加页面按钮总的点击次数
     */
    public static final String SCREENMNG_ADD_PAGE = "ScreenManager_Add_Page";

    /**
     * 全局搜索
     */
    public static final String FIND_IN_FROM_T9 = "Find_In_From_T9";

    /**
     * 选择找我热搜的某词汇
     */
    public static final String FIND_SEARCH_TEXT = "Find_Search_Text";

    /**
     *  下载某个壁纸
     */
    public static final String FIND_WALLPAPER_DOWNLOAD_RANDOM = "Find_Wallpaper_Download_Random";

     /**
     * 下载某个推荐的壁纸
     */
    public static final String FIND_WALLPAPER_DOWNLOAD = "Find_Wallpaper_Download";

     /**
     * 应用推荐中，打开某个应用(数量)
     */
    public static final String FIND_OPEN_APP_FROM_SEARCH = "Find_Open_App_From_Search";

     /**
     * 下载素材
     */
    public static final String FIND_BUTY_DOWNLOAD = "Find_Buty_Download";

    /**
     * 下载App
     */
    public static final String FIND_DOWNLOAD_APP_FROM_SEARCH = "Find_Download_App_From_Search";

    /**
     * 应用推荐中，打开某个应用(数量)
     */
    public static final String FIND_OPEN_APP_FROM_TOPIC = "Find_Open_App_From_Topic";

     /**
     * 专题推荐中，下载该专题内的某个应用
     */
    public static final String FIND_DOWNLOAD_APP_FROM_TOPIC = "Find_Download_App_From_Topic";

    /**
     * 专题推荐中，打开某个专题(数量)
     */
    public static final String FIND_OPEN_TOPPIC = "Find_Open_TOPIC";

    /**
     * 专题推荐中，开启观影模式
     */
    public static final String FIND_GO_WATCH_FILM = "Find_Go_Watch_Film";

     /**
     * 查看某个壁纸
     */
    public static final String FIND_PREVIEW_WALLPAPER = "Find_Preview_WallPaper";

     /**
     * 点击一个搜索结果,打开此应用
     */
    public static final String NEWSEARCH_APP_DETAIL_CLICK = "NewSearch_App_Detail_Click";

     /**
     * 打开某个下载的应用
     */
    public static final String NEWSEARCH_DOWNLOAD_CLICK = "NewSearch_Download_Click";

     /**
     * 使用某个锁屏图片(数量)
     */
    public static final String FIND_LOCKSCREEN_ENABLE_PIC = "Find_Lockscreen_Enable_PIC";

    /**
     * 打开某个锁屏图片(数量)
     */
    public static final String FIND_LOCKSCREEN_OPEN_PIC = "Find_Lockscreen_Open_PIC";

     //上滑手势关联状态，0未操作，1桌面搜索，2应用推荐，3素材推荐，4专题推荐，5本地搜索
    public static final String UP_GESTURE_SELECTED = "Up_Gesture_Selected";

    /**
     * 新搜索
     */
    public static final String NEWSEARCH_TEXT = "NewSearch_Text";

    /**
     * 新搜索关键词点击
     */
    public static final String NEWSEARCH_KEYWORD_CLICK = "NewSearch_Keyword_Click";

    /**
     * 新搜索选择t9键盘选中的词条点击
     */
    public static final String NEWSEARCH_T9_TIMES = "NewSearch_T9_Times";

    /**
     * 新搜索t9某词条搜索（应用或设置名称）次数
     */
    public static final String NEWSEARCH_T9_APP = "NewSearch_T9_App";

    /**
     * p8添加快捷方式
     */
    public static final String SHORTCUT_ADD = "Shortcut_Add";

    /**
     * p8删除快捷方式
     */
    public static final String SHORTCUT_REMOVE = "Shortcut_Remove";

    /**
     * p8添加窗口小部件
     */
    public static final String WIDGET_ADD = "Widget_Add";

    /**
     * p8删除窗口小部件
     */
    public static final String WIDGET_REMOVE = "Widget_Remove";

    /**
     * Settings页面中的检查版本更新按钮次数
     */
    public static final String SETTINGS_VERSION_UPDATE = "Settings_VersionUpdate";

    /**
     * 开启儿童模式
     */
    public static final String CHILDREN_MODE_ENTER = "ChildrenMode_Enter";

    /**
     * 加载等待时长
     */
    public static final String CHILDREN_MODE_WAITING = "ChildrenMode_Waiting";

    /**
     * 进入应用详情的次数
     */
    public static final String NEWSEARCH_GO_TO_WEB = "NewSearch_Go_To_Web";

    /**
     * 新搜索界面默认选择的按钮（桌面搜索、全网搜索、本机搜索）
     */
    public static final String NEWSEARCH_DEFAULT_SELECTED = "NewSearch_Default_Selected";

    /**
     * 新搜索界面上方tab表中的某一个tab被点击的次数
     */
    public static final String DOCKVIEW_ENTER = "DockView_Enter";

    /**
     * Settings页面中的改变GaussianWallpaper的总次数
     */
    public static final String GAUSSIAN_WALLPAPER = "GaussianWallpaper";
    
    /**
     * 改变Settings页面的标签大小(Large、Medium、Small)
     */
    public static final String ICON_SIZE = "ICON_SIZE";
    
    //隐藏模式入口点击的总次数
    public static final String HIDING_APP_ENTER = "Hiding_App_Enter";
    //隐藏模式中输入密码的次数
    public static final String HIDING_APP_CONTENT = "Hiding_App_Content";
}

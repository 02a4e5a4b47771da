/*
 * Abstract FrameLayout that reads a theme package's weatherconfig.xml from app storage, turns its
 * elements into clock and weather display items, and keeps them current. create() picks a
 * density-specific folder, loadData() parses the XML into DrawItem objects held both in mDrawItem
 * and in per-kind lists, and each item then builds its own view inside the animator_view
 * container. timeChange() and updateWeatherContent() push hour and minute digits, date, weekday,
 * city, temperature and icon index into the per-kind lists. A receiver registered on attach reruns
 * both and then the subclass's refreshWeatherWidget(); detaching unregisters it and onDestroy()
 * empties every list and recycles cached bitmaps. A Handler runnable repeats frame and per-item
 * animator updates while switchAnimatorMechanism(true) is in effect.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lenovo.launcher.widgets.R;
import com.lenovo.launcher.widgets.weatherclock.WeatherClock;
import com.lenovo.laweather.util.WeatherIconUtil;
import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.utlis.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * FrameLayout相当于activity,当中的所有view相当于activity中的显示view
 */
public abstract class CodeThemeScript1Plug extends FrameLayout{
	//动画框架
	private Handler mHandler = new Handler();
	private static final String LOG_CLASS_NAME="CodeThemeScript1Plug";//string name
	//screen
	private DrawItem_Screen mScreen;//当前主题包对应元素对象
	/**
	 * Container found by R.id.animator_view inside the inflated layout; every loaded item creates
	 * its view under it, and getScreenView exposes it to subclasses.
	 */
	private ViewGroup mScreenView;//定义anchor本身是个ViewGroup

	//base
	public Context mApp;//当前上下文
	private Resources mResources;
	private LayoutInflater mInflater;
	/**
	 * Set as a side effect of getZipThemeConfigFileDir and always points at the drawable-xxhdpi
	 * folder, whatever the density; getBitmap loads every image from here, not from mPath.
	 */
	public String mIconPath;//定义主题包所在路径
	public static final int DATA_TAG_KEY = R.layout.lenovo_ct_script_1;//key
    /**
     * Prefix that, joined with the package name, forms the fallback theme root when the files-dir
     * copy of the config is absent.
     */
    public static String mDataPath = "/data/data/";
    public static String Path_xhdpi = "drawable-xhdpi";
    public static String Path_hdpi="drawable-hdpi";//主题包中图片的路径
    public static String Path_xxhdpi="drawable-xxhdpi";
    public static String Path_xxxhdpi="drawable-xxxhdpi";
    public static String Path = "/data/data/com.lenovo.launcher/files";//无用
    public static String ACTION_SHOW_ALARMS ="android.intent.action.SHOW_ALARMS";//闹钟绝对名
    private static String TAG = "CodeThemeScript1Plug";//打印log用


	//手机屏幕属性,设备配置
	private float mDensity;
	private Locale mLocale;
	private String mLanguage;
	private FrameLayout mPlugView;

	//当前主题包的路径mPath
	String mPath;//主题包缓存文件路径
	//主题包的属性
	//mVersion当前主题包config文件版本
	//mW和mH主题包占格数
	private int mVersion,mW,mH;

	//begin设置过程用到的部分********
	private static final String XML_FILE_NAME="weatherconfig.xml";//主题包配置文件名称weatherconfig.xml
	/**
	 * 1 MiB cap: loadData skips parsing, and so reports failure, when weatherconfig.xml is larger
	 * than this.
	 */
	private static final int XML_FILE_SIZE_MAX=1*1024*1024;//主题包配置文件最大值
	private boolean mForce,mShow;//force是否强制执行；show用于是否显示
	//end
	//元素集合

	private HashMap<String,Bitmap> mBitmapCache=new HashMap<String, Bitmap>();//根据图片名称获取当前bitmap，设置缓存
    private HashMap<String, String> mTextColorCache = new HashMap<String, String>();//键值对方式存储，暂时没用

	//用于DrawItem
	private ArrayList<DrawItem_Base> mDrawItem=new ArrayList<DrawItem_Base>();//DrawItem对象集合
	private ArrayList<DrawItem_Image_Animator> mDrawItem_Image_Animator=new ArrayList<DrawItem_Image_Animator>();//DrawItem_Image_Animator对象集合
	private ArrayList<DrawItem_Text_Animator> mDrawItem_Text_Animator=new ArrayList<DrawItem_Text_Animator>();//DrawItem_Text_Animator对象集合
	private ArrayList<DrawItem_Text> mDrawItem_Text=new ArrayList<DrawItem_Text>();//DrawItem_Text对象集合
	private ArrayList<DrawItem_Text_Event> mDrawItem_Text_Event=new ArrayList<DrawItem_Text_Event>();//DrawItem_Text_Event对象集合
	/**
	 * Subset of mDrawItem whose own mAnimator list is non-empty, so updateAnimator only visits
	 * items that have something to animate.
	 */
	private ArrayList<DrawItem_Base> mAnimator=new ArrayList<DrawItem_Base>();//Animator对象集
	/**
	 * Translation tables from the XML's Translate elements, searched in document order by
	 * translate().
	 */
	private ArrayList<TranslateItem_Base> mTranslateItem=new ArrayList<TranslateItem_Base>();//TranslateItem_Base对象集
	private ArrayList<DrawItem_Text_TemperatureUnit> mDrawItem_Text_TemperatureUnit=new ArrayList<DrawItem_Text_TemperatureUnit>();//DrawItem_Text_TemperatureUnit对象集合
	private ArrayList<DrawItem_Text_Date> mDrawItem_Text_Date=new ArrayList<DrawItem_Text_Date>();//DrawItem_Text_Date对象集合
	private ArrayList<DrawItem_Text_WeatherCity> mDrawItem_Text_WeatherCity=new ArrayList<DrawItem_Text_WeatherCity>();//DrawItem_Text_WeatherCity对象集合
	private ArrayList<DrawItem_Text_WeatherDescription> mDrawItem_Text_WeatherDescription=new ArrayList<DrawItem_Text_WeatherDescription>();//DrawItem_Text_WeatherDescription集合
	private ArrayList<DrawItem_Text_WeatherTemperature> mDrawItem_Text_WeatherTemperature=new ArrayList<DrawItem_Text_WeatherTemperature>();//DrawItem_Text_WeatherTemperature集合
	private ArrayList<DrawItem_Text_Week> mDrawItem_Text_Week=new ArrayList<DrawItem_Text_Week>();//DrawItem_Text_Week集合
	private ArrayList<DrawItem_Image_AmPm> mDrawItem_Image_AmPm=new ArrayList<DrawItem_Image_AmPm>();//DrawItem_Image_AmPm集合
	private ArrayList<DrawItem_Image_Hour10> mDrawItem_Image_Hour10=new ArrayList<DrawItem_Image_Hour10>();//DrawItem_Image_Hour10集合
	private ArrayList<DrawItem_Image_Hour1> mDrawItem_Image_Hour1=new ArrayList<DrawItem_Image_Hour1>();//DrawItem_Image_Hour1集合
	private ArrayList<DrawItem_Image_Min10> mDrawItem_Image_Min10=new ArrayList<DrawItem_Image_Min10>();//DrawItem_Image_Min10集合
	private ArrayList<DrawItem_Image_Min1> mDrawItem_Image_Min1=new ArrayList<DrawItem_Image_Min1>();//DrawItem_Image_Min1集合
	private ArrayList<DrawItem_Image_Weather> mDrawItem_Image_Weather=new ArrayList<DrawItem_Image_Weather>();//DrawItem_Image_Weather集合
	private ArrayList<DrawItem_Image_Weather_Background> mDrawItem_Weather_Background=new ArrayList<DrawItem_Image_Weather_Background>();//DrawItem_Image_Weather_Background集合
	private ArrayList<DrawItem_Text_Temperature_Break> mDrawItem_Text_Temperature_Break=new ArrayList<DrawItem_Text_Temperature_Break>();//DrawItem_Text_Temperature_Break集合
	private ArrayList<DrawItem_Text_Temperature_Min> mDrawItem_Text_Temperature_Min=new ArrayList<DrawItem_Text_Temperature_Min>();//DrawItem_Text_Temperature_Min集合
	private ArrayList<DrawItem_Text_Temperature_Max> mDrawItem_Text_Temperature_Max=new ArrayList<DrawItem_Text_Temperature_Max>();//DrawItem_Text_Temperature_Max集合

	//对应字体
	Typeface mTypeface;
	int mWindowH,mWindowW;//屏幕属性

	//每秒更新刷新次数
	int mFrameRate;

	//解锁动画相关参数
	float mUnlockAnimatorSpeed;
	private float mUnlockDitherThreshold;
	float mUnlockDitherThreshold2;
	float mUnlockValidDistanceThreshold;
	float mUnlockValidDistanceThreshold2;
	private float mUnlockValidVelocityThreshold;
	float mUnlockValidVelocityThreshold2;

	boolean mTranslucent;
	/**
	 * One animation frame: frame-level image and text animators are advanced first, then every
	 * per-item animator, all with the same uptime so they stay in step; the runnable then reposts
	 * itself, so it keeps running until switchAnimatorMechanism removes it.
	 */
	private Runnable mAnimatorMechanismRunnable=new Runnable() {
		@Override
		public void run() {
			if(XmlString.DEBUG_N) XmlString.log(LOG_CLASS_NAME, "mAnimatorMechanismRunnable.run");
			long uptimeMillis=SystemClock.uptimeMillis();
			updateFrameAnimator(uptimeMillis);//主题包级别，图片动画刷新
			updateAnimator(uptimeMillis);//控件级别，refresh
			// Reposting at the end keeps the chain alive; a posted instance is cleared only by
			// removeCallbacks in switchAnimatorMechanism.
			mHandler.postDelayed(mAnimatorMechanismRunnable,mFrameInterval);
		}
	};
	private int mFrameInterval;

    private BroadcastReceiver mIntentReceiver = null;


    //点击时间时打开时钟
    View.OnClickListener Timelistener=new View.OnClickListener() {
		public void onClick(View v) {
			if (XmlString.DEBUG_I)
				XmlString.log(TAG, "Timelistener onClick");

            Intent intent = null;
            // The helper may return null, in which case the click does nothing.
            intent = WeatherClock.getTimeIntent( getContext());
            if (intent != null) {
        		// NEW_TASK is required because the context here need not be an Activity;
        		// RESET_TASK_IF_NEEDED brings an existing task of the target to its root state.
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
            }
		}
	};
	//点击日期时打开日历
	View.OnClickListener DateAndWeeklistener=new View.OnClickListener() {
		public void onClick(View v) {
			if(XmlString.DEBUG_I){ XmlString.log(TAG, "DateAndWeeklistener onClick"); }

            Intent intent = null;
            intent = WeatherClock.getDateIntent(getContext());
            if (intent != null) {
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
            }
		}
	};
	//点击天气时打开天气相关界面
	View.OnClickListener Weatherlistener=new View.OnClickListener() {
		public void onClick(View v) {
			if(XmlString.DEBUG_I) { XmlString.log(TAG, "Weatherlistener onClick"); }

            Intent intent = null;
            // Three-way choice, sent as a broadcast rather than an activity start: the welcome
            // action while the data prompt is enabled and its tip still shows, the choose-city
            // action when no city id is stored, otherwise the details action.
            if (WeatherClock.isDataPromptEnabled() && WeatherClock.isDisplayDataTip(getContext())) {
                intent = new Intent("com.lenovo.launchermarket.widgets.weatherclock.WelcomeActivity");
            } else if (WeatherClock.getCityId(getContext()) == null) {
                intent = new Intent("com.lenovo.launchermarket.widgets.weatherclock.ChooseCityActivity");
            } else {
                intent = new Intent("com.lenovo.launchermarket.widgets.weatherclock.WeatherDetailsActivity");
            }
			// Broadcast, not startActivity, so whatever receiver handles these actions decides
			// what to open.
			getContext().sendBroadcast(intent);
		}
	};
	//点击城市时打开选择城市界面
	View.OnClickListener citylistener=new View.OnClickListener() {
		public void onClick(View v) {
			if(XmlString.DEBUG_I) XmlString.log(TAG, "citylistener onClick");

            Intent intent = null;
			// Same prompt check as the weather handler, but with no city-id branch: after the
			// prompt, a city tap always goes to the choose-city action.
			if (WeatherClock.isDataPromptEnabled() && WeatherClock.isDisplayDataTip(getContext())) {
				intent = new Intent("com.lenovo.launchermarket.widgets.weatherclock.WelcomeActivity");
			} else {
				intent = new Intent("com.lenovo.launchermarket.widgets.weatherclock.ChooseCityActivity");
			}
			getContext().sendBroadcast(intent);
		}
	};

    /**
     * Three-argument form does not assign mApp; create(), the receiver registration and the update
     * methods all read mApp, so only an instance built through the one-argument constructor has it
     * set.
     */
    public CodeThemeScript1Plug(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if(XmlString.DEBUG_I)
		Log.d(TAG, "CodeThemeScript1View+ " + "Context" + " " + context
				+ "AttributeSet" + " " + attrs + "int" + " " + defStyle);
	}

	/**
	 * Only constructor that stores the context in mApp; it delegates to the two-argument form and
	 * assigns the field afterwards.
	 */
	public CodeThemeScript1Plug(Context context) {
		this(context, null);
		mApp = context;
		if(XmlString.DEBUG_I)
		Log.d(TAG, "CodeThemeScript1View" + " " + "Context" + " " + context);
	}

	public CodeThemeScript1Plug(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		if(XmlString.DEBUG_I)
		Log.d(TAG, "CodeThemeScript1View" + " " + "Context" + " " + context
				+ "AttributeSet" + " " + attrs);
	}

	/******************************************************************************/
	//根据屏幕密度设置文件路径
    public String getZipThemeConfigFileDir(Context mContext) {
    	// Returns the density folder for images and config and sets mIconPath. For density 2.625:
    	// 2.625 is above 2.0 and at most 3.0, so the result ends in drawable-xxhdpi; 1.5 or below
    	// gives hdpi, up to 2.0 gives xhdpi, above 3.0 gives xxxhdpi.
    	String path = null;
       DisplayMetrics mDisplayMetrics = mContext.getResources().getDisplayMetrics();
       Log.d(TAG,"mDisplayMetrics:"+mDisplayMetrics.toString());
       float density = mDisplayMetrics.density;  // 显示屏幕密度的逻辑密度

       // The presence of weatherconfig.xml in the xxhdpi folder under getFilesDir() decides which
       // root is used for every density, not only xxhdpi.
       String xmldir = mContext.getApplicationContext().getFilesDir()+"/themefolder/res/"+Path_xxhdpi;
       File xmlFile = new File(xmldir,XML_FILE_NAME);
       // Config absent under getFilesDir(): build paths from mDataPath plus the package name
       // instead.
       if(!xmlFile.exists()){// 如果配置文件不存在
           if (density <= 1.5F) {
            	path = mDataPath+mContext.getPackageName()+"/themefolder/res/"+Path_hdpi;
   	        } else if (density > 1.5F && density <= 2.0F) {
   	        	path = mDataPath+mContext.getPackageName()+"/themefolder/res/"+Path_xhdpi;
   	        } else if (density > 2.0F && density <= 3.0) {
   	        	path = mDataPath+mContext.getPackageName()+"/themefolder/res/"+Path_xxhdpi;
   	        } else if (density > 3.0F) {
   	        	path = mDataPath+mContext.getPackageName()+"/themefolder/res/"+Path_xxxhdpi;
   	        }
           // Icons always come from the xxhdpi folder of the chosen root, independent of the
           // density branch above.
           mIconPath = mDataPath+mContext.getPackageName()+"/themefolder/res/"+Path_xxhdpi;
       }else{
    	   if (density <= 1.5F) {
            	path = mContext.getApplicationContext().getFilesDir()+"/themefolder/res/"+Path_hdpi;
   	        } else if (density > 1.5F && density <= 2.0F) {
   	        	path = mContext.getApplicationContext().getFilesDir()+"/themefolder/res/"+Path_xhdpi;
   	        } else if (density > 2.0F && density <= 3.0) {
   	        	path = mContext.getApplicationContext().getFilesDir()+"/themefolder/res/"+Path_xxhdpi;
   	        } else if (density > 3.0F) {
   	        	path = mContext.getApplicationContext().getFilesDir()+"/themefolder/res/"+Path_xxxhdpi;
   	        }
           // Same rule on the files-dir root: icons from xxhdpi, config from the density folder
           // returned in path.
           mIconPath = mContext.getApplicationContext().getFilesDir()+"/themefolder/res/"+Path_xxhdpi;
       }
       return path;
   }
    //获取xml
	//xml结构,xml解析
	public View create() {
		View rootView=null;//root view
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "create");
		// Must run before loadData, which reads weatherconfig.xml from mPath, and before any
		// getBitmap call, which reads mIconPath set here as a side effect.
		mPath=getZipThemeConfigFileDir(mApp);
		Log.d(TAG, "mPath:"+mPath+";mIconPath="+mIconPath);
		// Clears any view added by an earlier create so repeated attaches do not stack plug views.
		removeAllViews();
		mResources=mApp.getResources();
		mInflater=LayoutInflater.from(mApp);
		//创建root view ****
		mPlugView=(FrameLayout) mInflater.inflate(R.layout.lenovo_ct_script_1, null, false);
		boolean bool=false;
		// inflate normally returns a view; the null check makes loadData and view creation
		// conditional on it.
		if(mPlugView!=null){
			//获取anchor主题包展示位
			mScreenView=(ViewGroup) mPlugView.findViewById(R.id.animator_view);
			//获取当前手机设备配置
			configurationChange();
			//load data
			bool=loadData();
			// Views are built only after the whole XML parsed, so every item exists before any
			// createView call; null entries in mDrawItem are skipped.
			if (bool) {
				//mDrawItem应该是所有需要展示的元素集合
				for(DrawItem_Base o:mDrawItem){
					if(o!=null){
						Log.d("widgetkkk","drawItem_Base:type: "+o.mType);
					// Each item inflates or builds its own view under mScreenView; passing this
					// lets items call back into getBitmap, translate and the listeners.
					o.createView(null, mScreenView, mApp, mResources, mInflater, this);
					}
				}

				XmlString.log(TAG, "createPlugView");
			}
		}
		// Success needs both the inflated layout and a true loadData; otherwise nothing is
		// attached, a toast is shown and onDestroy() drops anything partly loaded, and null is
		// returned.
		if(mPlugView!=null&&bool){
			rootView=mPlugView;
			addView(rootView);//创建view 跟随root view显示
		}else{
			 Toast.makeText(mApp, "NO weather resource in Theme", Toast.LENGTH_LONG).show();
			// Clears lists and bitmap cache that a failed loadData may have partly filled, e.g.
			// mScreen, which is added before the attributes are checked.
			onDestroy();
		}
		return rootView;
	}
	//加载数据，涉及xml解析
	private boolean loadData(){
		// Parses mPath/weatherconfig.xml into items; returns true only when the document, its root
		// element, the root's attributes and its child list were all obtained, whether or not any
		// child produced an item.
		if(XmlString.DEBUG_E) {XmlString.log(LOG_CLASS_NAME, "loadData"); }

		boolean bool=false;
		//获取xml文件，不管获取多少DrawItem
		File weatherconfig=new File(mPath,XML_FILE_NAME);
		if(XmlString.DEBUG_E) {XmlString.log(LOG_CLASS_NAME, "loadData", "file "+weatherconfig,"exists "+weatherconfig.exists(),"length "+weatherconfig.length()); }
		//文件存在与否,不存在or太大
		if(weatherconfig.exists() && weatherconfig.length() <= XML_FILE_SIZE_MAX){
			//factory创建builder
			DocumentBuilderFactory documentBuilderFactory=DocumentBuilderFactory.newInstance();
			//禁止加载外部实体，解析器不支持这些特性时忽略
			try {
				// External general and parameter entities are turned off; a parser that does not
				// support these features throws, which is caught and ignored so parsing still
				// proceeds.
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder documentBuilder=null;
			try {
				// On ParserConfigurationException the builder stays null and loadData returns
				// false without opening the file.
				documentBuilder=documentBuilderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			if(XmlString.DEBUG_E) {XmlString.log(LOG_CLASS_NAME, "loadData", "documentBuilder "+documentBuilder); }
			//解析对象
			if(documentBuilder==null){
				bool=false;
			}else{
				InputStream inputStream=null;
				Document document=null;
				Element element=null;
				NamedNodeMap namedNodeMap=null;
				NodeList nodeList=null;
				try {
					// FileNotFoundException is an IOException, so a file that vanished since the
					// exists() check falls through to the outer catch with document still null.
					inputStream=new FileInputStream(weatherconfig);
					if(XmlString.DEBUG_E) {XmlString.log(LOG_CLASS_NAME, "loadData", "inputStream "+inputStream); }
					//解析文件流
					if(inputStream!=null){
						try {
							// Parse or read errors are logged and leave document null, which makes
							// the final result false.
							document=documentBuilder.parse(inputStream);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						}
					}
					if(XmlString.DEBUG_E) {XmlString.log(LOG_CLASS_NAME, "loadData", "document "+document); }
					//解析元素--根元素
					//元素结构解析
					if (document != null) {
						// Each step guards on the previous one, so a null document leaves element,
						// namedNodeMap and nodeList null instead of throwing.
						element = document.getDocumentElement();
					}
					if(XmlString.DEBUG_E) {XmlString.log(LOG_CLASS_NAME, "loadData", "element "+element); }
					if (element != null) {
						namedNodeMap = element.getAttributes();//获取根元素属性
						nodeList = element.getChildNodes();//获取根元素元素
					}
					//解析实例
					mScreen=new DrawItem_Screen();
					mDrawItem.add(mScreen);//存入mDrawItem，从第0位开始
					// 解析属性
					if(XmlString.DEBUG_E){ XmlString.log(LOG_CLASS_NAME, "loadData", "namedNodeMap "+namedNodeMap); }
					if(namedNodeMap!=null){
						Node item;
						String str;
						// Defaults before parsing: a missing attribute, a null value or a
						// non-numeric string leaves 1 in place.
						mVersion = 1;
						item=namedNodeMap.getNamedItem("version");
						if(item!=null){
							str=item.getNodeValue();
							if(str!=null){
								try {
									mVersion=Integer.parseInt(str);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
						 // Clamped between 1 and 1, so any parsed version, e.g. 3 or -2, ends as
						 // 1.
						 mVersion=Math.min(Math.max(mVersion, 0x01), 0x01);

						/** 控件占格数 ********************/
						mW = 1;
						item = namedNodeMap.getNamedItem("w");
				          if (item !=null) {
				        	  str = item.getNodeValue();
				              if (str != null) {
				            	  try {
									mW=Integer.parseInt(str);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
				              }
				          }
						 // Lower bound only; large values such as w="9" pass through unchanged.
						 mW=Math.max(mW, 0x01);

						 // Height in cells, same rules as mW: default 1, floor 1, no upper bound.
						 mH = 1;
						item = namedNodeMap.getNamedItem("h");
				          if (item !=null) {
				        	  str = item.getNodeValue();
				              if (str != null) {
				            	  try {
									mH=Integer.parseInt(str);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
				              }
				          }
						 mH=Math.max(mH,  0x01);
					}
					//解析子元素节点
					if(XmlString.DEBUG_E) {XmlString.log(LOG_CLASS_NAME, "loadData", "nodeList "+nodeList); }
					if(nodeList!=null){
						// Walks every child node of the root; text and comment nodes match none of
						// the names below and are dropped.
						for(int i=0;i<nodeList.getLength();i++){
							Node item=nodeList.item(i);
							// Translate entries are kept only when their own loadData succeeds and
							// never enter mDrawItem.
							if("Translate".equals(item.getNodeName())){
								TranslateItem_Base translateItem_Base=new TranslateItem_Base();
								if(translateItem_Base.loadData(this, item))
								mTranslateItem.add(translateItem_Base);
							}else if("Screen".equals(item.getNodeName())){
								// A Screen element configures the already-added mScreen; its
								// return value is ignored, and a second Screen element loads into
								// the same object again.
								mScreen.loadData(this, item);
							}else{
								// Starts null so that an unknown element name, or an item whose
								// loadData fails, adds nothing.
								DrawItem_Base drawItem_Base=null;
								// Image and ImageEvent go only into mDrawItem and mAnimator, not
								// into a typed list, because no update method targets them.
								if("Image".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Image();
									if(!drawItem_Base.loadData(this, item)) drawItem_Base=null;
								}else if("ImageEvent".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Image_Event();
									if(!drawItem_Base.loadData(this, item)) drawItem_Base=null;
								}else if("TextEvent".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Text_Event();
									// Pattern for every other kind: on success the item is added
									// to its typed list here and to mDrawItem below; on failure it
									// is nulled so neither list gets it.
									if(drawItem_Base.loadData(this, item)) mDrawItem_Text_Event.add((DrawItem_Text_Event) drawItem_Base);
									else drawItem_Base=null;
								}else if("ImageAnimator".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Image_Animator();
									if(drawItem_Base.loadData(this, item)) mDrawItem_Image_Animator.add((DrawItem_Image_Animator) drawItem_Base);
									else drawItem_Base=null;
								}else if("TextAnimator".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Text_Animator();
									if(drawItem_Base.loadData(this, item)) mDrawItem_Text_Animator.add((DrawItem_Text_Animator) drawItem_Base);
									else drawItem_Base=null;
								}else if("Text".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Text();
									if(drawItem_Base.loadData(this, item)) mDrawItem_Text.add((DrawItem_Text) drawItem_Base);
									else drawItem_Base=null;
								}else if("TextDate".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Text_Date();
									if(drawItem_Base.loadData(this, item)) mDrawItem_Text_Date.add((DrawItem_Text_Date) drawItem_Base);
									else drawItem_Base=null;
								}else if("TextWeatherCity".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Text_WeatherCity();
									if(drawItem_Base.loadData(this, item)) mDrawItem_Text_WeatherCity.add((DrawItem_Text_WeatherCity) drawItem_Base);
									else drawItem_Base=null;
								}else if("TextWeatherTemperature".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Text_WeatherTemperature();
									if(drawItem_Base.loadData(this, item)) mDrawItem_Text_WeatherTemperature.add((DrawItem_Text_WeatherTemperature) drawItem_Base);
									else drawItem_Base=null;
								}else if("TextWeatherDescription".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Text_WeatherDescription();
									if(drawItem_Base.loadData(this, item)) mDrawItem_Text_WeatherDescription.add((DrawItem_Text_WeatherDescription) drawItem_Base);
									else drawItem_Base=null;
								}else if("TextWeek".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Text_Week();
									if(drawItem_Base.loadData(this, item)) mDrawItem_Text_Week.add((DrawItem_Text_Week) drawItem_Base);
									else drawItem_Base=null;
								}else if("ImageAmPm".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Image_AmPm();
									if(drawItem_Base.loadData(this, item)) mDrawItem_Image_AmPm.add((DrawItem_Image_AmPm) drawItem_Base);
									else drawItem_Base=null;
								}else if("ImageHour10".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Image_Hour10();
									if(drawItem_Base.loadData(this, item)) mDrawItem_Image_Hour10.add((DrawItem_Image_Hour10) drawItem_Base);
									else drawItem_Base=null;
								}else if("ImageHour1".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Image_Hour1();
									if(drawItem_Base.loadData(this, item)) mDrawItem_Image_Hour1.add((DrawItem_Image_Hour1) drawItem_Base);
									else drawItem_Base=null;
								}else if("ImageMin10".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Image_Min10();
									if(drawItem_Base.loadData(this, item)) mDrawItem_Image_Min10.add((DrawItem_Image_Min10) drawItem_Base);
									else drawItem_Base=null;
								}else if("ImageMin1".equals(item.getNodeName())){
									drawItem_Base=new DrawItem_Image_Min1();
									if(drawItem_Base.loadData(this, item)) mDrawItem_Image_Min1.add((DrawItem_Image_Min1) drawItem_Base);
									else drawItem_Base=null;
								}else if("ImageWeather".equals(item.getNodeName())){
                                    drawItem_Base=new DrawItem_Image_Weather();
                                    if(drawItem_Base.loadData(this, item)) mDrawItem_Image_Weather.add((DrawItem_Image_Weather) drawItem_Base);
                                    else drawItem_Base=null;
                                }else if("TemperatureUnit".equals(item.getNodeName())){
                                    drawItem_Base=new DrawItem_Text_TemperatureUnit();
                                    if(drawItem_Base.loadData(this, item)) mDrawItem_Text_TemperatureUnit.add((DrawItem_Text_TemperatureUnit) drawItem_Base);
                                    else drawItem_Base=null;
                                }else if("ImageWeatherBackground".equals(item.getNodeName())){
                                    drawItem_Base=new DrawItem_Image_Weather_Background();
                                    if(drawItem_Base.loadData(this, item)) mDrawItem_Weather_Background.add((DrawItem_Image_Weather_Background) drawItem_Base);
                                    else drawItem_Base=null;
                                }else if("TemperatureBreak".equals(item.getNodeName())){
                                    drawItem_Base=new DrawItem_Text_Temperature_Break();
                                    if(drawItem_Base.loadData(this, item)) mDrawItem_Text_Temperature_Break.add((DrawItem_Text_Temperature_Break) drawItem_Base);
                                    else drawItem_Base=null;
                                }else if("TemperatureMin".equals(item.getNodeName())){
                                    drawItem_Base=new DrawItem_Text_Temperature_Min();
                                    if(drawItem_Base.loadData(this, item)) mDrawItem_Text_Temperature_Min.add((DrawItem_Text_Temperature_Min) drawItem_Base);
                                    else drawItem_Base=null;
                                }else if("TemperatureMax".equals(item.getNodeName())){
                                    drawItem_Base=new DrawItem_Text_Temperature_Max();
                                    if(drawItem_Base.loadData(this, item)) mDrawItem_Text_Temperature_Max.add((DrawItem_Text_Temperature_Max) drawItem_Base);
                                    else drawItem_Base=null;
                                }
                                // Every surviving item joins mDrawItem in document order, which is
                                // also the order in which create() builds their views.
                                if(drawItem_Base!=null){
                                    mDrawItem.add(drawItem_Base);
                                    if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadData", "String "+drawItem_Base.toString());
                                    // Items with at least one animator are also registered for the
                                    // per-frame updateAnimator loop.
                                    if(drawItem_Base.mAnimator.size()>0) mAnimator.add(drawItem_Base);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether parsing succeeded or threw.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Attribute values and item loading do not affect the result; only the four
                // structural pieces are checked, so a root with no children still returns true.
                bool=document!=null&&element!=null&&namedNodeMap!=null&&nodeList!=null;
            }
        }
        return bool;
    }
    //获取图片**
    Bitmap getBitmap(String string) {
        // Returns the decoded bitmap for a file name under mIconPath, or null for an empty name, a
        // missing file or data BitmapFactory cannot decode.
        if (XmlString.DEBUG_I)
            XmlString.log(LOG_CLASS_NAME, "getBitmap", "String " + string);
        // 参数判断，以及图片获取
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(string)) {
            // Cache hit returns the shared instance, so callers must not recycle it themselves;
            // recycleBitmap does that for all entries in onDestroy.
            if (mBitmapCache.containsKey(string) && bitmap == null)
                bitmap = mBitmapCache.get(string);
            if (bitmap == null) {
                InputStream inputStream = null;
                try {
                    // Relative names are resolved against mIconPath, the xxhdpi folder, not mPath.
                    inputStream = new FileInputStream(new File(mIconPath,
                            string));
                    if (inputStream != null)
                        bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only successful decodes are cached, so a missing file is retried on every call.
                if (bitmap != null)
                    mBitmapCache.put(string, bitmap);
            }
        }
        return bitmap;
    }
    //生命周期**
    protected void onDestroy() {
        // Tears down everything create() built: item views are released before the lists are
        // cleared, cached bitmaps are recycled before the map is cleared, and the typed lists are
        // emptied so a later create() starts from nothing.
        if (XmlString.DEBUG_I)
            XmlString.log(LOG_CLASS_NAME, "onDestroy");
        // Item view references are dropped first, while mDrawItem still lists every item.
        for (DrawItem_Base drawItem_Base : mDrawItem) {
            if (drawItem_Base != null)
                drawItem_Base.mView = null;
        }
        mPlugView = null;
        // Recycling before clear() needs the cache still filled; any view still drawing one of
        // these bitmaps after this point would use a recycled bitmap.
        recycleBitmap();
        mDrawItem.clear();
        mAnimator.clear();

        mBitmapCache.clear();
        mTranslateItem.clear();
        deinitDrawItemClassList();
        mScreen = null;
        mTypeface = null;
    }

    /**
     * Only logs; nothing in this class calls it.
     */
    protected void onThemeChanged() {
        if (XmlString.DEBUG_I)
            XmlString.log(LOG_CLASS_NAME, "onThemeChanged");
    }

    /** 回收缓存中的图片 */
    private void recycleBitmap() {
        if (XmlString.DEBUG_I)
            XmlString.log(LOG_CLASS_NAME, "recycleBitmap");
        // Skips entries already recycled, so calling this twice is harmless.
        for (Bitmap bitmap : mBitmapCache.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
    //清理缓冲
    private void deinitDrawItemClassList() {
        // Empties every typed list so no update method touches items from a destroyed layout;
        // mDrawItem, mAnimator and mTranslateItem are cleared separately in onDestroy.
        if (XmlString.DEBUG_I)
            XmlString.log(LOG_CLASS_NAME, "deinitDrawItemClassList");
        mDrawItem_Image_Animator.clear();
        mDrawItem_Text_Animator.clear();
        mDrawItem_Text_Date.clear();
        mDrawItem_Text_Week.clear();
        mDrawItem_Text_WeatherCity.clear();
        mDrawItem_Text_WeatherTemperature.clear();
        mDrawItem_Text_WeatherDescription.clear();
        mDrawItem_Image_AmPm.clear();
        mDrawItem_Image_Hour10.clear();
        mDrawItem_Image_Hour1.clear();
        mDrawItem_Image_Min10.clear();
        mDrawItem_Image_Min1.clear();
        mDrawItem_Text.clear();
        mDrawItem_Text_Event.clear();
        mDrawItem_Image_Weather.clear();
        mDrawItem_Weather_Background.clear();
        mDrawItem_Text_TemperatureUnit.clear();
        mDrawItem_Text_Temperature_Break.clear();
        mDrawItem_Text_Temperature_Min.clear();
        mDrawItem_Text_Temperature_Max.clear();
    }
    //更新时间相关的显示
    public void timeChange() {
        // Reads the current time, splits hour and minute into tens and ones digits and pushes
        // them, plus date, weekday and AM/PM state, into the matching items. At 14:35 in 12-hour
        // mode: hour 2, hour10 0, hour1 2, min10 3, min1 5, AM/PM index 1.
        if (XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "timeChange");
        // Weekday and minute come from this Time object while the hour comes from the Calendar
        // below; both read the clock at nearly the same moment.
        Time time = new Time();
        time.setToNow();
        // 获取time数据例如：14:35
        int weekday = time.weekDay;//0-6表示星期
        int hour;
        int hour10;
        int hour1;
        int min10;
        int min1;
        Calendar mCalendar = Calendar.getInstance();
        // In 12-hour mode Calendar.HOUR runs 0 to 11, so midnight and noon read 0 and are shown as
        // 12 (hour10 1, hour1 2).
        if (!DateFormat.is24HourFormat(mApp)) {
            hour = mCalendar.get(Calendar.HOUR);
            if (hour == 0)
                hour = 12;
        } else {
            hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        }
        // 12/10=1 %10=2
        // 14/10=1 %10=4
        // 60/10=6 %10=0
        // 59/10=5 %10=9
        hour10 = hour / 10;
        // hour is 1 to 12 or 0 to 23, so hour10 is 0, 1 or 2 and hour1 0 to 9; minute digits
        // follow the same division, e.g. 59 gives 5 and 9.
        hour1 = hour % 10;
        min10 = time.minute / 10;
        min1 = time.minute % 10;
        // Two-digit year, e.g. a date in March 2025 formats as 25-03-…; the pattern is not
        // locale-dependent.
        SimpleDateFormat mSimple = new SimpleDateFormat("yy-MM-dd");
        String date;
        String mWeek;
        date = mSimple.format(new Date());

        // weekday is 0 to 6 from Time.weekDay; the localized name comes from the helper.
        mWeek = WeatherIconUtil.getDayofWeek(mApp,weekday);
        Log.d(TAG, " date:" + date);

        // Each digit value is an index the image item uses to choose its picture; items with an
        // empty list are simply not updated.
        for (DrawItem_Image_Hour10 drawItem_Image_Hour10 : mDrawItem_Image_Hour10) {
            drawItem_Image_Hour10.updateContent(hour10);
        }
        for (DrawItem_Image_Hour1 drawItem_Image_Hour1 : mDrawItem_Image_Hour1) {
            drawItem_Image_Hour1.updateContent(hour1);
        }
        for (DrawItem_Image_Min10 drawItem_Image_Min10 : mDrawItem_Image_Min10) {
            drawItem_Image_Min10.updateContent(min10);
        }
        for (DrawItem_Image_Min1 drawItem_Image_Min1 : mDrawItem_Image_Min1) {
            drawItem_Image_Min1.updateContent(min1);
        }
        for (DrawItem_Text_Date drawItem_Text_Date : mDrawItem_Text_Date) {
            drawItem_Text_Date.updateContent(date);
        }
        for (DrawItem_Text_Week drawItem_Text_Week : mDrawItem_Text_Week) {
            drawItem_Text_Week.updateContent(mWeek);
        }

        // AM/PM items get 1 when the 24-hour clock hour is 12 or later, 0 before noon, and -1 in
        // 24-hour mode.
        if (!DateFormat.is24HourFormat(mApp)) {
            Log.d("QING", "is Show AM PM");

            // time.hour is 0 to 23 regardless of the user's format, so 12:05 counts as PM and
            // 00:05 as AM.
            if (time.hour > 11) {
                for (DrawItem_Image_AmPm drawItem_Image_AmPm : mDrawItem_Image_AmPm) {
                    drawItem_Image_AmPm.updateContent(1);
                }
            } else {
                for (DrawItem_Image_AmPm drawItem_Image_AmPm : mDrawItem_Image_AmPm) {
                    drawItem_Image_AmPm.updateContent(0);
                }
            }
        } else {// 24小时不显示
            // -1 is passed in 24-hour mode; the item decides how to show it.
            for (DrawItem_Image_AmPm drawItem_Image_AmPm : mDrawItem_Image_AmPm) {
                drawItem_Image_AmPm.updateContent(-1);
            }
        }
    }

    /******************************************************************************/
    // laweather widget start...

    public void updateWeatherContent() {
        // Looks up the default city and today's forecast, then writes city name, temperature
        // range, description and icon index into the matching items; the lists are updated even
        // when the lookup throws, using whatever values were set before the exception.
        if (XmlString.DEBUG_I)
            XmlString.log(LOG_CLASS_NAME, "updateWeatherContent");

        /* 天气数据 */
        String weatherTemperature = null;
        String weatherDescription = null;
        String cityname = null;
        int weatherID;
        // Icon index stays 0 when there is no forecast or the lookup fails.
        int weatheimgIndex1 = 0;
        Forcast forcast = null;
        AddedCity mAddedCity;

        String cityDesc = mApp.getResources().getString(
                R.string.cvaa_widget_weather_area);

            try {

                // The default city may be null when none has been chosen yet.
                mAddedCity = CityApi.getDefCity(mApp);
                Log.d(TAG, "updateWeatherLayout defCity:" + mAddedCity);

                if (mAddedCity != null) {
                    cityname = mAddedCity.getmCityName();

                    // Today's forecast for the city's server id, interpreted in the city's time
                    // zone; may be null when no data is cached.
                    forcast = WeatherApi.getTodayForcasts(mApp, mAddedCity.getmCityServerId(), mAddedCity.getmTimeZone());
                    cityDesc = mAddedCity.getmCityName();
                } else {
                    cityname = mApp.getString(R.string.city_unset);
                    // With no default city and the data prompt off, a silent location lookup is
                    // started so a later broadcast can deliver a city.
                    if (!WeatherClock.isDataPromptEnabled()) {
                        WeatherClock.silentPositionCurCity(mApp.getApplicationContext());
                    }

                }
                // A null forecast covers both a city without data and no city at all.
                if (forcast != null) {
                    weatherDescription = WeatherIconUtil.getStatus(mApp, forcast);
                    cityDesc += WeatherIconUtil.getStatus(mApp, forcast);

                    weatherID = WeatherIconUtil.getWeatherId(mApp, forcast);
                    Log.d(TAG, " weatherID:" + weatherID);
                    // Maps the forecast's weather id to the theme icon index later passed to
                    // DrawItem_Image_Weather.
                    weatheimgIndex1 = WeatherIconUtil.getwidgetThemeIconRes(mApp, weatherID);

                    String minTemp = WeatherConfig.getTemperatureValue(
                            mApp, forcast.getmMinTemperature());
                    String maxTemp = WeatherConfig.getTemperatureValue(
                            mApp, forcast.getmMaxTemperature());
                    String unitTemp = WeatherConfig.getTemperatureUnitString(mApp);

                    Log.d(TAG, "updateWeatherWidget minTemp:" + minTemp
                            + ";maxTemp" + maxTemp + ";unitTemp:" + unitTemp
                            + ";weatheimgIndex1:" + weatheimgIndex1);

                    // Combined as min/max plus unit, e.g. 18/26 followed by the configured unit
                    // string.
                    weatherTemperature = minTemp + "/" + maxTemp + unitTemp;
                    if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME,
                            "updateWeatherContent weatherTemperature: "+weatherTemperature);

                    cityDesc += WeatherIconUtil.getStatus(mApp, forcast) + minTemp
                            + mApp.getResources().getString(R.string.cvaa_temp_to)
                            + maxTemp + unitTemp;

                } else {
                    // Without a forecast the temperature reads --/-- plus the unit, and the city
                    // name is replaced by the unknown-weather string even when a city is set.
                    Log.d(TAG, "updateWeatherWidget null == forcast");
                    weatherTemperature = "--/--";

                    String unitTemp = WeatherConfig.getTemperatureUnitString(mApp);

                    cityname = mApp.getString(R.string.wea_unknow);
                    weatherTemperature = weatherTemperature + unitTemp;

                }

            } catch (Exception e) {
                // Any exception from the lookups is logged and swallowed; fields not yet assigned
                // stay null, and the loops below pass those nulls to the items.
                Logging.e("WeatherWidget updateWeatherWidget", e);
            }

        // Each list may be empty when the theme has no element of that kind, in which case the
        // loop does nothing.
        for (DrawItem_Text_WeatherCity drawItem_Text_WeatherCity : mDrawItem_Text_WeatherCity) {
            drawItem_Text_WeatherCity.updateContent(cityname);
        }
        for (DrawItem_Text_WeatherTemperature drawItem_Text_WeatherTemperature : mDrawItem_Text_WeatherTemperature) {
            drawItem_Text_WeatherTemperature.updateContent(weatherTemperature);
        }

        for (DrawItem_Image_Weather drawItem_Image_Weather : mDrawItem_Image_Weather) {
            drawItem_Image_Weather.updateContent(weatheimgIndex1);
        }
        for (DrawItem_Text_WeatherDescription drawItem_Text_WeatherDescription : mDrawItem_Text_WeatherDescription) {
            drawItem_Text_WeatherDescription.updateContent(weatherDescription);
        }
    }
    /** 配置变更时需要重新加载，需要定期检查变更后需要的最新属性，错过变更将不能正常工作，勿在constructor中获取这些属性 */
    public void configurationChange() {
        // Refreshes the language key used by translate() and re-translates existing text items.
        // create() calls it before loadData, so mLanguage is already set while items are being
        // loaded.
        if (XmlString.DEBUG_I)
            XmlString.log(LOG_CLASS_NAME, "configurationChange");
        // mResources must already be set; create() assigns it before calling this method.
        mLocale = mResources.getConfiguration().locale;
        mLanguage = mLocale.getLanguage();
        String country = mLocale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            // Builds the resource-qualifier form, e.g. locale zh_CN gives zh-rCN, and a locale
            // without a country gives just zh.
            mLanguage += "-r" + country;
        }
        if(XmlString.DEBUG_E) XmlString.log(LOG_CLASS_NAME, "configurationChange", "language "+mLanguage);
        // One timestamp for all text animators so they restart in step.
        long uptimeMillis=SystemClock.uptimeMillis();
        // translate
        for(DrawItem_Text drawItem_Text:mDrawItem_Text) drawItem_Text.translate(this);
        // On the first create the typed lists were cleared by onDestroy and are still empty, so
        // these loops only affect items when the method is called again later.
        for(DrawItem_Text_Animator drawItem_Text_Animator:mDrawItem_Text_Animator) drawItem_Text_Animator.translate(this,uptimeMillis);
        for(DrawItem_Text_Event drawItem_Text_Event:mDrawItem_Text_Event) drawItem_Text_Event.translate(this);
    }
    /**************************************************************************/
    /** frame detect **/
    /**************************************************************************/

    void switchAnimatorMechanism(boolean b) {
        // Always removes a pending frame first, so switching on twice does not start two repost
        // chains; switching off leaves no frame pending.
        if(XmlString.DEBUG_I)
            XmlString.log(LOG_CLASS_NAME, "mechanism", "boolean "+b);
        //关闭开始mechanism需要删除运行过程中的Runnable
        mHandler.removeCallbacks(mAnimatorMechanismRunnable);
        // Runs one frame synchronously on the caller's thread; that frame then reposts itself
        // every mFrameInterval milliseconds.
        if (b) mAnimatorMechanismRunnable.run();
    }

    void updateFrameAnimator(long uptimeMillis) {
        if(XmlString.DEBUG_I)
            XmlString.log(LOG_CLASS_NAME, "updateFrameAnimator", "long "+uptimeMillis);
        // Frame-level animators, image before text, all advanced with the same timestamp.
        for(DrawItem_Image_Animator drawItem_Image_Animator:mDrawItem_Image_Animator) drawItem_Image_Animator.update(uptimeMillis);
        for(DrawItem_Text_Animator drawItem_Text_Animator:mDrawItem_Text_Animator) drawItem_Text_Animator.update(uptimeMillis);
    }
    //核心！！！！！
    void updateAnimator(long uptimeMillis) {
        // Visits only items registered in mAnimator during loadData, calling each of their
        // animators in list order.
        if(XmlString.DEBUG_I)
            XmlString.log(LOG_CLASS_NAME, "updateAnimator", "long "+uptimeMillis);
        for(DrawItem_Base drawItem_Base:mAnimator)
            for(DrawItem_Base.Animator animator:drawItem_Base.mAnimator)
                animator.update(uptimeMillis);
    }

    EventDispatch_Base getEventDispatch(String string) {
        if(XmlString.DEBUG_I)
            XmlString.log(LOG_CLASS_NAME, "getEventDispatch", "String "+string);
        return TextUtils.isEmpty(string) ? null : null;
    }
	/**
	 * Returns the first exact-match translation for mLanguage; if none matches, the first fuzzy
	 * match; otherwise the input unchanged. Empty input or an unset language also returns the
	 * input as is.
	 */
	String translate(String str){
        if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "translate", "String "+str);
        if(!TextUtils.isEmpty(mLanguage)&&!TextUtils.isEmpty(str)){
            //部分精确翻译
            for (TranslateItem_Base translateItem_Base : mTranslateItem) {
                // Exact pass over all tables comes first, so an exact entry in a later table wins
                // over a fuzzy entry in an earlier one.
                String val = translateItem_Base.translate(mLanguage, str, true);
                if(val!=null){
                	str=val;
                	return str;
                }
            }
            //部分模糊翻译
            for (TranslateItem_Base translateItem_Base : mTranslateItem) {
            	// Fuzzy pass runs only after no table gave an exact match; the first non-null
            	// result ends the search.
            	String val = translateItem_Base.translate(mLanguage,
                        str, false);
            	if(val!=null){
                	str=val;
                	break;
                }
            }
        }
        return str;

    }
	// laweather widget start...
    @Override
    protected void onAttachedToWindow() {
        // Order matters: create() builds the items, timeChange and updateWeatherContent fill them,
        // and only then is the receiver registered so broadcasts always find loaded items.
        Log.d(TAG, "onAttachedToWindow");
        create();
        timeChange();
        updateWeatherContent();
        //注册相关监听广播等等
        registerWeatherIntentReceiver(mApp);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before onDestroy stops broadcasts from updating items that are being
        // cleared and bitmaps that are being recycled.
        Log.d(TAG, "onDetachedFromWindow");
        //取消注册
        unregisterWeatherIntentReceiver(mApp);
        onDestroy();
    }

    // weather
    public void registerWeatherIntentReceiver(Context mContext) {
        // Null check prevents a second registration; the field is nulled only by
        // unregisterWeatherIntentReceiver, so register and unregister must use the same context.
        if (mIntentReceiver == null) {
            mIntentReceiver = new IntentReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction("com.lenovo.weather.action.DEF_CITY_CHANGE");
            filter.addAction("com.lenovo.weather.action.FORCAST_UPDATE");
            filter.addAction("com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE");
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction("com.lenovo.launchermarket.widgets.weatherclock.CITY_UPDATED");
            // TIME_TICK is delivered only to receivers registered in code, which is why the
            // receiver is registered here and not in a manifest.
            mContext.registerReceiver(mIntentReceiver, filter);
        } else {
            if (XmlString.DEBUG_I) XmlString.log(TAG, "register mIntentReceiver not null");
        }
    }

    public void unregisterWeatherIntentReceiver(Context mContext) {
        if (mIntentReceiver != null) {
            // unregisterReceiver throws for a receiver that is not registered; the null check and
            // the reset below keep repeated calls harmless.
            mContext.unregisterReceiver(mIntentReceiver);
            mIntentReceiver = null;
            if (XmlString.DEBUG_I) XmlString.log(TAG, "unregisterWeatherIntentReceiver");
        }
    }

    /**
     * Every accepted broadcast triggers the same full refresh: time fields, weather fields, then
     * the subclass's refreshWeatherWidget().
     */
    private class IntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();

                Log.d(TAG, "action:" + action);
                // Repeats exactly the actions added to the filter, so any action other than these
                // is ignored.
                boolean filter = Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                        || Intent.ACTION_TIME_CHANGED.equals(action)
                        || "com.lenovo.weather.action.DEF_CITY_CHANGE".equals(action)
                        || "com.lenovo.weather.action.FORCAST_UPDATE".equals(action)
                        || "com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE".equals(action)
                        || Intent.ACTION_TIME_TICK.equals(action)
                        || Intent.ACTION_SCREEN_ON.equals(action)
                        || "com.lenovo.launchermarket.widgets.weatherclock.CITY_UPDATED".equals(action);
                if (filter) {
                    if (XmlString.DEBUG_I) XmlString.log(TAG, "update time and weather ");
                    // Both updates run on every tick, so weather items are refreshed each minute,
                    // not only on forecast broadcasts.
                    timeChange();
                    updateWeatherContent();
                    refreshWeatherWidget();
                }

            }
        }
    }
    /**
     * Called after every time and weather update from the receiver; a subclass uses it to push the
     * changed views to wherever the widget is shown.
     */
    public abstract void refreshWeatherWidget();
    /**
     * Replaces the default weather-click handler held in the field.
     */
    public void setWeatherListener(View.OnClickListener mListener){
    	Weatherlistener=mListener;
    }
    /**
     * Replaces the default city-click handler held in the field.
     */
    public void setCityListener(View.OnClickListener mListener){
    	citylistener=mListener;
    }
    /**
     * Null until create() has inflated the layout, and still null if inflation failed.
     */
    public ViewGroup getScreenView() {
       return mScreenView;
    }
}

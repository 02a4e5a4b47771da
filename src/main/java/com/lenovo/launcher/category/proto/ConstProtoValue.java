/*
 * Holds string keys for the category protocol, grouped by where they appear: URL query parameters,
 * posted data, file-download bookkeeping and fields of JSON replies. It has no logic; every member
 * is a public static final String.
 */
package com.lenovo.launcher.category.proto;

public class ConstProtoValue {
	
	//===================================get url request==================================================
	public static final String PROTO_PN  = "pn";
	/**
	 * PROTO_VERSIONCODE and PROTO_VERSIONCLINETCODE hold different strings, "versionCode" and
	 * "versionclinetCode", so one cannot stand in for the other.
	 */
	public static final String PROTO_VERSIONCODE = "versionCode";
	public static final String PROTO_VERSIONCLINETCODE = "versionclinetCode";	
	public static final String PROTO_DPI = "dpi";
	public static final String PROTO_DENSITY = "density";
	public static final String PROTO_OS = "os";
	public static final String PROTO_OSVERSION = "osversion";
	public static final String PROTO_DEVICEVENDOR = "devicevendor";
	public static final String PROTO_DEVICEMODEL = "devicemodel";
	public static final String PROTO_DEVICEBRAND = "devicebrand";
	public static final String PROTO_LANG = "lang";
	public static final String PROTO_MOBILTYPE = "mobilType";
	public static final String PROTO_OSDKVERSION = "osdkVersion";
	public static final String PROTO_RESOLUTION = "resolution";
	
	//==================================post data request=================================================
	public static final String PROTO_TOKEN = "token";
	/**
	 * Sits beside PROTO_TOKEN under the post-data heading; its string "deviceId" is camel-cased,
	 * unlike most keys here.
	 */
	public static final String PROTO_DEVICEID = "deviceId";
	//--key--
	public static final String PROTO_REQCATEGORYS = "reqCategorys";
	/**
	 * PROTO_CATEGORYNAMES ("categorynames") and PROTO_DEFAULTCATEGORYNAMES ("defaultcnames") are
	 * separate strings even though their constant names are alike.
	 */
	public static final String PROTO_MPNAMEDATA = "mpnamedata";
	public static final String PROTO_MCATEGORY = "mcategory";
	public static final String PROTO_MCATEGORYDATA = "mcategorydata";
	public static final String PROTO_CATEGORYNAMES = "categorynames";
	public static final String PROTO_DEFAULTCATEGORYNAMES ="defaultcnames";
	//--categorys--
	public static final String PROTO_CATEGORYNAME = "categoryname";
	public static final String PROTO_PACKGENAME = "packgename";
	//--clientInfo--
	public static final String PROTO_USERNAME = "username";
	public static final String PROTO_PW = "pw";
	public static final String PROTO_NEWPW = "newpw";
	public static final String PROTO_DATALIST = "dataList";
	public static final String PROTO_ACCOUNTTYPE = "accounttype";
	public static final String PROTO_CONTEXT = "context";
	
	//---File info--- 
	public static final String FILE_NAME = "filename";
	public static final String FILE_DOWNLOADLEN = "filedownloadlen";
	public static final String FILE_STARTPOS = "startpos";
	
	//=======================================json data==========================================================
	public static final String PROTO_MSG = "msg";
	/**
	 * Keys for JSON reply fields. Keys are plain strings compared exactly, so spellings such as
	 * "postion" and "pakagename" must stay as written here.
	 */
	public static final String PROTO_RESULT = "result";
	public static final String PROTO_TITLE ="title";
	public static final String PROTO_DOWNLOADURL ="downloadurl";
	public static final String PROTO_PAKAGENAME ="pakagename";
	public static final String PROTO_ICONURL ="iconurl";
	public static final String PROTO_POSTION ="postion";
	public static final String PROTO_EXPIRE ="expire";
	public static final String PROTO_FILEVERSION ="fileversion";
}

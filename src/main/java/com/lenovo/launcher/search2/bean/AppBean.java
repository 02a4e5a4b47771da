/*
 * A plain data holder for one app record, with about fifty fields reached only through getters and
 * setters, that can be passed between Android components as a Parcelable. The framework rebuilds
 * an instance by calling the static CREATOR, which hands the Parcel to a private constructor. That
 * constructor reads back, value by value, exactly what writeToParcel wrote. The two methods share
 * no state beyond the fields, but they share a fixed field order: every field appears once in
 * each, at the same position and with the same read/write kind.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

@SuppressWarnings("javadoc")
public class AppBean implements Parcelable {
	/** 游戏gift标识 */
	private String hasGameGift;
	/** 应用程序的类型 */
	private String typeInfoId;
	/** 是否有内购 */
	private int hasInnerPay;
	private String paymentDesc;
	/** 否含有广告 */
	private String hasAd;
	private int isPrivilege;
	private String appfrom;
	private int app_price;
	private String apk_size;

	/** 应用程序的版本 */
	private String app_version;
	private int appid;

	
	/** 游戏软件的版本号 */
	private String app_versioncode;
	private String addv;

	private int discount;

	private int app_publishdate;
	private String target;
	private String star_level;
	private String icon_addr;

	private String typeName;

	private String snapAddress;
	private String developer;

	private String app_size;

	private String credibleFlag;
	
	private int type;
	/**
	 * Kept as a String here and never parsed, so any formatting in the source value is carried
	 * through unchanged.
	 */
	private String downloadCount;

	/**
	 * Returns -1 unless setIconRes was called or the value came from a parcel, because the field
	 * initializer sets -1.
	 */
	public int getIconRes() {
		return iconRes;
	}





	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}





	/**
	 * Both name and abstract are CharSequence rather than String, so they are parcelled through
	 * TextUtils instead of writeString; styled text is kept as the CharSequence it was set with.
	 */
	private CharSequence appabstract;
	private CharSequence appname;
	private String appType;
	private int extend;
	private int crack;
	/**
	 * The -1 initializer only holds for beans built with the no-arg constructor; the parcel
	 * constructor overwrites it with whatever the writer had, which is -1 again if the writer
	 * never set it.
	 */
	private int iconRes = -1;
	private int highQualityTag;
	
	private String hState;
	private String compatible;
	private String compatibleDesc;		
	private String vState;
	private String hasActivity;		//是否有活动
	private String fState;
	private String lcaid;			
	private String package_name;
	private String network_identity;
	private String outUrl;
	private String ispay;
	private String noAd;
	private String advertiseDesc;
	private String oState;
	private String v5State;
	
	public String getNoAd() {
		return noAd;
	}

	public void setNoAd(String noAd) {
		this.noAd = noAd;
	}

	public int getApp_price() {
		return app_price;
	}

	public void setApp_price(int app_price) {
		this.app_price = app_price;
	}

	public int getHighQualityTag() {
		return highQualityTag;
	}

	public void setHighQualityTag(int highQualityTag) {
		this.highQualityTag = highQualityTag;
	}

	public String getHasGameGift() {
		return hasGameGift;
	}

	public void setHasGameGift(String hasGameGift) {
		this.hasGameGift = hasGameGift;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getApk_size() {
		return apk_size;
	}

	public void setApk_size(String apk_size) {
		this.apk_size = apk_size;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIcon_addr() {
		return icon_addr;
	}

	public void setIcon_addr(String icon_addr) {
		this.icon_addr = icon_addr;
	}

	public String getNetwork_identity() {
		return network_identity;
	}

	public void setNetwork_identity(String network_identity) {
		this.network_identity = network_identity;
	}

	public String getAddv() {
		return addv;
	}

	public void setAddv(String addv) {
		this.addv = addv;
	}

	public String getStar_level() {
		return star_level;
	}

	public void setStar_level(String star_level) {
		this.star_level = star_level;
	}

	public String getTypeInfoId() {
		return typeInfoId;
	}

	public void setTypeInfoId(String typeInfoId) {
		this.typeInfoId = typeInfoId;
	}

	public int getHasInnerPay() {
		return hasInnerPay;
	}

	public void setHasInnerPay(int hasInnerPay) {
		this.hasInnerPay = hasInnerPay;
	}

	public String getPaymentDesc() {
		return paymentDesc;
	}

	public void setPaymentDesc(String paymentDesc) {
		this.paymentDesc = paymentDesc;
	}

	/**
	 * The accessors for vState, fState, oState and hState keep the field's lowercase first letter
	 * in their names (getvState, setfState, and so on), so callers must use those exact spellings.
	 */
	public String getvState() {
		return vState;
	}

	public void setvState(String vState) {
		this.vState = vState;
	}

	public String getHasAd() {
		return hasAd;
	}

	public void setHasAd(String hasAd) {
		this.hasAd = hasAd;
	}

	public int getIsPrivilege() {
		return isPrivilege;
	}

	public void setIsPrivilege(int isPrivilege) {
		this.isPrivilege = isPrivilege;
	}

	public String getAppfrom() {
		return appfrom;
	}

	public void setAppfrom(String appfrom) {
		this.appfrom = appfrom;
	}

	public String getHumanDesc() {
		return humanDesc;
	}

	public void setHumanDesc(String humanDesc) {
		this.humanDesc = humanDesc;
	}

	public String getOutUrl() {
		return outUrl;
	}

	public void setOutUrl(String outUrl) {
		this.outUrl = outUrl;
	}

	public String getfState() {
		return fState;
	}

	public void setfState(String fState) {
		this.fState = fState;
	}

	public String getCompatible() {
		return compatible;
	}

	public void setCompatible(String compatible) {
		this.compatible = compatible;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getCompatibleDesc() {
		return compatibleDesc;
	}

	public void setCompatibleDesc(String compatibleDesc) {
		this.compatibleDesc = compatibleDesc;
	}

	public CharSequence getAppabstract() {
		return appabstract;
	}

	/**
	 * The CharSequence is stored by reference; a mutable sequence passed in and changed later
	 * changes this bean too.
	 */
	public void setAppabstract(CharSequence appabstract) {
		this.appabstract = appabstract;
	}

	public String getHasActivity() {
		return hasActivity;
	}

	public void setHasActivity(String hasActivity) {
		this.hasActivity = hasActivity;
	}

	public String getAdvertiseDesc() {
		return advertiseDesc;
	}

	public void setAdvertiseDesc(String advertiseDesc) {
		this.advertiseDesc = advertiseDesc;
	}

	public String getApp_versioncode() {
		return app_versioncode;
	}

	public void setApp_versioncode(String app_versioncode) {
		this.app_versioncode = app_versioncode;
	}

	public String getoState() {
		return oState;
	}

	public void setoState(String oState) {
		this.oState = oState;
	}



	public String getCredibleFlag() {
		return credibleFlag;
	}

	public void setCredibleFlag(String credibleFlag) {
		this.credibleFlag = credibleFlag;
	}

	public String getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}

	public int getCrack() {
		return crack;
	}

	public void setCrack(int crack) {
		this.crack = crack;
	}

	public int getExtend() {
		return extend;
	}

	public void setExtend(int extend) {
		this.extend = extend;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getLcaid() {
		return lcaid;
	}

	public void setLcaid(String lcaid) {
		this.lcaid = lcaid;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getV5State() {
		return v5State;
	}

	public void setV5State(String v5State) {
		this.v5State = v5State;
	}

	public String getApp_size() {
		return app_size;
	}

	public void setApp_size(String app_size) {
		this.app_size = app_size;
	}

	public String gethState() {
		return hState;
	}

	public void sethState(String hState) {
		this.hState = hState;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public CharSequence getAppname() {
		return appname;
	}

	public void setAppname(CharSequence appname) {
		this.appname = appname;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getChinesize() {
		return chinesize;
	}

	public void setChinesize(String chinesize) {
		this.chinesize = chinesize;
	}

	public String getIspay() {
		return ispay;
	}

	public void setIspay(String ispay) {
		this.ispay = ispay;
	}

	public int getApp_publishdate() {
		return app_publishdate;
	}

	public void setApp_publishdate(int app_publishdate) {
		this.app_publishdate = app_publishdate;
	}

	public String getSnapAddress() {
		return snapAddress;
	}

	public void setSnapAddress(String snapAddress) {
		this.snapAddress = snapAddress;
	}

	private String humanDesc;
	private String chinesize;
	
	
	
	
	/**
	 * Only six fields are printed, which keeps log lines short; the other fields never appear here
	 * even when set.
	 */
	@Override
	public String toString() {
		return "AppBean [apk_size=" + apk_size + ", appabstract=" + appabstract
				+ ", appname=" + appname + ", downloadCount=" + downloadCount
				+ ", icon_addr=" + icon_addr + ", package_name=" + package_name
				+ "]";
	}

	/**
	 * Leaves every field at its default; callers are expected to fill the bean through the setters
	 * before parcelling it.
	 */
	public AppBean() {
		super();
	}

	/**
	 * Returns 0 because every parcelled field is an int, String or CharSequence, and none of them
	 * is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	
	
	
	
	/**
	 * Android finds this public static field by name when unparcelling, so it must keep the name
	 * CREATOR and stay public. newArray only allocates an empty typed array; createFromParcel does
	 * the real work.
	 */
	public static final Creator<AppBean> CREATOR = new Creator<AppBean>() {
		
		@Override
		public AppBean[] newArray(int size) {
			return new AppBean[size];
		}
		
		@Override
		public AppBean createFromParcel(Parcel source) {
			return new AppBean(source);
		}
	};
	
	
	
	/**
	 * Reads the 49 values in the exact order writeToParcel writes them. Any change of order, or a
	 * field added in only one of the two methods, shifts every later read. For example, swapping
	 * the first two writeInt calls would silently exchange app_price and highQualityTag. Putting a
	 * readString where an int was written misaligns the stream from that point on.
	 */
	private AppBean(Parcel source){
		app_price = source.readInt();
		highQualityTag = source.readInt();
		noAd = source.readString();
		hasGameGift = source.readString();
		app_version = source.readString();
		appid = source.readInt();
		apk_size = source.readString();
		type = source.readInt();
		icon_addr = source.readString();
		network_identity = source.readString();
		addv = source.readString();
		star_level = source.readString();
		typeInfoId = source.readString();
		hasInnerPay = source.readInt();
		paymentDesc = source.readString();
		vState = source.readString();
		hasAd = source.readString();
		isPrivilege = source.readInt();
		appfrom = source.readString();
		humanDesc = source.readString();
		outUrl = source.readString();
		fState = source.readString();
		compatible = source.readString();
		appType = source.readString();
		compatibleDesc = source.readString();
		// Must use CHAR_SEQUENCE_CREATOR to mirror TextUtils.writeToParcel at the matching write.
		// A plain readString here would misread the extra data TextUtils writes and break every
		// read after it.
		appabstract = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
		hasActivity = source.readString();
		advertiseDesc = source.readString();
		app_versioncode = source.readString();
		oState = source.readString();
		credibleFlag = source.readString();
		downloadCount = source.readString();
		crack = source.readInt();
		extend = source.readInt();
		package_name = source.readString();
		lcaid = source.readString();
		discount = source.readInt();
		typeName = source.readString();
		v5State = source.readString();
		app_size = source.readString();
		hState = source.readString();
		developer = source.readString();
		// Same pairing as for appabstract: this read matches TextUtils.writeToParcel(appname, ...)
		// in writeToParcel.
		appname = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
		target = source.readString();
		chinesize = source.readString();
		ispay = source.readString();
		app_publishdate = source.readInt();
		snapAddress = source.readString();
		// iconRes is the last value on both sides. New fields are easiest to add after it, in both
		// methods at once, so the existing order stays intact.
		iconRes = source.readInt();
		
		
	}
	
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(app_price);
		dest.writeInt(highQualityTag);
		dest.writeString(noAd);
		dest.writeString(hasGameGift);
		dest.writeString(app_version);
		dest.writeInt(appid);
		dest.writeString(apk_size);
		dest.writeInt(type);
		dest.writeString(icon_addr);
		dest.writeString(network_identity);
		dest.writeString(addv);
		dest.writeString(star_level);
		dest.writeString(typeInfoId);
		dest.writeInt(hasInnerPay);
		dest.writeString(paymentDesc);
		dest.writeString(vState);
		dest.writeString(hasAd);
		dest.writeInt(isPrivilege);
		dest.writeString(appfrom);
		dest.writeString(humanDesc);
		dest.writeString(outUrl);
		dest.writeString(fState);
		dest.writeString(compatible);
		dest.writeString(appType);
		dest.writeString(compatibleDesc);
		// The same TextUtils call is used for appname further down; both must stay paired with
		// CHAR_SEQUENCE_CREATOR reads.
		TextUtils.writeToParcel(appabstract, dest, 0);
		dest.writeString(hasActivity);
		dest.writeString(advertiseDesc);
		dest.writeString(app_versioncode);
		dest.writeString(oState);
		dest.writeString(credibleFlag);
		dest.writeString(downloadCount);
		dest.writeInt(crack);
		dest.writeInt(extend);
		dest.writeString(package_name);
		dest.writeString(lcaid);
		dest.writeInt(discount);
		dest.writeString(typeName);
		dest.writeString(v5State);
		dest.writeString(app_size);
		dest.writeString(hState);
		dest.writeString(developer);
		TextUtils.writeToParcel(appname, dest, 0);
		dest.writeString(target);
		dest.writeString(chinesize);
		dest.writeString(ispay);
		dest.writeInt(app_publishdate);
		dest.writeString(snapAddress);
		// Written last so that it lines up with the final readInt in the parcel constructor.
		dest.writeInt(iconRes);
	}
	
}

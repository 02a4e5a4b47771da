/*
 * Shared string constants for the search package: a nested group of key names for device and
 * client attributes, plus one dotted identifier string. The class holds no state and no logic, so
 * consumers simply reference the values.
 */
package com.lenovo.launcher.search2;

public class SearchConstants {

    /**
     * Key names for client and device attributes; each value is the literal key string, so
     * renaming a constant is harmless but changing its value changes the key that any reader or
     * writer of that data uses.
     */
    public static class Client {
        public static final String DEVICE_ID = "deviceId";
        public static final String DEVICE_ID_TYPE = "deviceIdType";
        public static final String DEVICE_MODEL = "deviceModel";
        public static final String DEVICE_BRAND = "deviceBrand";
        public static final String DEVICE_MANU_FACTURER = "deviceManufacturer";
        public static final String SDK_VERSION = "sdkVersion";
        public static final String CLIENT_VERSION = "clientVersion";
        public static final String CHANNEL = "channel";
        public static final String LANG = "lang";
        public static final String OD = "od";
        public static final String ST = "st";
        public static final String FSP = "fsp";
        public static final String LONGITUDE = "longitude";
        public static final String LATITUDE = "latitude";
        public static final String NETTYPE = "nettype";
        public static final String CPU = "cpu";
        public static final String SIM_OPERATOR1 = "simoperator1";
        public static final String SIM_OPERATOR2 = "simoperator2";
        public static final String OS_VERSION = "osVersion";
        public static final String HORIZONTAL_RESOLUTION = "horizontalResolution";
        public static final String VERTICAL_RESOULUTION = "verticalResolution";
        public static final String PACKAGE_NAME = "packageName";
        public static final String OS = "os";
        public static final String DPI = "dpi";
        public static final String DENSITY = "density";
        public static final String CLIENT_VERSION_CODE = "clientVersionCode";
        public static final String PHONE_NUMBER1 = "phoneNumber1";
        public static final String PHONE_NUMBER2 = "phoneNumber2";
    }

    /**
     * Identifier string shared between components; matching is done on the exact text, so any
     * producer and consumer should reference this constant rather than a copy of the literal.
     */
    public static final String NOTIFY_DOWNLOAD_STATE = "com.lenovo.launcherhdmarket.search.RefreshList";
}

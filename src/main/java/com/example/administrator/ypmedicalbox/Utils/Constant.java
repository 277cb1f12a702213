/*
 * Holds the app's shared settings as static fields: the box's Wi-Fi name and password, the
 * logged-in user's id and tokens, the action names for usage reports, and the server base URL with
 * its endpoint path segments. Each segment ends with a slash and is appended to getIP(), so
 * getIP() + getBoxremind() forms the box reminder URL. The user, box and token fields start as
 * null or 0, and request code such as RingingActivity and Tools reads them directly.
 */
package com.example.administrator.ypmedicalbox.Utils;

public class Constant {

    public static final String CHANNEL = "androidMarket";

    public static final String BOX_SSID = "MedBoxAP";
    public static final String BOX_PWD = "YOUR_BOX_PASSWORD";
    /**
     * Sent as BoxId in the box reminder body; while it is null, org.json's put leaves the key out
     * of the body.
     */
    public static String BoxId;
    public static final String BoxId_demo = "103";

    /**
     * 0 is the default, and Tools.postAppOperation treats 0 as no user and sends nothing.
     */
    public static int UserId;
    public static String PUSH_TOKEN;

    public static int SUB_START = 0;
    public static int SUB_END = 3;

    /**
     * Sent as Token by both RingingActivity requests; it is null until assigned.
     */
    public static String SERVER_TOKEN;
    /**
     * Values for the Thing field of usage reports; only THING_ACTIVITY and THING_CLICK make
     * postAppOperation add an extra field.
     */
    public static final String THING_ACTIVITY = "Activity";
    public static final String THING_CLICK = "Click";
    public static final String THING_BACKSTATE = "BackState";
    public static final String THING_OPEN = "Open";
    public static final String THING_CLOSE = "Close";

    private static final String LOCAL_IP = "http://10.0.2.2:8080/v1/";
    private static final String AN_IP = "http://192.168.0.109:8080/v1/";
    private static final String SERVER_IP = "http://www.medbox.example:8080/v1/";
    /**
     * Base of every request URL built in these files; it ends in a slash so path segments can be
     * appended directly.
     */
    public static String getIP() {
        return SERVER_IP;
    }

    private static final String APPOPERATION = "appoperation/";
    public static String getAPPOPERATION() {
        return APPOPERATION;
    }

    private static final String BOX = "box/";
    public static String getBOX() {
        return BOX;
    }

    private static final String BOXES = "boxes/";
    public static String getBoxes() {
        return BOXES;
    }

    private static final String PUSHTOKEN = "pushtoken/";
    public static String getPushToken() {
        return PUSHTOKEN;
    }

    private static final String USERNAME = "username/";
    public static String getUSERNAME() {
        return USERNAME;
    }

    private static final String REMINDS = "reminds/";
    public static String getReminds() {
        return REMINDS;
    }

    private static final String REMIND = "remind/";
    public static String getRemind() {
        return REMIND;
    }

    private static final String BINDINGS = "bindings/";
    public static String getBindings() {
        return BINDINGS;
    }

    private static final String MEDICINES = "medicines/";
    public static String getMedicines() {
        return MEDICINES;
    }

    private static final String MEDICINE = "medicine/";
    public static String getMedicine() {
        return MEDICINE;
    }

    private static final String RECORDS = "records/";
    public static String getRecords() {
        return RECORDS;
    }

    private static final String RECORD = "record/";
    public static String getRecord() {
        return RECORD;
    }

    private static final String LAST = "last/";
    public static String getLAST() {
        return LAST;
    }

    private static final String FEEDBACK = "feedback/";
    public static String getFeedback() {
        return FEEDBACK;
    }

    private static final String VERSION = "version/";
    public static String getVersion() {
        return VERSION;
    }

    private static final String DOWNLOAD = "download/";
    public static String getDownload() {
        return DOWNLOAD;
    }

    private static final String INVENTORY = "inventory/";
    public static String getInventory() {
        return INVENTORY;
    }

    /**
     * RingingActivity appends "phone" after this segment, giving a path that ends in
     * "phoneremind/phone".
     */
    private static final String PHONEREMIND = "phoneremind/";
    public static String getPhoneremind() {
        return PHONEREMIND;
    }

    private static final String BOXREMIND = "boxremind/";
    public static String getBoxremind() {
        return BOXREMIND;
    }

    private static final String PHONE = "phone/";
    public static String getPhone() {
        return PHONE;
    }

    private static final String BATTERY = "battery/";
    public static String getBattery() {
        return BATTERY;
    }

    private static final String RESTDAY = "restday/";
    public static String getRestday() {
        return RESTDAY;
    }

    private static final String STATUS = "status/";
    public static String getStatus() {
        return STATUS;
    }

    private static final String REGISTER = "register/";
    public static String getRegister() {
        return REGISTER;
    }

    private static final String LOGIN = "login/";
    public static String getLogin() {
        return LOGIN;
    }

    private static final String APK = "apk/";
    public static String getApk() {
        return APK;
    }

    private static final String EVALUATION = "evaluation/";
    public static String getEvaluation() {
        return EVALUATION;
    }
}

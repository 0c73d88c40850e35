/*
 * Holds the server host names, ports, page URLs, local asset paths and raw-video URIs as static
 * strings. Most page URLs are built by joining PORT_DOMAIN or HTTPADDRESS_BASE_JSP with a path
 * when the class is initialized.
 */
package com.lorranix;

/**
 * @ClassName: Addresses
 * @Description: 服务器地址及页面地址的定义
 * 
 */
public class Addresses {
	
	public static final String LOGIN_DOMAIN_SUCESS = "api.service.example";
	public static String LOGIN_DOMAIN1 = "api.service.example";
	public static String LOGIN_DOMAIN2 = "api.service.example";
	public static String PORT_DOMAIN = "api.service.example";
	public static final int DST_PORT = 80;
	public static int LOGIN_PORT_NUMBER = 80;
	public static int PORT_PORT_NUMBER = 80;
	public static String MY_HOME_STYLE1 = "android_asset/style1/style1_android.html";
	public static String MY_HOME_STYLE2 = "android_asset/style2/style2_android.html";
	public static String MY_HOME_ICON_PATH1 = "style1/style1.png";
	public static String MY_HOME_ICON_PATH2 = "style2/style2.jpg";
	/**
	 * Derived strings are computed once, at class initialization, so assigning PORT_DOMAIN later
	 * does not change HTTPADDRESS, HTTPADDRESS_BASE_JSP, DST_NAME or the page URLs built from
	 * them.
	 */
	public static String HTTPADDRESS = "http://" + PORT_DOMAIN + "/api/";
	public static String HTTPADDRESS_BASE_JSP = "http://" + PORT_DOMAIN + "/";

	
	public static String SERVICE_SUCESS = HTTPADDRESS_BASE_JSP + "home/success";
	public static String SERVICE_FAILURE = HTTPADDRESS_BASE_JSP + "home/failure";
	
	public static String FORGET_PWD_PATH = HTTPADDRESS_BASE_JSP + "wap/findpw/forgotPassWord?platform=android"; //忘记密码
	public static String SECURTY_QUESTION_PATH = HTTPADDRESS_BASE_JSP + "clientweb/user/showSecurityQuestion";
	
    public static String DST_NAME = PORT_DOMAIN;
	
    public static String UNBIND_IDCARD = HTTPADDRESS_BASE_JSP + "wap/findsid/uploadSIDImage?platform=android";
    
    public static String VIDEO_SPLASH = "android.resource://"+EternalApp.getInstance().getApplicationContext().getPackageName()+"/"+R.raw.video_splash;
    public static String VIDEO_CASE = "android.resource://"+EternalApp.getInstance().getApplicationContext().getPackageName()+"/"+R.raw.video_case;
    public static String VIDEO_DERICTION = "android.resource://"+EternalApp.getInstance().getApplicationContext().getPackageName()+"/"+R.raw.video_direction;
    
}

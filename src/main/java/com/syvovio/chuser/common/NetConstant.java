/*
 * Holds the server host and port, the HTTP status codes and timeout that FriendNetTask compares
 * against, token operation codes, and request URLs composed from the host and port.
 */
package com.syvovio.chuser.common;

/**
 * 
 * 常量定义类，包含网络请求路径，常量,接口URL地址
 * 
 */
public class NetConstant 
{
	// 服务器地址
	public final static String SERV_IP = "usercenter.example";
	public final static String SERV_PORT = ":8009";
	// 服务器处理成功但无返回内容
	public final static int  HTTP_ERR = 204;
	// 连接超时时间(毫秒)
	public final static int   HTTP_RUNTIME = 3000;
	// 服务器响应OK
	public final static int HTTP_OK = 200;
	//存储Token
	public final static int STORE_TOKEN = 1;
	//删除token
	public final static int DELETE_TOKEN = 2;
	//账号在其他设备登陆
	public final static String ONE_LOGOUT_OTHER_RELOGIN = "one_logout_other_relogin";
	
    public static String INTF_USER_URL="http://"+SERV_IP+SERV_PORT+"/cuc/user_api/user/";
    
    public static String INTF_FRIEND_URL="http://"+SERV_IP+SERV_PORT+"/cuc/friend_api/friend/";
    public static String INTF_APPLIST_URL="http://"+SERV_IP+SERV_PORT+"/cuc/app_api/app/list";
    
   
}

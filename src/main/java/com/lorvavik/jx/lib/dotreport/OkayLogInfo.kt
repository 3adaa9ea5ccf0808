package com.lorvavik.jx.lib.dotreport

/**
 * Every nested section is created eagerly and is never null; only the fields inside them may be
 * null.
 */
class OkayLogInfo {
	val app_info = AppInfo()////客户端（APP）信息
	val screen_info = ScreenInfo()  //屏幕信息
	val user_info = UserInfo()
	val click_info = ClickInfo()//事件信息
	val device_info = DeviceInfo()//设备信息
	val date_info = DateInfo()
	/**
	 * Defaults to 2, but getCommonParams overwrites it with 4.
	 */
	var log_type = 2

	//客户端信息
	class AppInfo {
		var app_version: String? = null //应用版本名
		var app_id: Int = 0 //应用ID
		var app_version_n: String?= null //应用版本号
	}
	class DateInfo{
		/**
		 * Recomputed on every read, so it gives the time of access, not the time the object was
		 * created.
		 */
		val date_time : Long  //当前时间戳
			get() = System.currentTimeMillis()
	}
	//屏幕信息
	class ScreenInfo {
		var module: String? = null //模块
		var tag: String? = null //(可选)设备类型
		var source: String? = null //(可选)屏幕来源
		var url: String? = null //(可选)当前窗口的地址
	}
	class UserInfo {
		var system_id: String?= null //用户ID
		var system_type: Int=0 //用户类型
	}
	//事件信息
	class ClickInfo {
		var e_type: String? = null //事件类型（码表形式）
		var e_id: String? = null //事件ID（码表形式）
		var e_desc: String? = null //事件描述（码表形式）
		var e_key: String? = null   //（可选）事件参数
	}
	//设备信息
	class DeviceInfo {
		var udid: String? = null  //设备号
		var ua: String? = null	    //设备型号
		var s_width: String? = null //屏幕宽
		var s_height: String? = null //屏幕高
		var os_v: String? = null //操作系统版本
		var os: String? = null    //操作系统
		var net: String?= null //网络类型
		var mac: String? = null //mac地址
		var imei: String? = null //imei号
	}
}

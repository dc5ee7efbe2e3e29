/*
 * Collects the app's fixed values as static constants grouped into nested classes and one enum:
 * intent codes and extras, animation timings and angles, note cell layout sizes, image cache
 * limits, remote file names and folders, preference and widget keys, method names for a cloud
 * class that is loaded by name, and cloud and advertisement settings. Apart from the enum, whose
 * constants carry per-step animation values set by its constructor, nothing here holds logic or
 * state.
 */
package com.android.mznote.tool;

public class Constants {
	//是否为调试模式，正式发布应用时要改为false
	public static final boolean IS_DEBUG_MODE = false;
	public static final String BEAT_NAME = "Beat";
	public static final String INTRODUCE_NAME = "Introduce";

	/**
	 * KEEP, UPDATE and AD are distinct codes 1 to 3, but REQUEST_CODE also equals 1, so the two
	 * cannot be told apart by value alone. NEW_NOTE is the four-letter text "null", not a null
	 * reference, so it must be compared with equals.
	 */
	public class INTENT{
		//keep
		public static final int KEEP = 1;
		//更新配置
		public static final int UPDATE = 2;
		//编辑广告
		public static final int AD = 3;
		//从笔记列表页进入编辑页参数请求
		public static final int REQUEST_CODE = 1;
		//新笔记启动参数
		public static final String NEW_NOTE = "null";
		
		//需要打开的笔记
		public static final String NAME = "Note";
	}
	
	//用于缩放动画的参数
	public class SCALE{
		//时长
		public static final int TIME = 300;
		/**
		 * Scales from full size down to one fifth over the 300 ms TIME.
		 */
		public static final float FROM_XY = 1.0f;
		public static final float TO_XY = 0.2f;
	}
	
	//用于左右小幅值摇晃动画的参数
	public class ROTATE_HORIZONTAL{
		//时长
		public static final int TIME = 200;
		/**
		 * Swings from -10 degrees back to 0 over 200 ms, so the view ends at rest.
		 */
		public static final float FROM_DEGREES = -10f;
		public static final float TO_DEGREES = 0.0f;		
	}

	//用于左右小幅值缩放动画的参数
	public class ROTATE_DIAGONAL{
		//时长
		public static final int TIME = 0;
		/**
		 * Turns the opposite way to ROTATE_HORIZONTAL, from rest out to -10 degrees.
		 */
		public static final float FROM_DEGREES = 0f;
		public static final float TO_DEGREES = -10.0f;		
	}	
	
	/**
	 * Four chained rotation steps. Each lasts 200 ms and starts 200 ms after the previous one
	 * (offsets 0, 200, 400, 600), so they run back to back over 0 to 800 ms in total. Each step
	 * starts from 0 degrees, and the target alternates in sign with a shrinking size: -25, 15, -5,
	 * 5. The last value is an Android animation interpolator resource id.
	 */
	public enum  AnimRotateDiagonal{

		ACTION1(200, 0.0f, -25.0f, 0l, android.R.anim.accelerate_interpolator),
		ACTION2(200, 0.0f, 15.0f, 200l, android.R.anim.decelerate_interpolator),
		ACTION3(200, 0.0f, -5.0f, 400l, android.R.anim.accelerate_interpolator),
		ACTION4(200, 0.0f, 5.0f, 600l, android.R.anim.decelerate_interpolator);
	     
		/**
		 * These fields are public and not final, so a write to one changes that shared enum
		 * constant for every user in the process.
		 */
		public int mTime = 0;
		public float mFromDegrees = 0.0f;
		public float mToDegrees = 0.0f;
		public long mOffsetTime = 0l;
		public int mInterpolator = 0;
	  
		/**
		 * Parameters come in the order duration, start angle, end angle, start offset,
		 * interpolator resource.
		 */
		private AnimRotateDiagonal(int Time, float FromDegrees, float ToDegrees, long OffsetTime, int Interpolator) {

			this.mTime = Time;
			this.mFromDegrees = FromDegrees;
			this.mToDegrees = ToDegrees;
			this.mOffsetTime = OffsetTime;
			this.mInterpolator = Interpolator;
		}
	} 
	
	
	
	
	/**
	 * Each move starts 150 ms late and then runs for 300 ms.
	 */
	public class ANIM_TRANSLATE{
		 /*** 移动动画移动延时*/  
		public static final int OFFSET_TIME = 150;
		    
		 /*** 移动动画移动总时长*/  
		public static final int DURATION = 300;
		 
	}
	
	//Cell
	public class NOTE_CELL_PARA{
		//Cell摆放位置偏移值
		public static final int X_OFFSET = 6;
		/**
		 * The image (128 by 88) fits inside the cell (147 by 155), leaving 19 units of width and
		 * 67 of height for margins and the title.
		 */
		public static final int Y_OFFSET = 7;
		//note cell高度
		public static final int HEIGHT = 155;
		//note cell宽度
		public static final int WIDTH = 147;
		//note图片高度
		public static final int IMG_HEIGHT = 88;
		//note图片宽度
		public static final int IMG_WIDTH = 128;
		//note标题底端高度
		public static final int TITLE_BOTTOM_HEIGHT = 95;
		//note底部预留宽度
		public static final int Y_BOTTOM = 35;
	}
	
	
	//Image cache
	public class IMAGE_MEMORY_CACHE{
		//缓存大小
		public static final int SIZE = 4 * 1024 * 1024;
		/**
		 * SIZE is 4 * 1024 * 1024 = 4,194,304 and IDLE_SIZE is 1,048,576, a quarter of SIZE.
		 */
		public static final int IDLE_SIZE = 1024 * 1024;
	}	
	
	/**
	 * Width of the pop-up, scroll duration in ms, and the touch travel that counts as a menu
	 * swipe.
	 */
	public class SETTING_PARA{
		//弹出窗口宽度
		public static final int WIDTH = 206;
		//滚动效果时间
		public static final int SCROLL_TIME = 300;
		//菜单设置触屏移动距离
		public static final int TOUCH_MOVE_DISTANCE = 100;
	}
	
	/**
	 * Each address ends with "/" and is kept apart from its file name; the package and the
	 * configuration file sit under the same folder.
	 */
	public class  DOWNLOAD_NEW_PARA{
		//更新程序下载
		// 服务器安装包路径
		public static final String APK_ADDRESS = "http://service.example/mznote/";
		// 服务器安装包名称
		public static final String APK_NAME = "MzNote.apk";
		// 服务器配置文件下载路径
		public static final String CONFIGURE_ADDRESS = "http://service.example/mznote/";
		// 服务器配置文件名称
		public static final String CONFIGURE_FILE = "Configure.json";
	}
	
	/**
	 * FILE_NAME names the preferences file; VERSION and SIZE are keys stored inside it.
	 */
	public class PreferencesPara{
		//文件名
		public static final String FILE_NAME = "Configure";
		//版本号
		public static final String VERSION = "VersionCode";
		public static final String SIZE = "Size";
		
	}	
	
	/**
	 * ADDR ends with a query parameter name and "=", so the payload is expected right after it.
	 */
	public class UPLOAD_PARA{
		//上传地址
		public static final String ADDR = "http://service.example/mznote.txt?json=";
	}
	
	/**
	 * Tag string for the network notice dialog.
	 */
	public class Dialog{
		public static final String NETWORK_NOTIFY = "DialogNetwork";
	}
	
	/**
	 * Keys for widget state.
	 */
	public class Widget{
		//桌面小工具状态
		public static final String ANIM = "WidgetAnim";
		public static final String CREATE = "Create";
		public static final String NUM = "WidgetNum";
	}
	
	
	//动态dex包
	public class DynamicDEX{
		/**
		 * CLASS_NAME and the METHOD_ values are plain strings, so nothing at compile time ties
		 * them to a real class or method; a rename on either side shows up only at run time.
		 */
		public static final String CLASS_NAME = "com.android.cloud.MzNoteCloud";
		//登录，并获取信息
		public static final String METHOD_LOGIN = "login";
		//退出登录
		public static final String METHOD_LOGIN_OFF = "login_off";		
		//查询文件属性
		public static final String METHOD_META = "meta";
		//查询指定文件夹内容 
		public static final String METHOD_DIRECTOR = "list";
		//删除文件
		public static final String METHOD_DELETE = "delete";
		//移动文件(改名也用此方法)
		public static final String METHOD_MOVE = "move";
		//创建文件夹
		public static final String METHOD_CREAT_FOLDER = "mkdir";
		//下载文件
		public static final String METHOD_DOWNLOAD = "download";
		//上传文件
		public static final String METHOD_UPLOAD = "upload";
		//获取空间状况
		public static final String METHOD_QUOTA = "quota";
		
		/**
		 * Folder name with a slash at each end, ready to join between a base path and a file name.
		 */
		public static final String PATH = "/MzNoteCloud/";
		
		public static final String DOWNLOAD_ADDRESS = "http://service.example/mznote/cloud/DynamicCloudDex.json";
		
	}
	
	/**
	 * AUTHORIZATION through AUTOSYN are key strings, while LASTTIME and ON_OFF are default values
	 * (0 and false), not keys.
	 */
	public class Cloud{
		public static final String AUTHORIZATION = "Authorization";
		//Dex包名字
		public static final String NAME = "DexName";
		//Dex包到期日期
		public static final String EXPIRE = "DexExpire";
		
		public static final String LOGIN_USER = "LoginUser";
		
		public static final String DELETE_LIST = "CloudDeleteList";
		
		public static final String AUTOSYN = "AutoSyn";
		
		public static final long LASTTIME = 0l;
		
		public static final boolean ON_OFF = false;
		
		//广播接收器
		public static final String BROADCAST_RECEIVER = "com.android.mznote.cloudreceiver";
	}
	
	//广告
	public class Advertisement{
		public static final String URL = "http://service.example/mznote/Advertisement/";
		//配置文件
		public static final String CONFIGURE = "configure.jason";
		//广告图标
		public static final String ICON = "icon.png";
		//点击编辑
		public static final String EDIT = "edit.jason";
		//广告天数列表
		public static final String DAY_LIST = "ad_day_list";
		/**
		 * Suffix for files that are still being written.
		 */
		public static final String TEMP = ".temp";
		public static final String PATH = "/MzNoteAd/";
		/**
		 * DAY_LENGTH and TITLE_HEIGHT are plain sizes; the three Priority_ values are ordered 998
		 * < 999 < 1000.
		 */
		public static final int DAY_LENGTH = 8;
		public static final int TITLE_HEIGHT = 49;
		public static final int Priority_999 = 999;
		public static final int Priority_998 = 998;
		public static final int Priority_1000 = 1000;
		/**
		 * Differs from INTENT.REQUEST_CODE (1), so the two requests can be told apart by their
		 * result code.
		 */
		public static final int REQUEST_CODE = 2;
		public static final String BROADCAST_RECEIVER = "com.android.mznote.adreceiver";
		/**
		 * Permission name paired with the ad broadcast action above.
		 */
		public static final String BROADCAST_PERMISSION = "com.android.mznote.permission.ADRECEIVER";
	}
	
}

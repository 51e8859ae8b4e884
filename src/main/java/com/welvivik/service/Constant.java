/*
 * Holds app-wide settings as static fields, filled when the class is first loaded. The static
 * block reads the classpath resource imccConfig.xml with an Android XmlPullParser, walking every
 * event until END_DOCUMENT and copying the text of each recognised element into the matching
 * field. Other fields capture external storage state and path at load time, and a few int codes
 * name photo sources, file actions and success. Code elsewhere, such as RecordService reading
 * DEBUG, depends on this class having loaded without error.
 */
package com.welvivik.service;

import android.os.Environment;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class Constant {

public Constant(){
			
		}
	public static InputStream CONFIG_XML = null;	
	//1.存放sd卡的状态包括挂载、未安装、只读
	public static String SD_STATUS = Environment.getExternalStorageState();
	//2.存放sd卡初始化路径
	public static String SD_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	//3.拍摄照片
	public static final int SHOOT = 1;
	//4.从相册选择照片
	public static final int CHOOSE_PHOTO = 2;
	/**
	 * File action codes, kept apart from the photo codes above: SAVE_FILE and SHOOT are both 1, so
	 * the two groups cannot be told apart by value.
	 */
	public static final int DELETE_FILE = 0;
	public static final int SAVE_FILE= 1;	
	//5.缓存序列号
	public static long CACHE_SEQUENCE = 0;
	//存放将要预览的缓存
	public static long PREVIEW_CACHE_SEQUENCE;
	static{
			//读取xml配置文件
			try {
                // Any exception in this block reaches the catch below and is rethrown, so class
                // loading fails with ExceptionInInitializerError and every later use of the class
                // fails too.
                CONFIG_XML = Constant.class.getClassLoader().getResourceAsStream("imccConfig.xml");
				XmlPullParser parser = Xml.newPullParser();  //由android.util.Xml创建一个XmlPullParser实例
                parser.setInput(CONFIG_XML, "UTF-8");  //设置输入流 并指明编码方式
				int event= parser.getEventType();//初始化事件类型
				// Element names are matched wherever they occur in the document; if a name
				// repeats, the last value read wins, and an absent element leaves its field at
				// null or 0.
				while (event!=XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG://开始元素事件
						// nextText() reads the element's text and leaves the parser on its
						// END_TAG, so the parser.next() call at the end of the loop moves past it.
						if ("uploadUrl".equals(parser.getName())){
							UPLOAD_URL = parser.nextText();
						}	
						if ("downloadUrl".equals(parser.getName())){
							DOWNLOAD_URL = parser.nextText();
						}
						if ("systemId".equals(parser.getName())){
							SYSTEM_ID = parser.nextText();
						}
						if ("sessionUrl".equals(parser.getName())){
							SESSION_URL = parser.nextText();
						}
						if ("userurl".equals(parser.getName())){
							USER_URL = parser.nextText();
						}
						if ("url".equals(parser.getName())){
							URL = parser.nextText();
						}						
						if ("imtype".equals(parser.getName())){
							// The text must be an integer literal; otherwise parseInt throws and
							// the class fails to load.
							IM_TYPE = Integer.parseInt(parser.nextText());
						}	
						if ("key".equals(parser.getName())){
							KEY= parser.nextText();
						}				
						if ("logsKey".equals(parser.getName())){
							LOGS_KEY = parser.nextText();
						}	
						if ("proxy".equals(parser.getName())){
							PROXY = parser.nextText();
						}
						if ("proxyip".equals(parser.getName())){
							PROXY_IP = parser.nextText();
						}
						if ("proxyport".equals(parser.getName())){
							PROXY_PORT = parser.nextText();
						}
						if ("cachesize".equals(parser.getName())){
							// Long.valueOf throws on non-numeric text, failing class loading the
							// same way.
							CACHE_SIZE = Long.valueOf(parser.nextText());
						}
						// RecordService calls equals on DEBUG, so the config must supply this
						// element; the value "yes" turns on its console output.
						if ("debug".equals(parser.getName())){
							DEBUG = parser.nextText();
						}
						if ("logs".equals(parser.getName())){
							LOGS = parser.nextText();
						}
						break;
					}
					event = parser.next();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);//包装运行期异常对象并向上传递
			}
		}
	
	//1.文件上传链接
	public static String UPLOAD_URL;			
	//2.文件下载链接
	public static String DOWNLOAD_URL;
	//3.系统标识
	public static String SYSTEM_ID;
	//4.get session的链接地址
	public static String SESSION_URL;
	//5.获取用户id的服务器地址
	public static String USER_URL;	
	/**
	 * These fields are declared after the static block that assigns them, which Java allows
	 * because the block only writes them; they have no initializers, so the parsed values remain,
	 * but adding one such as = null would overwrite them, since static initializers run in textual
	 * order.
	 */
	public static String URL;
	public static int IM_TYPE;
	// 秘钥
	public static String KEY;
	//日志密钥
	public static String LOGS_KEY;
	
	// 代理设置
	public static String PROXY; 
	//代理地址
	public static String PROXY_IP;
	// 代理端口
	public static String PROXY_PORT;
	//缓存大小
	public static long CACHE_SIZE;	
	public static String DEBUG;
	//日志设置
	public static String LOGS;	
	/**
	 * Not set by the config parser; these start at 0 or null.
	 */
	public static int MESSAGETYPE;
	public static String USER_ID;	
	public static String CURRENT_TIME;
	public static final int SUCCESS = 1;
}

package com.welvivik.contactActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.welvivik.adapter.CirclePageIndicator;
import com.welvivik.adapter.FaceAdapter;
import com.welvivik.adapter.FacePageAdapter;
import com.welvivik.adapter.FaceView;
import com.welvivik.adapter.MsgViewAdapter;
import com.welvivik.dataView.ImccDataView;
import com.welvivik.service.ClientServiceImpl;
import com.welvivik.service.Constant;
import com.welvivik.service.RecordService;
import com.welvivik.utils.StringUtil;
import com.welvivik.utils.TimeUtils;
import com.welvivik.utils.UploadUtil;
import com.thread.ImSendThread;
import com.thread.ImccThreadView;
import com.view.BusinessServer;
import com.view.Messagedata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * WebChatActivity启动前需要获取的参数都是通过intent
 * 传递而来，具体参数名称为"imcc-cust-im-number"---custIMnumber
 * "imcc-host-im-number"---hostIMnumber为必要参数。
 * "ImName" "Birthday" "sex" "City" "userIP"为可选的用户信息参数
 * */
public class WebChatActivity extends FragmentActivity implements View.OnClickListener{

	private String TAG = "MainActivity";
	/**
	 * dialog is the full-screen recording dialog built anew by showVoiceDialog on each press; both
	 * ACTION_UP and RECORD_FINISH dismiss it if it is showing.
	 */
	private Dialog dialog, welcomeDialog;
	private MediaPlayer media;
	private Thread timeThread;
	/**
	 * Replaced each time a cache sequence is resolved, from the handler or from a worker thread;
	 * the handler and onDestroy stop polling by clearing its repeat flag.
	 */
	CacheThread cacheThread;
	Thread netThread;
	/**
	 * Created in onCreate on the main thread, so everything posted by InitThread, CacheThread,
	 * FileThread, the record timer and getCacheSequence is handled there; it must exist before
	 * InitThread starts, because that thread posts MSG_INIT to it.
	 */
	Handler mHandler;
	/**
	 * Written by InitThread on its own thread; the handler reads the reply from msg.obj rather
	 * than from this field.
	 */
	String response;
	BusinessServer businessServer;
	/**
	 * Holds the latest voice message; ACTION_UP replaces it with a fresh object for each
	 * recording, so an earlier FileThread keeps its own.
	 */
	Messagedata msgdata;
	private MsgViewAdapter mAdapter;
	private List<String> emojjkeys;
	/**
	 * A LinkedHashMap keeps insertion order, so the face index used in getGridView picks the same
	 * entry from values().toArray() and from emojjkeys, which is copied from keySet in that order.
	 */
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
	/**
	 * 录音变量
	* 相关信息，设置最大录音时间和最短录音时间 时间单位为秒
	*/
	private static int MAX_TIME = 0;
	/**
	 * In seconds; a recording whose recordTime is below this on release is discarded with a
	 * warning toast.
	 */
	private static int MIN_TIME = 1;
	/** 准备录音，开始录音，结束录音 */
	private static int RECORD_NO = 0;
	private static int RECORD_ING = 1;
	private static int RECORD_ED = 2;
	/**
	 * Static state shared by the touch handler on the main thread and the timer thread: RECORD_NO
	 * when idle, RECORD_ING while recording, RECORD_ED once stopped; the timer loop runs only
	 * while it is RECORD_ING.
	 */
	private static int RECORD_STATE = 0;
	/** 录音时间 */
	private static float recordTime = 0.0f;
	/** 录音振幅 */
	private static double voiceValue = 0.0;
	/** 录音文件路径 */
	public static String recordPath;

	/**
	 * Created on every onActivityResult whether or not external storage is mounted.
	 */
	private String scaleSaveDir = Environment.getExternalStorageDirectory().getPath() + "/imcc_scaleImage";
	/**
	 * Target folder for camera shots when external storage is mounted; shoot creates it if
	 * missing.
	 */
	private String saveDir = Environment.getExternalStorageDirectory().getPath() + "/imcc/image";// 保存路径

	/**
	 * 页面切换相关标志
	 */
	private static final int MSG_INIT = 4;
	/**
	 * Values of msg.what for mHandler, handled in the same switch as the CacheThread and
	 * UploadUtil codes.
	 */
	private static final int SEQUENCE_INIT = 12;
	private static final int RECORD_FINISH = 5;
	private static final int RECORD_ONGO = 6;

	private static final int NET_STATUS = 7;
	private static final int MESSAGE_TIMEOUT = 11;
	/**
	 * Posted to restart the wait for one message's upload; the handler starts a new FileThread for
	 * it.
	 */
	private static final int SEND_SUCESS=13;
	private static final int SEND_FAIL=14;
    /**
     * 网络状态广播变量
     */
	private ConnectionChangeReceiver myReceiver;
	/**
	 * Static and starts false; ConnectionChangeReceiver sets it from the active network, and every
	 * send path checks it together with serverConnected.
	 */
	public static  boolean netStatus;
	/**
	 * Set true in onCreate; the handler sets it false when a server message is null or carries the
	 * exit text, which blocks further sends.
	 */
	public static boolean serverConnected;
    /**
     * 初始化服务器标志
     */
	static boolean initRepeat;
	/**
	 * Last upload response path seen on UPLOAD_SUCCESS.
	 */
	public String fileResPath;
	/**
	 * Loop flag shared by every FileThread; it is set true before each one is started, and each
	 * thread's loop runs while it stays true.
	 */
	private boolean SEND_FILE;
	/**
	 * 页面相关变量
	 */
	private ImageButton dialog_image;
	private Button sendButton;
	private EditText messageEdit;
	private ImageButton speechButton;
	private Button recordButton;
	private ImageView picPopUp;// 选图界面
	private ImageView emotionPopUp;// 表情界面
	private View picLayer;
	private View emotionLayer;
	private ViewPager facePager;
	private View faceLayer;
	private View welcomeView;
	private View welcomeItem;// 欢迎界面
	private View networkErr;
	private View loadingLayer;
	private TextView welcomeText;
	private ImageView welcomeEmotion;
	private GifView loadingGif;// 加载动画
	private Button closeButton;
	private ListView chatList;// 聊天记录ListView
	private ImageView takePicImgView;
	private ImageView choosePicImgView;
	private TextView timeText;
	Toast toast;
	String debug;

	/**
	 * 轮询遍历
	 */
	private int currentPage = 0;
	/**
	 * Counts InitThread retries, for debug output only.
	 */
	private int count = 0;
	long srcSeq = 1;
	/**
	 * Counts retries made from the SEQUENCE_INIT -1 branch, for debug output only.
	 */
	int sequenceCount = 0;

	/**
	 * 历史数据变量
	 */
	private List<Messagedata> mDataArrays = new ArrayList<Messagedata>();
	/**
	 * Mirrors every record taken from storage, in the same order as the head of msgList;
	 * saveRecords relies on this to treat msgList entries after mTotalLoaded.size() as new this
	 * session.
	 */
	private List<Messagedata> mTotalLoaded = new ArrayList<Messagedata>();
	/**
	 * Reused holder for the per-path view list from ImccDataView.requestMap; entries 0, 1 and 2
	 * are cast to TextView, ProgressBar and ImageView, so the list must hold them in that order.
	 */
	private List<View> requestView= new ArrayList<View>();
	/**
	 * Built with this activity during field initialisation; every connect, cache, send and close
	 * call goes through it.
	 */
	private ClientServiceImpl mClientService = new ClientServiceImpl(this);
	private MediaRecord recorder = new MediaRecord(this);
	private RecordService recordService;
	private File file = null;
	/**
     * 记录从本地缓存读取的sequence
     */
    SharedPreferences preferences;
	/**
	 * Name handed to RecordService for stored history; set from the customer number or the debug
	 * fallback, and left null when a required extra is empty.
	 */
	String SQLTable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * 判断调试模式
		 */
		debug = Constant.DEBUG;

		// Every debug print in this class is guarded by this same comparison, which calls equals
		// on debug and so needs Constant.DEBUG to be non-null.
		if (debug.equals("yes")){
			System.out.println("======>生命周期 onCreate");
		}
		// Cleared so the first message of this session gets a time stamp; later messages get one
		// only when TimeUtils.getTime returns a different string from the last stamped one.
		Constant.CURRENT_TIME="";
        /**
         * 重要参数businessServer生成
         */
		businessServer = BusinessServer.get(getApplicationContext());
		/**
		 * intent传递重要参数custImnumber hostImnumber
		 */
		if (getIntent().getStringExtra("imcc-cust-im-number") != null
				&& getIntent().getStringExtra("imcc-host-im-number") != null) {
			
			// String.valueOf turns a missing optional extra such as Birthday into the text null,
			// and that text is what is stored in the user info.
			String custIMnumber = String.valueOf(getIntent().getStringExtra(
					"imcc-cust-im-number"));
			String hostIMnumber = String.valueOf(getIntent().getStringExtra(
					"imcc-host-im-number"));
			String Birthday = String.valueOf(getIntent().getStringExtra(
					"Birthday"));
			String ImName = String.valueOf(getIntent().getStringExtra(
					"ImName"));
			String sex = String.valueOf(getIntent().getStringExtra(
					"sex"));
			String City = String.valueOf(getIntent().getStringExtra(
					"City"));
			String userIP = String.valueOf(getIntent().getStringExtra(
					"userIP"));
			
			// Only when both required numbers are non-empty are user info, SQLTable and
			// Constant.SYSTEM_ID set; otherwise the other code below still runs with them unset.
			if (!hostIMnumber.equals("") && !custIMnumber.equals("")) {

				if (debug.equals("yes")){
					System.out.println("初始化传过来的custImnumber is: "
							+ custIMnumber);
				}
				businessServer.getUserinfo()
						.setCustimnumber(custIMnumber);
				businessServer.getUserinfo().setImUserNick(ImName);
				businessServer.getUserinfo().setImUserBirthday(Birthday);
				businessServer.getUserinfo().setImUserGender(sex);
				businessServer.getUserinfo().setImUserCityId(City);
				businessServer.getUserinfo().setImUserip(userIP);
				// The history table name is derived from the customer number by
				// StringUtil.formatString with "@".
				SQLTable= StringUtil.formatString(custIMnumber, "@");
				// The host number is kept globally in Constant.SYSTEM_ID.
				Constant.SYSTEM_ID = hostIMnumber;
			}
		} else {
			//调试环境
			businessServer.getUserinfo().setCustimnumber("WC20151208");
			// Without the required extras, a fixed customer number and table name are used.
			SQLTable= "WC20151208";
		}
		// Must follow the SQLTable assignment, since the record service is bound to that table for
		// loading, paging and saving.
		recordService =new RecordService(this,SQLTable);
		// Both flags are static and outlive an activity instance; onDestroy or an exit message may
		// have left them false, so they are reset before any thread starts.
		serverConnected = true;
		initRepeat=true;
		// This private store keeps the last cache sequence under imcc_cache-sequence so polling
		// can resume after a disconnect or on the next init.
		preferences = getSharedPreferences(
				"imcc_sequences",Context.MODE_PRIVATE);

		/**
		 * 初始化页面 ，注册网络广播消息接收器，初始化表情，进行服务器初始化请求
		 */
		
		initView();
		// Runs after initView because it uses facePager and the indicator found there.
		initFacePage();
		// Registers the connectivity receiver that keeps netStatus up to date; onDestroy
		// unregisters it.
		registerReceiver();
		ImccDataView.serverStatus = true;
		ImccDataView.scoketServer = true;
		msgdata = new Messagedata();
		// mDataArrays keeps this first batch; its size is later passed to getScrollData as the
		// count already shown.
		mDataArrays = recordService.loadRecord();
		if (mDataArrays.size() != 0) {
			// Stored records go to the front of both lists so mTotalLoaded stays equal to the head
			// of msgList.
			mTotalLoaded.addAll(0, mDataArrays);
			ImccDataView.msgList.addAll(0, mDataArrays);
		}

		mHandler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Each message from CacheThread or getCacheSequence; a null text marks the server
				// as gone, shows the loading layer and drops the message.
				case CacheThread.MSG_SERVER:
					Messagedata msgdata = (Messagedata) msg.obj;
					if (msgdata.getMessage() == null) {
						WebChatActivity.serverConnected = false;
						loadingLayer.setVisibility(View.VISIBLE);
						if (debug.equals("yes")){
							System.out.println("===========>系统已经退出");
						}
						return;
					}
					// The exit text also stops CacheThread polling and blocks sends, but the
					// message is still appended and shown.
					if (msgdata.getMessage().contains("系统已经退出..")) {
						cacheThread.repeat = false;
						WebChatActivity.serverConnected = false;
						loadingLayer.setVisibility(View.VISIBLE);
						if (debug.equals("yes")){
							System.out.println("===========>系统已经退出");
						}
					}
					ImccDataView.msgList.add(msgdata);
					updateUI();

					break;

				case CacheThread.SERVER_DISCONNECT:

					/**
					 * 服务器断开，跑进程轮询连接服务器
					 */
					loadingLayer.setVisibility(View.VISIBLE);
					// Stops the current poller before a new one is made by the thread below.
					cacheThread.repeat = false;

					new Thread(new Runnable() {
							
							@Override
							public void run() {
								if (debug.equals("yes")){
									System.out.println("走了 服务器断开的 initcache");}
								// Runs on a worker thread: without a stored sequence it stores 0
								// and asks the server for cached messages, which answers with
								// SEQUENCE_INIT; with one it resumes polling from it.
								if (!preferences
										.contains("imcc_cache-sequence")) {
									preferences
											.edit()
											.putLong("imcc_cache-sequence",0)
											.commit();
										if (debug.equals("yes")){
											Log.i(TAG,"服务器断开首次运行sequence设置为0");
										}
										Constant.CACHE_SEQUENCE = 0;
										getCacheSequence(businessServer, mHandler);
								} else {
									 Constant.CACHE_SEQUENCE = preferences.getLong("imcc_cache-sequence", 0);
										if (debug.equals("yes")){
											Log.i(TAG,"服务器断开sequence从本地文件读取出来:"+ Constant.CACHE_SEQUENCE);
										}
										// Replaces the cacheThread field from this worker thread
										// with a poller that starts at Constant.CACHE_SEQUENCE.
										cacheThread = new CacheThread(
												businessServer,
												mHandler,
												preferences);
										cacheThread.repeat = true;
										cacheThread.start();
								}
								
							}
						}).start();
					// SERVER_DISCONNECT has no break, so after starting the reconnect it falls
					// through into SEQUENCE_INIT and casts msg.obj to Long; whatever the sender put
					// in obj decides whether that cast succeeds.
					new Thread(new InitThread()).start();
					
				// Posted by getCacheSequence with the first returned message's sequence, or -1
				// when nothing came back.
				case SEQUENCE_INIT:
					long serverSeq = (Long) msg.obj;
					if (debug.equals("yes")){
						System.out.println("serverSeq==-1"
							+ (serverSeq == -1));}
					// On -1 another getCacheSequence runs on a new thread while initRepeat is set;
					// that call posts SEQUENCE_INIT again, so the cycle continues until messages
					// arrive or onDestroy clears initRepeat.
					if (serverSeq == -1) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								if (initRepeat) {
									if (debug.equals("yes")){
										System.out.println("走了 SEQUENCE_INIT的 initcache");}
									getCacheSequence(businessServer, mHandler);
									sequenceCount++;
									if (debug.equals("yes")){
								Log.i("===============>", "第"+sequenceCount+"次与服务器连接获取sequence");
									}

								}
							}
						}).start();
					} else {
						// A real sequence starts the polling CacheThread; getCacheSequence stores
						// the final sequence on its own thread, so this log may show the value
						// from before or after that store.
						if (debug.equals("yes")){
							Log.i(TAG, "首次运行sequence从服务器获取："	+ Constant.CACHE_SEQUENCE);
						}
						cacheThread = new CacheThread(businessServer,
								mHandler, preferences);
						cacheThread.repeat = true;
						cacheThread.start();
					}
					break;
				// Posted once per InitThread run, including when initRepeat stopped the retries
				// with an ERROR reply in hand; the reply itself is only logged.
				case MSG_INIT:
					String response = (String) msg.obj;
					if (debug.equals("yes")){
						System.out.println("MSG_INIT response : "
								+ response);
					}

					if (debug.equals("yes")){
						System.out.println("<==============初始化完成");}
					// Hides the loading layer that the disconnect and exit paths show.
					loadingLayer.setVisibility(View.GONE);
					/**
					 * 初始化完成后获取Sequence
					 */
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Same seed-or-resume choice as the SERVER_DISCONNECT path, run on a
							// worker thread so the preference write and network call stay off the
							// main thread.
							if (!preferences
									.contains("imcc_cache-sequence")) {
								preferences
										.edit()
										.putLong("imcc_cache-sequence",
												0).commit();
								Constant.CACHE_SEQUENCE = 0;
								if (debug.equals("yes"))
								 Log.i(TAG,
										 "初始化完成后首次运行sequence设置为0");
								getCacheSequence(businessServer,
										mHandler);
							} else {
								 Constant.CACHE_SEQUENCE = preferences.getLong("imcc_cache-sequence", 0);
								 if (debug.equals("yes"))
								 Log.i(TAG,	"初始化完成后sequence从本地文件读取出来:"	+ Constant.CACHE_SEQUENCE);
								cacheThread = new CacheThread(businessServer, mHandler, preferences);
								cacheThread.repeat = true;
								cacheThread.start();
							}

						}
					}).start();

					/**
					 * 发送信息线程开启
					 */
					ImccThreadView.sendThread = new Thread(new ImSendThread(
							mHandler));
					// Each MSG_INIT starts a new ImSendThread and stores it in the static
					// ImccThreadView.sendThread, replacing the reference to any earlier one.
					ImccThreadView.sendThread.start();

					break;
				// Posted by the timer when MAX_TIME is reached; it stops the recording like
				// ACTION_UP does, but this path starts no FileThread.
				case RECORD_FINISH:
					// The timer keeps posting RECORD_FINISH until the state changes, so the state
					// check makes every later copy a no-op.
					if (RECORD_STATE == RECORD_ING) {
						RECORD_STATE = RECORD_ED;
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// Setting RECORD_ED above ends the timer loop; the recorder is stopped
						// before recordTime is judged.
						recorder.stopRecord();
						voiceValue = 0.0;
						
						/**
						 * 录音时间判断
						 */
						if (recordTime < MIN_TIME) {
							// For example a 0.8 second recording is below MIN_TIME 1, so the
							// warning shows and the state returns to RECORD_NO.
							showWarnToast();
							recordButton.setText("按住录音");
							RECORD_STATE = RECORD_NO;
						} else {
							recordButton.setText("按住录音");
						}
					}
					break;
				// Posted about every 200 ms while recording; voiceValue was set by the timer just
				// before posting.
				case RECORD_ONGO:
					recordButton.setText("正在录音");
					setDialogImage();
					break;
				// Posted by a FileThread after its wait runs out; only a message that carries a
				// non-empty response path is acted on.
				case MESSAGE_TIMEOUT:
					if (debug.equals("yes")) Log.i(TAG,"=======>got message upload timeout!");
					Messagedata timedOut=(Messagedata) msg.obj;
					if(timedOut.getResponsePath()!=null&&!timedOut.getResponsePath().equals("")){
						// The list entry's text carries the "uploading_" marker;
						// StringUtil.subString with that marker gives the path that keys
						// ImccDataView.requestMap.
						String targetPath=StringUtil.subString(timedOut.getMessage(),"uploading_");
						timedOut.setMessage(targetPath);
					// requestView becomes the map's own list, so clear() below empties the list
					// stored in the map.
					requestView=ImccDataView.requestMap.get(targetPath);
					if(requestView!=null&&requestView.size()!=0){
						TextView textView=(TextView)(requestView.get(0));
						ProgressBar loading=(ProgressBar) (requestView.get(1));
						ImageView failImage=(ImageView) (requestView.get(2));
						// The adapter shows the failure state on the row's text, progress and fail
						// views.
						mAdapter.loadingFail(textView,loading,failImage,targetPath,timedOut);
						requestView.clear();
						}
					}
					break;
				// Posted when UploadUtil finishes an upload; a message without a response path
				// only logs.
				case UploadUtil.UPLOAD_SUCCESS:// 上传成功
					if (debug.equals("yes")) Log.i(TAG,"=======>got message upload success!");
					Messagedata uploaded=(Messagedata) msg.obj;
					if(uploaded.getResponsePath()!=null&&!uploaded.getResponsePath().equals("")){
						fileResPath=uploaded.getResponsePath();
						// Same marker strip as the timeout case; the message text becomes the
						// plain path.
						String targetPath=StringUtil.subString(uploaded.getMessage(),"uploading_");
						uploaded.setMessage(targetPath);
						if (debug.equals("yes")){
						System.out.println(" case UploadUtil.UPLOAD_FILE:\t"+fileResPath);
						System.out.println("targetPath is: "+targetPath+"  uploaded.getMessage()"+uploaded.getMessage());}
					requestView=ImccDataView.requestMap.get(targetPath);
					if(requestView!=null&&requestView.size()!=0){
						if (debug.equals("yes")) System.out.println("requestView:"+requestView);
						TextView textView=(TextView)(requestView.get(0));
						ProgressBar loading=(ProgressBar) (requestView.get(1));
						ImageView failImage=(ImageView) (requestView.get(2));
						if (debug.equals("yes")) System.out.println("MsgViewAdapter=======>textView= "+textView+" loading= "+loading);
						// Marks the row as sent, then drops its map entry and empties the view
						// list.
						mAdapter.loadingSuccess(textView, loading, failImage,targetPath);
						ImccDataView.requestMap.remove(targetPath);
						requestView.clear();
				}}
					else{
						if (debug.equals("yes")){
						System.out.println("<========>传送文件失败"+msg);}
						
					}
					break;
				case UploadUtil.UPLOAD_FAIL:// 上传失败
					if (debug.equals("yes")) Log.i(TAG,"=======>got message upload fail!");
					Messagedata failed=(Messagedata) msg.obj;
					if(failed.getResponsePath()!=null&&!failed.getResponsePath().equals("")){
						// On failure the marker is swapped to "sendfail_" so the stored text
						// records the failed state.
						String targetPath=StringUtil.replaceString(failed.getMessage(),"uploading_","sendfail_");
						failed.setMessage(targetPath);
						
					// The requestMap key is the plain path, so the "sendfail_" marker is stripped
					// again for lookup and for the adapter.
					requestView=ImccDataView.requestMap.get(StringUtil.subString(targetPath,"sendfail_"));
					if(requestView!=null&&requestView.size()!=0){
						TextView textView=(TextView)(requestView.get(0));
						ProgressBar loading=(ProgressBar) (requestView.get(1));
						ImageView failImage=(ImageView) (requestView.get(2));
						mAdapter.loadingFail(textView,loading,failImage,StringUtil.subString(targetPath,"sendfail_"),failed);
						requestView.clear();
						}
					}
					break;
				// Starts a new FileThread that again waits for the message's response path and
				// sends it once present.
				case SEND_SUCESS:// 重新上传
					if (debug.equals("yes")) Log.i(TAG,"=======>got message reupload!");
					Messagedata resent=(Messagedata) msg.obj;
					mAdapter.notifyDataSetChanged();
					SEND_FILE=true;
					new Thread(new FileThread(resent)).start();
					break;
				default:
					break;

				}

			}
		};

		// The adapter works on the static msgList itself, so each add is followed by
		// notifyDataSetChanged; it needs mHandler, which is why it is built after the handler.
		mAdapter = new MsgViewAdapter(ImccDataView.msgList, this, this,mHandler,chatList);
		chatList.setAdapter(mAdapter);
		// Opens the list at its last row.
		chatList.setSelection(mAdapter.getCount() - 1);
		mAdapter.notifyDataSetChanged();
		// Started only now, because it posts MSG_INIT to mHandler.
		new Thread(new InitThread()).start();

		// The loading image fades out over 1.6 seconds; AnimationLoadingImpl drives the welcome
		// fade from its start and end.
		AlphaAnimation anima_loading = new AlphaAnimation(1.0f, 0.0f);
		anima_loading.setDuration(1600);
		loadingGif.startAnimation(anima_loading);
		anima_loading.setAnimationListener(new AnimationLoadingImpl());
		// Listeners are attached last because they use mAdapter, recordService and views set up
		// above.
		initViewAction();
	}

	/**
	 * Attaches the touch and scroll listeners for the text box, chat list and record button.
	 */
	private void initViewAction(){

		messageEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// A tap on the text box scrolls to the newest row and closes the face and picture panels;
		// returning false lets the box still take focus and open the keyboard.
		messageEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					if (debug.equals("yes"))
						System.out.println("==================================> mAdapter.getCount()-1"
										+ (mAdapter.getCount() - 1));

					updateUI();

					if (faceLayer.getVisibility() == View.VISIBLE) {
						faceLayer.setVisibility(View.GONE);
					}
					if (picLayer.getVisibility() == View.VISIBLE) {
						picLayer.setVisibility(View.GONE);
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
				}
				return false;

			}
		});

		// Pages older history in from RecordService when the list comes to rest at its top.
		chatList.setOnScrollListener(new AbsListView.OnScrollListener() {

			// last is true only while the first visible row is index 0, that is, the list is at
			// its top.
			boolean last = false;
			boolean loadFinished = false;
			// pageCount counts full pages already taken; loadFinished stops paging once a short
			// page is seen.
			int pageCount = 0;
			int maxRecords = 20;

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2,
					int totalItemCount) {
				if (firstVisibleItem == 0) {
					last = true;
				} else {
					last = false;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The adapter is told the scroll state on every change.
				mAdapter.setScollStatus(scrollState);

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// handle history
					if (last && !loadFinished) {
						// Paging starts after the records loaded in onCreate, whose count is
						// passed in as firstLoadCount.
						int firstLoadCount = mDataArrays.size();
						List<Messagedata> mLoadArrays = new ArrayList<Messagedata>();
						// The record service is rebuilt with SQLTable if it is absent.
						if(recordService==null){
						    recordService=new RecordService(WebChatActivity.this,SQLTable);}
							mLoadArrays = recordService.getScrollData(
									maxRecords, pageCount, firstLoadCount);
							
							if (debug.equals("yes"))
							    System.out.println("mLoadArrays.size ======> "+mLoadArrays.size());
							// A full page of 20 may be followed by more, so pageCount moves on; a
							// shorter page, for example 5 rows, is prepended and ends paging.
							if (mLoadArrays.size() == maxRecords) {
								ImccDataView.msgList.addAll(0, mLoadArrays);
								mTotalLoaded.addAll(0, mLoadArrays);
								loadFinished = false;
								pageCount += 1;
								if (debug.equals("yes"))
									System.out.println("====>pageCount is: " + pageCount);
								mAdapter.notifyDataSetChanged();
							} else if (mLoadArrays.size() < maxRecords) {
								// Prepending to both lists keeps mTotalLoaded equal to the head of
								// msgList.
								ImccDataView.msgList.addAll(0, mLoadArrays);
								mTotalLoaded.addAll(0, mLoadArrays);
								loadFinished = true;
								mAdapter.notifyDataSetChanged();
						}
						mLoadArrays.clear();
					}

					break;
				// Dragging the list hides the keyboard and both panels.
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

					InputMethodManager imms = (InputMethodManager) getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imms.hideSoftInputFromWindow(messageEdit.getWindowToken(),
							0);
					if (faceLayer.getVisibility() == View.VISIBLE) {
						faceLayer.setVisibility(View.GONE);
					}
					if (picLayer.getVisibility() == View.VISIBLE) {
						picLayer.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}

			}
		});

		// A tap on the chat list closes both panels and the keyboard; returning false keeps list
		// scrolling and clicks working.
		chatList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (faceLayer.getVisibility() == View.VISIBLE) {
					faceLayer.setVisibility(View.GONE);}
				if (picLayer.getVisibility() == View.VISIBLE) {
					picLayer.setVisibility(View.GONE);
				}
				hideKeyboard();
				}
				return false;
			}
		});

        // Press starts a recording and release stops and sends it, only while network, server and
        // businessServer are available.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
			//发送语音
			File recordFile;
			// recordFile keeps what startRecord returns for the recording in progress.
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (netStatus && serverConnected && businessServer != null) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						// The state guard stops a repeated ACTION_DOWN from starting a second
						// recording.
						if (RECORD_STATE != RECORD_ING) {
	                        RECORD_STATE = RECORD_ING;
							showVoiceDialog();
							// The path is kept in the static recordPath; on release it becomes the
							// message text.
							recordPath=recorder.getRecordPath();
							if (debug.equals("yes")){
							System.out.println("<================> 录音保存路径："+recordPath);}
							 recordFile=recorder.startRecord(recordPath);
							// Started after the state is RECORD_ING, since the timer loop runs
							// only in that state.
							timeThread();
						}
						
						// Pressed look for the button; it is applied on every ACTION_DOWN.
						Resources res = getResources();
						Drawable drawable = res.getDrawable(MResource
								.getIdByName(getApplicationContext(),
										"drawable",
										"imcc_circle_line_shap_pressed"));
						recordButton.setBackground(drawable);
						int color = res.getColor(MResource.getIdByName(
								getApplicationContext(), "color", "imcc_green"));
						recordButton.setTextColor(color);
						break;
					case MotionEvent.ACTION_UP:
						// Release acts only if a recording is running; RECORD_ED ends the timer
						// loop.
						if (RECORD_STATE == RECORD_ING) {
							RECORD_STATE = RECORD_ED;
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							// recordTime is read as it stands after stopping; a timer tick already
							// in progress may still add one 0.2 step.
							recorder.stopRecord();
							voiceValue = 0.0;
							/**
							 * 录音时间判断
							 */
							if (recordTime < MIN_TIME) {
								// For example a release after four ticks gives about 0.8, below
								// MIN_TIME, so the recording is dropped and the state goes back to
								// RECORD_NO.
								showWarnToast();
								recordButton.setText("按住录音");
								RECORD_STATE = RECORD_NO;
							} else {
								recordButton.setText("按住录音");
								if (debug.equals("yes")){
								    System.out.println("<============>录音时间 :"+ recordTime);}
								/**
								 * 录音文件上传服务器
								 */
								SEND_FILE=true;
								// Voice messages keep the plain recordPath as text, with no
								// "uploading_" marker, unlike pictures.
								if (debug.equals("yes")){
									System.out.println("FileThread ：：录音开启");}
								// The FileThread gets this recording's own msgdata before its
								// fields are filled in below.
								msgdata = new Messagedata();
								new Thread(new FileThread(msgdata)).start();

								msgdata.setMessage(recordPath);
								msgdata.setDatetime(TimeUtils.getTime(new Date()));
								msgdata.setSender("user");
								msgdata.setMessagetype(0);
								msgdata.setRecordtime(recordTime);
								// The shared BusinessServer holds this as its current message, as
								// send and onActivityResult also do for theirs.
								businessServer.setMessagedata(msgdata);
								ImccDataView.msgList.add(msgdata);
								updateUI();
							}
						}
						// The normal look is restored on every release, whether or not a recording
						// ran.
						Drawable drawableBack = getResources().getDrawable(
								MResource.getIdByName(getApplicationContext(),
										"drawable", "imcc_circle_line_shap"));
						recordButton.setBackground(drawableBack);
						int colorBack = getResources().getColor(
								MResource.getIdByName(getApplicationContext(),
										"color", "imcc_white"));
						recordButton.setTextColor(colorBack);
						break;
					default:
						break;
					}

				}
				// Returning false leaves the button's own touch handling in place.
				return false;
			}

		});

	}
	


	/**
	 * Refreshes the list from msgList and scrolls to the last row; callers are the handler and UI
	 * listeners, all on the main thread.
	 */
	public void updateUI() {
		mAdapter.notifyDataSetChanged();
		chatList.setSelection(mAdapter.getCount() - 1);
	}

	/**
	 * Listener for the welcome fades; its end hides the welcome layer and the loading image.
	 */
	private class AnimationImpl implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// 动画结束
			welcomeView.setVisibility(View.GONE);
			loadingGif.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			welcomeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Chains the welcome layer onto the loading fade: when that fade starts the welcome views fade
	 * in over 1.6 seconds, and when it ends they fade out over 0.8 seconds.
	 */
	private class AnimationLoadingImpl implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// 动画结束
			welcomeItem.setVisibility(View.VISIBLE);
			// The loading image is made invisible here and gone in AnimationImpl.onAnimationEnd.
			loadingGif.setVisibility(View.INVISIBLE);
			final AlphaAnimation anima_welcome = new AlphaAnimation(1.0f, 0.0f);
			anima_welcome.setDuration(800); // 0.8秒完成动画
			welcomeEmotion.startAnimation(anima_welcome);
			welcomeText.startAnimation(anima_welcome);
			welcomeItem.startAnimation(anima_welcome);
			welcomeView.startAnimation(anima_welcome);
			anima_welcome.setAnimationListener(new AnimationImpl());
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// The fade-in runs alongside the 1.6 second loading fade started in onCreate.
			final AlphaAnimation anima_welcome = new AlphaAnimation(0.0f, 1.0f);
			anima_welcome.setDuration(1600); // 1.6秒完成动画
			welcomeEmotion.startAnimation(anima_welcome);
			welcomeText.startAnimation(anima_welcome);
			welcomeItem.startAnimation(anima_welcome);
			welcomeView.startAnimation(anima_welcome);
			anima_welcome.setAnimationListener(new AnimationImpl());
		}
	}

	/**
	 * Connects to the server, retrying while the reply contains "ERROR" and initRepeat is set,
	 * then posts MSG_INIT with the last reply.
	 */
	class InitThread implements Runnable {
		BusinessServer returnModel;

		public void run() {
			// The reply must be non-null, since contains is called on it.
			response = mClientService.initConnect(businessServer);
			if (debug.equals("yes")){
			    System.out.println("response.contains(ERROR)"
						+ response.contains("ERROR") + "   initRepeat"
						+ initRepeat);}
			while (response.contains("ERROR") && initRepeat) {
				// The retry comes before the 5 second sleep; for example fail then succeed makes
				// two calls, and MSG_INIT is posted after the one sleep of about 5 seconds.
				response = mClientService.initConnect(businessServer);
				try {
					Thread.sleep(5000);
					count++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (debug.equals("yes")){
					System.out.println("<=========InitThread第"+ count+ "次与服务器建立连接");}
				
			}
			if (debug.equals("yes")){
			    System.out.println("mHandler  " + mHandler);
			System.out.println("MSG_INIT  " + MSG_INIT);
			System.out.println("mHandler  " + response);}
			// Posted whatever the outcome, so an ERROR reply left when initRepeat was cleared also
			// reaches the handler.
			mHandler.obtainMessage(MSG_INIT, response).sendToTarget();
		}
	}

	/**
	 * Posts SEQUENCE_INIT with the first message's cache sequence, or -1L when the list is null or
	 * empty, then posts each returned message as MSG_SERVER for display.
	 */
	private void getCacheSequence(BusinessServer businessServer,
			Handler mHandler) {
		// getCache must return a model; an empty or null list leads to the -1 case below.
		BusinessServer ResponseModel = mClientService.getCache(businessServer);
		if (ResponseModel.getMessagedataList() != null&&!ResponseModel.getMessagedataList().isEmpty()) {
			// For example three messages with sequences s1, s2 and s3 post SEQUENCE_INIT with s1,
			// then three MSG_SERVER messages, and store s3.
			long serverResNum = ResponseModel.getMessagedataList().size();
			long serverSeq=ResponseModel.getMessagedataList().get(0).getCachesequence();
			 // SEQUENCE_INIT is posted before the messages and before CACHE_SEQUENCE is updated
			 // below.
			 mHandler.obtainMessage(SEQUENCE_INIT,serverSeq).sendToTarget();	
			// Both branches post every returned message and leave CACHE_SEQUENCE at the last
			// entry's sequence; for one entry the first and last are the same.
			if(serverResNum!=1){
				for (int i = 0; i < serverResNum; i++) {
					if (debug.equals("yes")){
						System.out.println("======>getCacheSequence for循环服务器返回的消息为：" + ResponseModel.getMessagedataList().get(i).getMessage());}
					mHandler.obtainMessage(CacheThread.MSG_SERVER,ResponseModel.getMessagedataList().get(i)).sendToTarget();
				}
				 Constant.CACHE_SEQUENCE = ResponseModel.getMessagedataList().get(ResponseModel.getMessagedataList().size()-1).getCachesequence();
                 // The handler received the message objects, not this list, so clearing it after
                 // posting does not affect what is shown.
                 ResponseModel.getMessagedataList().clear();
			}else{
				Constant.CACHE_SEQUENCE = ResponseModel.getMessagedataList().get(0).getCachesequence();
			    mHandler.obtainMessage(CacheThread.MSG_SERVER,ResponseModel.getMessagedataList().get(0)).sendToTarget();
				if (debug.equals("yes")){
					System.out.println("======>getCacheSequence服务器返回的消息为：" + ResponseModel.getMessagedataList().get(0).getMessage());
				}
				ResponseModel.getMessagedataList().clear();
			}
			// Stored so the disconnect and init paths resume polling from here.
			preferences.edit().putLong("imcc_cache-sequence", Constant.CACHE_SEQUENCE).commit();
		}else{
			 // Tells the handler that nothing came back, which starts another attempt while
			 // initRepeat is set.
			 mHandler.obtainMessage(SEQUENCE_INIT,-1L).sendToTarget();
		}
	}

	/**************************** 计时、关闭的线程 ************************************/
	private void timeThread() {
		// 描述：计时线程

		timeThread = new Thread(ImageThread);
		// A new timer thread per recording; the previous one ends once RECORD_STATE leaves
		// RECORD_ING.
		timeThread.start();
	}

	private Runnable ImageThread = new Runnable() {

		public void run() {
			// while循环，录音期间一直执行
			recordTime = 0.0f;
			// Runs while the state stays RECORD_ING, adding 0.2 s to recordTime per 200 ms tick.
			// MAX_TIME 0 means no limit; with a limit set, RECORD_FINISH is posted on every pass
			// with no sleep until the handler changes the state.
			while (RECORD_STATE == RECORD_ING) {
				// recordTime is a float grown by 0.2 steps, so it drifts slightly; after five
				// ticks it is close to 1.0 but may fall just short of it.
				if (recordTime >= MAX_TIME && MAX_TIME != 0) {
					// 当录音时间超过一定时间，调用录音结束。
					mHandler.sendEmptyMessage(RECORD_FINISH);
				} else {
					try {
						Thread.sleep(200);
						recordTime += 0.2;
						// Amplitude is read and RECORD_ONGO posted only while still recording, so
						// a tick ending after release does not set the button label back to
						// recording.
						if (RECORD_STATE == RECORD_ING) {
							voiceValue = recorder.getAmplitude();
							mHandler.sendEmptyMessage(RECORD_ONGO);
						}
						// 每隔200毫秒发送空消息到异步消息机制处理者。
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Closes the session on a background thread; onClick calls finish right after without waiting
	 * for it.
	 */
	private void CloseThread() {
		Thread closeThread = new Thread(CloseSessionThread);
		closeThread.start();
	}

	private Runnable CloseSessionThread = new Runnable() {

		public void run() {
			if (debug.equals("yes")){
			    System.out.println("======>进入 close session thread");}
			// Network call made off the main thread.
			mClientService.closeSession(businessServer);

		}
	};

	// 描述：文件发送线程
	public class FileThread implements Runnable {
		/**
		 * The message whose response path this thread waits for.
		 */
		Messagedata msgdata;

		public FileThread(Messagedata msgdata) {
			this.msgdata = msgdata;
		}

		/**
		 * Counts 200 ms sleeps; the timeout check below compares it with 300.
		 */
		int Count = 0;

		public void run() {
			// Waits for its own message's response path, which UploadUtil sets when the upload
			// ends; polling every 200 ms, it gives up after 300 ticks, about 60 seconds, and posts
			// MESSAGE_TIMEOUT.
			while (SEND_FILE) {

				/**
				 * 获取服务器返回文件存储路径，否则睡眠0.2s重复查询，时间超300*0.2s提示发送失败
				 */
				String responsePath = msgdata.getResponsePath();

				// A response path ending the wait: its extension decides the tag sent to the
				// server.
				if (responsePath != null) {
					
					
					// ".amr" paths are sent as a voice tag and ".jpg" paths as an image tag; a
					// path with neither sends nothing but still ends the thread.
					if (responsePath.contains(".amr")) {

						mClientService.sendMessage(businessServer,
								"<weixin><voice>" + responsePath
										+ "</voice></weixin>");

					} else if (responsePath.contains(".jpg")) {

						mClientService.sendMessage(businessServer,
								"<weixin><img>" + responsePath + "</img></weixin>");

					}
					
					// Each FileThread ends on its own path and leaves SEND_FILE to the others still
					// waiting.
					Count = 0;
					break;
				}
				try {
					Thread.sleep(200);
					Count++;
					if (debug.equals("yes")){
				System.out.println("<==============传送时间为："+Count*200+"服务器返回路径："+responsePath);}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(Count>300){
					if (debug.equals("yes")){
					System.out.println("传送超时! ");}
					// The timeout goes to the handler with the message so its row can show the
					// failure.
					mHandler.obtainMessage(MESSAGE_TIMEOUT, msgdata).sendToTarget();
					break;
				}
			}
		}

	}

	/************************************* 初始化输入框 **************************************/
	/** 初始化所有的参数 */
	private void initView() {

		// Every resource id here is looked up at run time by type and name through
		// MResource.getIdByName.
		setContentView(MResource.getIdByName(getApplicationContext(), "layout",
				"imcc_chat"));
		loadingLayer = this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_loading_layout"));
		welcomeView = this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_welcome_layer"));
		welcomeText = (TextView) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_welcome_text"));
		welcomeEmotion = (ImageView) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_welcome_emotion"));
		welcomeItem = this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_welcome_item"));
		loadingGif = (GifView) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_gif1"));
		// The loading image plays the imcc_loading_1 drawable as a GIF.
		loadingGif.setGifImage(MResource.getIdByName(getApplicationContext(),
				"drawable", "imcc_loading_1"));

		sendButton = (Button) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_btn_send"));
		// Click listeners all point to onClick, which tells the views apart by comparing ids.
		sendButton.setOnClickListener(this);
		messageEdit = (EditText) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_et_sendmessage"));
		messageEdit.setOnClickListener(this);
		speechButton = (ImageButton) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_imagebtn_speech"));
		speechButton.setOnClickListener(this);
		recordButton = (Button) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_btn_rcd"));
		// The camera and gallery buttons sit in the picture panel opened by picPopUp.
		takePicImgView = (ImageView) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_takePic"));
		takePicImgView.setOnClickListener(this);
		choosePicImgView = (ImageView) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_choosePic"));
		choosePicImgView.setOnClickListener(this);
		picPopUp = (ImageView) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_picPopUp"));
		picPopUp.setOnClickListener(this);
		picLayer = this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_piclayer"));
		emotionPopUp = (ImageView) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_emotionPopUp"));
		emotionPopUp.setOnClickListener(this);
		facePager = (ViewPager) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_face_pager"));
		faceLayer = this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_emotionlayer"));

		// Shown or hidden by ConnectionChangeReceiver.
		networkErr = this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_networkerr_layout"));

		closeButton = (Button) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_btn_closeChat"));
		closeButton.setOnClickListener(this);
		chatList = (ListView) this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_listview"));

	}

	/*************************** 初始化表情代码 ************************************************/
	/** ImageSpan图片显示 */
	private void initFacePage() {

		// FaceView.initFaceMap fills mFaceMap; emojjkeys copies its keys so a face index maps to a
		// key and a drawable by position.
		FaceView.initFaceMap(mFaceMap, getApplicationContext());
		if (!mFaceMap.isEmpty()) {
			Set<String> keySet = mFaceMap.keySet();
			emojjkeys = new ArrayList<String>();
			emojjkeys.addAll(keySet);

		}
		// One grid per face page, each built by getGridView with its page index.
		List<View> lv = new ArrayList<View>();

		// Builds NUM_PAGE face pages; FaceAdapter gets the page index.
		for (int i = 0; i < FaceView.NUM_PAGE; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdapter adapter = new FacePageAdapter(lv, facePager);
		facePager.setAdapter(adapter);
		// Opens on page 0; currentPage then follows the indicator.
		facePager.setCurrentItem(currentPage);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(MResource
				.getIdByName(getApplicationContext(), "id", "imcc_indicator"));
		indicator.setViewPager(facePager);
		// The listener goes on the indicator, and it keeps currentPage current because the grid
		// click handler computes the face index from it.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}
		});
		adapter.notifyDataSetChanged();

	}

	/**
	 * 获取表情的gridview的子view
	 * 
	 * @param i
	 * @return
	 */
	private GridView getGridView(int i) {
		// A 7-column grid of faces for page i, with transparent selector and background.
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(getApplicationContext(), i));// 设置表情Adapter
		// Swallows moves so dragging does not scroll inside the grid.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position FaceView.NUM is the delete cell; for a face token ending in "]" just
				// before the cursor it removes back to the "[" before it, otherwise one character.
				if (position == FaceView.NUM) {// 如果点击了最后一个回退按钮,则调用删除键事件
					// The delete cell removes text before the cursor; at position 0 nothing is
					// removed.
					int selection = messageEdit.getSelectionStart();
					String text = messageEdit.getText().toString();
					if (selection > 0) {
						String text2 = text.substring(selection - 1, selection);
						// For example "hi[smile]" with the cursor at 9 sees "]" at 8, finds "[" at
						// 2 and deletes 2 to 9, leaving "hi".
						if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0) {
							int start = text.lastIndexOf("[", selection - 1);
							int end = selection;
							messageEdit.getText().delete(start, end);
							return;
						}
						messageEdit.getText().delete(selection - 1, selection);
					}
				} else {
					if (debug.equals("yes")){
						System.out.println("viewPager 当前页是： " + currentPage);}
					// insert emotion ；添加pager做转换
					int count = currentPage * FaceView.NUM + position;

					// count is currentPage * FaceView.NUM + position, which indexes both the map
					// values and emojjkeys.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							(Integer) mFaceMap.values().toArray()[count]);

					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Every face is scaled to 40 by 40 pixels; for example an 80 by 60 bitmap
						// gets factors 0.5 and about 0.667.
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 对图片进行缩放
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						// The scaled bitmap is drawn in place of the key's text.
						ImageSpan imageSpan = new ImageSpan(WebChatActivity.this, newBitmap);
						String emojiStr = emojjkeys.get(count);
						SpannableString spannableString = new SpannableString(emojiStr);
						// The span runs from "[" to the matching "]" inclusive, so the whole token
						// shows as the image while the text keeps the key.
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The spanned token is appended at the end of the text, not at the cursor.
						messageEdit.append(spannableString);	
					} else {
						// If the drawable fails to decode, the key is inserted as plain text at
						// the cursor and the cursor moved past it.
						String ori = messageEdit.getText().toString();
						int index = messageEdit.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, emojjkeys.get(count) );
						messageEdit.setText(stringBuilder.toString());
						messageEdit.setSelection(index
                                + emojjkeys.get(count).length());

						}
					}
			}
		});
		return gv;
	}

	/**
	 * Returns true for ACTION_MOVE, consuming it, and false for other actions so taps still reach
	 * the grid items.
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/*************************** 输入框部分代码 ****************************************************/

	private void send() {
		String sendMsg = messageEdit.getText().toString();
		
		// The box is emptied before the checks below, so the text is not kept when a check fails.
		messageEdit.setText("");
        if (debug.equals("yes")){
		System.out.println("send()::  netStatus " + this.netStatus);	
		System.out.println("send():: serverConnected " + this.serverConnected);
        System.out.println("send():: businessServer " + this.businessServer);
        }
		// Text is sent only with network, server connection, a businessServer and non-empty text.
		if (this.netStatus && this.serverConnected && this.businessServer != null && sendMsg != null
				&& !sendMsg.equals("")) {
			Messagedata msgdata = new Messagedata();
			msgdata.setMessage(sendMsg);
			
			// The stamp is set only when the time string differs from the last stamped one, so
			// messages sharing a time string show one stamp.
			if (!Constant.CURRENT_TIME.equals(TimeUtils.getTime(new Date()))){
			msgdata.setDatetime(TimeUtils.getTime(new Date()));
			Constant.CURRENT_TIME=TimeUtils.getTime(new Date());
			}
			
			msgdata.setSender("user");
			msgdata.setMessagetype(0);

			// Added and shown before the server call.
			ImccDataView.msgList.add(msgdata);
			updateUI();
			this.businessServer.setMessagedata(msgdata);
			mClientService.sendMessage(this.businessServer,sendMsg);
		}

	}

	/**
	 * Returns false when there is no active network, otherwise the network's isAvailable.
	 */
	public boolean isConnectInternet() {

		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		boolean netStatus = false;

		if (networkInfo != null) { // 注意，这个判断一定要的哦，要不然会出错
			netStatus = networkInfo.isAvailable();
		}
		return netStatus;
	}

	/*************************** 功能代码 **********************************************************/
	/** 语音键盘转换 */
	private void speech() {
		// Toggles between the text box and the hold-to-record button; the icon shows the mode the
		// next tap switches to.
		if (messageEdit.getVisibility() == View.VISIBLE) {
			speechButton.setBackgroundResource(MResource.getIdByName(
					getApplicationContext(), "drawable", "imcc_keyboard"));
			messageEdit.setVisibility(View.INVISIBLE);
			recordButton.setVisibility(View.VISIBLE);
		} else {
			speechButton.setBackgroundResource(MResource.getIdByName(
					getApplicationContext(), "drawable", "imcc_speech"));
			messageEdit.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.INVISIBLE);
		}
		// Switching input mode also closes both panels and the keyboard.
		if (faceLayer.getVisibility() == View.VISIBLE) {
			faceLayer.setVisibility(View.GONE);
		}
		if (picLayer.getVisibility() == View.VISIBLE) {
			picLayer.setVisibility(View.GONE);
		}
		hideKeyboard();
	}

	/** 图片选择文件或拍照界面 */
	private void picPopup() {
		// Toggles the picture panel; both branches leave send visible and the speech button
		// hidden.
		if (picLayer.getVisibility() == View.VISIBLE) {
			picLayer.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
			speechButton.setVisibility(View.INVISIBLE);
		} else {
			picLayer.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			speechButton.setVisibility(View.INVISIBLE);
		}
		// Leaves record mode for the text box, so the panel never shows beside the record button.
		if (recordButton.getVisibility() == View.VISIBLE) {
			if (debug.equals("yes")){
				System.out.println("messageEdit visible is:"+ messageEdit.getVisibility());}
			recordButton.setVisibility(View.INVISIBLE);
			messageEdit.setVisibility(View.VISIBLE);
		}
		// Only one panel shows at a time, so the face panel is closed.
		faceLayer.setVisibility(View.GONE);
		hideKeyboard();
		updateUI();
	}

	/** 表情弹出 */
	private void emotionPopup() {
		// Toggles the face panel in the same way picPopup toggles the picture panel.
		if (faceLayer.getVisibility() == View.VISIBLE) {
			faceLayer.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
			speechButton.setVisibility(View.INVISIBLE);
		} else {
			faceLayer.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			speechButton.setVisibility(View.INVISIBLE);
		}
		if (recordButton.getVisibility() == View.VISIBLE) {
			if (debug.equals("yes")){
				System.out.println("messageEdit visible is:"
						+ messageEdit.getVisibility());}
			recordButton.setVisibility(View.INVISIBLE);
			messageEdit.setVisibility(View.VISIBLE);
		}
		picLayer.setVisibility(View.GONE);
		hideKeyboard();
	}

	/**
	 * Hides the keyboard using the text box's window token.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_et_sendmessage"))
				.getWindowToken(), 0); // 强制隐藏键盘
	}

	/***************************** 拍照选图 ******************************************/

	/** 拍照按键 */
	public void shoot() {
		String state = Environment.getExternalStorageState();
		// The file name is the date and time on the 24-hour clock.
		String pictureName = DateFormat.format("yyyyMMdd_HHmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File savePath = new File(saveDir);

			if (!savePath.exists()) {
				savePath.mkdirs();
			}
			file = new File(saveDir, pictureName);
		} else {
			File savePath = new File("/imcc/image/");
			if (!savePath.exists()) {
				savePath.mkdirs();
			}
			file = new File("imcc/image", pictureName);
		}
		// The file is created before the camera is launched; if creation fails a toast shows and
		// the camera is not started.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "照片创建失败!", Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (debug.equals("yes")){
		    System.out.println("===========>拍照后图片存储路径: "+file.getAbsolutePath()+"file is: "+file);
		}
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera writes the picture to this file, so the result intent's data is not read for
		// SHOOT.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// onActivityResult reads this.file for SHOOT, so shoot must be what set it.
		startActivityForResult(intent, Constant.SHOOT);
	}

	/** 选图按键 */
	public void choosePhoto() {
		// Opens the gallery for a single image.
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The chosen path is read from the MediaStore DATA column.
		startActivityForResult(intent, Constant.CHOOSE_PHOTO);
	}

	@SuppressWarnings("unused")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// outputStream is not used below.
		FileOutputStream outputStream = null;
		File scaleFile = null;
		if (Constant.SD_STATUS.equals(Environment.MEDIA_MOUNTED)) {
			scaleFile = new File(scaleSaveDir);
		} else {
			scaleFile = new File(scaleSaveDir);
		}
		// Creates the scaled image folder on every result.
		if (!scaleFile.exists()) {
			scaleFile.mkdirs();
		}

		switch (requestCode) {
		// A camera result turns the file set by shoot into a chat message marked as uploading.
		case Constant.SHOOT:
			if (resultCode == RESULT_OK) {
				Messagedata msgdata = new Messagedata();
				
				// The text is built by StringUtil.contactString from the path and "uploading_";
				// the handler later strips or swaps that marker.
				msgdata.setMessage(StringUtil.contactString(file.getAbsolutePath(),"uploading_"));
				// Same time stamp rule as send.
				if (!Constant.CURRENT_TIME.equals(TimeUtils.getTime(new Date()))){
					msgdata.setDatetime(TimeUtils.getTime(new Date()));
					Constant.CURRENT_TIME=TimeUtils.getTime(new Date());
					}
				
				businessServer.setMessagedata(msgdata);
				ImccDataView.msgList.add(msgdata);
				updateUI();
				
				// A non-null message text starts the FileThread that sends the upload's path once
				// UploadUtil sets it.
				if(msgdata.getMessage()!=null){
					if (debug.equals("yes")){
						System.out.println("FileThread ：拍照开启");}
					new Thread(new FileThread(msgdata)).start();
				}else{
					if (debug.equals("yes")){
						System.out.println("拍完照后businessServer 为null");}
				}
				
				updateUI();
				// picPopup toggles the picture panel, closing it if it is still open from the tap
				// that led here.
				picPopup();
			}
			break;
		case Constant.CHOOSE_PHOTO:
			if (resultCode == RESULT_OK) {
				// The gallery result is a content uri; its file path comes from the DATA column of
				// the first row.
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// managedQuery ties the cursor to the activity's lifecycle.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();

				String path = cursor.getString(column_index);
				if (debug.equals("yes")){
					System.out.println("===========>选择照片cursor path is: "+path);}
				Messagedata msgdata = new Messagedata();
				// Built the same way as a camera shot, so both go through the same upload markers.
				msgdata.setMessage(StringUtil.contactString(path,"uploading_"));
				if (!Constant.CURRENT_TIME.equals(TimeUtils.getTime(new Date()))){
				msgdata.setDatetime(TimeUtils.getTime(new Date()));
				Constant.CURRENT_TIME=TimeUtils.getTime(new Date());
				}
				businessServer.setMessagedata(msgdata);
				ImccDataView.msgList.add(msgdata);
				updateUI();
				if (debug.equals("yes")){
					System.out.println("begin upload: businessServer.getMessagedata"+ businessServer.getMessagedata());}
				if (msgdata.getMessage() != null) {
					if (debug.equals("yes")){
						System.out.println("FileThread ：选择照片开启");}
					new Thread(new FileThread(msgdata)).start();
				}
				picPopup();
			}
			break;
		}
	}

	/**************************** 语音转换代码 *********************************************************/
	private void showVoiceDialog() {
		// A new dialog per recording; dialog_image is the view setDialogImage updates.
		dialog = new Dialog(this, MResource.getIdByName(getApplicationContext(),
				"style", "imcc_Dialog_Fullscreen"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.setContentView(MResource.getIdByName(getApplicationContext(),
				"layout", "imcc_talk_layout"));
		dialog_image = (ImageButton) dialog.findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "imcc_talk_log"));
		dialog.show();
	}

	void showWarnToast() {
		// The toast is built on the first call and reused; later calls only set its duration.
		if (toast == null) {
			toast = new Toast(this);
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(20, 20, 20, 20);

			// 定义一个ImageView
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable", "imcc_icon_chat_talk_no"));

			TextView mTv = new TextView(this);
			mTv.setText("时间太短   录音失败");
			mTv.setTextSize(14);
			mTv.setTextColor(Color.WHITE);
			// 将ImageView和ToastView合并到Layout中
			linearLayout.addView(imageView);
			linearLayout.addView(mTv);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setBackgroundResource(MResource.getIdByName(
					getApplicationContext(), "drawable", "imcc_record_bg"));
			toast.setView(linearLayout);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	void setDialogImage() {
		// Picks one of 14 level images from voiceValue bands; for example 300 gives image 02,
		// 12000 gives 09 and anything above 28000 gives 14.
		if (voiceValue < 200.0) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_01"));
		} else if (voiceValue > 200.0 && voiceValue < 400) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_02"));
		} else if (voiceValue > 400.0 && voiceValue < 800) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_03"));
		} else if (voiceValue > 800.0 && voiceValue < 1600) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_04"));
		} else if (voiceValue > 1600.0 && voiceValue < 3200) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_05"));
		} else if (voiceValue > 3200.0 && voiceValue < 5000) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_06"));
		} else if (voiceValue > 5000.0 && voiceValue < 7000) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_07"));
		} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_08"));
		} else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_09"));
		} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_10"));
		} else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_11"));
		} else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_12"));
		} else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_13"));
		} else if (voiceValue > 28000.0) {
			dialog_image.setImageResource(MResource.getIdByName(
					getApplicationContext(), "drawable",
					"imcc_record_animate_14"));
		}
	}
	
	
	/**************************************************************************************************************/
	private void registerReceiver() {

		// Listens for the connectivity change broadcast; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);
	}

	/**
	 * Keeps netStatus and the network error view in step with the active network.
	 */
	class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager conManager = (ConnectivityManager) getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
			if (networkInfo != null) { // 这个判断一定要的哦，要不然会出错
				// With network info present the error view is hidden even if isAvailable returns
				// false.
				netStatus = networkInfo.isAvailable();
				networkErr.setVisibility(View.GONE);

			} else {
				// No active network blocks sends and shows the error view.
				netStatus = false;
				networkErr.setVisibility(View.VISIBLE);
			}

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back finishes the activity without the close-session call the close button makes.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
	    	return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Stores the messages added this session in the history table.
	 */
	private void saveRecords() {

			// Relies on msgList starting with the mTotalLoaded entries; for example 20 loaded and
			// 3 new give entries 20 to 22.
			List<Messagedata> recordList=new ArrayList<Messagedata>(ImccDataView.msgList.subList(mTotalLoaded.size(), ImccDataView.msgList.size()));
			if(mTotalLoaded.size()!=0){
			recordService.insertRecordBatch(recordList);	
			if(recordList.size()!=0){
				for (int i = 0; i < recordList.size(); i++) {
					if (debug.equals("yes")){
					    System.out.println("保存的历史记录=======>"+recordList.get(i).getMessage());}
				}
			}else{
				if (debug.equals("yes"))
					System.out.println("保存的历史记录=======> 没有数据更新");
			}
			}else{
				// With nothing loaded from storage, the whole list is new and stored.
				recordService.insertRecordBatch(ImccDataView.msgList);
			}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (debug.equals("yes")){
		System.out.println("======>生命周期 onDestroy");
		System.out.println("进入onDestroy==========>saveRecords");
        }
		// sendMap is static and is emptied for the next session.
		ImccDataView.sendMap.clear();
		if(recordService != null)
		recordService.close();
		// Must run before msgList and mTotalLoaded are cleared below, since it reads both.
		saveRecords();
		mDataArrays.clear();
		ImccDataView.msgList.clear();
		mTotalLoaded.clear();
		// Stops the InitThread retry loop and the SEQUENCE_INIT retry chain.
		initRepeat=false;
		// The poller is stopped and interrupted so a sleeping thread wakes and sees repeat false.
		if(cacheThread != null){
			cacheThread.repeat = false;
			cacheThread.CACHE_SLEEP_TIME = 10000L;
			cacheThread.interrupt();
	    	cacheThread = null;
	    	}
		// Matches the registerReceiver call made in onCreate.
		unregisterReceiver(myReceiver);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (debug.equals("yes")){
		System.out.println("======>生命周期 onRestart");}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (debug.equals("yes")){
		System.out.println("======>生命周期 onStart");}
	}
	@Override
	protected void onPause() {
		if (debug.equals("yes")){
		System.out.println("======>生命周期 onPause");}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (debug.equals("yes")){
		System.out.println("======>生命周期 onStop");}
	}

	@Override
	protected void onResume() {
		if (debug.equals("yes")){
		System.out.println("======>生命周期 onResume");}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		// Resolves each id by name on every click and dispatches to the matching action.
		if (view.getId() == MResource.getIdByName(getApplicationContext(),
				"id", "imcc_btn_send")) {
			send();// 发送信息
		} else if (view.getId() == MResource.getIdByName(getApplicationContext(),
				"id", "imcc_picPopUp")) {
			picPopup();// 添加图片框
		} else if (view.getId() == MResource.getIdByName(getApplicationContext(),
				"id", "imcc_imagebtn_speech")) {
			speech();// 输入键盘切换
		} else if (view.getId() == MResource.getIdByName(getApplicationContext(),
				"id", "imcc_btn_closeChat")) {
			if (debug.equals("yes"))
				System.out.println("进入system.exit()==========>saveRecords");
			// Closes the session on a background thread, then finishes, which leads to onDestroy
			// saving records.
			CloseThread();
			finish();

		} else if (view.getId() == MResource.getIdByName(getApplicationContext(),
				"id", "imcc_choosePic")) {
			// The gallery and camera open only when a message could be sent; the FileThread itself
			// is started later in onActivityResult.
			if (this.netStatus && this.serverConnected && this.businessServer != null) {
				this.choosePhoto();// 图片选择
				this.SEND_FILE=true;
			}
		} else if (view.getId() == MResource.getIdByName(getApplicationContext(),
				"id", "imcc_takePic")) {
			if (this.netStatus && this.serverConnected && this.businessServer != null) {
				this.shoot();// 拍照键
				this.SEND_FILE=true;
			}
		} else if (view.getId() == MResource.getIdByName(getApplicationContext(),
				"id", "imcc_emotionPopUp")) {
			emotionPopup();// 表情选择
		}
	}
}

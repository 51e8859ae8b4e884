/*
 * Holds process-wide state as static fields: connection flags, the server id and message, a user
 * sequence number, outgoing and cached request queues, a message list, and maps keyed by string.
 */
package com.welvivik.dataView;

import android.view.View;

import com.view.BusinessServer;
import com.view.Messagedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * sendMap and cacheMap are LinkedBlockingQueues that can be shared between threads, and
 * ClientServiceImpl.sendMessage puts each outgoing message on sendMap. requestMap is a
 * LinkedHashMap, so it iterates in insertion order.
 */
public class ImccDataView {
	/** 服务器状态 */
	public static boolean serverStatus = false;
	/** scoket状态 */
	public static boolean scoketServer = false;
	/** 服务器ID */
	public static String serverid = "";
	/** 服务器返回信息 */
	public static String serverMSG = "";
	/** 用户输入流水号 */
	public static long usersequence = 0;
	/** 发送信息队列 */
	public static BlockingQueue<BusinessServer> sendMap = new LinkedBlockingQueue<BusinessServer>();
	/** 缓存信息队列 */
	public static BlockingQueue<BusinessServer> cacheMap = new LinkedBlockingQueue<BusinessServer>();
	/** 固定消息信息队列 */
	public static List<Messagedata> msgList = new ArrayList<Messagedata>();
	/** 唯一请求队列 */
	public static Map<String, BlockingQueue<BusinessServer>> reqMap = new HashMap<String, BlockingQueue<BusinessServer>>();
	/** 请求map值 */
	public static Map<String, Long> userLongTime = new HashMap<String, Long>();
	/** 视图消息Map值 */
	public static Map<String, ArrayList<View>> requestMap = new LinkedHashMap<String, ArrayList<View>>();

}

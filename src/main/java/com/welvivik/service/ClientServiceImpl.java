/*
 * Builds IMCC requests from a BusinessServer model, posts them over HTTPS to URL and parses the
 * replies back into the model. initimcc checks the key, then getConnection requests an auth code
 * and, only if an authorization came back, creates a session. getCache sends
 * Constant.CACHE_SEQUENCE with a getcache2 request, and closeSession sends closesession.
 * sendMessage only queues on ImccDataView.sendMap rather than posting. State codes are 0 after a
 * matching key, 1 before createsession, 2 on send, 3 on cache, 8 on close and 9 for a rejected
 * key.
 */
package com.welvivik.service;

import android.content.Context;
import android.util.Log;

import com.welvivik.dataView.ImccDataView;
import com.welvivik.utils.BusinessUtil;
import com.welvivik.utils.DomXmlTool;
import com.welvivik.utils.HttpsUtils;
import com.welvivik.utils.TimeUtils;
import com.view.BusinessServer;
import com.view.IMHeader;
import com.view.Messagedata;

import java.io.File;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class ClientServiceImpl {

	public static final String TAG = "ClientServiceImpl";

	public static final String MESSAGE_DATA = "messageData";

	public static String HEADER = "header";

	public static String USERINFO = "userinfo";

	public static String FILEDATAVIEW = "filedataView";

	public static String MESSAGE_DATA_LIST = "messagedataList";

	/**
	 * These statics copy Constant's values once, when the class initializes; later assignments to
	 * the Constant fields are not seen through them.
	 */
	public static String UPLOAD_URL = Constant.UPLOAD_URL;

	public static String DOWNLOAD_URL = Constant.DOWNLOAD_URL;

	public static String SYSTEM_ID = Constant.SYSTEM_ID;

	public static String SESSION_URL = Constant.SESSION_URL;

	public static String USER_URL = Constant.USER_URL;

	public static String URL = Constant.URL;

	public static String KEY = Constant.KEY;

	public static String LOGS_KEY = Constant.LOGS_KEY;

	public static String PROXY = Constant.PROXY;

	public static String PROXY_IP = Constant.PROXY_IP;

	public static String PROXY_PORT = Constant.PROXY_PORT;

	public static long CACHE_SIZE = Constant.CACHE_SIZE;

	public static String LOGS = Constant.LOGS;

	public static int IM_TYPE = Constant.IM_TYPE;

	private Context context;

	public static String debug = Constant.DEBUG;

	public ClientServiceImpl(Context context) {
		this.context = context;
	}

	public ClientServiceImpl() {

	}

	/**
	 * 初始化imcc
	 * 
	 * @param key
	 *            与初始化参数一起加密
	 * @return 设置了初始化结果的businessModel
	 * */
	public BusinessServer initimcc(String key, BusinessServer businessModel) {

		Log.i(TAG, "==========>initimcc");

		// A wrong key makes no network call: the model gets state 9, result 1 and a reason.
		if (key.equals(Constant.KEY)) {
			businessModel.setState(0);
			businessModel.getHeader().setResult(0);
			businessModel.getHeader().setReason("");
			businessModel.setDownload(Constant.DOWNLOAD_URL);

			BusinessUtil.checkName(businessModel);

			// getConnection acts only in state 0, which was just set above.
			getConnection(businessModel);

			System.out.println("==========>Server start successfully");

		} else {
			businessModel.setState(9);
			businessModel.getHeader().setResult(1);
			businessModel.getHeader().setReason("没有权限");
		}

		return businessModel;
	}

	public void getConnection(BusinessServer businessModel) {

		// plain header: get auth code
		if (businessModel.getState() == 0) {
			businessModel.getHeader().setCommand("getauthcode");
			getAuthcode(businessModel);
			// Without an authorization the method ends here, leaving state 0 and sending no
			// session request.
			if (businessModel.getHeader().getAuthorization() != null) {
				// plain header: get create session
				businessModel.setState(1);
				businessModel.getHeader().setCommand("createsession");
				getCreatesession(businessModel);
			}

		}
	}

	/**
	 * 开启会话
	 * */
	public String initConnect(BusinessServer businessModel) {
		// Builds the XML with DomXmlTool on a fresh dom4j document and returns the raw reply
		// string unparsed; initimcc does not call it.
		Document doc = DocumentHelper.createDocument();
		String responsXML = DomXmlTool.initImcc(doc, businessModel);
		if (debug.equals("yes")) {
			Log.i(TAG, "=======开启会话发送XML=======>" + responsXML + "URL is: "
					+ URL);
		}
		responsXML = HttpsUtils.sendHttpsReq(responsXML, URL);
		if (debug.equals("yes")) {
			Log.i(TAG, "=======开启会话返回日志=======>" + responsXML);
		}
		return responsXML;
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 *            消息内容
	 * */
	public BusinessServer sendMessage(BusinessServer businessModel, String msg) {
		// A null model is returned as is and nothing is queued.
		if (businessModel != null) {
			businessModel.setState(2);
			System.out.println("=========>发送的msg is：" + msg);
			// Each queued message carries its own text, so a later send cannot overwrite it.
			Messagedata sent = new Messagedata();
			sent.setMessage(msg);
			Constant.MESSAGETYPE = 0;
			System.out.println(TimeUtils.getTime(new Date())
					+ " 发送消息===>用户号:["
					+ businessModel.getUserinfo().getCustimnumber() + "] 发送内容:["
					+ msg + "]");
			System.out.println(TimeUtils.getTime(new Date()));
			System.out.println(" 发送消息===>用户号:["
					+ businessModel.getUserinfo().getCustimnumber() + "] ");
			System.out.println(" 发送消息===>昵称:["
					+ businessModel.getUserinfo().getImUserNick() + "] ");
			System.out.println(" 发送消息===>status:[" + businessModel.getState()
					+ "] ");
			System.out.println("sendMessage: businessServer.getMessagedata"
					+ businessModel.getMessagedata());
			// The command is set before the queued BusinessServer is built from this header, so
			// the queued request carries sendmessage2 with state 2 and the new Messagedata.
			businessModel.getHeader().setCommand("sendmessage2");
			// 放入发送队列
			ImccDataView.sendMap.add(new BusinessServer(businessModel.getUserinfo(), businessModel
					.getHeader(), sent, null, null, null, null, 2, null, 0));
			// Result 0 here means queued, not delivered; this method makes no network call.
			businessModel.getHeader().setResult(0);
		}
		return businessModel;
	}

	private BusinessServer sendPostfile(BusinessServer businessModel, File post) {
		return businessModel;
	}

	/**
	 * 获取客户消息缓存
	 */
	public BusinessServer getCache(BusinessServer businessModel) {

		if (businessModel != null) {
			businessModel.setState(3);
			businessModel.getHeader().setCommand("getcache2");
			// The sequence comes from the shared Constant field that CacheThread updates after
			// each batch, e.g. once it stores 7, the next request sends 7.
			businessModel.getHeader().setCachesequence(Constant.CACHE_SEQUENCE);
			businessModel.setCachesize(CACHE_SIZE);
			if (debug.equals("yes")) {
				// With debug on, the request is packed twice, once for this log line and once for
				// sending.
				System.out.println("<=========getCache2发送xml=======>"
						+ BusinessUtil.imccpack_send(businessModel)
						+ " 时间是 " + new Date());
			}
			String msg = HttpsUtils.sendHttpsReq(
					BusinessUtil.imccpack_send(businessModel), URL);
			if (debug.equals("yes")) {
				System.out
						.println(TimeUtils.getTime(new Date())
								+ " 缓存响应===>用户号:["
								+ businessModel.getUserinfo().getCustimnumber()
								+ "]===>消息序列:["
								+ businessModel.getHeader().getCachesequence()
								+ "]===>消息内容===>" + msg);
			}
			// The result of sepBusinessMsg replaces the local reference and gets the download URL;
			// CacheThread reads messages from this returned model.
			businessModel = BusinessUtil.sepBusinessMsg(businessModel, msg);
			businessModel.setDownload(DOWNLOAD_URL);
		}
		return businessModel;
	}

	/**
	 * 关闭会话
	 * */
	public BusinessServer closeSession(BusinessServer businessModel) {
		if (businessModel != null) {
			businessModel.setState(8);
			businessModel.getHeader().setCommand("closesession");
			String msg = HttpsUtils.sendHttpsReq(
					BusinessUtil.imccpack_send(businessModel), URL);
			// The reply is parsed with sepBusiness, the same parser the auth and session steps
			// use, not sepBusinessMsg.
			businessModel = BusinessUtil.sepBusiness(businessModel, msg);
			if (debug.equals("yes")) {
				System.out.println("=======关闭会话返回报文=======>" + msg);
			}
		}
		return businessModel;
	}

	/**
	 * 获取鉴权码
	 * */
	private BusinessServer getAuthcode(BusinessServer businessModel) {
		if (businessModel != null) {
			// Fills defaults before packing: a header if none exists, SYSTEM_ID as host IM number
			// when it is null or empty, and IM_TYPE when the type is 0.
			if (businessModel.getHeader() == null) {
				IMHeader header = new IMHeader();
				businessModel.setHeader(header);
			}
			String host_im_number = businessModel.getHeader().getHostimnumber();
			if (host_im_number == null || "".equals(host_im_number)) {
				businessModel.getHeader().setHostimnumber(SYSTEM_ID);
			}
			if (businessModel.getHeader() == null
					|| businessModel.getHeader().getImtype() == 0) {
				businessModel.getHeader().setImtype(IM_TYPE);
			}
			businessModel.getHeader().setMsgflag(162);
			businessModel.getHeader().setHosttel("10004");
			String msg = HttpsUtils.sendHttpsReq(
					BusinessUtil.imccpack_send(businessModel), URL);
			if (debug.equals("yes")) {
				Log.i(TAG, "=======鉴权返回报文日志=======>" + msg);
			}
			businessModel = BusinessUtil.sepBusiness(businessModel, msg);
			businessModel.setDownload(DOWNLOAD_URL);
		}
		return businessModel;
	}

	/**
	 * 创建会话
	 * */
	private BusinessServer getCreatesession(BusinessServer businessModel) {
		if (businessModel != null) {
			// Reapplies checkName and the same host number and IM type defaults as getAuthcode,
			// then posts the session request with the header as it stands after the auth step.
			businessModel = BusinessUtil.checkName(businessModel);
			String host_im_number = businessModel.getHeader().getHostimnumber();
			if (host_im_number == null || "".equals(host_im_number)) {
				businessModel.getHeader().setHostimnumber(SYSTEM_ID);
			}
			if (businessModel.getHeader() == null
					|| businessModel.getHeader().getImtype() == 0) {
				businessModel.getHeader().setImtype(IM_TYPE);
			}
			Log.i(TAG, "========>::getCreateSessoin before sendHttpsReq ");
			String msg = HttpsUtils.sendHttpsReq(
					BusinessUtil.imccpack_send(businessModel), URL);

			if (debug.equals("yes")) {
				Log.i(TAG, "=======创建会话返回报文日志=======>" + msg);
			}
			businessModel = BusinessUtil.sepBusiness(businessModel, msg);
			businessModel.setDownload(DOWNLOAD_URL);
		}
		return businessModel;
	}
}

/*
 * Builds outgoing request strings and reads server replies for a BusinessServer exchange, handing
 * the XML work to DomXmlTool. imccpack_send picks a builder by the object's state code, and
 * getsession builds a session-list request. getServerType reads the reply kind, while sepBusiness
 * and sepBusinessMsg fill the given BusinessServer from a reply and set its header result to 1
 * with a reason on failure. checkName gives a user with no customer number one made by initUser.
 */
package com.welvivik.utils;

import android.util.Log;

import com.view.BusinessServer;

import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * 
 * 拼装
 */
public class BusinessUtil {
	private static final String TAG = "BusinessUtil";

	/**
	 * 拼装imccpack
	 * 
	 * @param businessServer
	 * @return
	 */
	public static String imccpack_send(BusinessServer businessServer) {

		Document doc = DocumentHelper.createDocument();
		String msg = "";
		if (businessServer != null) {

			// A null server, state 4, state 6 and any value not listed match no branch, so an
			// empty string is returned.
			if (businessServer.getState() == 0) // 授权码校验
			{
				msg = DomXmlTool.authcode(doc, businessServer);
			} else if (businessServer.getState() == 1) // 会话创建
			{
				msg = DomXmlTool.createsession(doc, businessServer);
			} else if (businessServer.getState() == 2) // 消息发送
			{
				msg = DomXmlTool.sendmessage(doc, businessServer);
			} else if (businessServer.getState() == 3) // 取缓存消息
			{
				msg = DomXmlTool.getcache(doc, businessServer); 
			} else if (businessServer.getState() == 5) // 文件上传
			{
				msg = DomXmlTool.postfile(doc, businessServer);
			} else if (businessServer.getState() == 7) // 用户正在输入
			{
				msg = DomXmlTool.sendinput(doc, businessServer);
			} else if (businessServer.getState() == 8) // 会话关闭
			{
				msg = DomXmlTool.closesession(doc, businessServer);
			}

		}

		return msg;
	}

	/**
	 * 获取会话列表
	 * 
	 * @param imccaccount
	 * @return
	 */
	public static String getsession(String imccaccount) {

		Document doc = DocumentHelper.createDocument();

		String msg = "";

		// A null or empty account skips building and returns an empty string.
		if (imccaccount != null && !"".equals(imccaccount)) {
			msg = DomXmlTool.getsession(doc, imccaccount);
		}

		return msg;
	}

	/**
	 * 解析返回类型
	 * @param xmlStr
	 * @return
	 */
	public static int getServerType(String xmlStr) {
		Document doc = DocumentHelper.createDocument();
		int type = 0;
		try {
			// Any exception while parsing is turned into 0, the same as the default, so 0 covers
			// both a failed parse and a type-0 reply.
			type = DomXmlTool.posServerType(doc, xmlStr);
		} catch (Exception e) {
			type = 0;
		}
		return type;
	}

	/**
	 * 解析返回消息
	 * 
	 * @param xmlStr
	 * @param businessServer
	 * @return
	 */
	public static BusinessServer sepBusiness(BusinessServer businessServer,
			String xmlStr) {

		// Null or empty input returns the server unchanged; otherwise businessServer and its
		// header must be non-null, since errors are written there.
		if (xmlStr != null && !"".equals(xmlStr)) {
			Document doc = DocumentHelper.createDocument();
			try {

				if (xmlStr.indexOf("ERROR") != -1) {
					businessServer.getHeader().setResult(1L);
					// The reason is the text between the first and second colon, so
					// "ERROR:timeout" gives "timeout"; without a colon sep[1] throws and the catch
					// below sets the generic reason.
					String[] sep = xmlStr.split(":");
					businessServer.getHeader().setReason(sep[1]);
				} else {
					businessServer = DomXmlTool.sepModel(businessServer, doc,
							xmlStr);
				}

			} catch (Exception e) {
				businessServer.getHeader().setResult(1L);
				businessServer.getHeader().setReason("文档解释错误");
			}

		}

		return businessServer;
	}

	/**
	 * 解析返回消息
	 * 
	 * @param xmlStr
	 * @param businessServer
	 * @return
	 */
	public static BusinessServer sepBusinessMsg(BusinessServer businessServer,
			String xmlStr) {

		if (xmlStr != null && !"".equals(xmlStr)) {
			Document doc = DocumentHelper.createDocument();
			try {

				// Same as sepBusiness, but a non-error reply is parsed with sepMsg.
				if (xmlStr.indexOf("ERROR") != -1) {
					businessServer.getHeader().setResult(1L);
					String[] sep = xmlStr.split(":");
					businessServer.getHeader().setReason(sep[1]);
				} else {
					businessServer = DomXmlTool.sepMsg(businessServer, doc,
							xmlStr);
				}

			} catch (Exception e) {
				businessServer.getHeader().setResult(1L);
				businessServer.getHeader().setReason("文档解释错误");
			}

		}

		return businessServer;
	}

	/**
	 * 用户编号为空时,进行创建名字
	 * @return
	 */
	public static BusinessServer checkName(BusinessServer businessServer){
		// Only a null or empty customer number is replaced; an existing one is kept.
		if(businessServer.getUserinfo().getCustimnumber()==null 
				|| "".equals(businessServer.getUserinfo().getCustimnumber())){
			businessServer.getUserinfo().setCustimnumber(initUser());
		}
		return businessServer;
	}
	
	/**
	 * 创建用户名
	 */
	public static String initUser(){
		Log.i(TAG, "================>init user");
		String usercode="WC";
		
		String currentTime=String.valueOf(System.currentTimeMillis()); 
		String userdate=TimeUtils.getDateTimeLong(new Date());
		// The ID is "WC", then TimeUtils' formatted date, then the last four digits of the current
		// millis, so a time ending in 1234 appends "1234".
		usercode+=userdate+currentTime.subSequence(currentTime.length()-4, currentTime.length());
		
		return usercode;
	}
	
}

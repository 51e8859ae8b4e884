/*
 * Builds XML request strings for an "imcc" command protocol from a BusinessServer's header, user
 * info, message and file data, and parses reply strings back into that same BusinessServer. Every
 * builder except getsession adds an imcc root holding command/code and request children, then
 * returns doc.asXML(). Parsing starts with checkXml, then calls analyzeModel, analyzeModelDatas or
 * analyzeToList. Each of these reparses the whole text with the shared reader and keeps the last
 * matching element. sepModel and sepMsg write the parsed values into the header of the object they
 * are given and return that same object.
 */
package com.welvivik.utils;

import android.util.Log;

import com.welvivik.service.Constant;
import com.view.BusinessMsg;
import com.view.BusinessServer;
import com.view.FiledataView;
import com.view.Messagedata;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Imcc核心包解析报文工具
 */
public class DomXmlTool {
	private static final String TAG = "DomXmlTool";
	
	// One reader for every thread (polls, sends, uploads); the methods that read with it are
	// synchronized, so two replies are never parsed by it at once.
	private static SAXReader reader = new SAXReader();

	/**
	 * closesession
	 * 
	 * @param doc
	 * @param businessServer
	 * @return
	 */
	public static String closesession(Document doc, BusinessServer businessServer) {
		// A passed-in document must still have no root, because an imcc root element is added to
		// it below and a document holds only one root.
		if (doc == null) {
			doc = DocumentHelper.createDocument();
		}
		// This only sets the encoding named in the XML declaration of the returned String; turning
		// that String into bytes is left to the caller.
		doc.setXMLEncoding("gbk");
		Element imcc = doc.addElement("imcc");
		Element command = addElement(imcc, "command");
		Element code = addElement(command, "code");
		code.setText(businessServer.getHeader().getCommand());
		Element request = addElement(imcc, "request");
		Element sessionticket = addElement(request, "session-ticket");
		// When the header has no ticket, the element is still sent, but empty, as
		// <session-ticket/>.
		if (businessServer.getHeader().getSessionticket() != null)
			sessionticket.setText(businessServer.getHeader().getSessionticket());
		return doc.asXML();
	}

	/**
	 * 获取当前用户授权码
	 */
	public static String authcode(Document doc, BusinessServer businessServer) {
		if (doc == null) {
			doc = DocumentHelper.createDocument();
		}
		doc.setXMLEncoding("gbk");
		Element imcc = doc.addElement("imcc");
		Element command = addElement(imcc, "command");
		Element code = addElement(command, "code");
		code.setText(businessServer.getHeader().getCommand());
		Element request = addElement(imcc, "request");
		Element imtype = addElement(request, "im-type");
		// Appending "" turns the header value into text whatever its type, so a null object value
		// would be sent as the text "null".
		imtype.setText(businessServer.getHeader().getImtype() + "");
		Element hosttel = addElement(request, "host-tel");
		hosttel.setText(businessServer.getHeader().getHosttel());
		Element msgflag = addElement(request, "msg-flag");
		msgflag.setText(businessServer.getHeader().getMsgflag() + "");
		return doc.asXML();
	}


	/**
	 * 创建会话
	 * 
	 * @param doc
	 * @param businessServer
	 * @return
	 */
	public static String createsession(Document doc, BusinessServer businessServer) {
		if (doc == null) {
			doc = DocumentHelper.createDocument();
		}
		doc.setXMLEncoding("gbk");
		Element imcc = doc.addElement("imcc");
		Element command = addElement(imcc, "command");
		Element code = addElement(command, "code");
		code.setText(businessServer.getHeader().getCommand());
		Element request = addElement(imcc, "request");
		Element authorizationcode = addElement(request, "authorization-code");
		Log.i(TAG, "========> createSession::authorization code set");
		// No ticket check is made here; the authorization code comes from the header, where
		// sepModel stores it while the state is 0.
		authorizationcode.setText(businessServer.getHeader().getAuthorization());
		Element imtype = addElement(request, "im-type");
		imtype.setText(businessServer.getHeader().getImtype() + "");
		Element hostimnumber = addElement(request, "host-im-number");
		hostimnumber.setText(businessServer.getHeader().getHostimnumber());
		Element custimnumber = addElement(request, "cust-im-number");
		custimnumber.setText(businessServer.getUserinfo().getCustimnumber());
		Element msgflag = addElement(request, "msg-flag");
		msgflag.setText(businessServer.getHeader().getMsgflag() + "");
		Element recallurl = addElement(request, "recall-url");
		// A null recall URL becomes empty text, so the recall-url element is always present.
		recallurl.setText(businessServer.getHeader().getRecallurl() == null ? ""
				: businessServer.getHeader().getRecallurl());
		// properties
		Element properties = addElement(request, "properties");
		// The four-argument helper writes each field as a propertie element with key and value
		// attributes; a null nick gives <propertie key="imUserNick" value=""/>.
		elementORaddAttribute(properties, "propertie", "imUserNick", businessServer
				.getUserinfo().getImUserNick() == null ? "" : businessServer.getUserinfo()
				.getImUserNick());
		elementORaddAttribute(properties, "propertie", "imUserGender", businessServer
				.getUserinfo().getImUserGender() == null ? "" : businessServer.getUserinfo()
				.getImUserGender());
		elementORaddAttribute(properties, "propertie", "imUserBirthday", businessServer
				.getUserinfo().getImUserBirthday() == null ? "" : businessServer
				.getUserinfo().getImUserBirthday());
		elementORaddAttribute(properties, "propertie", "imUserCityId", businessServer
				.getUserinfo().getImUserCityId() == null ? "" : businessServer.getUserinfo()
				.getImUserCityId());
		elementORaddAttribute(properties, "propertie", "imUserIP", businessServer
				.getUserinfo().getImUserip() == null ? "" : businessServer.getUserinfo()
				.getImUserip());

		// The manager entry is added only for a non-empty value. Unlike the five entries above it,
		// it uses the element name "property".
		if (businessServer.getUserinfo().getManager() != null && !"".equals(businessServer
				.getUserinfo().getManager())) {
			elementORaddAttribute(properties, "property", "manager", businessServer
					.getUserinfo().getManager() == null ? "" : businessServer.getUserinfo()
					.getManager());
		}
		return doc.asXML();
	}

	/**
	 * get cache
	 * 
	 * @param doc
	 * @param businessServer
	 * @return
	 */
	public static String getcache(Document doc, BusinessServer businessServer) {
		if (doc == null) {
			doc = DocumentHelper.createDocument();
		}
		doc.setXMLEncoding("gbk");
		Element imcc = doc.addElement("imcc");
		Element command = addElement(imcc, "command");
		Element code = addElement(command, "code");
		code.setText(businessServer.getHeader().getCommand());
		Element request = addElement(imcc, "request");
		Element hostIMnumber = addElement(request, "host-im-number");
		// The host number and the cache sequence come from the static Constant fields, not from
		// this request's header.
		hostIMnumber.setText(Constant.SYSTEM_ID + "");
		Element custimnumber = addElement(request, "cust-im-number");
		custimnumber.setText(businessServer.getUserinfo().getCustimnumber());
		Element cachesequence = addElement(request, "cache-sequence");
		cachesequence.setText(Constant.CACHE_SEQUENCE + "");
		Element cachesize = addElement(request, "cache-size");
		cachesize.setText(businessServer.getCachesize() + "");
		return doc.asXML();
	}

	/**
	 * 发送输入状态命令集
	 * 
	 * @param doc
	 * @param businessServer
	 * @return
	 */
	public static String sendinput(Document doc, BusinessServer businessServer) {
		if (doc == null) {
			doc = DocumentHelper.createDocument();
		}
		doc.setXMLEncoding("gbk");
		Element imcc = doc.addElement("imcc");
		Element command = addElement(imcc, "command");
		Element code = addElement(command, "code");
		code.setText(businessServer.getHeader().getCommand());
		Element request = addElement(imcc, "request");
		Element sessionticket = addElement(request, "session-ticket");
		sessionticket.setText(businessServer.getHeader().getSessionticket());
		// The message element carries win-status "1" and the date-time from the message data; the
		// typed text becomes its body.
		Element message = sendinputAttribute(request, "message", "1", businessServer
				.getMessagedata().getDatetime());
		message.setText(businessServer.getMessagedata().getMessage());
		return doc.asXML();
	}

	/**
	 * 发送消息命令集
	 * 
	 * @param doc
	 * @param businessServer
	 * @return
	 */
	public static String sendmessage(Document doc, BusinessServer businessServer) {
		if (doc == null) {
			doc = DocumentHelper.createDocument();
		}
		doc.setXMLEncoding("gbk");
		Element imcc = doc.addElement("imcc");
		Element command = addElement(imcc, "command");
		Element code = addElement(command, "code");
		code.setText(businessServer.getHeader().getCommand());
		Element request = addElement(imcc, "request");
		Element hostIMnumber = addElement(request, "host-im-number");
		hostIMnumber.setText(Constant.SYSTEM_ID + "");
		Element custimnumber = addElement(request, "cust-im-number");
		custimnumber.setText(businessServer.getUserinfo().getCustimnumber());
		// The five-argument helper maps its arguments by position: MESSAGETYPE becomes the
		// message-type attribute, IM_TYPE becomes msg-flag, and the current formatted time becomes
		// date-time.
		Element message = elementORaddAttribute(request, "message",
				Constant.MESSAGETYPE + "", Constant.IM_TYPE + "", TimeUtils
						.getTime(new Date()));
		message.setText(businessServer.getMessagedata().getMessage());
		// properties
		Element properties = addElement(request, "properties");
		elementORaddAttribute(properties, "property", "imUserNick", businessServer
				.getUserinfo().getImUserNick() == null ? "" : businessServer.getUserinfo()
				.getImUserNick());
		elementORaddAttribute(properties, "property", "imUserGender", businessServer
				.getUserinfo().getImUserGender() == null ? "" : businessServer.getUserinfo()
				.getImUserGender());
		elementORaddAttribute(properties, "property", "imUserBirthday", businessServer
				.getUserinfo().getImUserBirthday() == null ? "" : businessServer
				.getUserinfo().getImUserBirthday());
		elementORaddAttribute(properties, "property", "imUserCityId", businessServer
				.getUserinfo().getImUserCityId() == null ? "" : businessServer.getUserinfo()
				.getImUserCityId());
		elementORaddAttribute(properties, "property", "imUserIP", businessServer
				.getUserinfo().getImUserip() == null ? "" : businessServer.getUserinfo()
				.getImUserip());
		return doc.asXML();
	}

	/**
	 * 进入 IMCC 时发送的初始消息
	 * @param doc
	 * @param businessServer
	 * @return
	 */
	public static String initImcc(Document doc, BusinessServer businessServer) {
		if (doc == null) {
			doc = DocumentHelper.createDocument();
		}
		doc.setXMLEncoding("gbk");
		Element imcc = doc.addElement("imcc");
		Element command = addElement(imcc, "command");
		Element code = addElement(command, "code");
		// The command is fixed to "sendmessage2" whatever the header holds; this is the same
		// command that sepMsg and analyzeToList treat as a server message.
		code.setText("sendmessage2");
		Element request = addElement(imcc, "request");
		Element hostIMnumber = addElement(request, "host-im-number");
		hostIMnumber.setText(Constant.SYSTEM_ID + "");
		Element custimnumber = addElement(request, "cust-im-number");
		custimnumber.setText(businessServer.getUserinfo().getCustimnumber());
		// message-type is "0" here, unlike sendmessage, which takes it from Constant.MESSAGETYPE;
		// the body is a fixed text.
		Element message = elementORaddAttribute(request, "message", "0",
				Constant.IM_TYPE + "", TimeUtils.getTime(new Date()));
		message.setText("default:SigT=");
		// properties
		Element properties = addElement(request, "properties");
		elementORaddAttribute(properties, "property", "imUserNick", businessServer
				.getUserinfo().getImUserNick() == null ? "" : businessServer.getUserinfo()
				.getImUserNick());
		elementORaddAttribute(properties, "property", "imUserGender", businessServer
				.getUserinfo().getImUserGender() == null ? "" : businessServer.getUserinfo()
				.getImUserGender());
		elementORaddAttribute(properties, "property", "imUserBirthday", businessServer
				.getUserinfo().getImUserBirthday() == null ? "" : businessServer
				.getUserinfo().getImUserBirthday());
		elementORaddAttribute(properties, "property", "imUserCityId", businessServer
				.getUserinfo().getImUserCityId() == null ? "" : businessServer.getUserinfo()
				.getImUserCityId());
		elementORaddAttribute(properties, "property", "imUserIP", businessServer
				.getUserinfo().getImUserip() == null ? "" : businessServer.getUserinfo()
				.getImUserip());
		return doc.asXML();
	}

	/**
	 * Unlike the other builders, this one uses a bare request root with keep-time="30" and a query
	 * child that carries type="0" and the given session id as attributes.
	 */
	public static String getsession(Document doc, String sessionid) {
		if (doc == null) {
			doc = DocumentHelper.createDocument();
		}
		doc.setXMLEncoding("gbk");
		Element request = doc.addElement("request");
		addAttribute(request, "keep-time", "30");
		Element query = addElement(request, "query");
		addAttribute(query, "type", "0");
		addAttribute(query, "session-id-enc", sessionid);
		return doc.asXML();
	}

	/**
	 * 解析类型
	 * 
	 * @param doc
	 * @param xml
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws DocumentException
	 */
	public static int posServerType(Document doc, String xml)
			throws UnsupportedEncodingException, DocumentException {
		// The method returns 0 when the reply does not parse or when its result is not 0. A
		// missing result element makes analyzeModel return null, and toString then throws.
		// Non-numeric text makes parseInt throw. Neither is caught here.
		int curServerType = 0;
		if (checkXml(doc, xml)) {
			int result = Integer.parseInt((analyzeModel(doc, xml, "result"))
					.toString());
			if (result == 0) {
				// The method looks for a property element whose key is "server_type" and reads its
				// value; for <property key="server_type" value="2"/> it returns 2.
				curServerType = Integer.parseInt(analyzeModelDatas(doc, xml, "property",
						"key", "server_type", "value"));
			}
		}
		return curServerType;
	}

	public static String postfile(Document doc, BusinessServer businessServer) {
		if (doc == null) {
			doc = DocumentHelper.createDocument();
		}
		doc.setXMLEncoding("gbk");
		Element imcc = doc.addElement("imcc");
		Element command = addElement(imcc, "command");
		Element code = addElement(command, "code");
		code.setText(businessServer.getHeader().getCommand());
		Element request = addElement(imcc, "request");
		Element sessionticket = addElement(request, "session-ticket");
		sessionticket.setText(businessServer.getHeader().getSessionticket());
		Element subcommand = addElement(request, "sub-command");
		subcommand.setText(businessServer.getFiledata().getSubcommand() + "");
		Element resultinfo = addElement(request, "result-info");
		resultinfo.setText(businessServer.getFiledata().getResultinfo());
		Element files = addElement(request, "files");
		// getFileList must not be null. An empty list still sends an empty files element.
		if (businessServer.getFiledata().getFileList().size() > 0) {
			for (FiledataView filedata : businessServer.getFiledata().getFileList()) {
				// The file overload is chosen by its long id and long sequence arguments; each
				// file becomes one file element with six attributes.
				elementORaddAttribute(files, "file", filedata.getId(), filedata
						.getOriginalfilename(), filedata.getFileurl(), filedata
						.getFilelen(), filedata.getTasksessionid(), filedata
						.getTaskseq());
			}
		}
		return doc.asXML();
	}

	public static BusinessServer sepModel(BusinessServer businessServer, Document doc,
			String xml) {
		// Parse and number errors are caught and printed here, so the caller always gets the
		// object back, possibly only partly updated.
		try {
			if (checkXml(doc, xml)) {
				// A reply without a code element gives null, which Long.valueOf rejects with
				// NumberFormatException. The header then keeps its older reason, type and ticket
				// values.
				businessServer.getHeader().setResult(Long.valueOf(analyzeModel(doc, xml, "code")));
				businessServer.getHeader().setReason(analyzeModel(doc, xml, "reason"));
				businessServer.getHeader().setType(1L);
				businessServer.getHeader().setMsgtype(0L);
				// With state 0 the reply's authorization-code is kept; createsession sends it
				// later. Otherwise the session-ticket is kept; closesession, sendinput and
				// postfile send it.
				if (businessServer.getState() == 0) {
					businessServer.getHeader().setAuthorization(
							analyzeModel(doc, xml, "authorization-code"));
				} else {
					Log.i(xml, "====>sepModel xml is: "+xml);
					businessServer.getHeader().setSessionticket(
							analyzeModel(doc, xml, "session-ticket"));
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return businessServer;
	}

	/**
	 * Unlike sepModel, this method lets parse errors reach the caller.
	 */
	public static BusinessServer sepMsg(BusinessServer businessServer, Document doc,
			String xml) throws UnsupportedEncodingException, DocumentException {
		if (checkXml(doc, xml)) {
			businessServer.getHeader().setResult(Long.valueOf(analyzeModel(doc, xml, "code")));
			businessServer.getHeader().setReason(analyzeModel(doc, xml, "reason"));
			businessServer.getHeader().setType(1L);
			businessServer.getHeader().setMsgtype(1L);
			businessServer.getHeader().setSessionticket(
					analyzeModel(doc, xml, "session-ticket"));
			List<BusinessMsg> requests = analyzeToList(doc, xml, "request");
			// The single message is always cleared. The message list is replaced only when
			// requests were found, so a reply without any keeps the earlier list on the object.
			businessServer.setMessagedata(null);
			// A reply with no request elements gives null: no new messages.
			if (requests != null && requests.size() > 0) {
				List<Messagedata> messages = new ArrayList<Messagedata>();
				for (BusinessMsg businessMsg : requests) {
					Messagedata msdata = new Messagedata();
					// Every request yields one Messagedata with its sequence. Commands other than
					// the two handled below carry nothing else.
					msdata.setCachesequence(businessMsg.getSequence());
					if ("sendmessage2".equals(businessMsg.getCommand())) {
						msdata.setMsgflag(businessMsg.getMsgflag());
						msdata.setCommand(businessMsg.getCommand());
						msdata.setMessagetype(businessMsg.getMessagetype());
						// The date is set only when the formatted current time differs from the
						// shared Constant.CURRENT_TIME, which is then updated. If two messages in
						// one reply format to the same text, the first gets a date and the
						// second's stays unset.
						if (!Constant.CURRENT_TIME.equals(TimeUtils
								.getTime(new Date()))) {
							msdata.setDatetime(TimeUtils.getTime(new Date()));
							Constant.CURRENT_TIME = TimeUtils.getTime(new Date());
						}
						msdata.setSender("server");
						msdata.setMessage(businessMsg.getMessage());
					} else if ("closesession".equals(businessMsg.getCommand())) {
						msdata.setCommand(businessMsg.getCommand());
						msdata.setMessage("系统已经退出..");
						msdata.setDatetime(TimeUtils.getTime(new Date()));
					}
					messages.add(msdata);
				}
				businessServer.setMessagedataList(messages);
			}
		}
		return businessServer;
	}

	/**
	 * 解析XMLDoucment
	 * 
	 * @param doc
	 * @param xml
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws DocumentException
	 */
	public static synchronized Messagedata analyzeToList_old(Document doc, String xml,
			String tag) throws UnsupportedEncodingException, DocumentException {
		// The reader's encoding is not set here, so it is whatever the previous call on the shared
		// reader left, for example gbk after analyze or UTF-8 after analyzeModel.
		doc = reader.read(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// 获取所有节点
		List list = doc.selectNodes("//" + tag);
		// 标签为request的,循环,转为单个Dom对象
		Messagedata msdata = new Messagedata();
		// The same object is overwritten on each pass, so only the last request element shapes the
		// result. With no matches, an empty Messagedata is returned.
		if (list.size() > 0) {
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Element element = (Element) iter.next();
				// Each request is serialized again and reparsed by analyzeModelDatas. That call
				// takes the same class lock, which Java allows a thread to reenter. The doc
				// argument is ignored there, because only the text is read.
				msdata.setCachesequence(Integer.parseInt(analyzeModelDatas(doc,
						element.asXML(), "request", "sequence")));
				msdata.setCommand(analyzeModelDatas(doc, element.asXML(),  "request", "command"));
				// 判断当前的 request 为什么？
				if ("sendmessage".equals(msdata.getCommand())) {
					msdata.setMessagetype(Integer
							.parseInt(analyzeModelDatas(doc, element.asXML(),
									"message", "message-type")));
					msdata.setMsgflag(Integer.parseInt(analyzeModelDatas(doc,
							element.asXML(), "message", "msg-flag")));
					msdata.setDatetime(analyzeModelDatas(doc, element.asXML(),
							"message", "date-time"));
					msdata.setMessage(analyzeModel(doc, element.asXML(),
							"message"));
					msdata.setSender("server");
				} else if ("closesession".equals(msdata.getCommand())) {
					msdata.setCommand(msdata.getCommand());
					msdata.setMessage("系统已经退出..");
				}
			}
		}
		return msdata;
	}
	/**
	 * 取元素
	 * @param doc
	 * @param xml
	 * @param tag
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws DocumentException
	 */
	public static synchronized String analyze(Document doc, String xml, String tag)
			throws UnsupportedEncodingException, DocumentException {
		String found = null;
		// This call leaves the shared reader set to gbk, so the next call that does not set an
		// encoding also reads with it.
		reader.setEncoding("gbk");
		doc = reader.read(new ByteArrayInputStream(xml.getBytes("gbk")));
		// 获取所有节点
		List<Node> nodes = doc.selectNodes("//*");
		for (Node node : nodes) {
			if (node.getName().equals(tag)) {
				// The full markup of the last element named tag is returned, not its text; the
				// method returns null if no element matches.
				found = node.asXML();
			}
		}
		return found;
	}
	/**
	 * 将tag信息转为数组返回
	 * 
	 * @param doc
	 * @param xml
	 * @return List
	 * @throws UnsupportedEncodingException
	 * @throws DocumentException
	 */
	public static synchronized List<BusinessMsg> analyzeToList(Document doc, String xml,
			String tag) throws UnsupportedEncodingException, DocumentException {
		BusinessMsg msg = null;
		List<BusinessMsg> bml = null;
		// As in analyzeToList_old, the reader's encoding is inherited from the previous call.
		doc = reader.read(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// 获取所有节点
		List list = doc.selectNodes("//" + tag);
		// 标签为request的,循环,转为单个Dom对象
		if (list.size() > 0) {
			// The list is created only when a match exists, so no match returns null rather than
			// an empty list; sepMsg checks for both.
			bml = new ArrayList<BusinessMsg>();
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Element element = (Element) iter.next();
				msg = new BusinessMsg();
				// Every request must carry an integer sequence attribute. A missing or bad value
				// throws NumberFormatException out of this method, so the whole reply yields no
				// list.
				msg.setSequence(Integer.parseInt(analyzeModelDatas(doc, element
						.asXML(), "request", "sequence")));
				msg.setCommand(analyzeModelDatas(doc, element.asXML(), 
						"request", "command"));
				// 判断当前的 request 为什么？
				if ("sendmessage2".equals(msg.getCommand())) {
					msg.setMessagetype(Integer
							.parseInt(analyzeModelDatas(doc, element.asXML(),
									"message", "message-type")));
					msg.setMsgflag(Integer.parseInt(analyzeModelDatas(doc,
							element.asXML(), "message", "msg-flag")));
					msg.setDatetime(analyzeModelDatas(doc, element.asXML(),
							"message", "date-time"));
					// The body is the text value of the last message element in this request,
					// including text from any child elements.
					msg.setMessage(analyzeModel(doc, element.asXML(), "message"));
				} else if ("closesession".equals(msg.getCommand())) {
				}
				bml.add(msg);
			}
		}
		return bml;
	}

	/**
	 * 通过tag获取内容
	 * 
	 * @param doc
	 * @param xml
	 * @param tag
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws DocumentException
	 */
	public static synchronized String analyzeModel(Document doc, String xml, String tag)
			throws UnsupportedEncodingException, DocumentException {
		String found = null;
		reader.setEncoding("UTF-8");
		doc = reader.read(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// 获取所有节点
		List<Node> nodes = doc.selectNodes("//*");
		for (Node node : nodes) {
			if (node.getName().equals(tag)) {
				found = node.getStringValue();
			}
		}
		return found;
	}

	/**
	 * 解析属性
	 * 
	 * @param doc
	 * @param xml
	 * @param nodeTag
	 * @param tag
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws DocumentException
	 */
	@SuppressWarnings("unchecked")
	public static synchronized String analyzeModelDatas(Document doc, String xml,
			String nodeTag, String tag) throws UnsupportedEncodingException,
			DocumentException {
		String found = null;
		reader.setEncoding("UTF-8");
		doc = reader.read(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// 获取所有节点
		List<Element> nodes = doc.selectNodes("//*");
		for (Element node : nodes) {
			if (node.getName().equals(nodeTag)) {
				found = node.attributeValue(tag);
			}
		}
		return found;
	}

	/**
	 * 解析属性(自定)
	 * 
	 * @param doc
	 * @param xml
	 * @param nodeTag
	 * @param tag
	 * @param value
	 * @param rtag
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws DocumentException
	 */
	@SuppressWarnings("unchecked")
	public static synchronized String analyzeModelDatas(Document doc, String xml,
			String nodeTag, String tag, String value, String rtag)
			throws UnsupportedEncodingException, DocumentException {
		String found = null;
		reader.setEncoding("UTF-8");
		doc = reader.read(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// 获取所有节点
		List<Element> nodes = doc.selectNodes("//*");
		for (Element node : nodes) {
			// Every element named nodeTag must carry the tag attribute, because its value is
			// compared with equals before any null check; a property element without key would
			// throw NullPointerException.
			if (node.getName().equals(nodeTag)
					&& node.attributeValue(tag).equals(value)) {
				found = node.attributeValue(rtag);
			}
		}
		return found;
	}

	public static boolean checkXml(Document doc, String xml) {
		boolean valid = false;
		try {
			try {
				// The text is parsed with DocumentHelper rather than the shared reader, so this
				// method takes no lock. The parsed document goes only to the local parameter, and
				// callers parse the text again afterwards.
				doc = DocumentHelper.parseText(xml);
				valid = true;
			} catch (Exception e) {
				valid = false;
			}
		} catch (Throwable e) {
		}
		return valid;
	}

	public static Element addElement(Element element, String name) {
		return element.addElement(name);
	}

	public static void addAttribute(Element element, String name, String value) {
		element.addAttribute(name, value);
	}

	/**
	 * This overload writes a key/value pair. The overloads differ only by their parameter lists:
	 * four strings give a property, five strings give a message, and the long arguments give a
	 * file.
	 */
	public static void elementORaddAttribute(Element element, String pname,
			String name, String value) {
		Element propertie = addElement(element, pname);
		addAttribute(propertie, "key", name);
		addAttribute(propertie, "value", value);
	}

	/**
	 * Arguments map by position: name is written as message-type, value as msg-flag and time as
	 * date-time. The element is returned so that the caller can set its text.
	 */
	public static Element elementORaddAttribute(Element element, String pname,
			String name, String value, String time) {
		Element propertie = addElement(element, pname);
		addAttribute(propertie, "message-type", name);
		addAttribute(propertie, "msg-flag", value);
		addAttribute(propertie, "date-time", time);
		return propertie;
	}

	public static Element sendinputAttribute(Element element, String pname,
			String name, String time) {
		// name is written as the win-status attribute; sendinput passes "1".
		Element propertie = addElement(element, pname);
		addAttribute(propertie, "win-status", name);
		addAttribute(propertie, "date-time", time);
		return propertie;
	}
	public static Element elementORaddAttribute(Element element, String pname,
			long id, String name, String url, String len, String sessionid,
			long seq) {
		Element propertie = addElement(element, pname);
		// The long values become decimal text, so id 7 is written as id="7".
		addAttribute(propertie, "id", id + "");
		addAttribute(propertie, "original-file-name", name);
		addAttribute(propertie, "file-url", url);
		addAttribute(propertie, "file-len", len);
		addAttribute(propertie, "task-session-id", sessionid);
		addAttribute(propertie, "task-seq", seq + "");
		return propertie;
	}
}

package com.thread;

import android.os.Handler;

import com.welvivik.dataView.ImccDataView;
import com.welvivik.service.Constant;
import com.welvivik.utils.BusinessUtil;
import com.welvivik.utils.HttpsUtils;
import com.view.BusinessServer;

/**
 * 主动向服务器请求数据线程
 * */
public class ImSendThread implements Runnable {
	private String debug;
	Handler mHandler;



	public ImSendThread(Handler handler){
		this.mHandler = handler;
		debug = Constant.DEBUG;
	}

	static final String URL = Constant.URL;
	OnSendListener mListener;

	public void setOnSendScuessListener(OnSendListener listener){
		mListener = listener;
	}

	private void send(){
		// Takes at most one message per pass, and only while the socket server is on, so a message
		// waits in the queue until it can be sent; a null polled entry is skipped in exServer.
		if (ImccDataView.scoketServer && ImccDataView.sendMap.size()>0) {
			BusinessServer serverView = ImccDataView.sendMap.poll();

			exServer(serverView);
		}
	}
	private void exServer(final BusinessServer serverView) {
		if(ImccDataView.scoketServer){
			// The packet is built twice, once for the log and once for the send.
			System.out.println("<=========sendmessage2发送xml=================>"+BusinessUtil.imccpack_send(serverView));
			if (serverView != null) {
				// The polling threads share this header and set it to getcache2 between polls.
				serverView.setState(2);
				serverView.getHeader().setCommand("sendmessage2");
				// Set before the send, so this send's outcome reaches the listener given to the setter.
				HttpsUtils.setSendListener(new OnSendListener() {

					@Override
					public void sendSucess() {
						if (mListener != null) {
							mListener.sendSucess();
						}
					}

					@Override
					public void sendFail() {						
						if (mListener != null) {
							mListener.sendFail();
						}
					}
				});
				HttpsUtils.sendHttpsReq(BusinessUtil.imccpack_send(serverView) , URL);
			}
		}
	}

	private void writeTime() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void run() {
		// Never exits; while serverStatus is false the loop spins without sleeping.
		while (true)
		{
			if (ImccDataView.serverStatus) {
				send();				
				writeTime();
			}
		}
	}
	public interface OnSendListener{

		void sendSucess();

		void sendFail();
	}

}

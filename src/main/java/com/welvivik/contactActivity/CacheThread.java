/*
 * Polls the server for cached messages in a loop. Each pass sleeps CACHE_SLEEP_TIME milliseconds,
 * calls getCache with the shared session model, and forwards the returned Messagedata entries to
 * updateHandler as MSG_SERVER. It then records the last entry's cache sequence in
 * Constant.CACHE_SEQUENCE and in preferences. getCache sends Constant.CACHE_SEQUENCE with its
 * request, so the value written here sets what the next poll asks for. The loop ends when repeat
 * is false at its next check.
 */
package com.welvivik.contactActivity;

import android.content.SharedPreferences;
import android.os.Handler;

import com.welvivik.service.ClientServiceImpl;
import com.welvivik.service.Constant;
import com.view.BusinessServer;
import com.view.Messagedata;

public class CacheThread extends Thread {

	private static String TAG = "ResponseHandlerThread";

	public final static int MSG_SERVER = 1;
	
	public final static int SERVER_DISCONNECT = 2;
	
	public final static int MSG_CLOSE_SESSION = 3;
	
	ClientServiceImpl mClientService;

	public long CACHE_SLEEP_TIME = 1000;

	public boolean repeat = true;
	
	private String debug;

	Thread cacheThread;
	
	private Handler updateHandler;
	
	public static int MSG_GETCACHE = 0;

	Handler mResponseHandler;

    BusinessServer businessModel;

    BusinessServer ResponseModel;
    
    SharedPreferences preference;
  
    /**
     * businessModel is reused on every poll and must have a header, because getCache writes the
     * command and sequence into it.
     */
    CacheThread(BusinessServer businessModel,Handler updateHandler,SharedPreferences preference) {
    	this.businessModel = businessModel;
    	this.updateHandler = updateHandler;
    	mClientService = new ClientServiceImpl();
    	this.preference = preference;
    	debug = Constant.DEBUG;
	}

	@Override
	public void run() {
		super.run();
		while (repeat) {
			try {
				// The sleep comes first, so the first poll happens one interval after start; the
				// interval is read again on each pass.
				Thread.sleep(CACHE_SLEEP_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (debug.equals("yes")) {
				System.out.println("==================cacheThread name"+getId());
			}
			ResponseModel = mClientService.getCache(businessModel);
			if (ResponseModel.getMessagedataList() != null) {
				if (!ResponseModel.getMessagedataList().isEmpty()) {
					long serverResNum = ResponseModel.getMessagedataList()
							.size();
					// One entry takes the short path below. With several, the first is posted and
					// then the later entries in order, subject to the check in the loop.
					// CACHE_SEQUENCE comes from the last entry, e.g. sequences 5, 6, 7 leave it at
					// 7.
					if (serverResNum != 1) {
						Messagedata firstMessage = ResponseModel
								.getMessagedataList().get(0);
						if (debug.equals("yes")) {
							System.out
									.println("======>"
											+ "CacheThread for循环服务器返回的消息为："
											+ firstMessage.getMessage());
						}
						updateHandler.obtainMessage(MSG_SERVER, firstMessage)
								.sendToTarget();
						for (int i = 1; i < serverResNum; i++) {
							if (!ResponseModel.getMessagedataList().get(i)
									.getMessage().equals(firstMessage)) {
								if (debug.equals("yes")) {
									System.out
											.println("======>"
													+ "CacheThread for循环服务器返回的消息为："
													+ ResponseModel
															.getMessagedataList()
															.get(i).getMessage());
								}
								updateHandler.obtainMessage(MSG_SERVER,
										ResponseModel.getMessagedataList()
												.get(i)).sendToTarget();
							}
						}
						// 更新cache sequence
						Constant.CACHE_SEQUENCE = ResponseModel
								.getMessagedataList()
								.get(ResponseModel.getMessagedataList().size() - 1)
								.getCachesequence();
						// 循环完后，将list清空
						ResponseModel.getMessagedataList().clear();
					} else {
						Constant.CACHE_SEQUENCE = ResponseModel
								.getMessagedataList().get(0)
								.getCachesequence();
						// Clearing the list afterwards does not affect the Messagedata already
						// handed to the handler, since the message holds its own reference.
						updateHandler.obtainMessage(MSG_SERVER,
								ResponseModel.getMessagedataList().get(0))
								.sendToTarget();
						// 将list清空
						ResponseModel.getMessagedataList().clear();
					}
					if (debug.equals("yes")) {
						System.out.println("sequence 改变，存储的CACHE SEQUENCE is"
								+ Constant.CACHE_SEQUENCE);
					}
					// commit() writes synchronously on this thread; an empty poll skips this, so
					// the stored sequence only moves after a non-empty batch.
					preference.edit()
							.putLong("imcc_cache-sequence",
									Constant.CACHE_SEQUENCE).commit();

				}
			}
		}
	}
}

/*
 * Feeds a ListView of chat messages, picking one of two row layouts by sender and filling each row
 * from its Messagedata by the message text. Text with ".amr" is left alone. Text naming a picture
 * file is drawn as a picture: it is downloaded, uploaded from a local file, or shown as failed or
 * sent. Other text becomes spans with emoticon images. Picture rows are tagged with their file
 * path, so loadingSuccess and loadingFail, called from outside with views kept in
 * ImccDataView.requestMap, change only rows still showing that path. setScollStatus must be fed
 * the list's scroll state, because most drawing waits for the list to stop.
 */
package com.welvivik.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvivik.contactActivity.MResource;
import com.welvivik.contactActivity.MediaRecord;
import com.welvivik.contactActivity.ShowPicActivity;
import com.welvivik.dataView.ImccDataView;
import com.welvivik.service.Constant;
import com.welvivik.utils.DimenUtils;
import com.welvivik.utils.PicUtil;
import com.welvivik.utils.StringUtil;
import com.welvivik.utils.UploadUtil;
import com.lidroid.xutils.http.client.HttpRequest;
import com.view.Messagedata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgViewAdapter extends BaseAdapter {
	
	/**
	 * Lazily matches a bracketed token with no whitespace, brackets included in group 0, so "[ab]
	 * [cd]" yields two tokens rather than one spanning both.
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	public static final int MESSAGE_UPLOAD = 10;
	public static final int MESSAGE_REUPLOAD = 13;
	/**
	 * Backs every position; the adapter only reads it, so the owner must call notifyDataSetChanged
	 * after changing it.
	 */
	private List<Messagedata> data;
	private static final String TAG = "MsgViewAdapter::";
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private ListView mListView;
	/**
	 * Shared scratch field overwritten by getItemViewType and getView for whichever position they
	 * handle, so it only means something inside the call that set it.
	 */
	Messagedata msgdata;
	private Dialog dialog;
	private MediaRecord recorder;
	String photoPath;
	/**
	 * Passed to UploadUtil.uploadFile so the upload outcome is posted back to the handler's owner
	 * rather than handled here.
	 */
	Handler mHandler;
	/**
	 * Mirrors the list's scroll state. Most picture and text drawing below runs only while it is
	 * SCROLL_STATE_IDLE.
	 */
	int mScollState;

	/**
	 * Values returned by getItemViewType; ListView needs them to stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Holds a row's four views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public static class ViewHolder {
		private TextView tvSendTime;
		private TextView tvContent;
		private ImageView sendFail;
		private ProgressBar loading;
		
		public boolean receiveMsg = true;
	}

	public MsgViewAdapter() {
		super();
	}



	/**
	 * The context is used for inflation and resource lookups, the activity for transition
	 * animations and the recorder.
	 */
	public MsgViewAdapter(List<Messagedata> data, Context c, Activity activity,
			Handler h, ListView listview) {
		this.mListView = listview;
		this.data = data;
		this.context = c;
		this.mInflater = LayoutInflater.from(c);
		this.activity = activity;
		this.mHandler = h;
		recorder = new MediaRecord(this.activity);

	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null or "server" sender is an incoming message (0), any other sender is outgoing (1); this
	 * must agree with the layout choice in getView, or a recycled row would carry the wrong
	 * layout.
	 */
	public int getItemViewType(int position) {

		msgdata = data.get(position);
		if (msgdata.getSender() == null
				|| msgdata.getSender().equals("server")) {

			return IMsgViewType.IMVT_COM_MSG;

		} else {

			return IMsgViewType.IMVT_TO_MSG;
		}

	}

	/**
	 * One per IMsgViewType value, so recycled rows are only reused for messages of the same type.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Reassigned on every getView call; the click listeners and upload thread below capture final
	 * locals instead of reading it.
	 */
	public ViewHolder viewHolder = null;

	/**
	 * Reuses convertView when given, which is always of this position's type, then picks what to
	 * draw from the message text.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		msgdata = data.get(position);
		final String viewType = msgdata.getSender();

		if (convertView == null) {

			// The "server" and null branches inflate the same incoming layout, so only the sender
			// decides the layout and the content decides what fills it.
			if (viewType != null && viewType.equals("server")) {// 收到的消息

				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(MResource.getIdByName(context,
						"layout", "imcc_server_response"), null);

			} else if (viewType == null) {// 收到的消息

				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(MResource.getIdByName(context,
						"layout", "imcc_server_response"), null);

			} else {

				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(MResource.getIdByName(context,
						"layout", "imcc_user_send"), null);
			}
			// Each view found here is later used without a null check, so both layouts must
			// declare all four ids.
			viewHolder.tvSendTime = (TextView) convertView
					.findViewById(MResource.getIdByName(context, "id",
							"imcc_tv_sendtime"));
			viewHolder.tvContent = (TextView) convertView
					.findViewById(MResource.getIdByName(context, "id",
							"imcc_tv_chatcontent"));
			viewHolder.loading = (ProgressBar) convertView
					.findViewById(MResource.getIdByName(context, "id",
							"imcc_load_progressBar"));
			viewHolder.sendFail = (ImageView) convertView
					.findViewById(MResource.getIdByName(context, "id",
							"imcc_send_fail"));

			convertView.setTag(viewHolder);
		} else {
			// A recycled row first drops the listener, fade and fail mark of the message it showed
			// before.
			viewHolder = (ViewHolder) convertView.getTag();
			initViewHolder(viewHolder.tvContent, viewHolder.sendFail);
		}

		// 消息发送的时间内容
		if (msgdata.getMessage() != null) {
			if (msgdata.getDatetime() != null) {

				viewHolder.tvSendTime.setVisibility(View.VISIBLE);
				viewHolder.tvSendTime.setText(msgdata.getDatetime());
			} else {
				viewHolder.tvSendTime.setVisibility(View.GONE);
			}

			// Checks are substring tests in this order, so a text containing both ".amr" and
			// ".jpg" counts as voice.
			if (msgdata.getMessage().contains(".amr")) {// 语音消息此处不做处理

			} else if (msgdata.getMessage().contains(".jpg")
					|| msgdata.getMessage().contains(".jpeg")
					|| msgdata.getMessage().contains(".png")
					|| msgdata.getMessage().contains(".bmp")) {// 图片显示
				// 默认状态
				viewHolder.tvContent.setText("");
				// The text StringUtil.subString takes between the weixin img markers is joined to
				// Constant.DOWNLOAD_URL with a slash.
				if(msgdata.getMessage().contains("<weixin><img>")){
					String filePath = Constant.DOWNLOAD_URL + "/" + StringUtil.subString(msgdata.getMessage(), "<weixin><img>", "</img></weixin>");
					System.out.println("filePath is: " + filePath);
					// All three views get the path as tag, the key the load methods and upload
					// callbacks compare before drawing.
					viewHolder.tvContent.setTag(filePath);
					viewHolder.loading.setTag(filePath);
					viewHolder.sendFail.setTag(filePath);
					
					// A new task starts on each getView for this row, so every redraw starts the
					// download again.
					DownloadPicTask task = new DownloadPicTask(msgdata, viewHolder.tvContent, viewHolder.loading,context);
					task.execute(new String[]{ filePath });
				}else{
				System.out.println("##################"+msgdata.getMessage());
				// An "uploading" text is an unsent local picture whose path is what
				// StringUtil.subString yields after the "uploading_" marker.
				if (msgdata.getMessage().contains("uploading")) {// 未发送
					
					// Copied into finals because the thread and listener outlive this call while
					// the msgdata field moves on to other rows.
					final Messagedata messagedata = msgdata;
					final String filePath = StringUtil.subString(messagedata.getMessage(), "uploading_");
					
					viewHolder.tvContent.setTag(filePath);
					viewHolder.sendFail.setTag(filePath);
					viewHolder.loading.setTag(filePath);
					final File file = new File(filePath);
					// If the file is gone, the row keeps its reset state with no picture, no
					// upload and no click handler.
					if (file.exists()) {
						if (viewHolder.tvContent.equals(filePath)) {
							loading(viewHolder.tvContent,
									viewHolder.loading, filePath);
						}
						loading(viewHolder.tvContent, viewHolder.loading,
								filePath);

						// The upload runs off the UI thread, and its outcome comes back through
						// mHandler. A row whose upload is under way (its views stay in requestMap
						// until the outcome comes) is not uploaded again when it is redrawn.
						ArrayList<View> pending = ImccDataView.requestMap.get(filePath);
						if (pending == null || pending.isEmpty()) {
							new Thread(new Runnable() {
								public void run() {

									UploadUtil.uploadFile(file,
											HttpRequest.HttpMethod.POST,
											Constant.UPLOAD_URL, messagedata,
											1,
											mHandler);
									
								}
							}).start();
						}

						// The entry for this path is replaced on each draw with the views now
						// showing it, so the upload callback updates the current row rather than a
						// recycled one.
						ArrayList<View> list = new ArrayList<View>();
						list.add(viewHolder.tvContent);
						list.add(viewHolder.loading);
						list.add(viewHolder.sendFail);
						ImccDataView.requestMap.put(filePath, list);

						// Tapping opens ShowPicActivity with the local path in the "filePath"
						// extra and plays zoom animations looked up by name.
						viewHolder.tvContent
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View arg0) {

										Intent i = new Intent();
										i.putExtra("filePath", filePath);
										i.setClass(
												context,
												ShowPicActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										context.startActivity(i);
										activity.overridePendingTransition(
												MResource.getIdByName(
														context,
														"anim",
														"imcc_zoom_in"), MResource
														.getIdByName(
																context,
																"anim",
																"imcc_zoom_out"));

									}
								});

					}

				} else if (msgdata.getMessage().contains("sendfail_")) {// 发送失败
					// A "sendfail_" text is a picture whose upload failed; the path follows that
					// marker.
					String filePath = msgdata.getMessage();
					final String targetPath = StringUtil
							.subString(filePath, "sendfail_");
					viewHolder.tvContent.setTag(targetPath);
					viewHolder.loading.setTag(targetPath);
					viewHolder.sendFail.setTag(targetPath);
					final File file = new File(targetPath);
					if (file.exists()) {

						loadedFail(viewHolder.tvContent, viewHolder.loading,
								viewHolder.sendFail, targetPath, msgdata);
						viewHolder.tvContent
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View arg0) {

										Intent i = new Intent();
										i.putExtra("filePath", targetPath);
										i.setClass(
												context,
												ShowPicActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										context.startActivity(i);
										activity.overridePendingTransition(
												MResource.getIdByName(
														context,
														"anim",
														"imcc_zoom_in"), MResource
														.getIdByName(
																context,
																"anim",
																"imcc_zoom_out"));

									}
								});

					}

				} else {
					// 显示原来图片
					final String filePath = msgdata.getMessage();

					// Any other picture text is taken as the local path of a sent picture.
					final File file = new File(filePath);
					if (file.exists()) {

						viewHolder.tvContent.setTag(filePath);
						viewHolder.sendFail.setTag(filePath);

						loaded(viewHolder.tvContent, viewHolder.sendFail,
								filePath);

						viewHolder.tvContent
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View arg0) {
										Intent i = new Intent();
										i.putExtra("filePath", filePath);
										i.setClass(
												context,
												ShowPicActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										context.startActivity(i);
										activity.overridePendingTransition(
												MResource.getIdByName(
														context,
														"anim",
														"imcc_zoom_in"), MResource
														.getIdByName(
																context,
																"anim",
																"imcc_zoom_out"));

									}
								});

					} else {
						// A deleted picture gets a placeholder drawn at 144 by 144 pixels, and
						// only while the list is idle.
						if (mScollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							initViewHolder(viewHolder.tvContent,
									viewHolder.sendFail);
							System.out.println("图片已经删除：");
							Resources resource = activity
									.getApplicationContext().getResources();
							Drawable drawable = resource.getDrawable(MResource
									.getIdByName(context, "drawable",
											"imcc_agl"));

							drawable.setBounds(0, 0,
									144,
									144);

							viewHolder.tvContent.setCompoundDrawables(drawable,
									null, null, null);
						}

					}

				}
				}
			} else {// 文本及表情比对
				// Text is rebuilt only while idle; during a scroll a recycled row keeps its old
				// content until setScollStatus triggers the redraw.
				if (mScollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					initViewHolder(viewHolder.tvContent, viewHolder.sendFail);
				viewHolder.tvContent.setText(convertNormalStringToSpannableString(msgdata.getMessage(), viewHolder.tvContent));
				// Clears any picture left on the view from a picture message it showed before.
				viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0,
						0, 0, 0);
			}
		}
	}


	return convertView;
}

	/**
	 * Each bracket token shorter than 8 characters that has a face-map entry is covered by an
	 * ImageSpan of that resource; other tokens stay as text.
	 */
	private CharSequence convertNormalStringToSpannableString(String message,
			TextView tv) {

		// process [smile]
		
		String hackTxt;
		// "[ab]" becomes "[ab] ", so the last span ends before the text does.
		if (message.startsWith("[") && message.endsWith("]")) {
			hackTxt = message + " ";
		} else {
			hackTxt = message;
		}		
		
		SpannableString value = SpannableString.valueOf(hackTxt);

		Matcher matcher = EMOTION_URL.matcher(value);
		while (matcher.find()) {
			String faceCode = matcher.group(0);
			int start = matcher.start();
			int end = matcher.end();
			Bitmap bitmap = null;
			// The face map is built anew for every token found, not once per message.
			Map<String, Integer> faceMap = new LinkedHashMap<String, Integer>();
			FaceView.initFaceMap(faceMap, context);
			// The length counts the brackets: "[abcde]" is 7 and is looked up, "[abcdef]" is 8 and
			// stays text.
			if (end - start < 8 && faceMap.containsKey(faceCode)) {// 表情符号的长度小于8
				int face = faceMap.get(faceCode);
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						face);
				ByteArrayOutputStream baos = null;

				try {
					baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
				} finally {
					try {
						if (baos != null)
							baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (bitmap != null) {
					ImageSpan imageSpan = new ImageSpan(context,
							bitmap, ImageSpan.ALIGN_BASELINE);
					// setSpan()方法是设定特定文字的显示格式，在这里就是加入图片。
					value.setSpan(imageSpan, start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return value;

	}


	/**
	 * Marks a picture in progress with 60% opacity and a visible spinner; the bitmap is decoded
	 * either way but attached only while idle.
	 */
	@SuppressLint("NewApi")
	private void loading(final TextView textView, final ProgressBar loading,
			String filePath) {
		textView.setAlpha(0.6f);
		loading.setVisibility(View.VISIBLE);
		textView.setCompoundDrawablePadding(30);

		System.out.println("图片路径：" + filePath);
		Bitmap src = PicUtil.getPicBitmap(filePath);
		// A mutable ARGB_8888 copy of the decoded bitmap is what gets wrapped in the drawable.
		src = src.copy(Bitmap.Config.ARGB_8888, true);

		Drawable myImage = new BitmapDrawable(src);
		System.out.println("src.getWidth()" + src.getWidth());
		System.out.println("src.getHeight()" + src.getHeight());

		if (mScollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			myImage.setBounds(0, 0, myImage.getMinimumWidth(),
					myImage.getMinimumHeight());
			
			textView.setCompoundDrawables(myImage, null, null, null);
		}

	}

	/**
	 * Draws a sent picture at full opacity when the row's tags still match the path; while
	 * scrolling it clears the picture, and the idle redraw puts it back.
	 */
	@SuppressLint("NewApi")
	private void loaded(TextView textView, ImageView failImage, String filePath) {
		Log.i(TAG, "加载本地发成功图片");
		textView.setCompoundDrawablePadding(30);
		Log.i(TAG, "loaded::" + "MsgViewAdapter" + " settag : " + textView.getTag()
				+ "<===>" + textView);
		if (mScollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			if (textView.getTag().equals(filePath)
					&& failImage.getTag().equals(filePath)
					&& failImage.getTag().equals(filePath)) {
				System.out.println("图片路径：" + filePath);
				Bitmap src = PicUtil.getPicBitmap(filePath);
				src = src.copy(Bitmap.Config.ARGB_8888, true);
				Drawable myImage = new BitmapDrawable(src);
				System.out.println("src is: " + src);
				System.out.println("myImage is: " + myImage);
				System.out.println("src.getWidth()" + src.getWidth());
				System.out.println("src.getHeight()" + src.getHeight());
				myImage.setBounds(0, 0, myImage.getMinimumWidth(),
						myImage.getMinimumHeight());
				textView.setAlpha(1f);
				failImage.setVisibility(View.VISIBLE);
				textView.setCompoundDrawables(myImage, null, null, null);

			}
		} else {
			textView.setCompoundDrawables(null, null, null, null);
		}

	}
	/**
	 * Draws a failed picture faded, with the spinner hidden and the fail icon shown, only while
	 * idle and when every tag still equals the path.
	 */
	@SuppressLint("NewApi")
	private void loadedFail(TextView textView, ProgressBar loading,
			ImageView failImage, String targetPath, Messagedata msgData) {
		Log.i(TAG, "加载本地发送失败图片");
		if (mScollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			if (textView.getTag().equals(targetPath)
					&& loading.getTag().equals(targetPath)
					&& failImage.getTag().equals(targetPath)) {
				// 只有各控件的tag都与当前路径一致时才显示
				textView.setCompoundDrawablePadding(30);
				Log.i(TAG, "loadedFail::" + "MsgViewAdapter" + " settag : "
						+ textView.getTag() + "<===>" + textView);
				System.out.println("图片路径：" + targetPath);
				Bitmap src = PicUtil.getPicBitmap(targetPath);
				src = src.copy(Bitmap.Config.ARGB_8888, true);
				
				int width = src.getWidth();
				int height = src.getHeight();
				// Float division keeps the aspect ratio exact, so 600 by 400 gives 1.5, not 1.
				float scale = (float) width/height;
				
				// A bitmap wider than 250 dp is scaled to a width of 240 dp, keeping its shape.
				if (width > DimenUtils.dp2px(context, 250)) {
					
					// If 240 dp is 480 px, a 600 by 400 bitmap with scale 1.5 becomes 480 by 320;
					// the height is truncated to an int.
					src = Bitmap.createScaledBitmap(src, DimenUtils.dp2px(context, 240),
							(int) (DimenUtils.dp2px(context, 240) / scale), true);
					
				}
				
				Drawable myImage = new BitmapDrawable(src);
				System.out.println("src is: " + src);
				System.out.println("myImage is: " + myImage);
				System.out.println("src.getWidth()" + src.getWidth());
				System.out.println("src.getHeight()" + src.getHeight());

				myImage.setBounds(0, 0, myImage.getMinimumWidth(),
						myImage.getMinimumHeight());

				textView.setCompoundDrawables(myImage, null, null, null);
				textView.setAlpha(0.6f);

				loading.setVisibility(View.GONE);

				failImage.setVisibility(View.VISIBLE);
				failImage.setImageResource(MResource.getIdByName(context,
						"drawable", "imcc_send_fail"));

			}
		} else {
			textView.setCompoundDrawables(null, null, null, null);
		}

	}



	/**
	 * Called from outside with the views held in requestMap when an upload fails; it acts only
	 * while idle and when all three tags still equal the path, else it leaves the row as it is.
	 */
	public void loadingFail(TextView textView, ProgressBar loading,
			ImageView failImage, String targetPath, Messagedata msgData) {
		Log.i(TAG, "图片发送失败 更新UI");
		if (mScollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (textView.getTag().equals(targetPath)) {
				if (loading.getTag().equals(targetPath)) {
					if (failImage.getTag().equals(targetPath)) {
						textView.setAlpha(0.6f);

						failImage.setVisibility(View.VISIBLE);
						failImage.setImageResource(MResource.getIdByName(context, "drawable", "imcc_send_fail"));
						loading.setVisibility(View.GONE);

					}
				}
			}
		}

	}

	/**
	 * Called when an upload succeeds; it checks only the text and spinner tags, ignores the scroll
	 * state, and restores full opacity with the spinner hidden.
	 */
	public void loadingSuccess(TextView textView, ProgressBar loading,
			ImageView failImage, String filePath) {
		Log.i(TAG, "图片上传成功更新UI");
		if (textView.getTag().equals(filePath)) {

			if (loading.getTag().equals(filePath)) {

					textView.setAlpha(1f);
					
					loading.setVisibility(View.GONE);
					failImage.setVisibility(View.VISIBLE);
					}

		}

	}


	/**
	 * Resets the state a recycled row may carry: no click listener, full opacity, and a visible
	 * fail image view showing the row's mark, not a failure.
	 */
	private void initViewHolder(TextView textView, ImageView imageView) {
		// Clearing the listener keeps a recycled text row from opening the picture of the message
		// it showed before.
		textView.setOnClickListener(null);
		textView.setAlpha(1f);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(MResource.getIdByName(context, "drawable", "imcc_row_mark"));
	}

	/**
	 * 设置滚动状态，停止滚动时刷新列表
	 * 
	 * @param scollState
	 */
	public void setScollStatus(int scollState) {

		this.mScollState = scollState;
		if (mScollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			this.notifyDataSetChanged();
		}
	}
	
}

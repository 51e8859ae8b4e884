/*
 * Grid adapter for one page of the emoticon picker. The face drawable ids are copied from
 * FaceView.initFaceMap in insertion order, and cell position p on page n shows list index n*NUM+p.
 * One extra last cell is the delete key.
 */
package com.welvivik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvivik.contactActivity.MResource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FaceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int currentPage = 0;
	Context context;
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
	private List<Integer> faceList = new ArrayList<Integer>();

	public FaceAdapter(Context context, int currentPage) {
		this.inflater = LayoutInflater.from(context);
		this.currentPage = currentPage;
		this.context = context;
		FaceView.initFaceMap(mFaceMap,context);
		initData();
	}

	private void initData() {
		for (Map.Entry<String, Integer> entry : mFaceMap.entrySet()) {
			// LinkedHashMap iteration follows put order, so list index i is the i-th entry
			// FaceView adds.
			faceList.add(entry.getValue());
		}
	}

	/** One page of faces plus the delete key in the last cell. */
	@Override
	public int getCount() {
		return FaceView.NUM+1;
	}

	@Override
	public Object getItem(int position) {
		return faceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are recycled; a new view stores its holder in its tag so later calls skip
		// findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(MResource.getIdByName(context, "layout", "imcc_face"), null,false);
			viewHolder.faceIV = (ImageView) convertView.findViewById(MResource.getIdByName(context, "id", "imcc_face_iv"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(FaceView.NUM == position){
			viewHolder.faceIV.setImageResource(MResource.getIdByName(context, "drawable", "imcc_emotion_del_selector"));
			// The background is cleared so the delete cell shows only its selector image.
			viewHolder.faceIV.setBackgroundDrawable(null);
		}else{
			// With NUM 20, page 2 position 5 reads index 45; indices at or beyond 107 get an empty
			// cell.
			if(currentPage*FaceView.NUM+position<107){
				viewHolder.faceIV.setImageResource(faceList.get(currentPage*FaceView.NUM+position));
			}
			else{
				viewHolder.faceIV.setImageDrawable(null);
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		ImageView faceIV;
	}

}

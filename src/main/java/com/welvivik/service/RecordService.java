/*
 * Stores and pages chat message records in one table per name, called imcc plus that name, inside
 * imcc.db. Writes go through the private save, either singly or inside one transaction in
 * insertRecordBatch; reads turn rows into Messagedata objects through cursorItem. loadRecord
 * creates the table if missing and returns the newest twenty rows, while getScrollData pages
 * further back, both in ascending recordId order. getCount, tableIsExist and createNewTable
 * support these paths.
 */
package com.welvivik.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvivik.utils.StringUtil;
import com.view.Messagedata;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务BO类, Business Object
 */

public class RecordService {
		
		private DBOpenHelper dbOpenHelper;
		private String tablename;
		private String debug;	
		public RecordService(Context context,String name) {
			this.tablename = "imcc"+name;
			// Reading Constant.DEBUG loads Constant and parses its config if not done yet; DEBUG
			// must not be null, since every debug check calls equals on it.
			debug = Constant.DEBUG;
			dbOpenHelper = new DBOpenHelper(context,tablename);		
			if(debug.equals("yes")){
			     System.out.println("RecordService "+tablename);
			}
		}
		
		/**
		 * Uses the writable handle without a transaction and leaves it open.
		 */
		public void save(Messagedata record){
			save(dbOpenHelper.getWritableDatabase(),record);
		}
		
		/**
		 * Values are bound as parameters in column order; recordId is left out so SQLite assigns
		 * the next autoincrement id.
		 */
		private void save(SQLiteDatabase database, Messagedata record){				
			database.execSQL("insert into "+tablename+"(type, content, path, sender, createTime) values(?,?,?,?,?)", 
					new Object[]{record.getMessagetype(), record.getMessage(), record.getPicPath(), record.getSender(),record.getDatetime()});			
		}
		
		/**
		 * 批量插入
		 * @param list
		 */
		public void insertRecordBatch(List<Messagedata> list){
			SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
			// All inserts share one transaction: if any save throws, setTransactionSuccessful is
			// skipped, endTransaction rolls back every row of the batch, and the error is only
			// printed, so the caller sees no failure.
			database.beginTransaction();
			try {
				for (Messagedata record : list) {
					save(database,record);			
				}			
				database.setTransactionSuccessful();					
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				database.endTransaction();
				database.close();
			}
		}
		
		
		public void updateData(int id){		
			SQLiteDatabase db=dbOpenHelper.getWritableDatabase();		
			Cursor cursor = db.query(tablename, null, "recordId = ?", new String[]{String.valueOf(id)}, null, null, null);
			// With no row for this id, nothing is changed.
			if(!cursor.moveToFirst()){
				cursor.close();
				return;
			}
			String content=cursor.getString(cursor.getColumnIndex("content"));
			cursor.close();
		    // The new content is whatever StringUtil.subString returns for the stored content and
		    // the marker "sendfail_"; only that column changes.
		    String strfilepath=StringUtil.subString(content, "sendfail_");
		    if(debug.equals("yes")){
			     System.out.println("RecordService::updateData path is: "+strfilepath);
		    }
			ContentValues values=new ContentValues();
			values.put("recordId", id);
			values.put("content", strfilepath);
			db.update(tablename, values, "recordId=?", new String[]{String.valueOf(id)});
		}

		/**
		 * Pages go backward from the newest row, skipping loadedCount rows at the end. For example,
		 * with 50 rows, loadedCount 5 and maxrecord 20, totalCount is 45. pn 0 reads offset 25 (rows
		 * 26 to 45). pn 1 reads offset 5 (rows 6 to 25). pn 2 reads the first 45-40=5 rows.
		 */
		public List<Messagedata> getScrollData(int maxrecord, int pn, int loadedCount){
			// If loadedCount exceeds the row count, totalCount goes negative and the first branch
			// below runs with limit max(0, negative) = 0, returning an empty list.
			int totalCount = getCount()-loadedCount;
			if(debug.equals("yes")){
				System.out.println("=====>loadedCount is: "+loadedCount);
				System.out.println("=====>getCount() is: "+getCount());
				System.out.println("=====>totalCount is: "+totalCount);
			}
			List<Messagedata> messagelist=new ArrayList<Messagedata>();
			SQLiteDatabase db=dbOpenHelper.getReadableDatabase();
			if(totalCount==0){
				return messagelist;
			}
			// Holds only when the remainder is negative, meaning fewer than a full page is left.
			// An exact zero falls to the else branch with offset 0. A page past the oldest one
			// gets limit 0, so no rows.
			if((totalCount-(pn+1)*maxrecord)<=0&&(totalCount-(pn+1)*maxrecord)!=0){
                Cursor cursor=db.rawQuery("select * from "+tablename+" order by recordId asc limit ?,? "
                		, new String[]{String.valueOf(0),String.valueOf(Math.max(0, totalCount-maxrecord*pn))});
                cursorItem(cursor,messagelist);
			}else{
                // The remainder is the offset and a full page follows; for example totalCount 40,
                // maxrecord 20, pn 1 gives remainder 0, so offset 0 and rows 1 to 20.
                Cursor cursor = db.rawQuery("select * from "+tablename+" order by recordId  asc limit ?,?"
                , new String[]{String.valueOf(totalCount-(pn+1)*maxrecord), String.valueOf(maxrecord)});
                if(debug.equals("yes")){
				System.out.println("String.valueOf(totalCount-(pn+1)*maxRecords)"+String.valueOf(totalCount-(pn+1)*maxrecord));
				System.out.println("String.valueOf(totalCount-maxRecords*pn)"+String.valueOf(totalCount-maxrecord*pn));
                }
                cursorItem(cursor,messagelist);
			}
			db.close();
			return messagelist;
		}
		
       public List<Messagedata> loadRecord(){
    	       int maxnub=20;
    	       List<Messagedata> messages = new ArrayList<Messagedata>();
       		if(tableIsExist(tablename)){
       			if(debug.equals("yes")){
       			     System.out.println("database imcc contians table "+tablename);
       		           }
       		int totalCount=getCount();
   		   SQLiteDatabase db=dbOpenHelper.getReadableDatabase();
       		if(totalCount==0){
   			return messages;
   		    }
   		  // Fewer than 20 rows are read in full; with 20 or more the offset skips all but the
   		  // newest 20, for example 35 rows gives offset 15 and rows 16 to 35.
   		  if(totalCount<maxnub){
   	       	Cursor cursor=db.rawQuery("select * from "+tablename+" order by recordId asc "
   	       			, null);
   	       	cursorItem(cursor, messages);
   		  }else{
   		  	// A LIMIT count of -1 means no upper bound in SQLite, so every row after the offset is
   		  	// returned.
   		  	Cursor cursor=db.rawQuery("select * from "+tablename+" order by recordId asc limit ?,?"
   			       			, new String[]{String.valueOf(totalCount-maxnub),String.valueOf(-1)});
   			       	cursorItem(cursor, messages);
   		            }
   		  db.close();
   		         }else{
   		        	 if(debug.equals("yes")){
   		        	      System.out.println("database imcc not contians table "+tablename);
   		               }
   		        	 // A missing table is created empty and an empty list is returned.
   		        	 createNewTable();
   		         }
   		  return messages;}
		
		/**
		 * Reads from the cursor's current position to the end, appending one Messagedata per row
		 * in cursor order, then closes it; the column names must match the schema in
		 * createNewTable and DBOpenHelper.onCreate.
		 */
		public void cursorItem(Cursor cursor,List<Messagedata> messages){
			while(cursor.moveToNext()){
				int id=cursor.getInt(cursor.getColumnIndex("recordId"));
				int type=cursor.getInt(cursor.getColumnIndex("type"));
				String content=cursor.getString(cursor.getColumnIndex("content"));
				String path=cursor.getString(cursor.getColumnIndex("path"));
				String sender=cursor.getString(cursor.getColumnIndex("sender"));
				String createTime=cursor.getString(cursor.getColumnIndex("createTime"));
				Messagedata record = new Messagedata();
				record.setMessagetype(type);
				record.setMessage(content);
				record.setDatetime(createTime);
				record.setPicPath(path);
				record.setSender(sender);
				record.setRecordId(id);
				messages.add(record);
			}
			cursor.close();
		}
		
		/**
		 * 获取当前用户聊天记录总数
		 * @return
		 */
		public int getCount(){
			// The table must already exist; SQLite rejects a count on a missing table.
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select count(*) from "+tablename, null);
			cursor.moveToFirst();
			int result = cursor.getInt(0);
			cursor.close();
			db.close();
			return result;
		}
		
		public void close(){
			if(dbOpenHelper!=null){
				dbOpenHelper.close();
			}
		}
		
		
		/**
	     * 判断某张表是否存在
	     * @param tablename 表名
	     * @return 是否存在
	     */
	    public boolean tableIsExist(String tablename){
			if(tablename == null){
				return false;
			}
	        SQLiteDatabase db = null;
	        Cursor cursor = null;
	        boolean result = false;
	        // Any query error is swallowed and leaves the result false.
	        try {
	          db = dbOpenHelper.getReadableDatabase();
	          String sql = "select count(*) from sqlite_master where type ='table' and name = ? ";
	          if(debug.equals("yes")){
	               System.out.println("sql is: "+sql);
	          }
	          // The name is trimmed and looked up in sqlite_master; the parameter shadows the
	          // tablename field, so any table name can be checked.
	          cursor = db.rawQuery(sql, new String[]{tablename.trim()});
	          if(cursor.moveToNext()){
	             int count = cursor.getInt(0);
	             if(count>0){
	            	 result = true;
	             }
	           }
	        } catch (Exception e) {
	         }                
	        cursor.close();
	        db.close();
	        return result;
	      }
	    
	    private void createNewTable(){
	    	// Same schema as DBOpenHelper.onCreate; IF NOT EXISTS makes a repeat call a no-op.
	    	String sql = "CREATE TABLE IF NOT EXISTS "+tablename+ 
					"(recordId integer primary key autoincrement,"+
		            "type integer,"+
		            "content varchar(255), "+
		            "path varchar(100), "+
		            "sender varchar(10), "+
		            "createTime varchar(50))";
	    	if(debug.equals("yes")){
	               System.out.println("创建新表 sql is:"+sql);
	          }
	    	 SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
	    	db.execSQL(sql);
	    }
	
}

/*
 * Opens the shared SQLite file imcc.db at schema version 1 and, when that file is first created,
 * creates a message table named by the caller.
 */
package com.welvivik.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{//文本信息都放到到数据库中	
		String tablename;
		public DBOpenHelper(Context context,String tablename){
			super(context, "imcc.db", null, 1);
			this.tablename = tablename;
		}
		
		/**
		 * Runs only when imcc.db does not yet exist, so tables for other names come from
		 * RecordService.createNewTable; both schemas must stay identical.
		 */
		public void onCreate(SQLiteDatabase db){			
			String sql = "CREATE TABLE IF NOT EXISTS "+tablename+ 
					"(recordId integer primary key autoincrement,"+
		            "type integer,"+
		            "content varchar(255), "+
		            "path varchar(100), "+
		            "sender varchar(10), "+
		            "createTime varchar(50))";
	         System.out.println("创建新表 sql is:"+sql);
			db.execSQL(sql);
		}
		
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			
		}
}

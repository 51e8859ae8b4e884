/*
 * File and text helpers: recursive deletion of a file or a whole directory tree, and parsing of
 * the first {$...$} rich-text marker in a string into a RichBean. richText always returns an empty
 * string.
 */
package com.welvivik.utils;

import com.welvivik.service.Constant;
import com.view.BusinessServer;
import com.view.RichBean;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	static final String DOWNLOADURL = Constant.DOWNLOAD_URL;

	public static String richText(BusinessServer businessServer,String msg) {
		return "";
	}

	/**
	 * Deletes depth first: each child, recursively, then the entry itself; a path that does not
	 * exist is left alone.
	 */
	public static void delDF(File delFile) { 
		if(delFile.exists()){
			if(delFile.isFile()){
				delFile.delete();
			}else if(delFile.isDirectory()){
				File[] files = delFile.listFiles();
				for(int i = 0; i<files.length;i ++){
					delDF(files[i]);
				}
			}
			// Runs after the children are gone, since a directory must be empty before it can be
			// deleted.
			delFile.delete();
		}

	} 

	public void delDirectoryAndFile(String filePath) {
		if(filePath == null || filePath == ""){
			return;
		}
		File delFile = new File(filePath);
		if(delFile.exists()){
			// A RuntimeException from the deletion is printed, not thrown on to the caller.
			try {
				delDF(delFile);
			} catch (RuntimeException e) {
				System.out.println("删除文件操作出错");
				e.printStackTrace();
			}
		}
	};

	public static RichBean initRich(String str){
		RichBean richBean = null;

		// Non-greedy, so only the first {$...$} block is taken. Example: hi {$open|Go|42$} gives
		// open, Go and 42; no block returns null.
		String chec_reg ="(\\{\\$)(.*?)(\\$\\})"; 
		Pattern p = Pattern.compile(chec_reg,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);  
		Matcher m = p.matcher(str);   
		if(m.find())   
		{ 		

			richBean = new RichBean();
			String rich_str = m.group(2);

			// fields inside {$...$} are separated by a literal '|'
			String[] richList = rich_str.split("\\|");

			// Parts after the third are dropped; with one or two parts, the later fields stay
			// null.
			if (richList.length >2) {
				richBean.setPsubcmd(richList[0]);
				richBean.setPtext(richList[1]);
				richBean.setPparame(richList[2]);
			}else{
				richBean.setPsubcmd(richList[0]);
				if (richList.length > 1) {
					richBean.setPtext(richList[1]);
				}
			}

		}  
		return richBean;
	}




}

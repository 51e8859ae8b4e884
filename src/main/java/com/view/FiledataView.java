/*
 * Describes one attachment: its numeric id, original file name, download url, size and the scene
 * id and sequence it belongs to. Only getters and setters work on it, and the size is held as text
 * in KB, not as a number, so nothing here checks or converts it.
 */
package com.view;

import java.io.Serializable;

/**
 * 附件信息
 */
public class FiledataView implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;//附件id
	private String originalfilename;//原始文件名
	private String fileurl;//文件下载的URL
	private String filelen;//文件大小，单位：KB
	private String tasksessionid;//场景id
	private long taskseq;//场景SEQ
	
	/**
	 * Leaves id and taskseq at 0 and every string null.
	 */
	public FiledataView(){}

	/**
	 * The originalFileName argument is stored into originalfilename; the other values map one to
	 * one.
	 */
	public FiledataView(long id, String originalFileName, String fileurl,
			String filelen, String tasksessionid, long taskseq) {
		this.id = id;
		originalfilename = originalFileName;
		this.fileurl = fileurl;
		this.filelen = filelen;
		this.tasksessionid = tasksessionid;
		this.taskseq = taskseq;
	}


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOriginalfilename() {
		return originalfilename;
	}

	public void setOriginalfilename(String originalFileName) {
		originalfilename = originalFileName;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public String getFilelen() {
		return filelen;
	}

	public void setFilelen(String filelen) {
		this.filelen = filelen;
	}

	public String getTasksessionid() {
		return tasksessionid;
	}

	public void setTasksessionid(String tasksessionid) {
		this.tasksessionid = tasksessionid;
	}


	public long getTaskseq() {
		return taskseq;
	}

	public void setTaskseq(long taskseq) {
		this.taskseq = taskseq;
	}

	
  
}

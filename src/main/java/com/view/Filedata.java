/*
 * Attachment reply body: a subcommand, a result text and a list of FiledataView entries, one per
 * file.
 */
package com.view;

import java.io.Serializable;
import java.util.List;

public class Filedata implements Serializable {
	private static final long serialVersionUID = 1L;
	private int subcommand;//	1 使用url返回附件（默认）   2 不需要url返回附件，重新上传

	private String resultinfo;
	private List<FiledataView> fileList;

	public Filedata(){}

	/**
	 * Keeps the given list reference itself, so changes the caller makes to it later show here.
	 */
	public Filedata(int subcommand, String resultinfo,
			List<FiledataView> fileList) {
		this.subcommand = subcommand;
		this.resultinfo = resultinfo;
		this.fileList = fileList;
	}

	public int getSubcommand() {
		return subcommand;
	}

	public void setSubcommand(int subcommand) {
		this.subcommand = subcommand;
	}

	public String getResultinfo() {
		return resultinfo;
	}

	public void setResultinfo(String resultinfo) {
		this.resultinfo = resultinfo;
	}

	public List<FiledataView> getFileList() {
		return fileList;
	}

	public void setFileList(List<FiledataView> fileList) {
		this.fileList = fileList;
	}

}

/*
 * Holds the up to three parts Utils.initRich splits out of a {$...$} block: subcommand, text and
 * parameter; parts missing from the input stay null.
 */
package com.view;

public class RichBean {
	
	private String psubcmd;
	private String ptext;
	private String pparame;
	
	public RichBean(){}

	public RichBean(String psubcmd, String ptext, String pparame) {
		super();
		this.psubcmd = psubcmd;
		this.ptext = ptext;
		this.pparame = pparame;
	}

	public String getPsubcmd() {
		return psubcmd;
	}

	public void setPsubcmd(String psubcmd) {
		this.psubcmd = psubcmd;
	}

	public String getPtext() {
		return ptext;
	}

	public void setPtext(String ptext) {
		this.ptext = ptext;
	}

	public String getPparame() {
		return pparame;
	}

	public void setPparame(String pparame) {
		this.pparame = pparame;
	}
	

}

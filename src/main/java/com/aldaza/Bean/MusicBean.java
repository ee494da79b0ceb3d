/*
 * Holds a ringtone's file name and display name, filled by the catalogue parser or by the local
 * file scan.
 */
package com.aldaza.Bean;

/**
 * 铃声：name为服务器上（或本地）的文件名，realname为列表中显示的名字
 */
public class MusicBean
{
	private String name;
	private String realname;

	public MusicBean(String name, String realname)
	{
		this.name = name;
		this.realname = realname;
	}

	public String getName()
	{
		return name;
	}

	public String getRealname()
	{
		return realname;
	}
}

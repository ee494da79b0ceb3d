package com.aldaza.Constant;

/**
 * 全局状态：当前列表是否为本地列表，以及当前的分类
 */
public class constant
{
	// 0：本地已下载列表；1：服务器列表
	public static int ISLOCAL = 1;
	// 当前分类，""为首页
	public static String STAT = "";
}

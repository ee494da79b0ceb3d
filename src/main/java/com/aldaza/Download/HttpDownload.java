/*
 * Reads a whole text resource over HTTP as UTF-8 into one string. readLine drops the line breaks,
 * so lines are joined with nothing between them.
 */
package com.aldaza.Download;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文本文件（铃声目录）
 */
public class HttpDownload
{
	/**
	 * 返回urlStr的内容（UTF-8），失败时返回""
	 */
	public String download(String urlStr)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			HttpURLConnection urlConn = (HttpURLConnection) new URL(urlStr)
					.openConnection();
			BufferedReader buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream(), "UTF-8"));
			String line;
			while ((line = buffer.readLine()) != null)
			{
				sb.append(line);
			}
			buffer.close();
		} catch (Exception e)
		{
			// On an error midway, the text read so far is still returned. A failed connection
			// returns an empty string.
			e.printStackTrace();
		}
		return sb.toString();
	}
}

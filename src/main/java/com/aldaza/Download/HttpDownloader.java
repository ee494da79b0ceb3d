/*
 * Downloads a URL into a file under external storage through FileUtils, copies a local file there
 * the same way, and deletes files. The codes from downFile are passed on unchanged as the
 * service's broadcast result.
 */
package com.aldaza.Download;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载、复制与删除SD卡上的文件
 */
public class HttpDownloader
{
	/**
	 * 将urlStr下载到SD卡上path目录下的fileName
	 * 返回：0 成功，1 文件已存在，2 服务器上没有该文件，-1 下载失败
	 */
	public int downFile(String urlStr, String path, String fileName)
	{
		// path must end with a separator because it is joined to fileName directly. An existing
		// file returns 1 before any connection is made.
		if (new File(Environment.getExternalStorageDirectory(), path + fileName)
				.exists())
		{
			return 1;
		}
		try
		{
			HttpURLConnection urlConn = (HttpURLConnection) new URL(urlStr)
					.openConnection();
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
			{
				// Other error statuses make getInputStream throw, which falls to the catch and
				// gives -1.
				return 2;
			}
			InputStream input = urlConn.getInputStream();
			File resultFile = new FileUtils().write2SDFromInput(path, fileName,
					input);
			input.close();
			if (resultFile == null)
			{
				return -1;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * 将文件from复制到SD卡上path目录下的fileName
	 */
	public File copyFile(String from, String path, String fileName)
	{
		try
		{
			InputStream input = new FileInputStream(from);
			File file = new FileUtils().write2SDFromInput(path, fileName, input);
			input.close();
			return file;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除文件，删除成功返回true
	 */
	public boolean DelFile(String path)
	{
		// Gives false when the file is missing or is a non-empty folder.
		return new File(path).delete();
	}
}

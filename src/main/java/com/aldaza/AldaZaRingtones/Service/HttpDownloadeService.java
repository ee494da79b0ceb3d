/*
 * Does one delete or download per start on an AsyncTask, then broadcasts the result code and the
 * realname. A path extra selects deletion; otherwise free space is checked first, an old copy is
 * removed when a redownload is asked for, and HttpDownloader.downFile saves the file into the
 * AldaZaRingtones folder.
 */
package com.aldaza.AldaZaRingtones.Service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import com.aldaza.Download.FileUtils;
import com.aldaza.Download.HttpDownloader;

import java.io.File;

/**
 * 下载与删除铃声的Service，结果以广播AldaZaRingtones.ACTION_DOWNLOAD送回：
 * res 0 下载完毕，1 文件已存在，-1 下载失败，2 文件不存在，4 空间不足，3 删除成功，-2 删除失败
 */
public class HttpDownloadeService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// 下载与删除在后台线程进行，不阻塞界面
		new AsyncTask<Void, Void, Void>()
		{
			protected Void doInBackground(Void... params)
			{
				String realname = intent.getStringExtra("mp3Info_realname");
				String path = intent.getStringExtra("path");
				HttpDownloader httpDownloader = new HttpDownloader();
				int res;
				if (path != null)
				{
					// 删除
					httpDownloader.DelFile(path);
					// Success is judged by whether the file is gone afterwards, not by what
					// DelFile returns.
					res = new File(path).exists() ? -2 : 3;
				} else if (new FileUtils().readSDCard() / 1024 < 200)
				{
					// readSDCard gives KB, so dividing by 1024 gives whole MB. Anything below 200
					// MB stops here, before any network access.
					res = 4;
				} else
				{
					String fileName = realname + ".mp3";
					// The old copy must be deleted first because downFile returns 1 without
					// downloading when the target already exists.
					if ("1".equals(intent.getStringExtra("rdownload")))
					{
						// 重新下载：先删除旧文件
						httpDownloader.DelFile(Environment.getExternalStorageDirectory()
								+ File.separator + "AldaZaRingtones" + File.separator
								+ fileName);
					}
					res = httpDownloader.downFile("http://ringtones.example/"
							+ intent.getStringExtra("mp3Info_name"), "AldaZaRingtones/",
							fileName);
				}
				Intent broadcast = new Intent("AldaZaRingtones.ACTION_DOWNLOAD");
				broadcast.putExtra("res", String.valueOf(res));
				broadcast.putExtra("name", realname);
				sendBroadcast(broadcast);
				// stopSelf with this start ID stops the service only if no newer start has arrived
				// meanwhile.
				stopSelf(startId);
				return null;
			}
		}.execute();
		return START_NOT_STICKY;
	}
}

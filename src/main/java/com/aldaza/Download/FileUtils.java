/*
 * Works on external-storage paths rooted at SDPATH: it creates folders, streams input into a file,
 * lists .mp3 files and reports free space. write2SDFromInput calls creatSDDir itself, so callers
 * need not create the folder first.
 */
package com.aldaza.Download;

import android.os.Environment;
import android.os.StatFs;

import com.aldaza.Bean.MusicBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SD卡上的文件操作
 */
public class FileUtils
{
	/**
	 * Computed once per instance and ends with a separator, so dir arguments are plain relative
	 * names.
	 */
	private String SDPATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator;

	/**
	 * 在SD卡上创建目录
	 */
	public File creatSDDir(String dir)
	{
		File dirFile = new File(SDPATH + dir);
		// The mkdirs result is ignored. If the folder can't be made, opening the output stream
		// throws and the caller gets null.
		dirFile.mkdirs();
		return dirFile;
	}

	/**
	 * 将input写入SD卡上path目录下的fileName，成功返回该文件，失败返回null
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input)
	{
		File file = new File(creatSDDir(path), fileName);
		try
		{
			OutputStream output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, len);
			}
			output.close();
			return file;
		} catch (Exception e)
		{
			e.printStackTrace();
			// A partly written file is removed so a failed write leaves nothing behind. The input
			// stream is left for the caller to close.
			file.delete();
		}
		return null;
	}

	/**
	 * SD卡上dir目录中的mp3文件，name与realname都是文件名
	 */
	public List<MusicBean> getMp3Files(String dir)
	{
		List<MusicBean> mp3Infos = new ArrayList<MusicBean>();
		// listFiles gives null when the folder is missing, which yields an empty list.
		File[] files = new File(SDPATH + dir).listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				// The suffix check is case-sensitive, so a name ending in .MP3 is left out.
				if (file.getName().endsWith(".mp3"))
				{
					mp3Infos.add(new MusicBean(file.getName(), file.getName()));
				}
			}
		}
		return mp3Infos;
	}

	/**
	 * SD卡剩余空间，单位KB
	 */
	public long readSDCard()
	{
		StatFs sf = new StatFs(SDPATH);
		// The long cast comes before the multiply so big cards don't overflow int: 1<<20 blocks of
		// 4096 bytes is 2^32 bytes.
		return (long) sf.getAvailableBlocks() * sf.getBlockSize() / 1024;
	}
}

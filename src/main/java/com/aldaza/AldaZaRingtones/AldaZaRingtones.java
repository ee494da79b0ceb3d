/*
 * Runs the ringtone browser screen: a category grid on top, a song list below, and an embedded
 * player, with dialogs to download a song, set it as ringtone or delete it. The shared fields
 * constant.STAT and constant.ISLOCAL carry the chosen category across restarts: a grid tap sets
 * them, starts a new copy of this activity and finishes the current one, and onCreate reads them
 * to fill the list. Remote categories load a catalogue in the background with updateMusic, parse
 * it with SAX and pass it to buildSimpleAdapter. Local mode lists files in the AldaZaRingtones
 * folder. Downloads and deletions run in HttpDownloadeService, which reports back through
 * downloadReceiver by broadcasting a numeric result code.
 */
package com.aldaza.AldaZaRingtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.VideoView;

import com.aldaza.AldaZaRingtones.Service.HttpDownloadeService;
import com.aldaza.Bean.MusicBean;
import com.aldaza.Constant.constant;
import com.aldaza.Download.FileUtils;
import com.aldaza.Download.HttpDownload;
import com.aldaza.Download.HttpDownloader;
import com.aldaza.Handler.MusicHandler;
import com.aldaza.grid.GridAdapter;
import com.aldaza.grid.GridInfo;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The activity is also its own gesture listener, so touches on the song list go through detector
 * before the list handles them.
 */
public class AldaZaRingtones extends Activity implements View.OnTouchListener,
																GestureDetector.OnGestureListener
{
	/**
	 * These ids are what showDialog, onCreateDialog and dismissDialog use as keys for managed
	 * dialogs, so each id must stay distinct and match its case in onCreateDialog.
	 */
	private static final int CONFIRM_DOWNLOAD = 1;
	private static final int CONFIRM_SHEZHI = 2;
	private static final int CONFIRM_WAITINGTITLE = 3;
	private static final int CONFIRM_WAITINGPLAY = 4;
	private GridView gridView;
	private GridAdapter adapter;
	private List<GridInfo> list;
	/**
	 * Built with this activity as the gesture listener; onTouch passes it every event from the
	 * song list.
	 */
	private GestureDetector detector = new GestureDetector(this);
	private ListView showListView;
	private VideoView videoview;
	private List<MusicBean> mp3Infos = null;
	private String musicrealname = "";
	private String musicName = "";
	/**
	 * Reloaded from the download folder each time buildSimpleAdapter runs, so the "downloaded"
	 * marks reflect the disk at the moment the list is built.
	 */
	private List<MusicBean> locallist = new ArrayList<MusicBean>();
	/**
	 * Each entry is a map with a single "name" key. onCreate seeds it from files already on disk,
	 * and the receiver adds one entry per finished download. The ringtone and delete buttons only
	 * act on a song whose realname matches an entry here.
	 */
	private List<HashMap> isLoaded = new ArrayList<HashMap>();
	private String isplaying = "";
	ListView mainListView;
	// 下载Service关闭
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service is addressed by an action string restricted to this package. The receiver is
		// registered on both branches of onCreate, so unregistering it here always matches a
		// registration.
		stopService(new Intent(
				"com.aldaza.AldaZaRingtones.service.HttpDownloadeService").setPackage(getPackageName()));
		unregisterReceiver(downloadReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The folder is created before it is listed, so getMp3Files always scans a directory that
		// exists.
		new FileUtils().creatSDDir("AldaZaRingtones/");
		List<MusicBean> templist = new FileUtils().getMp3Files("AldaZaRingtones/");
		Iterator<MusicBean> iteratorlocal = templist.iterator();
		while (iteratorlocal.hasNext())
		{
			MusicBean music = iteratorlocal.next();
			// Stores the file's realname, the same value the ringtone dialog later compares
			// against musicrealname.
			HashMap tempmap=new HashMap();
			tempmap.put("name", music.getRealname());
			isLoaded.add(tempmap);
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network selects the offline branch, which shows only the downloaded-songs
		// tile and the local list.
		if (activeNetInfo != null)// 网络存在
		{ // 获取网格模式
			gridView = (GridView) this.findViewById(R.id.gridview);
			// 创建一个List对象
			list = new ArrayList<GridInfo>();
			// Tile order matters, because gridviewlistener dispatches on position: 0 local, 1
			// updated, 2 personality, 3 tv, 4 seven, 5 eight, 6 nine, 7 national.
			list.add(new GridInfo("已下载", R.drawable.localhost));
			list.add(new GridInfo("每日更新", R.drawable.xin));
			list.add(new GridInfo("个性铃音", R.drawable.gx));
			list.add(new GridInfo("超酷电影", R.drawable.severn));
			list.add(new GridInfo("70年代", R.drawable.severn));
			list.add(new GridInfo("80时代", R.drawable.egh));
			list.add(new GridInfo("90潮流", R.drawable.nine));
			list.add(new GridInfo("民歌精选", R.drawable.my));
			// 创建一个自定义的GridAdapter对象
			adapter = new GridAdapter(this);
			// 往adapter对象中添加Grid数据
			adapter.setList(list);
			// 设置GridView的Adapter
			gridView.setAdapter(adapter);
			// 注册GridView的列表项点击响应事件
			gridView.setOnItemClickListener(new gridviewlistener());
			// 下载注册
			IntentFilter intentFilter = new IntentFilter();
			// Registered before any download can start, so the service's result broadcasts reach
			// downloadReceiver while this activity lives.
			intentFilter.addAction("AldaZaRingtones.ACTION_DOWNLOAD");
			registerReceiver(downloadReceiver, intentFilter);
			// 首页内容
			showListView = (ListView) findViewById(R.id.showlist);
			// 注册List的列表点击响应事件
			showListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id)
						{
							HashMap map = (HashMap) parent
									.getItemAtPosition(position);
							Toast.makeText(AldaZaRingtones.this, "正在加载歌曲，请等待......", Toast.LENGTH_LONG)
									.show();
							// Local rows play the file from the SD card folder by its realname.
							// Remote rows stream by music_name, which musicplay appends to the
							// server base address.
							if (constant.ISLOCAL == 0)
							{
								String SDCard = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath();
								String path = SDCard + File.separator
										+ "AldaZaRingtones" + File.separator;
								musicplay(path, map.get("music_realname")
										.toString());
							} else
							{
								musicplay("", map.get("music_name").toString());
							}
						}
					});
			// 注册长按点击事件
			showListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
					{

						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id)
						{
							HashMap map = (HashMap) parent
									.getItemAtPosition(position);
							// Long-click saves both names in fields, because the dialog buttons
							// run later and read musicrealname and musicName rather than the
							// clicked row.
							musicrealname = map.get("music_realname").toString();
							musicName = map.get("music_name").toString();
							if (constant.ISLOCAL == 0)
							{
								// A fresh dialog is built and passed through onPrepareDialog to
								// set its title; showDialog then shows the managed dialog for that
								// id, which onPrepareDialog retitles again.
								onPrepareDialog(CONFIRM_SHEZHI,
										buildDialog2(AldaZaRingtones.this));
								showDialog(CONFIRM_SHEZHI);
							} else
							{
								onPrepareDialog(CONFIRM_DOWNLOAD,
										buildDialog1(AldaZaRingtones.this));
								showDialog(CONFIRM_DOWNLOAD);
							}
							return true;
						}
					});
			// An empty STAT, as on first launch, loads the "updated" category, the same as an
			// explicit "updated". Any value not listed here leaves the list empty.
			if (constant.STAT.equals(""))
			{
				constant.ISLOCAL = 1;
				updateMusic("updated");
			} else if (constant.STAT.equals("updated"))
			{
				constant.ISLOCAL = 1;
				updateMusic("updated");
			} else if (constant.STAT.equals("personality"))
			{
				constant.ISLOCAL = 1;
				updateMusic("personality");
			} else if (constant.STAT.equals("seven"))
			{
				constant.ISLOCAL = 1;
				updateMusic("seven");
			} else if (constant.STAT.equals("eight"))
			{
				constant.ISLOCAL = 1;
				updateMusic("eight");
			} else if (constant.STAT.equals("nine"))
			{
				constant.ISLOCAL = 1;
				updateMusic("nine");
			} else if (constant.STAT.equals("national"))
			{
				constant.ISLOCAL = 1;
				updateMusic("national");
			} else if (constant.STAT.equals("localhost"))
			{
				// Local mode lists the folder directly, with no network fetch, and
				// buildSimpleAdapter labels every row as ready to set as ringtone.
				constant.ISLOCAL = 0;
				mp3Infos = new FileUtils().getMp3Files("AldaZaRingtones/");
				SimpleAdapter simpleAdapter = buildSimpleAdapter(mp3Infos);
				showListView.setAdapter(simpleAdapter);
			} else if (constant.STAT.equals("tv"))
			{
				constant.ISLOCAL = 1;
				updateMusic("tv");
			}
		} else
		{
			// 下载注册
			IntentFilter intentFilter = new IntentFilter();
			// The offline branch sets up the same receiver, grid and list handlers as the online
			// branch, but with a single tile.
			intentFilter.addAction("AldaZaRingtones.ACTION_DOWNLOAD");
			registerReceiver(downloadReceiver, intentFilter);
			gridView = (GridView) this.findViewById(R.id.gridview);
			// 创建一个List对象
			list = new ArrayList<GridInfo>();
			list.add(new GridInfo("已下载", R.drawable.localhost));
			// 创建一个自定义的GridAdapter对象
			adapter = new GridAdapter(this);
			// 往adapter对象中添加Grid数据
			adapter.setList(list);
			// 设置GridView的Adapter
			gridView.setAdapter(adapter);
			// 注册GridView的列表项点击响应事件
			gridView.setOnItemClickListener(new gridviewlistener());
			// 首页内容
			showListView = (ListView) findViewById(R.id.showlist);
			// 注册List的列表点击响应事件
			showListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id)
						{
							HashMap map = (HashMap) parent
									.getItemAtPosition(position);
							if (constant.ISLOCAL == 0)
							{
								String SDCard = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath();
								String path = SDCard + File.separator
										+ "AldaZaRingtones" + File.separator;
								musicplay(path, map.get("music_realname")
										.toString());
							} else
							{
								musicplay("", map.get("music_name").toString());
							}
						}
					});
			// 注册长按点击事件
			showListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
					{

						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id)
						{
							HashMap map = (HashMap) parent
									.getItemAtPosition(position);
							musicrealname = map.get("music_realname").toString();
							musicName = map.get("music_name").toString();
							if (constant.ISLOCAL == 0)
							{
								showDialog(CONFIRM_SHEZHI);
							} else
							{
								showDialog(CONFIRM_DOWNLOAD);
							}
							return true;
						}
					});
			// Without a network the local list is forced, whatever STAT holds, so remote rows
			// never appear offline.
			constant.ISLOCAL = 0;
			mp3Infos = new FileUtils().getMp3Files("AldaZaRingtones/");
			SimpleAdapter simpleAdapter = buildSimpleAdapter(mp3Infos);
			showListView.setAdapter(simpleAdapter);
			Toast.makeText(AldaZaRingtones.this, "无可用网络", Toast.LENGTH_SHORT)
					.show();
		}
		// 首页内容
		mainListView = (ListView) findViewById(R.id.showlist);
		// mainListView is the same showlist view, so gestures and item clicks share one list. Long
		// clicks are kept enabled so the detector does not block the download or ringtone dialogs.
		mainListView.setOnTouchListener(this);
		// 滑动的View允许长时间的按住
		mainListView.setLongClickable(true);
	}

	/**
	 * Turns MusicBean objects into row maps for R.layout.contentlist, adding an "isload" label. In
	 * remote mode it checks whether the song is already on disk. In local mode every row reads
	 * "长按设铃声". notesList must hold only MusicBean objects.
	 */
	private SimpleAdapter buildSimpleAdapter(List notesList)
	{
		List list = new ArrayList();
		locallist = new FileUtils().getMp3Files("AldaZaRingtones/");
		for (Iterator iterator = notesList.iterator(); iterator.hasNext();)
		{
			MusicBean musicBean = (MusicBean) iterator.next();
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Remote rows are marked downloaded when a local file's realname equals the remote
			// realname plus ".mp3". For example, remote "song" matches local "song.mp3"; if no
			// local file matches, the last label written is "长按下载".
			if (constant.ISLOCAL != 0)
			{
				boolean tempboolean = true;
				Iterator<MusicBean> iteratorlocal = locallist.iterator();
				while (iteratorlocal.hasNext())
				{
					MusicBean musicBeanlocal = iteratorlocal.next();
					String temp = musicBean.getRealname() + ".mp3";
					// Cleared on the first local file. It stays true only when the folder is
					// empty, and then the block below supplies the default label.
					tempboolean = false;
					if (temp.equals(musicBeanlocal.getRealname()))
					{
						map.put("isload", "已下载");
						break;
					}
					map.put("isload", "长按下载");
				}
				if (tempboolean)
				{
					map.put("isload", "长按下载");
				}

			} else
			{
				map.put("isload", "长按设铃声");
			}
			map.put("music_realname", musicBean.getRealname());
			map.put("music_name", musicBean.getName());
			map.put("image", R.drawable.music);
			list.add(map);
		}
		// Only the image, realname and label are bound to views. music_name stays in the map for
		// the click handlers.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list,
				R.layout.contentlist, new String[]
				{ "image", "music_realname", "isload" }, new int[]
				{ R.id.contentimage, R.id.contentid, R.id.isload });
		return simpleAdapter;
	}

	/*
	 * 更新Music列表显示
	 */
	public void updateMusic(String type)
	{
		// The catalogue download and parse run on a worker thread. onPostExecute then runs on the
		// UI thread, so the list is only touched there. mp3Infos is the field handed from one step
		// to the other.
		new AsyncTask<Void, Void, Void>()
		{
			// 在后台线程下载目录，不阻塞界面
			protected Void doInBackground(Void... params)
			{
				String xml = downloadXML("http://ringtones.example/resouces.xml");
				// type is the category key, for example "tv", that MusicHandler receives along
				// with the catalogue text.
				mp3Infos = parse(xml, type);
				return null;
			}

			protected void onPostExecute(Void result)
			{
				// The adapter is rebuilt from the newly parsed list, which also rechecks the
				// download folder for "downloaded" marks.
				showListView = (ListView) findViewById(R.id.showlist);
				SimpleAdapter simpleAdapter = buildSimpleAdapter(mp3Infos);
				showListView.setAdapter(simpleAdapter);
			}
		}.execute();
	}

	/*
	 * 播放Music的方法
	 */
	public void musicplay(String path, String name)
	{
		videoview = (VideoView) findViewById(R.id.videoview);
		if (constant.ISLOCAL == 0)
		{
			videoview.setVideoURI(Uri.parse("file://" + path + name));
		} else
		{
			videoview.setVideoURI(Uri.parse("http://ringtones.example/" + name));
		}
		MediaController mediaController = new MediaController(this);
		// A new MediaController is attached on each call, and the hidden player is made visible
		// before playback starts.
		videoview.setMediaController(mediaController);// 显示控制条
		videoview.setVisibility(View.VISIBLE);
		videoview.start();
		videoview.requestFocus();
	}

	/**
	 * Called each time a managed dialog is shown, so the confirm dialogs pick up the current
	 * musicrealname even though onCreateDialog built them only once per id.
	 */
	protected void onPrepareDialog(int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == CONFIRM_DOWNLOAD)
		{
			dialog.setTitle("确定下载" + musicrealname + "吗？");// 设置对话框第一个标签
		}
		if (id == CONFIRM_SHEZHI)
		{
			dialog.setTitle("确定将" + musicrealname + "设置为铃声么？");// 设置对话框第一个标签
		}
	}

	/**
	 * Builds a dialog the first time its id is shown. An unknown id returns null.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case CONFIRM_DOWNLOAD:
			dialog = buildDialog1(AldaZaRingtones.this);
			break;
		case CONFIRM_SHEZHI:
			dialog = buildDialog2(AldaZaRingtones.this);
			break;
		case CONFIRM_WAITINGTITLE:
			dialog = buildDialog3(AldaZaRingtones.this);
			break;
		case CONFIRM_WAITINGPLAY:
			dialog = buildDialog4(AldaZaRingtones.this);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * dialog is non-null once buildDialog3 has run. downloadReceiver uses that to decide whether
	 * the waiting dialog can be dismissed.
	 */
	ProgressDialog dialog;
	ProgressDialog dialogplaying;

	/**
	 * Progress dialog shown while a download is in progress. It is dismissed when the receiver
	 * gets result 0.
	 */
	private Dialog buildDialog3(Context context)
	{
		dialog = new ProgressDialog(context);
		dialog.setIcon(R.drawable.download);// 设置对话框图标
		dialog.setTitle("正在下载歌曲" + musicrealname);// 设置对话框第一个标签
		dialog.setMessage("请稍候……");
		return dialog;
	}
	private Dialog buildDialog4(Context context)
	{
		dialogplaying = new ProgressDialog(context);
		dialogplaying.setIcon(R.drawable.download);// 设置对话框图标
		dialogplaying.setTitle("正在加载歌曲");// 设置对话框第一个标签
		dialogplaying.setMessage("请稍候……");
		return dialogplaying;
	}
	/**
	 * Download confirmation with three buttons. Download shows the waiting dialog and starts the
	 * service. Redownload starts the service with an extra "rdownload" flag and shows no waiting
	 * dialog. The exit button only closes the dialog.
	 */
	private Dialog buildDialog1(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.download);// 设置对话框图标
		builder.setTitle("确定下载" + musicrealname + "吗？");// 设置对话框第一个标签
		builder.setPositiveButton(R.string.download,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Builds the waiting dialog first, so the dialog field is set before
						// showDialog and before the service can send a result.
						onPrepareDialog(CONFIRM_DOWNLOAD,
								buildDialog3(AldaZaRingtones.this));
						showDialog(CONFIRM_WAITINGTITLE);
						Intent intent = new Intent(AldaZaRingtones.this,
								HttpDownloadeService.class);
						intent.putExtra("mp3Info_name", musicName);
						intent.putExtra("mp3Info_realname", musicrealname);
						startService(intent);
					}
				});
		builder.setNeutralButton(R.string.Redownload,
				new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int whichButton)
					{
						Toast.makeText(AldaZaRingtones.this, R.string.loading,
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(AldaZaRingtones.this,
								HttpDownloadeService.class);
						intent.putExtra("mp3Info_name", musicName);
						intent.putExtra("mp3Info_realname", musicrealname);
						// The "rdownload" value "1" is an extra the service receives. The name
						// extras are the same as for a plain download.
						intent.putExtra("rdownload", "1");
						startService(intent);
					}
				});
		builder.setNegativeButton(R.string.exit,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				});
		return builder.create();
	}

	/**
	 * Options for a downloaded song. Set-ringtone copies the file into media/audio/ringtones,
	 * registers it in MediaStore and makes it the default ringtone. Delete asks the service to
	 * delete it and also removes the file here. Both act only when musicrealname is in isLoaded.
	 */
	private Dialog buildDialog2(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.icon);// 设置对话框图标
		builder.setTitle("确定将" + musicrealname + "设置为铃声么？");// 设置对话框第一个标签
		builder.setPositiveButton(R.string.shezhi,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Stays true only when no isLoaded entry matched, which leads to the "not
						// finished downloading" toast below.
						boolean loadboolean = true;
						Iterator iterator = isLoaded.iterator();
						while (iterator.hasNext())
						{
							HashMap isload = (HashMap) iterator.next();
							if (isload.get("name").equals(musicrealname))
							{
								String SDCard = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath();
								String path = SDCard + File.separator
										+ "AldaZaRingtones" + File.separator;
								File isfile = new File(SDCard + File.separator
										+ "media");
								// The ringtones subfolders are created only when the media folder
								// itself is missing. An existing media folder is assumed to
								// contain them.
								if (!isfile.exists())
								{
									isfile.mkdir();
									new File(SDCard + File.separator
											+ "media/audio").mkdir();
									new File(SDCard + File.separator
											+ "media/audio/ringtones").mkdir();
								}
								// Refuses to copy when readSDCard's value divided by 1024 is below
								// 200. Both this branch and the success branch clear loadboolean
								// so the pending toast is not shown.
								if (new FileUtils().readSDCard() / 1024 < 200)
								{
									loadboolean = false;
									Toast.makeText(AldaZaRingtones.this,
											"对不起，剩余空间不足！", Toast.LENGTH_LONG)
											.show();
									break;
								} else
								{
									HttpDownloader httpDownloader = new HttpDownloader();
									// The copy uses musicName as both the source and target file
									// name. The toasts use musicrealname.
									httpDownloader.copyFile(path + musicName,
											"media/audio/ringtones", musicName);
									File file = new File(SDCard + File.separator
											+ "media/audio/ringtones" + File.separator
											+ musicName);
									// The row marks the copied file as a ringtone. The content URI
									// is chosen from the file path, and the URI returned by insert
									// becomes the default incoming-call ringtone.
									ContentValues values = new ContentValues();
									values.put(MediaStore.MediaColumns.DATA,
											file.getAbsolutePath());
									values.put(MediaStore.Audio.Media.IS_RINGTONE,
											true);
									Uri uri = MediaStore.Audio.Media
											.getContentUriForPath(file
													.getAbsolutePath());
									// 向数据库添加数据
									Uri newUri = getContentResolver().insert(
											uri, values);
									RingtoneManager.setActualDefaultRingtoneUri(
											AldaZaRingtones.this,
											RingtoneManager.TYPE_RINGTONE, newUri);
									Toast.makeText(AldaZaRingtones.this,
											"已将" + musicrealname + "设置为来电铃声",
											Toast.LENGTH_LONG).show();
									loadboolean = false;
									break;
								}
							}
						}
						if (loadboolean)
						{
							Toast.makeText(AldaZaRingtones.this,
									musicrealname + "还未下载完成，请等待......",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		builder.setNegativeButton(R.string.exit,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				});
		builder.setNeutralButton(R.string.Delete,
				new DialogInterface.OnClickListener()
				{
					// The loop does not break, so each isLoaded entry matching musicrealname
					// triggers another delete request.
					public void onClick(DialogInterface dialog, int whichButton)
					{
						Iterator iterator = isLoaded.iterator();
						while (iterator.hasNext())
						{
							HashMap isload = (HashMap) iterator.next();
							if (isload.get("name").equals(musicrealname))
							{
								String SDCard = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath();
								String path = SDCard + File.separator
										+ "AldaZaRingtones" + File.separator;
								Intent intent = new Intent(AldaZaRingtones.this,
										HttpDownloadeService.class);
								// The service gets the full path and realname. Its result code (3
								// or -2) comes back through downloadReceiver.
								intent.putExtra("path", path + musicName);
								intent.putExtra("mp3Info_realname", musicrealname);
								startService(intent);
								HttpDownloader httpDownloader = new HttpDownloader();
								httpDownloader.DelFile(path + musicName);
							}
						}
					}
				});
		return builder.create();
	}

	/**
	 * Runs on the AsyncTask worker thread, since it is called from doInBackground.
	 */
	private String downloadXML(String urlStr)
	{
		return new HttpDownload().download(urlStr);
	}

	/**
	 * SAX解析xml代码
	 */
	private List<MusicBean> parse(String xmlStr, String typeName)
	{
		// Parses the catalogue with SAX. MusicHandler gets the output list and the category name,
		// and the list is returned even when parsing fails. A null xmlStr makes the StringReader
		// constructor throw inside the try, so the result is an empty list.
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		XMLReader xmlReader;
		List<MusicBean> infos = new ArrayList<MusicBean>();
		try
		{
			xmlReader = saxParserFactory.newSAXParser().getXMLReader();
			try
			{
				// Turns off external entity loading. A parser that rejects these feature names
				// throws SAXException, which is ignored so that parsing still goes ahead.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e)
			{
				// 解析器不支持这些特性时照常解析
			}
			MusicHandler musicHandler = new MusicHandler(infos,
					typeName);
			xmlReader.setContentHandler(musicHandler);
			xmlReader.parse(new InputSource(new StringReader(xmlStr)));
			return infos;
		} catch (Exception e)
		{
			// Any parse error is only printed, and the caller receives infos as it stands.
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * 运用广播的方式判断是否已将文件下载完毕
	 */

	BroadcastReceiver downloadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The service's result code arrives as the "res" string extra. It must be a decimal
			// integer, or Integer.valueOf throws: -1 download failed, 0 done, 1 already exists, 2
			// missing, 3 deleted, -2 delete failed, 4 out of space.
			if (intent.getAction().equals("AldaZaRingtones.ACTION_DOWNLOAD"))
			{
				String res = intent.getStringExtra("res");
				String name = intent.getStringExtra("name");
				int result = Integer.valueOf(res);
				if (result == -1)
				{
					Toast.makeText(AldaZaRingtones.this, name + "下载失败！",
							Toast.LENGTH_LONG).show();
				} else if (result == 0)
				{
					// A successful download is added to isLoaded as name plus ".mp3", so the
					// ringtone and delete buttons can find it without a rescan.
					HashMap loaded=new HashMap();
					loaded.put("name", name+".mp3");
					isLoaded.add(loaded);
					// dismissDialog needs the id to have been shown through showDialog. The null
					// check means the waiting dialog was built, which the download button does
					// before showDialog.
					if (dialog != null)
					{
						dismissDialog(CONFIRM_WAITINGTITLE);
					}
					Toast.makeText(AldaZaRingtones.this, name + "下载完毕！",
							Toast.LENGTH_LONG).show();
				} else if (result == 1)
				{
					Toast.makeText(AldaZaRingtones.this, name + "文件已经存在了！",
							Toast.LENGTH_LONG).show();
				} else if (result == 2)
				{
					Toast.makeText(AldaZaRingtones.this, name + "文件并不存在！",
							Toast.LENGTH_LONG).show();
				} else if (result == 3)
				{
					Toast.makeText(AldaZaRingtones.this, name + "文件文件删除成功！",
							Toast.LENGTH_LONG).show();
					// After a deletion, switches to the local list by setting the shared state and
					// restarting the activity, in the same way as grid position 0.
					constant.ISLOCAL = 0;
					constant.STAT = "localhost";
					Intent inte = new Intent();
					inte.setClass(AldaZaRingtones.this, AldaZaRingtones.class);
					AldaZaRingtones.this.startActivity(inte);
					// overridePendingTransition exists from API level 5, so older systems skip the
					// animation. Build.VERSION.SDK is a string and is parsed first.
					if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5)// 动画切换效果
					{
						// Math.random() is in [0,1), so the value runs from 1 up to just under 4
						// and the cast yields 1, 2 or 3. For example, 0.7 becomes 3.1 and then 3.
						int i = (int) (Math.random() * 3 + 1);// 随机产生一个1到3的数字
						switch (i)
						{
						case 1:
							AldaZaRingtones.this.overridePendingTransition(
									R.layout.push_up_in, R.layout.push_up_out);
							break;
						case 2:
							AldaZaRingtones.this.overridePendingTransition(
									R.layout.zoom_in, R.layout.zoom_out);
							break;
						case 3:
							AldaZaRingtones.this.overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							break;
						}
					}
					AldaZaRingtones.this.finish();
				} else if (result == -2)
				{
					Toast.makeText(AldaZaRingtones.this, name + "文件文件删除失败！",
							Toast.LENGTH_LONG).show();
				} else if (result == 4)
				{
					Toast.makeText(AldaZaRingtones.this, "对不起，剩余空间不足!",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Returning false from onDown makes the detector report the down event as unconsumed, so the
	 * list still gets its own click and long-click handling.
	 */
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	/**
	 * Horizontal flings are measured by an X distance over 50 and an X speed over 50. Both
	 * directions, and all other cases, return false, so no fling consumes the touch.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		if (e1.getX() - e2.getX() > 50
				&& Math.abs(velocityX) > 50)
		{
			return false;
		} else if (e2.getX() - e1.getX() > 50
				&& Math.abs(velocityX) > 50)
		{
			
		}
		return false;
	}

	public void onLongPress(MotionEvent e)
	{
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		return false;
	}

	public void onShowPress(MotionEvent e)
	{
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	/**
	 * Returns the detector's result, so the list handles an event itself whenever the gesture
	 * callbacks return false.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		return detector.onTouchEvent(event);
	}

	/**
	 * Each position sets ISLOCAL and STAT for its category, starts a new instance of this activity
	 * with a random transition, and finishes this one. Positions must follow the tile order set up
	 * in onCreate.
	 */
	class gridviewlistener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Position 0 is the downloaded-songs tile, the only tile shown offline.
			if (position == 0)
			{
				constant.ISLOCAL = 0;
				constant.STAT = "localhost";
				Intent intent = new Intent();
				intent.setClass(AldaZaRingtones.this, AldaZaRingtones.class);
				AldaZaRingtones.this.startActivity(intent);
				if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5)// 动画切换效果
				{
					int i = (int) (Math.random() * 3 + 1);// 随机产生一个1到3的数字
					switch (i)
					{
					case 1:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.push_up_in, R.layout.push_up_out);
						break;
					case 2:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.zoom_in, R.layout.zoom_out);
						break;
					case 3:
						AldaZaRingtones.this.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
						break;
					}
				}
				AldaZaRingtones.this.finish();
			} else if (position == 1)
			{
				// Positions 1 to 7 are remote categories. Each sets ISLOCAL to 1 and a STAT key
				// that onCreate passes to updateMusic.
				constant.ISLOCAL = 1;
				constant.STAT = "updated";
				Intent intent = new Intent();
				intent.setClass(AldaZaRingtones.this, AldaZaRingtones.class);
				AldaZaRingtones.this.startActivity(intent);
				if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5)// 动画切换效果
				{
					int i = (int) (Math.random() * 3 + 1);// 随机产生一个1到3的数字
					switch (i)
					{
					case 1:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.push_up_in, R.layout.push_up_out);
						break;
					case 2:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.zoom_in, R.layout.zoom_out);
						break;
					case 3:
						AldaZaRingtones.this.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
						break;
					}
				}
				AldaZaRingtones.this.finish();
			} else if (position == 2)
			{
				constant.ISLOCAL = 1;
				constant.STAT = "personality";
				Intent intent = new Intent();
				intent.setClass(AldaZaRingtones.this, AldaZaRingtones.class);
				AldaZaRingtones.this.startActivity(intent);
				if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5)// 动画切换效果
				{
					int i = (int) (Math.random() * 3 + 1);// 随机产生一个1到3的数字
					switch (i)
					{
					case 1:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.push_up_in, R.layout.push_up_out);
						break;
					case 2:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.zoom_in, R.layout.zoom_out);
						break;
					case 3:
						AldaZaRingtones.this.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
						break;
					}
				}
				AldaZaRingtones.this.finish();
			} else if (position == 3)
			{
				constant.ISLOCAL = 1;
				// Position 3 maps to "tv", not to its grid label order in the STAT chain of
				// onCreate. Only the key matters, not the order of those checks.
				constant.STAT = "tv";
				Intent intent = new Intent();
				intent.setClass(AldaZaRingtones.this, AldaZaRingtones.class);
				AldaZaRingtones.this.startActivity(intent);
				if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5)// 动画切换效果
				{
					int i = (int) (Math.random() * 3 + 1);// 随机产生一个1到3的数字
					switch (i)
					{
					case 1:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.push_up_in, R.layout.push_up_out);
						break;
					case 2:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.zoom_in, R.layout.zoom_out);
						break;
					case 3:
						AldaZaRingtones.this.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
						break;
					}
				}
				AldaZaRingtones.this.finish();
			} else if (position == 4)
			{
				constant.ISLOCAL = 1;
				constant.STAT = "seven";
				Intent intent = new Intent();
				intent.setClass(AldaZaRingtones.this, AldaZaRingtones.class);
				AldaZaRingtones.this.startActivity(intent);
				if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5)// 动画切换效果
				{
					int i = (int) (Math.random() * 3 + 1);// 随机产生一个1到3的数字
					switch (i)
					{
					case 1:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.push_up_in, R.layout.push_up_out);
						break;
					case 2:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.zoom_in, R.layout.zoom_out);
						break;
					case 3:
						AldaZaRingtones.this.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
						break;
					}
				}
				AldaZaRingtones.this.finish();
			} else if (position == 5)
			{
				constant.ISLOCAL = 1;
				constant.STAT = "eight";
				Intent intent = new Intent();
				intent.setClass(AldaZaRingtones.this, AldaZaRingtones.class);
				AldaZaRingtones.this.startActivity(intent);
				if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5)// 动画切换效果
				{
					int i = (int) (Math.random() * 3 + 1);// 随机产生一个1到3的数字
					switch (i)
					{
					case 1:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.push_up_in, R.layout.push_up_out);
						break;
					case 2:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.zoom_in, R.layout.zoom_out);
						break;
					case 3:
						AldaZaRingtones.this.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
						break;
					}
				}
				AldaZaRingtones.this.finish();
			} else if (position == 6)
			{
				constant.ISLOCAL = 1;
				constant.STAT = "nine";
				Intent intent = new Intent();
				intent.setClass(AldaZaRingtones.this, AldaZaRingtones.class);
				AldaZaRingtones.this.startActivity(intent);
				if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5)// 动画切换效果
				{
					int i = (int) (Math.random() * 3 + 1);// 随机产生一个1到3的数字
					switch (i)
					{
					case 1:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.push_up_in, R.layout.push_up_out);
						break;
					case 2:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.zoom_in, R.layout.zoom_out);
						break;
					case 3:
						AldaZaRingtones.this.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
						break;
					}
				}
				AldaZaRingtones.this.finish();
			} else if (position == 7)
			{
				// Position 7 is the last tile. A position past 7 matches no branch and does
				// nothing.
				constant.ISLOCAL = 1;
				constant.STAT = "national";
				Intent intent = new Intent();
				intent.setClass(AldaZaRingtones.this, AldaZaRingtones.class);
				AldaZaRingtones.this.startActivity(intent);
				if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5)// 动画切换效果
				{
					int i = (int) (Math.random() * 3 + 1);// 随机产生一个1到3的数字
					switch (i)
					{
					case 1:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.push_up_in, R.layout.push_up_out);
						break;
					case 2:
						AldaZaRingtones.this.overridePendingTransition(
								R.layout.zoom_in, R.layout.zoom_out);
						break;
					case 3:
						AldaZaRingtones.this.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
						break;
					}
				}
				AldaZaRingtones.this.finish();
			}
		}
	}
}

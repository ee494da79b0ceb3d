/*
 * Runs the app's activity under Robolectric against a local ringtone server and checks what the
 * screen shows after scripted taps. It covers the category grid, catalogue rows, playback, and
 * each result of downloading, redownloading, deleting and setting a ringtone. setUp starts the
 * server and sets free SD space for each test. The tests drive the activity through Start.step and
 * Start.run and read it back with Start.screen. The static constant fields are reset before each
 * test because they outlive a single activity.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.aldaza.AldaZaRingtones.AldaZaRingtones;
import com.aldaza.AldaZaRingtones.R;
import com.aldaza.AldaZaRingtones.Service.HttpDownloadeService;
import com.aldaza.Constant.constant;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AldaZaRingtonesTest
{
	/**
	 * Folder served by RingtoneServer, holding resouces.xml and the mp3 files, resolved from the
	 * working directory.
	 */
	private static final File RINGTONES = new File("stubs/ringtones");
	private HttpServer server;
	private File folder;

	@Before
	public void setUp() throws Exception
	{
		// Starting the server also points the JVM's HTTP proxy at it, so the app's fixed URLs
		// reach it. 1<<20 blocks of 4 KB is 4 GB free, far above the 200 MB limit.
		server = RingtoneServer.start(RINGTONES);
		Start.sdcard(1 << 20);
		// These statics would otherwise carry a category or the local-list flag over from an
		// earlier test.
		constant.STAT = "";
		constant.ISLOCAL = 1;
		folder = new File(Environment.getExternalStorageDirectory(), "AldaZaRingtones");
	}

	@After
	public void tearDown()
	{
		// Each test starts its own server, so this one is stopped to release its port and thread.
		server.stop(0);
	}

	/** 启动，依次做各步骤，返回此时的Activity */
	private ActivityController<AldaZaRingtones> open(String... steps)
	{
		// Start.run drains the background tasks, services and started activities after setup and
		// after every step, since a step may start any of these.
		ActivityController<AldaZaRingtones> controller = Start.run(Robolectric.buildActivity(AldaZaRingtones.class).setup());
		for (String step : steps)
		{
			controller = Start.run(Start.step(controller, step));
		}
		return controller;
	}

	/** 启动并做各步骤后屏幕上显示的内容，之后关闭Activity */
	private String screen(String... steps)
	{
		ActivityController<AldaZaRingtones> controller = open(steps);
		String screen = Start.screen(controller.get());
		controller.pause().stop().destroy();
		return screen;
	}

	private File local(String name, String content) throws Exception
	{
		// Creates the download folder, which may not exist yet.
		folder.mkdirs();
		return Files.writeString(new File(folder, name).toPath(), content).toFile();
	}

	/**
	 * The trailing space comes from Start.screen appending one after each cell. Item 0 opens the
	 * downloaded list and items 1 to 7 are categories.
	 */
	private static final String GRID = "网格：已下载 每日更新 个性铃音 超酷电影 70年代 80时代 90潮流 民歌精选 ";

	@Test
	public void startShowsCategoriesAndUpdatedRingtonesAndCloses()
	{
		ActivityController<AldaZaRingtones> controller = Robolectric.buildActivity(AldaZaRingtones.class).setup();
		ListView list = controller.get().findViewById(R.id.showlist);
		assertNull(list.getAdapter());// onCreate不等目录下载完
		controller = Start.run(controller);
		assertEquals(GRID + "\n  晨曦  长按下载\n  夜雨  长按下载", Start.screen(controller.get()));
		assertTrue(folder.isDirectory());
		ImageView image = list.getAdapter().getView(0, null, list).findViewById(R.id.contentimage);
		assertNotNull(image.getDrawable());
		controller.pause().stop().destroy();
		// Closing the activity must stop the download service and leave no registered receiver.
		assertEquals("com.aldaza.AldaZaRingtones.service.HttpDownloadeService",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void marksRowsWhoseMp3IsOnTheSdCard() throws Exception
	{
		// Only a file named after a row's display name plus .mp3 marks that row. a.mp3 matches no
		// row.
		local("a.mp3", "");
		local("晨曦.mp3", "");
		assertEquals(GRID + "\n  晨曦  已下载\n  夜雨  长按下载", screen());
	}

	@Test
	public void eachGridItemShowsOnlyItsCategory()
	{
		String[] first = { "晨曦", "猫叫", "英雄本色", "甜蜜蜜", "一无所有", "吻别", "茉莉花" };
		String[] second = { "夜雨", "口哨", "大话西游", "小城故事", "冬天里的一把火", "朋友", "好一朵牡丹" };
		// Grid item i shows element i-1 of each array. For example, grid 3 expects the third entry
		// of first and of second.
		for (int i = 1; i <= 7; i++)
		{
			assertEquals(GRID + "\n  " + first[i - 1] + "  长按下载\n  " + second[i - 1] + "  长按下载",
					screen("grid " + i));
		}
	}

	@Test
	public void downloadedListShowsTheMp3Files() throws Exception
	{
		// The .txt file is left out, matching the .mp3 filter in FileUtils.getMp3Files.
		local("a.mp3", "");
		local("b.txt", "");
		assertEquals(GRID + "\n  a.mp3  长按设铃声", screen("grid 0"));
	}

	@Test
	public void offlineStartShowsOnlyTheLocalFiles() throws Exception
	{
		local("a.mp3", "");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, only the downloaded item, the local files and a no-network toast
		// are shown.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("网格：已下载 \n  a.mp3  长按设铃声\n提示：无可用网络", screen());
	}

	@Test
	public void tapPlaysTheServerOrTheLocalFile() throws Exception
	{
		// Row 1 plays the server file named in the catalogue, u2.mp3. In the local list, row 0
		// plays the file from the folder by file URI.
		assertTrue(screen("row 1").endsWith("\n播放：http://ringtones.example/u2.mp3\n提示：正在加载歌曲，请等待......"));
		local("a.mp3", "");
		assertTrue(screen("grid 0", "row 0").contains("\n播放：file://" + folder + "/a.mp3\n"));
	}

	@Test
	public void downloadSavesTheServerFileUnderItsName() throws Exception
	{
		assertTrue(screen("long 0").endsWith("\n对话框：确定下载晨曦吗？"));
		// The service is started by hand right after idling the main looper. Its AsyncTask
		// therefore waits in the paused executor, and the file isn't written yet.
		ActivityController<AldaZaRingtones> controller = Start.step(open("long 0"), "button positive");
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(HttpDownloadeService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		assertFalse(new File(folder, "晨曦.mp3").exists());// 在后台下载，进度对话框显示着
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Start.run now runs that task and delivers the broadcast, which removes the dialog and
		// shows the toast.
		controller = Start.run(controller);
		assertEquals(GRID + "\n  晨曦  长按下载\n  夜雨  长按下载\n提示：晨曦下载完毕！", Start.screen(controller.get()));
		controller.pause().stop().destroy();
		// The saved file must hold the server bytes of u1.mp3, stored under the display name.
		assertArrayEquals(Files.readAllBytes(new File(RINGTONES, "u1.mp3").toPath()),
				Files.readAllBytes(new File(folder, "晨曦.mp3").toPath()));
		assertTrue(screen("grid 1").contains("晨曦  已下载"));
	}

	@Test
	public void redownloadFirstReplacesTheFile() throws Exception
	{
		File file = local("晨曦.mp3", "old");
		// The neutral button asks for a redownload. The old content must be replaced by the server
		// bytes rather than end in result 1.
		assertTrue(screen("long 0", "button neutral").endsWith("\n提示：晨曦下载完毕！"));
		assertArrayEquals(Files.readAllBytes(new File(RINGTONES, "u1.mp3").toPath()), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void downloadOfAFileAlreadyThere() throws Exception
	{
		local("晨曦.mp3", "old");
		// Without a redownload, the existing file gives result 1 and nothing is fetched.
		assertTrue(screen("long 0", "button positive").endsWith("\n提示：晨曦文件已经存在了！"));
	}

	@Test
	public void downloadOfAFileTheServerLacks() throws Exception
	{
		// A catalogue folder without any mp3 makes every file request return 404, which maps to
		// result 2.
		File catalogue = Files.createTempDirectory("catalogue").toFile();
		Files.copy(new File(RINGTONES, "resouces.xml").toPath(), new File(catalogue, "resouces.xml").toPath());
		server.stop(0);
		// Restarting also moves the proxy port to the new server.
		server = RingtoneServer.start(catalogue);
		assertTrue(screen("long 1", "button positive").endsWith("\n提示：夜雨文件并不存在！"));
		assertFalse(new File(folder, "夜雨.mp3").exists());
	}

	@Test
	public void downloadWhenTheServerIsGone()
	{
		ActivityController<AldaZaRingtones> controller = open("long 1");
		// Stopping the server after the dialog opens makes the connection fail, giving result -1.
		server.stop(0);
		assertTrue(Start.screen(Start.run(Start.step(controller, "button positive")).get()).endsWith("\n提示：夜雨下载失败！"));
	}

	@Test
	public void downloadWithUnder200MbFree()
	{
		// 200*256-1 blocks of 4 KB is 204796 KB. Divided by 1024 in integer math that is 199 MB,
		// one under the limit, so the result is 4. 200*256 blocks would give exactly 200 and pass.
		Start.sdcard(200 * 256 - 1);
		assertTrue(screen("long 0", "button positive").endsWith("\n提示：对不起，剩余空间不足!"));
		assertFalse(new File(folder, "晨曦.mp3").exists());
	}

	@Test
	public void setAsRingtoneCopiesAndMakesItTheDefault() throws Exception
	{
		local("a.mp3", "tone");
		assertTrue(screen("grid 0", "long 0").endsWith("\n对话框：确定将a.mp3设置为铃声么？"));
		assertTrue(screen("grid 0", "long 0", "button positive").endsWith("\n提示：已将a.mp3设置为来电铃声"));
		// The copy goes under media/audio/ringtones on the card. The MediaStore insert must point
		// its DATA column at it and flag it as a ringtone.
		File copy = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/a.mp3");
		assertEquals("tone", Files.readString(copy.toPath()));
		ContentValues values = shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.getInsertStatements().get(0).getContentValues();
		assertEquals(copy.getAbsolutePath(), values.get(MediaStore.MediaColumns.DATA));
		assertEquals(true, values.get(MediaStore.Audio.Media.IS_RINGTONE));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
				RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void setAsRingtoneWithUnder200MbFree() throws Exception
	{
		local("a.mp3", "tone");
		// The same 199 MB case blocks the copy into the ringtone folder.
		Start.sdcard(200 * 256 - 1);
		assertTrue(screen("grid 0", "long 0", "button positive").endsWith("\n提示：对不起，剩余空间不足！"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/a.mp3").exists());
	}

	@Test
	public void setAsRingtoneOfAFileNotYetDownloaded()
	{
		ActivityController<AldaZaRingtones> controller = open("grid 0");
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("music_realname", "新.mp3");
		row.put("music_name", "新.mp3");
		// The long click gets a separate ListView whose single row names a file not on the card,
		// so confirming reaches the not-yet-downloaded branch.
		ListView shown = new ListView(controller.get());
		shown.setAdapter(new ArrayAdapter<HashMap>(controller.get(), 0, Collections.singletonList(row)));
		ListView list = controller.get().findViewById(R.id.showlist);
		list.getOnItemLongClickListener().onItemLongClick(shown, null, 0, 0);
		assertTrue(Start.screen(Start.run(Start.step(controller, "button positive")).get())
				.endsWith("\n提示：新.mp3还未下载完成，请等待......"));
	}

	@Test
	public void deleteRemovesTheFileAndReopensTheList() throws Exception
	{
		File file = local("a.mp3", "");
		// After deletion the list holds no rows and a success toast shows.
		assertEquals(GRID + "\n提示：a.mp3文件文件删除成功！", screen("grid 0", "long 0", "button neutral"));
		assertFalse(file.exists());
	}

	@Test
	public void deleteThatFails() throws Exception
	{
		File file = new File(folder, "a.mp3");
		// A folder named a.mp3 with a child in it can't be removed by File.delete. The file
		// therefore still exists and the result is -2.
		new File(file, "x").mkdirs();
		assertTrue(screen("grid 0", "long 0", "button neutral").endsWith("\n提示：a.mp3文件文件删除失败！"));
		assertTrue(file.exists());
	}
}

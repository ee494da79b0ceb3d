/*
 * 启动：在Robolectric（本应用的宿主）中启动AldaZaRingtones，连上stubs/的替身铃声服务器，打印屏幕上显示的内容。
 * 宿主的那一份：给SD卡空间，接手startService与startActivity，执行AsyncTask的后台任务，投递广播，关闭已finish的Activity。
 * mvn -q test -Dtest=Start [-Dsteps="grid 1;row 0;long 0;button positive"] [-Dringtones=铃声目录]
 * 步骤：grid N 点网格第N项，row N 点列表第N行，long N 长按第N行，button positive|neutral|negative 点对话框按钮
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.aldaza.AldaZaRingtones.AldaZaRingtones;
import com.aldaza.AldaZaRingtones.R;
import com.aldaza.AldaZaRingtones.Service.HttpDownloadeService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start
{
	/**
	 * The last toast already reported, so screen shows each toast only once.
	 */
	private static Toast toast;
	/**
	 * Holds AsyncTask work until run calls runAll, so a test can look at the screen while a task
	 * is still pending.
	 */
	private static final PausedExecutorService background = new PausedExecutorService();

	@Test
	public void start() throws Exception
	{
		// The catalogue folder comes from the ringtones property, and the steps come from the
		// steps property, separated by semicolons.
		HttpServer server = RingtoneServer.start(new File(System.getProperty("ringtones", "stubs/ringtones")));
		sdcard(1 << 20);
		ActivityController<AldaZaRingtones> controller = run(Robolectric.buildActivity(AldaZaRingtones.class).setup());
		System.out.println(screen(controller.get()));
		for (String step : System.getProperty("steps", "").split(";"))
		{
			// Blank entries from the split are skipped, such as the single one an empty steps
			// property gives.
			if (!step.trim().isEmpty())
			{
				controller = run(step(controller, step.trim()));
				System.out.println("> " + step.trim() + "\n" + screen(controller.get()));
			}
		}
		server.stop(0);
	}

	/** SD卡的剩余空间：availableBlocks块，每块4KB；AsyncTask的后台任务交给run执行 */
	static void sdcard(int availableBlocks)
	{
		// Set here so every caller that gives SD space also gets the paused executor. All three
		// counts are equal, so total, free and available space match.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), availableBlocks, availableBlocks, availableBlocks);
	}

	static ActivityController<AldaZaRingtones> step(ActivityController<AldaZaRingtones> controller, String step)
	{
		String[] words = step.split(" ");
		GridView grid = controller.get().findViewById(R.id.gridview);
		ListView list = controller.get().findViewById(R.id.showlist);
		// A button step clicks the most recent dialog. Any word other than positive or neutral
		// means the negative button.
		if (words[0].equals("button"))
		{
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			dialog.getButton(words[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE
					: words[1].equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_NEGATIVE).performClick();
			return controller;
		}
		// Every other step needs a number as its second word, or this throws.
		int n = Integer.parseInt(words[1]);
		if (words[0].equals("grid"))
		{
			// performItemClick with a null view still calls the item-click listener with position
			// and ID n.
			grid.performItemClick(null, n, n);
		} else if (words[0].equals("row"))
		{
			list.performItemClick(null, n, n);
		} else
		{
			// Any word besides grid and row is taken as a long press and sent straight to the
			// listener, with the list as parent.
			list.getOnItemLongClickListener().onItemLongClick(list, null, n, n);
		}
		return controller;
	}

	/** 宿主：投递消息与广播，执行后台任务，运行被启动的Service，打开被启动的Activity并关闭已finish的 */
	static ActivityController<AldaZaRingtones> run(ActivityController<AldaZaRingtones> controller)
	{
		while (true)
		{
			// Idling runs everything posted to the main thread, including AsyncTask result
			// callbacks.
			shadowOf(Looper.getMainLooper()).idle();
			// If any background task ran, its result has been posted to the main looper, so the
			// loop idles again before looking further.
			if (background.runAll() > 0)
			{
				continue;
			}
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null)
			{
				// Each started service runs onStartCommand, which only queues its task. The next
				// pass runs that task.
				Robolectric.buildService(HttpDownloadeService.class, service).create().startCommand(0, 1);
				continue;
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// When every queue is empty, the controller of the last started activity is returned.
			if (next == null)
			{
				return controller;
			}
			ActivityController<AldaZaRingtones> old = controller;
			// A started activity replaces the current controller. The old one is torn down only if
			// it called finish, so an activity that is still running stays alive.
			controller = Robolectric.buildActivity(AldaZaRingtones.class, next).setup();
			if (old.get().isFinishing())
			{
				old.pause().stop().destroy();
			}
		}
	}

	/** 屏幕上显示的内容：网格的分类、列表的各行与标记、对话框、播放中的铃声、新的提示 */
	static String screen(AldaZaRingtones activity)
	{
		GridView grid = activity.findViewById(R.id.gridview);
		StringBuilder sb = new StringBuilder("网格：");
		// Both adapters must be set, so this is called after run has let the catalogue load.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			sb.append(((TextView) grid.getAdapter().getView(i, null, grid)).getText()).append(' ');
		}
		ListView list = activity.findViewById(R.id.showlist);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Rows are read as maps with music_realname and isload keys.
			Map row = (Map) list.getAdapter().getItem(i);
			sb.append("\n  ").append(row.get("music_realname")).append("  ").append(row.get("isload"));
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A dismissed dialog is still the latest one, so only a showing dialog is printed.
		if (dialog != null && dialog.isShowing())
		{
			sb.append("\n对话框：").append(shadowOf(dialog).getTitle());
		}
		VideoView video = activity.findViewById(R.id.videoview);
		if (video.getVisibility() == View.VISIBLE)
		{
			sb.append("\n播放：").append(shadowOf(video).getVideoURIString());
		}
		// Comparing with the stored toast keeps an old toast from appearing again in later
		// screens.
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast)
		{
			toast = ShadowToast.getLatestToast();
			sb.append("\n提示：").append(ShadowToast.getTextOfLatestToast());
		}
		return sb.toString();
	}
}

/*
 * 替身：铃声服务器 http://ringtones.example/ 的小型可用替代（真服务器在此机器上无法访问）。
 * 在127.0.0.1的空闲端口上提供一个目录中的文件（resouces.xml 与各个 .mp3），其余路径返回404；
 * 并把本JVM的http.proxyHost/http.proxyPort指向它，应用代码中的URL保持不变。
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class RingtoneServer
{
	public static HttpServer start(final File folder) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			File file = new File(folder, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}

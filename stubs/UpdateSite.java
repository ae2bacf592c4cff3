// Stand-in for the toolkit's update site, which cannot be reached from here. It is not the real
// site: it serves the signatures of the files in one folder of this machine, so Help > Check For
// Updates and the check at start-up can be tried and tested.
//
//   java stubs/UpdateSite.java PORT FOLDER
//
// A request for .../<name>.sig is answered with the MD5 hex of the file <name> in FOLDER (what
// FileTools.calculateMD5Sum gives for it); anything else, or a file that is not there, gets 404.
// It listens on 127.0.0.1 only. Point Tools > Personal Settings at http://127.0.0.1:PORT/.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;

public class UpdateSite
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.out.println("usage: java stubs/UpdateSite.java PORT FOLDER");
			return;
		}
		final File folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange)
			{
				try
				{
					String path = exchange.getRequestURI().getPath();
					String name = path.substring(path.lastIndexOf('/') + 1);
					File file = new File(folder, name.endsWith(".sig") ? name.substring(0, name.length() - 4) : "");
					byte[] body = file.isFile() && name.endsWith(".sig") ? md5(file).getBytes("US-ASCII") : null;
					exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
					if (body != null)
					{
						OutputStream out = exchange.getResponseBody();
						out.write(body);
						out.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				exchange.close();
			}
		});
		server.start();
		System.out.println("Update site on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + folder.getAbsolutePath());
	}

	private static String md5(File file) throws Exception
	{
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			md5.update(buffer, 0, n);
		in.close();
		StringBuilder hex = new StringBuilder();
		byte[] digest = md5.digest();
		for (int i = 0; i < digest.length; i++)
			hex.append(String.format("%02x", digest[i] & 0xff));
		return hex.toString();
	}
}

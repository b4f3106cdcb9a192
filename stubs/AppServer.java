/*
 * Stand-in for the remote examples and licence server. Start it from the project folder:
 *   java stubs/AppServer.java PORT   (0 takes a free port; the first line it prints is its base URL)
 * On loopback under /support/ it serves the examples of stubs/catalog.txt (sexamples/getindex.php,
 * sexamples/get_macro.php; a pro example's text is empty, nobody holds a licence here) and
 * info.php, a licence server that always refuses.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {

	static final Path DIR = Paths.get("stubs");
	// the key that the client's Security2 encrypts its requests with
	static final String KEY = "1234567891234567";

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/support/sexamples/getindex.php", ex -> {
			StringBuilder sb = new StringBuilder("# dir|pro|hash|version|time|author|name|size|description\n");
			for (String[] e : catalog()) {
				Path f = DIR.resolve("examples").resolve(e[0]);
				sb.append(String.join("|", e[1], e[2], hash(e[0]), e[3], "" + Files.getLastModifiedTime(f).toMillis() / 1000,
						e[4], e[0], "" + Files.size(f), e[5])).append("\n");
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
				gz.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			}
			send(ex, bytes.toByteArray());
		});
		server.createContext("/support/sexamples/get_macro.php", ex -> {
			String hash = decrypt(ex).split("/")[1]; // user/hash/version/hardaddress
			byte[] body = new byte[0];
			for (String[] e : catalog())
				if (hash(e[0]).equals(hash) && e[2].equals("0"))
					body = Files.readAllBytes(DIR.resolve("examples").resolve(e[0]));
			send(ex, body);
		});
		server.createContext("/support/info.php", ex -> {
			decrypt(ex);
			send(ex, "0|No licence is held here|1.0|0\n".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		System.out.println("http://localhost:" + server.getAddress().getPort() + "/support/");
	}

	/** file|dir|pro|version|author|description */
	static List<String[]> catalog() throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(DIR.resolve("catalog.txt")))
			if (!line.startsWith("#")) out.add(line.split("\\|"));
		return out;
	}

	static String hash(String file) {
		return Integer.toString(file.hashCode() & 0x7fffffff);
	}

	/** Undoes the Base64-URL and AES steps of the request's parameter a. */
	static String decrypt(HttpExchange ex) throws IOException {
		String a = ex.getRequestURI().getQuery().substring(2);
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			String mess = new String(cipher.doFinal(Base64.getDecoder().decode(Base64.getUrlDecoder().decode(a))), StandardCharsets.UTF_8);
			System.out.println(ex.getRequestURI().getPath() + " " + mess);
			return mess;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}

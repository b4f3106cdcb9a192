/*
 * Exercises Global's index, macro and unzip calls against the local server started by StubServer.
 * The server-kill test is ordered last because it leaves the server down for the whole class.
 */
package oblelin.sexam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import oblelin.StubServer;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GlobalTest {

	@BeforeAll
	static void startServer() throws Exception {
		StubServer.start();
		// init runs after StubServer.start has set the sexam.server property.
		Global.init();
	}

	@Test
	void indexListsTheExamplesWithTheirFieldsAndTypes() {
		ArrayList<PJP> index = Global.readWebIndex();
		assertEquals(3, index.size());
		PJP p = index.get(1);
		assertEquals("histograms|Histogram.java|A. Lee|1.2|Fills a histogram",
				p.getDir() + "|" + p.getName() + "|" + p.getAuthor() + "|" + p.getVersion() + "|" + p.getDesc());
		// The three types 1, 2 and 3, joined as text, give "123".
		assertEquals("123", "" + index.get(0).getType() + p.getType() + index.get(2).getType());
	}

	@Test
	void macroGivesTheWholeTextOfTheChosenExample() throws Exception {
		PJP p = Global.readWebIndex().get(1);
		// The whole file is compared, so any change to the example text on either side breaks this
		// test.
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/examples/Histogram.java"))), Global.readMacro(p.getHash()));
	}

	@Test
	void unzipLandsEveryFileUnderCurrPath(@TempDir Path dir) throws Exception {
		Path zip = dir.resolve("ex.zip");
		// The archive has no directory entries, so unzipping must create sub itself.
		try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("a.txt"));
			z.write("top".getBytes());
			z.putNextEntry(new ZipEntry("sub/b.txt"));
			z.write("nested".getBytes());
		}
		Global.currPath = dir.resolve("out").toString();
		Global.UnzipPJPfile(zip.toFile());
		Path b = dir.resolve("out/sub/b.txt");
		// UnzipPJPfile may return before the files are written. The test polls up to 100 times at
		// 100 ms, about 10 s, until b exists with the 6 bytes of "nested".
		for (int i = 0; i < 100 && !(Files.exists(b) && Files.size(b) == 6); i++) Thread.sleep(100);
		assertEquals("top", new String(Files.readAllBytes(dir.resolve("out/a.txt"))));
		assertEquals("nested", new String(Files.readAllBytes(b)));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void withoutServerTheIndexIsEmptyAndTheUserIsTold() throws Exception {
		StubServer.server.destroy();
		// waitFor makes sure the process is gone before the index is requested.
		StubServer.server.waitFor();
		assertTrue(Global.readWebIndex().isEmpty());
		assertFalse(Global.yesNetwork);
		// The message dialog was closed and recorded by StubServer's answering thread.
		assertTrue(StubServer.dialogs.contains("Message: No network connection?"));
	}
}

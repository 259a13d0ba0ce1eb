/*
 * Runs the two command-line tools on small inputs in a temporary folder. OrderParser runs in a
 * separate JVM whose working folder is that temp folder, since it writes its lists there.
 * SVGBackFill runs in this JVM with System.in and System.out replaced, so scripted replies drive
 * its prompts and its console output can be inspected.
 */
package com.obvibex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The two command-line tools, run through their main methods on small inputs. */
class UtilCommandLineTest
{
	@TempDir
	Path dir;

	/** OrderParser writes its lists into the working folder, so it runs in its own process there. */
	private int runOrderParser(String folder) throws Exception
	{
		// The child's classpath is only the location OrderParser was loaded from, so the tool runs
		// without the test libraries.
		String classes = new File(OrderParser.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		return new ProcessBuilder(java, "-cp", classes, OrderParser.class.getName(), folder, "list.tsv")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("log").toFile()).start().waitFor();
	}

	@Test
	void orderParserSplitsOrdersByProduct() throws Exception
	{
		Path orders = Files.createDirectory(dir.resolve("orders"));
		// Six filler columns follow the name, so the email sits at column index 10 and the product
		// at index 11.
		String rest = "\tx\tx\tx\tx\tx\tx\t";
		Files.writeString(orders.resolve("jan.txt"),
				"1\td\tpaid\t\"Ann Lee Smith\"" + rest + "\"ann@example.org\"\tHexographer\n"
				// a blank line is passed over, and an empty column still counts as one
				+ "\n"
				+ "2\td\tpaid\tBob" + rest + "bob@example.org\tcoat design\n"
				+ "3\t\tpaid\tCy Young" + rest + "cy@example.org\tDungeonographer\n"
				+ "4\td\tpaid\tDee Fox" + rest + "dee@example.org\tbundle offer\n"
				+ "5\td\tpaid\tEd Gray" + rest + "ed@example.org\tT-shirt\n");
		// This file does not end in .txt, and the run is still expected to exit with 0.
		Files.writeString(orders.resolve("notes.csv"), "not an order export");

		assertEquals(0, runOrderParser("orders"));

		// Quotes are dropped and a name is split at its first space, so a one-word name leaves the
		// first field empty. The hex editor and bundle orders go to hex-list, the coat design to
		// coa-list, the dungeon editor to dun-list, and the T-shirt to none.
		assertEquals(List.of("ann@example.org\tAnn\tLee Smith", "dee@example.org\tDee\tFox"), Files.readAllLines(dir.resolve("hex-list.tsv")));
		assertEquals(List.of("bob@example.org\t\tBob"), Files.readAllLines(dir.resolve("coa-list.tsv")));
		assertEquals(List.of("cy@example.org\tCy\tYoung"), Files.readAllLines(dir.resolve("dun-list.tsv")));
	}

	private String runSVGBackFill(String answers, String... args) throws Exception
	{
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(answers.getBytes()));
		System.setOut(new PrintStream(console, true));
		try
		{
			SVGBackFill.main(args);
		}
		finally
		{
			// Restored in finally, so a failing main does not leave later tests reading and
			// writing the swapped streams.
			System.setIn(in);
			System.setOut(out);
		}
		return console.toString();
	}

	private Path svgFolder() throws Exception
	{
		Path in = Files.createDirectory(dir.resolve("in"));
		// The two paths have stroke widths 2 and 4, which the tests expect to become 10 and 16.
		String svg = "<svg>\n<g id=\"layer1\">\n<path style=\"stroke:#000000;stroke-width:2;\"/>\n"
				+ "<path style=\"stroke:#ff0000;stroke-width:4;\"/>\n</g>\n</svg>\n";
		Files.writeString(in.resolve("a.svg"), svg);
		Files.writeString(in.resolve("b.svg"), svg);
		Files.writeString(in.resolve("c.txt"), "no svg");
		Files.createDirectory(dir.resolve("out"));
		return in;
	}

	@Test
	void svgBackFillRestylesEachFileAfterYes() throws Exception
	{
		Path in = svgFolder();

		runSVGBackFill("y\nY\n", in.toString(), dir.resolve("out").toString(), ".svg");

		for (String name : new String[] {"a.svg", "b.svg"})
		{
			String text = Files.readString(dir.resolve("out").resolve(name));
			assertTrue(text.contains("id=\"layer1\">\n<rect style=\"fill:#4069b2;;stroke:none"), text);
			assertTrue(text.contains("stroke:#4069b2;;stroke-width:10;"), text);
			assertTrue(text.contains("stroke:#ff0000;stroke-width:16;"), text);
		}
		assertFalse(Files.exists(dir.resolve("out").resolve("c.txt")));
	}

	@Test
	void svgBackFillSavesNothingForAnotherReply() throws Exception
	{
		Path in = svgFolder();

		String console = runSVGBackFill("n\nyes\n", in.toString(), dir.resolve("out").toString(), ".svg");

		// Counting the pieces split on "Save as" gives one prompt per SVG file, and neither "n"
		// nor "yes" led to a write.
		assertEquals(2, console.split("Save as").length - 1);
		assertEquals(0, dir.resolve("out").toFile().list().length);
	}
}

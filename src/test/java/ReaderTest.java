/*
 * Tests Reader end to end: before each test the files of stubs/map are copied into a temporary
 * folder, run() launches Reader in a child JVM on the copied archive, script, w3u and wts paths,
 * and the assertions read the rewritten script, the exit code and the captured console text.
 * export() inserts options into the example's directive, writeW3u() builds binary unit files by
 * hand, and one test calls MarkedInputStream and Reader.readBytes in-process. exitCode and output
 * are written by each run() and hold that run's values only until the next run.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Reader as a user does, in a JVM of its own (its state is static), from the project's root on
 * a copy of stubs/map, and reads the script and the archive folder afterwards.
 */
public class ReaderTest {
	/**
	 * The rule gives each test a fresh folder that is deleted afterwards, so tests can overwrite
	 * map files without touching stubs/map or each other.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File map;
	/**
	 * Exit status of the last run; output holds its merged standard output and error.
	 */
	private int exitCode;
	private String output;

	@Before
	public void copyMap() throws Exception {
		map = tmp.getRoot();
		// listFiles returns null when stubs/map is missing, so the tests need the project's root
		// as working directory.
		for (File fi : new File("stubs/map").listFiles()) {
			Files.copy(fi.toPath(), new File(map, fi.getName()).toPath());
		}
	}

	private File file(String name) {
		return new File(map, name);
	}

	private String read(File fi) throws Exception {
		// ISO-8859-1 maps each byte to one char, so bytes are compared unchanged whatever their
		// encoding; folding CRLF lets assertions use \n whether the file has CRLF or LF.
		return new String(Files.readAllBytes(fi.toPath()), StandardCharsets.ISO_8859_1).replace("\r\n", "\n");
	}

	private void write(File fi, String text) throws Exception {
		// The same one-to-one mapping turns each char below 256 into exactly one byte, which is
		// how the tests below write raw bytes such as 0xEF or 0x82.
		Files.write(fi.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	private String run() throws Exception {
		return run("ISO-8859-1");
	}

	/**
	 * Runs the program on the copied map, headless, with the given single-byte default charset, and
	 * returns the script afterwards.
	 */
	private String run(String charset) throws Exception {
		// The child runs with this JVM's java executable and class path, so it sees the same
		// compiled Reader.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-Dfile.encoding=" + charset,
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "Reader", "stubs", file("war3map.w3x").getPath(),
				file("war3map.j").getPath(), file("war3map.w3u").getPath(), file("war3map.wts").getPath());
		pb.redirectErrorStream(true);
		// Output goes to a file rather than a pipe, so a filled pipe buffer can never stall the
		// child while waitFor waits.
		pb.redirectOutput(file("output.txt"));
		Process p = pb.start();
		// On timeout the child is killed and fail throws, so exitValue is only reached once the
		// process has ended.
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail("the program ran for over a minute");
		}
		exitCode = p.exitValue();
		output = read(file("output.txt"));
		return read(file("war3map.j"));
	}

	/**
	 * Runs the example script with the given options put before its fields=.
	 */
	private String export(String options) throws Exception {
		// Every occurrence of "loadunitdata fields=" in the example gets the options, not only the
		// first.
		write(file("war3map.j"), read(new File("stubs/map/war3map.j")).replace("loadunitdata fields=", "loadunitdata " + options + " fields="));
		String out = run();
		// Passing output as the message shows the program's console text when the exit code is not
		// 0.
		assertEquals(output, 0, exitCode);
		return out;
	}

	/**
	 * A w3u file with no standard objects and one custom object of parent hfoo per ID, each with a
	 * string unam when names are given, else with no modification.
	 */
	private void writeW3u(String[] ids, String[] names) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Layout written: the int 2, a zero count of standard objects, the custom count, then per
		// object the parent and ID bytes, a modification count, the optional unam modification and
		// a trailing four-byte zero.
		putInt(b, 2);
		putInt(b, 0);
		putInt(b, ids.length);
		for (int i = 0; i < ids.length; i++) {
			b.write(("hfoo" + ids[i]).getBytes(StandardCharsets.ISO_8859_1));
			putInt(b, names == null ? 0 : 1);
			if (names != null) {
				b.write("unam".getBytes(StandardCharsets.ISO_8859_1));
				putInt(b, 3);
				b.write((names[i] + "\0").getBytes(StandardCharsets.ISO_8859_1));
			}
			putInt(b, 0);
		}
		Files.write(file("war3map.w3u").toPath(), b.toByteArray());
	}

	private static void putInt(ByteArrayOutputStream b, int v) {
		for (int i = 0; i < 4; i++) {
			// write(int) keeps only the low 8 bits, giving little-endian order: 3340 = 0x0D0C is
			// written as 0C 0D 00 00.
			b.write(v >> (i * 8));
		}
	}

	private static int count(String text, String part) {
		// Limit -1 keeps trailing empty pieces, so pieces minus one is the count of
		// non-overlapping matches: "a,b," split on "," gives 3 pieces, hence 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void exportsUnitDataAfterEndglobals() throws Exception {
		String out = export("");
		// The unchanged globals block comes first and the library is inserted straight after
		// endglobals.
		assertTrue(out.startsWith("globals\ninteger udg_count = 0\nendglobals\nlibrary ExportedUnitData initializer InitExportedUnitData\n"));
		assertFalse(out.contains("loadunitdata"));
		assertTrue(out.contains("function GetUnitTypeHitPointsMaximum takes integer id returns integer\nreturn LoadInteger(info,id,0)\nendfunction\n"));
		assertTrue(out.contains("function GetUnitTypeCollisionSize takes integer id returns real\nreturn LoadReal(info,id,2)\n"));
		// The map's own values: integer, string from the wts file, real and boolean.
		assertTrue(out.contains("call SaveInteger(info,'hfoo',0,500)\n"));
		assertTrue(out.contains("call SaveStr(info,'hfoo',1,\"Captain\")\n"));
		assertTrue(out.contains("call SaveStr(info,'h000',1,\"Heavy Gunner\")\n"));
		assertTrue(out.contains("call SaveReal(info,'h000',2,40.5)\n"));
		assertTrue(out.contains("call SaveBoolean(info,'h000',3,true)\n"));
		assertTrue(out.contains("call SaveStr(info,'h000',5,\"units\\\\custom\\\\Gunner\")\n"));
		// The parent type's defaults: from the SLK tables, the profile split at its comma, or none.
		assertTrue(out.contains("call SaveInteger(info,'h000',0,535)\n"));
		assertTrue(out.contains("call SaveBoolean(info,'hfoo',3,false)\n"));
		assertTrue(out.contains("call SaveStr(info,'h000',4,\"human\")\n"));
		assertTrue(out.contains("call SaveStr(info,'h000',6,\"Abilities\\\\Weapons\\\\Bullet.mdl\")\n"));
		assertTrue(out.contains("call SaveStr(info,'h000',7,\"Abilities\\\\Weapons\\\\Tracer.mdl\")\n"));
		assertTrue(out.contains("call SaveStr(info,'hfoo',6,\"\")\n"));
		// Sixteen matches fit two objects, hfoo and h000, each saving indices 0 through 7.
		assertEquals(16, count(out, "call Save"));
		assertTrue(out.contains("call ExecuteFunc(SCOPE_PRIVATE+\"Init0\")\nendfunction\nendlibrary\n"));
	}

	@Test
	public void addsStandardUnits() throws Exception {
		String all = export("-defaults");
		assertTrue(all.contains("call SaveInteger(info,'hpea',0,220)\n"));
		assertTrue(all.contains("call SaveInteger(info,'ogru',0,700)\ncall SaveStr(info,'ogru',1,\"Grunt\")\n"));
		// The profile encloses this name in quotes.
		assertTrue(all.contains("call SaveStr(info,'ohun',1,\"Troll Headhunter\")\n"));
		// The standard hfoo is saved once even though the map also modifies it.
		assertEquals(1, count(all, "'hfoo',0,"));
		assertFalse(all.contains("'hrif'"));
		String human = export("-defaults races=human");
		assertTrue(human.contains("call SaveStr(info,'hpea',1,\"Peasant\")\n"));
		assertFalse(human.contains("'ogru'"));
		String named = export("rawcodes=ogru");
		assertTrue(named.contains("call SaveInteger(info,'ogru',0,700)\n"));
		assertFalse(named.contains("'hpea'"));
	}

	@Test
	public void noInitLeavesOutTheInitializer() throws Exception {
		String out = export("-noinit");
		// With -noinit the library line carries no initializer clause.
		assertTrue(out.contains("endglobals\nlibrary ExportedUnitData\nglobals\n"));
		assertTrue(out.contains("constant boolean UNIT_DATA_NOINIT = true\n"));
	}

	@Test
	public void librariesRequireTheExport() throws Exception {
		// A, B and D lack ExportedUnitData and get it added; C already lists it and stays as
		// written; D and E show the clause placed before the brace.
		write(file("war3map.j"), "globals\nendglobals\n//! loadunitdata fields=uhpm\nlibrary A\nlibrary B requires A\nlibrary C uses A, ExportedUnitData\n"
				+ "library D needs A {\nlibrary E {\n");
		String out = run();
		assertTrue(out.endsWith("endlibrary\nlibrary A requires ExportedUnitData\nlibrary B requires A,ExportedUnitData\n"
				+ "library C uses A, ExportedUnitData\nlibrary D needs A,ExportedUnitData{\nlibrary E requires ExportedUnitData{\n"));
	}

	@Test
	public void scriptWithoutDirectiveIsLeftAlone() throws Exception {
		// Turning the directive into a plain comment must leave the script byte-identical and
		// create no archive.
		String before = read(file("war3map.j")).replace("//! loadunitdata", "// loadunitdata");
		write(file("war3map.j"), before);
		assertEquals(before, run());
		assertEquals(output, 0, exitCode);
		assertFalse(file("war3map.w3x").exists());
	}

	@Test
	public void putsTheScriptIntoTheArchive() throws Exception {
		String out = export("");
		assertTrue(out.contains("library ExportedUnitData"));
		// The archive path is a folder in this test, and the script inside it must match the
		// rewritten one.
		assertEquals(out, read(new File(file("war3map.w3x"), "war3map.j")));
	}

	@Test
	public void reportsErrorsInTheDialog() throws Exception {
		// Without the wts file the run fails; headless, the error dialog throws HeadlessException,
		// so the failure shows in the output with a non-zero exit.
		file("war3map.wts").delete();
		run();
		assertNotEquals(0, exitCode);
		assertTrue(output, output.contains("java.awt.HeadlessException"));
		assertTrue(output, output.contains("JOptionPane.showMessageDialog"));
	}

	@Test
	public void readBytesFoldsCrLfAndKeepsTheByteAfterALoneCr() throws Exception {
		// Trace: the first read of 4 gives a, CRLF folded to \n, b, then a lone CR whose following
		// c is handed back; the read of 2 gives c and d; the read of 1 takes the CR, handing back
		// e, which skip(1) consumes, so read returns f.
		File fi = file("bytes");
		Files.write(fi.toPath(), new byte[] { 'a', '\r', '\n', 'b', '\r', 'c', 'd', '\r', 'e', 'f' });
		MarkedInputStream fis = new MarkedInputStream(fi);
		byte[] bytes = new byte[4];
		Reader.readBytes(fis, bytes);
		assertArrayEquals(new byte[] { 'a', '\n', 'b', '\r' }, bytes);
		bytes = new byte[2];
		Reader.readBytes(fis, bytes);
		assertArrayEquals(new byte[] { 'c', 'd' }, bytes);
		bytes = new byte[1];
		Reader.readBytes(fis, bytes);
		fis.skip(1);
		assertEquals('f', fis.read());
		fis.close();
	}

	@Test
	public void mapStringsKeepTheirLinesQuotesAndBytes() throws Exception {
		// The strings file starts with the UTF-8 byte order mark, puts a comment line before one
		// brace and has IDs of one to four digits.
		write(file("war3map.wts"), "\u00ef\u00bb\u00bfSTRING 7\r\n{\r\nFirst line\r\nSecond line\r\n}\r\n\r\nSTRING 42\r\n// comment\r\n{\r\nForty-two\r\n}\r\n\r\nSTRING 1234\r\n{\r\nLong\r\n}\r\n");
		// The last name holds the euro sign in quotes, in UTF-8 with one char per byte here; its byte
		// 0x82 is a low quote in windows-1252.
		writeW3u(new String[] { "x007", "x042", "x234", "xutf" }, new String[] { "TRIGSTR_007", "TRIGSTR_042", "TRIGSTR_1234", "Say \"\u00e2\u0082\u00ac\"" });
		write(file("war3map.j"), "globals\nendglobals\n//! loadunitdata fields=unam\n");
		String out = run("windows-1252");
		// TRIGSTR_007 finds STRING 7, so leading zeros are ignored, and the two lines stay joined
		// by \n inside one literal.
		assertTrue(out.contains("call SaveStr(info,'x007',0,\"First line\nSecond line\")\n"));
		assertTrue(out.contains("call SaveStr(info,'x042',0,\"Forty-two\")\n"));
		assertTrue(out.contains("call SaveStr(info,'x234',0,\"Long\")\n"));
		// The name's bytes come out unchanged under a windows-1252 default charset, with its
		// quotes escaped by backslashes.
		assertTrue(out.contains("call SaveStr(info,'xutf',0,\"Say \\\"\u00e2\u0082\u00ac\\\"\")\n"));
	}

	@Test
	public void tableDefaultsReadPlaceholdersAndQuotes() throws Exception {
		write(file("war3map.j"), "globals\nendglobals\n//! loadunitdata rawcodes=ohun fields=uhpm,upra,umdl,ucol,ua1m,ua2m\n");
		String out = run();
		assertTrue(out.contains("call SaveInteger(info,'ohun',0,0)\n"));
		// An empty default yields a save with nothing after the last comma.
		assertTrue(out.contains("call SaveStr(info,'ohun',1,)\n"));
		assertTrue(out.contains("call SaveStr(info,'ohun',2,\"units\\\\orc\\\\HeadHunter\\\\HeadHunter\")\n"));
		assertTrue(out.contains("call SaveReal(info,'ohun',3,16)\n"));
		// A profile value without a comma goes whole to the first field.
		assertTrue(out.contains("call SaveStr(info,'ohun',4,\"Abilities\\\\Weapons\\\\Axe.mdl\")\ncall SaveStr(info,'ohun',5,\"\")\n"));
	}

	@Test
	public void fieldsKeepTheirFirstNumberAndUnknownOnesAreDropped() throws Exception {
		// Expected numbers follow first appearance across both directives: uhpm 0, unam 2 and ucol
		// 3, while uabi yields no getter and no saves.
		write(file("war3map.j"), "globals\nendglobals\n//! loadunitdata fields=uhpm,uabi,unam,uhpm\n//! loadunitdata fields=unam,ucol\n");
		String out = run();
		assertTrue(out.contains("library ExportedUnitData initializer InitExportedUnitData\nglobals\n"));
		assertTrue(out.contains("function GetUnitTypeHitPointsMaximum takes integer id returns integer\nreturn LoadInteger(info,id,0)\n"));
		assertTrue(out.contains("function GetUnitTypeName takes integer id returns string\nreturn LoadStr(info,id,2)\n"));
		assertTrue(out.contains("function GetUnitTypeCollisionSize takes integer id returns real\nreturn LoadReal(info,id,3)\n"));
		assertFalse(out.contains("Abilities"));
		// Six saves are two objects times the three kept fields.
		assertEquals(6, count(out, "call Save"));
	}

	@Test
	public void initFunctionsSplitEvery10000Saves() throws Exception {
		// 3340 custom objects times three fields give 10020 saves, 20 past the first function's
		// limit.
		String[] ids = new String[3340];
		for (int i = 0; i < ids.length; i++) {
			// Base-26 ID from the index: i = 27 gives a, b, b, so "uabb"; i / 676 stays at most 4,
			// so the first letter runs a to e.
			ids[i] = "u" + (char) ('a' + i / 676) + (char) ('a' + i / 26 % 26) + (char) ('a' + i % 26);
		}
		writeW3u(ids, null);
		write(file("war3map.j"), "globals\nendglobals\n//! loadunitdata fields=uhpm,unam,ucol\n");
		String out = run();
		String init0 = out.substring(out.indexOf("private function Init0"), out.indexOf("private function Init1"));
		assertEquals(10000, count(init0, "call Save"));
		assertEquals(20, count(out.substring(out.indexOf("private function Init1")), "call Save"));
		assertFalse(out.contains("Init2"));
		// The init functions are executed from the highest number down to Init0.
		assertTrue(out.contains("call ExecuteFunc(SCOPE_PRIVATE+\"Init1\")\ncall ExecuteFunc(SCOPE_PRIVATE+\"Init0\")\n"));
	}
}

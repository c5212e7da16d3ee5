/*
 * Rewrites a script so that it carries a generated library of unit data. main scans the script for
 * a loadunitdata directive and for library headers. doWork decodes the map's binary unit
 * modification file and fills the gaps from the tool's SLK and profile tables. The result is
 * written back into the script, which is then handed to the native addFileToMPQ with the archive
 * path. All parsing state lives in static tables shared by the methods, so calls must follow
 * doWork's order: field names, trigger strings and metadata, the binary file, default units, then
 * the SLK and profile tables. Each requested field becomes a getter function plus a run of
 * hashtable Save calls, split across Init functions of at most 10000 calls.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JOptionPane;

public class Reader {
	private static String fileSeparator = System.getProperty("file.separator");
	private static String lineSeparator = System.getProperty("line.separator");
	/**
	 * Table names read from the metadata's table column, each stored once, in first-seen order;
	 * doWork loads each one, treating the name Profile as the profile directory rather than an
	 * .slk file.
	 */
	private static ArrayList<String> SLKS = new ArrayList<String>();
	/**
	 * Requested field codes in directive order; codes still in INVALID after loadMetaData are
	 * removed before any output is built.
	 */
	private static ArrayList<String> WANTS = new ArrayList<String>();
	/**
	 * Requested codes not yet matched by a metadata row whose code is also a FIELDNAMES key;
	 * loadMetaData removes each code it matches.
	 */
	private static ArrayList<String> INVALID = new ArrayList<String>();
	/**
	 * Values are one of integer, boolean, real or string, the script type names pasted directly
	 * into generated signatures.
	 */
	private static Hashtable<String, String> FIELDTYPES = new Hashtable<String, String>();// raw code to unit field type
	/**
	 * Field code to the suffix of the generated GetUnitType function; loadMetaData ignores
	 * metadata rows whose code is not a key here.
	 */
	private static Hashtable<String, String> FIELDNAMES = new Hashtable<String, String>();
	/**
	 * Keys are TRIGSTR_ followed by at least three digits, matching the references found in string
	 * values of the binary file.
	 */
	private static Hashtable<String, String> TRIGSTRS = new Hashtable<String, String>();
	/**
	 * Keys have the form F:<table>:<column name>, with :1 appended when the metadata index is 1;
	 * values are field codes.
	 */
	private static Hashtable<String, String> METADATA = new Hashtable<String, String>();
	/**
	 * Used as a set of unit ids, with values always true: own and base ids from the binary file
	 * plus ids added by loadDefaultUnits. It gates which SLK rows and profile sections are kept.
	 */
	private static Hashtable<String, Boolean> UNITS = new Hashtable<String, Boolean>();
	/**
	 * Key <unit id>:<field code>; the value is text ready to paste into the script as an argument,
	 * used when a unit has no value of its own.
	 */
	private static Hashtable<String, String> FIELDDEFAULTINFO = new Hashtable<String, String>();
	/**
	 * Requested code to the decimal child key used in the hashtable, numbered from 0 in
	 * first-request order.
	 */
	private static Hashtable<String, String> FIELDNUMS = new Hashtable<String, String>();
	/**
	 * Ids from the rawcodes= option; loadDefaultUnits adds these units even when defaults are off.
	 */
	private static Hashtable<String, Boolean> IDSTOLOAD = new Hashtable<String, Boolean>();
	/**
	 * Race names from the races= option, compared with column-4 cells of UnitData.slk.
	 */
	private static Hashtable<String, Boolean> RACESTOLOAD = new Hashtable<String, Boolean>();
	/**
	 * Tool directory from the first argument; data files are read from its data subdirectory and
	 * the native library is loaded from it.
	 */
	private static String path;

	/**
	 * The body is bound only when main loads ODE.dll with System.load; a call before that throws
	 * UnsatisfiedLinkError.
	 */
	public static native void addFileToMPQ(String mpq, String fileName);

	/**
	 * Builds TRIGSTRS from the map's trigger string file: blocks of a STRING <n> line, a { line,
	 * one or more text lines and a } line.
	 */
	public static void loadTRIGSTRS(String wts) throws IOException {
		File fi = new File(wts);
		FileReader fr = new FileReader(fi);
		BufferedReader br = new BufferedReader(fr);
		br.skip(3);// byte order mark
		byte status = 0;// 0 = looking for STRING, 1 = looking for {, 2 = first data line, 3 = further data lines until }
		int id = 0;
		String data = null;
		while (br.ready()) {
			String line = br.readLine();
			// While status is 0, lines outside a block, such as comments between blocks, are
			// ignored.
			if (status == 0) {
				if (line.startsWith("STRING ")) {
					// Everything after STRING and the space must parse as an integer, or
					// NumberFormatException ends the load.
					id = Integer.parseInt(line.substring(7));
					status++;
				}
				continue;
			}
			if (status == 1) {
				if (line.equals("{"))
					status++;
				continue;
			}
			if (line.equals("}")) {
				// The id is left-padded to three digits, so 7 gives TRIGSTR_007, 42 gives
				// TRIGSTR_042, and 1234 stays TRIGSTR_1234.
				TRIGSTRS.put("TRIGSTR_" + (id < 10 ? "0" : "") + (id < 100 ? "0" : "") + id, data);
				status = 0;
				continue;
			}
			if (status == 2) {
				data = line;
				status++;
				continue;
			}
			// Text lines after the first are joined with the platform line separator, so a
			// two-line string keeps its break.
			data += lineSeparator + line;
		}
		fr.close();
		br.close();
	}

	/**
	 * Reads UnitMetaData.slk to learn, for each field code named in FIELDNAMES, which table and
	 * column hold its default and which script type it has.
	 */
	public static void loadMetaData() throws IOException {
		File fi = new File(path + fileSeparator + "data" + fileSeparator + "UnitMetaData.slk");
		FileReader fr = new FileReader(fi);
		BufferedReader br = new BufferedReader(fr);
		String line, name, SLK;
		int index;
		while (br.ready()) {
			line = br.readLine();
			// A line starting with E is the end record of the SYLK file.
			if (line.startsWith("E"))
				break;
			// The code between K" and the closing quote of a column-1 cell is the field code; the
			// cells after it are read line by line in a fixed order.
			if (line.startsWith("C;X1;")) {
				String fieldID = line.substring(line.indexOf("K") + 2, line.length() - 1);
				if (!FIELDNAMES.containsKey(fieldID))
					continue;
				// A match confirms the request; codes never matched stay in INVALID, and doWork
				// drops them from WANTS.
				INVALID.remove(fieldID);
				line = br.readLine();
				// The next three lines are taken as the column name, table name and index cells,
				// each cut by a fixed prefix: 7 characters plus the closing quote for quoted text,
				// 6 characters for the unquoted index.
				name = line.substring(7, line.length() - 1);
				line = br.readLine();
				SLK = line.substring(7, line.length() - 1);
				line = br.readLine();
				index = Integer.parseInt(line.substring(6, line.length()));
				// Index 1 marks the second value of a comma-separated profile entry, which
				// loadProfile looks up with the :1 suffix; every other index shares the plain key.
				if (index == 1)
					METADATA.put("F:" + SLK + ":" + name + ":1", fieldID);
				else
					METADATA.put("F:" + SLK + ":" + name, fieldID);
				if (!SLKS.contains(SLK))
					SLKS.add(SLK);
				// Three cells are skipped so that the fourth read lands on the type cell.
				br.readLine();
				br.readLine();
				br.readLine();
				line = br.readLine();
				String type = line.substring(7, line.length() - 1);
				// Types ending in real, such as unreal, map to real; any type not recognised
				// becomes string, so its defaults are pasted as text.
				if (type.equals("int") || type.equals("teamColor")) {
					FIELDTYPES.put(fieldID, "integer");
				} else if (type.equals("bool")) {
					FIELDTYPES.put(fieldID, "boolean");
				} else if (type.endsWith("real")) {
					FIELDTYPES.put(fieldID, "real");
				} else {
					FIELDTYPES.put(fieldID, "string");
				}
			}
		}
		fr.close();
		br.close();
	}

	/**
	 * Parses one SYLK table into a grid and stores default values for the columns that metadata
	 * maps to field codes, keyed by the id in column 0 of each row.
	 */
	public static void loadSLK(String SLKNAME, boolean loadDefaults) throws IOException {
		File fi = new File(path + fileSeparator + "data" + fileSeparator + SLKNAME + ".slk");
		FileReader fr = new FileReader(fi);
		BufferedReader br = new BufferedReader(fr);
		String line;
		int Ymax, Xmax, x, y;
		line = br.readLine();
		// The B record gives the grid size: B;X20;Y300;D0 gives Xmax 20 and Ymax 300, so every
		// cell must lie inside those bounds.
		while (!line.startsWith("B")) {
			line = br.readLine();
		}
		line = line.substring(3);
		Xmax = Integer.parseInt(line.substring(0, line.indexOf(';')));
		line = line.substring(line.indexOf(';') + 2);
		Ymax = Integer.parseInt(line.substring(0, line.indexOf(';')));
		String[][] Table = new String[Ymax][Xmax];
		line = br.readLine();
		x = 0;
		y = 0;
		// Cell records are C;X<col>;Y<row>;K<value>, 1-based; when the Y part is missing the cell
		// is on the previous cell's row, which is why y carries over between iterations.
		while (!line.equals("E")) {
			if (line.startsWith("C")) {
				line = line.substring(3);
				x = Integer.parseInt(line.substring(0, line.indexOf(';'))) - 1;
				line = line.substring(line.indexOf(';') + 1);
				if (line.startsWith("Y")) {
					y = Integer.parseInt(line.substring(1, line.indexOf(';'))) - 1;
					line = line.substring(line.indexOf(';') + 1);
				}
				if (line.startsWith("K")) {
					line = line.substring(1);
					if (line.startsWith("\"")) {
						// Quoted values keep their quotes and get their backslashes doubled, so
						// they can be pasted as script string literals; header cells in row 0 and
						// column 0 lose their quotes instead, because they serve as lookup keys.
						Table[y][x] = line.replace("\\", "\\\\");
						if (y == 0 || x == 0) {
							Table[y][x] = line.substring(1, line.length() - 1);
						}
					} else {
						Table[y][x] = line;
					}
					// Placeholder cells become neutral values: "-", " - " and #VALUE! become 0,
					// and "_" becomes an empty string.
					if (Table[y][x].equals("\"-\"")) {
						Table[y][x] = "0";
					}
					if (Table[y][x].equals("\" - \"")) {
						Table[y][x] = "0";
					}
					if (Table[y][x].equals("#VALUE!")) {
						Table[y][x] = "0";
					}
					if (Table[y][x].equals("\"_\"")) {
						Table[y][x] = "";
					}
				}
			}
			line = br.readLine();
		}
		String val;
		String[] LoadVals = new String[Xmax];
		// LoadVals[i] holds the field code for column i, or null when that header has no metadata
		// entry under this table; column 0 is skipped because it holds the ids.
		for (int i = 1; i < Xmax; i++) {
			val = METADATA.get("F:" + SLKNAME + ":" + (Table[0][i] != null ? Table[0][i] : ""));
			if (val != null) {
				LoadVals[i] = val;
			}
		}
		boolean validated = false;
		// Row 0 is the header row; each row's column 0 decides whether its values are kept, and
		// without loadDefaults only units already in UNITS are stored.
		for (int i = 1; i < Ymax; i++) {
			for (int j = 0; j < Xmax; j++) {
				if (j == 0) {
					validated = UNITS.containsKey(Table[i][j]);
				} else {
					if (!loadDefaults && !validated) {
						continue;
					}
					if (LoadVals[j] != null && Table[i][j] != null) {
						// A later table or the profile can overwrite a key stored here, since put
						// replaces the earlier value.
						FIELDDEFAULTINFO.put(Table[i][0] + ":" + LoadVals[j], Table[i][j]);
					}
				}
			}
		}
		br.close();
		fr.close();
	}

	/**
	 * Reads every file in data/profile as INI-like text: a section header names the unit, and
	 * key=value lines name columns of the Profile table; only units in UNITS are stored.
	 */
	public static void loadProfile() throws IOException {
		File profile = new File(path + fileSeparator + "data" + fileSeparator + "profile");
		File[] contents = profile.listFiles();
		for (File fi : contents) {
			BufferedReader br = new BufferedReader(new FileReader(fi));
			String line;
			boolean inBlock = false;
			String name = null;
			while ((line = br.readLine()) != null) {
				// Leading whitespace is stripped so that indented keys and headers are still
				// recognised.
				line = removeLeadingWhitespace(line);
				if (line.startsWith("[")) {
					// The id is up to four characters after [, so [abcd] gives abcd; a section
					// whose id is not in UNITS turns inBlock off until the next header.
					name = line.substring(1, Math.min(line.length(), 5));
					inBlock = UNITS.containsKey(name);
				}
				// Comment lines, lines with no = or with = as the first character, and lines
				// outside a wanted section are skipped.
				if (line.startsWith("//") || line.indexOf("=") < 1 || !inBlock) {
					continue;
				}
				int ind = line.indexOf("=");
				String fieldID = METADATA.get("F:Profile:" + line.substring(0, ind));
				if (fieldID == null) {
					continue;
				}
				String data = line.substring(ind + 1);
				// When the key also has an index-1 metadata entry and the value has a comma, the
				// text splits at the first comma: Key=a,b gives a to the first field and b to the
				// second, and b keeps any later commas.
				String secondFieldID = METADATA.get("F:Profile:" + line.substring(0, ind) + ":1");
				if (!(secondFieldID == null || data.indexOf(",") == -1)) {
					// String values lose surrounding quotes and are then quoted as script
					// literals; other types are stored as raw text.
					if (FIELDTYPES.get(fieldID).equals("string")) {
						FIELDDEFAULTINFO.put(name + ":" + fieldID, toStringLiteral(removeEnclosingQuotes(data.substring(0, data.indexOf(",")))));
					} else {
						FIELDDEFAULTINFO.put(name + ":" + fieldID, data.substring(0, data.indexOf(",")));
					}
					if (FIELDTYPES.get(secondFieldID).equals("string")) {
						FIELDDEFAULTINFO.put(name + ":" + secondFieldID, toStringLiteral(removeEnclosingQuotes(data.substring(data.indexOf(",") + 1))));
					} else {
						FIELDDEFAULTINFO.put(name + ":" + secondFieldID, data.substring(data.indexOf(",") + 1));
					}
				} else {
					// Without a second field or a comma, the whole value goes to the first field,
					// commas included.
					if (FIELDTYPES.get(fieldID).equals("string")) {
						FIELDDEFAULTINFO.put(name + ":" + fieldID, toStringLiteral(removeEnclosingQuotes(data)));
					} else {
						FIELDDEFAULTINFO.put(name + ":" + fieldID, data);
					}
				}
			}
			br.close();
		}
	}

	/**
	 * Fills bytes completely from the stream, turning each CR LF pair into a single LF. For a CR
	 * followed by any other byte, CR is stored, the following byte is read but not stored, and
	 * fis.mark() is called.
	 */
	public static void readBytes(MarkedInputStream fis, byte[] bytes) throws IOException {
		byte b;
		for (int i = 0; i < bytes.length; i++) {
			// The cast turns an end-of-stream -1 into the byte 0xFF, so end of input is not
			// detected here.
			b = (byte) fis.read();
			if (b == '\r') {
				b = (byte) fis.read();
				if (b == '\n') {
					bytes[i] = '\n';
				} else {
					bytes[i] = '\r';
					fis.mark();
				}
			} else {
				bytes[i] = b;
			}
		}
	}

	/**
	 * Advances past size counted bytes using readBytes' pairing: CR LF counts as one byte, while a
	 * CR followed by another byte counts as two.
	 */
	public static void skipBytes(MarkedInputStream fis, int size) throws IOException {
		byte b;
		for (int i = 0; i < size; i++) {
			b = (byte) fis.read();
			if (b == '\r' && fis.read() != '\n') {
				i++;
			}
		}
	}

	/**
	 * Decodes the first four bytes as a little-endian int, so {0x10, 0x27, 0x00, 0x00} gives
	 * 10000; masking with 0xFF keeps negative bytes from spreading sign bits.
	 */
	public static int decodeInt(byte[] bytes) {
		int val = 0;
		for (int i = 0; i < 4; i++) {
			val |= (bytes[i] & 0xFF) << (i * 8);
		}
		return val;
	}

	/**
	 * Splits on runs of whitespace; leading whitespace gives an empty first token and trailing
	 * whitespace adds none, so " a  b " gives "", "a" and "b".
	 */
	public static String[] splitWhitespace(String in) {
		char[] cs = in.toCharArray();
		String[] out = new String[cs.length / 2];
		boolean jump = false;
		StringBuilder build = new StringBuilder();
		int ind = 0;
		for (char c : cs) {
			if (Character.isWhitespace(c)) {
				if (!jump) {
					out[ind] = build.toString();
					build = new StringBuilder();
					ind++;
				}
				jump = true;
			} else {
				jump = false;
				build.append(c);
			}
		}
		String b = build.toString();
		// Tokens closed by whitespace are copied, and the unfinished last token is appended only
		// when it is non-empty.
		String[] result = new String[ind + (b.isEmpty() ? 0 : 1)];
		for (int i = 0; i < ind; i++) {
			result[i] = out[i];
		}
		if (!b.isEmpty()) {
			result[ind] = b;
		}
		return result;
	}

	/**
	 * Returns the text from the first non-whitespace character on; input that is empty or all
	 * whitespace gives an empty string.
	 */
	public static String removeLeadingWhitespace(String in) {
		char[] chs = in.toCharArray();
		int i = 0;
		for (; i < chs.length; i++) {
			if (!Character.isWhitespace(chs[i])) {
				break;
			}
		}
		char[] out = new char[chs.length - i];
		int j = 0;
		for (; i < chs.length; i++) {
			out[j] = chs[i];
			j++;
		}
		return new String(out);
	}

	/**
	 * Drops the quotes that enclose a profile value, as text with commas usually has, so "a, b"
	 * gives a, b.
	 */
	public static String removeEnclosingQuotes(String in) {
		// A lone quote character is returned unchanged, because the length must exceed 1.
		if (in.length() > 1 && in.startsWith("\"") && in.endsWith("\"")) {
			return in.substring(1, in.length() - 1);
		}
		return in;
	}

	/**
	 * Quotes text as a script string literal, escaping backslashes and double quotes, so say "hi"
	 * gives "say \"hi\"".
	 */
	public static String toStringLiteral(String in) {
		// Backslashes are escaped before quotes, so the backslashes added for quotes are not
		// doubled again.
		return "\"" + in.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/**
	 * Adds field-less nodes for units absent from the map data; all their values then come from
	 * defaults, which are loaded for them because they go into UNITS too.
	 */
	public static void loadDefaultUnits(ArrayList<Node> nodes, boolean loadDefaults, boolean races) throws IOException {
		File fi = new File(path + fileSeparator + "data" + fileSeparator + "UnitData.slk");
		FileReader fr = new FileReader(fi);
		BufferedReader br = new BufferedReader(fr);
		String line;
		// Skips the header up to the first cell of the form C;X1;Y2;, taken as the start of the
		// first data row.
		while (!(line = br.readLine()).startsWith("C;X1;Y2;")) {
		}
		String unit = "";
		boolean nskip = true;
		while (!line.equals("E")) {
			// Dropping C;X and then two more characters leaves a Y part only when the column
			// number has one digit and the cell carries a row, as at a row start: C;X1;Y5;K"abcd"
			// leaves Y5;K"abcd", giving unit id abcd.
			String sub = line.substring(3);
			sub = sub.substring(line.indexOf(";") + 1);
			if (sub.startsWith("Y")) {
				unit = line.substring(line.indexOf("K") + 2, line.length() - 1);
				nskip = true;
				// Because && binds tighter than ||, a unit is added when defaults are on without a
				// race filter or when its id was listed in rawcodes=, and in both cases only if it
				// is not already in UNITS.
				if ((loadDefaults && !races || IDSTOLOAD.containsKey(unit)) && !UNITS.containsKey(unit)) {
					Node n = new Node();
					n.parent = unit;
					n.name = unit;
					nodes.add(n);
					UNITS.put(unit, true);
					// nskip false records that this row's unit was just added, so the race check
					// later in the row is skipped.
					nskip = false;
				}
			} else if (nskip && races && line.startsWith("C;X4;")) {
				String race = line.substring(7, line.length() - 1);
				if (RACESTOLOAD.containsKey(race) && !UNITS.containsKey(unit)) {
					Node n = new Node();
					n.parent = unit;
					n.name = unit;
					nodes.add(n);
					UNITS.put(unit, true);
				}
			}
			line = br.readLine();
		}
		br.close();
		fr.close();
	}

	/**
	 * Builds the generated library body: getter functions, then Init functions that save each
	 * node's requested values, then InitExportedUnitData. Any exception returns null.
	 */
	public static StringBuilder doWork(String w3u, String wts, boolean loadDefaults, boolean races) {
		StringBuilder out = new StringBuilder();
		try {
			File fi = new File(w3u);
			MarkedInputStream fis = new MarkedInputStream(fi);
			// FIELDNAMES must be filled before loadMetaData, which ignores codes missing from it;
			// metadata must be loaded before INVALID is used to prune WANTS.
			mapRawcodesToNames();
			loadTRIGSTRS(wts);
			loadMetaData();
			for (String s : INVALID) {
				WANTS.remove(s);
			}
			fis.skip(4);// format version
			byte[] bytes = new byte[4];
			Node n;
			int cat, len, nvals, type;
			String name;
			ArrayList<Node> nodes = new ArrayList<Node>();
			// Two tables follow. In table 0 each object keeps its base id as its own id; in table
			// 1 each object takes the id stored after the base id.
			for (cat = 0; cat < 2; cat++) {
				readBytes(fis, bytes);
				len = decodeInt(bytes);
				for (int i = 0; i < len; i++) {
					n = new Node();
					readBytes(fis, bytes);
					nodes.add(n);
					n.parent = new String(bytes);
					readBytes(fis, bytes);
					n.name = cat == 0 ? n.parent : new String(bytes);
					// Both ids go into UNITS, so SLK rows and profile sections are kept for the
					// base unit whose defaults a custom unit inherits.
					UNITS.put(n.name, true);
					UNITS.put(n.parent, true);
					readBytes(fis, bytes);
					nvals = decodeInt(bytes);
					boolean afterFirst = false;
					for (int v = 0; v < nvals; v++) {
						// The 4 bytes after a modification are skipped before the next one is
						// read; after the last one, the skip at the end of the object takes them.
						if (afterFirst) {
							fis.skip(4);
						} else {
							afterFirst = true;
						}
						readBytes(fis, bytes);
						name = new String(bytes);
						readBytes(fis, bytes);
						type = decodeInt(bytes);
						// Type 0 is stored as a decimal integer, 1 and 2 as decimal reals, 4 as a
						// byte value, and every other type as a NUL-terminated string.
						if (type < 3) {// int or real or unreal
							readBytes(fis, bytes);
							int val = decodeInt(bytes);
							// For the bits 0x3F000000 the value is 0.5; a float printed as 1.0E10
							// is written as 10000000000, because toPlainString drops the exponent.
							if (type == 0) {
								n.fields.put(name, Integer.toString(val));
							} else {
								// Types 1 and 2 both hold a raw float bit pattern, written without an
								// exponent, which the script cannot read.
								n.fields.put(name, new BigDecimal(Float.toString(Float.intBitsToFloat(val))).toPlainString());
							}
						} else if (type == 4) {// boolean
							// A boolean takes one byte followed by three unused bytes; the output
							// later prints false for 0 and true for anything else.
							n.fields.put(name, Integer.toString(fis.read()));
							fis.skip(3);
						} else {// string
							ByteArrayOutputStream charseq = new ByteArrayOutputStream();
							int ch;
							// Strings end at a NUL byte and are decoded with the default charset,
							// the one the script is written back with, so their bytes are kept.
							while ((ch = fis.read()) != '\0') {
								charseq.write(ch);
							}
							String text = new String(charseq.toByteArray());
							// References such as TRIGSTR_007 are replaced by the text loaded from
							// the trigger string file before quoting.
							if (text.startsWith("TRIGSTR_")) {
								text = TRIGSTRS.get(text);
							}
							n.fields.put(name, toStringLiteral(text));
						}
					}
					fis.skip(4);
				}
			}
			// Default units go after the map's own objects and must be added before the tables
			// load, so that their rows pass the UNITS check.
			loadDefaultUnits(nodes, loadDefaults, races);
			// Tables load only after all ids are known, because each keeps rows only for ids in
			// UNITS unless defaults are on.
			for (String SLK : SLKS) {
				if (SLK.equals("Profile")) {
					loadProfile();
				} else {
					loadSLK(SLK, loadDefaults);
				}
			}
			String currentField;
			String val;
			// These arrays are parallel to WANTS, so index j of each describes the same field.
			String[] wantedFields = WANTS.toArray(new String[WANTS.size()]);
			String[] wantedFieldTypes = new String[wantedFields.length];
			String[] wantedFieldNums = new String[wantedFields.length];
			String[] wantedFieldTypeAbbreviations = new String[wantedFields.length];
			for (int i = 0; i < wantedFields.length; i++) {
				currentField = wantedFields[i];
				wantedFieldTypes[i] = FIELDTYPES.get(currentField);
				wantedFieldNums[i] = FIELDNUMS.get(currentField);
				// For a code named N with number k and type integer, this emits function
				// GetUnitTypeN takes integer id returns integer, then return
				// LoadInteger(info,id,k) and endfunction.
				out.append("function GetUnitType").append(FIELDNAMES.get(currentField));
				out.append(" takes integer id returns ").append(wantedFieldTypes[i]).append(lineSeparator);
				out.append("return Load");
				if (wantedFieldTypes[i].equals("string")) {
					wantedFieldTypeAbbreviations[i] = "Str";
				} else if (wantedFieldTypes[i].equals("integer")) {
					wantedFieldTypeAbbreviations[i] = "Integer";
				} else if (wantedFieldTypes[i].equals("real")) {
					wantedFieldTypeAbbreviations[i] = "Real";
				} else {
					// Any type other than string, integer or real is treated as boolean.
					wantedFieldTypeAbbreviations[i] = "Boolean";
				}
				out.append(wantedFieldTypeAbbreviations[i]).append("(info,id,").append(wantedFieldNums[i]).append(")").append(lineSeparator).append("endfunction").append(lineSeparator);
			}
			int nl = nodes.size();
			int c = 0;
			int num = 0;
			// Init functions are numbered from 0; num holds the number of the one currently open.
			out.append("private function Init0 takes nothing returns nothing").append(lineSeparator);
			for (int i = 0; i < nl; i++) {
				n = nodes.get(i);
				for (int j = 0; j < wantedFields.length; j++) {
					c++;
					currentField = wantedFields[j];
					val = n.fields.get(currentField);
					out.append("call Save").append(wantedFieldTypeAbbreviations[j]);
					out.append("(info,'").append(n.name).append("',");
					out.append(wantedFieldNums[j]).append(",");
					// A node's own value wins; otherwise the default stored for its parent id is
					// used, so a custom unit inherits from its base unit and a base unit reads its
					// own defaults.
					if (val != null) {
						if (wantedFieldTypeAbbreviations[j].equals("Boolean")) {
							out.append(val.equals("0") ? "false" : "true");
						} else {
							out.append(val);
						}
					} else {
						String data = FIELDDEFAULTINFO.get(n.parent + ":" + currentField);
						if (wantedFieldTypeAbbreviations[j].equals("Boolean")) {
							// Missing defaults become false, 0 or an empty string literal by type,
							// so a missing default still yields an argument.
							out.append((data == null || data.equals("0")) ? "false" : "true");
						} else if ((wantedFieldTypes[j].equals("real") || wantedFieldTypes[j].equals("integer")) && data == null) {
							out.append("0");
						} else if (wantedFieldTypes[j].equals("string") && data == null) {
							out.append("\"\"");
						} else {
							out.append(data);
						}
					}
					out.append(")").append(lineSeparator);
					// After each 10000 Save calls the open function is closed and the next one
					// opened: with 25000 calls, Init0 and Init1 hold 10000 each and Init2 holds
					// 5000.
					if (c % 10000 == 0) {
						num++;
						out.append("endfunction").append(lineSeparator).append("private function Init");
						out.append(Integer.toString(num));
						out.append(" takes nothing returns nothing").append(lineSeparator);
					}
				}
			}
			out.append("endfunction").append(lineSeparator);
			out.append("function InitExportedUnitData takes nothing returns nothing").append(lineSeparator);
			// alreadyRan makes every call after the first return at once, so the values are saved
			// only once, whichever caller runs it first.
			out.append("if alreadyRan then").append(lineSeparator);
			out.append("return").append(lineSeparator);
			out.append("endif").append(lineSeparator);
			out.append("set alreadyRan = true").append(lineSeparator);
			// The Init functions run by name, from the highest number down to Init0, through
			// ExecuteFunc with the scope prefix, since they are private.
			while (num >= 0) {
				out.append("call ExecuteFunc(SCOPE_PRIVATE+\"Init").append(Integer.toString(num--)).append("\")").append(lineSeparator);
			}
			out.append("endfunction").append(lineSeparator);
			fis.close();
		} catch (Exception ex) {
			StringWriter result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);
			JOptionPane.showMessageDialog(null, "Error in Object Data Exporter:\n" + result.toString());
			ex.printStackTrace();
			// The error is shown; null tells main to leave the script and archive untouched.
			return null;
		}
		return out;
	}

	/**
	 * Expects five arguments: tool directory, archive, script file, binary unit data file and
	 * trigger string file. It removes the loadunitdata directive and makes each library line
	 * require ExportedUnitData. When the directive is present, the generated library is written in
	 * right after the first endglobals.
	 */
	public static void main(String[] args) {
		try {
			path = args[0];
			File script = new File(args[2]);
			BufferedReader br = new BufferedReader(new FileReader(script));
			String ln;
			StringBuilder out = new StringBuilder();
			StringBuilder mark = null;
			boolean found = false;
			boolean loadexists = false;
			boolean noinit = false;
			boolean defaults = false;
			boolean races = false;
			int fieldval = 0;
			String[] words;
			while ((ln = br.readLine()) != null) {
				// Blank lines are dropped from the rewritten script, and kept lines are trimmed.
				if (ln.isEmpty()) {
					continue;
				}
				ln = ln.trim();
				String rls = removeLeadingWhitespace(ln);
				// Everything up to and including the first endglobals moves into mark, where the
				// generated library is appended later; the lines after it collect in a fresh out.
				if (!found && rls.startsWith("endglobals")) {
					out.append(ln).append(lineSeparator);
					mark = out;
					out = new StringBuilder();
					found = true;
					continue;
				}
				if (rls.startsWith("//!")) {
					// Splitting on // keeps the text between the first and second //, so //!
					// loadunitdata -defaults fields=abcd gives the words !, loadunitdata,
					// -defaults and fields=abcd; the command needs whitespace after the !.
					rls = rls.split("//")[1];
					words = splitWhitespace(rls);
					if (words.length > 1 && words[1].toLowerCase().equals("loadunitdata")) {
						// The directive line itself is never copied, so the rewritten script no
						// longer contains it.
						loadexists = true;
						// Options are read in the fixed order -noinit, -defaults, races=,
						// rawcodes=, fields=, with case-insensitive names; an option out of order
						// stops the scan, and without fields= no field is requested.
						int c = 2;
						if (words.length > c && words[c].toLowerCase().equals("-noinit")) {
							noinit = true;
							c++;
						}
						if (words.length > c && words[c].toLowerCase().equals("-defaults")) {
							defaults = true;
							c++;
						}
						if (words.length > c && words[c].toLowerCase().startsWith("races=")) {
							String[] racestrs = words[c].substring(6).split(",");
							for (String s : racestrs) {
								RACESTOLOAD.put(s, true);
							}
							races = true;
							c++;
						}
						if (words.length > c && words[c].toLowerCase().startsWith("rawcodes=")) {
							String[] idstrs = words[c].substring(9).split(",");
							for (String s : idstrs) {
								IDSTOLOAD.put(s, true);
							}
							c++;
						}
						String[] fieldstrs;
						if (words.length > c && words[c].toLowerCase().startsWith("fields=")) {
							fieldstrs = words[c].substring(7).split(",");
						} else {
							continue;
						}
						for (String s : fieldstrs) {
							// A field listed twice keeps its first number; numbers are assigned
							// before validation, so a code dropped later still uses one.
							if (!FIELDNUMS.containsKey(s)) {
								WANTS.add(s);
								INVALID.add(s);
								FIELDNUMS.put(s, Integer.toString(fieldval++));
							}
						}
					} else {
						out.append(ln).append(lineSeparator);
					}
				} else if (rls.startsWith("library")) {
					// With no requires, uses or needs word, a requirement is appended; if one
					// exists without ExportedUnitData, that name is added after a comma.
					words = splitWhitespace(ln);
					boolean hasReq = false;
					boolean isReq = false;
					for (int i = 0; i < words.length; i++) {
						if (hasReq) {
							if (words[i].equals("ExportedUnitData,") || words[i].equals("ExportedUnitData")) {
								isReq = true;
							}
						} else if (words[i].equals("requires") || words[i].equals("uses") || words[i].equals("needs")) {
							hasReq = true;
						}
					}
					if (ln.endsWith("{")) {
						// For a header ending in {, the last two characters are cut and the brace
						// re-added, so library A { becomes library A requires ExportedUnitData{.
						out.append(ln.substring(0, ln.length() - 2));
						if (!hasReq) {
							out.append(" requires ExportedUnitData");
						} else if (!isReq) {
							// library A requires B becomes library A requires B,ExportedUnitData.
							out.append(',').append("ExportedUnitData");
						}
						out.append("{");
					} else {
						out.append(ln);
						if (!hasReq) {
							out.append(" requires ExportedUnitData");
						} else if (!isReq) {
							out.append(',').append("ExportedUnitData");
						}
					}
					out.append(lineSeparator);
				} else {
					out.append(ln).append(lineSeparator);
				}
			}
			br.close();
			// Without the directive, the script file stays unchanged and nothing is added to the
			// archive.
			if (loadexists) {
				mark.append("library ExportedUnitData");
				if (!noinit) {
					mark.append(" initializer InitExportedUnitData");
				}
				mark.append(lineSeparator);
				mark.append("globals").append(lineSeparator);
				// info is the hashtable shared by every generated Save and Load call;
				// UNIT_DATA_NOINIT makes the -noinit choice visible to the script.
				mark.append("private hashtable info = InitHashtable()").append(lineSeparator);
				mark.append("private boolean alreadyRan = false").append(lineSeparator);
				mark.append("constant boolean UNIT_DATA_NOINIT = ").append(noinit ? "true" : "false").append(lineSeparator);
				mark.append("endglobals").append(lineSeparator);
				// Arguments 3 and 4 are the binary unit data file and the trigger string file.
				StringBuilder data = doWork(args[3], args[4], defaults, races);
				if (data == null) {
					return;
				}
				mark.append(data);
				mark.append("endlibrary").append(lineSeparator);
				// The script is overwritten only after doWork succeeds: first the header part with
				// the library, then the rest.
				BufferedWriter bw = new BufferedWriter(new FileWriter(script));
				bw.write(mark.toString());
				bw.write(out.toString());
				bw.close();
				// The native library is loaded from the tool directory resolved against the
				// working directory, and must be loaded before addFileToMPQ receives the archive
				// and script paths.
				System.load(new File("").getAbsolutePath() + fileSeparator + path + fileSeparator + "ODE.dll");
				addFileToMPQ(args[1], args[2]);
			}
		} catch (Exception ex) {
			StringWriter result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);
			JOptionPane.showMessageDialog(null, "Error in Object Data Exporter:\n" + result.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Fills FIELDNAMES with each supported field code and the name used in its getter; requested
	 * codes missing here are ignored by loadMetaData and left out of the output.
	 */
	public static void mapRawcodesToNames() {
		FIELDNAMES.put("udaa", "DefaultActiveAbility");
		FIELDNAMES.put("uhab", "HeroAbilities");
		FIELDNAMES.put("uabi", "Abilities");
		FIELDNAMES.put("utcc", "AllowCustomTeamColor");
		FIELDNAMES.put("uble", "BlendTime");
		FIELDNAMES.put("ucbs", "CastBackswing");
		FIELDNAMES.put("ucpt", "CastPoint");
		FIELDNAMES.put("urun", "RunSpeed");
		FIELDNAMES.put("uwal", "WalkSpeed");
		FIELDNAMES.put("ubpx", "ButtonPositionX");
		FIELDNAMES.put("ubpy", "ButtonPositionY");
		FIELDNAMES.put("udtm", "DeathTime");
		FIELDNAMES.put("uept", "ElevationSamplePoints");
		FIELDNAMES.put("uerd", "ElevationSampleRadius");
		FIELDNAMES.put("ufrd", "FogOfWarSampleRadius");
		FIELDNAMES.put("uubs", "GroundTexture");
		FIELDNAMES.put("ushr", "HasWaterShadow");
		FIELDNAMES.put("uico", "Icon");
		FIELDNAMES.put("ussi", "ScoreScreenIcon");
		FIELDNAMES.put("umxp", "MaxPitch");
		FIELDNAMES.put("umxr", "MaxRoll");
		FIELDNAMES.put("umdl", "Model");
		FIELDNAMES.put("uver", "ModelExtraVersions");
		FIELDNAMES.put("uocc", "OcculderHeight");
		FIELDNAMES.put("uori", "OrientationInterpolation");
		FIELDNAMES.put("uisz", "SwimProjectileImpactZ");
		FIELDNAMES.put("uimz", "ProjectileImpactZ");
		FIELDNAMES.put("ulpx", "ProjectileLaunchX");
		FIELDNAMES.put("ulpy", "ProjectileLaunchY");
		FIELDNAMES.put("ulsz", "SwimProjectileLaunchZ");
		FIELDNAMES.put("ulpz", "ProjectileLaunchZ");
		FIELDNAMES.put("uprw", "PropulsionWindow");
		FIELDNAMES.put("uani", "RequiredAnimationNames");
		FIELDNAMES.put("uaap", "RequiredAnimationAttachments");
		FIELDNAMES.put("ualp", "RequiredAnimationLinkNames");
		FIELDNAMES.put("ubpr", "RequiredBoneNames");
		FIELDNAMES.put("uscb", "ScaleProjectiles");
		FIELDNAMES.put("usca", "Scale");
		FIELDNAMES.put("uslz", "SelectionZ");
		FIELDNAMES.put("usew", "SelectionOnWater");
		FIELDNAMES.put("ussc", "SelectionScale");
		FIELDNAMES.put("ushu", "ShadowImage");
		FIELDNAMES.put("ushx", "ShadowImageCenterX");
		FIELDNAMES.put("ushy", "ShadowImageCenterY");
		FIELDNAMES.put("ushh", "ShadowImageHeight");
		FIELDNAMES.put("ushw", "ShadowImageWidth");
		FIELDNAMES.put("ushb", "ShadowTexture");
		FIELDNAMES.put("uspa", "SpecialArt");
		FIELDNAMES.put("utaa", "TargetArt");
		FIELDNAMES.put("utco", "TeamColor");
		FIELDNAMES.put("uclr", "RedTint");
		FIELDNAMES.put("uclg", "GreenTint");
		FIELDNAMES.put("uclb", "BlueTint");
		FIELDNAMES.put("ulos", "UseExtendedLineOfSight");
		FIELDNAMES.put("uacq", "AcquisitionRange");
		FIELDNAMES.put("uarm", "ArmorType");
		FIELDNAMES.put("ubs1", "BackswingPoint1");
		FIELDNAMES.put("udp1", "DamagePoint1");
		FIELDNAMES.put("ua1f", "AreaOfEffectFull1");
		FIELDNAMES.put("ua1h", "AreaOfEffectMedium1");
		FIELDNAMES.put("ua1q", "AreaOfEffectSmall1");
		FIELDNAMES.put("ua1p", "AreaOfEffectTargets1");
		FIELDNAMES.put("ua1t", "AttackType1");
		FIELDNAMES.put("ua1c", "Cooldown1");
		FIELDNAMES.put("ua1b", "DamageBase1");
		FIELDNAMES.put("uhd1", "DamageFactorMedium1");
		FIELDNAMES.put("uqd1", "DamageFactorSmall1");
		FIELDNAMES.put("udl1", "DamageLossFactor1");
		FIELDNAMES.put("ua1d", "DamageNumberOfDice1");
		FIELDNAMES.put("ua1s", "DamageSidesPerDie1");
		FIELDNAMES.put("usd1", "DamageSpillDistance1");
		FIELDNAMES.put("usr1", "DamageSpillRadius1");
		FIELDNAMES.put("udu1", "DamageUpgradeAmount1");
		FIELDNAMES.put("utc1", "MaximumTargets1");
		FIELDNAMES.put("uma1", "ProjectileArc1");
		FIELDNAMES.put("ua1m", "ProjectileArt1");
		FIELDNAMES.put("umh1", "ProjectileHoming1");
		FIELDNAMES.put("ua1z", "ProjectileSpeed1");
		FIELDNAMES.put("ua1r", "Range1");
		FIELDNAMES.put("urb1", "RangeMotionBuffer1");
		FIELDNAMES.put("uwu1", "ShowUI1");
		FIELDNAMES.put("ua1g", "TargetsAllowed1");
		FIELDNAMES.put("ucs1", "WeaponSound1");
		FIELDNAMES.put("ua1w", "WeaponType1");
		FIELDNAMES.put("ubs2", "BackswingPoint2");
		FIELDNAMES.put("udp2", "DamagePoint2");
		FIELDNAMES.put("ua2f", "AreaOfEffectFull2");
		FIELDNAMES.put("ua2h", "AreaOfEffectMedium2");
		FIELDNAMES.put("ua2q", "AreaOfEffectSmall2");
		FIELDNAMES.put("ua2p", "AreaOfEffectTargets2");
		FIELDNAMES.put("ua2t", "AttackType2");
		FIELDNAMES.put("ua2c", "Cooldown2");
		FIELDNAMES.put("ua2b", "DamageBase2");
		FIELDNAMES.put("uhd2", "DamageFactorMedium2");
		FIELDNAMES.put("uqd2", "DamageFactorSmall2");
		FIELDNAMES.put("udl2", "DamageLossFactor2");
		FIELDNAMES.put("ua2d", "DamageNumberOfDice2");
		FIELDNAMES.put("ua2s", "DamageSidesPerDie2");
		FIELDNAMES.put("usd2", "DamageSpillDistance2");
		FIELDNAMES.put("usr2", "DamageSpillRadius2");
		FIELDNAMES.put("udu2", "DamageUpgradeAmount2");
		FIELDNAMES.put("utc2", "MaximumTargets2");
		FIELDNAMES.put("uma2", "ProjectileArc2");
		FIELDNAMES.put("ua2m", "ProjectileArt2");
		FIELDNAMES.put("umh2", "ProjectileHoming2");
		FIELDNAMES.put("ua2z", "ProjectileSpeed2");
		FIELDNAMES.put("ua2r", "Range2");
		FIELDNAMES.put("urb2", "RangeMotionBuffer2");
		FIELDNAMES.put("uwu2", "ShowUI2");
		FIELDNAMES.put("ua2g", "TargetsAllowed2");
		FIELDNAMES.put("ucs2", "WeaponSound2");
		FIELDNAMES.put("ua2w", "WeaponType2");
		FIELDNAMES.put("uaen", "AttacksEnabled");
		FIELDNAMES.put("udea", "DeathType");
		FIELDNAMES.put("udef", "DefenseBase");
		FIELDNAMES.put("udty", "DefenseType");
		FIELDNAMES.put("udup", "DefenseUpgradeBonus");
		FIELDNAMES.put("uamn", "MinimumAttackRange");
		FIELDNAMES.put("utar", "TargetedAs");
		FIELDNAMES.put("udro", "DropItemsOnDeath");
		FIELDNAMES.put("ucam", "CategoryCampaign");
		FIELDNAMES.put("uspe", "CategorySpecial");
		FIELDNAMES.put("uhos", "DisplayAsNeutralHostile");
		FIELDNAMES.put("utss", "HasTilesetSpecificData");
		FIELDNAMES.put("uine", "PlaceableInEditor");
		FIELDNAMES.put("util", "Tilesets");
		FIELDNAMES.put("uuch", "UseClickHelper");
		FIELDNAMES.put("urpo", "GroupSeparationEnabled");
		FIELDNAMES.put("urpg", "GroupSeparationGroupNumber");
		FIELDNAMES.put("urpp", "GroupSeparationParameter");
		FIELDNAMES.put("urpr", "GroupSeparationPriority");
		FIELDNAMES.put("umvh", "FlyHeight");
		FIELDNAMES.put("umvf", "MinimumHeight");
		FIELDNAMES.put("umvs", "SpeedBase");
		FIELDNAMES.put("umas", "SpeedMaximum");
		FIELDNAMES.put("umis", "SpeedMinimum");
		FIELDNAMES.put("umvr", "TurnRate");
		FIELDNAMES.put("umvt", "MoveType");
		FIELDNAMES.put("uabr", "AIPlacementRadius");
		FIELDNAMES.put("uabt", "AIPlacementType");
		FIELDNAMES.put("ucol", "CollisionSize");
		FIELDNAMES.put("upat", "PathingMap");
		FIELDNAMES.put("upar", "PlacementPreventedBy");
		FIELDNAMES.put("upap", "PlacementRequires");
		FIELDNAMES.put("upaw", "PlacementRequiresWaterRadius");
		FIELDNAMES.put("ubsl", "BuildSound");
		FIELDNAMES.put("ulfi", "SoundLoopFadeInRate");
		FIELDNAMES.put("ulfo", "SoundLoopFadeOutRate");
		FIELDNAMES.put("umsl", "MoveSound");
		FIELDNAMES.put("ursl", "RandomSound");
		FIELDNAMES.put("usnd", "SoundSet");
		FIELDNAMES.put("uagp", "AgilityPerLevel");
		FIELDNAMES.put("ubld", "BuildTime");
		FIELDNAMES.put("uibo", "CanBeBuiltOn");
		FIELDNAMES.put("ucbo", "CanBuildOn");
		FIELDNAMES.put("ufle", "CanFlee");
		FIELDNAMES.put("ufoo", "FoodCost");
		FIELDNAMES.put("ufma", "FoodProduced");
		FIELDNAMES.put("ufor", "FormationRank");
		FIELDNAMES.put("ubba", "GoldBountyBase");
		FIELDNAMES.put("ubdi", "GoldBountyNumberOfDice");
		FIELDNAMES.put("ubsi", "GoldBountySidesPerDie");
		FIELDNAMES.put("ugol", "GoldCost");
		FIELDNAMES.put("uhhd", "HideHeroDeathMessage");
		FIELDNAMES.put("uhhb", "HideHeroInterfaceIcon");
		FIELDNAMES.put("uhhm", "HideHeroMinimapDisplay");
		FIELDNAMES.put("uhom", "HideMinimapDisplay");
		FIELDNAMES.put("uhpm", "HitPointsMaximum");
		FIELDNAMES.put("uhpr", "HitPointsRegeneration");
		FIELDNAMES.put("uhrt", "HitPointsRegenerationType");
		FIELDNAMES.put("uinp", "IntelligencePerLevel");
		FIELDNAMES.put("ubdg", "IsABuilding");
		FIELDNAMES.put("ulev", "Level");
		FIELDNAMES.put("ulba", "LumberBountyBase");
		FIELDNAMES.put("ulbd", "LumberBountyNumberOfDice");
		FIELDNAMES.put("ulbs", "LumberBountySidesPerDie");
		FIELDNAMES.put("ulum", "LumberCost");
		FIELDNAMES.put("umpi", "ManaInitialAmount");
		FIELDNAMES.put("umpm", "ManaMaximum");
		FIELDNAMES.put("umpr", "ManaRegeneration");
		FIELDNAMES.put("unbm", "ShowNeutralBuildingIcon");
		FIELDNAMES.put("unbr", "ValidAsRandomNeutralBuilding");
		FIELDNAMES.put("upoi", "PointValue");
		FIELDNAMES.put("upra", "PrimaryAttribute");
		FIELDNAMES.put("upri", "Priority");
		FIELDNAMES.put("urac", "Race");
		FIELDNAMES.put("ugor", "RepairGoldCost");
		FIELDNAMES.put("ulur", "RepairLumberCost");
		FIELDNAMES.put("urtm", "RepairTime");
		FIELDNAMES.put("usid", "SightRadiusDay");
		FIELDNAMES.put("usin", "SightRadiusNight");
		FIELDNAMES.put("usle", "Sleeps");
		FIELDNAMES.put("uagi", "StartingAgility");
		FIELDNAMES.put("uint", "StartingIntelligence");
		FIELDNAMES.put("ustr", "StartingStrength");
		FIELDNAMES.put("usma", "StockMaximum");
		FIELDNAMES.put("usrg", "StockReplenishInterval");
		FIELDNAMES.put("usst", "StockStartDelay");
		FIELDNAMES.put("ustp", "StrengthPerLevel");
		FIELDNAMES.put("ucar", "TransportedSize");
		FIELDNAMES.put("utyp", "UnitClassification");
		FIELDNAMES.put("udep", "DependencyEquivalents");
		FIELDNAMES.put("urva", "HeroRevivalLocations");
		FIELDNAMES.put("umki", "ItemsMade");
		FIELDNAMES.put("usei", "ItemsSold");
		FIELDNAMES.put("ureq", "Requirements");
		FIELDNAMES.put("urqa", "RequirementsLevels");
		FIELDNAMES.put("urq1", "RequirementsTier2");
		FIELDNAMES.put("urq2", "RequirementsTier3");
		FIELDNAMES.put("urq3", "RequirementsTier4");
		FIELDNAMES.put("urq4", "RequirementsTier5");
		FIELDNAMES.put("urq5", "RequirementsTier6");
		FIELDNAMES.put("urq6", "RequirementsTier7");
		FIELDNAMES.put("urq7", "RequirementsTier8");
		FIELDNAMES.put("urq8", "RequirementsTier9");
		FIELDNAMES.put("urqc", "RequirementsTiersUsed");
		FIELDNAMES.put("ubui", "StructuresBuilt");
		FIELDNAMES.put("ures", "ResearchesAvailable");
		FIELDNAMES.put("urev", "RevivesDeadHeroes");
		FIELDNAMES.put("useu", "UnitsSold");
		FIELDNAMES.put("utra", "UnitsTrained");
		FIELDNAMES.put("uupt", "UpgradesTo");
		FIELDNAMES.put("upgr", "UpgradesUsed");
		FIELDNAMES.put("ides", "Description");
		FIELDNAMES.put("uhot", "Hotkey");
		FIELDNAMES.put("unam", "Name");
		FIELDNAMES.put("unsf", "NameEditorSuffix");
		FIELDNAMES.put("upro", "ProperNames");
		FIELDNAMES.put("upru", "ProperNamesUsed");
		FIELDNAMES.put("uawt", "AwakenTooltip");
		FIELDNAMES.put("utip", "Tooltip");
		FIELDNAMES.put("utub", "Ubertip");
		FIELDNAMES.put("utpr", "ReviveTooltip");
	}
}

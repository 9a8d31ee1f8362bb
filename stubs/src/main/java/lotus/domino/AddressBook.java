/*
 * Stand-in for the mail client's address book (its local names database, reached through the
 * lotus.domino API, which is not here): a small working replacement over a plain text file that the
 * system property "addressbook.file" names. One document per block of "Item=value" lines, blocks
 * parted by a blank line; a document's URL is the database URL, "/" and its number in the file.
 * resolve() finds the database or a document, search() matches the one formula form the plug-in
 * uses (Item = "value"), createDocument() and save() write the file back.
 */
package lotus.domino;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressBook implements Session, Database
{
	/** The address book's URL. */
	public static final String URL = "notes:///0000000000000E01";

	private static final Pattern FORMULA = Pattern.compile("\\s*(\\w+)\\s*=\\s*\"([^\"]*)\"\\s*");

	private final File file;
	private final List<Map<String, String>> docs;

	/** The address book in the file at path; none (not open) when path is null. */
	public AddressBook(String path) throws NotesException
	{
		file = path == null ? null : new File(path);
		try {
			docs = read(file);
		} catch (IOException e) {
			throw new NotesException("cannot read " + file + ": " + e);
		}
	}

	/** Blocks of "key=value" lines parted by blank lines; a missing file holds none. */
	public static List<Map<String, String>> read(File file) throws IOException
	{
		List<Map<String, String>> blocks = new ArrayList<Map<String, String>>();
		if (file == null || !file.exists()) return blocks;
		Map<String, String> block = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (eq <= 0) {
				block = null;
				continue;
			}
			if (block == null) blocks.add(block = new LinkedHashMap<String, String>());
			block.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		return blocks;
	}

	public Object resolve(String url) throws NotesException
	{
		if (url.equalsIgnoreCase(URL)) return this;
		Document doc = getDocumentByURL(url, false);
		if (doc == null) throw new NotesException("cannot resolve " + url);
		return doc;
	}

	public boolean isOpen()
	{
		return file != null;
	}

	public DocumentCollection search(String formula) throws NotesException
	{
		Matcher m = FORMULA.matcher(formula);
		if (!m.matches()) throw new NotesException("formula not understood: " + formula);
		final List<Document> found = new ArrayList<Document>();
		for (int i = 0; i < docs.size(); i++) {
			String value = docs.get(i).get(m.group(1));
			if (value != null && value.equalsIgnoreCase(m.group(2))) found.add(new Doc(docs.get(i), i + 1));
		}
		return new DocumentCollection() {
			private int next;

			public Document getFirstDocument()
			{
				next = 0;
				return getNextDocument();
			}

			public Document getNextDocument()
			{
				return next < found.size() ? found.get(next++) : null;
			}
		};
	}

	public Document createDocument()
	{
		return new Doc(new LinkedHashMap<String, String>(), 0);
	}

	/** The document whose URL this is, or null. */
	public Document getDocumentByURL(String url, boolean reload)
	{
		String prefix = URL + "/";
		if (!url.toLowerCase().startsWith(prefix.toLowerCase())) return null;
		try {
			int number = Integer.parseInt(url.substring(prefix.length()));
			return number >= 1 && number <= docs.size() ? new Doc(docs.get(number - 1), number) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void write() throws NotesException
	{
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> doc : docs) {
			for (Map.Entry<String, String> item : doc.entrySet())
				sb.append(item.getKey()).append('=').append(item.getValue()).append('\n');
			sb.append('\n');
		}
		try {
			Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new NotesException("cannot write " + file + ": " + e);
		}
	}

	/** A document: the items of one block; number 0 until it is first saved. */
	private class Doc implements Document
	{
		private final Map<String, String> items;
		private int number;

		Doc(Map<String, String> items, int number)
		{
			this.items = items;
			this.number = number;
		}

		public String getNotesURL()
		{
			return number == 0 ? "" : URL + "/" + number;
		}

		public String getItemValueString(String name)
		{
			String value = items.get(name);
			return value == null ? "" : value;
		}

		public Vector getItemValue(String name)
		{
			Vector<String> values = new Vector<String>();
			if (items.containsKey(name)) values.add(items.get(name));
			return values;
		}

		/** A second item of the same name is not kept: the first one answers, as in the client. */
		public void appendItemValue(String name, Object value)
		{
			if (!items.containsKey(name)) items.put(name, String.valueOf(value));
		}

		public void replaceItemValue(String name, Object value)
		{
			items.put(name, String.valueOf(value));
		}

		public boolean hasItem(String name)
		{
			return items.containsKey(name);
		}

		public boolean save(boolean force, boolean makeResponse) throws NotesException
		{
			if (!isOpen()) throw new NotesException("no address book");
			if (number == 0) {
				docs.add(items);
				number = docs.size();
			}
			write();
			return true;
		}
	}
}

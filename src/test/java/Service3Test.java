/*
 * Drives Service3 end to end. Each test writes an input file into the JUnit temporary folder, runs
 * the service synchronously through convert, and parses the out.xml it writes with the JDK DOM
 * parser. Node names are compared as sets, and edges as ordered lists in a tag:node1>node2@group
 * form. The error test instead launches example/Convert.java in a child JVM, so that it can check
 * the exit status.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs Service3 on files written into a temporary folder and reads the XML it writes.
 */
class Service3Test {
	/**
	 * JUnit makes a fresh folder for each test, so the fixed names in.csv, in.xlsx and out.xml
	 * never clash between tests.
	 */
	@TempDir
	Path dir;

	@Test
	void csvWithHeaderMakesPropertyReceptorsAndClassGroups() throws Exception {
		// Under the Object;Class header, property columns become Header_value nodes such as
		// Color_red. The blank line and the row with no object add nothing, so green never
		// appears, and fig becomes a node with no edges.
		Document doc = convert(csv("in.csv", "Object;Class;Color;Size\napple;fruit;red;small\n\n;fruit;green\ncherry;fruit;red\nfig\n", "UTF-8"), "UTF-8", false);
		assertEquals(Set.of("apple", "cherry", "fig", "fruit", "Color_red", "Size_small"), nodeNames(doc));
		// Each kept row gives object>class, then property>object, all in the class's group;
		// Color_red is one node shared by apple and cherry.
		assertEquals(List.of("Edge:apple>fruit@fruit", "Edge:Color_red>apple@fruit", "Edge:Size_small>apple@fruit",
				"Edge:cherry>fruit@fruit", "Edge:Color_red>cherry@fruit"), edges(doc, "Edges"));
		// The Default group comes first, then one group per class.
		assertEquals(List.of("Default", "fruit"), attributes(doc, "Group", "name"));
	}

	@Test
	void csvWithoutHeaderSkipsFirstLineAndRowsWithoutObject() throws Exception {
		// Without a header, the first line is dropped and values stay bare (red, not Color_red).
		// Commas split the fields, and the .txt file is still read as CSV.
		Document doc = convert(csv("in.txt", "first,line,x\napple,fruit,red,round\n,fruit,blue\nplum,,red\nfig\n", "UTF-8"), "UTF-8", false);
		assertEquals(Set.of("apple", "fruit", "red", "round", "plum", "fig"), nodeNames(doc));
		// plum has an empty class, so it gets no class edge and its edge has an empty group.
		assertEquals(List.of("Edge:apple>fruit@fruit", "Edge:red>apple@fruit", "Edge:round>apple@fruit", "Edge:red>plum@"),
				edges(doc, "Edges"));
	}

	@Test
	void xlsxWithObjectHeaderReadsPropertyNames() throws Exception {
		// The null cell is left out of the sheet, so plum has no class.
		Path in = xlsx(new String[] {"Object", "Class", "Color"}, new String[] {"apple", "fruit", "red"}, new String[] {"plum", null, "red"});
		Document doc = convert(in, "Windows-1251", false);
		assertEquals(Set.of("apple", "fruit", "plum", "Color_red"), nodeNames(doc));
		assertEquals(List.of("Edge:apple>fruit@fruit", "Edge:Color_red>apple@fruit", "Edge:Color_red>plum@"), edges(doc, "Edges"));
		// Although Windows-1251 was requested, the XML from an xlsx input is expected in UTF-8.
		assertEquals("UTF-8", doc.getXmlEncoding());
	}

	@Test
	void xlsxWithoutHeaderReadsEveryRow() throws Exception {
		// With no Object header, the first row is data too, unlike headerless CSV.
		Document doc = convert(xlsx(new String[] {"apple", "fruit", "red", "round"}, new String[] {"plum", "fruit", "red"}), "UTF-8", false);
		assertEquals(Set.of("apple", "fruit", "red", "round", "plum"), nodeNames(doc));
		assertEquals(List.of("Edge:apple>fruit@fruit", "Edge:red>apple@fruit", "Edge:round>apple@fruit",
				"Edge:plum>fruit@fruit", "Edge:red>plum@fruit"), edges(doc, "Edges"));
	}

	@Test
	void intersectAddsConceptorForTwoSharedReceptors() throws Exception {
		// apple and cherry share both Color_red and Size_small, while plum shares only Size_small.
		Path in = csv("in.csv", "Object;Class;Color;Size\napple;fruit;red;small\ncherry;fruit;red;small\nplum;fruit;blue;small\n", "UTF-8");
		Document doc = convert(in, "UTF-8", true);
		assertTrue(nodeNames(doc).contains("$1"));
		// One shared receptor is not enough for a second conceptor.
		assertFalse(nodeNames(doc).contains("$2"));
		// Compared as a set, so their order is left open.
		assertEquals(Set.of("Edge1:$1>apple@fruit", "Edge1:$1>cherry@fruit"), new HashSet<>(edges(doc, "EdgesForNewConceptors")));
		List<String> edges = edges(doc, "Edges");
		// The two shared receptors are linked to $1 as the last two ordinary edges.
		assertEquals(List.of("Edge:Color_red>$1@fruit", "Edge:Size_small>$1@fruit"), edges.subList(edges.size() - 2, edges.size()));
	}

	@Test
	void listenersGetProgressInOrder() throws Exception {
		// run is called on the test thread, so every message is collected before the assertion.
		Service3 service = new Service3(csv("in.csv", "Object;Class;Color\napple;fruit;red\n", "UTF-8").toString(),
				dir.resolve("out.xml").toString(), "UTF-8", true);
		List<String> messages = new ArrayList<>();
		service.setListener(ev -> {
			assertSame(service, ev.getSource());
			messages.add(ev.getMessage());
		});
		service.run();
		assertEquals(List.of("Read CSV...", "Network building", "The network is built", "Write Output XML...", "The task is done"), messages);
	}

	@Test
	void windows1251CsvKeepsCyrillicNames() throws Exception {
		// Non-ASCII names must survive a Windows-1251 read, and the header prefix applies to them
		// too.
		Document doc = convert(csv("in.csv", "Object;Class;Цвет\nяблоко;фрукт;красный\n", "Windows-1251"), "Windows-1251", false);
		assertEquals(Set.of("яблоко", "фрукт", "Цвет_красный"), nodeNames(doc));
		// For CSV input, the requested encoding goes into the XML declaration.
		assertEquals("Windows-1251", doc.getXmlEncoding());
	}

	@Test
	void errorsEndTheJvmWithMessage() throws Exception {
		// With no paths, Convert gets no arguments, so it prints usage and exits with 0.
		assertExit(0, "Usage: ");
		// The failures expect status 255: an unknown extension, a missing file, an empty CSV, and
		// an xlsx whose second header cell is not Class.
		assertExit(255, "Service3: Input file must be xlsx or csv type", csv("in.doc", "Object;Class\n", "UTF-8"));
		assertExit(255, "Service3: Input file not found", dir.resolve("missing.csv"));
		assertExit(255, "java.lang.UnsupportedOperationException: Input file is empty!", csv("empty.csv", "", "UTF-8"));
		assertExit(255, "java.lang.UnsupportedOperationException: Input file has error in the first row!",
				xlsx(new String[] {"Object", "Kind", "Color"}, new String[] {"apple", "fruit", "red"}));
	}

	/**
	 * Runs the example in a child JVM, as a user would, and checks its exit status and output.
	 */
	private void assertExit(int status, String message, Path... in) throws Exception {
		// java.home and the test class path let the child JVM find the compiled classes and
		// dependencies; the source path resolves from the working directory.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "example/Convert.java"));
		for (Path p : in)
			command.addAll(List.of(p.toString(), dir.resolve("out.xml").toString(), "UTF-8", "false"));
		// Merging stderr into stdout finds the message on either stream.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe.
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(status, process.waitFor(), output);
		assertTrue(output.contains(message), output);
	}

	private Path csv(String name, String text, String charset) throws Exception {
		return Files.write(dir.resolve(name), text.getBytes(Charset.forName(charset)));
	}

	/**
	 * Writes a workbook of one sheet, a row for each array; a null leaves its cell out.
	 */
	private Path xlsx(String[]... rows) throws Exception {
		// The name is always in.xlsx, so a later call in the same test overwrites the file.
		Path file = dir.resolve("in.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
			XSSFSheet sheet = wb.createSheet();
			for (int r = 0; r < rows.length; r++) {
				XSSFRow row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++)
					if (rows[r][c] != null)
						row.createCell(c).setCellValue(rows[r][c]);
			}
			wb.write(out);
		}
		return file;
	}

	private Document convert(Path in, String encoding, boolean intersect) throws Exception {
		File out = dir.resolve("out.xml").toFile();
		// The service writes out.xml in the same folder, replacing any earlier output.
		new Service3(in.toString(), out.toString(), encoding, intersect).run();
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
	}

	/**
	 * The given attribute of every element with the tag, in document order.
	 */
	private List<String> attributes(Document doc, String tag, String attribute) {
		List<String> values = new ArrayList<>();
		NodeList elements = doc.getElementsByTagName(tag);
		for (int i = 0; i < elements.getLength(); i++)
			values.add(((Element) elements.item(i)).getAttribute(attribute));
		return values;
	}

	private Set<String> nodeNames(Document doc) {
		return new HashSet<>(attributes(doc, "Node", "nodeName"));
	}

	/**
	 * The edges under the parent element, as tag:node1>node2@group, in their order.
	 */
	private List<String> edges(Document doc, String parent) {
		List<String> edges = new ArrayList<>();
		// Only the first element with the parent tag is read.
		NodeList children = doc.getElementsByTagName(parent).item(0).getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			if (children.item(i) instanceof Element) {
				Element e = (Element) children.item(i);
				// For example, an Edge with node1 apple, node2 fruit and group fruit gives
				// Edge:apple>fruit@fruit.
				edges.add(e.getTagName() + ":" + e.getAttribute("node1") + ">" + e.getAttribute("node2") + "@" + e.getAttribute("group"));
			}
		return edges;
	}
}

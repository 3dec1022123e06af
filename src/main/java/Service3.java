/*
 * Reads a table of objects, their classes and their property values from a CSV or TXT file or from
 * the first sheet of an XLSX file. It builds a graph in instance fields: nodes keyed by name,
 * class nodes, and named links kept both in creation order and in a de-duplication map. run()
 * fixes the order of work: it picks a reader by file extension, optionally calls FindIntersection
 * to add "$N" conceptor nodes for pairs of objects sharing two or more receptors, and then
 * serialises everything with WriteOutputDataXML. Progress goes to registered listeners and to
 * standard output. Every read or write failure prints a message and ends the JVM with
 * System.exit(-1).
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts csv or xlsx file into xml-format
 */
public class Service3 implements Runnable {
	/**
	 * Nothing in this class assigns this static flag, so it stays false and every instance takes
	 * the non-ontology branches of run, readXLSXforOntology and WriteOutputDataXML.
	 */
	private static boolean ontology = false;
	
	/**
	 * Passed to String.split, which reads it as a regular expression; ";" and "," have no special
	 * meaning there. The CSV readers switch it to "," when the first line has no ";", and it then
	 * stays "," for this instance.
	 */
	public String eldelimiter = ";";
	/**
	 * ReadInputDataCSV clears this when the header's first field is not "Object". It then selects
	 * the plain object;class;value... layout for every later line.
	 */
	public boolean obj = true;
	
	
	/**
	 * When true, run calls FindIntersection between reading and writing.
	 */
	private boolean intersect = false;	
	/**
	 * Charset used to decode CSV input and declared as the XML output encoding. run replaces it
	 * with UTF-8 for xlsx input, so for those files the constructor argument has no effect.
	 */
	private String curEncoding = "Windows-1251";
	private String inFN;
	private String outFN;
		
	/**
	 * One node per distinct name, shared by objects, receptors, conceptors and, outside the CSV
	 * ontology reader, classes. An object and a receptor with the same text therefore become the
	 * same node.
	 */
	HashMap<String, Node> nodeList = new HashMap<String, Node>();
	/**
	 * Maps a key built by concatenating node names to the edge already created for it, so
	 * re-reading the same relation adds no second link. FindIntersection adds to edgeList only,
	 * not here.
	 */
	HashMap<String, Edge> edgeHashMap = new HashMap<String, Edge>();
	/**
	 * Maps a class name to its class node. Except in ReadInputDataCSVforOntology and the ontology
	 * branch of readXLSXforOntology, the same object is also stored in nodeList.
	 */
	HashMap<String, Node> classList = new HashMap<String, Node>();
	
	/**
	 * Edges in creation order; WriteOutputDataXML emits them in this order.
	 */
	ArrayList<Edge> edgeList = new ArrayList<Edge>();
	
	/**
	 * Written as the guid attribute of the root graph element.
	 */
	String graphGuid = UUID.randomUUID().toString();
	/**
	 * Next number for conceptor names: the first conceptor is "$1", the second "$2".
	 */
	int conceptorNumber = 1;
	/**
	 * Shared counter behind every "link_N" name across all readers and FindIntersection. It is
	 * incremented only after an edge is actually added, so names run link_1, link_2, ... without
	 * gaps.
	 */
	int edgeNumber = 1;
	
	private ArrayList<ServiceInfoListener> listeners = new ArrayList<ServiceInfoListener>();
	// конструктор
    public Service3(String inFN, String outFN, String curEncoding, boolean intersect)
    {    	
        // For xlsx files run overwrites the encoding given here with UTF-8, so it matters only for
        // CSV/TXT input.
        this.inFN = inFN;
        this.outFN = outFN;
        this.curEncoding = curEncoding;
        this.intersect = intersect;
    }
    
    /**
     * Returns true only when the first physical row's first stored cell sits at A1 and its
     * formatted, trimmed text is exactly "Object". run uses the result to choose between the
     * header-driven readXLSX and readXLSXforOntology. The workbook is opened and closed here, then
     * opened again by the chosen reader.
     */
    private boolean definetypeXLSX(String inFN) {
		try (FileInputStream excelFile = new FileInputStream(new File(inFN));
				XSSFWorkbook wb = new XSSFWorkbook(excelFile)) {
			XSSFSheet sheet = wb.getSheetAt(0);
			
			// A sheet with no physical rows counts as not having the "Object" header.
			int rowCount = sheet.getPhysicalNumberOfRows();
			
			if (rowCount <= 0)
				return false;
			
			Iterator<Row> rowIterator = sheet.iterator();
			
			if (!rowIterator.hasNext())
				return false;
			
			Row row = rowIterator.next();
			Iterator<Cell> cellIterator = row.cellIterator();
			
			if (!cellIterator.hasNext())
				return false;
			
			Cell cell = cellIterator.next();
			
			DataFormatter df = new DataFormatter();
			
			// POI's row and cell iterators skip absent rows and cells, so the first cell returned
			// may lie in another column or row. This index check keeps a sheet whose data starts
			// at, say, B3 from being treated as headed.
			if (cell.getColumnIndex() == 0 && cell.getRowIndex() == 0) {
				String ObjName = df.formatCellValue(cell).trim();
				if (!ObjName.isEmpty())
					if (ObjName.equals("Object")) {
						return true;
					}
			}
			
			return false;
		} catch (FileNotFoundException ex) {
			System.out.println("Service3: Input file not found");
			System.exit(-1);
			return false;
		} catch (IOException ex) {
			System.out.println("Error input/output");
			System.exit(-1);
			return false;            
		}	
	}
    
    @Override
   	public void run() {
    	
    	
    	// Takes the last four characters, so "data.csv" yields ".csv" and "book.xlsx" yields
    	// "xlsx". A name shorter than four characters makes substring throw
    	// StringIndexOutOfBoundsException.
    	String ext = inFN.substring(inFN.length() - 4);
    	if (ontology) {
    		if (ext.toLowerCase().contains("xlsx"))
    		{
    			// XLSX cells are read through POI, so this only changes the encoding declared and
    			// used when the XML output is written.
    			curEncoding = "UTF-8";
    			serviceInfoEvent("Read XLSX...", null, null, null, null);
    			readXLSXforOntology(inFN);
				
    		} else if (ext.toLowerCase().contains("csv") | ext.toLowerCase().contains("txt"))
    		{
    			serviceInfoEvent("Read CSV...",  null, null, null, null);
    			ReadInputDataCSVforOntology(inFN, curEncoding);
    		} else
    		{
    			serviceInfoEvent("Input file must be xlsx or csv type!", null, null, null, null);
    			System.out.println("Service3: Input file must be xlsx or csv type");
    			System.exit(-1);
    		}
    	} else {
    		/*if the file has .xlsx extensions*/
	    	if (ext.toLowerCase().contains("xlsx"))
			{
	    		curEncoding = "UTF-8";
	    		serviceInfoEvent("Read XLSX...", null, null, null, null);
				
				// An A1 of "Object" means row 1 is a header of property names, which become
				// "property_value" receptors. Otherwise every row is data, and its cell texts are
				// used directly as receptor names.
				if (definetypeXLSX(inFN))
					readXLSX(inFN);
				else 
					readXLSXforOntology(inFN);
				
			} 
			/*if the file has .csv or .txt extensions*/ 
			else if (ext.toLowerCase().contains("csv") | ext.toLowerCase().contains("txt"))
			{
				// Unlike the XLSX branch, the "Read CSV..." event is sent after reading has
				// finished.
				ReadInputDataCSV(inFN, curEncoding);
				serviceInfoEvent("Read CSV...", null,null,null,null);
			} else
			{
				serviceInfoEvent("Input file must be xlsx or csv type!", null,null,null,null);
				System.out.println("Service3: Input file must be xlsx or csv type");
				System.exit(-1);
			}
    	}
		System.out.println("Service3: Input file is read");
		
			
		// Conceptors are built only after every row is loaded, because the pairwise comparison
		// needs each object's complete receptor list.
		if (intersect) {
			serviceInfoEvent("Network building", null,null,null,null);
			FindIntersection();
		}			
		
		serviceInfoEvent("The network is built", null,null,null,null);
		
		System.out.println("The network is built");
		
		serviceInfoEvent("Write Output XML...", null,null,null,null);
		// Runs last, so its output includes any conceptors and edges FindIntersection added.
		WriteOutputDataXML(outFN, curEncoding);			
			
		serviceInfoEvent("The task is done", null,null,null,null);
		
		System.out.println("Service3: The task is done");
	}
    
    /**
     * Adds rather than replaces: every registered listener receives each event, in registration
     * order.
     */
    public void setListener(ServiceInfoListener listener) {
		this.listeners.add(listener);
	}
    
    /**
     * Builds one event object per call and hands the same instance to every listener. All calls in
     * this class pass null for both progress name/value pairs.
     */
    private void serviceInfoEvent(String message, String nameProg1, Integer valProg1, String nameProg2, Integer valProg2) {
		ServiceInfoEvents ev = new ServiceInfoEvents(this, message, nameProg1, valProg1, nameProg2, valProg2);
		
		for(ServiceInfoListener listener : this.listeners){
					listener.serviceInfoAvailable(ev);
		}
	}
    
    /**
     * The first line decides the layout. If it begins with "Object", the header is
     * Object;Class;prop1;prop2... and each later value becomes a receptor named "prop_value".
     * Otherwise obj becomes false, and each later line is object;class;receptor... with values
     * used as names.
     */
    private void ReadInputDataCSV(String inFN, String curEncoding){
			try {
				Reader reader = new InputStreamReader(new FileInputStream(inFN),
					curEncoding);
	            LineNumberReader lnr = new LineNumberReader(reader);

	            String line = lnr.readLine();
	            System.out.println(line);
	            // если файл пустой
	            if(line == null) {
	            	// Thrown so that the UnsupportedOperationException handler at the end of this
	            	// method prints it and exits.
	            	throw new UnsupportedOperationException("Input file is empty!");
	            }
	            // задаём разделитель
	            if(!line.contains(";")) {eldelimiter = ",";}
	            
	            //Первая строка - свойства (интеллектуальные)
	            String[] receptors = line.split(eldelimiter); //массив рецепторов
	            // Header names are trimmed so that "Color " and "Color" build the same receptor
	            // name.
	            for(int i = 0; i < receptors.length; i++)
	            	receptors[i] = receptors[i].trim();
	            //если формат с классами
	            if (receptors[0].equals("Object")) {
	            	//опускаем "Object" и "Class"
	            	receptors = Arrays.copyOfRange(receptors, 2, receptors.length);
	            } else {obj = false;lnr.setLineNumber(0);}
	            
	            
	            // Кол-во строк - кол-во всех введёных оъектов
	            while ((line = lnr.readLine()) != null) {
	            	System.out.println(line);
	            	// Принимаем новый объект
					String [] fields = line.split(eldelimiter);
					//обычный формат
					if (fields.length < 1)
		        		continue;
		        	for(int i = 0; i < fields.length; i++)
		        		fields[i] = fields[i].trim();	        	
		        	// A blank line, or one with the object alone, gets an empty class field.
		        	if (fields.length < 2)
		        		fields = new String[] {fields[0], ""};
		        	// obj stays false for every line once the header lacks "Object".
		        	if (obj) {
		        		// Если поле класса объекта не пустое и нет объекта класса
			            if((fields[1].isEmpty() == false) && (nodeList.containsKey(fields[1]) == false)) {
			            	// Создаем объект класса
			            	String guid = UUID.randomUUID().toString().split("-")[4];
			            	nodeList.put(fields[1], new Node(guid, fields[1], fields[1]));	            	
			            	classList.put(fields[1], nodeList.get(fields[1]));
			            }

			        	// Если объект не существует
			            if ((fields[0].isEmpty() == false) && (nodeList.containsKey(fields[0]) == false)) {
			            	String guid = UUID.randomUUID().toString().split("-")[4];
			            	nodeList.put(fields[0], new Node(guid, fields[0]));
			            	
			            	if(fields[1].isEmpty() == false) {
			            		// Key is object+class+class, the same scheme readXLSX and
			            		// readXLSXforOntology use for object-to-class edges.
			            		String edgeKey = fields[0] + fields[1] + fields[1];
								if(edgeHashMap.containsKey(edgeKey) == false) {
									guid = UUID.randomUUID().toString().split("-")[4];
									String name = "link_" + edgeNumber;
									edgeList.add(new Edge(name, guid, fields[0], fields[1], fields[1]));
									edgeHashMap.put(edgeKey, edgeList.get(edgeList.size() - 1));
									System.out.println("New adge: " + edgeList.get(edgeList.size() - 1).toString());
									edgeNumber++;
								}
			            		nodeList.get(fields[0]).upNodeList.add(nodeList.get(fields[1]));	
			            	}				
			            }

			        	// A line without an object adds no receptors.
			        	if (fields[0].isEmpty())
			        		continue;
			        	// Добавляем рецепторы объекта
			        	for(int i=0; i < receptors.length; i++) {
			        	// Rows shorter than the header simply contribute fewer receptors; for
			        	// example, "a;A;red" gives only "Color_red".
			        	if (i + 2 < fields.length) {
				        	if (!fields[i + 2].isEmpty()) {
				        		String receptorname = receptors[i]+"_"+fields[i+2];
			        			
				        		
				        		// Если рецептора нет
				        		if (nodeList.containsKey(receptorname) == false) {
				        			String guid = UUID.randomUUID().toString().split("-")[4];
					        		Node receptor = new Node(guid, receptorname);					        		
					        		nodeList.put(receptorname, receptor);
				        		}
				        				
			        			// With a class the edge key and edge include the class name;
			        			// without one, only the receptor and object names are used.
			        			if(!fields[1].isEmpty()) {
			        				String edgeKey = receptorname + fields[0] + fields[1];
									if(edgeHashMap.containsKey(edgeKey) == false) {
										String guid = UUID.randomUUID().toString().split("-")[4];
										String linkname = "link_" + edgeNumber;
										edgeList.add(new Edge(linkname, guid, receptorname, fields[0], fields[1]));
										edgeHashMap.put(edgeKey, edgeList.get(edgeList.size() - 1));
										System.out.println("New adge: " + edgeList.get(edgeList.size() - 1).toString());
										edgeNumber++;
									}
			        			} else {
			        				String edgeKey = receptorname + fields[0];
									if(edgeHashMap.containsKey(edgeKey) == false) {
										String guid = UUID.randomUUID().toString().split("-")[4];
										String linkName = "link_" + edgeNumber;
										edgeList.add(new Edge(linkName, guid, receptorname, fields[0]));
										edgeHashMap.put(edgeKey, edgeList.get(edgeList.size() - 1));
										System.out.println("New adge: " + edgeList.get(edgeList.size() - 1).toString());
										edgeNumber++;
									}
			        			}
			        			
			        			// Appended once for every non-empty value on the line.
			        			nodeList.get(fields[0]).receptors.add(
				        					nodeList.get(receptorname)); 
				        	}//!if(!fields[i + 2].isEmpty())   
			        	}//	if (i + 2 < fields.length)   
			        	}//!for(int i=0; i < receptors.length; i++)  
		        	} else {
		        	
		        	// Определяем имя текущего объекта
		        	String ObjName = fields[0];
		        	if (ObjName.isEmpty())
		        		continue;
		        	if(!nodeList.containsKey(ObjName)) {
		        		String guid = UUID.randomUUID().toString().split("-")[4];
		        		nodeList.put(ObjName, new Node(guid, ObjName));
		        	}
		        	
					//Определение и создание класса существующего класса объектов
		        	String ClassName = fields[1];
		        	if (!ClassName.isEmpty()) {
		        		// Classes share nodeList with objects and receptors, so a class whose name
		        		// equals an existing object or receptor reuses that node and is not
		        		// entered into classList.
		        		if(!nodeList.containsKey(ClassName)) {
		        			String guid = UUID.randomUUID().toString().split("-")[4];
		        			nodeList.put(ClassName, new Node(guid, ClassName, ClassName));
		        			classList.put(ClassName, nodeList.get(ClassName));
		        		} 
		        		Node TempNodeClass = nodeList.get(ClassName);
		        		// Both directions are kept: the class lists its members in downNodeList
		        		// and the object lists its classes in upNodeList, each guarded against
		        		// duplicates.
		        		if(!TempNodeClass.downNodeList.contains(nodeList.get(ObjName)))
		        			TempNodeClass.downNodeList.add(nodeList.get(ObjName));
			        	if (nodeList.get(fields[0]).upNodeList.indexOf(TempNodeClass) == -1)
			        		nodeList.get(fields[0]).upNodeList.add(TempNodeClass);
		        		
		        		String edgekey = ObjName + ClassName + ClassName;
		        		if(!edgeHashMap.containsKey(edgekey)) {
		        			String guid = UUID.randomUUID().toString().split("-")[4];		        			
			        		String name = "link_"+edgeNumber;
			        		edgeList.add(new Edge(name, guid, ObjName, ClassName, ClassName));	//add new edge
			        		edgeHashMap.put(edgekey, edgeList.get(edgeList.size()-1));
			        		System.out.println("New adge: " + edgeList.get(edgeList.size()-1).toString());
			        		edgeNumber++;
		        		}
		        			
			        			
		        	}
		        	
		        	// Добавляем все поля к текущему объекту
		        	Node currentNode = nodeList.get(ObjName);
		        	// The i + 2 guard makes this loop effectively visit fields[2] onward. For
		        	// example, "a;A;x;y" gives receptors x and y with edge keys "xaA" and "yaA".
		        	for (int i = 0; i < fields.length; i++) {
		            	if (i + 2 < fields.length) {
			        		if (!fields[i + 2].isEmpty()) {
			        			String ReceptorName = fields[i + 2]; 
			        			
			        			if (nodeList.containsKey(ReceptorName) == false) {
			        				String guid = UUID.randomUUID().toString().split("-")[4];
			        				Node receptor = new Node(guid, ReceptorName);							        		
									nodeList.put(ReceptorName, receptor);		
			        			}
			        			
			        			// When ClassName is empty the key is receptor+object, which
			        			// matches the class-less key used in the Object-header layout.
			        			String edgeKey = ReceptorName + ObjName + ClassName;
		        				if(edgeHashMap.containsKey(edgeKey) == false) {
		        					String guid = UUID.randomUUID().toString().split("-")[4];
									String name = "link_" + edgeNumber;
									edgeList.add(new Edge(name, guid, ReceptorName, ObjName, ClassName));
									edgeHashMap.put(edgeKey, edgeList.get(edgeList.size() - 1));
									System.out.println("New adge: " + edgeList.get(edgeList.size() - 1).toString());
									edgeNumber++;
		        				}
			        			
			        			if(!currentNode.receptors.contains(nodeList.get(ReceptorName)))	//add receptor if not exist	
									currentNode.receptors.add(nodeList.get(ReceptorName));
			        		}
		            	}
		        	}
		        	} //!obj = false
		        }
		        lnr.close();
			}	catch (FileNotFoundException ex) {
				System.out.println("Service3: Input file not found");
				System.exit(-1);            
			} catch (IOException ex) {
				System.out.println("Error input/output");    
				System.exit(-1);            
			} catch (UnsupportedOperationException ex) {
				System.out.println(ex.toString());
				System.exit(-1);
	        }
		
	}
    
    /**
     * Compares every unordered pair of nodes that have receptors; the pair is taken once, when the
     * first key sorts after the second. The shorter receptor list is scanned against the longer
     * one. When two or more receptors are shared, a conceptor "$N" is created and linked to both
     * nodes and to each shared receptor. Example: b=[r1,r2] and a=[r1,r2,r3] share r1 and r2,
     * giving $1 with four new edges.
     */
    private void FindIntersection() {
		ArrayList<Node> newNodes = new ArrayList<Node>();//new nodes
		
		ArrayList<Node> receptorIntersection = new ArrayList<Node>();//receptors that is common for two objects									
		
		// nodeList is not modified during iteration; new conceptors are gathered in newNodes and
		// inserted after both loops, which avoids a ConcurrentModificationException.
		for (Map.Entry<String, Node> entry1 : nodeList.entrySet()) {
						
			if (entry1.getValue().receptors.size() == 0)
				continue;
			
			for (Map.Entry<String, Node> entry2 : nodeList.entrySet()) {
				
				// compareTo returning at least 1 means the first key sorts strictly after the
				// second, so a node is never paired with itself and each pair is handled once.
				if (entry1.getKey().compareTo(entry2.getKey()) >= 1 && entry2.getValue().receptors.size() != 0) {
										
					int maxCount = Math.min(entry1.getValue().receptors.size(), entry2.getValue().receptors.size());
					
					// A node with a single receptor can never share two, so pairs where either
					// list has fewer than two entries are skipped.
					if (maxCount > 1) {
						
						Node tempreceptor;
						
						// When both lists have the same length, entry1's list is the one scanned.
						if (maxCount == entry1.getValue().receptors.size()) {
							
							for (int i = 0; i < maxCount; i++) {
								tempreceptor = entry1.getValue().receptors.get(i);
								
								// indexOf finds a receptor through equals; every receptor node is
								// shared by reference from nodeList.
								if (entry2.getValue().receptors.indexOf(tempreceptor) > -1)
									receptorIntersection.add(tempreceptor);
							}
						} else {							
							for (int i = 0; i < maxCount; i++) {
								tempreceptor = entry2.getValue().receptors.get(i);
								
								if (entry1.getValue().receptors.indexOf(tempreceptor) > -1)
									receptorIntersection.add(tempreceptor);
							}							
						}						
						
						//количество общих приёмников двух нейронов равно двум или больше
						if (receptorIntersection.size() > 1)						
						{
							String conceptorName = "$"+conceptorNumber;
							
							String guid = UUID.randomUUID().toString().split("-")[4];
							Node conceptor = new Node(guid, conceptorName);
							
							newNodes.add(conceptor);
							
							String NodeClass = "";
							
							
							/* Find up node (class) to new conceptor */
							if (!(entry1.getValue().upNodeList.isEmpty() & entry2.getValue().upNodeList.isEmpty())) {
								for (Node Tempnode : entry1.getValue().upNodeList) {
									if (entry2.getValue().upNodeList.indexOf(Tempnode)  > -1) {										
										NodeClass = Tempnode.nodeName;										
										break;
									}
								}
							}
														
							
							//add edge from new node to old nodes
							guid = UUID.randomUUID().toString().split("-")[4];
							String name = "link_"+edgeNumber;
							// These conceptor edges go to edgeList only, not edgeHashMap, so each
							// pair produces its own links.
							edgeList.add(new Edge(name, guid, conceptorName, entry1.getKey(), NodeClass));	//add new edge
							edgeNumber++;
							
							guid = UUID.randomUUID().toString().split("-")[4];
							name = "link_"+edgeNumber;
							edgeList.add(new Edge(name, guid, conceptorName, entry2.getKey(), NodeClass));	//add new edge
							edgeNumber++;
							
							conceptorNumber++;
														
							for (int i = 0; i < receptorIntersection.size(); i++) {
								conceptor.receptors.add(receptorIntersection.get(i));
								guid = UUID.randomUUID().toString().split("-")[4];
								name = "link_"+edgeNumber;
								edgeList.add(new Edge(name, guid, receptorIntersection.get(i).nodeName, conceptorName, NodeClass));	//add new edge
								edgeNumber++;
							}
						}
						// Reset for the next pair; the list is only filled inside this block.
						receptorIntersection.clear();
					}					
				}
			}
			
		}
		
		// Conceptors are added last, so they are not compared among themselves in this call.
		for (int i = 0; i < newNodes.size(); i++) {
			nodeList.put(newNodes.get(i).nodeName, newNodes.get(i));
		}
	}
    
    /**
     * Reads each line as object;class;receptor... with raw values as names. Classes are kept only
     * in classList, so they never appear as Node elements in the XML.
     */
    private void ReadInputDataCSVforOntology(String inFN, String curEncoding) {
		try {
			Reader reader = new InputStreamReader(new FileInputStream(inFN),
				curEncoding);
			LineNumberReader br = new LineNumberReader(reader);
			String line = br.readLine();
			
			System.out.println(line);
			
			// Same rule as ReadInputDataCSV: a comma is used only when the first line contains no
			// semicolon.
			if(!line.contains(";")) {eldelimiter = ",";} 
			
		    // Кол-во строк - кол-во всех введёных оъектов
			
			br.setLineNumber(0);
			
			// Declared outside the loop, so a line with an empty class field still links its
			// object to the class of the last line that named one. The edge key for that line,
			// however, uses the empty ClassName.
			Node TempNodeClass = null;
			while ((line = br.readLine()) != null) {
				System.out.println(line);
				//обычный формат
				String [] fields = line.split(eldelimiter);
				if (fields.length < 1)
	        		continue;
	        	for(int i = 0; i<fields.length; i++)
	        		fields[i] = fields[i].trim();
	        	// A line holding only an object name gets an empty class so that fields[1] can be
	        	// read safely.
	        	if (fields.length < 2)
	        		fields = new String[] {fields[0], ""};
	        	
	        	// Определяем имя текущего объекта
	        	String ObjName = fields[0];
	        	if (ObjName.isEmpty())
	        		continue;
	        	if(!nodeList.containsKey(ObjName)) {
	        		String guid = UUID.randomUUID().toString().split("-")[4];
	        		nodeList.put(ObjName, new Node(guid, ObjName));
	        	}
	        	
				//Определение и создание класса существующего класса объектов
	        	String ClassName = fields[1];
	        	if (!ClassName.isEmpty()) {
	        		if(!classList.containsKey(ClassName)) {
	        			String guid = UUID.randomUUID().toString().split("-")[4];
	        			classList.put(ClassName, new Node(guid, ClassName, ClassName));
	        		} 
	        		TempNodeClass = classList.get(ClassName);
	        	}
	        	
	        	// Добавляем все поля к текущему объекту
	        	Node currentNode = nodeList.get(ObjName);
	        	//создание связи с классом объекта
	        	if (TempNodeClass != null && nodeList.get(fields[0]).upNodeList.indexOf(TempNodeClass) == -1)
	        		nodeList.get(fields[0]).upNodeList.add(TempNodeClass);
	        	
	        	// As in ReadInputDataCSV, only fields[2] onward are used as receptor names.
	        	for (int i = 0; i < fields.length; i++) {
	            	if (i + 2 < fields.length) {
		        		if (!fields[i + 2].isEmpty()) {
		        			String ReceptorName = fields[i + 2]; 
		        			
		        			if (nodeList.containsKey(ReceptorName) == false) {
		        				String guid = UUID.randomUUID().toString().split("-")[4];
		        				Node receptor = new Node(guid, ReceptorName);							        		
								nodeList.put(ReceptorName, receptor);		
		        			}
		        			
		        			// When ClassName is empty the key reduces to receptor+object.
		        			String edgeKey = ReceptorName + ObjName + ClassName;
	        				if(edgeHashMap.containsKey(edgeKey) == false) {
	        					String guid = UUID.randomUUID().toString().split("-")[4];
								String name = "link_" + edgeNumber;
								edgeList.add(new Edge(name, guid, ReceptorName, ObjName, ClassName));
								edgeHashMap.put(edgeKey, edgeList.get(edgeList.size() - 1));
								System.out.println("New adge: " + edgeList.get(edgeList.size() - 1).toString());
								edgeNumber++;
	        				}
		        			
		        			if(!currentNode.receptors.contains(nodeList.get(ReceptorName)))	//add receptor if not exist	
								currentNode.receptors.add(nodeList.get(ReceptorName));
		        		}
	            	}
	        	}
			}
			br.close();
		}catch (FileNotFoundException ex) {
			System.out.println("Service3: Input file not found");
			System.exit(-1);            
		} catch (IOException ex) {
			System.out.println("Error input/output");    
			System.exit(-1);                 
		}
	}
    
    /**
     * Handles sheets without a header row: column A is the object, column B the class, and columns
     * C onward are receptor names taken as-is. run also uses this method outside ontology mode
     * whenever A1 is not "Object".
     */
    private void readXLSXforOntology(String inFN) {
		try {
			FileInputStream excelFile = new FileInputStream(new File(inFN));
			
			XSSFWorkbook wb = new XSSFWorkbook(excelFile);
			XSSFSheet sheet = wb.getSheetAt(0);
			
			int rowCount = sheet.getPhysicalNumberOfRows();
			int i = 0;
			int j = 0;
			
			Iterator<Row> rowIterator = sheet.iterator();
			
			// A sheet without rows gives no nodes. hasNext() is what ends the loop.
			if (rowIterator.hasNext()) do{
				Row row = rowIterator.next();
				
				Iterator<Cell> cellIterator = row.cellIterator();
				
				// j records whether column A was seen in this row; if the row's first stored cell
				// lies elsewhere, the row is skipped.
				j = 0;
				String ObjName = "";
				String ClassName = "";
				Node TempNodeClass = null;
				String ReceptorName = "";
				
				while (cellIterator.hasNext()){
					Cell cell = cellIterator.next();
					// DataFormatter renders each cell as displayed text, so a numeric cell such as
					// 5 becomes "5" and can serve as a name.
					DataFormatter df = new DataFormatter();
				
					// Определяем имя текущего объекта
					if (cell.getColumnIndex() == 0 && j == 0) {
						ObjName = df.formatCellValue(cell).trim();
						j++;
						// An empty object name ends this row before any class or receptor is
						// recorded.
						if (ObjName.isEmpty()) break; else {
							if(!nodeList.containsKey(ObjName)) {
								String guid = UUID.randomUUID().toString().split("-")[4];
								nodeList.put(ObjName, new Node(guid, ObjName));
							}
						}
					}

					// Reached when the first stored cell is not in column A, which discards the
					// whole row.
					if (j==0) break;

					// Определяем курсор на текущий объект
					Node currentNode = nodeList.get(ObjName);

					//Определение и создание класса существующего класса объектов
					if (cell.getColumnIndex() == 1) {
						ClassName = df.formatCellValue(cell).trim();
						if (!ClassName.isEmpty()) {
							if(!classList.containsKey(ClassName)) {
								String guid = UUID.randomUUID().toString().split("-")[4];
								// In ontology mode class nodes stay out of nodeList, and therefore
								// out of the Node elements; otherwise they join both maps.
								if (ontology)
									classList.put(ClassName, new Node(guid, ClassName, ClassName)); 
								else{
									nodeList.put(ClassName, new Node(guid, ClassName, ClassName));
									classList.put(ClassName, nodeList.get(ClassName));
								}
							}
							// TempNodeClass is reset for each row, so a row with an empty class
							// cell gets no class link, unlike the CSV ontology reader.
							TempNodeClass = classList.get(ClassName);
						}
		        	
						//создание связи с классом объекта
						if (TempNodeClass != null) {
							if(currentNode.upNodeList.indexOf(TempNodeClass) == -1)	//adds class in currentNode
								currentNode.upNodeList.add(TempNodeClass);
			        	
							// Only outside ontology mode does the class record its members and
							// gain an object+class+class edge.
							if (!ontology) {
								//must always be (if there is a network)					        		
								if (!TempNodeClass.downNodeList.contains(currentNode))	//adds node in classNode (down relation)
									TempNodeClass.downNodeList.add(currentNode);										        		
								
								String edgekey = ObjName + ClassName + ClassName;
								
								if(!edgeHashMap.containsKey(edgekey)) {	//we check whether there is such an edge in this network
									String guid = UUID.randomUUID().toString().split("-")[4];		        			
									String name = "link_"+edgeNumber;
									edgeList.add(new Edge(name, guid, ObjName, ClassName, ClassName));	//add new edge
									edgeHashMap.put(edgekey, edgeList.get(edgeList.size()-1));
									System.out.println("New adge: " + edgeList.get(edgeList.size()-1).toString());
									edgeNumber++;
								}
			        		}
							
						}
					}
			        	

					// Cells are visited in column order, so ClassName is already set from column B
					// when receptor cells are reached; if column B is absent it stays "".
					if (cell.getColumnIndex() > 1) {
						ReceptorName = df.formatCellValue(cell).trim();
						if(!ReceptorName.isEmpty()) {
							if (nodeList.containsKey(ReceptorName) == false) {
								String guid = UUID.randomUUID().toString().split("-")[4];
								Node receptor = new Node(guid, ReceptorName);							        		
								nodeList.put(ReceptorName, receptor);		
							}
			        			
							// Same key scheme as the CSV readers: receptor+object+class, or
							// receptor+object when the class is empty.
							String edgeKey = ReceptorName + ObjName + ClassName;
							if(edgeHashMap.containsKey(edgeKey) == false) {
								String guid = UUID.randomUUID().toString().split("-")[4];
								String name = "link_" + edgeNumber;
								edgeList.add(new Edge(name, guid, ReceptorName, ObjName, ClassName));
								edgeHashMap.put(edgeKey, edgeList.get(edgeList.size() - 1));
								System.out.println("New adge: " + edgeList.get(edgeList.size() - 1).toString());
								edgeNumber++;
		        			}
			        		
			        		
			        		//должен всегда быть
							if(!currentNode.receptors.contains(nodeList.get(ReceptorName)))	//add receptor if not exist	
								currentNode.receptors.add(nodeList.get(ReceptorName));
			        		
						}
					}
									 			    		
				}					
			}while(++i <= rowCount && rowIterator.hasNext());
			
			wb.close();	
			
		} catch (FileNotFoundException ex) {
			System.out.println("Service3: Input file not found");
			System.exit(-1);            
		} catch (IOException e) {
			System.out.println("Error input/output");   
			System.exit(-1);            
		}
	}
	
	/**
	 * Header-driven reader. Row 1 must hold "Object" in A1, "Class" in B1 and one non-empty
	 * property name per column from C1 onward. Each later row's values in columns C onward become
	 * receptors named "property_value", and the row's object is linked to its class.
	 */
	private void readXLSX(String inFN) {
		try {
			FileInputStream excelFile = new FileInputStream(new File(inFN));
			
			XSSFWorkbook wb = new XSSFWorkbook(excelFile);
			XSSFSheet sheet = wb.getSheetAt(0);
			
			int rowCount = sheet.getPhysicalNumberOfRows();
			int i = 0;
			int j = 0;
			
			ArrayList<String> propertyNames = new ArrayList<String>();
			
			Iterator<Row> rowIterator = sheet.iterator();
			
			// No hasNext check is needed before the first next(): run calls this only after
			// definetypeXLSX has found a first row starting with "Object" at A1.
			do{
				Row row = rowIterator.next();
				
				Iterator<Cell> cellIterator = row.cellIterator();
				
				j = 0;
				String ObjName = "";
				String ClassName = "";
				Node TempNodeClass = null;
				String ReceptorName = "";
				
				// Ищем свойства
				if (i==0 ) {
					while (cellIterator.hasNext()){
						Cell cell = cellIterator.next();
						DataFormatter df = new DataFormatter();
						// Object
						if (cell.getColumnIndex() == 0 && j == 0) {
							ObjName = df.formatCellValue(cell).trim();
							// The header must start with exactly "Object" then "Class"; any other
							// text throws, and the handler at the end of this method prints the
							// message and exits.
							if (ObjName.isEmpty() | !ObjName.equals("Object")) 
								throw new UnsupportedOperationException("Input file has error in the first row!"); 
							else
								j++;
						}
						// Class
						if (cell.getColumnIndex() == 1 && j == 1) {
							ObjName = df.formatCellValue(cell).trim();
							if (ObjName.isEmpty() | !ObjName.equals("Class")) 
								throw new UnsupportedOperationException("Input file has error in the first row!"); 
							else
								j++;
						}
						// Properties
						if (cell.getColumnIndex() > 1 && j > 1) {
							ObjName = df.formatCellValue(cell).trim();
							// Property columns must be contiguous: after Object and Class j is 2,
							// so C1 (index 2) passes. A blank or missing D1 followed by a name in
							// E1 (index 4, j 3) throws.
							if (ObjName.isEmpty() | !(cell.getColumnIndex() == j))  
								throw new UnsupportedOperationException("Input file has error in the first row!"); 
							else {
								propertyNames.add(ObjName);
								j++;	
							}
						}
						
					}
				} 
			    
				if (i > 0) {
					while (cellIterator.hasNext()){
						Cell cell = cellIterator.next();
						DataFormatter df = new DataFormatter();
				
						// Определяем имя текущего объекта
						if (cell.getColumnIndex() == 0) {
							ObjName = df.formatCellValue(cell).trim();				
							if (ObjName.isEmpty()) break; else {
								if(!nodeList.containsKey(ObjName)) {
									String guid = UUID.randomUUID().toString().split("-")[4];
									nodeList.put(ObjName, new Node(guid, ObjName));
								}
							}
						}		

						// Определяем курсор на текущий объект
						Node currentNode = nodeList.get(ObjName);	
				
						if (currentNode == null)
							break;
			        	
						if (cell.getColumnIndex() == 1) {
							ClassName = df.formatCellValue(cell).trim();
							if (!ClassName.isEmpty()) {
								if(!classList.containsKey(ClassName)) {
									String guid = UUID.randomUUID().toString().split("-")[4];
									// Class nodes go into both maps, so they are written as Node
									// elements and receive a link group.
									nodeList.put(ClassName, new Node(guid, ClassName, ClassName));
									classList.put(ClassName, nodeList.get(ClassName));
								}
								TempNodeClass = classList.get(ClassName);
							}
																
							//создание связи с классом объекта
							if (TempNodeClass != null) {
								if(currentNode.upNodeList.indexOf(TempNodeClass) == -1)	//adds class in currentNode
									currentNode.upNodeList.add(TempNodeClass);
			        		
								//must always be (if there is a network)					        		
								if (!TempNodeClass.downNodeList.contains(currentNode))	//adds node in classNode (down relation)
									TempNodeClass.downNodeList.add(currentNode);										        		
								
								String edgekey = ObjName + ClassName + ClassName;
								
								if(!edgeHashMap.containsKey(edgekey)) {	//we check whether there is such an edge in this network
									String guid = UUID.randomUUID().toString().split("-")[4];		        			
									String name = "link_"+edgeNumber;
									edgeList.add(new Edge(name, guid, ObjName, ClassName, ClassName));	//add new edge
									edgeHashMap.put(edgekey, edgeList.get(edgeList.size()-1));
									System.out.println("New adge: " + edgeList.get(edgeList.size()-1).toString());
									edgeNumber++;
								}
				        		
							}
						}
										       		
			        	// Values in columns beyond the last header name are ignored. With header
			        	// [Color,Size], C2="red" becomes receptor "Color_red" and F2 is skipped.
			        	if (cell.getColumnIndex() > 1 && !df.formatCellValue(cell).trim().isEmpty() && 
								(cell.getColumnIndex()-2) < propertyNames.size()) {
							ReceptorName = propertyNames.get(cell.getColumnIndex() - 2) + "_" + df.formatCellValue(cell).trim();
							if(!ReceptorName.isEmpty()) {

								if (nodeList.containsKey(ReceptorName) == false) {
									String guid = UUID.randomUUID().toString().split("-")[4];
									Node receptor = new Node(guid, ReceptorName);							        		
									nodeList.put(ReceptorName, receptor);		
								}
				        			
								// The receptor edge uses this row's ClassName, which is "" when
								// column B is empty or missing.
								String edgeKey = ReceptorName + ObjName + ClassName;
								if(edgeHashMap.containsKey(edgeKey) == false) {
									String guid = UUID.randomUUID().toString().split("-")[4];
									String name = "link_" + edgeNumber;
									edgeList.add(new Edge(name, guid, ReceptorName, ObjName, ClassName));
									edgeHashMap.put(edgeKey, edgeList.get(edgeList.size() - 1));
									System.out.println("New adge: " + edgeList.get(edgeList.size() - 1).toString());
									edgeNumber++;
			        			}
				        		
				        		
				        		//должен всегда быть
								if(!currentNode.receptors.contains(nodeList.get(ReceptorName)))	//add receptor if not exist	
									currentNode.receptors.add(nodeList.get(ReceptorName));
				        		
							}
						}
										 			    		
					}
				}			
			}while(++i <= rowCount && rowIterator.hasNext());
			
			wb.close();	
			
		} catch (FileNotFoundException ex) {
			System.out.println("Service3: Input file not found");
			System.exit(-1);            
		} catch (IOException e) {
			System.out.println("Error input/output");   
			System.exit(-1);            
		} catch (UnsupportedOperationException ex) {
			System.out.println(ex.toString());
			System.exit(-1);
        }
	}
    
    /**
     * Serialises the graph into one DOM tree and writes it with the JDK transformer. The root
     * "graph" carries fixed layout attributes. Its children are appended in this order: datagroups
     * (left empty), Nodes, Linkgroups, Edges, and Confor with Receptorlist and
     * EdgesForNewConceptors.
     */
    private void WriteOutputDataXML(
		String outFN,
		String curEncoding)
	{
		
		try {
			
			// Создаём новый XML-документ
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();

			// root element
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("graph");
			doc.appendChild(rootElement);

			Attr nodesizeAttr = doc.createAttribute("nodesize");
			nodesizeAttr.setValue("10");
			rootElement.setAttributeNode(nodesizeAttr);
			Attr vspacingAttr = doc.createAttribute("vspacing");
			vspacingAttr.setValue("5");
			rootElement.setAttributeNode(vspacingAttr);
			Attr hspacingAttr = doc.createAttribute("hspacing");
			hspacingAttr.setValue("20");
			rootElement.setAttributeNode(hspacingAttr);
			Attr paddingAttr = doc.createAttribute("padding");
			paddingAttr.setValue("4");
			rootElement.setAttributeNode(paddingAttr);
			Attr showarrowsAttr = doc.createAttribute("showarrows");
			showarrowsAttr.setValue("true");
			rootElement.setAttributeNode(showarrowsAttr);
			Attr guidAttr = doc.createAttribute("guid");
			guidAttr.setValue(graphGuid);
			rootElement.setAttributeNode(guidAttr);
			Attr searchurlAttr = doc.createAttribute("searchurl");
			searchurlAttr.setValue("");
			rootElement.setAttributeNode(searchurlAttr);

			Element datagroups = doc.createElement("datagroups");
			rootElement.appendChild(datagroups);

			Element nodes = doc.createElement("Nodes");
			rootElement.appendChild(nodes);

			Element linkgroups = doc.createElement("Linkgroups");
			rootElement.appendChild(linkgroups);

			// Every output has this Default group with a fixed color value, ahead of any class
			// groups.
			Element group = doc.createElement("Group");
			Attr defaultNameAttr = doc.createAttribute("name");
			defaultNameAttr.setValue("Default");
			group.setAttributeNode(defaultNameAttr);
			Attr defaultColorAttr = doc.createAttribute("color");
			defaultColorAttr.setValue("10066329");
			group.setAttributeNode(defaultColorAttr);
			linkgroups.appendChild(group);
			// Group colors start at 20 and rise by 20 per group: the first class group gets 20,
			// the second 40, and so on.
			int colorint = 20;
			//If ontology
			if (ontology) {
				for (Map.Entry<String, Node> item : classList.entrySet()) {
					Element group1 = doc.createElement("Group");
					Attr classGroupNameAttr = doc.createAttribute("name");
					classGroupNameAttr.setValue(item.getKey());
					group1.setAttributeNode(classGroupNameAttr);
					Attr classGroupColorAttr = doc.createAttribute("color");
					classGroupColorAttr.setValue(String.valueOf(colorint));
					group1.setAttributeNode(classGroupColorAttr);
					linkgroups.appendChild(group1);
					colorint = colorint + 20;
				}
				
			}

			Element edges = doc.createElement("Edges");
			rootElement.appendChild(edges);

			Element elementConfor = doc.createElement("Confor");
			rootElement.appendChild(elementConfor);

			Element receptorlist = doc.createElement("Receptorlist");
			elementConfor.appendChild(receptorlist);

			for (Map.Entry<String, Node> entry : nodeList.entrySet()) {
				
				Node node = entry.getValue();	//node with key entry.getKey() and his receptor		

				Element nodeElement = doc.createElement("Node");
				Attr shapeAttr = doc.createAttribute("shape");
				// A node with receptors, or with a non-empty nclass, is drawn as a circle; all
				// others, such as receptor nodes, are squares.
				if(node.receptors.size() == 0) {
					shapeAttr.setValue("square");
				}else {
					shapeAttr.setValue("circle");
				}
				if (!node.nclass.isEmpty())
						shapeAttr.setValue("circle");
				nodeElement.setAttributeNode(shapeAttr);
				Attr nodeColorAttr = doc.createAttribute("color");
				nodeColorAttr.setValue("80");
				nodeElement.setAttributeNode(nodeColorAttr);
				Attr xPosAttr = doc.createAttribute("xPos");
				// Positions are left empty.
				xPosAttr.setValue("");
				nodeElement.setAttributeNode(xPosAttr);
				Attr yPosAttr = doc.createAttribute("yPos");
				yPosAttr.setValue("");
				nodeElement.setAttributeNode(yPosAttr);
				Attr fontAttr = doc.createAttribute("font");
				fontAttr.setValue("Verdana");
				nodeElement.setAttributeNode(fontAttr);
				Attr fontsizeAttr = doc.createAttribute("fontsize");
				fontsizeAttr.setValue("10");
				nodeElement.setAttributeNode(fontsizeAttr);
				Attr nodeGuidAttr = doc.createAttribute("guid");
				nodeGuidAttr.setValue(node.guid);
				nodeElement.setAttributeNode(nodeGuidAttr);

				Attr nodeNameAttr = doc.createAttribute("nodeName");
				nodeNameAttr.setValue(node.nodeName);					
				nodeElement.setAttributeNode(nodeNameAttr);
				Attr nclassAttr = doc.createAttribute("nclass");
				nclassAttr.setValue(node.nclass);
				nodeElement.setAttributeNode(nclassAttr);
				
				nodes.appendChild(nodeElement);
				
				//If not ontology
				if (!ontology) {
					// Outside ontology mode a group is added for each node with a non-empty
					// nclass, continuing the same color counter, so group order follows nodeList's
					// HashMap order.
					if (!node.nclass.isEmpty()){
						Element group1 = doc.createElement("Group");
						Attr nodeGroupNameAttr = doc.createAttribute("name");
						nodeGroupNameAttr.setValue(node.nclass);
						group1.setAttributeNode(nodeGroupNameAttr);
						Attr nodeGroupColorAttr = doc.createAttribute("color");
						nodeGroupColorAttr.setValue(String.valueOf(colorint));
						group1.setAttributeNode(nodeGroupColorAttr);
						linkgroups.appendChild(group1);
						
						colorint = colorint + 20;
					}
				
				}

				// iterate over receptors (elementary conception) for node row entry.getKey() and send it into file
				for (int j = 0; j < node.receptors.size(); j++) {
					Node receptor = node.receptors.get(j);										

					Element conceptor = doc.createElement("Conceptor"); // each column derived from a row of the network-matrix
					Attr node1Attr = doc.createAttribute("node1");
					node1Attr.setValue(node.nodeName);
					conceptor.setAttributeNode(node1Attr);
					Attr node2Attr = doc.createAttribute("node2");
					node2Attr.setValue(receptor.nodeName);
					conceptor.setAttributeNode(node2Attr);

					receptorlist.appendChild(conceptor);
				}
				
			}					

			Element edgesForNewConceptors = doc.createElement("EdgesForNewConceptors");
			elementConfor.appendChild(edgesForNewConceptors);
			
			String edgeName = "Edge";
			
			for (int i = 0; i < edgeList.size(); i++)
			{
				Edge edge = edgeList.get(i);
				
				
				// Any edge whose node1 begins with "$", which is how FindIntersection names
				// conceptors, is written as Edge1 under EdgesForNewConceptors; all others are
				// written as Edge under Edges.
				if(edge.node1.startsWith("$")) {
					edgeName = "Edge1";
				} else {
					edgeName = "Edge";
				}			
				
				Element edgeElement = doc.createElement(edgeName);
				
				Attr edgeNameAttr = doc.createAttribute("edgeName");
				edgeNameAttr.setValue(edge.edgeName);
				edgeElement.setAttributeNode(edgeNameAttr);
				Attr edgeGuidAttr = doc.createAttribute("guid");
				edgeGuidAttr.setValue(edge.guid);
				edgeElement.setAttributeNode(edgeGuidAttr);
				Attr edgeNode1Attr = doc.createAttribute("node1");
				edgeNode1Attr.setValue(edge.node1);
				edgeElement.setAttributeNode(edgeNode1Attr);
				Attr edgeNode2Attr = doc.createAttribute("node2");
				edgeNode2Attr.setValue(edge.node2);
				edgeElement.setAttributeNode(edgeNode2Attr);
				Attr edgeGroupAttr = doc.createAttribute("group");
				edgeGroupAttr.setValue(edge.group);
				edgeElement.setAttributeNode(edgeGroupAttr);
				Attr istwowayAttr = doc.createAttribute("istwoway");
				// Every edge is marked one-way.
				istwowayAttr.setValue("false");
				edgeElement.setAttributeNode(istwowayAttr);
				
				if (edge.node1.startsWith("$"))
					//if this edge is a new Conceptor - insert to 'EdgesForNewConceptors'
					edgesForNewConceptors.appendChild(edgeElement);
				else
					edges.appendChild(edgeElement);
			}

			// write the content into xml file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// Output is indented by two spaces through the indent-amount output property, a key
			// that the JDK's built-in transformer recognises.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			// Sets both the declared encoding and the bytes written, so CSV input read as
			// Windows-1251 is written in Windows-1251 and xlsx input in UTF-8.
			transformer.setOutputProperty(OutputKeys.ENCODING, curEncoding);
			transformer.setOutputProperty(OutputKeys.STANDALONE, "no");
		    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			

			DOMSource source = new DOMSource(doc);
			// Writes to outFN, replacing any existing file at that path.
			StreamResult result = new StreamResult(new File(outFN));
			transformer.transform(source, result);
		} catch (ParserConfigurationException e) {
			System.out.println("TransformerConfigurationException");
			System.exit(-1);            
		} catch (TransformerException e) {
			System.out.println("Помилка побудови XML-файлу");
			System.exit(-1);           
		}
	}
}

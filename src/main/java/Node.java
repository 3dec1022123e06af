/*
 * Holds one graph node: its guid, name and class name, plus three neighbour lists that start empty
 * and are filled by other code.
 */
import java.util.ArrayList;

/**
 * A node of the graph: an object, a class, a receptor or a conceptor, known by its name.
 */
public class Node {
	public String guid;
	public String nodeName;
	/**
	 * The class name of a class node, and an empty string for every other node.
	 */
	public String nclass;
	
	/**
	 * Receptors of this node, the classes above it and the objects below it.
	 */
	public ArrayList<Node> receptors = new ArrayList<Node>();
	/**
	 * Each node gets its own new lists, so no two nodes share a neighbour list.
	 */
	public ArrayList<Node> upNodeList = new ArrayList<Node>();
	public ArrayList<Node> downNodeList = new ArrayList<Node>();
	
	public Node(String guid, String nodeName) {
		// Without a class name, nclass is the empty string, which marks the node as not being a
		// class.
		this(guid, nodeName, "");
	}
	
	public Node(String guid, String nodeName, String nclass) {
		this.guid = guid;
		this.nodeName = nodeName;
		this.nclass = nclass;
	}
}

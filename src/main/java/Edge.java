/**
 * A named edge from node1 to node2, both given by node name, in a link group.
 */
public class Edge {
	public String edgeName;
	public String guid;
	public String node1;
	public String node2;
	/**
	 * The link group, an empty string when the edge has none.
	 */
	public String group;
	
	/**
	 * Values are stored as given, with no checks.
	 */
	public Edge(String edgeName, String guid, String node1, String node2, String group) {
		this.edgeName = edgeName;
		this.guid = guid;
		this.node1 = node1;
		this.node2 = node2;
		this.group = group;
	}
	
	/**
	 * Here the group is "", so toString shows "(group: )".
	 */
	public Edge(String edgeName, String guid, String node1, String node2) {
		this(edgeName, guid, node1, node2, "");
	}
	
	@Override
	public String toString() {
		// For example, new Edge("e", "g", "a", "b", "x") prints "e: a -> b (group: x)".
		return edgeName + ": " + node1 + " -> " + node2 + " (group: " + group + ")";
	}
}

import java.util.Hashtable;

/**
 * One unit object: its parent type, its own ID and the field values the map sets, keyed by field
 * ID and already formatted as script literals (strings with their quotes).
 */
public class Node {
	public String parent;
	public String name;
	public Hashtable<String, String> fields = new Hashtable<String, String>();
}

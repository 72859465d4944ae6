// Stand-in for the HTTP client framework's name/value pair (itom.framework.http.attr.NVPair): one
// header, query parameter or form field.
package itom.framework.http.attr;

public class NVPair {
	private final String name;
	private final String value;

	public NVPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

/*
 * Part of the campus web-service stand-in (see CampusServer).
 */
package stubs.campus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * The parameters of one request, looked up without regard to case, under any of the names the
 * app uses for the same thing.
 */
public class Params {

	private final Map<String, String> m_values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/** The path segments after the method's name, as uploads name their file. */
	String[] m_path = new String[0];
	/** The request's body as sent (the bytes of an upload). */
	byte[] m_body = new byte[0];

	/** Reads "k=v&k=v" text, URL-encoded. */
	void addQuery(String query) {
		if (query == null)
			return;
		for (String pair : query.split("&")) {
			int nEq = pair.indexOf('=');
			if (nEq > 0)
				m_values.put(decode(pair.substring(0, nEq)), decode(pair.substring(nEq + 1)));
		}
	}

	/** Reads the text of a Java map, "{k=v, k=v}", as the app's payment record comes. */
	void addMapText(String text) {
		text = text.trim();
		if (text.startsWith("{") && text.endsWith("}"))
			text = text.substring(1, text.length() - 1);
		for (String pair : text.split(", (?=[A-Za-z_][A-Za-z0-9_ ]*=)")) {
			int nEq = pair.indexOf('=');
			if (nEq > 0)
				m_values.put(pair.substring(0, nEq).trim(), pair.substring(nEq + 1));
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first of the names that was sent; "" when none was. */
	public String get(String... names) {
		for (String name : names) {
			String value = m_values.get(name);
			if (value != null)
				return value.trim();
		}
		return "";
	}

	/** A value the app URL-encoded itself before sending it. */
	public String getEncoded(String name) {
		return decode(get(name));
	}

	/** Path segment n after the method's name, or "". */
	public String path(int n) {
		return n < m_path.length ? decode(m_path[n]) : "";
	}

	public byte[] body() {
		return m_body;
	}

	public String partner() {
		return get("PartnerID");
	}

	public String academicYear() {
		return get("AcademicYearID", "acdemicId", "acyrid", "AcYearID", "AcademicYaerId");
	}

	public String user() {
		return get("UserId");
	}

	@Override
	public String toString() {
		return m_values.toString();
	}
}

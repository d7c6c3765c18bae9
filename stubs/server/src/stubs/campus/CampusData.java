/*
 * Part of the campus web-service stand-in (see CampusServer).
 */
package stubs.campus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in's data: the seed's tables, read once, and everything the app writes afterwards,
 * kept for as long as the server runs.
 */
public class CampusData {

	static final SimpleDateFormat DAY_MONTH_YEAR = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

	private final JSONObject m_tables;

	CampusData(Path seed) throws Exception {
		m_tables = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		// The seed gives passwords in clear for whoever tries the app; the service keeps hashes.
		for (JSONObject user : rows("users")) {
			if (user.has("Password"))
				put(user, "PasswordHash", CampusService.hash((String) user.remove("Password")));
		}
	}

	/** The rows of a table; an unknown table is made empty. */
	public synchronized List<JSONObject> rows(String table) {
		JSONArray jArr = m_tables.optJSONArray(table);
		if (jArr == null) {
			jArr = new JSONArray();
			put(m_tables, table, jArr);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < jArr.length(); i++)
			rows.add(jArr.optJSONObject(i));
		return rows;
	}

	/** The rows whose fields have the given values (name, value, name, value, ...). */
	public List<JSONObject> where(String table, String... fieldValues) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			boolean bMatch = true;
			for (int i = 0; i < fieldValues.length; i += 2)
				bMatch &= row.optString(fieldValues[i]).equalsIgnoreCase(fieldValues[i + 1]);
			if (bMatch)
				found.add(row);
		}
		return found;
	}

	/** The first row that matches, or null. */
	public JSONObject first(String table, String... fieldValues) {
		List<JSONObject> found = where(table, fieldValues);
		return found.isEmpty() ? null : found.get(0);
	}

	public synchronized void insert(String table, JSONObject row) {
		rows(table);
		m_tables.optJSONArray(table).put(row);
	}

	public synchronized boolean delete(String table, JSONObject row) {
		JSONArray jArr = m_tables.optJSONArray(table);
		for (int i = 0; jArr != null && i < jArr.length(); i++) {
			if (jArr.opt(i) == row) {
				jArr.remove(i);
				return true;
			}
		}
		return false;
	}

	public JSONObject user(String userId) {
		return first("users", "UserID", userId);
	}

	public JSONObject partner(String partnerId) {
		return first("partners", "PartnerID", partnerId);
	}

	/** The partner's academic year: its row with FromDate and ToDate of the year that covers today. */
	public JSONObject academicYear(String partnerId) {
		JSONObject year = first("academicYears", "PartnerID", partnerId);
		if (year == null)
			return null;
		try {
			Calendar from = Calendar.getInstance();
			Calendar today = Calendar.getInstance();
			from.setTime(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
					.parse(year.getString("StartsOn") + " " + today.get(Calendar.YEAR)));
			if (from.after(today))
				from.add(Calendar.YEAR, -1);
			Calendar to = (Calendar) from.clone();
			to.add(Calendar.YEAR, 1);
			to.add(Calendar.DAY_OF_MONTH, -1);
			JSONObject dated = new JSONObject(year.toString());
			dated.put("FromDate", format(from.getTime()));
			dated.put("ToDate", format(to.getTime()));
			dated.put("AcademicYear", from.get(Calendar.YEAR) + "-" + to.get(Calendar.YEAR));
			return dated;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The date of a row: its "Date" ("dd MMM yyyy"), or its "On" day and month in the current academic year. */
	public Date dateOf(JSONObject row, String partnerId) {
		try {
			if (row.has("Date"))
				return parse(row.getString("Date"));
			JSONObject year = academicYear(partnerId);
			Date from = parse(year.getString("FromDate"));
			Calendar on = Calendar.getInstance();
			on.setTime(from);
			on.setTime(parse(row.getString("On") + " " + on.get(Calendar.YEAR)));
			if (on.getTime().before(from))
				on.add(Calendar.YEAR, 1);
			return on.getTime();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static synchronized Date parse(String date) {
		try {
			return DAY_MONTH_YEAR.parse(date);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static synchronized String format(Date date) {
		return DAY_MONTH_YEAR.format(date);
	}

	static void put(JSONObject row, String key, Object value) {
		try {
			row.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

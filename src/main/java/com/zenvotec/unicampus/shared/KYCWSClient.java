/*
 * Turns every call into one HTTP exchange through request: GetResponse encodes a map as the query,
 * GetResponse1 first rebuilds a map from its HashMap text with parseMapText, and SavePayment sends
 * its body as a POST. read, also used by GeocodeLookup, drains a reply stream into a UTF-8 string.
 */
package com.zenvotec.unicampus.shared;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Blocking client of the campus web service. A request is a GET of the method's URL (which ends in
 * "/?") with the parameters as a query string; a payment record is POSTed as it is. A failure
 * comes back as text (the error body, or the exception's message), never as an exception.
 */
public class KYCWSClient {

	/** The names of the parameters that the app's requests carry. */
	private static final Set<String> PARAMETER_NAMES = new HashSet<String>(Arrays.asList(
			"AcademicYaerId", "academicYearId", "academicyearid", "AcademicYearID", "AcademicYearId", "AccNo",
			"acdemicId", "AcYearID", "acyrid", "AdminNo", "AdminUserId", "admissionno", "Amount", "AttDate",
			"BatchId", "BatchID", "ClassID", "ClassId", "classId", "classID", "ClassName", "CountClass",
			"CountSections", "CreatedBy", "date", "Date", "DateOfPayment", "DepartmentID", "Description",
			"descriptorid", "Details", "DeviceId", "DueDate", "EmailRequired", "EndDt", "examinationId", "examslist",
			"facultyType", "facultyUserId", "facultyUserid", "FeeDueID", "Feeheadidueidpayingamount", "fieldId",
			"HeadID", "HomeWorkTaskID", "LocationId", "LoginUserId", "maxMarks", "MobileNo", "mobilenumber",
			"ModeOfPayment", "Month", "newpassWord", "nvalsecuredpwd", "nvalsessionwithsecpwd", "OTPPassWord",
			"ovalsecuredpwd", "ovalsessionwithsecpwd", "PaidBy", "partnerid", "partnerId", "PARTNERID", "PartnerID",
			"PartnerId", "PartnerName", "PartnerUserID", "partneruserid", "PatnerUserId", "PeriodsID", "rdbSendTo",
			"Remarks", "RequestId", "RouteId", "secMarks", "Section", "SectionID", "sectionID", "sectionId",
			"SectionId", "securedpwd", "selectedClass", "selectedClasses", "selectedClassIds", "SelectedExam",
			"selectedSections", "selectedSectionsIds", "selectedUserIds", "selectedUserIDs", "selectedUsers",
			"SemesterID", "sessionwithsecpwd", "SMSRequired", "SMSText", "SmsTitle", "smstypedesc", "StartDt",
			"Status", "Stdtype", "studentUserId", "subject", "SubjectId", "subjectId", "SubjectID", "SubjectsId",
			"SubjectsID", "TaskID", "TaskId", "termId", "Title", "Type", "type", "userId", "UserId", "userID",
			"userid", "UserType", "Year", "YearID"));

	/** A ", " before a "key=": it splits HashMap text "{a=1, b=x, c=y}" where the key is a parameter's name. */
	private static final Pattern ENTRY_SEPARATOR = Pattern.compile(", (?=([A-Za-z_][A-Za-z0-9_]*)=)");

	String m_strURL;

	public KYCWSClient(String url) {
		m_strURL = url;
	}

	public void setURL(String url) {
		m_strURL = url;
	}

	public String GetResponse(String url, HashMap<String, String> params) {
		// With null params the URL is sent as it is.
		return request(params == null ? url : url + toQuery(params), null);
	}

	public String GetResponse1(String url, String params) {
		// Null or empty text parses to an empty map, so the URL goes out without parameters.
		return request(url + toQuery(parseMapText(params)), null);
	}

	public String SavePayment(String url, String data) {
		return request(url, data);
	}

	/** Reads the text of HashMap.toString() back into its entries. */
	static Map<String, String> parseMapText(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null)
			return map;
		text = text.trim();
		// The braces are stripped only when both are there.
		if (text.startsWith("{") && text.endsWith("}"))
			text = text.substring(1, text.length() - 1);
		Matcher separator = ENTRY_SEPARATOR.matcher(text);
		int nStart = 0;
		// A separator counts only when the key after it is a known parameter name, so a value
		// holding ", word=" stays whole: "{SMSText=Hi, all=ok, UserId=7}" gives SMSText "Hi,
		// all=ok" and UserId "7".
		while (separator.find()) {
			if (PARAMETER_NAMES.contains(separator.group(1))) {
				putEntry(map, text.substring(nStart, separator.start()));
				// end() falls just before the key, since the look-ahead consumes nothing.
				nStart = separator.end();
			}
		}
		putEntry(map, text.substring(nStart));
		return map;
	}

	private static void putEntry(Map<String, String> map, String pair) {
		int nEq = pair.indexOf('=');
		// The first '=' splits the pair, so a value may contain '='; a pair with no key, such as
		// an empty text, is dropped. Only the key is trimmed.
		if (nEq > 0)
			map.put(pair.substring(0, nEq).trim(), pair.substring(nEq + 1));
	}

	static String toQuery(Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (query.length() > 0)
					query.append('&');
				// Keys and values are form-encoded as UTF-8 in the map's iteration order, so
				// {UserId=7, SMSText=Hi all} gives "UserId=7&SMSText=Hi+all"; a null value is sent
				// as "null".
				query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

	private String request(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			// Without a body the connection stays a GET.
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// This call sends the request and waits for the status.
			int nStatus = connection.getResponseCode();
			// From 400 up the reply is read from the error stream, which can be null, giving "HTTP
			// 404" for example.
			InputStream in = nStatus < 400 ? connection.getInputStream() : connection.getErrorStream();
			return in == null ? "HTTP " + nStatus : read(in);
		} catch (java.net.UnknownHostException e) {
			return "Unable to resolve host " + e.getMessage();
		} catch (java.net.SocketTimeoutException e) {
			return "Connection timed out";
		} catch (Exception e) {
			// String.valueOf turns a null message into "null" rather than returning null.
			return String.valueOf(e.getMessage());
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split across
		// two reads stays intact.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}

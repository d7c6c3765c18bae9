/*
 * Part of the campus web-service stand-in (see CampusServer).
 */
package stubs.campus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.List;

/**
 * The methods of the campus web service (MobileCampusService.svc). Each public method answers the
 * request of the same name from its parameters and the data, in the JSON shape the app reads.
 */
public class CampusService {

	private final CampusData m_data;
	private final SecureRandom m_random = new SecureRandom();
	private int m_nNextRequestId = 5001;
	/** The root of the stand-in's own URLs (photos, files) on the host the app reached it by. */
	String m_strBaseUrl = "";

	CampusService(CampusData data) {
		m_data = data;
	}

	public CampusData data() {
		return m_data;
	}

	// ---- JSON helpers

	static JSONObject row(Object... keyValues) {
		JSONObject row = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2)
			CampusData.put(row, (String) keyValues[i], keyValues[i + 1] == null ? "" : String.valueOf(keyValues[i + 1]));
		return row;
	}

	static String table(String name, Collection<JSONObject> rows) {
		JSONObject answer = new JSONObject();
		CampusData.put(answer, name, new JSONArray(rows));
		return answer.toString();
	}

	static String table(String name, JSONObject... rows) {
		return table(name, java.util.Arrays.asList(rows));
	}

	static String status(String status) {
		return table("Table1", row("status", status));
	}

	String fileUrl(String name) {
		return m_strBaseUrl + "files/" + name;
	}

	// ---- partners, academic years, users

	public String getpartners(Params p) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject partner : m_data.rows("partners"))
			rows.add(row("PartnerName", partner.optString("PartnerName"), "PartnerID", partner.optString("PartnerID"),
					"UserId", partner.optString("UserId"), "WebSiteHeaderLogo", fileUrl("logo" + partner.optString("PartnerID") + ".png")));
		return table("Table", rows);
	}

	public String GetAcyears(Params p) {
		JSONObject year = m_data.academicYear(p.partner());
		if (year == null)
			return table("Table");
		return table("Table", row("AcademicYearID", year.optString("AcademicYearID"), "FromDate", year.optString("FromDate"),
				"ToDate", year.optString("ToDate"), "AcademicYear", year.optString("AcademicYear")));
	}

	public String GetUsersListByNo(Params p) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject user : m_data.where("users", "MobileNo", p.get("MobileNo"))) {
			JSONObject partner = m_data.partner(user.optString("PartnerID"));
			rows.add(row("Partnerid", user.optString("PartnerID"), "Name", user.optString("Name"), "UserID", user.optString("UserID"),
					"PartnerName", partner.optString("PartnerName"), "PartnerUserId", user.optString("PartnerUserId"),
					"shortname", partner.optString("shortname"), "WebSiteHeaderLogo", fileUrl("logo" + partner.optString("PartnerID") + ".png")));
		}
		return table("Table", rows);
	}

	/**
	 * Opens an OTP request for the user, or gives the user's open one again. The stand-in can't
	 * send the SMS, so it prints its text.
	 */
	public String GenerateOTP(Params p) {
		JSONObject user = m_data.user(p.get("userid"));
		if (user == null || !user.optString("PartnerID").equals(p.get("PartnerId")))
			return table("Table1", row("status", "User does not exist", "RequestId", "", "Mobile", ""));
		JSONObject request = m_data.first("otpRequests", "UserID", user.optString("UserID"), "Used", "false");
		if (request == null) {
			request = row("RequestId", m_nNextRequestId++, "UserID", user.optString("UserID"),
					"OTP", String.format("%06d", m_random.nextInt(1000000)), "Verified", "false", "Used", "false");
			m_data.insert("otpRequests", request);
		}
		System.out.println("[campus stand-in] SMS to " + user.optString("MobileNo") + ": " + otpSms(request));
		return table("Table1", row("status", "success", "RequestId", request.optString("RequestId"), "Mobile", user.optString("MobileNo")));
	}

	/** The SMS text of an OTP request, as the app reads it back. */
	public static String otpSms(JSONObject request) {
		return "Your Unicampus Request ID is " + request.optString("RequestId") + " and Password is "
				+ request.optString("OTP") + ".Please do not share it with anyone.";
	}

	/** The open OTP request of a user, for whoever reads the SMS (a person at the console, or a test). */
	public JSONObject openOtpRequest(String userId) {
		return m_data.first("otpRequests", "UserID", userId, "Used", "false");
	}

	private JSONObject checkOtp(Params p) {
		JSONObject request = m_data.first("otpRequests", "RequestId", p.get("RequestId"), "UserID", p.get("userid"), "Used", "false");
		if (request == null || !request.optString("OTP").equals(p.get("OTPPassWord")))
			return null;
		return request;
	}

	/** The OTP sign-in: a right OTP gives the user's role, the app version and the SMS sender. */
	public String SAdminValidateOTP(Params p) {
		JSONObject request = checkOtp(p);
		if (request == null)
			return status("Invalid OTP. Please try again");
		CampusData.put(request, "Used", "true");
		JSONObject user = m_data.user(p.get("userid"));
		JSONObject partner = m_data.partner(user.optString("PartnerID"));
		return status("Sucess::" + user.optString("MODULE") + "::" + user.optString("USER_TYPE") + "::"
				+ partner.optString("VersionNo") + "::" + partner.optString("IsForceUpdate") + "::"
				+ partner.optString("ismainbranch") + "::sender=" + partner.optString("SmsSender") + ";type=otp");
	}

	/** The hash the app makes of a password: Base64 of its SHA-256. */
	static String hash(String text) {
		try {
			return java.util.Base64.getEncoder().encodeToString(
					java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens a sign-in session for the user: a one-time salt for the password hash. */
	public String IntiateLogin(Params p) {
		String strSession = Long.toHexString(m_random.nextLong()) + Long.toHexString(m_random.nextLong());
		for (JSONObject old : m_data.where("sessions", "UserID", p.user()))
			m_data.delete("sessions", old);
		m_data.insert("sessions", row("UserID", p.user(), "JsessionId", strSession));
		return table("Table1", row("JsessionId", strSession));
	}

	/** The user of the partner whose password hash, salted with their open session, is the one sent. */
	private JSONObject checkPassword(String userId, String partnerId, String sessionHash) {
		JSONObject user = m_data.user(userId);
		JSONObject session = m_data.first("sessions", "UserID", userId);
		if (user == null || session == null || !user.optString("PartnerID").equals(partnerId))
			return null;
		m_data.delete("sessions", session);
		String strStored = user.optString("PasswordHash");
		if (strStored.isEmpty() || !hash(session.optString("JsessionId") + strStored).equals(sessionHash))
			return null;
		return user;
	}

	/** The password sign-in. A user who has no password yet is told it is the first login. */
	public String AppStudentLogin(Params p) {
		JSONObject user = m_data.user(p.get("userId"));
		if (user != null && user.optString("PartnerID").equals(p.get("partnerId")) && user.optString("PasswordHash").isEmpty())
			return status("true : This is First Login.");
		user = checkPassword(p.get("userId"), p.get("partnerId"), p.getEncoded("sessionwithsecpwd"));
		if (user == null || !user.optString("PasswordHash").equals(p.getEncoded("securedpwd")))
			return status("Invalid username or password");
		CampusData.put(user, "DeviceId", p.get("DeviceId"));
		JSONObject partner = m_data.partner(user.optString("PartnerID"));
		return status("true::" + user.optString("MODULE") + "::" + user.optString("USER_TYPE") + "::"
				+ partner.optString("VersionNo") + "::" + partner.optString("IsForceUpdate") + "::" + user.optString("AccessModules"));
	}

	/** Checks the OTP of a password reset; the request may then set a new password. */
	public String ValidateOTP(Params p) {
		JSONObject request = checkOtp(p);
		if (request == null)
			return status("Invalid OTP. Please try again");
		CampusData.put(request, "Verified", "true");
		return status("Sucess");
	}

	public String FGTPwdChange(Params p) {
		JSONObject request = m_data.first("otpRequests", "RequestId", p.get("RequestId"), "UserID", p.get("userid"),
				"Verified", "true", "Used", "false");
		if (request == null)
			return status("OTP is not validated for this request");
		if (p.get("newpassWord").isEmpty())
			return status("Password should not be empty");
		CampusData.put(request, "Used", "true");
		CampusData.put(m_data.user(p.get("userid")), "PasswordHash", hash(p.get("newpassWord")));
		return status("Password changed successfully");
	}

	public String GetUserslistByUIdOrMNum(Params p) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject user : m_data.where("users", "PartnerID", p.get("PartnerId"))) {
			if (user.optString("MobileNo").equals(p.get("mobilenumber")) || user.optString("UserID").equalsIgnoreCase(p.get("userid")))
				rows.add(row("Name", user.optString("Name"), "UserId", user.optString("UserID"), "Mobile", user.optString("MobileNo")));
		}
		return table("Table", rows);
	}

	/** Changes a password: the old one, salted with the session, must match; the new hash is kept. */
	public String ChangeLogin(Params p) {
		JSONObject user = checkPassword(p.get("userId"), p.get("partnerId"), p.getEncoded("ovalsessionwithsecpwd"));
		if (user == null || !user.optString("PasswordHash").equals(p.getEncoded("ovalsecuredpwd")))
			return status("Old password is incorrect");
		CampusData.put(user, "PasswordHash", p.getEncoded("nvalsecuredpwd"));
		return status("Password changed successfully");
	}

	public String AddAppDeviceId(Params p) {
		JSONObject user = m_data.user(p.user());
		if (user == null)
			return status("User does not exist");
		CampusData.put(user, "DeviceId", p.get("DeviceId"));
		return status("success");
	}

	public String GetUserProfile(Params p) {
		JSONObject user = m_data.user(p.user());
		if (user == null)
			return table("Table1");
		JSONObject partner = m_data.partner(user.optString("PartnerID"));
		JSONObject year = m_data.academicYear(user.optString("PartnerID"));
		JSONObject cls = m_data.first("classes", "ClassId", user.optString("ClassId"));
		JSONObject section = m_data.first("sections", "SectionId", user.optString("SectionId"));
		JSONObject profile = row("Name", user.optString("Name"), "ClassId", user.optString("ClassId"),
				"SectionId", user.optString("SectionId"), "ClassName", cls == null ? "" : cls.optString("ClassName"),
				"SectionName", section == null ? "" : section.optString("SectionName"), "RouteID", user.optString("RouteID"),
				"AccessModules", user.optString("AccessModules"), "boardtype", partner.optString("boardtype"),
				"VersionNo", partner.optString("VersionNo"), "IsForceUpdate", partner.optString("IsForceUpdate"),
				"AdmissionNo", user.optString("EnrollNo"), "EnrollNo", user.optString("EnrollNo"),
				"SchoolName", partner.optString("SchoolName"), "SchoolAdress", partner.optString("SchoolAdress"),
				"AcademicYear", year == null ? "" : year.optString("AcademicYear"), "EmployeeId", user.optString("EmployeeId"),
				"RoleName", user.optString("RoleName"), "MobileNo", user.optString("MobileNo"), "EmailId", user.optString("EmailId"),
				"PhotoPath", fileUrl("photo_" + user.optString("UserID") + ".jpg"));
		if (user.has("TeachingClassIds")) {
			CampusData.put(profile, "TeachingClassIds", user.optString("TeachingClassIds"));
			CampusData.put(profile, "TeachingClassNames", user.optString("TeachingClassNames"));
		}
		return table("Table1", profile);
	}

	private String businessRules(String partnerId, String source) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject rule : m_data.where("businessRules", "PartnerID", partnerId, "Source", source))
			rows.add(row("BusinessRulename", rule.optString("BusinessRulename"), "ValueFrom", rule.optString("ValueFrom")));
		return table("", rows);
	}

	public String GetBusinessRules(Params p) {
		return businessRules(p.partner(), "GetBusinessRules");
	}

	public String GetIECONBusinessRules(Params p) {
		return businessRules(p.partner(), "GetIECONBusinessRules");
	}

	// ---- events, homework, feedback

	/** One row per photo of each event of the partner. */
	public String LoadEvents(Params p) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject event : m_data.where("events", "PartnerID", p.partner())) {
			for (String photo : event.optString("Photos").split(","))
				rows.add(row("EventId", event.optString("EventId"), "Eventdesc", event.optString("Eventdesc"),
						"PhotoPath", fileUrl(photo.trim()), "EventTitle", event.optString("EventTitle"),
						"EventManagerName", event.optString("EventManagerName"),
						"EventManagerNumber", event.optString("EventManagerNumber")));
		}
		return table("Table1", rows);
	}

	/** A homework task as the app lists it, with its subject, class and names for its codes. */
	JSONObject taskRow(JSONObject task) {
		JSONObject subject = m_data.first("subjects", "SubjectID", task.optString("SubjectsID"));
		JSONObject cls = m_data.first("classes", "ClassId", task.optString("ClassID"));
		JSONObject section = m_data.first("sections", "SectionId", task.optString("SectionID"));
		JSONObject status = m_data.first("taskStatuses", "Status", task.optString("Status"));
		JSONObject type = m_data.first("taskTypes", "Type", task.optString("Type"));
		String strAttachment = task.optString("AttachmentName");
		return row("HomeworkTaskID", task.optString("HomeworkTaskID"), "SubjectName", subject == null ? "" : subject.optString("SubjectName"),
				"Title", task.optString("Title"), "Details", task.optString("Details"), "DueDate", task.optString("DueDate"),
				"Duedate", task.optString("DueDate"), "StatusName", status == null ? "" : status.optString("StatusName"),
				"TypeName", type == null ? "" : type.optString("TypeName"), "Status", task.optString("Status"),
				"CreatedDate", task.optString("CreatedDate"), "ClassName", cls == null ? "" : cls.optString("ClassName"),
				"SectionName", section == null ? "" : section.optString("SectionName"), "AttachmentName", strAttachment,
				"AttachementUrl", strAttachment.isEmpty() ? "" : fileUrl(strAttachment));
	}

	public String GetAllTasksStudent(Params p) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject task : m_data.where("homework", "PartnerID", p.get("partnerId"), "ClassID", p.get("classID"),
				"SectionID", p.get("sectionID")))
			rows.add(taskRow(task));
		return table("Table", rows);
	}

	public String LoadFeedBacks(Params p) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject feedback : m_data.where("feedback", "userid", p.get("userid"), "PartnerID", p.get("partnerid")))
			rows.add(row("Id", feedback.optString("Id"), "ComplaintDescription", feedback.optString("ComplaintDescription"),
					"CreatedDate", feedback.optString("CreatedDate"), "Status", feedback.optString("Status"),
					"Remarks", feedback.optString("Remarks")));
		return table("Table", rows);
	}

	public String AddAppFeedBacks(Params p) {
		if (m_data.user(p.get("userid")) == null)
			return table("Table", row("Status", "User does not exist"));
		if (p.get("subject").isEmpty() || p.get("Description").isEmpty())
			return table("Table", row("Status", "Subject and description are required"));
		m_data.insert("feedback", row("Id", nextId("feedback", "Id"), "userid", p.get("userid"), "PartnerID", p.get("partnerid"),
				"subject", p.get("subject"), "ComplaintDescription", p.get("Description"),
				"CreatedDate", CampusData.format(new java.util.Date()), "Status", "Open", "Remarks", ""));
		return table("Table", row("Status", "Feed Back Added Successfully."));
	}

	/** One more than the largest id in the table's field. */
	String nextId(String table, String field) {
		long lMax = 0;
		for (JSONObject row : m_data.rows(table))
			lMax = Math.max(lMax, Long.parseLong(row.optString(field, "0")));
		return String.valueOf(lMax + 1);
	}
}

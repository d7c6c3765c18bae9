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
	/** Files the app uploaded, by name. */
	final java.util.Map<String, byte[]> m_files = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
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

	/** Each row with only the fields asked for: pairs of the answer's key and the row's field. */
	static List<JSONObject> columns(List<JSONObject> rows, String... keyFields) {
		List<JSONObject> answer = new java.util.ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			JSONObject column = new JSONObject();
			for (int i = 0; i < keyFields.length; i += 2)
				CampusData.put(column, keyFields[i], row.optString(keyFields[i + 1]));
			answer.add(column);
		}
		return answer;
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
				"PhotoPath", fileUrl(user.optString("Photo", "photo_" + user.optString("UserID") + ".jpg")));
		if (user.has("TeachingClassIds")) {
			CampusData.put(profile, "TeachingClassIds", user.optString("TeachingClassIds"));
			CampusData.put(profile, "TeachingClassNames", user.optString("TeachingClassNames"));
		}
		return table("Table1", profile);
	}

	private String businessRules(String partnerId, String source) {
		return table("", columns(m_data.where("businessRules", "PartnerID", partnerId, "Source", source),
				"BusinessRulename", "BusinessRulename", "ValueFrom", "ValueFrom"));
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
		String strFile = task.optString("AttachmentFile", strAttachment);
		return row("HomeworkTaskID", task.optString("HomeworkTaskID"), "SubjectName", subject == null ? "" : subject.optString("SubjectName"),
				"Title", task.optString("Title"), "Details", task.optString("Details"), "DueDate", task.optString("DueDate"),
				"StatusName", status == null ? "" : status.optString("StatusName"),
				"TypeName", type == null ? "" : type.optString("TypeName"), "Status", task.optString("Status"),
				"CreatedDate", task.optString("CreatedDate"), "ClassName", cls == null ? "" : cls.optString("ClassName"),
				"SectionName", section == null ? "" : section.optString("SectionName"), "AttachmentName", strAttachment,
				"AttachementUrl", strAttachment.isEmpty() ? "" : fileUrl(strFile));
	}

	public String GetAllTasksStudent(Params p) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject task : m_data.where("homework", "PartnerID", p.get("partnerId"), "ClassID", p.get("classID"),
				"SectionID", p.get("sectionID")))
			rows.add(taskRow(task));
		return table("Table", rows);
	}

	public String LoadFeedBacks(Params p) {
		return table("Table", columns(m_data.where("feedback", "userid", p.get("userid"), "PartnerID", p.get("partnerid")),
				"Id", "Id", "ComplaintDescription", "ComplaintDescription", "CreatedDate", "CreatedDate", "Status", "Status",
				"Remarks", "Remarks"));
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

	// ---- dates, fees, attendance, timetable

	static String amount(double dAmount) {
		return dAmount == Math.rint(dAmount) ? String.valueOf((long) dAmount) : String.valueOf(dAmount);
	}

	static double number(JSONObject row, String field) {
		return Double.parseDouble(row.optString(field, "0"));
	}

	static double sum(List<JSONObject> rows, String field) {
		double dSum = 0;
		for (JSONObject row : rows)
			dSum += number(row, field);
		return dSum;
	}

	static String partnerOf(JSONObject user) {
		return user.optString("PartnerID");
	}

	double paidOn(String feeDueId) {
		return sum(m_data.where("paymentLines", "FeeDueID", feeDueId), "Amount");
	}

	/** The student's dues outstanding per fee head, with the earliest due date among them. */
	public String GetFeeDues(Params p) {
		JSONObject user = m_data.user(p.user());
		java.util.Map<String, double[]> dueByHead = new java.util.LinkedHashMap<String, double[]>();
		java.util.Map<String, java.util.Date> firstDue = new java.util.HashMap<String, java.util.Date>();
		for (JSONObject due : m_data.where("feeDues", "UserID", p.user())) {
			double dLeft = number(due, "Amount") - paidOn(due.optString("FeeDueID"));
			if (dLeft <= 0)
				continue;
			String strHead = due.optString("HeadID");
			if (!dueByHead.containsKey(strHead))
				dueByHead.put(strHead, new double[1]);
			dueByHead.get(strHead)[0] += dLeft;
			java.util.Date dueOn = m_data.dateOf(due, partnerOf(user));
			if (!firstDue.containsKey(strHead) || dueOn.before(firstDue.get(strHead)))
				firstDue.put(strHead, dueOn);
		}
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (java.util.Map.Entry<String, double[]> head : dueByHead.entrySet())
			rows.add(row("FEEHEADNAME", m_data.first("feeHeads", "HeadID", head.getKey()).optString("FeeHeadName"),
					"AmountDue", amount(head.getValue()[0]), "DUEDATE", CampusData.format(firstDue.get(head.getKey()))));
		return table("Table", rows);
	}

	/** The student's payments per fee head, with the last date paid. */
	public String GetFeePayments(Params p) {
		java.util.Map<String, double[]> paidByHead = new java.util.LinkedHashMap<String, double[]>();
		java.util.Map<String, java.util.Date> lastPaid = new java.util.HashMap<String, java.util.Date>();
		for (JSONObject receipt : m_data.where("receipts", "UserID", p.user())) {
			java.util.Date paid = m_data.dateOf(receipt, receipt.optString("PartnerID"));
			for (JSONObject line : m_data.where("paymentLines", "ReceiptNo", receipt.optString("ReceiptNo"))) {
				String strHead = line.optString("HeadID");
				if (!paidByHead.containsKey(strHead))
					paidByHead.put(strHead, new double[1]);
				paidByHead.get(strHead)[0] += number(line, "Amount");
				if (!lastPaid.containsKey(strHead) || paid.after(lastPaid.get(strHead)))
					lastPaid.put(strHead, paid);
			}
		}
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (java.util.Map.Entry<String, double[]> head : paidByHead.entrySet())
			rows.add(row("FeeHeadName", m_data.first("feeHeads", "HeadID", head.getKey()).optString("FeeHeadName"),
					"PaidAmount", amount(head.getValue()[0]), "LastPaidDate", CampusData.format(lastPaid.get(head.getKey()))));
		return table("Table1", rows);
	}

	/** The partner's holidays, by date ("dd MMM yyyy"), with their reasons. */
	java.util.Map<String, String> holidays(String partnerId) {
		java.util.Map<String, String> holidays = new java.util.HashMap<String, String>();
		for (JSONObject holiday : m_data.where("holidays", "PartnerID", partnerId))
			holidays.put(CampusData.format(m_data.dateOf(holiday, partnerId)), holiday.optString("Reason"));
		return holidays;
	}

	/** The days ("dd MMM yyyy") the student was marked absent. */
	java.util.Set<String> absences(JSONObject user) {
		java.util.Set<String> days = new java.util.TreeSet<String>();
		for (JSONObject absence : m_data.where("absences", "UserID", user.optString("UserID")))
			days.add(CampusData.format(m_data.dateOf(absence, partnerOf(user))));
		return days;
	}

	/** The student's absences and the school's holidays in one month. */
	public String LoadAttendance(Params p) {
		JSONObject user = m_data.user(p.user());
		if (user == null)
			return table("Table");
		int nMonth = Integer.parseInt(p.get("Month"));
		int nYear = Integer.parseInt(p.get("Year"));
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		java.util.Calendar day = java.util.Calendar.getInstance();
		java.util.Map<String, String> holidays = holidays(partnerOf(user));
		for (java.util.Map.Entry<String, String> holiday : holidays.entrySet()) {
			day.setTime(CampusData.parse(holiday.getKey()));
			if (day.get(java.util.Calendar.MONTH) + 1 == nMonth && day.get(java.util.Calendar.YEAR) == nYear)
				rows.add(row("Date", holiday.getKey(), "Type", "H", "Reason", holiday.getValue()));
		}
		// Sundays are no school days either, as in workingAndPresentDays.
		for (day.set(nYear, nMonth - 1, 1); day.get(java.util.Calendar.MONTH) == nMonth - 1; day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
			String strDay = CampusData.format(day.getTime());
			if (day.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY && !holidays.containsKey(strDay))
				rows.add(row("Date", strDay, "Type", "H", "Reason", "Sunday"));
		}
		for (String absent : absences(user)) {
			day.setTime(CampusData.parse(absent));
			if (day.get(java.util.Calendar.MONTH) + 1 == nMonth && day.get(java.util.Calendar.YEAR) == nYear)
				rows.add(row("Date", absent, "Type", "A", "Reason", ""));
		}
		return table("Table", rows);
	}

	/** Working days (not Sundays, not holidays) of the academic year so far, and those the student was present. */
	int[] workingAndPresentDays(JSONObject user) {
		String strPartner = partnerOf(user);
		JSONObject year = m_data.academicYear(strPartner);
		java.util.Map<String, String> holidays = holidays(strPartner);
		java.util.Set<String> absences = absences(user);
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.setTime(CampusData.parse(year.optString("FromDate")));
		java.util.Date last = CampusData.parse(year.optString("ToDate"));
		if (last.after(new java.util.Date()))
			last = new java.util.Date();
		int nWorking = 0, nPresent = 0;
		for (; !day.getTime().after(last); day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
			String strDay = CampusData.format(day.getTime());
			if (day.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY || holidays.containsKey(strDay))
				continue;
			nWorking++;
			if (!absences.contains(strDay))
				nPresent++;
		}
		return new int[] { nWorking, nPresent };
	}

	/** The class's periods on the weekday of the date ("dd/MM/yy"). */
	public String LoadTimeTable(Params p) {
		String strDay;
		try {
			strDay = new java.text.SimpleDateFormat("EEEE", java.util.Locale.ENGLISH)
					.format(new java.text.SimpleDateFormat("dd/MM/yy", java.util.Locale.ENGLISH).parse(p.get("date")));
		} catch (java.text.ParseException e) {
			return "Invalid date: " + p.get("date");
		}
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject slot : m_data.where("timetable", "ClassId", p.get("ClassId"), "SectionId", p.get("SectionId"), "Day", strDay)) {
			JSONObject period = m_data.first("periods", "PartnerID", p.partner(), "PeriodID", slot.optString("PeriodID"));
			JSONObject subject = m_data.first("subjects", "SubjectID", slot.optString("SubjectID"));
			JSONObject teacher = m_data.user(slot.optString("FacultyUserID"));
			rows.add(row("PeriodID", slot.optString("PeriodID"), "FromTime", period.optString("FromTime"),
					"ToTime", period.optString("ToTime"), "FacultyInfo", subject.optString("SubjectName") + " - " + teacher.optString("Name")));
		}
		return table("Table", rows);
	}

	// ---- exams

	public String LoadScheduleExams(Params p) {
		return table("Table", columns(m_data.where("exams", "PartnerID", p.partner(), "ClassId", p.get("ClassId")),
				"Examination", "Examination", "ExaminationID", "ExaminationID", "TermId", "TermId", "CCETermID", "CCETermID"));
	}

	String subjectName(String subjectId) {
		JSONObject subject = m_data.first("subjects", "SubjectID", subjectId);
		return subject == null ? "" : subject.optString("SubjectName");
	}

	/** The exam's papers: date, times, subject and maximum marks. */
	List<JSONObject> papers(JSONObject exam) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject paper : m_data.where("examSchedule", "ExaminationID", exam.optString("ExaminationID")))
			rows.add(row("ExamDate", CampusData.format(m_data.dateOf(paper, exam.optString("PartnerID"))),
					"FromTime", paper.optString("FromTime"), "ToTime", paper.optString("ToTime"),
					"SubjectID", paper.optString("SubjectID"), "SubjectName", subjectName(paper.optString("SubjectID")),
					"MaxMarks", paper.optString("MaxMarks"), "Marks", paper.optString("MaxMarks")));
		return rows;
	}

	public String ViewScheduleExams(Params p) {
		JSONObject exam = m_data.first("exams", "ExaminationID", p.get("SelectedExam"));
		return table("Table1", exam == null ? new java.util.ArrayList<JSONObject>() : papers(exam));
	}

	public String ViewCCEExamSchedule(Params p) {
		JSONObject exam = m_data.first("exams", "Examination", p.get("SelectedExam"), "ClassId", p.get("ClassId"),
				"PartnerID", p.partner());
		return table("", exam == null ? new java.util.ArrayList<JSONObject>() : papers(exam));
	}

	/** A student's mark in a paper: the marks, "AB" when absent, or null when none is entered. */
	String mark(String examId, String userId, String subjectId) {
		JSONObject mark = m_data.first("examMarks", "ExaminationID", examId, "UserID", userId, "SubjectID", subjectId);
		return mark == null ? null : mark.optString("Marks");
	}

	/** The grade row for a percentage. */
	JSONObject grade(double dPercent) {
		JSONObject best = null;
		for (JSONObject grade : m_data.rows("grades")) {
			if (dPercent >= number(grade, "MinPercent") && (best == null || number(grade, "MinPercent") > number(best, "MinPercent")))
				best = grade;
		}
		return best;
	}

	/** The lowest percentage that still earns grade points. */
	double passPercent() {
		double dPass = 100;
		for (JSONObject grade : m_data.rows("grades")) {
			if (number(grade, "GradePoint") > 0)
				dPass = Math.min(dPass, number(grade, "MinPercent"));
		}
		return dPass;
	}

	/** A student's total marks in an exam, or -1 without marks. */
	double examTotal(JSONObject exam, String userId) {
		double dTotal = -1;
		for (JSONObject paper : papers(exam)) {
			String strMark = mark(exam.optString("ExaminationID"), userId, paper.optString("SubjectID"));
			if (strMark != null)
				dTotal = Math.max(dTotal, 0) + ("AB".equals(strMark) ? 0 : Double.parseDouble(strMark));
		}
		return dTotal;
	}

	static String twoDecimals(double d) {
		return String.format(java.util.Locale.ENGLISH, "%.2f", d);
	}

	/** The part as a percentage of the whole, "0" for an empty whole. */
	static String percent(int nPart, int nWhole) {
		return nWhole == 0 ? "0" : twoDecimals(100.0 * nPart / nWhole);
	}

	/** A student's marks per paper, and the summary: percentage, result, rank in the section, grade, attendance. */
	public String ViewExamMarks(Params p) {
		JSONObject exam = m_data.first("exams", "ExaminationID", p.get("SelectedExam"));
		JSONObject user = m_data.user(p.user());
		if (exam == null || user == null)
			return table("Table1");
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		double dObtained = 0, dMax = 0, dPoints = 0;
		boolean bPassed = true;
		for (JSONObject paper : papers(exam)) {
			String strMark = mark(exam.optString("ExaminationID"), user.optString("UserID"), paper.optString("SubjectID"));
			if (strMark == null)
				continue;
			boolean bAbsent = "AB".equals(strMark);
			double dMarks = bAbsent ? 0 : Double.parseDouble(strMark);
			double dPaperMax = number(paper, "MaxMarks");
			JSONObject grade = grade(100 * dMarks / dPaperMax);
			rows.add(row("SubjectName", paper.optString("SubjectName"), "MaxMarks", paper.optString("MaxMarks"),
					"isabsent", bAbsent ? "True" : "False", "ActualMarks", amount(dMarks), "Grade", grade.optString("Grade"),
					"GradePoint", grade.optString("GradePoint")));
			dObtained += dMarks;
			dMax += dPaperMax;
			dPoints += number(grade, "GradePoint");
			bPassed &= !bAbsent && 100 * dMarks / dPaperMax >= passPercent();
		}
		JSONObject answer = new JSONObject();
		CampusData.put(answer, "Table1", new JSONArray(rows));
		if (!rows.isEmpty()) {
			double dPercent = 100 * dObtained / dMax;
			int nRank = 1;
			for (JSONObject other : m_data.where("users", "ClassId", user.optString("ClassId"), "SectionId", user.optString("SectionId"))) {
				if (examTotal(exam, other.optString("UserID")) > dObtained)
					nRank++;
			}
			int[] days = workingAndPresentDays(user);
			CampusData.put(answer, "Table2", new JSONArray(java.util.Arrays.asList(row("Percentage", twoDecimals(dPercent),
					"Result", bPassed ? "Pass" : "Fail", "Rank", bPassed ? String.valueOf(nRank) : "-1",
					"Grade", grade(dPercent).optString("Grade"), "GPA", twoDecimals(dPoints / rows.size()),
					"NoOfDaysWorking", days[0], "NoDaysPresent", days[1]))));
		}
		return answer.toString();
	}

	public String CCETerms(Params p) {
		return table("Table", columns(m_data.where("terms", "PartnerID", p.partner()),
				"TermName", "TermName", "TermMasterId", "TermMasterId"));
	}

	/** The attendance summary of the CCE reports. */
	JSONObject attendanceRow(JSONObject user) {
		int[] days = workingAndPresentDays(user);
		return row("AbsentDays", days[0] - days[1], "NoOfDaysWorking", days[0], "NoDaysPresent", days[1]);
	}

	/** A student's marks in one exam: per subject obtained/max and grade. */
	public String BasicProgressReportData(Params p) {
		JSONObject exam = m_data.first("exams", "ExaminationID", p.get("examslist"));
		JSONObject user = m_data.user(p.get("userID"));
		if (exam == null || user == null)
			return table("Table1");
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject paper : papers(exam)) {
			String strMark = mark(exam.optString("ExaminationID"), user.optString("UserID"), paper.optString("SubjectID"));
			if (strMark == null)
				continue;
			double dMarks = "AB".equals(strMark) ? 0 : Double.parseDouble(strMark);
			JSONObject grade = grade(100 * dMarks / number(paper, "MaxMarks"));
			rows.add(row("Subject", paper.optString("SubjectName"), "Total", strMark + "/" + paper.optString("MaxMarks"),
					"Grade", grade.optString("Grade"), "Grade Point", grade.optString("GradePoint")));
		}
		JSONObject answer = new JSONObject();
		CampusData.put(answer, "Table1", new JSONArray(rows));
		CampusData.put(answer, "Table2", new JSONArray(java.util.Arrays.asList(attendanceRow(user))));
		return answer.toString();
	}

	/** A student's marks in the exams of a term, one column per exam and their total. */
	public String CCETermReport(Params p) {
		JSONObject user = m_data.user(p.get("userID"));
		List<JSONObject> exams = m_data.where("exams", "PartnerID", p.partner(), "ClassId", p.get("classId"), "CCETermID", p.get("termId"));
		if (user == null || exams.isEmpty())
			return table("Table1");
		StringBuilder total = new StringBuilder();
		for (JSONObject exam : exams)
			total.append(total.length() == 0 ? "" : "+").append(exam.optString("Examination"));
		String strTotalKey = "Total (" + total + ")";
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject paper : papers(exams.get(0))) {
			JSONObject row = row("SUBJECT", paper.optString("SubjectName"));
			double dSum = 0;
			for (JSONObject exam : exams) {
				String strMark = mark(exam.optString("ExaminationID"), user.optString("UserID"), paper.optString("SubjectID"));
				CampusData.put(row, exam.optString("Examination"), strMark == null ? "" : strMark);
				dSum += strMark == null || "AB".equals(strMark) ? 0 : Double.parseDouble(strMark);
			}
			CampusData.put(row, strTotalKey, amount(dSum));
			rows.add(row);
		}
		JSONObject answer = new JSONObject();
		CampusData.put(answer, "Table1", new JSONArray(rows));
		CampusData.put(answer, "Table2", new JSONArray(java.util.Arrays.asList(attendanceRow(user))));
		return answer.toString();
	}

	// ---- classes, sections, students, school-style attendance

	public String LoadClasses(Params p) {
		return table("Table1", columns(m_data.where("classes", "PartnerID", p.partner()),
				"ClassName", "ClassName", "ClassId", "ClassId", "IsCCE", "IsCCE"));
	}

	List<JSONObject> sections(String classId) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject section : m_data.where("sections", "ClassId", classId))
			rows.add(row("SectionName", section.optString("SectionName"), "SectionId", section.optString("SectionId")));
		return rows;
	}

	public String LoadSections(Params p) {
		return table("Table1", sections(p.get("ClassId")));
	}

	public String GetClassSections(Params p) {
		return table("", sections(p.get("classId")));
	}

	/** The students of a class's section, by roll number. */
	List<JSONObject> students(String classId, String sectionId) {
		List<JSONObject> students = new java.util.ArrayList<JSONObject>();
		for (JSONObject user : m_data.where("users", "ClassId", classId, "SectionId", sectionId, "MODULE", "0"))
			students.add(user);
		students.sort(java.util.Comparator.comparingInt(user -> Integer.parseInt(user.optString("RollNo", "0"))));
		return students;
	}

	public String GetStudentByClass(Params p) {
		return table("Table1", columns(students(p.get("ClassId"), p.get("SectionId")),
				"UserID", "UserID", "RollNo", "RollNo", "StudentName", "Name", "StudentType", "StudentType", "AdmissionNo", "EnrollNo"));
	}

	/** A day the app sends as "d/M/yyyy", as the data keeps it ("dd MMM yyyy"). */
	static String day(String dayMonthYear) {
		try {
			return CampusData.format(new java.text.SimpleDateFormat("d/M/yyyy", java.util.Locale.ENGLISH).parse(dayMonthYear));
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("Invalid date: " + dayMonthYear);
		}
	}

	/** Whether the student was marked absent on the day ("dd MMM yyyy"). */
	boolean isAbsent(JSONObject user, String strDay) {
		return absences(user).contains(strDay);
	}

	/** Absentees of the class section on the day; a screen that sends no day gets none. */
	public String GetMarkAbsentStudents(Params p) {
		if (!p.get("Date").matches("\\d{1,2}/\\d{1,2}/\\d{4}"))
			return table("Table");
		String strDay = day(p.get("Date"));
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject user : students(p.get("ClassId"), p.get("SectionId"))) {
			if (isAbsent(user, strDay))
				rows.add(row("UserID", user.optString("UserID")));
		}
		return table("Table", rows);
	}

	/** Marks the students ("id~id") absent on the day; those already marked stay marked. */
	public String MarkAbsentAttendance(Params p) {
		String strDay = day(p.get("Date"));
		for (String strUser : p.get("UserId").split("~")) {
			JSONObject user = m_data.user(strUser.trim());
			if (user == null)
				return status("Student " + strUser + " does not exist");
			if (!isAbsent(user, strDay))
				m_data.insert("absences", row("UserID", user.optString("UserID"), "Date", strDay));
		}
		return table("Table1", row("Status", "Absent Attendance details Added Successfully."));
	}

	public String RevertAttendance(Params p) {
		String strDay = day(p.get("Date"));
		for (JSONObject absence : m_data.where("absences", "UserID", p.user())) {
			JSONObject user = m_data.user(p.user());
			if (CampusData.format(m_data.dateOf(absence, partnerOf(user))).equals(strDay)) {
				m_data.delete("absences", absence);
				return table("Table1", row("Status", "Reverted successfully."));
			}
		}
		return table("Table1", row("Status", "No absence was marked for this student on that day"));
	}

	public String GetBookMarks(Params p) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject mark : m_data.where("bookmarks", "UserID", p.user(), "type", p.get("type"))) {
			JSONObject cls = m_data.first("classes", "ClassId", mark.optString("ClassId"));
			JSONObject section = m_data.first("sections", "SectionId", mark.optString("SectionId"));
			rows.add(row("ClassName", cls.optString("ClassName"), "SectionName", section.optString("SectionName"),
					"ClassID", mark.optString("ClassId"), "SectionID", mark.optString("SectionId")));
		}
		return table("Table", rows);
	}

	public String AddBookMark(Params p) {
		if (m_data.first("sections", "SectionId", p.get("SectionId"), "ClassId", p.get("ClassId")) == null)
			return table("Table1", row("Status", "No such class and section"));
		if (m_data.first("bookmarks", "UserID", p.user(), "ClassId", p.get("ClassId"), "SectionId", p.get("SectionId"), "type", p.get("type")) == null)
			m_data.insert("bookmarks", row("UserID", p.user(), "ClassId", p.get("ClassId"), "SectionId", p.get("SectionId"), "type", p.get("type")));
		return table("Table1", row("Status", "Book Mark Added Successfully."));
	}

	public String DeleteBookMark(Params p) {
		JSONObject mark = m_data.first("bookmarks", "UserID", p.user(), "ClassId", p.get("ClassId"), "SectionId", p.get("SectionId"), "type", p.get("type"));
		if (mark == null)
			return table("Table1", row("Status", "No such bookmark"));
		m_data.delete("bookmarks", mark);
		return table("Table1", row("Status", "Book Mark Deleted Successfully."));
	}

	/** Per class section of the partner: its students, and how many were absent on the day. */
	public String GetAllClassesAttendance(Params p) {
		String strDay = day(p.get("Date"));
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject cls : m_data.where("classes", "PartnerID", p.partner())) {
			for (JSONObject section : m_data.where("sections", "ClassId", cls.optString("ClassId"))) {
				List<JSONObject> students = students(cls.optString("ClassId"), section.optString("SectionId"));
				int nAbsent = 0;
				for (JSONObject student : students)
					nAbsent += isAbsent(student, strDay) ? 1 : 0;
				int nTotal = students.size();
				rows.add(row("ClassName", cls.optString("ClassName"), "SectionName", section.optString("SectionName"),
						"classid", cls.optString("ClassId"), "SectionID", section.optString("SectionId"), "Total", nTotal,
						"Absent", nAbsent, "Present", nTotal - nAbsent,
						"Percentage", percent(nTotal - nAbsent, nTotal), "SelectedDate", p.get("Date")));
			}
		}
		return table("Table", rows);
	}

	// ---- college-style attendance by period

	public String GetDepartments(Params p) {
		return table("Table", columns(m_data.where("departments", "PartnerID", p.partner()), "DeptID", "DeptID", "DeptName", "DeptName"));
	}

	public String GetSemesters(Params p) {
		return table("Table", columns(m_data.where("semesters", "PartnerID", p.partner()),
				"SemisterId", "SemisterId", "SemisterName", "SemisterName"));
	}

	public String GetCollegeYears(Params p) {
		return table("Table", columns(m_data.where("sections", "ClassId", p.get("ClassID")),
				"SectionID", "SectionId", "SectionName", "SectionName"));
	}

	public String GetCollegeSubjects(Params p) {
		return table("Table", columns(m_data.where("subjects", "PartnerID", p.partner()),
				"SubjectId", "SubjectID", "SubjectName", "SubjectName"));
	}

	List<JSONObject> periodRows(String partnerId, String idKey, String nameKey) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject period : m_data.where("periods", "PartnerID", partnerId))
			rows.add(row(idKey, period.optString("PeriodID"), nameKey, "Period " + period.optString("PeriodID") + " ("
					+ period.optString("FromTime") + "-" + period.optString("ToTime") + ")"));
		return rows;
	}

	public String GetPeriods(Params p) {
		return table("Table", periodRows(p.partner(), "PeriodId", "periodName"));
	}

	public String GetBatches(Params p) {
		return table("Table", columns(m_data.where("batches", "PartnerID", p.partner(), "SemesterID", p.get("SemesterID")),
				"BatchId", "BatchId", "BatchName", "BatchName", "SubjectID", "SubjectID"));
	}

	public String GetPeriodsOfBatch(Params p) {
		return table("Table", periodRows(p.partner(), "PeriodID", "PeriodName"));
	}

	static JSONObject studentRow(JSONObject user) {
		return row("UserID", user.optString("UserID"), "StudentName", user.optString("Name"), "RollNo", user.optString("RollNo"),
				"AdmissionNo", user.optString("EnrollNo"));
	}

	public String GetClgStudentsData(Params p) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject user : students(p.get("ClassID"), p.get("YearID")))
			rows.add(studentRow(user));
		return table("Table", rows);
	}

	List<JSONObject> batchMembers(String batchId) {
		List<JSONObject> members = new java.util.ArrayList<JSONObject>();
		JSONObject batch = m_data.first("batches", "BatchId", batchId);
		if (batch != null) {
			for (String strUser : batch.optString("Members").split(","))
				members.add(m_data.user(strUser.trim()));
		}
		return members;
	}

	public String GetBatchStudentsData(Params p) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject user : batchMembers(p.get("BatchID")))
			rows.add(studentRow(user));
		return table("Table", rows);
	}

	/** A day the college screens send, "M/d/yyyy", as "dd MMM yyyy"; "" if none. */
	static String collegeDay(String text) {
		String[] parts = text.split("/");
		if (parts.length != 3)
			return "";
		return day(parts[1] + "/" + parts[0] + "/" + parts[2]);
	}

	/** The record of a period's attendance, looked up by the fields that name it. */
	JSONObject periodRecord(String... fieldValues) {
		return m_data.first("periodAttendance", fieldValues);
	}

	JSONObject classPeriod(Params p) {
		return periodRecord("Kind", "class", "AttDate", collegeDay(p.get("AttDate")), "PeriodsID", p.get("PeriodsID"),
				"ClassID", p.get("ClassID"), "YearID", p.get("YearID"));
	}

	static String absenteeRows(JSONObject record) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		if (record != null) {
			for (String strUser : record.optString("Absentees").split("~")) {
				if (!strUser.isEmpty())
					rows.add(row("UserID", strUser));
			}
		}
		return table("Table", rows);
	}

	public String GetCollegeAbsentees(Params p) {
		return absenteeRows(classPeriod(p));
	}

	/** The batch's period of the day; the app names no batch, so the period and semester find it. */
	public String GetBatchAbsentees(Params p) {
		return absenteeRows(periodRecord("Kind", "batch", "AttDate", collegeDay(p.get("AttDate")), "PeriodsID", p.get("PeriodsID"),
				"SemesterID", p.get("SemesterID")));
	}

	/** Records a period's attendance once: the students sent are absent, the rest present. */
	String markPeriod(JSONObject existing, JSONObject record, String absentees) {
		if (existing != null)
			return table("Table1", row("Status", "Attendance is already updated. Reset it to mark it again."));
		CampusData.put(record, "Absentees", absentees);
		m_data.insert("periodAttendance", record);
		return table("Table1", row("Status", "Absent Attendance details Added Successfully."));
	}

	public String MarkClgAttendance(Params p) {
		return markPeriod(classPeriod(p), row("Kind", "class", "AttDate", collegeDay(p.get("AttDate")), "PeriodsID", p.get("PeriodsID"),
				"ClassID", p.get("ClassID"), "YearID", p.get("YearID"), "SubjectID", p.get("SubjectID"),
				"SemesterID", p.get("SemesterID"), "LoginUserId", p.get("LoginUserId")), p.get("selectedUserIDs"));
	}

	public String MarkBatchAttendance(Params p) {
		JSONObject batch = m_data.first("batches", "BatchId", p.get("BatchID"));
		if (batch == null)
			return table("Table1", row("Status", "No such batch"));
		return markPeriod(periodRecord("Kind", "batch", "AttDate", collegeDay(p.get("AttDate")), "PeriodsID", p.get("PeriodsID"),
				"BatchID", p.get("BatchID")), row("Kind", "batch", "AttDate", collegeDay(p.get("AttDate")),
				"PeriodsID", p.get("PeriodsID"), "BatchID", p.get("BatchID"), "SubjectID", batch.optString("SubjectID"),
				"SemesterID", p.get("SemesterID"), "LoginUserId", p.get("LoginUserId")), p.get("selectedUserIDs"));
	}

	String resetPeriod(JSONObject record) {
		if (record == null)
			return table("Table1", row("Status", "No attendance was taken for this period"));
		m_data.delete("periodAttendance", record);
		return "Attendance is successfully reverted";
	}

	public String ResetClgAttendance(Params p) {
		return resetPeriod(classPeriod(p));
	}

	public String ResetBatchAttendance(Params p) {
		return resetPeriod(periodRecord("Kind", "batch", "AttDate", collegeDay(p.get("AttDate")), "PeriodsID", p.get("PeriodsID"),
				"BatchID", p.get("BatchID")));
	}

	/** The class section's period records of a subject between two days. */
	List<JSONObject> periodsTaken(String classId, String sectionId, String subjectId, String from, String to) {
		java.util.Date start = CampusData.parse(collegeDay(from));
		java.util.Date end = CampusData.parse(collegeDay(to));
		List<JSONObject> taken = new java.util.ArrayList<JSONObject>();
		for (JSONObject record : m_data.where("periodAttendance", "Kind", "class", "ClassID", classId, "YearID", sectionId, "SubjectID", subjectId)) {
			java.util.Date day = CampusData.parse(record.optString("AttDate"));
			if (!day.before(start) && !day.after(end))
				taken.add(record);
		}
		return taken;
	}

	/** Per subject of the class section: how many of its periods were taken between the two days. */
	public String GetSubjectWiseAbsenteesforReport(Params p) {
		String strClass = p.get("ClassID");
		JSONObject cls = m_data.first("classes", "ClassId", strClass);
		JSONObject section = m_data.first("sections", "SectionId", p.get("SectionID"));
		if (cls == null || section == null)
			return table("Table");
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject subject : m_data.where("subjects", "PartnerID", p.partner())) {
			int nTaken = periodsTaken(strClass, p.get("SectionID"), subject.optString("SubjectID"), p.get("StartDt"), p.get("EndDt")).size();
			if (nTaken > 0)
				rows.add(row("ClassName", cls.optString("ClassName"), "SectionName", section.optString("SectionName"), "ClassId", strClass,
						"SubjectName", subject.optString("SubjectName"), "TotalPeriods", nTaken, "SectionId", p.get("SectionID"),
						"subjectID", subject.optString("SubjectID")));
		}
		return table("Table", rows);
	}

	/** Per student of the class section: the subject's periods attended between the two days. */
	public String ViewSubjectWiseAttendanceReport(Params p) {
		List<JSONObject> taken = periodsTaken(p.get("ClassId"), p.get("SectionId"), p.get("SubjectsId"), p.get("StartDt"), p.get("EndDt"));
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		int nSlNo = 1;
		for (JSONObject user : students(p.get("ClassId"), p.get("SectionId"))) {
			int nAttended = 0;
			for (JSONObject record : taken)
				nAttended += java.util.Arrays.asList(record.optString("Absentees").split("~")).contains(user.optString("UserID")) ? 0 : 1;
			rows.add(row("SlNo", nSlNo++, "Roll No", user.optString("RollNo"), "Student Name", user.optString("Name"),
					"Total Clasess Attended(" + taken.size() + ")", nAttended,
					"Attendance (%)", percent(nAttended, taken.size())));
		}
		return table("", rows);
	}

	// ---- teacher homework, uploads

	/** The subjects the teacher teaches in the timetable. */
	public String GetFacultySubjects(Params p) {
		java.util.Set<String> subjects = new java.util.LinkedHashSet<String>();
		for (JSONObject slot : m_data.where("timetable", "FacultyUserID", p.user()))
			subjects.add(slot.optString("SubjectID"));
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (String strSubject : subjects)
			rows.add(row("SubjectName", subjectName(strSubject), "SubjectID", strSubject));
		return table("Table", rows);
	}

	/** The homework the teacher posted, oldest first. */
	public String GetHomeWorkDetails(Params p) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject task : m_data.where("homework", "CreatedBy", p.user(), "PartnerID", p.get("PartnerId"))) {
			JSONObject row = taskRow(task);
			CampusData.put(row, "ClassID", task.optString("ClassID"));
			CampusData.put(row, "SectionID", task.optString("SectionID"));
			rows.add(row);
		}
		return table("Table", rows);
	}

	/** Saves a new homework task (id 0) and gives its id after the status text. */
	public String InsertORUpdateTask(Params p) {
		if (!"0".equals(p.get("HomeWorkTaskID")))
			return table("Table1", row("Status", "Only new tasks can be saved"));
		if (p.get("Title").isEmpty() || m_data.first("sections", "SectionId", p.get("SectionID"), "ClassId", p.get("ClassID")) == null)
			return table("Table1", row("Status", "Class, section and title are required"));
		String strId = nextId("homework", "HomeworkTaskID");
		m_data.insert("homework", row("HomeworkTaskID", strId, "CreatedBy", p.get("CreatedBy"), "PartnerID", p.partner(),
				"AcademicYearID", p.academicYear(), "ClassID", p.get("ClassID"), "SectionID", p.get("SectionID"),
				"SubjectsID", p.get("SubjectsID"), "Type", p.get("Type"), "Title", p.get("Title"), "Details", p.get("Details"),
				"DueDate", p.get("DueDate"), "Status", p.get("Status"), "SMSRequired", p.get("SMSRequired"),
				"EmailRequired", p.get("EmailRequired"), "CreatedDate", CampusData.format(new java.util.Date()), "AttachmentName", ""));
		return table("Table1", row("Status", "Task saved successfully-" + strId));
	}

	public String DeleteHomework(Params p) {
		JSONObject task = m_data.first("homework", "HomeworkTaskID", p.get("TaskID"), "PartnerID", p.get("PartnerId"));
		if (task == null)
			return status("No such task");
		m_data.delete("homework", task);
		return status("Task deleted successfully");
	}

	/**
	 * A homework attachment, POSTed as raw bytes under "<task>_<name>_<partner>_<year>.<ext>";
	 * the task then lists it as "<name>.<ext>".
	 */
	public String UploadAttachment(Params p) {
		String strFile = p.path(0);
		java.util.regex.Matcher name = java.util.regex.Pattern.compile("(\\d+)_(.+)_[^_]+_[^_.]+\\.(\\w+)").matcher(strFile);
		JSONObject task = name.matches() ? m_data.first("homework", "HomeworkTaskID", name.group(1)) : null;
		if (task == null || p.body().length == 0)
			return "Oops! The attachment could not be saved";
		m_files.put(strFile, p.body());
		CampusData.put(task, "AttachmentName", name.group(2) + "." + name.group(3));
		CampusData.put(task, "AttachmentFile", strFile);
		return "Attachment uploaded successfully";
	}

	/** A student's photo, POSTed as raw JPEG bytes under "<UserID>.jpg"; the profile then shows it. */
	public String UploadImage(Params p) {
		String strFile = p.path(0);
		JSONObject user = m_data.user(strFile.replaceFirst("\\.jpg$", ""));
		if (user == null || p.body().length == 0)
			return "Oops! No data found!";
		m_files.put(strFile, p.body());
		CampusData.put(user, "Photo", strFile);
		return "Image uploaded successfully";
	}

	// ---- teachers' CCE marks

	/** The subjects of an exam's papers. */
	public String examWiseSubjects(Params p) {
		JSONObject exam = m_data.first("exams", "ExaminationID", p.get("examinationId"));
		return table("Table", columns(exam == null ? new java.util.ArrayList<JSONObject>() : papers(exam),
				"SubjectName", "SubjectName", "SubjectID", "SubjectID"));
	}

	/** The section's students with their marks in one paper, under "<subject>_Max Marks (<max>)". */
	public String getStudentMarksSubjectWise(Params p) {
		JSONObject paper = m_data.first("examSchedule", "ExaminationID", p.get("examinationId"), "SubjectID", p.get("subjectId"));
		if (paper == null)
			return table("");
		String strColumn = p.get("subjectId") + "_Max Marks (" + twoDecimals(number(paper, "MaxMarks")) + ")";
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject user : students(p.get("classId"), p.get("sectionId"))) {
			String strMark = mark(p.get("examinationId"), user.optString("UserID"), p.get("subjectId"));
			JSONObject row = row("UserId", user.optString("UserID"), "Roll No", user.optString("RollNo"),
					"Admission No", user.optString("EnrollNo"), "Student Name", user.optString("Name"));
			CampusData.put(row, strColumn, strMark == null || "AB".equals(strMark) ? "" : strMark);
			rows.add(row);
		}
		return table("", rows);
	}

	/** Saves one student's marks in a paper; marks above the paper's maximum are refused. */
	public String updateExamMarks(Params p) {
		JSONObject paper = m_data.first("examSchedule", "ExaminationID", p.get("examinationId"), "SubjectID", p.get("subjectId"));
		if (paper == null || m_data.user(p.get("studentUserId")) == null)
			return "No such paper or student";
		double dMarks = Double.parseDouble(p.get("secMarks"));
		if (dMarks < 0 || dMarks > number(paper, "MaxMarks"))
			return "Marks must be between 0 and " + paper.optString("MaxMarks");
		JSONObject mark = m_data.first("examMarks", "ExaminationID", p.get("examinationId"), "UserID", p.get("studentUserId"),
				"SubjectID", p.get("subjectId"));
		if (mark == null) {
			mark = row("ExaminationID", p.get("examinationId"), "UserID", p.get("studentUserId"), "SubjectID", p.get("subjectId"));
			m_data.insert("examMarks", mark);
		}
		CampusData.put(mark, "Marks", amount(dMarks));
		return "Marks Updated Successfully";
	}

	public String fields(Params p) {
		return table("Table", columns(m_data.where("coScholasticFields", "PartnerID", p.partner()),
				"FieldName", "FieldName", "FieldId", "FieldId"));
	}

	public String getDescriptors(Params p) {
		return table("Table", columns(m_data.where("coScholasticDescriptors", "FieldId", p.get("fieldId")),
				"DescriptorName", "DescriptorName", "PartnerDescriptorId", "PartnerDescriptorId", "MaximumMarks", "MaximumMarks"));
	}

	/** The section's students with their marks for a descriptor, under the descriptor's name. */
	public String getCoShalsticMarks(Params p) {
		JSONObject descriptor = m_data.first("coScholasticDescriptors", "PartnerDescriptorId", p.get("descriptorid"));
		if (descriptor == null)
			return table("");
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject user : students(p.get("classId"), p.get("sectionId"))) {
			JSONObject mark = m_data.first("coScholasticMarks", "UserID", user.optString("UserID"), "PartnerDescriptorId", p.get("descriptorid"));
			JSONObject row = row("User Name", user.optString("UserID"), "Admission No", user.optString("EnrollNo"),
					"Student Name", user.optString("Name"));
			CampusData.put(row, descriptor.optString("DescriptorName"), mark == null ? "" : mark.optString("Marks"));
			rows.add(row);
		}
		return table("", rows);
	}

	/** Saves one student's marks for a descriptor; marks above its maximum are refused. */
	public String updateCoscholasticMarks(Params p) {
		JSONObject descriptor = m_data.first("coScholasticDescriptors", "PartnerDescriptorId", p.get("descriptorid"));
		if (descriptor == null || m_data.user(p.user()) == null)
			return "No such descriptor or student";
		double dMarks = Double.parseDouble(p.get("secMarks"));
		if (dMarks < 0 || dMarks > number(descriptor, "MaximumMarks"))
			return "Marks must be between 0 and " + descriptor.optString("MaximumMarks");
		JSONObject mark = m_data.first("coScholasticMarks", "UserID", p.user(), "PartnerDescriptorId", p.get("descriptorid"));
		if (mark == null) {
			mark = row("UserID", p.user(), "PartnerDescriptorId", p.get("descriptorid"));
			m_data.insert("coScholasticMarks", mark);
		}
		CampusData.put(mark, "Marks", amount(dMarks));
		return "Co-Scholastic Marks updated successfully";
	}

	// ---- fee collection

	static final String NO_DATA = "Oops! No data found!";

	JSONObject studentByAdmission(String admissionNo, String partnerId) {
		return m_data.first("users", "EnrollNo", admissionNo, "PartnerID", partnerId, "MODULE", "0");
	}

	/** The student's total still due on dues that can be paid (not pending). */
	double totalDue(JSONObject user) {
		double dDue = 0;
		for (JSONObject due : m_data.where("feeDues", "UserID", user.optString("UserID"))) {
			if (!"pending".equalsIgnoreCase(due.optString("Status")))
				dDue += number(due, "Amount") - paidOn(due.optString("FeeDueID"));
		}
		return dDue;
	}

	public String LoadStudentNames(Params p) {
		return table("Table1", columns(students(p.get("ClassId"), p.get("SectionId")),
				"Student Name", "Name", "Admission No", "EnrollNo"));
	}

	/** The student's dues with something left to pay, each as "<fee head>:<amount left>". */
	public String LoadFeeDueDetailsByAdmNo(Params p) {
		JSONObject user = studentByAdmission(p.get("AdminNo"), p.partner());
		if (user == null)
			return NO_DATA;
		JSONObject cls = m_data.first("classes", "ClassId", user.optString("ClassId"));
		JSONObject section = m_data.first("sections", "SectionId", user.optString("SectionId"));
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject due : m_data.where("feeDues", "UserID", user.optString("UserID"))) {
			double dPaid = paidOn(due.optString("FeeDueID"));
			double dLeft = number(due, "Amount") - dPaid;
			if (dLeft <= 0)
				continue;
			JSONObject head = m_data.first("feeHeads", "HeadID", due.optString("HeadID"));
			rows.add(row("Studentname", user.optString("Name"), "Classname", cls == null ? "" : cls.optString("ClassName"),
					"Sectionname", section == null ? "" : section.optString("SectionName"), "Status", due.optString("Status"),
					"TotalAmount", head.optString("FeeHeadName") + ":" + amount(dLeft), "FeeDueID", due.optString("FeeDueID"),
					"HeadID", due.optString("HeadID"), "FeeFor", due.optString("FeeFor"), "actualamount", due.optString("Amount"),
					"AmountPaid", amount(dPaid)));
		}
		return rows.isEmpty() ? NO_DATA : table("Table1", rows);
	}

	public String LoadBanks(Params p) {
		return table("Table1", columns(m_data.where("banks", "PartnerID", p.partner()),
				"BankDetails", "BankDetails", "Acc_Number", "Acc_Number"));
	}

	/**
	 * Records a payment: each "head-due-amount" line (joined by "$") is applied to its due, which
	 * must be the student's and must not be overpaid; the receipt number is given back.
	 */
	public String SaveFeePaymentDetails(Params p) {
		JSONObject user = studentByAdmission(p.get("admissionno"), p.partner());
		if (user == null)
			return table("Table1", row("Status", "No student with admission number " + p.get("admissionno")));
		List<JSONObject> lines = new java.util.ArrayList<JSONObject>();
		double dTotal = 0;
		for (String strLine : p.get("Feeheadidueidpayingamount").split("\\$")) {
			String[] parts = strLine.split("-");
			JSONObject due = parts.length == 3 ? m_data.first("feeDues", "FeeDueID", parts[1], "HeadID", parts[0],
					"UserID", user.optString("UserID")) : null;
			if (due == null)
				return table("Table1", row("Status", "No such fee due: " + strLine));
			double dAmount = Double.parseDouble(parts[2]);
			if (dAmount <= 0 || dAmount > number(due, "Amount") - paidOn(parts[1]))
				return table("Table1", row("Status", "The amount for fee due " + parts[1] + " is more than is due"));
			lines.add(row("FeeDueID", parts[1], "HeadID", parts[0], "Amount", amount(dAmount)));
			dTotal += dAmount;
		}
		java.util.Date paid;
		try {
			paid = new java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.ENGLISH).parse(p.get("DateOfPayment"));
		} catch (java.text.ParseException e) {
			paid = CampusData.parse(day(p.get("DateOfPayment")));
		}
		String strReceipt = nextId("receipts", "ReceiptNo");
		m_data.insert("receipts", row("ReceiptNo", strReceipt, "PartnerID", p.partner(), "UserID", user.optString("UserID"),
				"Date", CampusData.format(paid), "Amount", amount(dTotal), "PaidBy", p.get("PaidBy"),
				"ModeOfPayment", p.get("ModeOfPayment"), "Remarks", p.get("Remarks"), "Status", p.get("Status"),
				"AccNo", p.get("AccNo"), "AdminUserId", p.get("AdminUserId")));
		for (JSONObject line : lines) {
			CampusData.put(line, "ReceiptNo", strReceipt);
			m_data.insert("paymentLines", line);
		}
		return table("Table1", row("Status", "receiptnumber-" + strReceipt));
	}

	/** Per student of the class section: the total still due. */
	public String ClassWiseFeeDues(Params p) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject user : students(p.get("ClassId"), p.get("SectionId")))
			rows.add(row("Admission No", user.optString("EnrollNo"), "Student Name", user.optString("Name"), "Fee Due", amount(totalDue(user))));
		return rows.isEmpty() ? NO_DATA : table("Table1", rows);
	}

	/** The student's payments, a row per fee head paid, with the total still due. */
	public String PaymentHistoryByAdmNo(Params p) {
		JSONObject user = studentByAdmission(p.get("AdminNo"), p.partner());
		if (user == null)
			return NO_DATA;
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject receipt : m_data.where("receipts", "UserID", user.optString("UserID"))) {
			String strDate = CampusData.format(m_data.dateOf(receipt, p.partner()));
			for (JSONObject line : m_data.where("paymentLines", "ReceiptNo", receipt.optString("ReceiptNo")))
				rows.add(row("FeeHeadName", m_data.first("feeHeads", "HeadID", line.optString("HeadID")).optString("FeeHeadName"),
						"AmtPaid", line.optString("Amount"), "PaymentDate", strDate, "TotalAmountDue", amount(totalDue(user))));
		}
		return rows.isEmpty() ? NO_DATA : table("Table1", rows);
	}

	// ---- bulk SMS

	/** Whether any of the ids ("0" or "" for all, else a comma list) is the given one. */
	static boolean among(String ids, String id) {
		return ids.isEmpty() || ids.equals("0") || java.util.Arrays.asList(ids.split("\\s*,\\s*")).contains(id);
	}

	/** The partner's staff of a user type: "1" admins, "6" teachers, anything else all of them. */
	List<JSONObject> staff(String partnerId, String userType) {
		List<JSONObject> staff = new java.util.ArrayList<JSONObject>();
		for (JSONObject user : m_data.where("users", "PartnerID", partnerId)) {
			String strType = user.optString("USER_TYPE");
			if ((strType.equals("USER_ADMIN") && !userType.equals("6")) || (strType.equals("USER_TEACHER") && !userType.equals("1")))
				staff.add(user);
		}
		return staff;
	}

	/** The partner's students in the classes and sections given, of a type: "0" day scholars, "1" residential, else both. */
	List<JSONObject> students(String partnerId, String classIds, String sectionIds, String studentType) {
		List<JSONObject> students = new java.util.ArrayList<JSONObject>();
		for (JSONObject user : m_data.where("users", "PartnerID", partnerId, "MODULE", "0")) {
			String strType = user.optString("StudentType");
			if (among(classIds, user.optString("ClassId")) && among(sectionIds, user.optString("SectionId"))
					&& !(studentType.equals("0") && !strType.equalsIgnoreCase("DAY SCHOLAR"))
					&& !(studentType.equals("1") && !strType.equalsIgnoreCase("RESIDENTIAL")))
				students.add(user);
		}
		return students;
	}

	/** The users among the picked ids ("0" for all). */
	static List<JSONObject> picked(List<JSONObject> users, String userIds) {
		List<JSONObject> picked = new java.util.ArrayList<JSONObject>();
		for (JSONObject user : users) {
			if (among(userIds, user.optString("UserID")))
				picked.add(user);
		}
		return picked;
	}

	static String userCount(List<JSONObject> users) {
		return table("Table1", row("Usercount", users.size()));
	}

	JSONObject smsCredits(String partnerId) {
		JSONObject credits = m_data.first("smsCredits", "PartnerID", partnerId);
		if (credits == null)
			m_data.insert("smsCredits", credits = row("PartnerID", partnerId, "Credits", 0));
		return credits;
	}

	public String GetSMSCount(Params p) {
		return table("Table1", row("SMSCount", smsCredits(p.partner()).optString("Credits")));
	}

	/** The partner's templates; with none, the text the app takes for "no templates". */
	public String FillMessageTemplates(Params p) {
		List<JSONObject> rows = columns(m_data.where("smsTemplates", "PartnerID", p.partner()),
				"SMS_Type_Title", "SMS_Type_Title", "SMS_Type_Description", "SMS_Type_Description");
		return rows.isEmpty() ? "{\"Table\" : ]}" : table("Table", rows);
	}

	/** Saves the text under the title: a new template, or the text of the one of that title. */
	public String AddORUpdateSMSText(Params p) {
		JSONObject template = m_data.first("smsTemplates", "PartnerID", p.partner(), "SMS_Type_Title", p.get("SmsTitle"));
		if (template == null)
			m_data.insert("smsTemplates", row("PartnerID", p.partner(), "SMS_Type_Title", p.get("SmsTitle"), "SMS_Type_Description", p.get("smstypedesc")));
		else
			CampusData.put(template, "SMS_Type_Description", p.get("smstypedesc"));
		return status("Template saved");
	}

	/** Every student and staff member of the partner. */
	List<JSONObject> entireSchool(String partnerId) {
		List<JSONObject> users = students(partnerId, "0", "0", "2");
		users.addAll(staff(partnerId, "2"));
		return users;
	}

	public String GetEntireSchoolCount(Params p) {
		return userCount(entireSchool(p.partner()));
	}

	public String GetStaffUsersList(Params p) {
		return userCount(picked(staff(p.partner(), p.get("UserType")), p.get("selectedUsers")));
	}

	public String GetStaffUsersByUserType(Params p) {
		return table("Table", columns(staff(p.partner(), p.get("UserType")), "Name", "Name", "UserID", "UserID"));
	}

	public String GetSudentsCountByType(Params p) {
		return userCount(students(p.partner(), p.get("selectedClasses"), "0", p.get("Stdtype")));
	}

	public String GetSudentsCountBySectionWise(Params p) {
		return userCount(students(p.partner(), p.get("selectedClass"), p.get("selectedSections"), p.get("Stdtype")));
	}

	public String GetSudentslistByClassAndSection(Params p) {
		return userCount(picked(students(p.partner(), p.get("selectedClassIds"), p.get("selectedSectionsIds"), p.get("Stdtype")),
				p.get("selectedUserIds")));
	}

	/**
	 * Sends the text to the school (rdbSendTo 0), staff (1) or students (2) chosen, a credit per
	 * 160-character part per recipient. The stand-in can't send SMS: it logs each message.
	 */
	public String QuickSendSms(Params p) {
		List<JSONObject> recipients;
		if (p.get("rdbSendTo").equals("0"))
			recipients = entireSchool(p.partner());
		else if (p.get("rdbSendTo").equals("1"))
			recipients = picked(staff(p.partner(), p.get("UserType")), p.get("selectedUsers"));
		else
			recipients = picked(students(p.partner(), p.get("selectedClasses"), p.get("selectedSections"), p.get("Stdtype")), p.get("selectedUsers"));
		String strText = p.get("SMSText");
		if (recipients.isEmpty() || strText.isEmpty())
			return status("No recipients or no text to send");
		JSONObject credits = smsCredits(p.partner());
		long lCost = (long) (strText.length() / 160 + 1) * recipients.size();
		long lLeft = Long.parseLong(credits.optString("Credits", "0"));
		if (lCost > lLeft)
			return status("Not enough SMS credits: " + lCost + " needed, " + lLeft + " left");
		CampusData.put(credits, "Credits", String.valueOf(lLeft - lCost));
		for (JSONObject user : recipients) {
			m_data.insert("smsLog", row("PartnerID", p.partner(), "UserID", user.optString("UserID"), "MobileNo", user.optString("MobileNo"),
					"Text", strText, "Date", CampusData.format(new java.util.Date())));
			System.out.println("[campus stand-in] SMS to " + user.optString("MobileNo") + ": " + strText);
		}
		return status("SMS sent to " + recipients.size() + " recipients");
	}

	// ---- analytics

	/** Whether the staff member is on leave today; a leave without a date lasts every day. */
	boolean onLeave(JSONObject user) {
		for (JSONObject leave : m_data.where("staffLeave", "UserID", user.optString("UserID"))) {
			if (!leave.has("Date") || leave.optString("Date").equals(CampusData.format(new java.util.Date())))
				return true;
		}
		return false;
	}

	/** One branch's figures for today: students and absences, staff and leave, fees, accounts, SMS credits, enquiries. */
	JSONObject branchFigures(String partnerId) {
		String strToday = CampusData.format(new java.util.Date());
		List<JSONObject> students = students(partnerId, "0", "0", "2");
		int nAbsent = 0;
		double dDues = 0;
		for (JSONObject user : students) {
			nAbsent += isAbsent(user, strToday) ? 1 : 0;
			dDues += totalDue(user);
		}
		List<JSONObject> staff = staff(partnerId, "2");
		int nOnLeave = 0;
		for (JSONObject user : staff)
			nOnLeave += onLeave(user) ? 1 : 0;
		double dPayments = sum(m_data.where("receipts", "PartnerID", partnerId), "Amount");
		double dExpenses = sum(m_data.where("expenses", "PartnerID", partnerId), "Amount");
		double dBalance = sum(m_data.where("accounts", "PartnerID", partnerId), "OpeningBalance") + dPayments - dExpenses;
		return row("Branch Name", m_data.partner(partnerId).optString("PartnerName"), "Total Students", students.size(),
				"Total Absent Students", nAbsent, "Student Present percentage", percent(students.size() - nAbsent, students.size()),
				"Total Staff", staff.size(), "Present Staff", staff.size() - nOnLeave,
				"Staff Present percentage", percent(staff.size() - nOnLeave, staff.size()), "Fee Dues", amount(dDues),
				"Fee Payments", amount(dPayments), "Expenses", amount(dExpenses), "Account Balance", amount(dBalance),
				"SMS Balance", smsCredits(partnerId).optString("Credits"),
				"Enquiries", m_data.where("enquiries", "PartnerID", partnerId).size(),
				"New Admissions", m_data.where("enquiries", "PartnerID", partnerId, "Admitted", "true").size());
	}

	/** The figures of each branch the (super admin) user owns. */
	List<JSONObject> branchesOf(String userId) {
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject partner : m_data.where("partners", "UserId", userId))
			rows.add(branchFigures(partner.optString("PartnerID")));
		return rows;
	}

	public String GetAnalyticsForIndividualPartner(Params p) {
		return table("", branchFigures(p.partner()));
	}

	public String GetAnalyticsData(Params p) {
		return table("Table", branchesOf(p.user()));
	}

	/** The figures are computed afresh on every call, so a sync gives those of the partner's owner as they are now. */
	public String SyncCumulativeAnalyticsData(Params p) {
		JSONObject partner = m_data.partner(p.get("PARTNERID"));
		return table("Table", partner == null ? new java.util.ArrayList<JSONObject>() : branchesOf(partner.optString("UserId")));
	}

	/** The user's branches' figures added up. */
	public String GetCummulativeAnalyticsData(Params p) {
		List<JSONObject> branches = branchesOf(p.user());
		JSONObject totals = new JSONObject();
		for (String strKey : new String[] { "Total Students", "Total Absent Students", "Total Staff", "Present Staff", "Fee Dues",
				"Fee Payments", "Expenses", "Account Balance", "SMS Balance", "Enquiries", "New Admissions" })
			CampusData.put(totals, strKey, amount(sum(branches, strKey)));
		return table("Table1", totals);
	}

	public String GetMyInstitutions(Params p) {
		List<JSONObject> branches = branchesOf(p.user());
		double dStudents = sum(branches, "Total Students"), dAbsent = sum(branches, "Total Absent Students");
		double dStaff = sum(branches, "Total Staff"), dPresent = sum(branches, "Present Staff");
		return table("Table1", row("TotalBranches", branches.size(), "TotalStudents", amount(dStudents), "TotalStaff", amount(dStaff),
				"StaffPresent", amount(dPresent), "StudentsPresent", amount(dStudents - dAbsent), "StaffLeave", amount(dStaff - dPresent),
				"StudentsLeave", amount(dAbsent)));
	}

	// ---- transport

	public String GetRoutesList(Params p) {
		return table("Table", columns(m_data.where("routes", "PartnerID", p.partner()),
				"RouteId", "RouteId", "RName", "RName", "VehicleType", "VehicleType", "VehicleName", "VehicleName", "VehicleId", "VehicleId"));
	}

	/** The route's stops in their order. */
	List<JSONObject> stops(String routeId) {
		List<JSONObject> stops = m_data.where("stops", "RouteId", routeId);
		stops.sort(java.util.Comparator.comparingInt(stop -> Integer.parseInt(stop.optString("locationOrder"))));
		return stops;
	}

	/** The route's stops in order, each with the route's name and its first and last stops. */
	public String GetLocationsByRouteId(Params p) {
		JSONObject route = m_data.first("routes", "RouteId", p.get("RouteId"), "PartnerID", p.partner());
		List<JSONObject> stops = route == null ? new java.util.ArrayList<JSONObject>() : stops(route.optString("RouteId"));
		List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject stop : stops) {
			JSONObject first = stops.get(0), last = stops.get(stops.size() - 1);
			rows.add(row("LocationId", stop.optString("LocationId"), "RouteId", stop.optString("RouteId"), "Locations", stop.optString("Locations"),
					"LocationLatitude", stop.optString("LocationLatitude"), "LocationLongitude", stop.optString("LocationLongitude"),
					"locationOrder", stop.optString("locationOrder"), "DropTime", stop.optString("DropTime"), "PickupTime", stop.optString("PickupTime"),
					"RouteName", route.optString("RName"), "StartPoint", first.optString("Locations"),
					"StartPointLatitude", first.optString("LocationLatitude"), "StartPointLongitude", first.optString("LocationLongitude"),
					"EndPoint", last.optString("Locations"), "EndPointLatitude", last.optString("LocationLatitude"),
					"EndPointLongitude", last.optString("LocationLongitude")));
		}
		return table("Table", rows);
	}

	/** The students who board the route's bus at the stop. */
	List<JSONObject> boarding(String routeId, String locationId) {
		return m_data.where("users", "RouteID", routeId, "StopId", locationId, "MODULE", "0");
	}

	public String GetStudentsDetails(Params p) {
		return table("Table", columns(boarding(p.get("RouteId"), p.get("LocationId")), "Name", "Name"));
	}

	/**
	 * Tells the parents of the students boarding at the stop that the bus is starting from there.
	 * The stand-in can't reach their phones: it records each notice.
	 */
	public String SendNotificationByLocation(Params p) {
		JSONObject route = m_data.first("routes", "RouteId", p.get("RouteId"));
		JSONObject stop = m_data.first("stops", "LocationId", p.get("LocationId"), "RouteId", p.get("RouteId"));
		if (route == null || stop == null)
			return table("Table", row("status", "No such stop on the route"));
		String strText = "The school bus of " + route.optString("RName") + " is starting from " + stop.optString("Locations") + ".";
		List<JSONObject> students = boarding(p.get("RouteId"), p.get("LocationId"));
		for (JSONObject user : students) {
			m_data.insert("notices", row("UserID", user.optString("UserID"), "MobileNo", user.optString("MobileNo"), "Text", strText,
					"Date", CampusData.format(new java.util.Date())));
			System.out.println("[campus stand-in] notice to " + user.optString("MobileNo") + ": " + strText);
		}
		return table("Table", row("status", "Notified the parents of " + students.size() + " students"));
	}
}

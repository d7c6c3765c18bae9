package com.zenvotec.unicampus.shared;

/**
 * One student's marks in an exam subject. A row starts unchanged, so loading alone never makes it
 * upload; the secured marks stay null until set.
 */
public class StudentMarks {

	private String m_strUserId;
	private String m_strRollNo;
	private String m_strAdmnNo;
	private String m_strName;
	private Double m_dMaxMarks;
	private Double m_dSecuredMarks;
	private boolean m_bChanged = false;

	public String getUserId() {
		return m_strUserId;
	}

	public void setUserId(String userId) {
		m_strUserId = userId;
	}

	public String getRollNo() {
		return m_strRollNo;
	}

	public void setRollNo(String rollNo) {
		m_strRollNo = rollNo;
	}

	public String getAdmnNo() {
		return m_strAdmnNo;
	}

	public void setAdmnNo(String admnNo) {
		m_strAdmnNo = admnNo;
	}

	public String getName() {
		return m_strName;
	}

	public void setName(String name) {
		m_strName = name;
	}

	public Double getMaxMarks() {
		return m_dMaxMarks;
	}

	public void setMaxMarks(Double maxMarks) {
		m_dMaxMarks = maxMarks;
	}

	public Double getSecuredMarks() {
		return m_dSecuredMarks;
	}

	public void setSecuredMarks(double securedMarks) {
		m_dSecuredMarks = securedMarks;
	}

	public boolean isChanged() {
		return m_bChanged;
	}

	public void setIsChanged(boolean changed) {
		m_bChanged = changed;
	}
}

package com.zenvotec.unicampus.shared;

/**
 * One student row of the attendance screens: name, roll number, user id and admission number, and
 * the row's state (selected as absent, and the checked status of an unsaved tap).
 */
public class StudentObject {

	private String m_strLowerName;
	private String m_strName;
	private String m_strNumber;
	private String m_strId;
	private String m_strAdmissionNo;
	private boolean m_bSelected = false;
	private int m_nCheckedStatus = 0;

	public String getLowerName() {
		return m_strLowerName;
	}

	public void setLowerName(String lowerName) {
		m_strLowerName = lowerName;
	}

	public String getName() {
		return m_strName;
	}

	public void setName(String name) {
		m_strName = name;
	}

	public String getNumber() {
		return m_strNumber;
	}

	public void setNumber(String number) {
		m_strNumber = number;
	}

	public String getId() {
		return m_strId;
	}

	public void setId(String id) {
		m_strId = id;
	}

	public String getAdmissionNo() {
		return m_strAdmissionNo;
	}

	public void setAdmissionNo(String admissionNo) {
		m_strAdmissionNo = admissionNo;
	}

	public boolean isSelected() {
		return m_bSelected;
	}

	public void setSelected(boolean selected) {
		m_bSelected = selected;
	}

	public int getCheckedStatus() {
		return m_nCheckedStatus;
	}

	public void setCheckedStatus(int checkedStatus) {
		m_nCheckedStatus = checkedStatus;
	}
}

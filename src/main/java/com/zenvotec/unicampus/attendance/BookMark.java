/*
 * Carries a bookmark's class name and section name, each written through its own setter.
 */
package com.zenvotec.unicampus.attendance;

/**
 * One bookmarked class and section.
 */
public class BookMark {

	private String m_strClassName;
	private String m_strSectionName;

	public void setClassName(String className) {
		m_strClassName = className;
	}

	public void setSectionName(String sectionName) {
		m_strSectionName = sectionName;
	}
}

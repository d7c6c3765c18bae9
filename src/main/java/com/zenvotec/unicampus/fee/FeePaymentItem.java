package com.zenvotec.unicampus.fee;

import java.io.Serializable;

/**
 * One fee due of a student and the amount being paid against it. The fee head holds the due amount
 * as "fee head:due amount".
 */
public class FeePaymentItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String m_strFeeHead;
	private final String m_strFeeDueID;
	private final String m_strHeadID;
	private final String m_strFeeFor;
	private double m_dPaidAmount;

	public FeePaymentItem(String feeHead, String feeDueID, String headID, String feeFor, String actualAmount,
			String amountPaid, double paidAmount) {
		m_strFeeHead = feeHead;
		m_strFeeDueID = feeDueID;
		m_strHeadID = headID;
		m_strFeeFor = feeFor;
		m_dPaidAmount = paidAmount;
	}

	public String getFeeHead() {
		return m_strFeeHead;
	}

	public String getFeeDueID() {
		return m_strFeeDueID;
	}

	public String getHeadID() {
		return m_strHeadID;
	}

	public String getFeeFor() {
		return m_strFeeFor;
	}

	public double getPaidAmount() {
		return m_dPaidAmount;
	}

	public void setPaidAmount(double paidAmount) {
		m_dPaidAmount = paidAmount;
	}
}

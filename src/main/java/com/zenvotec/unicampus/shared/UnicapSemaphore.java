package com.zenvotec.unicampus.shared;

/**
 * An auto-reset event between the job manager and its worker thread. waitEvent blocks until
 * setEvent, then consumes the signal. A thread that waits while another is already parked on the
 * event (the idle worker) does not block, as there is no running job to wait for: it wakes the
 * parked one instead, so that a worker told to stop can end.
 */
public class UnicapSemaphore {

	private boolean m_bSignalled;
	private int m_nWaiters;

	public synchronized void setEvent() {
		m_bSignalled = true;
		notifyAll();
	}

	public synchronized void resetEvent() {
		m_bSignalled = false;
	}

	public synchronized void waitEvent() throws InterruptedException {
		if (m_nWaiters > 0) {
			setEvent();
			return;
		}
		m_nWaiters++;
		try {
			while (!m_bSignalled)
				wait();
			m_bSignalled = false;
		} finally {
			m_nWaiters--;
		}
	}

	synchronized boolean hasWaiters() {
		return m_nWaiters > 0;
	}
}

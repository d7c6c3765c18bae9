package com.zenvotec.unicampus.shared;

/**
 * The job manager's worker. Each time it is woken it does one round: while the device is online it
 * tells the registered clients and the log client that there is news, or the service that the
 * session has ended. Then it releases a thread that waits for the round to end (stopJobs) and parks
 * again; once told to stop it ends.
 */
public class WorkerThreadUnicap extends Thread {

	private final UnicampusJobManager m_manager;

	public WorkerThreadUnicap(UnicampusJobManager manager) {
		super("WorkerThreadUnicap");
		m_manager = manager;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!m_manager.bStopRunning) {
			try {
				m_manager.unicapSemaphore.waitEvent();
			} catch (InterruptedException e) {
				return;
			}
			if (m_manager.bStopRunning)
				return;
			if (m_manager.dad.bOnline) {
				if (m_manager.dad.bLoggedIn) {
					m_manager.dad.sendMessageToClient();
					m_manager.UpdateLogs();
				}
				else
					m_manager.UpdateSessionExpired();
			}
			if (m_manager.unicapSemaphore.hasWaiters())
				m_manager.unicapSemaphore.setEvent();
		}
	}
}

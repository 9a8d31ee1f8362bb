/*
 * Stand-in for the mail client's NotesJob (not here): an Eclipse job whose work runs on a thread
 * initialized for the mail client's objects.
 */
package com.ibm.notes.java.api.util;

import lotus.domino.NotesThread;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class NotesJob extends Job
{
	public NotesJob(String name)
	{
		super(name);
	}

	protected abstract IStatus runInNotesThread(IProgressMonitor monitor);

	protected IStatus run(IProgressMonitor monitor)
	{
		NotesThread.sinitThread();
		try {
			return runInNotesThread(monitor);
		} finally {
			NotesThread.stermThread();
		}
	}
}

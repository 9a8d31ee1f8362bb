package com.pelririo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/** Test helper: collects what the Coroutine stand-in records while it is open. */
public class CoroutineCalls extends Handler implements AutoCloseable
{
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public CoroutineCalls()
	{
		Coroutine.LOG.addHandler(this);
	}

	@Override
	public void publish(LogRecord record)
	{
		calls.add(record.getMessage());
	}

	/** The recorded calls whose text contains part. */
	public List<String> matching(String part)
	{
		List<String> found = new ArrayList<String>();
		synchronized (calls) {
			for (String c : calls) if (c.contains(part)) found.add(c);
		}
		return found;
	}

	@Override
	public void flush() { }

	@Override
	public void close()
	{
		Coroutine.LOG.removeHandler(this);
	}
}

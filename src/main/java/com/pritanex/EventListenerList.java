package com.pritanex;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one kind of event. Events are run on the calling thread, for each listener in
 * the order added; a listener may add or remove listeners while an event runs.
 */
class EventListenerList<T>
{
	/**
	 * Runs one event for one listener.
	 */
	interface EventRunner<T>
	{
		void run(T listener);
	}

	private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

	void addListener(T listener)
	{
		listeners.addIfAbsent(listener);
	}

	void removeListener(T listener)
	{
		listeners.remove(listener);
	}

	void clear()
	{
		listeners.clear();
	}

	void dispatchEvent(EventRunner<T> runner)
	{
		for (T listener : listeners)
		{
			runner.run(listener);
		}
	}
}

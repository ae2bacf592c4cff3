/*
 * Keeps one static, lazily created list of listeners and passes each event type to them in
 * registration order. Registering an equal listener twice has no effect.
 */
package melnenor.application.ocil;

import java.util.ArrayList;
import java.util.Iterator;

public class GlobalEventManager {

private static ArrayList EventListeners = null;

public static void registerListener(EventListener l)
{
	if(EventListeners == null)
		EventListeners = new ArrayList();

	if(!EventListeners.contains(l))
		EventListeners.add(l);
}

/**
 * A listener must not register or remove listeners while being notified, because the ArrayList
 * iterator would then fail.
 */
public static void notifyEvent(int type)
{
	if(EventListeners == null)
		return;

	Iterator i = EventListeners.iterator();

	while(i.hasNext())
	{
		EventListener l = (EventListener)i.next();

		if(l == null)
			continue;

		l.consumeEvent(type);
	}
}

public static void removeListener(EventListener l)
{
	if(EventListeners == null)
		return;

	EventListeners.remove(l);
}

}

/*
 * Dated event type; LAST_EVENT holds an instance of it built by EmptyProxy.
 */
package com.soltanex.marketrunner.runner.events;

import com.soltanex.util.dates.Dated;
import com.soltanex.util.proxy.EmptyProxy;

public interface BarEvent extends Event, Dated {
	public static BarEvent LAST_EVENT = EmptyProxy.nullImplementation(BarEvent.class); 
}

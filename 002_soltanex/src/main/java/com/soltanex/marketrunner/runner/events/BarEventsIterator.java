/*
 * Turns a stream of bars into open and close events in time order. Each bar pulled from the input
 * joins two pending lists. One list is released whole as an OpenBarEvent. The other is kept sorted
 * by end date and released one end date at a time as a CloseBarEvent. The clock, the start date of
 * the last bar pulled, decides when pending opens may go out.
 */
package com.soltanex.marketrunner.runner.events;

import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketData.requests.MarketData;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.PeekingIterator;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

public class BarEventsIterator extends AbstractIterator<BarEvent> {
	
	private static final Ordering<MarketData> BY_END_DATE = Ordering.natural().onResultOf(MarketData.TO_ENDDATE);
		
	private final PeekingIterator<MarketData> marketData;
	private final List<BarImpl> barsToOpen = Lists.newArrayList(); 
	private final LinkedList<BarImpl> barsToClose = Lists.newLinkedList(); 
	/**
	 * Starts at epoch zero; with both lists empty, the first call pulls a bar before anything is
	 * emitted.
	 */
	private DateTime clock;
	
	public BarEventsIterator(Iterator<? extends MarketData> barIterator) {
		this.marketData = Iterators.peekingIterator(barIterator);
		this.clock = new DateTime(0L);
		
	}
		
	@Override
	protected BarEvent computeNext() {
		while (marketData.hasNext() || !barsToOpen.isEmpty() || !barsToClose.isEmpty()) {
			// Events go out only once the next bar starts later than the clock, so bars sharing a
			// start date are opened together.
			if (!marketData.hasNext() || peek(marketData).isAfter(clock)) {
				if (!barsToOpen.isEmpty()) {
					BarEvent openBarEvent = new OpenBarEvent(barsToOpen);
					barsToOpen.clear();
					return openBarEvent;
				} else if (!barsToClose.isEmpty() && (!marketData.hasNext() || isBarClosedBeforeLastNewBar())) {
					List<BarImpl> barsSameCloseDate = Lists.newArrayList(barsToClose.removeFirst());
					while (!barsToClose.isEmpty() && barsToClose.getFirst().getEndDate().equals(barsSameCloseDate.get(0).getEndDate())) {
						barsSameCloseDate.add(barsToClose.removeFirst());
					}
					return new CloseBarEvent(barsSameCloseDate);
				}
			}
			
			// Throws ClassCastException if the input holds MarketData that is not a BarImpl.
			BarImpl closedBar = (BarImpl) marketData.next();
			clock = closedBar.getDate();
			barsToOpen.add(closedBar);
			barsToClose.add(closedBar);
			// The stable sort keeps pull order among bars with equal end dates.
			Collections.sort(barsToClose,BY_END_DATE);
		}
		return endOfData();
	}

	private boolean isBarClosedBeforeLastNewBar() {
		return !barsToClose.getFirst().getEndDate().isAfter(peek(marketData));
	}

	private DateTime peek(final PeekingIterator<MarketData> marketData) {
		return marketData.peek().getDate();
	}
}

/*
 * Serves market data for a request by reading one CSV source per instrument and data type and
 * merging them into a single iterator. getMarketData orders the requested types, pairs each
 * instrument with each type, and maps every pair through toMarketDataProvider. That function opens
 * a reader through the injected locator and limits the provider to the request's date range. The
 * merged providers are then wrapped in a MarketDataProviderIterator for the caller.
 */
package com.soltanex.marketrunner.marketData;

import com.soltanex.marketData.csv.CsvMarketDataProvider;
import com.soltanex.marketData.csv.MarketDataService;
import com.soltanex.marketData.filters.RangeFilterProvider;
import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketData.providers.MarketDataProvider;
import com.soltanex.marketData.providers.MergeMarketDataProvider;
import com.soltanex.marketData.requests.MarketData;
import com.soltanex.marketData.requests.MarketDataRequest;
import com.soltanex.marketData.requests.MarketDataType;
import com.soltanex.marketData.utils.MarketDataProviderIterator;
import com.soltanex.util.collections.ListMaker;
import com.soltanex.util.collections.Pair;
import com.soltanex.util.io.UncategorizedIOException;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import javolution.io.UTF8StreamReader;

import org.joda.time.DateTime;
import org.springframework.core.io.Resource;

public class FileBasedCsvMarketDataService implements MarketDataService {

	private final MarketDataFileLocator marketDataFileLocator;
	
	@Inject
	public FileBasedCsvMarketDataService(MarketDataFileLocator marketDataFileLocator) {
		this.marketDataFileLocator = marketDataFileLocator;
	}

	@Override
	public Iterator<MarketData> getMarketData(MarketDataRequest request) {
		// request a list that has lower freqency bars first
		Iterable<MarketDataType> barTypesLowerFrequencyFirst = Ordering.natural().reverse().immutableSortedCopy(request.getTypes());

		// Instruments form the outer loop, so all types of one instrument are listed before the
		// next instrument's. Two instruments and two types give four pairs.
		List<Pair<Instrument, MarketDataType>> combinations = Lists.newArrayList();
		
		for (Instrument instrument : request.getInstruments()) {
			for (MarketDataType type : barTypesLowerFrequencyFirst) {
				combinations.add(Pair.of(instrument, type));
			}
		}
		
		return new MarketDataProviderIterator(MergeMarketDataProvider.wrap(ListMaker.with(combinations)
			.to(toMarketDataProvider(request))
			.list()));
	}

	Reader getReader(Instrument instrument, MarketDataType marketDataType) {
		try {
			Resource csvFile = marketDataFileLocator.searchMarketData(instrument, marketDataType);
			// Content is decoded as UTF-8. An IOException from the located resource is rethrown
			// unchecked, with the instrument symbol in the message.
			return new UTF8StreamReader().setInput(csvFile.getInputStream());
		} catch (IOException e) {
			throw new UncategorizedIOException("Unable to read data for instrument " + instrument.getSymbol(), e);
		}
	}

	private Function<Pair<Instrument, MarketDataType>, MarketDataProvider> 
		toMarketDataProvider(final MarketDataRequest request) {
		return new Function<Pair<Instrument, MarketDataType>, MarketDataProvider>() {

			@Override
			public MarketDataProvider apply(Pair<Instrument, MarketDataType> pair) {
				DateTime startDate = request.getStartDate();
				DateTime endDate = request.getEndDate();
				MarketDataType marketDataType = pair.right();
				Instrument instrument = pair.left();
				CsvMarketDataProvider csvProvider = new CsvMarketDataProvider(getReader(instrument, marketDataType));
				
				// Adding one millisecond to the end date lets data stamped exactly at the end date
				// fall below the before bound, so the end is included along with the start.
				return new RangeFilterProvider(csvProvider)
					.afterOrAt(startDate)
					.before(endDate.plusMillis(1));
			}
		};
	}
}

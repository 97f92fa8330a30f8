/*
 * Gives typed access to the CSV record sets of one back-test run, read through a RecordReader, and
 * drops dated records that come before an optional paper start date. Bars, orders, transactions
 * and indicators pass through the shared date filter. Indicator configs are returned unfiltered
 * because IndicatorConfigRecord is not Dated. Bars are read once and cached, while the other
 * getters read again on every call. The nested Factory builds instances over either a directory or
 * an in-memory zip.
 */
package com.soltanex.marketrunner.recorders.extraction;

import com.soltanex.marketData.prices.impl.BarImpl;
import com.soltanex.marketData.prices.impl.MixedBars;
import com.soltanex.marketrunner.recorders.CsvResultsReader;
import com.soltanex.marketrunner.recorders.RecordReader;
import com.soltanex.marketrunner.recorders.RecordReaderFromDirectory;
import com.soltanex.marketrunner.recorders.RecordReaderFromZip;
import com.soltanex.marketrunner.recorders.records.IndicatorConfigRecord;
import com.soltanex.marketrunner.recorders.records.IndicatorRecord;
import com.soltanex.marketrunner.recorders.records.OrderRecord;
import com.soltanex.marketrunner.recorders.records.RecordType;
import com.soltanex.marketrunner.recorders.records.TransactionRecord;
import com.soltanex.util.collections.ListMaker;
import com.soltanex.util.dates.DateUtils;
import com.soltanex.util.dates.Dated;
import com.soltanex.util.io.FileAccessor;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.io.IOException;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class BackTestResults
{
	private final RecordReader recordReader;
	/**
	 * Built once in the constructor; with no start date it accepts every record, so nothing is
	 * dropped.
	 */
	private final Predicate<Dated> filterOnDate;
	/**
	 * Filled lazily by getAllBars and guarded by that method's synchronized lock.
	 */
	private MixedBars mixedBars;

	public BackTestResults (RecordReader recordReader, DateTime startPaperDate)
	{
		this.recordReader = recordReader;
		// shifted back by one millisecond so that records dated exactly at the start are kept
		this.filterOnDate = startPaperDate != null ? DateUtils.after(startPaperDate.minus(1L)) : Predicates.<Dated>alwaysTrue();
	}

	public BackTestResults (RecordReader recordReader)
	{
		this(recordReader,null);
	}

	/**
	 * The first successful call reads and caches the bars, and later calls return that same
	 * MixedBars. If the read throws, the field stays null and the next call tries again.
	 */
	public synchronized MixedBars getAllBars() throws IOException
	{
		if (null == mixedBars)
		{
			mixedBars = new MixedBars(ListMaker.with(
					recordReader.read(RecordType.BARS, BarImpl.CSV_ROW_MAPPER)
					).only(filterOnDate));
		}
		return mixedBars;
	}

	public Iterable<IndicatorConfigRecord> getIndicatorConfigs() throws IOException
	{
		return recordReader.read(RecordType.INDICATOR_CONFIG, IndicatorConfigRecord.CSV_ROW_MAPPER);
	}

	public Iterable<OrderRecord> getOrders() throws IOException
	{
		return ListMaker.with(
				recordReader.read(RecordType.ORDERS, OrderRecord.CSV_ROW_MAPPER)
				).only(filterOnDate);
	}

	public Iterable<TransactionRecord> getTransactions() throws IOException
	{
		return ListMaker.with(
		recordReader.read(RecordType.TRANSACTIONS, TransactionRecord.CSV_ROW_MAPPER)
		).only(filterOnDate);
	}

	public Iterable<IndicatorRecord> getIndicators() throws IOException
	{
		return ListMaker.with(
		recordReader.read(RecordType.INDICATORS, IndicatorRecord.CSV_ROW_MAPPER)
		).only(filterOnDate);
	}
	
	/**
	 * Directory results keep every record because no start date is passed. Zip results are
	 * filtered from paperStartDate, or not filtered at all when it is null.
	 */
	public static class Factory
	{
		private final CsvResultsReader csvReader;
		private final FileAccessor fileAccessor;
		
		@Inject public Factory(CsvResultsReader csvReader,FileAccessor fileAccessor)
		{
			this.csvReader = csvReader;
			this.fileAccessor = fileAccessor;
		}

		public BackTestResults getResultsFromDirectory(String directoryPath)
		{
			return new BackTestResults(new RecordReaderFromDirectory(directoryPath,csvReader,fileAccessor));
		}
		
		public BackTestResults getResultsFromZip(byte[] results, DateTime paperStartDate)
		{
			return new BackTestResults(new RecordReaderFromZip(csvReader,results),paperStartDate);
		}


	}
}

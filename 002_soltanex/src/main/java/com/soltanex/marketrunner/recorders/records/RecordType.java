package com.soltanex.marketrunner.recorders.records;

import com.soltanex.util.predicates.SerializablePredicate;
import com.google.common.base.Predicates;

import org.apache.commons.lang.StringUtils;

public enum RecordType
{
	TRANSACTIONS("Transactions"),
	ORDERS("Orders"),
	LIVE_ORDERS("LiveOrders"),
	INDICATORS("Indicators"),
	INDICATOR_CONFIG("IndicatorConfigs"),
	BARS("MarketData"),
	POSITIONS("Positions");

	/**
	 * This one value serves as both the folder name and the base name of the single file, and
	 * getSuffix returns it.
	 */
	final String prefix;

	RecordType(String prefix)
	{
		this.prefix= prefix;
	}

	public String getSuffix()
	{
		return this.prefix;
	}
	public String getFileName()
	{
		return this.prefix+".csv";
	}
	/**
	 * Example: ORDERS.getFilePath("EUR/USD") gives "Orders/EUR_USD.csv".
	 */
	public String getFilePath(String name)
	{
		// characters that are unsafe in file names are replaced by underscores
		final String cleanName = StringUtils.replaceChars(name, "/\\?*%:|\"<>();", "_____________");
		return prefix+"/"+cleanName+".csv";
	}
	/**
	 * Accepts either a per-name file inside the folder or a path ending in the single file name.
	 * The prefix must start the path or follow a "/", so LiveOrders files are not ORDERS files.
	 */
	public SerializablePredicate<String> getFilenameMatcher()
	{
		return new SerializablePredicate<String>()
		{
			private static final long serialVersionUID = 1L;
			@Override public boolean apply(String input)
			{
				return 
						Predicates.or(
								Predicates.containsPattern("(^|/)"+prefix+"/.*.csv"),
								Predicates.containsPattern("(^|/)"+prefix+"\\.csv$")
						).apply(input);
			}
		};
	}
}

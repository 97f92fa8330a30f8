/*
 * Finds a market data CSV for an instrument and type in the folder bound to the name
 * runningLiveFolder. A missing file is not an error: searchMarketData logs a warning and hands
 * back an empty in-memory resource, so readers see no rows instead of an exception.
 */
package com.soltanex.marketrunner.marketData;

import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketData.requests.MarketDataType;
import com.google.inject.name.Named;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class FileMarketDataFileLocator implements MarketDataFileLocator {

	private static final Logger log = LoggerFactory.getLogger(FileMarketDataFileLocator.class);
	private final ResourceLoader resourceLoader;
	private final MarketDataFileNameBuilder fileNameBuilder;
	private final String folderPath;

	@Inject
	public FileMarketDataFileLocator(
		ResourceLoader resourceLoader,
		MarketDataFileNameBuilder fileNameBuilder,
		@Named("runningLiveFolder") String folderPath
	) {
		this.resourceLoader = resourceLoader;
		this.fileNameBuilder = fileNameBuilder;
		this.folderPath = folderPath;
	}
	
	@Override
	public Resource searchMarketData(Instrument instrument, MarketDataType marketDataType) {
		String fileSystemLocation = createFileSystemLocation(instrument, marketDataType);
		Resource fileSystemResource = getResource(fileSystemLocation);
		if (fileSystemResource.exists()) {
			return fileSystemResource;
		}

		log.warn("No data available found in folder: " + this.folderPath + " for instrument " + instrument.getSymbol() + " .");
		return new ByteArrayResource(new byte[0]);
	}

	private String createFileSystemLocation(Instrument instrument, MarketDataType marketDataType) {
		// With folderPath live and a daily instrument whose symbol is E MINI, the location becomes
		// file:live/E_MINI.csv. Non-daily types add an underscore and the type name before .csv.
		return "file:" + folderPath + "/" + fileNameBuilder.buildFilename(instrument, marketDataType) + ".csv";
	}

	private Resource getResource(String location) {
		Resource resource = resourceLoader.getResource(location);
		if (resource.exists()) {
			// Only found files are logged here; a miss is reported by the caller's warning.
			log.info("Using data from {}", location);
		}
		return resource;
	}

}

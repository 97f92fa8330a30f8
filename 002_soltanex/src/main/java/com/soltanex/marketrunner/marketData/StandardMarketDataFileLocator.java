/*
 * Finds the CSV market data for an instrument and type by trying two locations in turn: a disk
 * folder, then the marketData folder on the classpath. Both file names come from the same
 * file-name builder with a .csv suffix, and the first resource that exists is returned. When
 * neither exists, MarketDataNotFoundException is thrown, naming three futures symbols the user can
 * switch to.
 */
package com.soltanex.marketrunner.marketData;

import com.soltanex.marketData.instruments.Futures;
import com.soltanex.marketData.instruments.Instrument;
import com.soltanex.marketData.requests.MarketDataType;
import com.soltanex.util.system.SystemManager;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class StandardMarketDataFileLocator implements MarketDataFileLocator {

	private static final Logger log = LoggerFactory.getLogger(StandardMarketDataFileLocator.class);
	
	static final String FOLDER_NAME = "marketData";
	static final String PROPERTY_NAME = "marketRunner.marketData.path";
	private final ResourceLoader resourceLoader;
	private final SystemManager systemManager;
	private final MarketDataFileNameBuilder fileNameBuilder;

	@Inject
	public StandardMarketDataFileLocator(
		ResourceLoader resourceLoader,
		SystemManager systemManager,
		MarketDataFileNameBuilder fileNameBuilder
	) {
		this.resourceLoader = resourceLoader;
		this.systemManager = systemManager;
		this.fileNameBuilder = fileNameBuilder;
	}
	
	@Override
	public Resource searchMarketData(Instrument instrument, MarketDataType marketDataType) {
		
		// first priority is local marketData disk folder
		String fileSystemLocation = createFileSystemLocation(instrument, marketDataType);
		Resource fileSystemResource = getResource(fileSystemLocation);
		if (fileSystemResource.exists()) {
			return fileSystemResource;
		}
		
		// second priority is the packaged folder at marketData on classpath
		String classpathLocation = createClassPathLocation(instrument, marketDataType);
		Resource classpathResource = getResource(classpathLocation);
		if (classpathResource.exists()) {
			return classpathResource;
		}
		
		// The message includes the folder name so the user knows where the CSV files are kept.
		throw new MarketDataNotFoundException(
			String.format(
				"No data available locally for instrument %s. Use %s, %s or %s in strategy instead. CSV files are available in the %s directory.",
				instrument.getSymbol(), Futures.CAC_40.getSymbol(), Futures.E_MINI_SP.getSymbol(), Futures.CRUDE_OIL.getSymbol(), FOLDER_NAME
			)
		);
	}
	
	private String createClassPathLocation(Instrument instrument, MarketDataType marketDataType) {
		return "classpath:" + FOLDER_NAME + "/" + fileNameBuilder.buildFilename(instrument, marketDataType) + ".csv";
	}

	private String createFileSystemLocation(Instrument instrument, MarketDataType marketDataType) {
		// The folder is read from the system property on every call, falling back to marketData.
		// With no property set, the disk path is the relative file:marketData/ folder, the same
		// name the classpath lookup uses.
		String marketDataFolder = systemManager.getProperty(PROPERTY_NAME, FOLDER_NAME);
		return "file:" + marketDataFolder + "/" + fileNameBuilder.buildFilename(instrument, marketDataType) + ".csv";	
	}

	private Resource getResource(String location) {
		// Existence is checked here only to log a hit; callers check it again to choose the
		// location.
		Resource resource = resourceLoader.getResource(location);
		if (resource.exists()) {
			log.info("Using data from {}", location);
		}
		return resource;
	}
	
}

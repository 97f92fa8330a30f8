/*
 * Packages a strategy's Java sources into a zip, checks locally that they compile and instantiate,
 * then posts the zip as a multipart upload to a back-test server and returns the response body as
 * a string. With a sources root folder, every .java file beneath it is zipped under its relative
 * path, and a ".meta-inf" entry holds the name of the entry ending with the strategy file name;
 * without one, only the strategy file is zipped. IO failures become RuntimeExceptions, with
 * dedicated messages for an unknown host and a refused connection.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.marketrunner.runner.compilation.StrategyCompiler;
import com.soltanex.util.io.ResourceUtils;
import com.soltanex.util.io.ZipUtils;
import com.soltanex.util.predicates.StringPredicates;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.inject.Inject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.FilePartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.core.io.Resource;

public class StrategyRemoteRunner {

	/**
	 * In commons HttpClient a socket timeout of zero means waiting without limit.
	 */
	private static final int INFINITE_TIMEOUT = 0;
	private final StrategyCompiler compiler;
	private final StrategyInstantiator instantiator;

	@Inject 
	public StrategyRemoteRunner(StrategyCompiler compiler, StrategyInstantiator instantiator) {
		this.compiler = compiler;
		this.instantiator = instantiator;
	}

	public String sendStrategyToBackTestServer(String url, String username, String password, Resource sourcesRootFolder, Resource strategyJavaFile) {

		try {
			// The temp zip is removed when the JVM exits, not after the upload.
			File zipFile = createStrategyZipFile(sourcesRootFolder, strategyJavaFile);
			zipFile.deleteOnExit();
			// The compile check runs before any network call, so a strategy that fails it is never
			// sent.
			checkStrategyCompiles(FileUtils.readFileToByteArray(zipFile), strategyJavaFile.getFilename());
			// The server path is appended to url as given.
			String uploadUrl = url + "/users/uploadMarketRunnerBackTest.do";
			Part[] parts = getMessageParts(zipFile, "strategy");
			return uploadMessageParts(username, password, uploadUrl, parts);
		} catch (IOException e) {
			// UnknownHostException and ConnectException are IOException subclasses, so they are
			// mapped here; every other IO failure is wrapped unchanged.
			if (e instanceof UnknownHostException) {
				throw new RuntimeException("ERROR : Unknown host :" + url);
			} else if (e instanceof ConnectException) {
				throw new RuntimeException("ERROR : Impossible to connect to " + url + ". Check that port number is valid");
			} else {
				throw new RuntimeException(e);
			}
		}
	}

	public String sendStrategyToBackTestServer(String url, String username, String password, Resource strategyJavaFile) {
		return sendStrategyToBackTestServer(url, username, password, null, strategyJavaFile);
	}

	/**
	 * The compiled class's simple name must equal the file name minus ".java", e.g.
	 * "MyStrategy.java" requires class MyStrategy. Then the market data request and parameters are
	 * read, and a no-argument instance is created, any Throwable being wrapped.
	 */
	private void checkStrategyCompiles(byte[] strategySourceFiles, String strategyJavaFileName) {
		Class<?> strategyClass = compiler.compile(strategySourceFiles);
		String className = strategyClass.getSimpleName();
		if (!className.equals(StringUtils.removeEnd(strategyJavaFileName, ".java"))) {
			throw new RuntimeException("Strategy class name " + className + " must match java file name " + strategyJavaFileName);
		}
		instantiator.createMarketDataRequest(strategyClass);
		instantiator.readParameters(strategyClass);
		try {
			strategyClass.newInstance();
		} catch (Throwable t) {
			throw new RuntimeException("Unable to instantiate strategy", t);
		}
	}

	/**
	 * A 401 and any other non-200 status get separate errors; the connection is released in
	 * finally whether or not the request succeeded.
	 */
	private String uploadMessageParts(String username, String password, String uploadUrl, Part[] parts) throws IOException {
		PostMethod method = null;
		try {
			HttpClient client = new HttpClient();
			// The credentials are offered to any host and port.
			client.getState().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(username, password));
			// The no-limit timeout is set both on the client and on the multipart entity's
			// parameters.
			client.getParams().setSoTimeout(INFINITE_TIMEOUT);
			HttpMethodParams httpParams = new HttpMethodParams();
			httpParams.setSoTimeout(INFINITE_TIMEOUT);
			method = new PostMethod(uploadUrl);
			method.setRequestEntity(new MultipartRequestEntity(parts, httpParams));
			// Lets the client answer an authentication challenge with the stored credentials.
			method.setDoAuthentication(true);
			int httpStatus = client.executeMethod(method);
			if (HttpStatus.SC_UNAUTHORIZED == httpStatus) {
				throw new RuntimeException("submit request not authorized with provided login/password");
			}
			if (HttpStatus.SC_OK != httpStatus) {
				throw new RuntimeException("Impossible to upload file: " + httpStatus);
			}
			return IOUtils.toString(method.getResponseBodyAsStream());
		} catch (HttpException e) {
			throw new RuntimeException(e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	private Part[] getMessageParts(File zipFile, String partName) throws FileNotFoundException {
		return new Part[] { new FilePart(partName, new FilePartSource(zipFile)) };
	}

	File createStrategyZipFile(Resource sourcesRootFolder, Resource strategyJavaFile) throws IOException {
		File zipFile = File.createTempFile("strategy", "marketRunner.zip");

		if (sourcesRootFolder == null) {
			ResourceUtils.zip(strategyJavaFile, zipFile, strategyJavaFile.getFilename());
		} else {
			File rootFolder = sourcesRootFolder.getFile();
			// The root must be a directory; otherwise checkArgument throws
			// IllegalArgumentException.
			Preconditions.checkArgument(rootFolder.isDirectory(), "sources root folder " + sourcesRootFolder.getFilename() + " is not a directory");

			byte[] zipContents = addContentsToZip(rootFolder, new byte[0], "");
			// Takes the first entry whose name ends with the strategy file name, so at least one
			// such .java file must exist under the root.
			String zipMainEntry = ZipUtils.readEntries(zipContents, StringPredicates.endsWith(strategyJavaFile.getFilename()), Charsets.UTF_8).get(0).left();
			zipContents = ZipUtils.addEntryToZip(zipContents, zipMainEntry, ".meta-inf");
			FileUtils.writeByteArrayToFile(zipFile, zipContents);

		}
		return zipFile;
	}

	/**
	 * Walks the tree recursively, passing the growing zip bytes through each call and joining
	 * entry names with File.separator. Example: root/a/B.java becomes entry "a/B.java" on Unix.
	 * Non-.java files are skipped.
	 */
	private byte[] addContentsToZip(File rootFolder, byte[] alreadyZippedContents, String parentFileName) throws IOException {
		byte[] zipContents = alreadyZippedContents;

		for (File file : rootFolder.listFiles()) {
			String zipFileName = StringUtils.isEmpty(parentFileName) ? file.getName() : parentFileName + File.separator + file.getName();
			if (file.isDirectory()) {//if it is a directory then recurse
				zipContents = addContentsToZip(file, zipContents, zipFileName);
			} else {
				if (zipFileName.endsWith(".java")) {//only add java files
					// An empty array holds no zip yet, so the first .java file creates the archive
					// and later ones are appended to it.
					if (zipContents.length == 0) {
						zipContents = ZipUtils.zip(getFileContentsAsString(file), zipFileName);
					} else {
						zipContents = ZipUtils.addEntryToZip(zipContents, getFileContentsAsString(file), zipFileName);
					}
				}
			}
		}

		return zipContents;
	}

	String getFileContentsAsString(File file) throws IOException {
		// Without a charset argument, FileUtils reads with the platform default encoding.
		return FileUtils.readFileToString(file);
	}
}

/*
 * Pairs a zip entry with its open ZipFile so the entry's bytes can be opened again whenever they
 * are needed.
 */
package yo.lib.skyeraser.core.source;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A stream source: one entry of an open zip archive.
 */
public class ZipEntrySource {
	private final ZipEntry myEntry;
	private final ZipFile myZipFile;

	public ZipEntrySource(ZipEntry entry, ZipFile zipFile) {
		myEntry = entry;
		myZipFile = zipFile;
	}

	/**
	 * A new stream of the entry's bytes; the caller closes it.
	 */
	public InputStream openStream() throws IOException {
		// Each call opens a new stream, which reads from the ZipFile, so the ZipFile must stay
		// open while the stream is read.
		return myZipFile.getInputStream(myEntry);
	}
}

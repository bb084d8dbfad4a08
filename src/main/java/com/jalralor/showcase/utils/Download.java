/*
 * Turns a downloaded zip stream into a database file. The bytes are first written to dir/zipName,
 * then the archive's first entry is copied over dir/dbName. The zip is deleted on every path out.
 * Any I/O failure, or an archive with no entries, yields "" instead of a path, so callers test for
 * "" rather than catching an exception.
 */
package com.jalralor.showcase.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipInputStream;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class Download {
	/** Writes the zip to dir/zipName, unzips its database to dir/dbName and returns that path, or "" on failure. */
	public static String downloadFile(BufferedSource source, File dir, String zipName, String dbName) {
		File zip = new File(dir, zipName);
		File db = new File(dir, dbName);
		try {
			dir.mkdirs();
			try (BufferedSink sink = Okio.buffer(Okio.sink(zip))) {
				sink.writeAll(source);
			}
			try (ZipInputStream input = new ZipInputStream(new FileInputStream(zip))) {
				if (input.getNextEntry() == null)
					return "";
				// Only the first entry is read; any later entries are ignored, and an existing
				// database at that path is overwritten.
				Files.copy(input, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return db.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs after the returns above too, including the empty-archive one, so the temporary
			// zip never outlives the call.
			zip.delete();
		}
	}
}

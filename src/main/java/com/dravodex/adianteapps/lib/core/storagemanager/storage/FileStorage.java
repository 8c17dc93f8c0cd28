/*
 * Stores, reads and deletes files by name in the app's private files folder, resolved through
 * Configuration's context, so Configuration.init must have run. put copies a stream to a file and
 * removes the file again if copying fails; get opens one for reading.
 */
package com.dravodex.adianteapps.lib.core.storagemanager.storage;

import com.dravodex.adianteapps.lib.core.helper.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Named files in the app's private files folder.
 */
public class FileStorage {

	/**
	 * A random UUID keeps names from clashing; ".png" gives the UUID text followed by ".png".
	 */
	public static String randomFileName(String extension) {
		return UUID.randomUUID() + extension;
	}

	/**
	 * Writes the whole stream to the named file and closes the stream.
	 */
	public static void put(String name, InputStream inputStream) throws FileStorageException {
		// try-with-resources closes both streams, also when copying fails.
		try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file(name))) {
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			// Removes a half-written file so no truncated content stays under that name.
			delete(name);
			throw new FileStorageException(e);
		}
	}

	/**
	 * @throws IllegalArgumentException when there is no such file.
	 */
	public static InputStream get(String name) {
		try {
			return new FileInputStream(file(name));
		} catch (FileNotFoundException e) {
			// The caller must close the returned stream.
			throw new IllegalArgumentException(e);
		}
	}

	public static void delete(String name) {
		// No error when the file is missing.
		file(name).delete();
	}

	private static File file(String name) {
		return new File(Configuration.getContext().getFilesDir(), name);
	}

	public static class FileStorageException extends Exception {
		private static final long serialVersionUID = 1L;

		public FileStorageException(Throwable throwable) {
			super(throwable);
		}
	}
}

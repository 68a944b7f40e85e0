package com.telritec.mobile.common.util;

import com.telritec.mobile.common.helper.ExceptionHelper;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Util class for files and streams.
 */
public class FileUtils {

	private static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * Read all the lines of a reader, then close it
	 *
	 * @param reader the reader
	 * @return the lines joined without line breaks, e.g. a JSON answer or a number
	 * @throws IOException if the reader fails
	 */
	public static String readBuffer(BufferedReader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line);
			}
		} finally {
			close(reader);
		}
		return text.toString();
	}

	/**
	 * Read a whole stream as UTF-8 text, line breaks kept. The stream is left open.
	 *
	 * @param inputStream the stream
	 * @return the text
	 * @throws IOException if the stream fails
	 */
	public static String convertStreamToString(InputStream inputStream) throws IOException {
		return IOUtils.toString(inputStream, "UTF-8");
	}

	/**
	 * Write a stream into a file, replacing its content, then close the stream. Missing parent
	 * folders are made.
	 *
	 * @param inputStream the stream
	 * @param file the file
	 * @throws IOException if reading or writing fails
	 */
	public static void writeStreamToFile(InputStream inputStream, File file) throws IOException {
		OutputStream outputStream = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			outputStream = new FileOutputStream(file);
			IOUtils.copy(inputStream, outputStream);
		} finally {
			close(inputStream);
			closeOutputStream(outputStream);
		}
	}

	/**
	 * Copy a file, replacing the destination
	 *
	 * @param source the file to copy
	 * @param destination the copy
	 * @throws IOException if the copy fails
	 */
	public static void copy(File source, File destination) throws IOException {
		writeStreamToFile(new FileInputStream(source), destination);
	}

	/**
	 * Delete a folder with all its content. Failures are ignored.
	 *
	 * @param directory the folder
	 */
	public static void deleteDirectory(File directory) {
		org.apache.commons.io.FileUtils.deleteQuietly(directory);
	}

	/**
	 * Close a stream; null and failures are ignored (a failure is logged)
	 *
	 * @param inputStream the stream, may be null
	 */
	public static void closeBufferInputStream(BufferedInputStream inputStream) {
		close(inputStream);
	}

	/**
	 * Close a stream; null and failures are ignored (a failure is logged)
	 *
	 * @param outputStream the stream, may be null
	 */
	public static void closeOutputStream(OutputStream outputStream) {
		close(outputStream);
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				ExceptionHelper.handleException(TAG, e);
			}
		}
	}
}

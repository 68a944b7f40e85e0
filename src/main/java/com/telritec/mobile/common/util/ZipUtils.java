package com.telritec.mobile.common.util;

import com.telritec.mobile.common.helper.ExceptionHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Zip Utils is used to consolidate the code for every zip manipulation. */
public class ZipUtils {

  private static final String TAG = ZipUtils.class.getSimpleName();

  public static File unzip(
      String zipPath, String dirPath, boolean addFileDirName, boolean reExtract)
      throws IOException {

    return unzip(
        new File(zipPath), new File(dirPath), addFileDirName, reExtract);
  }

  public static File unzip(
      String zipPath, File dirPath, boolean addFileDirName, boolean reExtract)
      throws IOException {

    return unzip(
        new File(zipPath), dirPath, addFileDirName, reExtract);
  }

  public static File unzip(
      File zipPath, String dirPath, boolean addFileDirName, boolean reExtract)
      throws IOException {

    return unzip(
        zipPath, new File(dirPath), addFileDirName, reExtract);
  }

  /**
   * Unzip a file
   *
   * @param addFileDirName If you want to add the zip file name in the dirPath
   * @param reExtract If the zip must be extracted even when the output directory exists
   * @return the output directory
   * @throws IOException if the zip file doesn't exist or can't be extracted
   */
  public static File unzip(
      File zipPath, File dirPath, boolean addFileDirName, boolean reExtract)
      throws IOException {

    if (!zipPath.exists()) {
      throw new FileNotFoundException(
          "The file " + zipPath.getAbsolutePath() + " doesn't exist.");
    }
    // Check if the zip file need that the path is an unique identifier
    if (addFileDirName) {
      // The folder takes the full zip name, extension included: "data.zip" extracts into
      // dirPath/data.zip.
      dirPath = new File(dirPath, zipPath.getName());
    }
    // Check if no need to re-extract the file
    if (reExtract || !dirPath.exists()) {
      unzip(zipPath, dirPath);
    }

    return dirPath;
  }

  private static void unzip(File zipPath, File dirPath) throws IOException {
    ZipFile zip = null;
    OutputStream out = null;
    InputStream in = null;
    try {
      File f = dirPath;

      // The root is created before any entry, so even an empty zip leaves a directory.
      _dirChecker(f);

      zip = new ZipFile(zipPath);

      Enumeration<ZipEntry> e = (Enumeration<ZipEntry>) zip.entries();
      while (e.hasMoreElements()) {
        ZipEntry entry = e.nextElement();
        if (entry.isDirectory()) {
          // Every entry name goes through _entryFile, so a name such as "../x" ends extraction
          // with an IOException.
          _dirChecker(_entryFile(dirPath, entry.getName()));
        } else {

          // For each entry in the file create a new file
          // into the directory specified.
          File fe = _entryFile(dirPath, entry.getName());
          _dirChecker(fe.getParentFile());
          fe.createNewFile();
          out = new FileOutputStream(fe);

          in = zip.getInputStream(entry);
          // Read each entry and write that into the actual file
          // we created.
          byte[] buf = new byte[4096];
          int len;

          while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
          }
          // We are done writing the file. So close the stream.
          out.close();
          // Close the input stream as well.
          in.close();
        }
      }

      zip.close();

    } catch (Exception e) {
      ExceptionHelper.handleException(TAG, e);
      // A partial directory would pass as extracted to a later call without reExtract.
      FileUtils.deleteDirectory(dirPath);
      throw new IOException(e);
    } finally {
      _closeQuietly(out);
      _closeQuietly(in);
      _closeQuietly(zip);
    }
  }

  private static void _closeQuietly(Closeable c) {
    if (c == null) {
      return;
    }
    try {
      c.close();
    } catch (IOException ignored) {
      // Nothing more to do here.
    }
  }

  private static File _entryFile(File base, String name) throws IOException {
    File f = new File(base, name);
    String basePath = base.getCanonicalPath();
    String filePath = f.getCanonicalPath();
    // Canonical paths resolve ".." and symbolic links before comparing. The separator suffix stops
    // a sibling such as "/out2" from passing as inside "/out".
    if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
      throw new IOException("The entry " + name + " is outside of " + basePath);
    }
    return f;
  }

  private static void _dirChecker(File base, String dir) {
    File f = new File(base, dir);
    _dirChecker(f);
  }

  private static void _dirChecker(File f) {
    // mkdirs also creates missing parents. Its result is not checked.
    if (!f.isDirectory()) {
      f.mkdirs();
    }
  }
}

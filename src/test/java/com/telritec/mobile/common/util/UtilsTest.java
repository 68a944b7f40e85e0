/*
 * Checks CryptographyUtils digests against the standard SHA-1 and SHA-256 values of "abc" plus a
 * non-ASCII input. It also checks FileUtils' write, copy, read and delete helpers on a JUnit
 * temporary folder. The file test chains its steps: a nested file is written where its folders
 * don't yet exist, copied over a longer file, read back in two ways, and the whole tree deleted.
 */
package com.telritec.mobile.common.util;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.math.BigInteger;

public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void digestsMatchTheKnownValues() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CryptographyUtils.sha1ToString("abc"));
        assertEquals("bf15be717ac1b080b4f1c456692825891ff5073d", CryptographyUtils.sha1ToString("\u00e9")); // as UTF-8
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                String.format("%064x", new BigInteger(1, CryptographyUtils.sha256("abc"))));
    }

    @Test
    public void filesAreWrittenCopiedReadAndDeleted() throws Exception {
        File page = new File(folder.getRoot(), "editions/E1/page1.txt");
        // editions/E1 doesn't exist yet, so writing this file has to create its parent
        // directories.
        FileUtils.writeStreamToFile(new ByteArrayInputStream("ligne 1\nligne 2\n".getBytes("UTF-8")), page);
        File copy = folder.newFile("copy.txt");
        FileUtils.writeStreamToFile(new ByteArrayInputStream("an older and longer content".getBytes("UTF-8")), copy);
        // The target already holds longer content; the check below shows the copy truncates it to
        // the source's 16 bytes instead of overwriting only the start.
        FileUtils.copy(page, copy);
        assertEquals("ligne 1\nligne 2\n", FileUtils.convertStreamToString(new FileInputStream(copy)));
        // readBuffer joins the lines without their line breaks: "ligne 1\nligne 2\n" becomes
        // "ligne 1ligne 2".
        assertEquals("ligne 1ligne 2", FileUtils.readBuffer(new BufferedReader(new FileReader(copy))));

        FileUtils.deleteDirectory(new File(folder.getRoot(), "editions"));
        // page's grandparent is the editions folder itself, so this proves the non-empty E1
        // subfolder was removed along with it.
        assertFalse(page.getParentFile().getParentFile().exists());
    }
}

// Stand-in for the Radaee PDF SDK's Document: the SDK (a native PDF renderer) is not served by any
// registry here. Open really reads the file: it checks the "%PDF" header and counts the page
// objects; nothing is rendered.
package com.radaee.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {

    private static final int OPEN_OK = 0;
    private static final int OPEN_INVALID_FORMAT = -3;
    private static final int OPEN_FAILED = -10;

    /** A page object's type entry; "/Type /Pages" (the page tree) does not match. */
    private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");

    private int mPageCount;

    /**
     * Opens the file: 0 when it is a PDF, -3 when it does not start with "%PDF", -10 when it
     * cannot be read. The password is not needed, since nothing is decrypted.
     */
    public int Open(String path, String password) {
        Close();
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return OPEN_FAILED;
        }
        String content = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!content.startsWith("%PDF")) {
            return OPEN_INVALID_FORMAT;
        }
        Matcher matcher = PAGE_TYPE.matcher(content);
        while (matcher.find()) {
            mPageCount++;
        }
        return OPEN_OK;
    }

    public int GetPageCount() {
        return mPageCount;
    }

    public void Close() {
        mPageCount = 0;
    }
}

/*
 * Checks that HttpURLConnectionHelper writes multipart form parts to the stream it is given, one
 * after another. Each part starts with "--" and the boundary taken from getMultipartContentType,
 * then a Content-Disposition line, a blank line, the body and CRLF. A filename attribute is
 * written only when a file name is present.
 */
package com.cyrero.squale.api.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpURLConnectionHelperTest {

    @Test
    public void partsAreWrittenWithTheBoundaryOfTheContentType() throws Exception {
        File file = File.createTempFile("trace", ".txt");
        Files.write(file.toPath(), "file body".getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HttpURLConnectionHelper helper = new HttpURLConnectionHelper(out);

        helper.addStringMutlipartEntity("user", "alice");
        helper.addByteArrayMutlipartEntity("data", new byte[] {'a', 'b'}, "data.bin");
        // An empty file name leaves out the filename attribute, as the third expected part shows.
        helper.addByteArrayMutlipartEntity("plain", new byte[] {'c'}, "");
        // A file part takes its filename from File.getName and its body from the file's contents.
        helper.addFileMutlipartEntity("log", file);

        // The boundary line is built from the content type itself: the text after "boundary=",
        // with "--" before it and CRLF after it.
        String boundary = "--" + HttpURLConnectionHelper.getMultipartContentType().split("boundary=")[1] + "\r\n";
        assertEquals("multipart/form-data; charset=UTF-8; boundary=0xKhTmLbOuNdArY_OTVAT", HttpURLConnectionHelper.getMultipartContentType());
        assertEquals(boundary + "Content-Disposition: form-data; name=\"user\"\r\n\r\nalice\r\n"
                + boundary + "Content-Disposition: form-data; name=\"data\"; filename=\"data.bin\"\r\n\r\nab\r\n"
                + boundary + "Content-Disposition: form-data; name=\"plain\"\r\n\r\nc\r\n"
                + boundary + "Content-Disposition: form-data; name=\"log\"; filename=\"" + file.getName() + "\"\r\n\r\nfile body\r\n",
                out.toString("UTF-8"));
        // Removes the temporary file only once the assertions have passed.
        file.delete();
    }
}

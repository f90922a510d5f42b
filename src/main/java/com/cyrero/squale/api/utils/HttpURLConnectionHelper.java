/*
 * Writes multipart/form-data parts straight into a caller-supplied stream, each part being the
 * boundary line, a Content-Disposition header, a blank line, the body and a line break.
 * getMultipartContentType gives the matching header value with the same boundary; the stream
 * itself is never closed here.
 */
package com.cyrero.squale.api.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpURLConnectionHelper {
	
	private static final String BOUND = "0xKhTmLbOuNdArY_OTVAT";
	private final OutputStream out;
	private final static byte[] BOUNDARY = ("--" + BOUND + "\r\n").getBytes();
	private final static byte[] CR =  "\r\n".getBytes();

	public HttpURLConnectionHelper(OutputStream out) {
		this.out = out;
	}
	
	public void addStringMutlipartEntity(String name, String text) throws IOException {
		out.write(BOUNDARY);
		addContentDisposition(name);
		out.write(CR);
		out.write(text.getBytes());
		out.write(CR);
	}
	
	public static String getMultipartContentType() {
		return "multipart/form-data; charset=UTF-8; boundary=" + BOUND;
	}
	
	/**
	 * For name "a" this writes Content-Disposition: form-data; name="a" then CRLF; a null or empty
	 * fileName leaves out the filename attribute.
	 */
	private void addContentDisposition(String name) throws IOException {
		addContentDisposition(name, null);
	}
	
	private void addContentDisposition(String name, String fileName) throws IOException {
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"").getBytes());
		if(!TextUtils.isEmpty(fileName)) {
			out.write(("; filename=\"" + fileName + "\"").getBytes());
		}
		out.write(CR);
	}

	public void addByteArrayMutlipartEntity(String name, byte[] array, String fileName) throws IOException {
		out.write(BOUNDARY);
		addContentDisposition(name, fileName);
		// This second CRLF ends the header block; the body starts right after it.
		out.write(CR);
		InputStream is = new ByteArrayInputStream(array);
		copy (is);
		out.write(CR);
	}

	public void addFileMutlipartEntity(String name, File file) throws IOException {
		out.write(BOUNDARY);
		addContentDisposition(name, file.getName());
		out.write(CR);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			copy (fis);
		}
		finally {
			if (fis != null) fis.close();
		}
		out.write(CR);
	}
	
	/**
	 * Copies in 4 KB chunks until read returns -1; copy itself does not close the input stream.
	 */
	private void copy (InputStream is) throws IOException{
		int n;
		byte[] buff = new byte[1024*4];
		while ( -1 != (n = is.read(buff))) out.write(buff, 0, n);
	}
}

// Stand-in for the host platform: a file to upload: its name, its target path and its content.
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {
	private final String path;
	private final InputStream inputStream;

	/**
	 * The file name is dropped here; the platform's FileItem keeps it.
	 */
	public FileItem(String fileName, String path, InputStream inputStream) {
		this.path = path;
		this.inputStream = inputStream;
	}

	public String getPath() {
		return path;
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}

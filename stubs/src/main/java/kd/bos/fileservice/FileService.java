// Stand-in for the host platform: a file store addressed by path (or by a download url carrying the path).
package kd.bos.fileservice;

import java.io.InputStream;
import java.io.OutputStream;

public interface FileService {
	String upload(FileItem item);

	void download(String path, OutputStream out, String userAgent);

	InputStream getInputStream(String path);

	boolean exists(String path);

	void delete(String path);
}

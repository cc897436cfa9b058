// Stand-in for the host platform: a file store addressed by path (or by a download url carrying the path).
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {
	String upload(FileItem item);

	InputStream getInputStream(String path);

	boolean exists(String path);
}

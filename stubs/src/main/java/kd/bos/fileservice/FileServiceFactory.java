// Stand-in for the host platform: the file stores; here all of them are one local folder (system property host.files).
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import host.HostServices;

public class FileServiceFactory {
	private static final FileService LOCAL = new FileService() {
		@Override
		public String upload(FileItem item) {
			Path target = resolve(item.getPath());
			try {
				Files.createDirectories(target.getParent());
				Files.copy(item.getInputStream(), target, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return item.getPath();
		}

		@Override
		public InputStream getInputStream(String path) {
			try {
				return Files.newInputStream(resolve(path));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public boolean exists(String path) {
			return Files.isRegularFile(resolve(path));
		}
	};

	public static FileService getAttachmentFileService() {
		return LOCAL;
	}

	// A url is reduced to its path= parameter; the path is taken relative to the store folder.
	private static Path resolve(String pathOrUrl) {
		String path = pathOrUrl;
		int at = path.indexOf("path=");
		if (at >= 0) {
			path = path.substring(at + 5);
			int amp = path.indexOf('&');
			if (amp >= 0) {
				path = path.substring(0, amp);
			}
			try {
				path = URLDecoder.decode(path, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return HostServices.filesRoot().resolve(path);
	}
}

// Stand-in for the host platform: JSON conversion (jackson).
package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONUtils {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String toString(Object o) throws IOException {
		return MAPPER.writeValueAsString(o);
	}

	public static <T> T cast(String text, Class<T> cls) throws IOException {
		return MAPPER.readValue(text, cls);
	}
}

// Stand-in for the host platform: JSON serialization (fastjson).
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
	public static String toJsonString(Object o) {
		return JSON.toJSONString(o);
	}

	public static <T> T fromJsonString(String text, Class<T> cls) {
		return JSON.parseObject(text, cls);
	}
}

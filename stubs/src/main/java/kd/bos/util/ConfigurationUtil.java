// Stand-in for the host platform: settings come from system properties, which the stand-in never changes while running.
package kd.bos.util;

public class ConfigurationUtil {
	public interface ConfigurationChangeListener {
		void onChange(String key, Object newValue);
	}

	public static void observeChange(String key, ConfigurationChangeListener listener) {
		// No setting changes at run time here, so no change is ever announced.
	}
}

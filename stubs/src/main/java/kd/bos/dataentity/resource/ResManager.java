// Stand-in for the host platform: returns the given text, formatted with the arguments where there are any.
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String key, String project, Object... args) {
		// The key and project are ignored, so the text is never translated here, unlike the
		// platform, which looks it up by key for the current language.
		if (text == null || args == null || args.length == 0) {
			return text;
		}
		return String.format(text, args);
	}
}

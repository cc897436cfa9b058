// Stand-in host: the answers of other apps' services, the file store root, and what the forms were asked to show and say.
package host;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.form.FormShowParameter;

/**
 * Keeps static, shared registries: call() logs each key and its arguments, then returns the
 * registered answer, applying it to the arguments when it is a Function; reset() empties every
 * list and the recorded views.
 */
public final class HostServices {
	private static final Map<String, Object> ANSWERS = new ConcurrentHashMap<>();
	private static final List<FormShowParameter> SHOWN_FORMS = Collections.synchronizedList(new ArrayList<>());
	private static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<>());
	private static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<>());
	private static final List<Object[]> CALLS = Collections.synchronizedList(new ArrayList<>());

	private HostServices() {
	}

	public static void reset() {
		ANSWERS.clear();
		SHOWN_FORMS.clear();
		MESSAGES.clear();
		SENT.clear();
		CALLS.clear();
		RecordingView.clearViews();
	}

	/** Registers what the service call "cloud/app/service/method" returns: a value, or a Function of the call's arguments. */
	public static void answer(String cloudAppServiceMethod, Object answer) {
		ANSWERS.put(cloudAppServiceMethod, answer);
	}

	public static boolean answers(String key) {
		return ANSWERS.containsKey(key);
	}

	@SuppressWarnings("unchecked")
	public static Object call(String key, Object[] args) {
		CALLS.add(new Object[] { key, args });
		Object answer = ANSWERS.get(key);
		if (answer instanceof Function) {
			return ((Function<Object[], Object>) answer).apply(args);
		}
		return answer;
	}

	/** The service calls made, in turn: the key and the arguments. */
	public static List<Object[]> calls() {
		return CALLS;
	}

	public static Path filesRoot() {
		return Paths.get(System.getProperty("host.files", "target/host-files"));
	}

	public static List<FormShowParameter> shownForms() {
		return SHOWN_FORMS;
	}

	public static List<String> messages() {
		return MESSAGES;
	}

	/** Web socket messages sent, each as {identifyType, message}. */
	public static List<String[]> sentMessages() {
		return SENT;
	}
}

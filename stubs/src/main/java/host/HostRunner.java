// Stands in for the host platform, playing its part for one run: it seeds the stand-ins from a run file, starts the job
// the file names (a task, a platform class, a call) the way the platform or the app's forms would, and prints what came back.
package host;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.epm.epbs.common.annotation.SDKMsService;

public final class HostRunner {
	private static final String TASKS = "kd.epm.far.business.fidm.task.DisclosureTaskHepler";
	private static final String SERVICE_PACKAGE = "kd/epm/far";
	private static final SerializeConfig PLAIN = new SerializeConfig();

	static {
		PLAIN.put(DynamicObject.class, (ObjectSerializer) (s, o, name, type, features) -> s.write(((DynamicObject) o).values()));
	}

	private HostRunner() {
	}

	public static void main(String[] args) throws IOException {
		Path file = Paths.get(args.length > 0 ? args[0] : "run.json");
		JSONObject runFile = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
		System.out.println(JSON.toJSONString(run(runFile), SerializerFeature.PrettyFormat,
				SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue));
	}

	/** Runs one run file in this process, with fresh stand-ins, and returns the document main prints. */
	public static JSONObject run(JSONObject runFile) {
		HostStore.reset();
		HostServices.reset();
		RequestContext.set(new RequestContext());
		JSONObject doc = new JSONObject(true);
		RecordingView view = new RecordingView();
		RecordingPlugin plugin = new RecordingPlugin(view);
		Map<String, Object> specials = new HashMap<>();
		specials.put("$view", view);
		specials.put("$plugin", plugin);
		specials.put("$model", view.getModel());
		specials.put("$cache", view.getPageCache());
		Map<Path, byte[]> before = null;
		try {
			setContext(runFile.getJSONObject("context"));
			seed(runFile);
			seedView(view, runFile.getJSONObject("view"));
			before = snapshot(HostServices.filesRoot());
			doc.put("result", plain(start(runFile.getJSONObject("job"), plugin, specials, doc)));
		} catch (Throwable e) {
			Throwable cause = unwrap(e);
			JSONObject error = new JSONObject(true);
			error.put("class", cause.getClass().getName());
			error.put("message", cause.getMessage());
			doc.put("error", error);
		}
		JSONArray forms = new JSONArray();
		for (FormShowParameter p : new ArrayList<>(HostServices.shownForms())) {
			JSONObject form = new JSONObject(true);
			form.put("formId", p.getFormId());
			form.put("customParams", plain(p.getCustomParams()));
			forms.add(form);
		}
		doc.put("shownForms", forms);
		doc.put("messages", new ArrayList<>(HostServices.messages()));
		if (!HostServices.sentMessages().isEmpty()) {
			doc.put("sentMessages", plain(HostServices.sentMessages()));
		}
		if (runFile.containsKey("view")) {
			doc.put("view", viewState(view));
		}
		if (runFile.getBooleanValue("recordCalls")) {
			doc.put("calls", plain(HostServices.calls()));
		}
		if (runFile.containsKey("query")) {
			doc.put("queried", queried(runFile.getJSONObject("query")));
		}
		doc.put("saved", plain(HostStore.saved()));
		doc.put("deleted", plain(HostStore.deleted()));
		doc.put("files", writtenFiles(before, Paths.get(runFile.getString("out") == null ? "target/run-out" : runFile.getString("out"))));
		return doc;
	}

	// ---- 1. context and seeds ----

	private static void setContext(JSONObject context) {
		RequestContext rc = RequestContext.get();
		JSONObject c = context == null ? new JSONObject() : context;
		rc.setUserId(c.getString("userId") == null ? rc.getUserId() : c.getString("userId"));
		rc.setUserName(c.getString("userName") == null ? rc.getUserName() : c.getString("userName"));
		rc.setOrgId(c.getLongValue("orgId"));
		rc.setLang(c.getString("lang") == null ? rc.getLang() : Lang.valueOf(c.getString("lang")));
	}

	@SuppressWarnings("unchecked")
	private static void seed(JSONObject runFile) throws IOException {
		JSONObject refs = runFile.getJSONObject("refs");
		if (refs != null) {
			refs.forEach((entity, fields) -> ((Map<String, Object>) fields)
					.forEach((field, refEntity) -> HostStore.ref(entity, field, (String) refEntity)));
		}
		JSONObject fields = runFile.getJSONObject("fields");
		if (fields != null) {
			fields.forEach((entity, spec) -> ((JSONObject) spec).forEach((field, f) -> {
				JSONObject kind = (JSONObject) f;
				HostStore.field(entity, field, kind.getString("kind"), kind.getString("name"),
						kind.getObject("items", Map.class));
			}));
		}
		JSONObject rows = runFile.getJSONObject("seed");
		if (rows != null) {
			rows.forEach((entity, list) -> HostStore.seed(entity, (List<Map<String, Object>>) list));
		}
		JSONObject sql = runFile.getJSONObject("sql");
		if (sql != null) {
			sql.forEach((route, statements) -> {
				for (Object statement : statements instanceof List ? (List<Object>) statements : Arrays.asList(statements)) {
					HostStore.sql(route, (String) statement);
				}
			});
		}
		Path root = HostServices.filesRoot();
		if (Files.exists(root)) {
			try (Stream<Path> walk = Files.walk(root)) {
				for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
					Files.delete(p);
				}
			}
		}
		JSONObject files = runFile.getJSONObject("files");
		if (files != null) {
			for (Map.Entry<String, Object> e : files.entrySet()) {
				Path target = root.resolve(e.getKey().replaceFirst("^/+", ""));
				Files.createDirectories(target.getParent());
				Object content = e.getValue();
				Files.write(target, content instanceof Map ? Base64.getDecoder().decode(((JSONObject) content).getString("base64"))
						: String.valueOf(content).getBytes(StandardCharsets.UTF_8));
			}
		}
		JSONObject answers = runFile.getJSONObject("answers");
		if (answers != null) {
			// "answerTypes" names the Java type another app's service hands back, e.g. "java.util.LinkedList<java.lang.String[]>",
			// or "plain" for plain Java maps and lists all through
			JSONObject types = runFile.getJSONObject("answerTypes");
			answers.forEach((key, answer) -> HostServices.answer(key, answer instanceof JSONObject && ((JSONObject) answer).containsKey("$cases")
					? cases(((JSONObject) answer).getJSONArray("$cases"))
					: types == null || !types.containsKey(key) ? answer
					: "plain".equals(types.getString(key)) ? plainJava(answer)
					: JSON.parseObject(JSON.toJSONString(answer), typeOf(types.getString(key)))));
		}
	}

	/** {"$cases": [{"when": text, "answer": value}]}: one service, several calls: the first case whose text is in the call's arguments answers. */
	private static java.util.function.Function<Object[], Object> cases(JSONArray cases) {
		return args -> {
			String text = JSON.toJSONString(args);
			for (int i = 0; i < cases.size(); i++) {
				if (text.contains(cases.getJSONObject(i).getString("when"))) {
					return cases.getJSONObject(i).get("answer");
				}
			}
			return null;
		};
	}

	private static Object plainJava(Object value) {
		if (value instanceof Map) {
			Map<String, Object> map = new java.util.LinkedHashMap<>();
			((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plainJava(v)));
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			((List<?>) value).forEach(v -> list.add(plainJava(v)));
			return list;
		}
		return value;
	}

	private static Type typeOf(String name) {
		try {
			int lt = name.indexOf('<');
			if (lt > 0) {
				return new com.alibaba.fastjson.util.ParameterizedTypeImpl(new Type[] { typeOf(name.substring(lt + 1, name.length() - 1).trim()) },
						null, Class.forName(name.substring(0, lt)));
			}
			if (name.endsWith("[]")) {
				return java.lang.reflect.Array.newInstance((Class<?>) typeOf(name.substring(0, name.length() - 2)), 0).getClass();
			}
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(name, e);
		}
	}

	/** The form the job works on: field values, page cache entries, combo box controls and a parent form. */
	private static void seedView(RecordingView view, JSONObject spec) {
		if (spec == null) {
			return;
		}
		if (spec.getBooleanValue("parent")) {
			view.getFormShowParameter().setParentPageId(new RecordingView().getPageId());
		}
		JSONObject values = spec.getJSONObject("values");
		if (values != null) {
			values.forEach(view.getModel()::setValue);
		}
		JSONObject cache = spec.getJSONObject("cache");
		if (cache != null) {
			cache.forEach((k, v) -> view.getPageCache().put(k, v instanceof String ? (String) v : JSON.toJSONString(v)));
		}
		JSONArray combos = spec.getJSONArray("combos");
		if (combos != null) {
			for (Object key : combos) {
				ComboEdit combo = new ComboEdit();
				combo.setKey((String) key);
				view.addControl(combo);
			}
		}
	}

	private static JSONObject viewState(RecordingView view) {
		JSONObject state = new JSONObject(true);
		state.put("values", plain(new TreeMap<>(view.values())));
		state.put("cache", new TreeMap<>(view.cache()));
		JSONObject combos = new JSONObject(true);
		for (Control control : view.controls()) {
			if (control instanceof ComboEdit) {
				List<ComboItem> items = ((ComboEdit) control).getComboItems();
				JSONArray list = null;
				if (items != null) {
					list = new JSONArray();
					for (ComboItem item : items) {
						list.add(item.getValue() + "=" + (item.getCaption() == null ? null : item.getCaption().getLocaleValue()));
					}
				}
				combos.put(control.getKey(), list);
			}
		}
		state.put("combos", combos);
		return state;
	}

	// ---- 2. the job ----

	private static Object start(JSONObject job, RecordingPlugin plugin, Map<String, Object> specials, JSONObject doc) throws Exception {
		if (job.containsKey("steps")) {
			List<Object> results = new ArrayList<>();
			for (Object step : job.getJSONArray("steps")) {
				// each step is a request of its own: it starts with an empty thread cache
				ThreadCache.clearAll();
				Object result = start((JSONObject) step, plugin, specials, doc);
				// a later step may take this one's result as an argument: "$step1" is the first step's
				specials.put("$step" + (results.size() + 1), result);
				results.add(plain(result));
			}
			return results;
		}
		if (job.containsKey("task")) {
			return task(job, plugin, specials, doc);
		}
		if (job.containsKey("upgrade")) {
			Class<?> cls = Class.forName(job.getString("upgrade"));
			boolean large = Arrays.stream(cls.getMethods()).anyMatch(m -> m.getName().equals("excute"));
			return invoke(cls, large ? "excute" : "upgrade", job, specials);
		}
		if (job.containsKey("service")) {
			Class<?> cls = service(job.getString("service"));
			return job.containsKey("method") ? invoke(cls, job.getString("method"), job, specials) : cls.getName();
		}
		if (job.containsKey("f7")) {
			return f7(job, plugin, specials);
		}
		if (job.containsKey("make")) {
			// a new object of the named class, from the "new" constructor arguments, for later steps ("$stepN")
			return instance(Class.forName(job.getString("make")), job, specials);
		}
		String[] target = job.getString("call").split("#");
		// a method of an earlier step's result, e.g. "$step1#calculate"
		Object on = specials.get(target[0]);
		Object result = on != null ? invoke(on.getClass(), target[1], job, specials, on)
				: invoke(Class.forName(target[0]), target[1], job, specials);
		// "then": methods called in turn on what the previous call returned, e.g. [{"method": "getObject"}]
		JSONArray then = job.getJSONArray("then");
		for (int i = 0; then != null && i < then.size(); i++) {
			JSONObject step = then.getJSONObject(i);
			JSONArray args = step.getJSONArray("args") == null ? new JSONArray() : step.getJSONArray("args");
			Method method = only(result.getClass(), step.getString("method"), args.size(), step.getJSONArray("types"));
			Type[] types = method.getGenericParameterTypes();
			Object[] values = new Object[types.length];
			for (int j = 0; j < types.length; j++) {
				values[j] = convert(args.get(j), types[j], specials);
			}
			result = method.invoke(result, values);
		}
		return result;
	}

	/** A task: the Dispatch method of the helper, then its get...CallBackData decoder on the recorded close callback. */
	private static Object task(JSONObject job, RecordingPlugin plugin, Map<String, Object> specials, JSONObject doc) throws Exception {
		Class<?> helper = Class.forName(TASKS);
		Method dispatch = only(helper, job.getString("task") + "Dispatch", 3, null);
		Class<?> inputType = dispatch.getParameterTypes()[2];
		dispatch.invoke(null, plugin, specials.get("$view"), convert(job.get("input"), inputType, specials));
		List<ClosedCallBackEvent> events = plugin.closedCallBacks();
		Object returnData = events.get(events.size() - 1).getReturnData();
		JSONObject taskInfo = JSON.parseObject((String) ((Map<?, ?>) returnData).get("taskinfo"), Feature.OrderedField);
		taskInfo.remove("data");
		doc.put("progress", taskInfo);
		String resultName = inputType.getSimpleName().replaceFirst("Input$", "Result");
		for (Method m : helper.getMethods()) {
			if (m.getName().endsWith("CallBackData") && m.getReturnType().getSimpleName().equals(resultName)) {
				return m.invoke(null, returnData);
			}
		}
		throw new IllegalArgumentException("no decoder returns " + resultName);
	}

	/** A micro-service: the class of the project package annotated with the alias, on a new instance. */
	private static Class<?> service(String alias) throws IOException, URISyntaxException {
		ClassLoader loader = HostRunner.class.getClassLoader();
		Enumeration<URL> dirs = loader.getResources(SERVICE_PACKAGE);
		while (dirs.hasMoreElements()) {
			URL url = dirs.nextElement();
			Path dir = "file".equals(url.getProtocol()) ? Paths.get(url.toURI()) : null;
			if (dir == null) {
				continue;
			}
			Path base = dir.getParent().getParent().getParent();
			try (Stream<Path> walk = Files.walk(dir)) {
				for (Path p : walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList())) {
					String name = base.relativize(p).toString().replace(File.separatorChar, '.').replaceFirst("\\.class$", "");
					try {
						Class<?> cls = Class.forName(name, false, loader);
						SDKMsService mark = cls.getAnnotation(SDKMsService.class);
						if (mark != null && mark.alias().equals(alias)) {
							return cls;
						}
					} catch (LinkageError | ClassNotFoundException ignored) {
						// a class whose dependencies are missing is no service
					}
				}
			}
		}
		throw new IllegalArgumentException("no service under alias " + alias);
	}

	/** An F7 control: made (and clicked) by its helper as the form would, then closed with the rows picked. */
	private static Object f7(JSONObject job, RecordingPlugin plugin, Map<String, Object> specials) throws Exception {
		String[] target = job.getString("f7").split("#");
		Control control = (Control) invoke(Class.forName(target[0]), target[1], job, specials);
		if (job.getBooleanValue("click")) {
			control.getClass().getMethod("click").invoke(control);
		}
		// The picked rows come back as list rows, or (pickedAs "objects") as the member rows a member form returns, or
		// (pickedAs "object") as the one member row a single-member form returns.
		boolean one = "object".equals(job.getString("pickedAs"));
		boolean objects = one || "objects".equals(job.getString("pickedAs"));
		DynamicObjectCollection members = new DynamicObjectCollection();
		ListSelectedRowCollection listRows = new ListSelectedRowCollection();
		JSONArray rows = job.getJSONArray("picked");
		for (int i = 0; rows != null && i < rows.size(); i++) {
			JSONObject data = rows.getJSONObject(i);
			if (objects) {
				DynamicObject row = new DynamicObject(new MainEntityType("picked"));
				data.forEach(row::set);
				members.add(row);
			} else {
				ListSelectedRow row = new ListSelectedRow(data.containsKey("memberid") ? data.get("memberid") : data.get("id"));
				row.setDataMap(data);
				listRows.add(row);
			}
		}
		Object picked = one ? (members.isEmpty() ? null : members.get(0)) : objects ? members : listRows;
		List<FormShowParameter> shown = HostServices.shownForms();
		CloseCallBack callBack = shown.isEmpty() ? null : shown.get(shown.size() - 1).getCloseCallBack();
		String actionId = callBack == null ? null : callBack.getActionId();
		control.getClass().getMethod("closedCallBack", ClosedCallBackEvent.class)
				.invoke(control, new ClosedCallBackEvent(control, actionId, picked));
		JSONObject result = new JSONObject(true);
		result.put("actionId", actionId);
		result.put("value", plain(((RecordingView) specials.get("$view")).getModel().getValue(control.getKey())));
		if (job.containsKey("decode")) {
			specials.put("$picked", picked);
			String[] decode = job.getString("decode").split("#");
			JSONObject decodeJob = new JSONObject();
			decodeJob.put("args", job.get("decodeArgs"));
			result.put("decoded", plain(invoke(Class.forName(decode[0]), decode[1], decodeJob, specials)));
		}
		return result;
	}

	/** Calls a public method by name, static or on a new instance, the overload chosen by argument count and "types". */
	private static Object invoke(Class<?> cls, String name, JSONObject job, Map<String, Object> specials) throws Exception {
		return invoke(cls, name, job, specials, null);
	}

	private static Object invoke(Class<?> cls, String name, JSONObject job, Map<String, Object> specials, Object on) throws Exception {
		JSONArray args = job.getJSONArray("args") == null ? new JSONArray() : job.getJSONArray("args");
		Method method = only(cls, name, args.size(), job.getJSONArray("types"));
		Type[] types = method.getGenericParameterTypes();
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			values[i] = convert(args.get(i), types[i], specials);
		}
		if (on != null) {
			method.setAccessible(true);
			return method.invoke(on, values);
		}
		return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : instance(cls, job, specials), values);
	}

	/** A new instance: the public constructor taking the "new" arguments (its overload chosen by count and "newTypes"). */
	private static Object instance(Class<?> cls, JSONObject job, Map<String, Object> specials) throws Exception {
		JSONArray args = job.getJSONArray("new");
		if (args == null) {
			return cls.getDeclaredConstructor().newInstance();
		}
		JSONArray types = job.getJSONArray("newTypes");
		for (java.lang.reflect.Constructor<?> c : cls.getConstructors()) {
			Class<?>[] params = c.getParameterTypes();
			boolean match = params.length == args.size();
			for (int i = 0; match && types != null && i < params.length; i++) {
				match = types.getString(i).equals(params[i].getName()) || types.getString(i).equals(params[i].getSimpleName());
			}
			if (match) {
				Type[] generic = c.getGenericParameterTypes();
				Object[] values = new Object[params.length];
				for (int i = 0; i < params.length; i++) {
					values[i] = convert(args.get(i), generic[i], specials);
				}
				return c.newInstance(values);
			}
		}
		throw new IllegalArgumentException("no public constructor of " + cls.getName() + " takes " + args.size() + " arguments");
	}

	private static Method only(Class<?> cls, String name, int count, JSONArray types) {
		List<Method> found = new ArrayList<>();
		for (Method m : cls.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == count && (types == null || typesMatch(m, types))) {
				found.add(m);
			}
		}
		if (found.size() != 1) {
			throw new IllegalArgumentException(found.size() + " public methods " + cls.getName() + "#" + name + " take "
					+ count + " arguments" + (found.isEmpty() ? "" : "; name their \"types\""));
		}
		return found.get(0);
	}

	private static boolean typesMatch(Method m, JSONArray types) {
		Class<?>[] params = m.getParameterTypes();
		for (int i = 0; i < params.length; i++) {
			String t = types.getString(i);
			if (!t.equals(params[i].getName()) && !t.equals(params[i].getSimpleName())) {
				return false;
			}
		}
		return true;
	}

	private static Object convert(Object arg, Type type, Map<String, Object> specials) {
		if (arg instanceof String && specials.containsKey(arg)) {
			return specials.get(arg);
		}
		return JSON.parseObject(JSON.toJSONString(arg), type);
	}

	// ---- 3. what came back ----

	private static Object plain(Object value) {
		// a getter that fails (a calculation not yet prepared) is left out rather than ending the run
		return JSON.parse(JSON.toJSONString(value, PLAIN, SerializerFeature.DisableCircularReferenceDetect,
				SerializerFeature.WriteMapNullValue, SerializerFeature.IgnoreErrorGetter), Feature.OrderedField);
	}

	/** After the job, the rows of each "query" statement per database route (what upgrades wrote). */
	private static JSONObject queried(JSONObject query) {
		JSONObject result = new JSONObject(true);
		for (Map.Entry<String, Object> e : query.entrySet()) {
			JSONArray tables = new JSONArray();
			try (Connection c = HostStore.connection(e.getKey()); Statement st = c.createStatement()) {
				for (Object sql : e.getValue() instanceof List ? (List<?>) e.getValue() : Arrays.asList(e.getValue())) {
					JSONArray rows = new JSONArray();
					try (ResultSet rs = st.executeQuery((String) sql)) {
						while (rs.next()) {
							JSONObject row = new JSONObject(true);
							for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
								Object v = rs.getObject(i);
								row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), v instanceof Clob ? rs.getString(i) : plain(v));
							}
							rows.add(row);
						}
					}
					tables.add(rows);
				}
			} catch (SQLException ex) {
				tables.add(ex.getMessage());
			}
			result.put(e.getKey(), tables);
		}
		return result;
	}

	private static Throwable unwrap(Throwable e) {
		while ((e instanceof InvocationTargetException || e instanceof ExceptionInInitializerError) && e.getCause() != null) {
			e = e.getCause();
		}
		return e;
	}

	private static Map<Path, byte[]> snapshot(Path root) throws IOException {
		Map<Path, byte[]> files = new TreeMap<>();
		if (Files.isDirectory(root)) {
			try (Stream<Path> walk = Files.walk(root)) {
				for (Path p : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
					files.put(root.relativize(p), Files.readAllBytes(p));
				}
			}
		}
		return files;
	}

	/** The files the job wrote into the file store, copied into the output folder. */
	private static JSONArray writtenFiles(Map<Path, byte[]> before, Path out) {
		JSONArray list = new JSONArray();
		if (before == null) {
			return list;
		}
		try {
			Map<Path, byte[]> after = snapshot(HostServices.filesRoot());
			for (Map.Entry<Path, byte[]> e : after.entrySet()) {
				if (!Arrays.equals(e.getValue(), before.get(e.getKey()))) {
					Path copy = out.resolve(e.getKey());
					Files.createDirectories(copy.toAbsolutePath().getParent());
					Files.write(copy, e.getValue());
					JSONObject file = new JSONObject(true);
					file.put("path", e.getKey().toString().replace(File.separatorChar, '/'));
					file.put("size", e.getValue().length);
					file.put("copy", copy.toString());
					list.add(file);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}
}

// Stand-in host: a form view that records the forms it shows and the messages it gives, with its own page cache, data model and controls.
package host;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;

public class RecordingView implements IFormView {
	private static final Map<String, RecordingView> VIEWS = new ConcurrentHashMap<>();

	private final FormShowParameter formShowParameter;
	private final Map<String, String> cache = new ConcurrentHashMap<>();
	private final Map<String, Object> values = new ConcurrentHashMap<>();
	private final Map<String, Control> controls = new ConcurrentHashMap<>();
	private RecordingView mainView;

	private final IPageCache pageCache = new IPageCache() {
		@Override
		public String get(String key) {
			return cache.get(key);
		}

		@Override
		public void put(String key, String value) {
			if (value == null) {
				cache.remove(key);
			} else {
				cache.put(key, value);
			}
		}

		@Override
		public void remove(String key) {
			cache.remove(key);
		}
	};

	private final IDataModel model = new IDataModel() {
		@Override
		public Object getValue(String key) {
			return values.get(key);
		}

		@Override
		public void setValue(String key, Object value) {
			if (value == null) {
				values.remove(key);
			} else {
				values.put(key, value);
			}
		}

		// Entry values are kept flat under key#row (qty at row 2 becomes qty#2), so they never
		// land in entry rows as they would in the platform's data model.
		@Override
		public void setValue(String key, Object value, int row) {
			setValue(key + "#" + row, value);
		}

		@Override
		public int getEntryCurrentRowIndex(String entryKey) {
			// The stand-in's entries are always on their first row.
			return 0;
		}
	};

	public RecordingView() {
		this(new FormShowParameter());
	}

	public RecordingView(FormShowParameter formShowParameter) {
		this.formShowParameter = formShowParameter;
		if (formShowParameter.getPageId() == null) {
			formShowParameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
		}
		VIEWS.put(formShowParameter.getPageId(), this);
	}

	static void clearViews() {
		VIEWS.clear();
	}

	public void addControl(Control control) {
		control.setView(this);
		if (control instanceof FieldEdit) {
			((FieldEdit) control).setModel(model);
		}
		controls.put(control.getKey(), control);
	}

	public Map<String, Object> values() {
		return values;
	}

	public Map<String, String> cache() {
		return cache;
	}

	public Collection<Control> controls() {
		return controls.values();
	}

	@Override
	public String getPageId() {
		return formShowParameter.getPageId();
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	@Override
	public IDataModel getModel() {
		return model;
	}

	@Override
	public IPageCache getPageCache() {
		return pageCache;
	}

	/** Records the form and opens it as a child view of this one (kept by page id). */
	@Override
	public void showForm(FormShowParameter parameter) {
		if (parameter.getParentPageId() == null) {
			parameter.setParentPageId(getPageId());
		}
		// Unlike the platform view, which opens the form on the client, this only records the
		// parameter and registers a new RecordingView under its page id.
		HostServices.shownForms().add(parameter);
		RecordingView child = new RecordingView(parameter);
		child.mainView = mainView;
	}

	/**
	 * The empty body sends nothing, whereas the platform view pushes the given view's pending
	 * changes to the client.
	 */
	@Override
	public void sendFormAction(IFormView view) {
	}

	@Override
	public void showTipNotification(String message) {
		HostServices.messages().add(message);
	}

	@Override
	public void showSuccessNotification(String message) {
		HostServices.messages().add(message);
	}

	/**
	 * The options and listener are ignored, so no confirm callback ever arrives here; the platform
	 * shows a dialog and calls the listener back once the user answers.
	 */
	@Override
	public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
		HostServices.messages().add(message);
	}

	@Override
	public IFormView getMainView() {
		return mainView;
	}

	@Override
	public IFormView getParentView() {
		return getView(formShowParameter.getParentPageId());
	}

	@Override
	public IFormView getView(String pageId) {
		return pageId == null ? null : VIEWS.get(pageId);
	}

	@Override
	public IFormView getViewNoPlugin(String pageId) {
		return getView(pageId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Control> T getControl(String key) {
		return (T) controls.get(key);
	}

	@Override
	public void activate() {
	}
}

// Stand-in for the host platform: a form view as the business code sees it (host.RecordingView implements it).
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
	String getPageId();

	FormShowParameter getFormShowParameter();

	IDataModel getModel();

	IPageCache getPageCache();

	void showForm(FormShowParameter parameter);

	void sendFormAction(IFormView view);

	void showTipNotification(String message);

	void showSuccessNotification(String message);

	void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

	IFormView getMainView();

	IFormView getParentView();

	IFormView getView(String pageId);

	IFormView getViewNoPlugin(String pageId);

	<T extends Control> T getControl(String key);

	void activate();
}

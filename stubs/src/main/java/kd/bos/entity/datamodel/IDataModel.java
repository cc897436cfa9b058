// Stand-in for the host platform: the data behind a form, read and written by field key (host.RecordingView holds one).
package kd.bos.entity.datamodel;

public interface IDataModel {
	Object getValue(String key);

	void setValue(String key, Object value);

	void setValue(String key, Object value, int row);

	int getEntryCurrentRowIndex(String entryKey);
}

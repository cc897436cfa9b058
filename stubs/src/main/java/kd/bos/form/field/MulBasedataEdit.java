// Stand-in for the host platform: a base data picker (F7) holding several values.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
	public MulBasedataEdit() {
		this.f7MultipleSelect = true;
	}
}

// Stand-in for the host platform: the designer metadata of a field.
package kd.bos.metadata.entity.commonfield;

public class Field {
	private boolean mustInput;

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}
}

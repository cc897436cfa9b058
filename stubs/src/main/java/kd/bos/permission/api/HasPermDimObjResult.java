// Stand-in for the host platform: the dimension objects (e.g. models) a user may use: all, or the listed ones.
package kd.bos.permission.api;

import java.util.List;

public class HasPermDimObjResult {
	private final boolean allDimObjPerm;
	private final List<Long> hasPermDimObjs;

	public HasPermDimObjResult(boolean allDimObjPerm, List<Long> hasPermDimObjs) {
		this.allDimObjPerm = allDimObjPerm;
		this.hasPermDimObjs = hasPermDimObjs;
	}

	public boolean hasAllDimObjPerm() {
		return allDimObjPerm;
	}

	public List<Long> getHasPermDimObjs() {
		return hasPermDimObjs;
	}
}

/*
 * Subclasses implement upgrade(); those that finish without failure can return success(), a fresh
 * map with "success" set to true.
 */
package kd.epm.far.business.common.upgrade;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the application's upgrade services: the upgrade framework calls upgrade() and reads
 * "success" from the map it returns.
 */
public abstract class FarUpgradeService {

	public abstract Map<String, Object> upgrade();

	protected Map<String, Object> success() {
		// The map is a new mutable HashMap on each call, so a subclass may add further keys before
		// returning it.
		Map<String, Object> result = new HashMap<>(2);
		result.put("success", Boolean.TRUE);
		return result;
	}
}

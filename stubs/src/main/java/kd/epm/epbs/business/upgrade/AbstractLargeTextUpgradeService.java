// Stand-in for the base library: an upgrade that runs the SQL scripts named in a file list.
package kd.epm.epbs.business.upgrade;

import java.io.IOException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.epbs.common.elasticsearch.ESUtils;
import kd.epm.epbs.common.util.EpbsOperationResult;
import kd.epm.epbs.common.util.ThrowableHelper;

public abstract class AbstractLargeTextUpgradeService {
	public abstract String getFileListPath();

	public abstract ClassLoader getClassLoader();

	/**
	 * The list (a class path resource) names one script per line, as "path" or "routeKey,path" (route "sys" by
	 * default); blank lines and lines starting with # are skipped. Every script runs; the failures are reported together.
	 */
	public EpbsOperationResult excute() {
		String list;
		try {
			list = ESUtils.read(getClassLoader(), getFileListPath());
		} catch (IOException e) {
			return new EpbsOperationResult(false, e.getMessage());
		}
		StringBuilder errors = new StringBuilder();
		for (String line : list.split("\\r?\\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			int comma = line.indexOf(',');
			String routeKey = comma < 0 ? "sys" : line.substring(0, comma).trim();
			String path = comma < 0 ? line : line.substring(comma + 1).trim();
			try {
				DB.execute(DBRoute.of(routeKey), ESUtils.read(getClassLoader(), path));
			} catch (Exception e) {
				errors.append(path).append(": ").append(ThrowableHelper.generateFirstThreadCauseMessageInfo(e, 30)).append(";");
			}
		}
		return errors.length() == 0 ? new EpbsOperationResult() : new EpbsOperationResult(false, errors.toString());
	}
}

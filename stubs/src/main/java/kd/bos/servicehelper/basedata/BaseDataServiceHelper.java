// Stand-in for the host platform: base data control by org; in this stand-in all base data is shared with every org.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
	public static QFilter getBaseDataFilter(String entity, Long orgId) {
		return new QFilter("id", "is not null", null);
	}
}

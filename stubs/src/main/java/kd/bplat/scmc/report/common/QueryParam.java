// Stand-in for the host platform's supply-chain report engine: what a report query is asked for.
package kd.bplat.scmc.report.common;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryParam {
	private DynamicObject conf;
	private QFilter commonFs;
	private Set<String> showKeyCols;

	public DynamicObject getConf() {
		return conf;
	}

	public void setConf(DynamicObject conf) {
		this.conf = conf;
	}

	public QFilter getCommonFs() {
		return commonFs;
	}

	public void setCommonFs(QFilter commonFs) {
		this.commonFs = commonFs;
	}

	public Set<String> getShowKeyCols() {
		return showKeyCols;
	}

	public void setShowKeyCols(Set<String> showKeyCols) {
		this.showKeyCols = showKeyCols;
	}

	public void setShowQtyCols(Set<String> showQtyCols) {
	}

	public void setSumKeyCols(Set<String> sumKeyCols) {
	}

	public void setCustomParam(Map<String, Object> customParam) {
	}
}

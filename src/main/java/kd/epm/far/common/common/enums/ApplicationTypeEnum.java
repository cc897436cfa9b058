/*
 * Each constant pairs an application id with an optional report type code. FIDM, FAR and BGMD
 * carry none, so getOIndex returns null for them and comparisons must allow for it.
 */
package kd.epm.far.common.common.enums;

/**
 * The applications a model is used by. appnum is the application id; index is the report type
 * a consolidation model (bcm_model.reporttype) stores for CM and RPT.
 */
public enum ApplicationTypeEnum {

	FIDM("fidm", null),
	FAR("far", null),
	CM("cm", "1"),
	RPT("rpt", "2"),
	BGMD("bgmd", null);

	public final String appnum;
	public final String index;

	ApplicationTypeEnum(String appnum, String index) {
		this.appnum = appnum;
		this.index = index;
	}

	public String getAppnum() {
		return appnum;
	}

	public String getOIndex() {
		return index;
	}
}

/*
 * Extends the module header with report section properties. They are created empty, so a module
 * built from a bare header still has a non-null property.
 */
package kd.epm.far.business.epmclient.module.dto;

import kd.epm.far.business.epmclient.module.dto.property.ReportSectionProperty;

/**
 * Report section module in the client's form.
 */
public class ReportSectionModule extends BaseModule {

	private ReportSectionProperty property = new ReportSectionProperty();

	public ReportSectionModule() {
	}

	public ReportSectionModule(BaseModule baseModule) {
		super(baseModule);
	}

	public ReportSectionProperty getProperty() {
		return property;
	}

	public void setProperty(ReportSectionProperty property) {
		this.property = property;
	}
}

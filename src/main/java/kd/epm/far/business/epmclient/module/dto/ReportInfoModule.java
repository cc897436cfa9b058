/*
 * Extends the module header with report information properties. property starts as an empty
 * instance, and the header-copy constructor keeps that default.
 */
package kd.epm.far.business.epmclient.module.dto;

import kd.epm.far.business.epmclient.module.dto.property.ReportInfoProperty;

/**
 * Report information module in the client's form.
 */
public class ReportInfoModule extends BaseModule {

	private ReportInfoProperty property = new ReportInfoProperty();

	public ReportInfoModule() {
	}

	public ReportInfoModule(BaseModule baseModule) {
		super(baseModule);
	}

	public ReportInfoProperty getProperty() {
		return property;
	}

	public void setProperty(ReportInfoProperty property) {
		this.property = property;
	}
}

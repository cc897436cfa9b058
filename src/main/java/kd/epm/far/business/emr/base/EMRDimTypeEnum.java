package kd.epm.far.business.emr.base;

/**
 * 空间维度
 */

public enum EMRDimTypeEnum {
	
	Entity("E"),// 维度类型E实体维度
	Period("P"),// 维度类型P期间维度
	Version("V"),// 维度类型V版本维度
	Currency("C"),// 维度类型C币种维度
	AuditTrail("AT"),// 维度类型AT审计追踪维度
	Process("BP"),//业务流程维度
	Scenario("S"),// 维度类型S情景集维度
	Account("A"),// 维度类型A科目维度
	Custom("CU"),// 维度类型CU核算项目维度
	Year("FY"),// 维度类型FY会计年度维度
	InternalCompany("IC"), // 维度类型IC内部往来维度
	EntityList("EL"),//实体列表维度
	Route("R"),//路径维度
	From("F");//数据来源维度


	private final String shortNumber;

	EMRDimTypeEnum(String shortNumber) {
		this.shortNumber = shortNumber;
	}

	/**
	 * The short code is what field dimension types are compared to; the Year and Period codes
	 * decide whether member offsets apply.
	 */
	public String getShortNumber() {
		return shortNumber;
	}

}

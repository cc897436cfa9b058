/*
 * Filled by ExpressionDSHelper.getDatasetDtoById. Its value columns are used when a tag names
 * none, and its source fields feed getModelStrategyEx.
 */
package kd.epm.far.business.common.expression.dto.calc;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 表达式取数用到的数据集信息：数据来源、结果列与其中的度量列
 */
public class DatasetCalcInfo {

	private Long datasetId;
	private String number;
	private String type;
	/**
	 * Both source fields stay null for multi-value datasets and when the dataset has no
	 * single-source record.
	 */
	private String dataSrcType;
	private Long dataSrcId;
	private List<DataSetCaclColumn> columns = new ArrayList<>(8);
	/**
	 * Keeps insertion order without duplicates, so the first value column read is the one a DS tag
	 * sums.
	 */
	private Set<String> moneySet = new LinkedHashSet<>(2);

	public void setDatasetId(Long datasetId) {
		this.datasetId = datasetId;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataSrcType() {
		return dataSrcType;
	}

	public void setDataSrcType(String dataSrcType) {
		this.dataSrcType = dataSrcType;
	}

	public Long getDataSrcId() {
		return dataSrcId;
	}

	public void setDataSrcId(Long dataSrcId) {
		this.dataSrcId = dataSrcId;
	}

	public List<DataSetCaclColumn> getColumns() {
		return columns;
	}

	public Set<String> getMoneySet() {
		return moneySet;
	}
}

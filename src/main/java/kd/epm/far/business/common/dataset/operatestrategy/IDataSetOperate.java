/*
 * Contract for the per-status strategies that build the dataset dto used by the page.
 * Implementations fill the dto for a new, edited or copied dataset and set its source type from
 * the stored row. The shared default method reads a single row by id.
 */
package kd.epm.far.business.common.dataset.operatestrategy;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.far.business.common.dataset.dto.DatasetDto;

/**
 * 数据集操作策略：按操作状态组装界面用的数据集 dto
 */
public interface IDataSetOperate {

	DatasetDto buildDataSetDto(DatasetDto datasetDto, OperationStatus status, long datasetId, Boolean isCopy);

	void buildNewDataSetDto(DatasetDto datasetDto, OperationStatus status);

	void buildSrcType(DatasetDto datasetDto, DynamicObject dataSetSingleEntity);

	/**
	 * The one row of the entity whose key field equals the id, with the given fields; null when
	 * there is none.
	 */
	default DynamicObject getDataSetDynamicObject(Long id, String key, String entityName, String fields) {
		// The filter is a single equality on the given key field; the fields string names the
		// properties loaded.
		return BusinessDataServiceHelper.loadSingle(entityName, fields, new QFilter[] { new QFilter(key, "=", id) });
	}
}

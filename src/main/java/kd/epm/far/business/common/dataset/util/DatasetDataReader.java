/*
 * Static lookups that load disclosure models, datasets, dataset formulas, multi-value formula
 * lines and variables, each with a fixed property list. Single-record getters return null for an
 * id that fails LongUtil.isvalidLong. When showException is true and nothing is found, they log
 * the id and throw a localized KDBizException; the one-argument overloads pass true. Collection
 * getters return an empty collection for null or empty input without querying. Most reads go
 * through the BusinessDataServiceHelper cache loaders; the line lookup by number uses
 * QueryServiceHelper.queryOne instead.
 */
package kd.epm.far.business.common.dataset.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.common.common.util.LongUtil;

public class DatasetDataReader {

	private static final Log logger = LogFactory.getLog(DatasetDataReader.class);

	/**
	 * Only these properties are requested from fidm_model, so any field a caller reads from the
	 * result must be listed here.
	 */
	private static final String DM_MODEL_PROPERTIES = "id,name,number,status,modeltype,model.id,modelsourcetype,modifytime,creator";
	private static final String DATASET_PROPERTIES = "id,number,name,type,status,chapterid,discmodel.id,discmodel.modelsourcetype,scope,currentstyle,category.id,datasrctype";
	/**
	 * Besides the formula fields, this pulls the parent dataset's reference fields and the rename,
	 * join and calculate sub-entries, so one load yields the whole formula definition.
	 */
	private static final String DATASET_SINGLE_PROPERTIES = "data,datasrctype,datasrcid,extendsmodelid,extendsmodelnumber,expression,value,defvalue,orderby,groupby,top,asc,"
			+ "dataset.id,"
			+ "dataset.discmodel.id,"
			+ "dataset.type,"
			+ "dataset.name,"
			+ "dataset.currentstyle,"
			+ "component.id,"
			+ "dimnum,membernum,ebdataset,data,"
			+ "renameentity,renameentity.renamenumber,renameentity.renamename,renameentity.seq,"
			+ "joinentity,joinentity.seq,joinentity.joinsource,joinentity.joinnumber,joinentity.joinfield,joinentity.selectfields,"
			+ "calculateentity,calculateentity.calnumber,calculateentity.seq,calculateentity.calname,calculateentity.calexpression";

	/**
	 * Includes the parent single formula and its dataset, so a multi-value line can be traced to
	 * its formula and model without a second load.
	 */
	private static final String DMMULTIVALUE_PROPERTIES = "id,number,name,formulatype,formulatext,dataset.discmodel.id,dataset.discmodel.modelsourcetype,single.id,single.dataset.id,single.dataset.name";

	public DatasetDataReader() {
	}

	//DM对象 集合方法

	public static DynamicObject getModel(Long dmModelId) {

		return getModel(dmModelId, true);
	}

	/**
	 * An invalid id gives null even when showException is true; only a valid id with no cached
	 * record raises the exception.
	 */
	public static DynamicObject getModel(Long dmModelId, boolean showException) {

		if (!LongUtil.isvalidLong(dmModelId)) {
			return null;
		}
		DynamicObject dmModel = BusinessDataServiceHelper.loadSingleFromCache(dmModelId, "fidm_model", DM_MODEL_PROPERTIES);
		if (showException && dmModel == null) {
			logger.error("dm modelId id not exist:"+dmModelId);
			throw new KDBizException(ResManager.loadKDString("体系数据不存在。", "DMDataReader_0", "epm-far-business"));
		}
		return dmModel;
	}


	/**
	 * getSingleDS already throws for a valid but missing id, so this null check fires only when
	 * datasetId fails the validity test and getSingleDS returns null. The model type comes from
	 * the formula's datasrctype and datasrcid.
	 */
	public static DisModelTypeEnum getTypeBySingleDatasetId(Long datasetId){

		// 查询指标明细
		DynamicObject singleDS = getSingleDS(datasetId);
		if (Objects.isNull(singleDS)) {
			logger.error("dm dataset single id not exist:" + datasetId);
			throw new KDBizException(ResManager.loadKDString("数据集公式数据不存在。", "DMDataReader_2",
					"epm-far-business"));
		}

		return DisModelTypeEnum.getModelType(singleDS.getString("datasrctype"),singleDS.getLong("datasrcid"));
	}


	public static DynamicObject getDataSet(Long dsId) {

		return getDataSet(dsId, true);
	}

	/**
	 * Same contract as getModel: invalid id gives null, missing record with showException throws,
	 * otherwise the cached row or null.
	 */
	public static DynamicObject getDataSet(Long dsId, boolean showException) {

		DynamicObject ds = null;
		if (!LongUtil.isvalidLong(dsId)) {
			return ds;
		}

		ds = BusinessDataServiceHelper.loadSingleFromCache(dsId, "fidm_dataset", DATASET_PROPERTIES);

		if (showException && ds == null) {
			logger.error("dm dataset id not exist:"+dsId);
			throw new KDBizException(ResManager.loadKDString("数据集数据不存在。", "DMDataReader_1", "epm-far-business"));
		}
		return ds;
	}

	/**
	 * Ids with no matching record are absent from the array, so its length can be smaller than
	 * dsIds. The order follows the loader's map, not the input list.
	 */
	public static DynamicObject[] getDataSets(List<Long> dsIds) {

		DynamicObject[] list = new DynamicObject[0];
		if (dsIds == null || dsIds.size() == 0) {
			return list;
		}
		QFilter qfilter = new QFilter("id", "in", dsIds);
		list = BusinessDataServiceHelper.loadFromCache("fidm_dataset", DATASET_PROPERTIES, new QFilter[] { qfilter }).values()
				.toArray(new DynamicObject[0]);

		return list;
	}

	/**
	 * 获取dataset单一数据 - 公式
	 */
	public static DynamicObject getSingleDS(Long dsId) {

		return getSingleDS(dsId, true);
	}


	/**
	 * 获取dataset单一数据 - 公式
	 */
	public static DynamicObject getSingleDS(Long dsId, boolean showException) {

		if (!LongUtil.isvalidLong(dsId)) {
			return null;
		}
		// The filter is on the dataset reference, so dsId is the parent dataset's id and the
		// formula row linked to it is returned.
		QFilter qfilter = new QFilter("dataset", "=", dsId);

		DynamicObject ds = BusinessDataServiceHelper.loadSingleFromCache("fidm_dataset_single", DATASET_SINGLE_PROPERTIES,
				new QFilter[] { qfilter });

		if (showException && ds == null) {
			logger.error("dm dataset single id not exist:"+dsId);
			throw new KDBizException(ResManager.loadKDString("数据集公式数据不存在。", "DMDataReader_2", "epm-far-business"));
		}
		return ds;
	}

	/**
	 * The empty default is a new ArrayList; a real result is the values view of the loader's map.
	 */
	public static Collection<DynamicObject> getSingleDSs(QFilter[] qFilters) {

		Collection<DynamicObject> list = new ArrayList<>(2);
		if (qFilters == null || qFilters.length == 0) {
			return list;
		}
		list = BusinessDataServiceHelper
				.loadFromCache("fidm_dataset_single", DATASET_SINGLE_PROPERTIES, qFilters)
				.values();

		return list;
	}


	/**
	 * Looks up a multi-value line by its own id, unlike getMultiDataSetValueByNumber which uses
	 * dataset id plus line number.
	 */
	public static DynamicObject getMultiDataSetValue(Long id, boolean showException) {
		DynamicObject ds = null;

		if (!LongUtil.isvalidLong(id)) {
			return ds;
		}

		QFilter qfilter = new QFilter("id", "=", id);
		ds = BusinessDataServiceHelper.loadSingleFromCache("fidm_dataset_multivalue", DMMULTIVALUE_PROPERTIES,
				new QFilter[] { qfilter });

		if (showException && ds == null) {
			logger.error("dm dataset multi id not exist:"+id);
			throw new KDBizException(ResManager.loadKDString("数据集多值公式数据不存在。", "DMDataReader_3", "epm-far-business"));
		}
		return ds;
	}

	/**
	 * Returns null without querying when the dataset id is invalid or lineNumber is empty. A
	 * missing row also yields null, never an exception, and the row comes from queryOne rather
	 * than the cache.
	 */
	public static DynamicObject getMultiDataSetValueByNumber(Long datasetId, String lineNumber) {
		DynamicObject ds = null;

		if (!LongUtil.isvalidLong(datasetId)) {
			return ds;
		}

		if(StringUtils.isEmpty(lineNumber)){
			return ds;
		}

		QFilter qfilter = new QFilter("dataset.id", "=", datasetId);
		qfilter.and("number", "=", lineNumber);
		ds = QueryServiceHelper.queryOne("fidm_dataset_multivalue", DMMULTIVALUE_PROPERTIES,
				new QFilter[] { qfilter });

		return ds;
	}

	/**
	 * Same empty-input rule as getSingleDSs; a sort order is also passed to the cache loader.
	 */
	public static Collection<DynamicObject> getMultiDataSetValues(QFilter[] qFilters) {

		Collection<DynamicObject> list = new ArrayList<>(2);
		if (qFilters == null || qFilters.length == 0) {
			return list;
		}
		list = BusinessDataServiceHelper
				.loadFromCache("fidm_dataset_multivalue",DMMULTIVALUE_PROPERTIES, qFilters,
						"desq asc")
				.values();

		return list;
	}

	/**
	 * Loads variable headers together with their enumeration entries so enum options are available
	 * without another query.
	 */
	public static Collection<DynamicObject> getVariables(QFilter[] qFilters) {

		Collection<DynamicObject> list = new ArrayList<>(2);
		if (qFilters == null || qFilters.length == 0) {
			return list;
		}
		list = BusinessDataServiceHelper.loadFromCache("fidm_disc_variable",
				"id,number,chapterid,name,valuetype,defaultvalue,dimmembertype,scope,disc_dim,entryentity.enum_number,entryentity.enum_name,entryentity.isdefault,model",
				qFilters).values();

		return list;
	}

	/**
	 * Returns only the referenced variable's id, number and scope for each dataset-variable link
	 * matching the filters.
	 */
	public static Collection<DynamicObject> getDataSetVars(QFilter[] qFilters) {

		Collection<DynamicObject> list = new ArrayList<>(2);
		if (qFilters == null || qFilters.length == 0) {
			return list;
		}
		list = BusinessDataServiceHelper.loadFromCache("fidm_dataset_variable", "variable.id,variable.number,variable.scope",
				qFilters).values();

		return list;
	}

}

/*
 * Reads, writes and checks datasets: a dataset header entity, its single-value detail row with
 * calculate, join and rename child rows, and the links to the variables its expression uses.
 * Saving goes through addDataset or editDataset, and addDataset then calls addDatasetVar, which
 * scans the single-quoted parts of the expression for $name$ tokens and links the matching
 * variables. Reading for preview or parameters runs getVarAndDimVar, then getInitSingleValueData
 * or getInitMultiValueData, then getDatasetVariableList and variableResolveOf, so variable
 * defaults are substituted before current-member markers are searched. Other helpers open the add,
 * edit, preview and delete-confirm forms, validate codes, and map rows to DataSet models. The only
 * instance state is a dimension service used by the two getDimList methods.
 */
package kd.epm.far.business.common.dataset.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.bcm.BCMDimensionHelper;
import kd.epm.far.business.bcm.dto.Dimension;
import kd.epm.far.business.common.business.serviceHelper.MemberPermHelper;
import kd.epm.far.business.common.dataset.dto.ColumnParamTypeEnum;
import kd.epm.far.business.common.dataset.dto.ColumnTypeEnum;
import kd.epm.far.business.common.dataset.dto.DataSet;
import kd.epm.far.business.common.dataset.dto.DataSetCatalog;
import kd.epm.far.business.common.dataset.dto.DataSetMultiValue;
import kd.epm.far.business.common.dataset.dto.DatasetCalculateVo;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetEntityVo;
import kd.epm.far.business.common.dataset.dto.DatasetJoinVo;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.dto.DatasetRenameVo;
import kd.epm.far.business.common.dataset.dto.DatasetVarAndDim;
import kd.epm.far.business.common.enums.AppCatalogTypeEnum;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.enums.DatasetStyleEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.enums.FidmDataTypeEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.perm.PermissionHelper;
import kd.epm.far.business.common.perm.permclass.PermClassEntityHelper;
import kd.epm.far.business.common.util.ResultInfo;
import kd.epm.far.business.common.variable.VariableService;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.eb.dto.EbDim;
import kd.epm.far.business.emr.adapter.EMRDatasetAdapterHelper;
import kd.epm.far.business.epmclient.dto.dataset.DataSetSrcModel;
import kd.epm.far.business.far.enums.DataSetTypeEnum;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.design.DisclosureDesignHelper;
import kd.epm.far.common.common.Tuple;
import kd.epm.far.common.common.enums.ApplicationTypeEnum;
import kd.epm.far.common.common.enums.DataTypeEnum;
import kd.epm.far.common.common.util.LongUtil;
import kd.epm.far.common.common.util.QFBuilder;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Every member is static except the getDimList family, which needs fidmDimService, so callers
 * create an instance only for those methods.
 */
public class DatasetServiceHelper {
	private static final Log log = LogFactory.getLog(DatasetServiceHelper.class);

	// 表达式正则
	private static final Pattern EXPRESSION_REGEX = Pattern.compile("'(.*?)'");
	// 变量正则
	private static final Pattern VARIABLE_REGEX = Pattern.compile("\\$[a-zA-Z0-9_\\-]+\\$");
	/**
	 * Name of the dataset entity's model column, used by the tree and number-lookup filters below.
	 */
	private static final String MODELID = "discmodel";

	/**
	 * Close-callback id shared by the add form and the edit form, so the calling plugin's close
	 * handler sees the same id for both.
	 */
	private static final String closedcallback_add_dataset = "closedcallback_add_dataset";

	/**
	 * Confirm-callback id the calling plugin must match to carry out the delete after the user
	 * answers yes in showDelDataSetConfirmView.
	 */
	private static final String callbackid_delDataSet_confirm = "callbackid_delDataSet_confirm";

	/**
	 * Close-callback id set on the standard preview forms and also handed to the EMR adapter when
	 * it opens its own preview.
	 */
	private static final String DATASET_PREVIEW_CLOSE = "dataset_preview_close";

	private static final String DATASET_PREVIEW_PIVOT_CLOSE = "dataset_preview_pivot_close";

	// 正则替换时美元符号的占位符
	private static final String RDS_CHAR_DOLLAR = "RDS_CHAR_DOLLAR";

	/**
	 * Model type tag passed to the permission-class helpers whenever a dataset's permission class
	 * is saved.
	 */
	private static final String FIDMMODEL = "fidmmodel";

    //编码可以输入字母数字下划线
    private static final Pattern DATASET_NUMBER_REGEX = Pattern.compile("^[a-zA-Z0-9_]+$");

    /**
     * Matches codes made only of digits; checkDatasetNumberFormat rejects any code this matches,
     * so 123 fails while 1a passes this rule.
     */
    private static final Pattern DATASET_MUST_CONTAIN_REGEX = Pattern.compile("^[0-9]+$");


	/**
	 * Dimension lookup service used only by getDimList and getDimListWithMemberName, which is why
	 * those two are instance methods.
	 */
	private DatasetDimService fidmDimService = new DatasetDimService();

	private static final String SELECT_FIELDS = "dataset,datasrctype,datasrcid,extendsmodelid,extendsmodelnumber,expression,value,defvalue,groupby,orderby,asc,top,dimnum,component.id,membernum,ebdataset,data,renameentity,renameentity.renamenumber,renameentity.renamename,renameentity.seq,joinentity,joinentity.seq,joinentity.joinsource,joinentity.joinnumber,joinentity.joinfield,joinentity.selectfields,calculateentity,calculateentity.calnumber,calculateentity.seq,calculateentity.calname,calculateentity.calexpression";

	/**
	 * Model-scope datasets (scope 1) of a model as flat tree nodes, with datasets denied to the
	 * current user for the given app left out.
	 */
	public static List<Map<String, String>> getTreeList(Long modelId, String appNum) {
		return getDBTreeList(modelId, "1", null, appNum);
	}

	/**
	 * Chapter-scope datasets (scope 2) of one chapter as flat tree nodes, filtered by permission
	 * the same way.
	 */
	public static List<Map<String, String>> getChapterTreeList(Long modelId, Long chapterId, String appNum) {
		return getDBTreeList(modelId, "2", chapterId, appNum);
	}

	/**
	 * Turns each row into a string map. parentid is filled with the dataset type, so nodes hang
	 * under type nodes rather than under other datasets, and datasettype repeats the scope. For a
	 * scope other than 1 or 2 the datasettype key is left out.
	 */
	private static List<Map<String, String>> getDBTreeList(Long modelId, String scope, Long chapterId, String appNum) {
		DynamicObjectCollection dyns = getDataSetFromDB(modelId, scope, chapterId, appNum);
		List<Map<String, String>> treeList = new ArrayList<>(dyns.size());
		for (DynamicObject dyn : dyns) {
			Map<String, String> treeNode = new HashMap<>();
			treeNode.put("id", dyn.get("id").toString());
			treeNode.put("number", dyn.getString("number"));
			treeNode.put("name", dyn.getString("name"));
			treeNode.put("parentid", dyn.getString("type"));
			if ("1".equals(scope)
					|| "2".equals(scope)) {
				treeNode.put("datasettype", scope);
			}
			treeList.add(treeNode);
		}
		return treeList;
	}

	private static DynamicObjectCollection getDataSetFromDB(Long modelId, String scope, Long chapterId, String appNum) {
		// A null model id is filtered as 0, so the condition can always be built.
		QFilter filter = new QFilter(MODELID, "=", Objects.nonNull(modelId) ? modelId : 0L);
		filter.and("scope", "=", scope);
		if (chapterId != null) {
			filter.and("chapterid", "=", chapterId);
		}
		// Adds an id not-in condition for the datasets the current user is denied; see
		// addDataSetF7Filter.
		addDataSetF7Filter(filter, modelId, RequestContext.get().getCurrUserId(),appNum);
		return QueryServiceHelper.query("fidm_dataset", "id,name,number,type",
				new QFilter[] { filter });
	}

	/**
	 * Builds model = modelId combined with (scope 1, or scope 2 in the given chapter); the
	 * permission exclusion is attached to the scope part before it is combined with the model
	 * condition. The caller runs the query.
	 */
	public static QFilter getAllDataSetAndChapterDataSetQFilter(Long modelId, Long chapterId,String appNum) {
		QFilter filter = new QFilter(MODELID, "=", Objects.nonNull(modelId) ? modelId : 0L);
		QFilter scopeFilter = new QFilter("scope", "=", "1");
		QFilter chapterFilter = new QFilter("scope", "=", "2");
		chapterFilter.and("chapterid", "=", chapterId);
		scopeFilter.or(chapterFilter);
		addDataSetF7Filter(scopeFilter, modelId, RequestContext.get().getCurrUserId(),appNum);
		return filter.and(scopeFilter);
	}

	/**
	 * Header fields only; the query returns null when no dataset has that id.
	 */
	public static DynamicObject getDataSetById(Long datasetId) {
		QFilter filter = new QFilter("id", "=", datasetId);
		return QueryServiceHelper.queryOne("fidm_dataset",
				"id,status,name,number,type,discmodel,chapterId,scope", new QFilter[] { filter });
	}

	/**
	 * Finds datasets by code as seen from a chapter: with chapterId 0 only model-scope ones,
	 * otherwise model-scope ones plus those of that chapter. A null or empty code list gives null
	 * rather than an empty collection, so callers must null-check.
	 */
	public static DynamicObjectCollection getDatasetsByNumber(long modelId, List<String> numbers, long chapterId) {
		if (numbers == null || numbers.isEmpty()) {
			return null;
		}
		QFilter qFilter = new QFilter(MODELID, "=", modelId);
		qFilter.and("number", "in", numbers);
		if (chapterId == 0) {
			qFilter.and("scope", "=", "1");
		} else {
			QFilter filter1 = new QFilter("scope", "=", "1");
			QFilter filter2 = new QFilter("scope", "=", "2");
			filter2.and("chapterid", "=", chapterId);
			qFilter.and(filter2.or(filter1));
		}
		return QueryServiceHelper.query("fidm_dataset", "id,name,number,type", qFilter.toArray());
	}

	/**
	 * True only when the dataset exists and its type is 2; a dataset that is not found gives
	 * false.
	 */
	public static Boolean isMultiRowDataset(Long datasetId) {
		DynamicObject datasetDyn = DatasetDataReader.getDataSet(datasetId, false);
		if (Objects.nonNull(datasetDyn)
				&& Objects.equals("2", datasetDyn.getString("type"))) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * 删除数据集
	 * 
	 * @param ids
	 * @return
	 */
	public static boolean deleteDataSet(Set<Long> ids) {
		// All five deletes share one transaction. If any throws, the error is logged, the
		// transaction is marked for rollback and false is returned, so no partial delete is kept
		// and no exception reaches the caller.
		try (TXHandle tx = TX.required()) {
			try {
				DeleteServiceHelper.delete("fidm_dataset", new QFBuilder("id", "in", ids).toArray());
				// The child tables are keyed by the dataset column, so one filter serves the
				// single-value, multi-value and variable-link tables.
				QFilter[] qFilters = new QFBuilder("dataset", "in", ids).toArray();
				DeleteServiceHelper.delete("fidm_dataset_single", qFilters);
				DeleteServiceHelper.delete("fidm_dataset_multivalue", qFilters);
				DeleteServiceHelper.delete("fidm_dataset_variable", qFilters);
				// Permission-class links are stored per entity name and entity id, so the entity
				// name condition keeps rows of other entities with the same id.
				QFilter permFilter = new QFilter("entityid", "in", ids);
				permFilter.and("entityname", "=", "fidm_dataset");
				DeleteServiceHelper.delete("bcm_permclass_entity", new QFilter[] { permFilter });
				return true;
			} catch (Exception ex) {
				log.error("deleteDataSet error", ex);
				tx.markRollback();
				return false;
			}
		}
	}

	/**
	 * Deletes every dataset of a chapter. Returns true when the chapter has none, otherwise the
	 * result of deleteDataSet.
	 */
	public static boolean deleteDataSetByChapter(Long chapterId) {
		QFilter filter = new QFilter("chapterid", "=", chapterId);
		DynamicObjectCollection delList = QueryServiceHelper.query("fidm_dataset",
				"id,number,name,chapterid", new QFilter[] { filter });
		Set<Long> delIds = delList.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
		if (CollectionUtils.isEmpty(delIds)) {
			return true;
		}
		return deleteDataSet(delIds);
	}

	public static void openAddNewDataSetView(IFormView view, IFormPlugin plugin, String modelId, Long chapterId) {
		openAddNewDataSetView(view, plugin, modelId, chapterId, Boolean.FALSE);
	}

	/**
	 * Opens the modal type chooser for a new chapter-scope dataset. The model id is sent under two
	 * keys, and isFar tells the chooser which app opened it. On close the plugin receives
	 * closedcallback_add_dataset.
	 */
	public static void openAddNewDataSetView(IFormView view, IFormPlugin plugin, String modelId,
			Long chapterId, boolean isFar) {
		FormShowParameter fsp = new FormShowParameter();
		fsp.setParentPageId(view.getPageId());
		fsp.getOpenStyle().setShowType(ShowType.Modal);
		fsp.setCloseCallBack(new CloseCallBack(plugin, closedcallback_add_dataset));
		fsp.setCaption(ResManager.loadKDString("新增数据集", "DatasetListPlugin_3", "epm-far-business"));

		fsp.setFormId("fidm_selectaddchaptertype");
		fsp.setCustomParam("DISC_MODEL_ID", modelId);
		fsp.setCustomParam("scope", "2");
		fsp.setCustomParam("chapterid", chapterId);
		fsp.setCustomParam("isFar", isFar);
		fsp.setCustomParam("dmmodelid", modelId);
		view.showForm(fsp);
	}

	public static void openEditDataSetView(IFormView view, IFormPlugin plugin, Long id, String entityName) {
		openEditDataSetView(view, plugin, id, entityName, false);
	}

	public static void openEditDataSetView(IFormView view, IFormPlugin plugin, Long id, String entityName,
			boolean isFar) {
		// Only model, type and chapter are loaded. A missing row means the list is out of date, so
		// a tip is shown instead of a form.
		DynamicObject obj = BusinessDataServiceHelper.loadSingle(id, entityName, "discmodel.id,type,chapterid");
		if (obj == null) {
			view.showTipNotification(ResManager.loadKDString("所选数据已删除，请刷新列表数据后再操作。", "DatasetListPlugin_12", "epm-far-business"));
			return;
		}
		// 报表中非多值数据集使用弹窗编辑页面
		String type = obj.getString("type");
		// In the FAR app every type other than multi-valued opens the popup editor, built from a
		// dto that holds only the id.
		if (isFar && !Objects.equals(DataSetTypeEnum.MULTIPLE_VALUED.getType(), type)) {
			DatasetDto dto = new DatasetDto();
			dto.setId(id);
			FormShowParameter popFormShow = DatasetUtil.getPopFormShow(dto, Boolean.TRUE);
			view.showForm(popFormShow);
			return;
		}

		FormShowParameter fsp = new FormShowParameter();
		// Types 1 and 2 share the single-value editor; every other type, including 3, opens the
		// multi-value editor.
		if ("1".equals(type)
				|| "2".equals(type)) {
			fsp.setFormId("fidm_dataset_single_edit");
		} else {
			fsp.setFormId("fidm_dataset_multivalue_n");
		}
		fsp.setParentPageId(view.getPageId());
		fsp.getOpenStyle().setShowType(ShowType.Modal);
		fsp.setCaption(ResManager.loadKDString("编辑数据集", "DatasetListPlugin_8", "epm-far-business"));
		fsp.setCloseCallBack(new CloseCallBack(plugin, closedcallback_add_dataset));
		fsp.setStatus(OperationStatus.EDIT);
		fsp.setCustomParam("dataset_id", "" + id);
		fsp.setCustomParam("dmmodelid", "" + obj.getString("discmodel.id"));
		// Forwards the chapter dataset permission value that the calling page keeps in its page
		// cache under chapterDataSetPerm.
		fsp.setCustomParam("dataset", view.getPageCache().get("chapterDataSetPerm"));
		fsp.setCustomParam("scope", "2");
		fsp.setCustomParam("chapterid", obj.getLong("chapterid"));
		fsp.setCustomParam("type", type);
		view.showForm(fsp);
	}


	/**
	 * Checks the focused node before asking: it must be selected, not used by a visual component,
	 * not the root (id 0), and still present. The yes/no answer goes back to the plugin under
	 * callbackid_delDataSet_confirm, and the plugin performs the delete itself.
	 */
	public static void showDelDataSetConfirmView(IFormView view, IFormPlugin plugin, String focusId) {
		if (focusId == null) {
			view.showTipNotification(ResManager.loadKDString("请先选中节点。", "DatasetListPlugin_9", "epm-far-business"));
			return;
		}
		// focusId is parsed here, before the root check, so it has to be numeric.
		DynamicObject dyn = QueryServiceHelper.queryOne("fidm_modulerepository", "id,number,name",
				new QFilter[] { new QFilter("datasetid", "=", Long.parseLong(focusId)) });
		if (Objects.nonNull(dyn)) {
			view.showTipNotification(String.format(
					ResManager.loadKDString("该章节数据集已被可视化组件“%s”引用，无法删除。", "DatasetListPlugin_18", "epm-far-business"),
					dyn.getString("name")));
			return;
		}
		if ("0".equals(focusId)) {
			view.showTipNotification(ResManager.loadKDString("根节点无法删除。", "DatasetListPlugin_10", "epm-far-business"));
			return;
		}
		Long id = Long.parseLong(focusId);
		DynamicObject dynamicObject = QueryServiceHelper.queryOne("fidm_dataset", "id,number,name",
				new QFilter[] { new QFilter("id", "=", id) });
		if (dynamicObject == null) {
			view.showTipNotification(ResManager.loadKDString("所选数据已删除，请刷新列表数据后再操作。", "DatasetListPlugin_12", "epm-far-business"));
			return;
		}
		view.showConfirm(
				String.format(ResManager.loadKDString("您正在删除编码为“%1$s”，名称为“%2$s”的章节数据集，是否继续？",
						"DatasetListPlugin_13", "epm-far-business"), dynamicObject.getString("number"),
						dynamicObject.getString("name")),
				MessageBoxOptions.YesNo, new ConfirmCallBackListener(callbackid_delDataSet_confirm, plugin));
	}

	/**
	 * 复制章节数据集
	 * 
	 * @param fromDatasetId
	 * @param toChapterId
	 * @return
	 */
	public static long[] copyChapterDataset(Long fromDatasetId, Long toChapterId) {
		// Returns null for null or 0 ids and when the source dataset is not found; otherwise
		// returns the ids produced by doCopyChapterDatasets.
		if (fromDatasetId == null || toChapterId == null || fromDatasetId == 0 || toChapterId == 0) {
			return null;
		}
		QFilter filter = new QFilter("id", "=", fromDatasetId);
		DynamicObject[] datasetDyns = QueryServiceHelper
				.query("fidm_dataset", "id,type,name,number,scope,chapterid,discmodel.id",
						filter.toArray())
				.toArray(new DynamicObject[0]);
		if (datasetDyns == null || datasetDyns.length <= 0) {
			return null;
		}

		// 如果不是模型范围的数据集
		if (!"1".equals(datasetDyns[0].get("scope"))) {
			// 并且是多值的数据集, 就提示不支持复制
			if ("3".equals(datasetDyns[0].getString("type"))) {
				// A multi-valued (type 3) dataset outside model scope cannot be copied, so the
				// call aborts with a message.
				throw new KDBizException(
						ResManager.loadKDString("暂不支持复制“多值”类型的数据集。", "DatasetServiceHelper_4", "epm-far-business"));
			}
		}
		return doCopyChapterDatasets(datasetDyns, toChapterId);
	}

	/**
	 * A dataset that is not in chapter scope is not copied: its own id is returned at once, so the
	 * target chapter reuses that model-scope dataset. Type 3 rows are kept out of the copy map.
	 * The result array is sized to the input, so each skipped row leaves a 0 slot at the end.
	 */
	private static long[] doCopyChapterDatasets(DynamicObject[] datasetDyns, Long toChapterId) {
		if (datasetDyns == null || datasetDyns.length <= 0) {
			return null;
		}
		long[] toDatasetIds = new long[datasetDyns.length];
		Map<Long, DynamicObject> datasetMap = new HashMap<>(16);
		for (DynamicObject dyn : datasetDyns) {
			if (!"2".equals(dyn.getString("scope"))) {
				return new long[] { dyn.getLong("id") };
			}
			if (!"3".equals(dyn.getString("type"))) {
				datasetMap.put(dyn.getLong("id"), dyn);
			}
		}
		// Loads the single-value rows of all datasets to copy in one query and indexes them by
		// dataset id for buildDatasetDto.
		QFilter qFilter = new QFilter("dataset", "in", datasetMap.keySet());
		DynamicObject[] entrys = QueryServiceHelper.query(
				"fidm_dataset_single",
				"dataset,datasrctype,datasrcid,extendsmodelid,extendsmodelnumber,expression,value,defvalue,groupby,orderby,asc,top,datasrcnumber,ebdataset",
				qFilter.toArray()).toArray(new DynamicObject[0]);
		Map<Long, DynamicObject> datasetEntryMap = new HashMap<>(16);
		for (DynamicObject entry : entrys) {
			datasetEntryMap.put(entry.getLong("dataset"), entry);
		}

		// Variable copying and the new datasets share one transaction. Any failure rolls all of it
		// back and is rethrown as KDBizException carrying only the message.
		try (TXHandle tx = TX.required()) {
			try {
				// 复制章节变量
				DynamicObject[] allChapterVariable = queryDatasetVariable(datasetMap.keySet(),
						"2");
				if (allChapterVariable != null && allChapterVariable.length > 0) {
					DynamicObject[] toChapterVariables = VariableService.queryChapterVariables(toChapterId);
					Set<String> toChapterVariableNums = new HashSet<>(16);
					if (toChapterVariables != null && toChapterVariables.length > 0) {
						toChapterVariableNums = Stream.of(toChapterVariables).map(toChapterVariable -> {
							return toChapterVariable.getString("number");
						}).collect(Collectors.toSet());
					}

					// A variable is copied only when the target chapter has none with the same
					// number. Existing target variables are therefore kept, and the new dataset
					// links to them by number.
					Set<Long> needCopyVariableIds = new HashSet<>(16);
					for (DynamicObject dyn : allChapterVariable) {
						if (!toChapterVariableNums.contains(dyn.getString("number"))) {
							needCopyVariableIds.add(dyn.getLong("id"));
						}
					}
					VariableService.copyChapterVariables(toChapterId,
							needCopyVariableIds.toArray(new Long[needCopyVariableIds.size()]));
				}

				// 复制数据集
				int index = 0;
				for (Map.Entry<Long, DynamicObject> entrySet : datasetMap.entrySet()) {
					Long datasetId = entrySet.getKey();
					// The new dataset keeps the source code and name but takes the target chapter.
					// addDataset joins the open transaction and links variables again from the
					// expression.
					DatasetDto datasetDto = buildDatasetDto(datasetMap.get(datasetId), datasetEntryMap.get(datasetId));
					datasetDto.setChapterId(toChapterId);
					toDatasetIds[index++] = addDataset(datasetDto);
				}
				return toDatasetIds;
			} catch (Exception ex) {
				tx.markRollback();
				throw new KDBizException(ex.getMessage());
			}
		}
	}

	/**
	 * Copies header fields and the single-value settings into a new dto that has no id. The name
	 * can come back as a map of locale to text, which is rebuilt as a LocaleString so every
	 * language carries over; otherwise its string form is used.
	 */
	private static DatasetDto buildDatasetDto(DynamicObject dataset, DynamicObject entry) {
		DatasetDto dto = new DatasetDto();
		dto.setDiscmodelId(dataset.getLong("discmodel.id"));
		dto.setType(dataset.getString("type"));
		dto.setNumber(dataset.getString("number"));
		Object name = dataset.get("name");
		if (name instanceof Map) {
			dto.setName(LocaleString.fromMap((Map) name));
		} else {
			dto.setName(name.toString());
		}
		dto.setScope(dataset.getString("scope"));
		dto.setChapterId(dataset.getLong("chapterid"));

		dto.setDataSrcType(entry.getString("datasrctype"));
		dto.setDataSrcId(entry.getLong("datasrcid"));
		dto.setExtendsModelId(entry.getLong("extendsmodelid"));
		dto.setExtendsModelNumber(entry.getString("extendsmodelnumber"));
		dto.setExpression(entry.getString("expression"));
		dto.setValue(entry.getString("value"));
		dto.setDefValue(entry.getString("defvalue"));
		dto.setGroupBy(entry.getString("groupby"));
		dto.setOrderBy(entry.getString("orderby"));
		dto.setAsc(entry.getString("asc"));
		dto.setTop(entry.getInt("top"));
		dto.setDataSrcNumber(entry.getString("datasrcnumber"));
		dto.setEbDataset(entry.getString("ebdataset"));
		return dto;
	}

	public static long addDataset(DatasetDto dto) {
		return addDataset(dto, null);
	}

	/**
	 * Updates an existing dataset in place: code, name, modifier, time and style on the header,
	 * then the single-value row. Returns silently when either row is missing. Variable links are
	 * not rebuilt here.
	 */
	public static void editDataset(DatasetDto dto, IDataModel dataModel) {
		// 1、dataset
		DynamicObject dataSet = BusinessDataServiceHelper.loadSingle(dto.getId(),
				"fidm_dataset","id,scope,name,number,modifier,modifytime,currentstyle");
		// 2、dataset_single
		QFilter qFilter = new QFilter("dataset", "=", dto.getId());
		DynamicObject entry = BusinessDataServiceHelper.loadSingle(
				"fidm_dataset_single",
				"dataset,datasrctype,datasrcid,extendsmodelid,extendsmodelnumber,expression,value,defvalue,groupby,orderby,asc,top,dimnum,component.id,membernum,ebdataset,data,renameentity,renameentity.renamenumber,renameentity.renamename,renameentity.seq,joinentity,joinentity.seq,joinentity.joinsource,joinentity.joinnumber,joinentity.joinfield,joinentity.selectfields,calculateentity,calculateentity.calnumber,calculateentity.seq,calculateentity.calname,calculateentity.calexpression",
				qFilter.toArray());
		if (dataSet == null || entry == null) {
			return;
		}
		dataSet.set("number", dto.getNumber());
		// A null or empty name keeps the stored name, so callers can change other fields without
		// sending the name again.
		if (!(dto.getName() == null || StringUtils.isEmpty(dto.getName().toString()))) {
			dataSet.set("name", dto.getName());
		}
		dataSet.set("modifier", Long.parseLong(RequestContext.get().getUserId()));
		dataSet.set("modifytime", TimeServiceHelper.now());
		dataSet.set("currentstyle", dto.getStyle());
		SaveServiceHelper.save(new DynamicObject[] { dataSet });

		// The permission class is rewritten only when the dto carries a valid permission class id
		// and a data model to read it from.
		if(LongUtil.isvalidLong(dto.getPermClassId()) && Objects.nonNull(dataModel)) {
			PermClassEntityHelper.saveDiscPermClass(dataModel, "fidm_dataset", dataSet.getLong("id"), dto.getDiscmodelId(), OperationStatus.EDIT, FIDMMODEL,"");
		}
		entry.set("datasrctype", dto.getDataSrcType());
		entry.set("datasrcid", dto.getDataSrcId());
		entry.set("extendsmodelid", dto.getExtendsModelId());
		entry.set("component", dto.getComponentId());
		entry.set("dimnum", dto.getDimNum());
		entry.set("membernum", dto.getMemberNum());
		entry.set("ebdataset", dto.getEbDataset());
		// 符合多来源条件判断
		if(kd.bos.dataentity.utils.StringUtils.isNotBlank(dto.getData())){
			String data = dto.getData();
			if(Objects.nonNull(data)){
				DatasetDataVo vo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {});
				Boolean existDataSetVo = DatasetUtil.checkDataSetVoExist(vo);
				if(existDataSetVo){
					entry.set("data",data);
				}else{
					entry.set("data",null);
				}
			}else{
				entry.set("data",null);
			}
		}
		// Without a valid extends model id the extends model number is blanked, keeping the number
		// in step with the id.
		if (LongUtil.isvalidLong(dto.getExtendsModelId())) {
			entry.set("extendsmodelnumber", dto.getExtendsModelNumber());
		} else {
			entry.set("extendsmodelnumber", "");
		}
		entry.set("expression", dto.getExpression());
		entry.set("value", dto.getValue());
		// Type 1 keeps a default value. Every other type keeps grouping, ordering, top count and
		// sort direction, with empty items removed from the comma lists.
		if ("1".equals(dto.getType())) {
			entry.set("defvalue", dto.getDefValue());
		} else {
			entry.set("groupby", formatMultiSelectStr(dto.getGroupBy()));
			entry.set("orderby", formatMultiSelectStr(dto.getOrderBy()));
			entry.set("top", dto.getTop());
			entry.set("asc", dto.getAsc());
		}
		// Child rows are replaced only when the dto carries a manage vo; see buildEntryEntity.
		buildEntryEntity(dto.getManageVo(), entry);
		SaveServiceHelper.save(new DynamicObject[] { entry });
	}

	/**
	 * Replaces the calculate, join and rename child rows with the vo's lists. A null vo leaves all
	 * three untouched, while a vo with empty lists clears them. Calculate and join rows take their
	 * seq from the vo; rename rows get only a name and a number.
	 */
	private static void buildEntryEntity(DatasetEntityVo saveVo, DynamicObject entry) {
		if (Objects.isNull(saveVo)) {
			return;
		}
		DynamicObjectCollection calculatEentity = entry.getDynamicObjectCollection("calculateentity");
		calculatEentity.clear();
		DynamicObjectCollection joinEntity = entry.getDynamicObjectCollection("joinentity");
		joinEntity.clear();
		DynamicObjectCollection renameEntity = entry.getDynamicObjectCollection("renameentity");
		renameEntity.clear();

		List<DatasetCalculateVo> calculateVos = saveVo.getCalculateVos();
		if (CollectionUtils.isNotEmpty(calculateVos)) {
			for (DatasetCalculateVo calculateVo : calculateVos) {
				DynamicObject dy = calculatEentity.addNew();
				dy.set("calnumber", calculateVo.getNumber());
				dy.set("calname", calculateVo.getName());
				dy.set("seq", calculateVo.getSeq());
				dy.set("calexpression", calculateVo.getExpression());
			}
		}
		List<DatasetJoinVo> joinVos = saveVo.getJoinVos();
		if (CollectionUtils.isNotEmpty(joinVos)) {
			for (DatasetJoinVo joinVo : joinVos) {
				DynamicObject dy = joinEntity.addNew();
				dy.set("seq", joinVo.getSeq());
				dy.set("joinsource", joinVo.getEntityName());
				dy.set("joinnumber", joinVo.getJoinNumber());
				dy.set("joinfield", joinVo.getOnField());
				dy.set("selectfields", joinVo.getSelectFieldStr());
			}
		}

		List<DatasetRenameVo> renameVos = saveVo.getRenameVos();
		if (CollectionUtils.isNotEmpty(renameVos)) {
			for (DatasetRenameVo renameVo : renameVos) {
				DynamicObject dy = renameEntity.addNew();
				dy.set("renamename", renameVo.getName());
				dy.set("renamenumber", renameVo.getNumber());
			}
		}
	}

	/**
	 * 新增数据集时，需要调用这个方法进行保存
	 * 
	 * @param dto
	 * @param dataModel
	 * @return
	 */
	public static long addDataset(DatasetDto dto, IDataModel dataModel) {
		// Returns 0 without saving when model id, scope or type is missing, so callers that need
		// an id must check for 0.
		if (dto.getDiscmodelId() == null || dto.getScope() == null || dto.getType() == null) {
			return 0;
		}
		// Header, permission class, single-value row and variable links are saved in one
		// transaction. Any Throwable rolls all of them back and is rethrown as KDBizException with
		// only its message.
		try (TXHandle tx = TX.required()) {
			try {
				// 1、保存dataset对象到数据库
				DynamicObject dataSet = BusinessDataServiceHelper.newDynamicObject("fidm_dataset");
				dataSet.set("discmodel", dto.getDiscmodelId());
				dataSet.set("type", dto.getType());
				dataSet.set("number", dto.getNumber());
				dataSet.set("name", dto.getName());
				// A new dataset starts with status 1, the same value setDataSetStatus writes when
				// enabling.
				dataSet.set("status", "1");
				dataSet.set("creator", Long.parseLong(RequestContext.get().getUserId()));
				dataSet.set("createtime", TimeServiceHelper.now());
				dataSet.set("modifier", Long.parseLong(RequestContext.get().getUserId()));
				dataSet.set("modifytime", TimeServiceHelper.now());
				dataSet.set("scope", dto.getScope());
				dataSet.set("chapterid", dto.getChapterId());
				dataSet.set("currentstyle", dto.getStyle());
				dataSet.set("datasrctype", dto.getDataSrcType());
				dataSet.set("category",dto.getCategoryId());
				SaveServiceHelper.save(new DynamicObject[] { dataSet });
				// The permission class is written only when a data model is given; the overload
				// without one skips it.
				if (dataModel != null) {
					// 设置对应的权限类别实体信息，校验权限时用到
					PermClassEntityHelper.savePermClass(dataModel, "fidm_dataset", dataSet.getLong("id"), dto.getDiscmodelId(),OperationStatus.ADDNEW, FIDMMODEL);
				}

				// 2,dataset_single数据实体保存到数据库
				DynamicObject singleDyn = BusinessDataServiceHelper.newDynamicObject("fidm_dataset_single");
				// The id assigned by the header save above links the single-value row to its
				// header, so the header has to be saved first.
				singleDyn.set("dataset", dataSet.getLong("id"));
				singleDyn.set("datasrctype", dto.getDataSrcType());
				singleDyn.set("datasrcid", dto.getDataSrcId());
				singleDyn.set("dimnum", dto.getDimNum());
				singleDyn.set("membernum", dto.getMemberNum());
				// Extends model id and number are stored only for a valid id; otherwise they keep
				// their defaults.
				if (LongUtil.isvalidLong(dto.getExtendsModelId())) {
					singleDyn.set("extendsmodelid", dto.getExtendsModelId());
					singleDyn.set("extendsmodelnumber",dto.getExtendsModelNumber());
				}
				singleDyn.set("component", dto.getComponentId());
				singleDyn.set("expression", dto.getExpression());
				singleDyn.set("datasrcnumber", dto.getDataSrcNumber());
				singleDyn.set("value", dto.getValue());
				singleDyn.set("ebdataset", dto.getEbDataset());
				// 存储数据
				if(kd.bos.dataentity.utils.StringUtils.isNotBlank(dto.getData())){
	                String data = dto.getData();
	                if(Objects.nonNull(data)){
	                    DatasetDataVo vo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {});
						//校验拉关联条件是否存在
	                    Boolean existDataSetVo = DatasetUtil.checkDataSetVoExist(vo);
						if(existDataSetVo){
							singleDyn.set("data",data);
						}
	                }
	            }
				if ("1".equals(dto.getType())) {
					singleDyn.set("defvalue", dto.getDefValue());
				} else {
					singleDyn.set("groupby", formatMultiSelectStr(dto.getGroupBy()));
					singleDyn.set("orderby", formatMultiSelectStr(dto.getOrderBy()));
					singleDyn.set("top", dto.getTop());
					singleDyn.set("asc", dto.getAsc());
				}
				buildEntryEntity(dto.getManageVo(), singleDyn);
				SaveServiceHelper.save(new DynamicObject[] { singleDyn });

				// 3、更新数据集变量对象
				addDatasetVar(dto, dataSet.getLong("id"), null);
				return dataSet.getLong("id");
			} catch (Throwable ex) {
				tx.markRollback();
				throw new KDBizException(ex.getMessage());
			}
		}
	}

	/**
	 * Drops empty items from a comma list: a,,b gives a,b. Null or empty input gives an empty
	 * string.
	 */
	private static String formatMultiSelectStr(String by) {
		if (kd.bos.dataentity.utils.StringUtils.isEmpty(by)) {
			return "";
		}
		List<String> list = new ArrayList<>(8);
		String[] parts = by.split(",");
		for (String one : parts) {
			if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(one)) {
				list.add(one);
			}
		}
		return String.join(",", list);
	}

	/**
	 * 扩展模型的参数处理
	 * @param dto
	 * @param variableSet
	 */
	public static void addExtendDataSetVar(DatasetDto dto, Set<String> variableSet) {
		// Only datasets on a valid extends model that also carry a data string are scanned.
		Long extendModeId = dto.getExtendsModelId();
		if (LongUtil.isValidLong(extendModeId)) {
			String data = dto.getData();
			if (StringUtils.isNotEmpty(data)) {
				DatasetDataVo datasetDataVo = null;
				try {
					// Data that cannot be parsed becomes a KDBizException with the parser's
					// message.
					datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {
					});
				} catch (Exception exception) {
					throw new KDBizException(exception.getMessage());
				}
				// Adds the variable number of each column whose source is extend and whose param
				// type equals the VARIABLE code; all other columns are ignored.
				List<DatasetPropertyVo> datasetPropertyVoList = datasetDataVo.getColumns();
				if (datasetPropertyVoList.size() > 0) {
					for (DatasetPropertyVo datasetPropertyVo : datasetPropertyVoList) {
						String source = datasetPropertyVo.getSource();
						if ("extend".equals(source)) {
							Integer paramType = datasetPropertyVo.getParamType();
							if (Objects.nonNull(paramType)
									&& ColumnParamTypeEnum.VARIABLE.getCode() == paramType) {
								String varNum = datasetPropertyVo.getVarNum();
								variableSet.add(varNum);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 保存数据集变量
	 * @param dto
	 * @param datasetId
	 * @param varSourceDyns
	 * @return
	 */
	public static List<DynamicObject> addDatasetVar(DatasetDto dto, long datasetId, DynamicObjectCollection varSourceDyns) {
		// A null source collection means save at once. A non-null one, even an empty one, means
		// build the link rows and return them for the caller to save.
		boolean saveImmediate = Objects.isNull(varSourceDyns);

		// 找到表达式中所有的变量
		Set<String> variableSet = extractVariables(dto);
		//扩展模型变量
		addExtendDataSetVar(dto, variableSet);
		// When no variable is referenced there is nothing to link, so null is returned in both
		// modes.
		if (variableSet.isEmpty()) {
			return null;
		}

		// Rows supplied by the caller are narrowed to the referenced numbers. They come first in
		// the list, so they win over queried rows with the same number.
		if (Objects.nonNull(varSourceDyns)) {
			varSourceDyns = varSourceDyns.stream().filter(
					dynamicObject -> variableSet.contains(dynamicObject.getString("number")))
					.collect(Collectors.toCollection(DynamicObjectCollection::new));
		}

		// 按数据集作用范围查询可用的变量
		QFilter qFilter = new QFilter("model", "=", dto.getDiscmodelId());
		// A model-scope dataset may use only model variables. A chapter dataset may use model
		// variables and those of its own chapter. Any other scope value adds no scope condition.
		if ("1".equals(dto.getScope())) {
			qFilter.and("scope", "=", "1");
		} else if ("2".equals(dto.getScope())) {
			QFilter filter1 = new QFilter("scope", "=", "1");
			QFilter filter2 = new QFilter("scope", "=", "2");
			filter2.and("chapterid", "=", dto.getChapterId());
			qFilter.and(filter1.or(filter2));
		}
		qFilter.and("number", "in", variableSet);
		if (Objects.isNull(varSourceDyns)) {
			// Sorting by scope descending puts chapter variables (2) before model ones (1), so the
			// keep-first pass below prefers the chapter variable when both share a number.
			varSourceDyns = QueryServiceHelper.query("fidm_disc_variable", "id,name,number", qFilter.toArray(), "scope desc");
		} else {
			varSourceDyns.addAll(QueryServiceHelper.query("fidm_disc_variable", "id,name,number", qFilter.toArray(), "scope desc"));
		}

		if (varSourceDyns != null && varSourceDyns.size() > 0) {
			// 相同编码的变量只保留先出现的
			List<DynamicObject> varDyns = new ArrayList<>(varSourceDyns.size());
			for (DynamicObject varD : varSourceDyns) {
				DynamicObject find = varDyns.stream()
						.filter(m -> m.getString("number").equals(varD.getString("number")))
						.findAny().orElse(null);
				if (find == null) {
					varDyns.add(varD);
				}
			}
			// When fewer distinct variables were found than were referenced, the first referenced
			// number without a match is reported. For example, with $A$ and $B$ referenced but
			// only A defined, the message names B.
			if (variableSet.size() != varDyns.size()) {
				Set<String> queryNumbers = varDyns.stream()
						.map(varDyn -> varDyn.getString("number")).collect(Collectors.toSet());
				for (String variable : variableSet) {
					if (!kd.bos.dataentity.utils.StringUtils.isEmpty(variable) && queryNumbers.contains(variable)) {
						continue;
					}
					throw new KDBizException(
							String.format(       ResManager.loadKDString("请检查变量 %s 是否可用。", "DatasetSingleNewPlugin_16", "epm-far-business"),
									variable));
				}
			}
			// One link row per distinct variable, pointing at the dataset id given by the caller.
			List<DynamicObject> dyns = new ArrayList<>(varDyns.size());
			for (DynamicObject varDyn : varDyns) {
				DynamicObject datasetVariable = BusinessDataServiceHelper.newDynamicObject("fidm_dataset_variable");
				datasetVariable.set("dataset", datasetId);
				datasetVariable.set("variable", varDyn.getLong("id"));
				dyns.add(datasetVariable);
			}
			if (saveImmediate) {
				SaveServiceHelper.save(dyns.toArray(new DynamicObject[0]));
			} else {
				return dyns;
			}
		} else {
			// No usable variable at all is an error, so the dataset is not saved with variables
			// that cannot be resolved.
			throw new KDBizException(
					ResManager.loadKDString("没有查询到可以使用的变量。", "DatasetSingleNewPlugin_15", "epm-far-business"));
		}
		return null;
	}

	/**
	 * 提取表达式中的变量
	 * @param dto
	 * @return
	 */
	public static Set<String> extractVariables(DatasetDto dto) {
		Set<String> variableSet = new HashSet<>(8);
		//找到单引号里面内容
		List<String> expressionList = findExpressionRegex(dto.buildDetails());
		if (expressionList == null || expressionList.isEmpty()) {
			return variableSet;
		}
		for (String exp : expressionList) {
			//找到$$中间的内容
			List<String> variables = findVariables(exp);
			variableSet.addAll(variables);
		}
		return variableSet;
	}

	/**
	 * 获取数据集对应的数据集变量值
	 * @param datasetId
	 * @return
	 */
	public static List<Map<String, Object>> getDatasetVariableList(Long datasetId) {
		return getDatasetVariableList(datasetId, 0L);
	}

	/**
	 * Lists each variable linked to a dataset as a map for forms and substitution. When chapterId
	 * is positive, a chapter variable with the same number takes the place of the model one. The
	 * result is an empty list, never null, when no variables are linked.
	 */
	public static List<Map<String, Object>> getDatasetVariableList(Long datasetId, Long chapterId) {
		DynamicObject[] dyns = queryDatasetVariable(datasetId, null, chapterId);
		if (dyns != null && dyns.length > 0) {
			// All linked variables are taken to share the model of the first one, whose dimensions
			// are loaded once for the whole loop.
			long modelId = dyns[0].getLong("model.id");
			List<DimensionInfo> allDimensions = new ModelStrategyEx(modelId).getDim().getDimList();
			List<Map<String, Object>> list = new ArrayList<>(dyns.length);
			for (DynamicObject dyn : dyns) {
				String defaultvalueid = null;
				Object value = dyn.getString("defaultvalue");
				// For value type 4 with a member entity and a default, the stored default is a
				// member id. It is shown as dimension short number, dot, member number: the id of
				// member M01 in dimension ACC gives ACC.M01, while defaultvalueid keeps the raw
				// id. If the member or its dimension is not found, the raw default stays and
				// defaultvalueid is null.
				if ("4".equals(dyn.getString("valuetype"))
						&& Objects.nonNull(dyn.get("dimmembertype"))
						&& Objects.nonNull(dyn.get("defaultvalue"))) {
					String entity = dyn.getString("dimmembertype");
					DynamicObject mem = BusinessDataServiceHelper.loadSingleFromCache(
							LongUtil.toLong(dyn.getString("defaultvalue")), entity);
					if (Objects.nonNull(mem)) {
						DimensionInfo dim = DimensionUtils.getDimById(allDimensions,
								mem.getLong("dimension.id"));
						if (Objects.nonNull(dim)) {
							defaultvalueid = dyn.getString("defaultvalue");
							String shortNumber = dim.getShortNumber();
							value = shortNumber + "." + mem.getString("number");
						}
					}
				}
				Map<String, Object> map = new HashMap<>(8);
				map.put("id", dyn.getLong("id"));
				map.put("number", dyn.getString("number"));
				map.put("name", dyn.getString("name"));
				map.put("valuetype", dyn.getString("valuetype"));
				map.put("defaultvalue", value);
				map.put("dimmembertype", dyn.getString("dimmembertype"));
				map.put("disc_dim", dyn.getString("disc_dim"));
				map.put("entryentity", dyn.getDynamicObjectCollection("entryentity"));
				map.put("defaultvalueid", defaultvalueid);
				map.put("dimid", dyn.getLong("disc_dim"));
				map.put("paramtype", "var");
				list.add(map);
			}
			return list;
		}
		return Collections.emptyList();
	}

	/**
	 * 查询数据集所对应的变量
	 *
	 * @param datasetId 数据集id
	 * @param scope     作用范围（1='模型范围',2='章节范围'）
	 * @return 变量对象数组
	 */
	public static DynamicObject[] queryDatasetVariable(Long datasetId, String scope, Long chapterId) {
		// A null id gives null, as do the set overloads when there are no links or no matching
		// variables.
		if (datasetId == null) {
			return null;
		}
		Set<Long> datasetIds = new HashSet<>(4);
		datasetIds.add(datasetId);
		return queryDatasetVariable(datasetIds, scope, chapterId);
	}

	public static DynamicObject[] queryDatasetVariable(Set<Long> datasetIds, String scope) {
		return queryDatasetVariable(datasetIds, scope, 0L);
	}

	/**
	 * Reads the link rows first, then the variables they point at, optionally narrowed to one
	 * scope. Each null return means nothing was found, so callers must null-check rather than test
	 * for an empty array.
	 */
	public static DynamicObject[] queryDatasetVariable(Set<Long> datasetIds, String scope, Long chapterId) {
		if (datasetIds == null || datasetIds.size() <= 0) {
			return null;
		}
		// 根据数据集id查询变量关联的中间表
		QFilter qFilter = new QFilter("dataset", "in", datasetIds);
		Collection<DynamicObject> entrys = DatasetDataReader.getDataSetVars(qFilter.toArray());
		if (entrys == null || entrys.size() <= 0) {
			return null;
		}
		List<Long> varIds = entrys.stream().map(entry -> entry.getLong("variable.id")).collect(Collectors.toList());
		// 根据变量关联的中间表中关联的变量id查询数据集对应的变量实体信息
		QFilter filter = new QFilter("id", "in", varIds);

		// 如果存在scope
		if (scope != null && !scope.isEmpty()) {
			filter.and("scope", "=", scope);
		}

		Collection<DynamicObject> dyns = DatasetDataReader.getVariables(filter.toArray());
		if (dyns == null || dyns.size() <= 0) {
			return null;
		}

		// With a positive chapter id, each linked variable is swapped for the chapter's variable
		// with the same number when there is one; the result keeps the order and count of the
		// linked list.
		if (chapterId != null && chapterId > 0) {
			// All variables of the chapter are loaded, not only the linked ones, because the match
			// is made by number.
			Collection<DynamicObject> chapterDyns = DatasetDataReader.getVariables(
					new QFilter("chapterid", "=", chapterId).toArray());
			// 如果也有章节变量，则使用章节变量替换模型变量
			if (chapterDyns == null || chapterDyns.size() <= 0) {
				return dyns.toArray(new DynamicObject[0]);
			}
			List<DynamicObject> newDyns = new ArrayList<>(dyns.size());
			for (DynamicObject cur : dyns) {
				DynamicObject find = chapterDyns.stream()
						.filter(m -> m.getString("number").equals(cur.getString("number")))
						.findAny().orElse(null);
				if (find == null) {
					newDyns.add(cur);
				} else {
					newDyns.add(find);
				}
			}
			return newDyns.toArray(new DynamicObject[0]);
		}

		return dyns.toArray(new DynamicObject[0]);
	}

	/**
	 * Splits a member part into items: braces around the whole are removed and items are separated
	 * by semicolons, so {M1;M2} gives [M1, M2] and M1 gives [M1]. Null or empty input gives an
	 * empty list.
	 */
	private static List<String> getMembers(String memberStr) {
		if (kd.bos.dataentity.utils.StringUtils.isEmpty(memberStr)) {
			return Collections.emptyList();
		}
		if (memberStr.startsWith("{") && memberStr.endsWith("}")) {
			memberStr = memberStr.substring(1,memberStr.length() - 1);
		}
		String[] realDimValArr = memberStr.split(";");
		List<String> members = new ArrayList<>(realDimValArr.length);
		for (String member : realDimValArr) {
			members.add(member);
		}
		return members;
	}

	/**
	 * Substitutes the dataset's own variables, using its chapter id so chapter variables replace
	 * model ones with the same number.
	 */
	public static String variableResolveOf(String exp, Long datasetId) {
		DynamicObject dataSet = DatasetDataReader.getDataSet(datasetId);
		List<Map<String, Object>> datasetVariableList = getDatasetVariableList(datasetId,
				dataSet.getLong("chapterid"));
		return variableResolveOf(exp, datasetVariableList);
	}

	/**
	 * 表达式求值并变量替换
	 *
	 * @param exp                   表达式命令
	 * @param datasetVariableList   从“getDatasetVariableList”拿到的参数
	 * @return String
	 */
	public static String variableResolveOf(String exp, List<Map<String, Object>> datasetVariableList) {
		// A null or empty expression becomes an empty string; with no variables the expression is
		// returned unchanged.
		if (kd.bos.dataentity.utils.StringUtils.isEmpty(exp)) {
			return "";
		}
		// 如果不存在变量，直接返回
		if (datasetVariableList == null || datasetVariableList.isEmpty()) {
			return exp;
		}
		Map<String, String> allDataMap = new HashMap<String, String>(16);
		// If two entries share a number, the later one wins. A null defaultvalue is kept as null,
		// so that variable is not replaced.
		for (Map<String, Object> map : datasetVariableList) {
			allDataMap.put(map.get("number").toString(),
					Objects.toString(map.get("defaultvalue"), null));
		}
		// Each $name$ token is replaced by its variable's default text. Tokens without a default
		// are skipped; because the matcher copies the text before each later match, the original
		// token stays in the output.
		StringBuffer sb = new StringBuffer();
		Matcher matcher = VARIABLE_REGEX.matcher(exp);
		while (matcher.find()) {
			String findStr = matcher.group();
			String replacement = allDataMap.get(findStr.substring(1, findStr.length() - 1));
			// 没有对应的变量值则不替换
			if (replacement == null || replacement.isEmpty()) {
				continue;
			}
			// Matcher treats $ in a replacement as a group reference, so dollars are swapped for
			// the placeholder first and restored once the whole string is built. A default of a$b
			// therefore goes in as placeholder text and comes back as a$b.
			if (replacement.contains("$")) {
				replacement = replacement.replaceAll("\\$", RDS_CHAR_DOLLAR);
			}
			matcher.appendReplacement(sb, replacement);
		}
		matcher.appendTail(sb);
		return sb.toString().replaceAll(RDS_CHAR_DOLLAR, "\\$");
	}

	/**
	 * 获取所有表达式（按照 ’ 进行分割，获取中间内容）
	 *
	 * @param s
	 * @return
	 */
	public static List<String> findExpressionRegex(String s) {
		// Pairs single quotes non-greedily: A.'x',B.'y' gives [x, y], and an unpaired last quote
		// is ignored.
		Matcher matcher = EXPRESSION_REGEX.matcher(s);
		List<String> list = new ArrayList<>(8);
		while (matcher.find()) {
			String findStr = matcher.group();
			list.add(findStr.substring(1, findStr.length() - 1));
		}
		return list;
	}

	/**
	 * 从一个字符串内提取出变量
	 *
	 * @param s
	 * @return
	 */
	public static List<String> findVariables(String s) {
		// Returns each $name$ token without its dollars. Names may hold letters, digits,
		// underscores and hyphens, so $A_1$ and $B$ gives [A_1, B].
		Matcher matcher = VARIABLE_REGEX.matcher(s);
		List<String> list = new ArrayList<>(8);
		while (matcher.find()) {
			String findStr = matcher.group();
			list.add(findStr.substring(1, findStr.length() - 1));
		}
		return list;
	}


	/**
	 * check number
	 *
	 * @param number
	 * @param modelId
	 * @param datasetId
	 */
	public static void checkDatasetNumber(String number, long modelId, long datasetId) {
		// The format is checked first; then the code must be unique within the model across all
		// scopes and chapters. A datasetId of 0 means a new dataset; any other value excludes that
		// dataset, so it may keep its own code.
		checkDatasetNumberFormat(number);
		QFilter qFilter = new QFilter("discmodel", "=", modelId);
		qFilter.and("number", "=", number);
		if (datasetId != 0) {
			qFilter.and("id", "!=", datasetId);
		}
		boolean exists = QueryServiceHelper.exists("fidm_dataset", qFilter.toArray());
		if (exists) {
			throw new KDBizException(
					String.format(ResManager.loadKDString("编码 %s 已存在。", "DatasetServiceHelper_3", "epm-far-business"), number));
		}
	}

    /**
     * Same checks as checkDatasetNumber, but uniqueness is tested only against model-scope
     * datasets, so a code used by a chapter dataset does not block it.
     */
    public static void checkDatasetNumberWithGB(String number, long modelId, long datasetId) {
        checkDatasetNumberFormat(number);
        QFilter qFilter = new QFilter("discmodel", "=", modelId);
        qFilter.and("number", "=", number);
        qFilter.and("scope", "=", "1");
        if (datasetId != 0) {
            qFilter.and("id", "!=", datasetId);
        }
        boolean exists = QueryServiceHelper.exists("fidm_dataset", qFilter.toArray());
        if (exists) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("编码 %s 已存在。", "DatasetServiceHelper_3", "epm-far-business"), number));
        }
    }

    /**
     * 校验数据集编码格式
     *
     * @param number
     */
    public static void checkDatasetNumberFormat(String number){
        // Rules in order: no leading dot or underscore and no double dot; not all digits; then
        // only letters, digits and underscores. For example abc_1 passes, _a fails the first rule,
        // 123 the second and a-b the third.
        if(number.startsWith(".") || number.startsWith("_") || number.contains("..")){
            throw new KDBizException(
                    ResManager.loadKDString("编码只能包含半角数字、半角字母、半角小数点、半角横线、半角下划线，不能以小数点、半角横线、半角下划线开头，小数点不可连续。",
                            "DatasetServiceHelper_2", "epm-far-business"));
        }
        Matcher matcher = DATASET_MUST_CONTAIN_REGEX.matcher(number);
        if(matcher.matches()){
            throw new KDBizException(
                    ResManager.loadKDString("编码必须包含半角字母或半角下划线。",
                            "DatasetServiceHelper_5", "epm-far-business"));
        }
        Matcher matcher2 = DATASET_NUMBER_REGEX.matcher(number);
        if(!matcher2.matches()){
            throw new KDBizException(
                    ResManager.loadKDString("编码只能包含半角数字、半角字母、半角小数点、半角横线、半角下划线，不能以小数点、半角横线、半角下划线开头，小数点不可连续。",
                            "DatasetServiceHelper_2", "epm-far-business"));
        }
    }

    /**
     * 名称字段添加后缀用于克隆
     *
     * @param detail ILocaleString 类型
     * @param postfix 添加的后缀
     * @return 添加后缀后的 ILocaleString
     */
    public static Object addPostfix(ILocaleString detail, String postfix) {
		// Appends the suffix to each language's text in place and returns the same object: A
		// becomes A_copy for postfix _copy.
		detail.forEach((k, v) -> detail.put(k, ((String) v) + postfix));
		return detail;
	}

	/**
	 * 弹出数据集预览
	 *
	 * @param view
	 * @param plugin
	 * @param modelId
	 * @param datasetId
	 */
	public static void openPreviewPage(IFormView view, IFormPlugin plugin, long modelId, long datasetId) {
		openPreviewPage(view, plugin, modelId, datasetId, "");
	}

	/**
	 * The EMR adapter gets the first chance to open its own preview; the standard preview form
	 * opens only when it returns false. Type 3 tells the preview form that it was opened from a
	 * multi-value dataset.
	 */
	public static void openPreviewPage(IFormView view, IFormPlugin plugin, long modelId, long datasetId, String type) {
		boolean emrResult = EMRDatasetAdapterHelper.openPreviewPage(view, plugin, modelId, datasetId,
				DATASET_PREVIEW_CLOSE);
		if (emrResult) {
			return;
		}

		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId("fidm_previewds");
		fsp.setStatus(OperationStatus.ADDNEW);
		fsp.setCustomParam("dataset_id", datasetId);
		fsp.setCustomParam("dmmodelid", "" + modelId);
		if ("3".equals(type)) {
			fsp.setCustomParam("viewfrom", "multidataset");
		}
		fsp.setParentPageId(view.getPageId());
		fsp.getOpenStyle().setShowType(ShowType.Modal);
		fsp.setCloseCallBack(new CloseCallBack(plugin, DATASET_PREVIEW_CLOSE));
		view.showForm(fsp);
	}

	/**
	 * Previews from a dto instead of a saved id: the whole dto is serialized to JSON for the
	 * preview form, and a missing model id is sent as an empty string.
	 */
	public static void openPreviewPage(IFormView view, IFormPlugin plugin, DatasetDto dto) {
		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId("fidm_previewds");
		fsp.setStatus(OperationStatus.ADDNEW);
		fsp.setCustomParam("datasetDto", SerializationUtils.toJsonString(dto));
		fsp.setCustomParam("dmmodelid",
				Objects.isNull(dto.getDiscmodelId()) ? "" : dto.getDiscmodelId().toString());
		fsp.setParentPageId(view.getPageId());
		fsp.getOpenStyle().setShowType(ShowType.Modal);
		fsp.setCloseCallBack(new CloseCallBack(plugin, DATASET_PREVIEW_CLOSE));
		view.showForm(fsp);
	}

	/**
	 * Opens the same modal preview with the joint-search event data attached, and uses its own
	 * close-callback id so the caller can tell this close from a normal preview.
	 */
	public static void openPreviewPageWithoutPopup(IFormView view, IFormPlugin plugin, long modelId, long datasetId, JSONObject eventJson) {
		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId("fidm_previewds");
		fsp.setStatus(OperationStatus.ADDNEW);
		fsp.setCustomParam("dataset_id", datasetId);
		fsp.setCustomParam("dmmodelid", "" + modelId);
		fsp.setCustomParam("EVENT_DATA_JOINT_SEARCH", eventJson);
		fsp.setParentPageId(view.getPageId());
		fsp.getOpenStyle().setShowType(ShowType.Modal);
		fsp.setCloseCallBack(new CloseCallBack(plugin, "CALL_BACK_DATA_JOINT_SEARCH"));
		view.showForm(fsp);
	}

	/**
	 * Adds an id not-in condition listing the datasets held under key 1 of the permission map,
	 * using the FAR map for the FAR app and the FIDM map for any other app. Nothing is added when
	 * that set is empty.
	 */
	public static void addDataSetF7Filter(QFilter qFilter, Long modelId, Long userId, String appNum){
		Set<Long> noPermsDataSet = new HashSet<>(16);
		if(Objects.equals(ApplicationTypeEnum.FAR.getAppnum(),appNum)){
			noPermsDataSet.addAll(PermClassEntityHelper.getFARPermissionMap("fidm_dataset", modelId, userId).get("1"));
		}else {
			noPermsDataSet.addAll(PermClassEntityHelper.getFIDMPermissionMap("fidm_dataset", modelId, userId).get("1"));
		}
		if (noPermsDataSet.size() > 0) {
			qFilter.and(new QFilter("id", "not in", noPermsDataSet));
		}
	}

	/**
	 * Reads current-member dimension markers straight from a dto expression without loading
	 * anything; the variable list is always empty.
	 */
	public static DatasetVarAndDim getDimVars(DatasetDto dto) {
		Set<String> cur = Sets.newHashSetWithExpectedSize(2);
		Set<String> curs = Sets.newHashSetWithExpectedSize(2);
		if (DatasetSpecialVarHelper.isContainCurVar(dto.getExpression())) {
			String[] exps = dto.getExpression().split(",");
			for (String exp : exps) {
				// $CUR$.member00,$CURS$.stru01
				// isDimContainKeyword 判断维度在不在这样的情况过滤，比如$CUR$.$ACCT$，维度也可以是动态变量
				if (isDimContainKeyword(exp)) {
					// Example: for an item acc. followed by a current-member marker, the text
					// before the first dot, trimmed and upper-cased, ACC, goes into cur; an item
					// matched by isContainCursVar goes into curs instead.
					String shortNumber = exp.substring(0, exp.indexOf('.')).trim().toUpperCase(Locale.ENGLISH);
					// ISC元数据、CSV、凭证来源的编码不转大写
					if (Objects.nonNull(dto) && Objects.nonNull(dto.getDataSrcType())){
						String sourceFrom = dto.getDataSrcType();
						if (DataSrcTypeEnum.ISC_METADATA.getType().equals(sourceFrom)
								||DataSrcTypeEnum.CSV.getType().equals(sourceFrom)
								||DataSrcTypeEnum.EPM_VOUCHER.getType().equals(sourceFrom)) {
							shortNumber = exp.substring(0, exp.indexOf('.')).trim();
						}
					}
					// The CURS test runs first, so an item that passes it is never added to cur as
					// well.
					if (DatasetSpecialVarHelper.isContainCursVar(exp)) {
						if (!curs.contains(shortNumber)) {
							curs.add(shortNumber);
						}
					} else if (DatasetSpecialVarHelper.isContainCurVar(exp)) {
						if (!cur.contains(shortNumber)) {
							cur.add(shortNumber);
						}
					}
				}
			}
		}
		// Unlike the methods below, shared dimensions are not removed from curs here, so cur and
		// curs may overlap.
		return new DatasetVarAndDim(Collections.emptyList(), new ArrayList<>(cur), new ArrayList<>(curs));
	}

	/**
	 * 获取变量和动态组合参数信息
	 * 
	 * @param dmModeId
	 * @param datasetId
	 * @param chapterId
	 * @param isShowKDBizException
	 * @return DatasetVarAndCurVar
	 */
	public  static  DatasetVarAndDim getVarAndDimVar(long dmModeId, long datasetId, long chapterId ,
													 boolean isShowKDBizException) {
		// Shorthand with ISC parsing off and no formula filter.
		return getVarAndDimVar(dmModeId,datasetId,chapterId,isShowKDBizException,false,0L);
	}

	/**
	 * 获取变量和动态组合参数信息
	 *
	 * @param dmModeId
	 * @param datasetId
	 * @param chapterId
	 * @param isShowKDBizException
	 * @return DatasetVarAndCurVar
	 */
	public static DatasetVarAndDim getVarAndDimVar(long dmModeId, long datasetId, long chapterId ,
												   boolean isShowKDBizException,boolean isISC,long dataSetFormulaId) {
		// Collects the variables and dynamic dimensions of a saved dataset. Types 1 and 2 read
		// their own expression; type 3 reads every formula of its multi-value rows, or only
		// formula dataSetFormulaId when that is positive. Short numbers are the text before the
		// first dot, upper-cased.
		List<Map<String, Object>> variableList = new ArrayList<Map<String, Object>>(32);
		List<String> expressionList = new ArrayList<String>(10);
		try {
			DynamicObject dataset = DatasetDataReader.getDataSet(datasetId, false);
			if (dataset == null) {
				throw new KDBizException(String.format(
						ResManager.loadKDString("查询不到数据集“%s”。", "DataSetPreviewPlugin_1", "epm-far-business"),
						datasetId));
			}
			String type = dataset.getString("type");
			if ("2".equals(type)
					|| "1".equals(type)) {
				Map<String, Object> singleResult = getInitSingleValueData(datasetId, chapterId);
				variableList = (List<Map<String, Object>>) singleResult.get("variableList");
				expressionList = (List<String>) singleResult.get("expressionList");
			} else if ("3".equals(type)) {
				Map<String, Object> multiResult = getInitMultiValueData(dmModeId, datasetId, chapterId, dataSetFormulaId);
				variableList = (List<Map<String, Object>>) multiResult.get("variableList");
				expressionList = (List<String>) multiResult.get("expressionList");
			}
		} catch (KDBizException ex) {
			if (isShowKDBizException) {
				throw ex;
			} else {
				// 此次保存出错，如果不是关键数据集，忽略即可
				variableList = new ArrayList<>(32);
				expressionList = new ArrayList<>(32);
			}
		}

		Set<String> cur = Sets.newHashSetWithExpectedSize(2);
		Set<String> curs = Sets.newHashSetWithExpectedSize(2);
		// All expressions are joined with commas and split again, so items from different datasets
		// are parsed alike.
		String expression = String.join(",", expressionList);
		if (DatasetSpecialVarHelper.isContainCurVar(expression)) {
			String[] exps = expression.split(",");
			for (String exp : exps) {
				// $CUR$.member00,$CURS$.stru01
				// isDimContainKeyword 判断维度在不在这样的情况过滤，比如$CUR$.$ACCT$，维度也可以是动态变量
				if (isDimContainKeyword(exp)) {
					String shortNumber = "";
					//ISC字符串不转大写
					if(isISC){
						// With isISC the text before the first .$ is used and its case is kept.
						shortNumber = exp.substring(0, exp.indexOf(".$")).trim();
					}
					else{
						shortNumber = exp.substring(0, exp.indexOf('.')).trim().toUpperCase(Locale.ENGLISH);
					}

					if (DatasetSpecialVarHelper.isContainCursVar(exp)) {
						if (!curs.contains(shortNumber)) {
							curs.add(shortNumber);
						}
					} else if (DatasetSpecialVarHelper.isContainCurVar(exp)) {
						if (!cur.contains(shortNumber)) {
							cur.add(shortNumber);
						}
					}
				}
			}
		}

		// 去除在$curs$里的重复维度
		curs.removeAll(cur);
		// 维度编码集合
		List<String> curShortNumberList = new ArrayList<>(cur);
		List<String> cursShortNumberList = new ArrayList<>(curs);

		// 去除重复模板变量
		List<Map<String, Object>> retVariableList = new ArrayList<>(32);
		// Variables from several datasets may repeat; the first map for each number is kept,
		// compared on the number's string form.
		for (Map<String, Object> variable : variableList) {
			Map<String, Object> findVar = retVariableList.stream().filter(
					x -> Objects.equals(x.get("number").toString(), variable.get("number")))
					.findAny().orElse(null);
			if (Objects.isNull(findVar)) {
				retVariableList.add(variable);
			}
		}
		DatasetVarAndDim datasetVarAndDim = new DatasetVarAndDim(retVariableList, curShortNumberList,
				cursShortNumberList);
		// Metadata datasets get number type 1 on the result.
		Boolean isMetaDataSet = DatasetUtil.isMetadataDataSet(datasetId);
		if(isMetaDataSet){
			datasetVarAndDim.setNumberType(1);
		}
		return datasetVarAndDim;
	}


	/**
	 * 扩展模块参数
	 * @param dataSetDto
	 * @return
	 */
	public static DatasetVarAndDim getExtendDataSetVarAndParam(DatasetDto dataSetDto) {
		// Passes the dto's data source id in the model id slot, with chapter 0 and errors
		// rethrown.
		Long dataSrcId = dataSetDto.getDataSrcId();
		Long datasetId = dataSetDto.getId();
		DatasetVarAndDim result = getExtendVarAndParam(dataSrcId,datasetId,0,true);
		return result;
	}

	/**
	 * 扩展模型变量及参数
	 * @param dmModeId
	 * @param datasetId
	 * @param chapterId
	 * @param isShowKDBizException
	 * @return
	 */
	public static DatasetVarAndDim getExtendVarAndParam(long dmModeId, long datasetId, long chapterId ,
														 boolean isShowKDBizException) {
		// Gathers variables as getVarAndDimVar does, but the dynamic dimensions come from the data
		// column: extend-source columns with param type 1 go to cur and those with type 2 to curs,
		// keyed by column number rather than by short number.
		List<Map<String, Object>> variableList = new ArrayList<Map<String, Object>>(32);
		Set<String> cur = Sets.newHashSetWithExpectedSize(2);
		Set<String> curs = Sets.newHashSetWithExpectedSize(2);
		try {
			DynamicObject dataset = DatasetDataReader.getDataSet(datasetId, false);
			if (dataset == null) {
				throw new KDBizException(String.format(
						ResManager.loadKDString("查询不到数据集“%s”。", "DataSetPreviewPlugin_1", "epm-far-business"),
						datasetId));
			}
			String type = dataset.getString("type");
			if ("2".equals(type)
					|| "1".equals(type)) {
				Map<String, Object> singleResult = getInitSingleValueData(datasetId, chapterId);
				variableList = (List<Map<String, Object>>) singleResult.get("variableList");
			} else if ("3".equals(type)) {
				Map<String, Object> multiResult = getInitMultiValueData(dmModeId, datasetId, chapterId, 0);
				variableList = (List<Map<String, Object>>) multiResult.get("variableList");
			}

			// The single-value row is read for every type; when it is absent only the variables
			// are returned.
			DynamicObject datasetSignle = DatasetDataReader.getSingleDS(datasetId,false);
			if(Objects.nonNull(datasetSignle)){
				String data = datasetSignle.getString("data");
				if(StringUtils.isNotEmpty(data)){
					DatasetDataVo datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {});
					List<DatasetPropertyVo> columnList = datasetDataVo.getColumns();
					for(DatasetPropertyVo datasetPropertyVo:columnList){
						String columnnumber = datasetPropertyVo.getNumber();
						String source	= datasetPropertyVo.getSource();
						if(StringUtils.isNotEmpty(source) && "extend".equals(source)){
							Integer paramType = datasetPropertyVo.getParamType();
							if(Objects.nonNull(paramType) && 1 == paramType){
								cur.add(columnnumber);
								continue;
							}
							if(Objects.nonNull(paramType) && 2 == paramType){
								curs.add(columnnumber);
							}
						}
					}
				}
			}
		} catch (KDBizException ex) {
			// When errors are hidden, whatever was gathered before the failure is kept rather than
			// cleared.
			if (isShowKDBizException) {
				throw ex;
			} else {
				// 此次保存出错，如果不是关键数据集，忽略即可
			}
		}
		// 去除在$curs$里的重复维度
		curs.removeAll(cur);

		// 去除重复模板变量
		List<Map<String, Object>> retVariableList = new ArrayList<>(32);
		for (Map<String, Object> variable : variableList) {
			Map<String, Object> findVar = retVariableList.stream().filter(
					x -> Objects.equals(x.get("number").toString(), variable.get("number")))
					.findAny().orElse(null);
			if (Objects.isNull(findVar)) {
				retVariableList.add(variable);
			}
		}
		// 维度编码集合
		List<String> curShortNumberList = new ArrayList<>(cur);
		List<String> cursShortNumberList = new ArrayList<>(curs);
		return new DatasetVarAndDim(retVariableList, curShortNumberList,
				cursShortNumberList);
	}

	/**
	 * Map form of getVarAndDimVar without ISC or metadata handling. Besides the variable list and
	 * the cur and curs lists it returns shortNumberList, which gets each cur short number the
	 * first time it is met, so it keeps encounter order and has no duplicates.
	 */
	public static Map<String, Object> getVarAndDimVars(long dmModeId, long datasetId, long chapterId , boolean isShowKDBizException) {
		List<Map<String, Object>> variableList = new ArrayList<Map<String, Object>>(32);
		List<String> expressionList = new ArrayList<String>(10);
		try {
			DynamicObject dataset = DatasetDataReader.getDataSet(datasetId, false);
			if (dataset == null) {
				throw new KDBizException(String.format(
						ResManager.loadKDString("查询不到数据集“%s”。", "DataSetPreviewPlugin_1", "epm-far-business"),
						datasetId));
			}
			String type = dataset.getString("type");
			if ("2".equals(type) || "1".equals(type)) {
				Map<String, Object> singleResult = getInitSingleValueData(datasetId, chapterId);
				variableList = (List<Map<String, Object>>) singleResult.get("variableList");
				expressionList = (List<String>) singleResult.get("expressionList");
			} else if ("3".equals(type)) {
				Map<String, Object> multiResult = getInitMultiValueData(dmModeId, datasetId, chapterId, 0);
				variableList = (List<Map<String, Object>>) multiResult.get("variableList");
				expressionList = (List<String>) multiResult.get("expressionList");
			}
		} catch (KDBizException ex) {
			if (isShowKDBizException) {
				throw ex;
			} else {
				// 此次保存出错，如果不是关键数据集，忽略即可
				variableList = new ArrayList<>(32);
				expressionList = new ArrayList<>(32);
			}
		}

		List<String> shortNumberList =  new ArrayList<>(2);
		Set<String> cur = Sets.newHashSetWithExpectedSize(2);
		Set<String> curs = Sets.newHashSetWithExpectedSize(2);
		String expression = String.join(",", expressionList);
		if (DatasetSpecialVarHelper.isContainCurVar(expression)) {
			String[] exps = expression.split(",");
			for (String exp : exps) {
				// $CUR$.member00,$CURS$.stru01
				// isDimContainKeyword 判断维度在不在这样的情况过滤，比如$CUR$.$ACCT$，维度也可以是动态变量
				if (isDimContainKeyword(exp)) {
					String shortNumber = exp.substring(0, exp.indexOf('.')).trim().toUpperCase(Locale.ENGLISH);
					if (DatasetSpecialVarHelper.isContainCursVar(exp)) {
						if (!curs.contains(shortNumber)) {
							curs.add(shortNumber);
						}
					} else if (DatasetSpecialVarHelper.isContainCurVar(exp)) {
						if (!cur.contains(shortNumber)) {
							cur.add(shortNumber);
							shortNumberList.add(shortNumber);
						}
					}
				}
			}
		}

		// 去除在$curs$里的重复维度
		curs.removeAll(cur);
		// 维度编码集合
		List<String> curShortNumberList = new ArrayList<>(cur);
		List<String> cursShortNumberList = new ArrayList<>(curs);

		// 去除重复模板变量
		List<Map<String, Object>> retVariableList = new ArrayList<>(32);
		for (Map<String, Object> variable : variableList) {
			Map<String, Object> findVar = retVariableList.stream().filter(
							x -> Objects.equals(x.get("number").toString(), variable.get("number")))
					.findAny().orElse(null);
			if (Objects.isNull(findVar)) {
				retVariableList.add(variable);
			}
		}
		Map<String, Object> ret = new LinkedHashMap<>(2);
		ret.put("variableList", retVariableList);
		ret.put("shortNumberList", shortNumberList);
		ret.put("curShortNumberList", curShortNumberList);
		ret.put("cursShortNumberList", cursShortNumberList);
		return ret;
	}

	/**
	 * Variables are substituted into the expression before the marker test, so a marker held in a
	 * variable default is found too; the expression list holds at most this one expression.
	 */
	private static Map<String, Object> getInitSingleValueData(long datasetId, Long chapterId) {
		// 取出对应的表达式数据
		List<String> expressionList = new ArrayList<>(32);
		List<Map<String, Object>> variableList = getDatasetVariableList(datasetId, chapterId);
		String expression = getExpression(datasetId, variableList);
		if (DatasetSpecialVarHelper.isContainCurVar(expression)) {
			expressionList.add(expression);
		}

		Map<String, Object> ret = new LinkedHashMap<>(2);
		ret.put("variableList", variableList);
		ret.put("expressionList", expressionList);
		return ret;
	}

	/**
	 * Gathers the variables and marker-bearing expressions of a multi-value dataset's formulas.
	 * Formula type 1 points at one single-value dataset; type 2 is formula text whose dataset
	 * codes are looked up for the chapter by getDatasetsByNumber. No formula rows, no dataset for
	 * the codes, or a code without a match raises KDBizException.
	 */
	private static Map<String, Object> getInitMultiValueData(long dmModeId, long datasetId, long chapterId,long dataSetFormulaId) {
		List<Map<String, Object>> variableList = new ArrayList<>(32);
		List<String> expressionList = new ArrayList<>(32);
		QFilter qFilter = new QFilter("dataset", "=", datasetId);
		DynamicObject[] multiValueEntrys = DatasetDataReader.getMultiDataSetValues(qFilter.toArray())
				.toArray(new DynamicObject[0]);
		if (multiValueEntrys == null || multiValueEntrys.length <= 0) {
			throw new KDBizException(ResManager.loadKDString("无可预览数据。", "DataSetPreviewPlugin_7", "epm-far-business"));
		}

		for (DynamicObject multiValueEntry : multiValueEntrys) {
			String formulaType = multiValueEntry.getString("formulatype");
			long formulaId = multiValueEntry.getLong("id");
			// A positive dataSetFormulaId restricts the work to that one formula row.
			if (dataSetFormulaId > 0 && dataSetFormulaId != formulaId) {
				continue;
			}
			if ("1".equals(formulaType)) {
				List<Map<String, Object>> varList = getDatasetVariableList(
						multiValueEntry.getLong("single.dataset.id"), chapterId);
				if (varList != null && !varList.isEmpty()) {
					variableList.addAll(varList);
				}
				String expression = getExpression(multiValueEntry.getLong("single.dataset.id"), varList);
				if (DatasetSpecialVarHelper.isContainCurVar(expression)) {
					expressionList.add(expression);
				}
			} else if ("2".equals(formulaType)) {
				// Example: text ds_a+ds_b*2 gives codes ds_a and ds_b; a formula without any valid
				// code is skipped.
				List<String> datasetNumberList = extractVariablesFrom(multiValueEntry.getString("formulatext"));
				if (datasetNumberList == null || datasetNumberList.isEmpty()) {
					continue;
				}
				DynamicObjectCollection dyns = getDatasetsByNumber(dmModeId, datasetNumberList, chapterId);
				if (dyns == null || dyns.size() == 0) {
					String msg = String.format(
							ResManager.loadKDString("无法识别数据集编码 “%s”。", "DataSetPreviewPlugin_9", "epm-far-business"), datasetNumberList);
					throw new KDBizException(msg);
				}
				// Repeated codes also make the sizes differ: a+a gives two codes but one row, yet
				// no error is raised because every code finds its row.
				if (dyns.size() != datasetNumberList.size()) {
					Set<String> queryNumbers = dyns.stream().map(dyn1 -> dyn1.getString("number")).collect(Collectors.toSet());
					for (String datasetNumber : datasetNumberList) {
						if (!kd.bos.dataentity.utils.StringUtils.isEmpty(datasetNumber) && queryNumbers.contains(datasetNumber)) {
							continue;
						}
						throw new KDBizException(
								String.format(ResManager.loadKDString("请检查数据集“%s”是否可用。", "DataSetPreviewPlugin_10", "epm-far-business"),
										datasetNumber));
					}
				}
				for (DynamicObject dyn : dyns) {
					List<Map<String, Object>> varList = getDatasetVariableList(
							dyn.getLong("id"), chapterId);
					if (varList != null && !varList.isEmpty()) {
						variableList.addAll(varList);
					}
					String expression = getExpression(dyn.getLong("id"), varList);
					if (DatasetSpecialVarHelper.isContainCurVar(expression)) {
						expressionList.add(expression);
					}
				}
			}
		}

		Map<String, Object> ret = new LinkedHashMap<>(2);
		ret.put("variableList", variableList);
		ret.put("expressionList", expressionList);
		return ret;
	}

	/**
	 * Loads the single-value row, which must exist, and returns its expression with the given
	 * variables substituted.
	 */
	private static String getExpression(long datasetId, List<Map<String, Object>> variableList) {
		DynamicObject entry = DatasetDataReader.getSingleDS(datasetId);
		String expression = entry.getString("expression");
		return variableResolveOf(expression, variableList);
	}

	/**
	 * True when any semicolon item of the member part after the dimension, tested in lower case,
	 * holds a current-member marker; the member part may be wrapped in braces. Text without a dot
	 * has no member part and gives false.
	 */
	private static boolean isDimContainKeyword(String expression) {
		if (expression == null) {
			return false;
		}

		if (expression.indexOf('.') < 0) {
			return false;
		}
		
		String[] dimstr = DatasetExpressionHelper.splitDimAndMemb(expression);
		
		String values = dimstr[1];
		String para = (values.startsWith("{") && values.endsWith("}")) ? values.substring(1, values.length() - 1) : values;
		Collection<String> members = Arrays.asList(para.split(";"));
		if (members.stream()
				.anyMatch(s -> DatasetSpecialVarHelper.isContainCurVar(s.toLowerCase()))) {
			return true;
		}
		return false;
	}

	/**
	 * Pulls dataset codes out of formula text: splits on runs of the operator characters in the
	 * pattern, trims each piece, and keeps those that pass checkDatasetNumberFormat. Empty pieces
	 * and plain numbers such as 2 fail that check and are dropped. Null gives an empty list.
	 */
	private static List<String> extractVariablesFrom(String expression) {
		if (expression == null) {
			return Collections.emptyList();
		}
		String[] arr = expression.split("[+-/<>=!=\\|\\*\\^()&]+");
		List<String> varList = new ArrayList<>(16);
		for (String s : arr) {
			try {
				s = s.trim();
				checkDatasetNumberFormat(s);
				varList.add(s);
			} catch (Exception e) {
				// 不是合法数据集编码的片段忽略
			}
		}
		return varList;
	}

	/**
	 * Dimension list without the member items.
	 */
	public List<Map<String, Object>> getDimList(Long datasetId) {
		return getDimList(datasetId,false);
	}

	/**
	 * 返回格式如[{number:""，name:"",type:""}] <br/>
	 *
	 * @param datasetId
	 * @return List<Map < String, String>>
	 */
	public List<Map<String, Object>> getDimList(Long datasetId,boolean needGroupMember) {
		// Data types that mark an extends field as a measure rather than text.
		Set<String> caltype = Sets.newHashSet(DataTypeEnum.DEFAULT.getOIndex(), DataTypeEnum.CURRENCY.getOIndex(),
				DataTypeEnum.UNCURRENCY.getOIndex(), DataTypeEnum.PROPORTION.getOIndex());
		List<Map<String, Object>> result = new ArrayList<>(8);
		if (datasetId == null) {
			return Collections.emptyList();
		}
		DynamicObject dataset = DatasetDataReader.getDataSet(datasetId, false);
		if (dataset == null) {
			return Collections.emptyList();
		}
		dataset.getString("discmodel.modelsourcetype");
		DynamicObject dyn = DatasetDataReader.getSingleDS(datasetId);
		String datasrctype = dyn.getString("datasrctype");
		Long modelId = dyn.getLong("datasrcid");

		StringBuilder basesb = new StringBuilder();
		StringBuilder extsb = new StringBuilder();
		// p1 is tested as an id, p2 is compared with the dimension entity name, and each p3 value
		// is read as number;name;id for its short number.
		Tuple<Long, String, Map<String, String>> data = fidmDimService.getShortNumbers(datasrctype, modelId, null, "1",
				dyn.getString("ebdataset"),null);
		// Type code prefix: L when p1 is a valid id, else R; then B for the epm_dimension entity,
		// else C. Dimension rows add D, giving for example LBD, while extends fields use L or R
		// plus E and then M or T, for example LEM.
		if (LongUtil.isvalidLong(data.p1)) {
			basesb.append("L");
			extsb.append("L");
		} else {
			basesb.append("R");
			extsb.append("R");
		}
		if ("epm_dimension".equals(data.p2)) {
			basesb.append("B");
		} else {
			basesb.append("C");
		}

		String groupBy = dyn.getString("groupby");
		String value = dyn.getString("value");
		String expression = dyn.getString("expression");
		String propertyData = dyn.getString("data");
		List<DatasetPropertyVo> list = null;
		Set<String> hideColumns = null;
		// The data column may list extra property columns and hidden columns; both stay null when
		// it is blank.
		if(kd.bos.dataentity.utils.StringUtils.isNotBlank(propertyData)){
            DatasetDataVo vo = JSON.parseObject(propertyData, new TypeReference<DatasetDataVo>() {});
			list =  vo.getColumns();
			hideColumns = vo.getHideColumns();
		}
		Map<String,String> dimMap = Maps.newHashMapWithExpectedSize(16);
		// Dimensions are read from the expression after variable substitution. Only those in
		// group-by, or every known short number when group-by is empty, are listed, and hidden
		// ones are skipped. dimMap keeps each listed dimension's name for the property rows below.
		if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(expression)) {
			//变量替换
			expression = variableResolveOf(expression, datasetId);
			List<String> dims = DatasetUtil.split(expression);
			Set<String> dimset = kd.bos.dataentity.utils.StringUtils.isNotEmpty(groupBy) ? Sets.newHashSet(DatasetUtil.split(groupBy))
					: data.p3.keySet();
			for (String dimExpr : dims) {
				// 返回0为维度编码，1为相关值，没有则为空
				String[] dimAndMemb = DatasetExpressionHelper.splitDimAndMemb(dimExpr);
				String key = dimAndMemb[0];
				if (dimset.contains(key)) {
					String info = data.p3.get(key);
					if (Objects.nonNull(info)) {
						String[] ds = info.split(";");
						if (CollectionUtils.isNotEmpty(hideColumns) &&  hideColumns.contains(ds[0])) {
							continue;
						}
						Map<String, Object> one = new LinkedHashMap<>(4);
						one.put("number", ds[0]);
						one.put("id",ds[2]);
						one.put("name", ds[1]);
						one.put("type", basesb + "D");
						//是否需要将维度成员带出前端
						if(needGroupMember){
							// needGroupMember adds the raw member items from the expression, so
							// {M1;M2} becomes [M1, M2].
							one.put("member",getMembers(dimAndMemb[1]));
						}
						dimMap.put(ds[0],ds[1]);
						result.add(one);
					}
				}
			}
		}

		//底表数据自定义处理
		if (list != null && list.size() > 0) {
			// Measure columns are left out. A fixed column is numbered source-number and any other
			// property source-Property-number, so source ACC and number code give ACC-code or
			// ACC-Property-code; each is skipped when that combined number is hidden.
			for (DatasetPropertyVo propertyVo : list) {
				if (Objects.equals(ColumnTypeEnum.MEASURE.getCode(), propertyVo.getType())) {
					continue;
				} else {
					Map<String, Object> property = new LinkedHashMap<>(4);
					property.put("type", basesb + "D");
					//判断是否属性字段，维度+属性字段，合并成一个字段
					if (Objects.equals(ColumnTypeEnum.FIXED_COLUMN.getCode(), propertyVo.getType())) {
						property.put("number", propertyVo.getSource() + "-" + propertyVo.getNumber());
						property.put("name", dimMap.get(propertyVo.getSource()) + "-" + propertyVo.getName());
					} else {
						property.put("number", propertyVo.getSource() + "-Property-" + propertyVo.getNumber());
						property.put("name", String.format(ResManager.loadKDString("%1$s-%2$s", "DatasetServiceHelper_1",
								"epm-far-business"), dimMap.get(propertyVo.getSource()), propertyVo.getName()));
					}
					if(CollectionUtils.isNotEmpty(hideColumns) && hideColumns.contains(property.get("number").toString())){
						continue;
					}
					result.add(property);
				}
			}
		}

		// With an extends model, fields named in the value list are added. A field whose value is
		// name;type counts as a measure (M) when its type is in caltype, otherwise as text (T);
		// text fields are dropped when group-by is set. Hidden fields and values without a
		// semicolon are skipped. Without an extends model a single FMONEY measure row is added
		// instead.
		if (LongUtil.isvalidLong(dyn.getLong("extendsmodelid"))) {
			extsb.append("E");
			List<String> vals = DatasetUtil.split(value);
			Map<String, String> extdata = fidmDimService.getExtendsFields(datasrctype, modelId,
					dyn.getLong("extendsmodelid"), "1");
			for (Map.Entry<String, String> extField : extdata.entrySet()) {
				if (vals.contains(extField.getKey())) {
					Map<String, Object> one = new LinkedHashMap<>(4);
					if (extField.getValue().contains(";") && (!CollectionUtils.isNotEmpty(hideColumns) || !hideColumns.contains(extField.getKey()))) {
						String[] fields = extField.getValue().split(";");
						one.put("number", extField.getKey());
						one.put("name", fields[0]);
						if (caltype.contains(fields[1])) {
							one.put("type", extsb + "M");
							result.add(one);
						} else if (kd.bos.dataentity.utils.StringUtils.isNotBlank(groupBy)) {
							continue;
						} else {
							one.put("type", extsb + "T");
							result.add(one);
						}
					}
				}
			}
		} else {
			Map<String, Object> one = new LinkedHashMap<>(4);
			one.put("number", "FMONEY");
			one.put("name", ResManager.loadKDString("度量值", "DatasetSingleNewPlugin_41", "epm-far-business"));
			one.put("id", "");
			one.put("type", FidmDataTypeEnum.DM.getType());
			result.add(one);
		}
		return result;
	}

	/**
	 * 返回数据集中动态维度以及成员值
	 * [{number:""，name:"",type:""}]中的member放在number:""中
	 * @param datasetId
	 * @return List<Map < String, String>>
	 */
	public List<Map<String, Object>> getDimListWithMemberName(Long datasetId,boolean needGroupMember,long datasetSrcModelId) {
		// Variant of getDimList for dynamic members. EB source models give an empty list, items
		// without a dot are skipped, each dimension number gets one entry, and with
		// needGroupMember the entry carries a map from member number to member name looked up in
		// datasetSrcModelId.
		Set<String> caltype = Sets.newHashSet(DataTypeEnum.DEFAULT.getOIndex(), DataTypeEnum.CURRENCY.getOIndex(),
				DataTypeEnum.UNCURRENCY.getOIndex(), DataTypeEnum.PROPORTION.getOIndex());
		List<Map<String, Object>> result = new ArrayList<>(8);
		if (datasetId == null) {
			return Collections.emptyList();
		}
		DynamicObject dataset = DatasetDataReader.getDataSet(datasetId, false);
		if (dataset == null) {
			return Collections.emptyList();
		}
		DynamicObject dyn = DatasetDataReader.getSingleDS(datasetId);
		String datasrctype = dyn.getString("datasrctype");
		Long modelId = dyn.getLong("datasrcid");

		DisModelTypeEnum modelType = DisModelTypeEnum.getModelType(datasrctype, modelId);

		if (modelType == DisModelTypeEnum.EB) {
			return new ArrayList<>();
		}

		StringBuilder basesb = new StringBuilder();
		StringBuilder extsb = new StringBuilder();
		Tuple<Long, String, Map<String, String>> data = fidmDimService.getShortNumbers(datasrctype, modelId, null, "1",
				dyn.getString("ebdataset"),null);
		if (LongUtil.isvalidLong(data.p1)) {
			basesb.append("L");
			extsb.append("L");
		} else {
			basesb.append("R");
			extsb.append("R");
		}
		if ("epm_dimension".equals(data.p2)) {
			basesb.append("B");
		} else {
			basesb.append("C");
		}
		String groupBy = dyn.getString("groupby");
		String value = dyn.getString("value");
		String expression = dyn.getString("expression");
		if(kd.bos.dataentity.utils.StringUtils.isNotEmpty(expression)) {
			//变量替换
			expression = variableResolveOf(expression, datasetId);
			List<String> dims = DatasetUtil.split(expression);
			Set<String> dimset = kd.bos.dataentity.utils.StringUtils.isNotEmpty(groupBy) ? Sets.newHashSet(DatasetUtil.split(groupBy))
					: data.p3.keySet();
			//key是维度编码，value 是Map<String, Object>
			Map<String, Map<String, Object>> dimNumberToMap = Maps.newHashMapWithExpectedSize(dims.size());
			for (String dimExpr : dims) {
				// 返回0为维度编码，1为相关值，没有则为空
				if (!dimExpr.contains(".")) {
					continue;
				}
				String[] dimAndMemb = DatasetExpressionHelper.splitDimAndMemb(dimExpr);
				String key = dimAndMemb[0];
				if (dimset.contains(key)) {
					Map<String, Object> one = new LinkedHashMap<>(4);
					String info = data.p3.get(key);
					if (Objects.isNull(info)) {
						continue;
					}
					String[] ds = info.split(";");
					String dimNumber = ds[0];
					// The first item for a dimension creates its entry, which joins the result
					// only when needGroupMember is set and at least one named member is found, so
					// without needGroupMember no dimension rows are returned. A later item for the
					// same dimension puts its own non-empty member map on that entry.
					if (Objects.isNull(dimNumberToMap.get(dimNumber))) {
						dimNumberToMap.put(dimNumber, one);
						one.put("number", ds[0]);
						one.put("id", ds[2]);
						one.put("name", ds[1]);
						one.put("type", new StringBuffer().append(basesb).append("D").toString());
						// 是否需要将维度成员带出前端
						if (needGroupMember) {
							Map<String, String> mapNumberToName = getMembersNumToName(dimAndMemb[1],
									datasetSrcModelId, ds[0]);
							if (!mapNumberToName.isEmpty()) {
								one.put("member", mapNumberToName);
								result.add(one);
							}
						}
					} else {
						one = dimNumberToMap.get(dimNumber);
						//合并从表达式获取的成员
						Map<String, String> mapNumberToName = getMembersNumToName(dimAndMemb[1], datasetSrcModelId,
								dimNumber);
						if(!mapNumberToName.isEmpty()) {
							one.put("member", mapNumberToName);
						}
					}
				}
			}
		}

		// Same extends field rules as getDimList, except that text fields are kept even with
		// group-by and hidden columns are not consulted.
		if (LongUtil.isvalidLong(dyn.getLong("extendsmodelid"))) {
			extsb.append("E");
			List<String> vals = DatasetUtil.split(value);
			Map<String, String> extdata = fidmDimService.getExtendsFields(datasrctype, modelId,
					dyn.getLong("extendsmodelid"), "1");
			for (Map.Entry<String, String> extField : extdata.entrySet()) {
				if (vals.contains(extField.getKey())) {
					Map<String, Object> one = new LinkedHashMap<>(4);
					if (extField.getValue().contains(";")) {
						String[] fields = extField.getValue().split(";");
						one.put("number", extField.getKey());
						one.put("name", fields[0]);
						if (caltype.contains(fields[1])) {
							one.put("type", new StringBuilder().append(extsb).append("M").toString());
						} else {
							one.put("type", new StringBuilder().append(extsb).append("T").toString());
						}
						result.add(one);
					}
				}
			}
		} else {
			Map<String, Object> one = new LinkedHashMap<>(4);
			one.put("number", "FMONEY");
			one.put("name", ResManager.loadKDString("度量值", "DatasetSingleNewPlugin_41", "epm-far-business"));
			one.put("id", "");
			one.put("type", FidmDataTypeEnum.DM.getType());
			result.add(one);
		}
		return result;
	}

	/**
	 *
	 * @param memberStr
	 *            memberStr value
	 * @return members
	 */
	private static Map<String,String> getMembersNumToName(String memberStr,long datasetSrcModelId, String dimNumber) {
		// Empty input gives an empty map, and items holding a special variable are left out. Each
		// other item is looked up in dimension dimNumber. If the lookup throws, a member that is
		// not found included, and the item has a dot, the part before the last dot is looked up
		// instead and used as the key, so M01.x becomes M01; an item without a dot raises
		// KDBizException.
		if (kd.bos.dataentity.utils.StringUtils.isEmpty(memberStr)) {
			return Collections.emptyMap();
		}
		ModelStrategyEx modelStrategyEx = new ModelStrategyEx(datasetSrcModelId);
		if (memberStr.startsWith("{") && memberStr.endsWith("}")) {
			memberStr = memberStr.substring(1,memberStr.length() - 1);
		}
		String[] realDimValArr = memberStr.split(";");
		Map<String, String> members = Maps.newLinkedHashMapWithExpectedSize(realDimValArr.length);
		for (String member : realDimValArr) {
			if (!DatasetSpecialVarHelper.isContain(member)) {
				DimMemberInfo memberInfo = null;
				try{
					 memberInfo = modelStrategyEx.getDimMember().findMemberByNumber(dimNumber,member);
					 members.put(member,memberInfo.getName());
				}
				catch (Exception e){
					if(!member.contains(".")){
						throw new KDBizException(e.getMessage());
					}
					//获取编码前部分[数据表达式由维度编码.成员编码组成]
					int i = member.lastIndexOf('.');
					String dimMemberNum = member.substring(0,i);
					memberInfo = modelStrategyEx.getDimMember().findMemberByNumber(dimNumber,dimMemberNum);
					members.put(dimMemberNum,memberInfo.getName());

				}
			}
		}
		return members;
	}

	// 数据集相关
	public static List<DataSetCatalog> getDataSetCatalogs(long modelId) {
		// Catalogs of a model that the user may read or write, mapped to DataSetCatalog with
		// parent, long number, level, leaf flag and sequence.
		List<QFilter> qFilters = new ArrayList<>(2);
		qFilters.add(new QFilter("model", "=", modelId));
		qFilters.add(PermissionHelper.getReadAndWritePermFilter(modelId, "far_datasetcategory"));
		DynamicObjectCollection dyCatalogs = QueryServiceHelper.query("far_datasetcategory",
				"id,number,name,parent,longnumber,level,isleaf,sequence,permclass,description",
				qFilters.toArray(new QFilter[0]));
		List<DataSetCatalog> catalogs = new ArrayList<>(dyCatalogs.size());
		for (DynamicObject dyCatalog : dyCatalogs) {
			DataSetCatalog catalog = new DataSetCatalog();
			catalog.setId(dyCatalog.getLong("id"));
			catalog.setNumber(dyCatalog.getString("number"));
			catalog.setName(dyCatalog.getString("name"));
			catalog.setParentId(dyCatalog.getLong("parent"));
			catalog.setLongNumber(dyCatalog.getString("longnumber"));
			catalog.setLevel(dyCatalog.getInt("level"));
			catalog.setIsLeaf(dyCatalog.getBoolean("isleaf"));
			catalog.setSeq(dyCatalog.getInt("sequence"));
			catalog.setPermClassId(dyCatalog.getLong("permclass"));
			catalog.setDescription(dyCatalog.getString("description"));
			catalogs.add(catalog);
		}
		return catalogs;
	}

	/**
	 * 获取数据集
	 * 
	 * @param modelId
	 * @param chapterId
	 * @param name
	 * @param types
	 * @param statuses
	 * @param catalogId
	 * @param hasAllChildren
	 * @return 数据集模型
	 */
	public static List<DataSet> getDataSets(long modelId, long chapterId, String name, List<DataSetTypeEnum> types,
			List<String> statuses, List<String> dataSrcTypes,List<String> numbers, long catalogId, boolean hasAllChildren) {
		// Each filter narrows the query: read/write permission, model, exact chapter id, a name
		// containing the text, listed codes, types and statuses. An empty type or status list
		// returns an empty result at once, while null means no filter.
		List<QFilter> qFilters = new ArrayList<>(7);
		qFilters.add(PermissionHelper.getReadAndWritePermFilter(modelId, "fidm_dataset"));
		qFilters.add(new QFilter("discmodel", "=", modelId));
		qFilters.add(new QFilter("chapterid", "=", chapterId));
		if (kd.bos.dataentity.utils.StringUtils.isNotBlank(name)) {
			qFilters.add(new QFilter("name", "like", "%" + name + "%"));
		}
		if (null != numbers) {
			qFilters.add(new QFilter("number", "in", numbers));
		}
		if (types != null) {
			qFilters.add(new QFilter("type", "in", types.stream().map(DataSetTypeEnum::getType).collect(Collectors.toList())));
			if (types.isEmpty()) {
				return new ArrayList<>(0);
			}
		}
		if (statuses != null) {
			qFilters.add(new QFilter("status", "in", statuses));
			if (statuses.isEmpty()) {
				return new ArrayList<>(0);
			}
		}

		// Catalog filter: the chosen catalog, plus category 0 when the chosen catalog is numbered
		// root. With hasAllChildren it also takes every catalog whose long number starts with the
		// chosen one plus a dot, so 01 takes in 01.02 and 01.02.03 but not 011.
		if (catalogId > 0) {
			List<Long> catalogIds = new ArrayList<>(6);
			catalogIds.add(catalogId);
			List<DataSetCatalog> catalogs = getDataSetCatalogs(modelId);
			boolean isRoot = catalogs.stream().anyMatch(c -> c.getId() == catalogId && "root".equals(c.getNumber()));
			if (isRoot) {
				catalogIds.add(0L);
			}
			if (hasAllChildren) {
				String longNumber = catalogs.stream().filter(c -> c.getId() == catalogId)
						.map(DataSetCatalog::getLongNumber).findAny().orElse("");
				if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(longNumber)) {
					for (DataSetCatalog catalog : catalogs) {
						if (catalog.getLongNumber().startsWith(longNumber + ".")) {
							catalogIds.add(catalog.getId());
						}
					}
				}
			}
			qFilters.add(new QFilter("category", "in", catalogIds));
		}

		DynamicObjectCollection dataSetDatas = QueryServiceHelper.query("fidm_dataset",
				"id,number,name,chapterid,type,status,scope,creator.name,createtime,modifier.name,modifytime,category",
				qFilters.toArray(new QFilter[0]));
		return getDataSetModels(modelId, dataSetDatas.toArray(new DynamicObject[0]), chapterId, dataSrcTypes);
	}

	/**
	 * One dataset by id, or null when it is absent or not readable; no source type filter and no
	 * chapter parameters are applied.
	 */
	public static DataSet getDataSet(long modelId, long dataSetId) {
		List<QFilter> qFilters = new ArrayList<>(7);
		qFilters.add(PermissionHelper.getReadAndWritePermFilter(modelId, "fidm_dataset"));
		qFilters.add(new QFilter("discmodel", "=", modelId));
		qFilters.add(new QFilter("id", "=", dataSetId));
		DynamicObjectCollection dataSetDatas = QueryServiceHelper.query("fidm_dataset",
				"id,number,name,chapterid,type,status,scope,creator.name,createtime,modifier.name,modifytime,category",
				qFilters.toArray(new QFilter[0]));
		List<DataSet> dataSets = getDataSetModels(modelId, dataSetDatas.toArray(new DynamicObject[0]), 0L, null);
		return dataSets.isEmpty() ? null : dataSets.get(0);
	}

	/**
	 * Several datasets by id, filtered by read/write permission, with no source type filter.
	 */
	public static List<DataSet> getDataSets(long modelId, List<Long> dataSetIds) {
		List<QFilter> qFilters = new ArrayList<>(7);
		qFilters.add(PermissionHelper.getReadAndWritePermFilter(modelId, "fidm_dataset"));
		qFilters.add(new QFilter("discmodel", "=", modelId));
		qFilters.add(new QFilter("id", "in", dataSetIds));
		DynamicObjectCollection dataSetDatas = QueryServiceHelper.query("fidm_dataset",
				"id,number,name,chapterid,type,status,scope,creator.name,createtime,modifier.name,modifytime,category",
				qFilters.toArray(new QFilter[0]));
		return getDataSetModels(modelId, dataSetDatas.toArray(new DynamicObject[0]), 0L, null);
	}

	/**
	 * Maps header rows to DataSet models and adds source fields from the single-value rows, found
	 * for each dataset by a linear search over one batch query. A non-type-3 dataset whose source
	 * type is not in dataSrcTypes is dropped; a null filter keeps all, and a dataset without a
	 * single-value row is kept. With a positive chapter id each model also carries a data source
	 * node as JSON with dates formatted yyyy-MM-dd HH:mm:ss.
	 */
	private static List<DataSet> getDataSetModels(long modelId, DynamicObject[] dys, long chapterId, List<String> dataSrcTypes) {
		List<DataSet> dataSets = new ArrayList<>(dys.length);
		List<Long> ids = Arrays.stream(dys).map(d -> d.getLong("id")).collect(Collectors.toList());
		DynamicObjectCollection dyTypes = QueryServiceHelper.query("fidm_dataset_single",
				"dataset,datasrctype,datasrcid,ebdataset",
				new QFilter("dataset", "in", ids).toArray());
		for (DynamicObject dy : dys) {
			DataSet dataSet = new DataSet();
			dataSet.setId(dy.getLong("id"));
			dataSet.setNumber(dy.getString("number"));
			dataSet.setName(dy.getString("name"));
			dataSet.setChapterId(dy.getLong("chapterid"));
			dataSet.setType(dy.getString("type"));
			dataSet.setStatus(dy.getBoolean("status"));
			dataSet.setScope(dy.getString("scope"));
			dataSet.setCatalogId(dy.getLong("category"));
			dataSet.setCreator(dy.getString("creator.name"));
			dataSet.setCreateTime(dy.getDate("createtime"));
			dataSet.setModifier(dy.getString("modifier.name"));
			dataSet.setModifyTime(dy.getDate("modifytime"));

			DynamicObject dyType = dyTypes.stream().filter(d -> d.getLong("dataset") == dataSet.getId()).findFirst()
					.orElse(null);
			if (dyType != null) {
				dataSet.setDataSrcId(dyType.getLong("datasrcid"));
				dataSet.setEbDataSetNumber(dyType.getString("ebdataset"));
				String type = dyType.getString("datasrctype").trim();
				if (!("3".equals(dataSet.getType()))
						&& dataSrcTypes != null && !dataSrcTypes.contains(type)) {
					continue;
				}
				DataSrcTypeEnum typeEnum = DataSrcTypeEnum.getByType(type);
				if (typeEnum != null) {
					dataSet.setDataSrcType(typeEnum.getType());
					dataSet.setDataSrcTypeName(typeEnum.getName());
				}
			}
			if (chapterId > 0) {
				JSONObject json = DisclosureDesignHelper.createDataSouceNode(modelId, chapterId, dataSet.getId());
				dataSet.setParams(JSON.toJSONStringWithDateFormat(json, "yyyy-MM-dd HH:mm:ss", new SerializerFeature[0]));
			}
			dataSets.add(dataSet);
		}
		return dataSets;
	}

	/**
	 * Enables or disables datasets all or nothing. If any id is not found, or any dataset lacks
	 * write permission for a user who is not model admin, nothing is saved and an unsuccessful
	 * result with a message is returned. Otherwise status becomes 1 or 0, modifier and time are
	 * set, and the saved models are returned.
	 */
	public static ResultInfo setDataSetStatus(long modelId, List<Long> dataSetIds, boolean enable) {
		DynamicObject[] dys = BusinessDataServiceHelper.load(dataSetIds.toArray(),
				EntityMetadataCache.getDataEntityType("fidm_dataset"));
		List<Long> ids = Arrays.stream(dys).map(x -> x.getLong("id")).collect(Collectors.toList());

		ResultInfo output = new ResultInfo();
		output.setSuccess(false);
		output.setData(new ArrayList<>(0));

		// ids counts only the rows actually loaded, so a shorter list means some requested
		// datasets are gone.
		if (ids.isEmpty() || ids.size() < dataSetIds.size()) {
			output.setData(getDataSetModels(modelId, dys, 0L, null));
			output.setMessage(ResManager.loadKDString("数据集已不存在。", "DatasetServiceHelper_6", "epm-far-business"));
			return output;
		}

		long userId = RequestContext.get().getCurrUserId();
		String userName = RequestContext.get().getUserName();
		Date now = TimeServiceHelper.now();
		boolean isModelManager = MemberPermHelper.isDiscModelAdmin(modelId, ApplicationTypeEnum.FIDM.getAppnum());

		List<String> errorMsgs = new ArrayList<>(ids.size());
		// 获取数据权限
		List<Long> hasWriteIds = new ArrayList<>(6);
		// Model admins skip the per-dataset check; other users need each id to appear in the write
		// permission list.
		if (!isModelManager) {
			hasWriteIds = PermissionHelper.getWritePermData(modelId, "fidm_dataset");
		}
		for (DynamicObject dy : dys) {
			if (!isModelManager && !hasWriteIds.contains(dy.getLong("id"))) {
				errorMsgs.add(String.format(
						ResManager.loadKDString("您没有数据集“%1$s”的写权限。", "DatasetServiceHelper_7", "epm-far-business"),
						dy.getString("name")));
				continue;
			}
			dy.set("status", enable ? "1" : "0");
			dy.set("modifier", userId);
			dy.set("modifytime", now);
		}

		// The in-memory changes made above are not saved once any message has been collected.
		if (!errorMsgs.isEmpty()) {
			output.setMessage(String.join("", errorMsgs));
			return output;
		}

		SaveServiceHelper.save(dys);
		List<DataSet> dataSets = getDataSetModels(modelId, dys, 0L, null);
		// Each model's modifier is set to the current user's name, matching the modifier just
		// written.
		for (DataSet ds : dataSets) {
			ds.setModifier(userName);
		}
		output.setData(dataSets);
		output.setSuccess(true);
		return output;
	}

	/**
	 * 获取是否可以删除
	 * 
	 * @param modelId
	 * @param dataSet
	 * @return
	 */
	public static String checkDelete(long modelId, DynamicObject dataSet) {
		// 已删除、不存在
		if (dataSet == null) {
			return ResManager.loadKDString("数据集已不存在。", "DatasetServiceHelper_6", "epm-far-business");
		}
		// 无权限
		long dataSetId = dataSet.getLong("id");
		// Returns an empty string when the dataset may be deleted, otherwise the first reason
		// found, in this order: not found, no write permission, enabled, used by a multi-value
		// dataset, used by a module in an existing module catalog, module outside every chapter,
		// chapter in a FIDM template or FAR design, chapter in a chapter group, chapter in a
		// report.
		String dataSetName = dataSet.getString("name");
		boolean status = dataSet.getBoolean("status");
		if (!PermissionHelper.hasWritePerm(modelId, "fidm_dataset", dataSetId)) {
			return String.format(
					ResManager.loadKDString("您没有数据集“%1$s”的写权限。", "FidmDataSetAction_13", "epm-far-business"), dataSetName);
		}
		// 已启用
		if (status) {
			return String.format(
					ResManager.loadKDString("已启用的数据集不可删除。", "DatasetServiceHelper_8", "epm-far-business"),
					dataSetName);
		}
		// 被多值引用
		DynamicObject multiDataSet = QueryServiceHelper.queryOne("fidm_dataset_multivalue", "id,dataset.name",
				new QFilter("single.dataset", "=", dataSetId).toArray());
		if (multiDataSet != null) {
			return String.format(
					ResManager.loadKDString("数据集“%1$s”被多值数据集“%2$s”引用，无法删除。", "DatasetServiceHelper_9", "epm-far-business"),
					dataSetName, multiDataSet.getString("dataset.name"));
		}
		// 被组件/报告引用
		DynamicObject module = QueryServiceHelper.queryOne("fidm_modulerepository",
				"id,number,name,catalog.id", new QFilter[] { new QFilter("datasetid", "=", dataSetId) });
		// A dataset that no module uses can be deleted.
		if (module == null) {
			return StringUtils.getEmpty();
		}
		long moduleCatalogId = module.getLong("catalog.id");
		if (moduleCatalogId > 0
				&& QueryServiceHelper.exists("fidm_modulecatalog", moduleCatalogId)) {
			return String.format(
					ResManager.loadKDString("数据集“%1$s”被组件库引用，无法删除。", "DatasetServiceHelper_10", "epm-far-business"),
					dataSetName);
		}
		long moduleId = module.getLong("id");
		DynamicObject chapter = QueryServiceHelper.queryOne("fidm_chapter",
			"id,name,number,entryentity,template.id,template.name,template.templatecatalog.catalogtype,group.id", new QFilter[] { new QFilter("entryentity.module", "=", moduleId) });
		// A module that sits in no chapter still blocks deletion, with the generic referenced
		// message.
		if (chapter == null || chapter.getLong("id") <= 0) {
			return ResManager.loadKDString("该数据集已被引用，无法删除。", "DatasetServiceHelper_11",
					"epm-far-business");
		}
		if (chapter.getLong("template.id") > 0) {
			String catalogtype = chapter.getString("template.templatecatalog.catalogtype");
			if (AppCatalogTypeEnum.FIDM_CATALOG.getType().equals(catalogtype)) {
				return String.format(
						ResManager.loadKDString("数据集“%1$s”被报告模板“%2$s”引用，无法删除。", "DatasetServiceHelper_12", "epm-far-business"),
						dataSetName, chapter.getString("template.name"));
			} else if (AppCatalogTypeEnum.FAR_CATALOG.getType().equals(catalogtype)) {
				return String.format(
						ResManager.loadKDString("数据集“%1$s”被分析设计“%2$s”引用，无法删除。", "DatasetServiceHelper_13", "epm-far-business"),
						dataSetName, chapter.getString("template.name"));
			}
		}
		if (chapter.getLong("group.id") > 0) {
			return String.format(ResManager.loadKDString("数据集“%1$s”被章节库“%2$s”引用，无法删除。", "DatasetServiceHelper_14", "epm-far-business"),
					dataSetName, chapter.getString("name"));
		}
		DynamicObject report = QueryServiceHelper.queryOne("fidm_report",
				"id,name,entryentity,entryentity.chapter", new QFilter[] { new QFilter("entryentity.chapter", "=", chapter.getLong("id")) });
		if (report != null) {
			return String.format(ResManager.loadKDString("数据集“%1$s”被我的报告“%2$s”引用，无法删除。", "DatasetServiceHelper_15", "epm-far-business"),
					dataSetName, report.getString("name"));
		}
		return StringUtils.getEmpty();
	}

	/**
	 * 获取数据集多值属性
	 * 
	 * @param modelId
	 * @param dataSetId
	 * @return
	 */
	public static List<DataSetMultiValue> getDataSetMultiValue(long modelId, long dataSetId) {
		// Lists the formula rows of a multi-value dataset; the desq column fills the model's dseq.
		QFilter qFilter = new QFilter("dataset", "=", dataSetId);
		DynamicObjectCollection multiValues = QueryServiceHelper.query("fidm_dataset_multivalue", "id,number,name,formulatype,formulatext,single.id,desq",
				qFilter.toArray());
		List<DataSetMultiValue> values = new ArrayList<>(multiValues.size());
		for (DynamicObject multi : multiValues) {
			DataSetMultiValue value = new DataSetMultiValue();
			value.setId(multi.getLong("id"));
			value.setNumber(multi.getString("number"));
			value.setName(multi.getString("name"));
			value.setFormulaType(multi.getString("formulatype"));
			value.setFormulaText(multi.getString("formulatext"));
			value.setDataSetSingleId(multi.getLong("single.id"));
			value.setDseq(multi.getInt("desq"));
			values.add(value);
		}
		return values;
	}
	/**
	 * 从JSON中获取数据集ID{"dataset": {"id": "数据集ID"}}
	 * @param itemObject
	 * @return
	 */
	public static long getDatasetId(JSONObject itemObject) {
		// Reads dataset.id from an item JSON, or 0 when the item has no dataset object.
		long dataSetId = 0;
		JSONObject dataset = itemObject.getJSONObject("dataset");
		if(Objects.nonNull(dataset)){
			dataSetId     = itemObject.getJSONObject("dataset").getLong("id");
		}
		return dataSetId;
	}

	/**
	 * 根据dataSetId和discModel获取 单值 数据集 的 数据源 表单id（可取DataSrcTypeEnum的formid字段）
	 * @param datasetId
	 * @param discModelId
	 * @return 数据源类型；不支持时为"NotSupportedSourceType"
	 */
	public static String getDataSourceTypeOfSingleDS(long datasetId,long discModelId){
		// Loads the model, then delegates to the DynamicObject overload.
		DynamicObject discModel = DatasetDataReader.getModel(discModelId);
		return getDataSourceTypeOfSingleDS(datasetId, discModel);
	}

	/**
	 * 获取数据集原始类型数据源（仅针对 单值 数据集）
	 *
	 * @param datasetId
	 * @param discModel
	 * @return
	 */
	public static String getDataSourceTypeOfSingleDS(long datasetId, DynamicObject discModel){
		// A current-model source returns the entity type name of the model's model reference; any
		// other known source returns its enum form id, and an unknown one the
		// NotSupportedSourceType marker. The single-value row must exist.
		DynamicObject singleDS = DatasetDataReader.getSingleDS(datasetId);
		String dataSrcType = singleDS.getString("datasrctype");
		if(DataSrcTypeEnum.CURRENT_MODEL.getType().equals(dataSrcType)){
			//表单类型
			DynamicObject sourceModel = discModel.getDynamicObject("model");
			return sourceModel.getDataEntityType().getName();
		}else{
			DataSrcTypeEnum typeEnum = DataSrcTypeEnum.getByType(dataSrcType);
			if (Objects.nonNull(typeEnum)) {
				return typeEnum.getFormId();
			}
		}
		return "NotSupportedSourceType";  //其他类型暂不支持
	}

	/**
	 * 根据数据集id获取数据源id
	 * @param datasetId
	 * @return
	 */
	public static long getDataSrcIdByDatasetOfSingleDS(long datasetId) {
		// Data source id from the single-value row, which must exist.
		DynamicObject singleDS = DatasetDataReader.getSingleDS(datasetId);
		return singleDS.getLong("datasrcid");
	}

	/**
	 * 获取数据集当前样式
	 * @param datasetId 数据集ID
	 * @return
	 */
	public static DatasetStyleEnum getDatasetStyle(long datasetId){
		// Maps the stored currentstyle value to DatasetStyleEnum through getByType.
		DynamicObject datatset = DatasetDataReader.getDataSet(datasetId);
		return DatasetStyleEnum.getByType(datatset.getString("currentstyle"));
	}

	//根据设置的默认值获取对应编码
	public static String getDefaultMemberNumber(Long modelId, String defValue, String shortnumber, String entity, Long dimId){
		// Default value 1 prefers the member numbered short number plus None, for example ACCNone,
		// then the dimension's root member (parent 0). Any other value tries the root first and
		// then the None member. The result is an empty string when neither exists for that model
		// and dimension.
		if("1".equals(defValue)){
			String number = shortnumber + "None";
			QFBuilder qfBuilder = new QFBuilder();
			qfBuilder.add("model.id","=",modelId);
			qfBuilder.add("number","=",number);
			qfBuilder.add("dimension","=",dimId);
			if(QueryServiceHelper.exists(entity,qfBuilder.toArray())){
				return number;
			}
			qfBuilder = new QFBuilder();
			qfBuilder.add("model.id","=",modelId);
			qfBuilder.add("dimension","=",dimId);
			qfBuilder.add("parent","=",0L);
			DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(entity,"id,number",qfBuilder.toArray());
			if(Objects.nonNull(obj)){
				return obj.getString("number");
			}
			return "";
		}else {
			//默认根节点
			QFBuilder qfBuilder = new QFBuilder();
			qfBuilder.add("model.id","=",modelId);
			qfBuilder.add("dimension","=",dimId);
			qfBuilder.add("parent","=",0L);
			DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(entity,"id,number",qfBuilder.toArray());
			if(Objects.nonNull(obj)){
				return obj.getString("number");
			}
			String number = shortnumber + "None";
			qfBuilder = new QFBuilder();
			qfBuilder.add("model.id","=",modelId);
			qfBuilder.add("dimension","=",dimId);
			qfBuilder.add("number","=",number);
			if(QueryServiceHelper.exists(entity,qfBuilder.toArray())){
				return number;
			}
			return "";
		}
	}

	public static DatasetVarAndDim getVarAndParams(long modelId, long dataSetId, long chapterId,
												   long dataSetFormulaId, boolean isShowKDBizException) {
		// Combines the expression markers with the extend columns, then maps the markers that are
		// plain fields to column names. Metadata datasets use ISC parsing. The extend lists are
		// appended without removing duplicates.
		boolean isMetaData = DatasetUtil.isMetadataDataSet(dataSetId);
		DatasetVarAndDim varDim = DatasetServiceHelper.getVarAndDimVar(modelId, dataSetId, chapterId,
				isShowKDBizException, isMetaData, dataSetFormulaId);
        DatasetVarAndDim varDimExt = DatasetServiceHelper.getExtendVarAndParam(modelId,dataSetId,chapterId,isShowKDBizException);
        varDim.getCurShortNumberList().addAll(varDimExt.getCurShortNumberList());
        varDim.getCursShortNumberList().addAll(varDimExt.getCursShortNumberList());
        // 如果不存在动态维度，那么直接退出
        if (varDim.getCurShortNumberList().isEmpty() && varDim.getCursShortNumberList().isEmpty()) {
            return varDim;
        }

		// Field numbers are the markers that are not dimensions: for metadata datasets all of
		// them, otherwise those matching no short number of the source model. A null source model
		// leaves the list empty.
		List<String> fieldNumbers = new ArrayList<>(6);
		// 特殊处理ISC数据，放入实体的属性数据都为编码
		DataSetSrcModel srcModel = DatasetServiceHelper.getSrcModel(modelId, dataSetId);
		if (isMetaData) {
			fieldNumbers.addAll(varDim.getCurShortNumberList());
			fieldNumbers.addAll(varDim.getCursShortNumberList());
		} else if (srcModel != null) {
			for (String cur : varDim.getCurShortNumberList()) {
				if (srcModel.getDimensionInfos().stream().noneMatch(d -> d.getShortNumber().equals(cur))) {
					fieldNumbers.add(cur);
				}
			}
			for (String curs : varDim.getCursShortNumberList()) {
				if (srcModel.getDimensionInfos().stream().noneMatch(d -> d.getShortNumber().equals(curs))) {
					fieldNumbers.add(curs);
				}
			}
		}

		// 如果不存在动态列参数，那么直接退出
		if (srcModel == null || StringUtils.isEmpty(srcModel.getData())) {
			return varDim;
		}

		// 从数据集设置的字段数据中获取对应的名称数据（多接口数据集设置了字段信息）
		varDim.setCurFieldNumberList(new HashMap<>(fieldNumbers.size()));
		JSONObject jsonData = JSON.parseObject(srcModel.getData());
		JSONArray columns = DisclosureJsonHelper.getJSONArray(jsonData, "columns");
		for (String fieldNumber : fieldNumbers) {
			String fieldName = fieldNumber;
			if (columns != null) {
				for (Object col : columns) {
					JSONObject column = (JSONObject) col;
					String number = DisclosureJsonHelper.getValue(column, "number", "");
					String name = DisclosureJsonHelper.getValue(column, "name", "");
					if (fieldNumber.equals(number) && StringUtils.isNotEmpty(name)) {
						fieldName = name;
						break;
					}
				}
			}
			varDim.getCurFieldNumberList().put(fieldNumber, fieldName);
		}
		return varDim;
	}


	/**
	 * 获取数据集的来源模型及其维度信息
	 */
	public static DataSetSrcModel getSrcModel(long modelId, long dataSetId) {
		// Starts as the current model with the given id. A dataset that is not multi-valued takes
		// source id, type and data from its single-value row instead, with id 0 for ISC metadata,
		// and null is returned when that row is missing.
		DataSetSrcModel srcModel = new DataSetSrcModel();
		srcModel.setSrcModelId(modelId);
		srcModel.setDataSrcType(DataSrcTypeEnum.CURRENT_MODEL.getType());
		DynamicObject dataSet = DatasetDataReader.getDataSet(dataSetId);
		if (!DataSetTypeEnum.MULTIPLE_VALUED.getType().equals(dataSet.getString("type"))) {
			dataSet = DatasetDataReader.getSingleDS(dataSetId, true);
			if (dataSet == null) {
				return null;
			}
            boolean isMetaData = DatasetUtil.isMetadataDataSet(dataSetId);
            //ISC 元数据无数据源，来源模型id置为0
            srcModel.setSrcModelId(isMetaData ? 0L : dataSet.getLong("datasrcid"));
            srcModel.setDataSrcType(dataSet.getString("datasrctype"));
			srcModel.setData(dataSet.getString("data"));
		}
		// CM and RPT models load their dimensions from BCM, each with its member entity. EB models
		// resolve the model number and load the EB dimensions for the EB dataset number. Other
		// model types return with no dimensions.
		srcModel.setModelTypeEnum(DisModelTypeEnum.getModelType(srcModel.getDataSrcType(), srcModel.getSrcModelId()));
		if (DisModelTypeEnum.CM == srcModel.getModelTypeEnum()
				|| DisModelTypeEnum.RPT == srcModel.getModelTypeEnum()) {
			// The model number lookup needs a positive id; the dimensions are loaded either way.
			if (srcModel.getSrcModelId() > 0) {
				srcModel.setSrcModelNumber(BCMDataReader.findModelNumberById(srcModel.getSrcModelId()));
			}
			List<Dimension> dimensions = BCMDimensionHelper.getDimensions(srcModel.getSrcModelId());
			for (Dimension dimension : dimensions) {
				DimensionInfo dimInfo = new DimensionInfo();
				dimInfo.setId(dimension.getId());
				dimInfo.setNumber(dimension.getNumber());
				dimInfo.setName(dimension.getName());
				dimInfo.setShortNumber(dimension.getShortNumber());
				dimInfo.setDseq(dimension.getDseq());
				dimInfo.setEntityName(BCMDimensionHelper.getDimMembEntityNumByDimNum(dimension.getNumber()));
				srcModel.addDimensionInfo(dimInfo);
			}
		} else if (DisModelTypeEnum.EB == srcModel.getModelTypeEnum()) {
			if (srcModel.getSrcModelId() > 0) {
				DynamicObject model = EbServiceHelper.getModel(srcModel.getSrcModelId());
				srcModel.setSrcModelNumber(model.getString("shownumber"));
			}
			List<EbDim> dims = EbServiceHelper.getDim(srcModel.getSrcModelNumber(), srcModel.getEbDataSetNumber());
			for (EbDim dim : dims) {
				DimensionInfo dimInfo = new DimensionInfo();
				dimInfo.setId(dim.getId());
				dimInfo.setNumber(dim.getNumber());
				dimInfo.setName(dim.getName());
				dimInfo.setShortNumber(dim.getShortNumber());
				dimInfo.setEntityName(dim.getMemberModel());
				srcModel.addDimensionInfo(dimInfo);
			}
		}
		return srcModel;
	}
}

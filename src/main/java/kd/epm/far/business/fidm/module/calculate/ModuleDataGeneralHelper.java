/*
 * Computes the data result for one report module described by a JSON property object and stores it
 * on that same object under "dataResult". getData dispatches on the module type to a dedicated
 * calculator for table of contents, report sections, report info, tables, and EB or EMR report
 * sections. Other supported types go through getDataSetInfo, which reads the dataset settings,
 * merges dimension members from "dimParams" into the input's dimension list, runs a FidmDataSet
 * and hands its result to the calculate class that CalculateHelper picks. filerErrorModules and
 * getDataResultObject later read those stored results back to select modules.
 */
package kd.epm.far.business.fidm.module.calculate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.dataset.FidmDataSet;
import kd.epm.far.business.common.dataset.calculate.cal.CalculateCacheHelper;
import kd.epm.far.business.common.dataset.calculate.dto.FormularLogInfo;
import kd.epm.far.business.common.dataset.filter.dto.DatasetFilterItem;
import kd.epm.far.business.common.dataset.util.DatasetDataReader;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.emr.module.EMRReportInfoCalculate;
import kd.epm.far.business.emr.module.EMRReportSectionCalculate;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.dto.ModuleCommonInput;
import kd.epm.far.business.fidm.module.calculate.ebReportSection.EBReportSectionCalculate;
import kd.epm.far.business.fidm.module.calculate.reportInfo.ReportInfoCalculate;
import kd.epm.far.business.fidm.module.calculate.reportSection.ReportSectionCalculate;
import kd.epm.far.business.fidm.module.calculate.table.TableHelper;
import kd.epm.far.business.fidm.module.calculate.toc.TOCCalculate;
import kd.epm.far.common.common.json.JacksonUtils;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.LongUtil;

public class ModuleDataGeneralHelper {

    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(ModuleDataGeneralHelper.class);

    /**
     * Always returns the same moduleProperties object it was given, with "dataResult" set on every
     * path inside the try, including the failure paths. Exceptions raised by calculators are
     * caught here and turned into failure results instead of reaching the caller.
     */
    public static JSONObject getData(ModuleCommonInput commonInput, JSONObject moduleProperties) {

        JSONObject dataResult = null;
        String msg = "";

        String moduleName = moduleProperties.getString("name");
        String moduleType = moduleProperties.getString("type");
        try {

            // Types that ModuleEnum does not contain get a failure result at once, and no
            // calculator is called.
            if (!ModuleEnum.containsType(moduleType)) {
                msg = String.format(ResManager.loadKDString("%s：组件类型尚未支持。", "ModuleDataGeneralHelper_1", "epm-far-business",
                        new Object[0]), moduleName);
                moduleProperties.put("dataResult", dataResultFail(msg));
                return moduleProperties;
            }

            // The list returned here is the one passed to every calculator; getDataSetInfo adds
            // entries to it and replaces member lists on its entries.
            List<DimensionInfo> dimDefaultMemberMap = DisclosureJsonHelper.copyList(commonInput.getDimensionInfos(), DimensionInfo.class);
            if (ModuleEnum.TOC.getType().equals(moduleType)) {//目录
                dataResult = TOCCalculate.createTOC();

            } else if (ModuleEnum.REPORT_SECTION.getType().equals(moduleType)) {//报告片段
                dataResult = new ReportSectionCalculate().createReportSection(commonInput.getDmModelId(), dimDefaultMemberMap, moduleProperties);

            } else if (ModuleEnum.REPORT_INFO.getType().equals(moduleType)) {
                // For report info, a model whose type matches the EMR type gets the EMR
                // calculator, which takes the whole display info rather than just the model id.
                if (DisModelTypeEnum.EMR.getType().equals(commonInput.getModelDisplayInfoEx().getModelDisplayInfo().getModeltype())){
                    dataResult = EMRReportInfoCalculate
                            .createReportInfo(commonInput.getModelDisplayInfoEx(), commonInput.getModifyName(), dimDefaultMemberMap,
                                    moduleProperties);
                }else {
                    dataResult = ReportInfoCalculate
                            .createReportInfo(commonInput.getDmModelId(), commonInput.getModifyName(), dimDefaultMemberMap,
                                    moduleProperties);
                }

            } else if (ModuleEnum.TABLE.getType().equals(moduleType)) { //表格
                dataResult = TableHelper.createTable(commonInput.getModelDisplayInfoEx(), commonInput.getChapterId(), dimDefaultMemberMap, moduleProperties);

            } else if (ModuleEnum.EB_REPORT_SECTION.getType().equals(moduleType)) {
                dataResult = new EBReportSectionCalculate().createReportSection(commonInput.getDmModelId(), dimDefaultMemberMap, moduleProperties);

            } else if (ModuleEnum.EMR_REPORT_SECTION.getType().equals(moduleType)) {//EMR报表
                dataResult = new EMRReportSectionCalculate().createReportSection(commonInput.getModelDisplayInfoEx(), dimDefaultMemberMap, moduleProperties);

            } else {
                //数据集计算
                Map<String, Object> dataMap = getDataSetInfo(commonInput, moduleProperties, dimDefaultMemberMap);
                // CalculateHelper decides from the dataset map whether there is an error;
                // non-empty text makes a failure result, otherwise the whole map is wrapped as a
                // success result.
                String errorInfo = CalculateHelper.getDataError(moduleName, dataMap);
                if (!StringUtils.isEmpty(errorInfo)) {
                    dataResult = dataResultFail(errorInfo);
                } else {
                    dataResult = dataResultSuccess(dataMap);
                }
            }
            moduleProperties.put("dataResult", dataResult);
            return moduleProperties;
        } catch (KDBizException kdBizException) {
            moduleProperties.put("dataResult", dataResultFail(moduleName + ":" + kdBizException.getMessage()));
            return moduleProperties;
        } catch (Exception ex) {
            msg = String.format(ResManager.loadKDString("%s数据计算异常，详情请查看日志。", "ModuleDataGeneralHelper_11",
                    "epm-far-business", new Object[0]), moduleName);
            logger.error(msg, ex);
            moduleProperties.put("dataResult", dataResultFail(msg));
            return moduleProperties;
        }
    }

        /**
         * Returns a map that holds "errorMsg" when any step fails. On success it is the map
         * produced by the chosen calculate class, plus "formular" when a formula log was cached
         * for this run. The checks run in order: dataset id, dimension merge, dataset computation,
         * then module calculation.
         */
        public static Map<String, Object> getDataSetInfo(ModuleCommonInput commonInput, JSONObject moduleProperties,
                                                     List<DimensionInfo> dimDefaultMembers) {
        //返回数据集
        Map<String, Object> returnData = new HashMap<>(100);
        JSONObject datasetObject = moduleProperties.getJSONObject("dataset");
        // A missing id and an empty id string both give the same "not set" message. The second
        // check below also rejects ids that LongUtil.isvalidLong does not accept after conversion.
        if (Objects.isNull(datasetObject.get("id")) || StringUtils.isEmpty(datasetObject.getString("id"))) {
            String title = ResManager.loadKDString("数据集未设置，请检查。", "ModuleDataGeneralHelper_27",
                    "epm-far-business", new Object[0]);
            returnData.put("errorMsg", title);
            return returnData;
        }
        Long datasetId = LongUtil.toLong(datasetObject.get("id"));
        if (!LongUtil.isvalidLong(datasetId)) {
            String title = ResManager.loadKDString("数据集未设置，请检查。", "ModuleDataGeneralHelper_27",
                    "epm-far-business", new Object[0]);
            returnData.put("errorMsg", title);
            return returnData;
        }
        // Filter items are parsed before the dataset runs, but they are only used by the calculate
        // class created later.
        List<DatasetFilterItem> datesetFilterItems = getDatasetFilterItems(datasetObject.getJSONArray("datesetFilterItems"));
        DynamicObject dataset = DatasetDataReader.getDataSet(datasetId);
        // The dataset name is used only in the error messages below.
        String datasetName = dataset.getString("name");

        Tuple<List<DimensionInfo>, Map<String, Set<String>>> dimDatasets = getDimVarFromItem(commonInput.getModelDisplayInfoEx(), datasetObject);
        // Dimensions from "dimParams" are matched to the defaults by number, ignoring case.
        // Unmatched ones are appended, and matched ones have their member list replaced. For
        // example, a default "Entity" with member A and a parameter "ENTITY" with member B leaves
        // "Entity" with the parameter's list holding B.
        for (DimensionInfo d : dimDatasets.item1) {
            DimensionInfo find = dimDefaultMembers.stream().filter(m -> m.getNumber().equalsIgnoreCase(d.getNumber())).findFirst().orElse(null);
            if (find == null) {
                dimDefaultMembers.add(d);
            } else if (d.getMembers().size() > 0) {
                find.setMembers(d.getMembers());
            }
        }
        Map<String, Object> varParams = getVarParams(datasetObject);
        Object sourceData;
        FidmDataSet fidmDataSet = null;
        try {
            // The merged dimensions, the column value sets (item2) and the variable parameters all
            // feed the dataset computation.
            fidmDataSet = new FidmDataSet(commonInput.getChapterId(), datasetId, dimDefaultMembers, dimDatasets.item2, varParams, false);
            sourceData = fidmDataSet.getResult();
            // getResult can hand back a RuntimeException as a value instead of throwing it; that
            // case is turned into an error entry just like a thrown one.
            if (sourceData instanceof RuntimeException) {
                returnDataError(returnData, (RuntimeException) sourceData);
                return returnData;
            }
        } catch (KDBizException kdBizException) {
            String msg = String.format(ResManager.loadKDString("数据集[%1$s]计算失败，%2$s", "DataSetService_2",
                    "epm-far-business", new Object[0]), datasetName, kdBizException.getMessage());
            returnDataError(returnData, new KDBizException(msg));
            return returnData;
        } catch (Exception ex) {
            String tips = String.format(ResManager.loadKDString("数据集[%1$s]计算失败，详情请查看日志。", "DataSetService_3",
                    "epm-far-business", new Object[0]), datasetName);
            logger.error(tips, ex);
            returnDataError(returnData, new KDBizException(tips));
            return returnData;
        }

        try {
            // A null return means no calculate class fits this module; that is reported as an
            // error rather than an empty result.
            AbstractCalculate calculateService = CalculateHelper.calInstance(commonInput, sourceData, moduleProperties, datesetFilterItems);
            if (calculateService == null) {
                String errorMsg = ResManager.loadKDString("组件计算缺失，无任何计算类。", "ModuleDataGeneralHelper_9",
                        "epm-far-business", new Object[0]);
                returnData.put("errorMsg", errorMsg);
            } else {
                // The calculate class's own map replaces returnData, so "formular" below is added
                // to that new map.
                returnData = calculateService.calculate();
            }
            if(fidmDataSet != null) {
                // The formula log is taken from the cache by the dataset's calc id and removed
                // there. This happens even when no calculate class was found, so the entry does
                // not linger.
                FormularLogInfo formularLogInfo = CalculateCacheHelper.getAndRemoveFormularLogInfo(fidmDataSet.getCalcId());
                if(formularLogInfo != null){
                    returnData.put("formular", formularLogInfo);
                }
            }
        } catch (KDBizException kdBizException) {
            String title = ResManager.loadKDString("组件数据计算异常，请检查组件设置信息或异常日志信息。", "ModuleDataGeneralHelper_23",
                    "epm-far-business", new Object[0]);
            logger.error(title, kdBizException);
            returnData.put("errorMsg", kdBizException.getMessage());
        } catch (Exception e) {
            String title = ResManager.loadKDString("组件数据计算异常，请检查组件设置信息或异常日志信息。", "ModuleDataGeneralHelper_23",
                    "epm-far-business", new Object[0]);
            logger.error(title, e);
            returnData.put("errorMsg", title);
        }
        return returnData;
    }

    /**
     * Splits the "dimParams" entries into two results. Entries with type "1" become column number
     * to value set mappings (item2). All other entries are matched to model dimensions and get
     * their members appended (item1). A null or empty parameter array gives two empty collections
     * without loading the model.
     */
    private static Tuple<List<DimensionInfo>, Map<String, Set<String>>> getDimVarFromItem(ModelDisplayInfoEx modelDisplayInfoEx, JSONObject datasetObject) {
        List<DimensionInfo> dimensionInfos = new ArrayList<>(20);
        Map<String, Set<String>> columnNumberMap = new LinkedHashMap<>(10);

        if(datasetObject == null){
            return new Tuple<>(dimensionInfos, columnNumberMap);
        }
        JSONArray array = datasetObject.getJSONArray("dimParams");
        if (array == null || array.size() == 0) {
            return new Tuple<>(dimensionInfos, columnNumberMap);
        }
        // The DimensionInfo objects from the model strategy are mutated directly by adding
        // members. Several entries with the same dimension number add to the same object and keep
        // its first position in the LinkedHashMap.
        List<DimensionInfo> allDimensions = new ModelStrategyEx(modelDisplayInfoEx).getDim().getDimList();
        Map<String, DimensionInfo> dimensionInfoMap = new LinkedHashMap<>(allDimensions.size());

        String modifyvalue;
        for (Object item : array) {
            JSONObject dimItem = (JSONObject) item;
            if (dimItem == null) {
                continue;
            }
            String isDim = dimItem.getString("isDim");

            // An empty "modifyvalue" still stores an empty set for the column number. A repeated
            // column number is overwritten by the later entry.
            if ("1".equalsIgnoreCase(dimItem.getString("type"))) {
                modifyvalue = dimItem.getString("modifyvalue");
                Set<String> vals = new HashSet<>(1);
                if (StringUtils.isNotEmpty(modifyvalue)) {
                    // Only when isDim is "2" is the value split on commas, so "a,b,a" gives {a,
                    // b}. The parts are not trimmed, so "a, b" gives "a" and " b". Any other isDim
                    // keeps the whole string as one value.
                    if ("2".equalsIgnoreCase(isDim)) {
                        if (modifyvalue.contains(",")) {
                            String[] modifyArray = modifyvalue.split(",");
                            vals = Arrays.stream(modifyArray).collect(Collectors.toSet());
                        } else {
                            vals.add(modifyvalue);
                        }
                    } else {
                        vals.add(modifyvalue);
                    }
                }
                columnNumberMap.put(dimItem.getString("number"), vals);
                continue;
            }
            // Parameters whose number matches no model dimension are ignored.
            DimensionInfo findDim = DimensionUtils.getDimByNumber(allDimensions, dimItem.getString("number"));
            if (findDim == null) {
                continue;
            }
            // With isDim "2", members come from the "members" array; otherwise they come from the
            // single "member" object, which is skipped when its number is empty. A dimension is
            // recorded only after at least one member has been added to it.
            if ("2".equalsIgnoreCase(isDim)) {
                JSONArray members = dimItem.getJSONArray("members");
                if (members != null && members.size() > 0) {
                    for (Object memberObject : members) {
                        DimMemberInfo memberInfo = DimensionUtils.convertToMemberInfo((JSONObject) memberObject);
                        findDim.getMembers().add(memberInfo);
                    }
                    dimensionInfoMap.put(findDim.getNumber(), findDim);
                }
            } else {
                JSONObject member = dimItem.getJSONObject("member");
                if (member == null || StringUtils.isEmpty(member.getString("number"))) {
                    continue;
                }
                DimMemberInfo memberInfo = DimensionUtils.convertToMemberInfo(member);
                if (memberInfo != null) {
                    findDim.getMembers().add(memberInfo);
                    dimensionInfoMap.put(findDim.getNumber(), findDim);
                }

            }
        }
        dimensionInfos = dimensionInfoMap.values().stream().collect(Collectors.toList());
        return new Tuple<>(dimensionInfos, columnNumberMap);
    }

    /**
     * Maps each variable number to its "modifyvalue". Entries with a null value are skipped, and a
     * repeated number keeps the last value.
     */
    private static Map<String, Object> getVarParams(JSONObject datasetObject) {
        Map<String, Object> varParams = new HashMap<>(2);
        if(datasetObject == null){
            return varParams;
        }
        JSONArray varParamsObject = datasetObject.getJSONArray("varParams");
        if (varParamsObject == null || varParamsObject.size() == 0) {
            return varParams;
        }
        for (Object varObject : varParamsObject) {
            JSONObject varJsonObject = (JSONObject) varObject;
            String number = varJsonObject.getString("number");
            Object modifyvalue = varJsonObject.get("modifyvalue");
            if (modifyvalue == null) {
                continue;
            }
            varParams.put(number, modifyvalue);
        }
        return varParams;
    }

    /**
     * Logs the exception and stores the localized prefix joined to the exception message with a
     * colon under "errorMsg", replacing any earlier entry.
     */
    private static void returnDataError(Map<String, Object> returnData, Exception e) {
        String excepMsg = ResManager.loadKDString("组件数据集取数异常", "ModuleDataGeneralHelper_8",
                "epm-far-business", new Object[0]);
        logger.error(excepMsg, e);
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append(excepMsg).append(":").append(e.getMessage());
        returnData.put("errorMsg", errorMsg.toString());
    }

    /**
     * A null array gives an empty list. Otherwise the fastjson array is serialized and read back
     * with Jackson into typed filter items.
     */
    private static List<DatasetFilterItem> getDatasetFilterItems(JSONArray filterItemsObject) {
        List<DatasetFilterItem> datesetFilterItems = new ArrayList<>();
        if (Objects.nonNull(filterItemsObject)) {
            datesetFilterItems = JacksonUtils.fromJson(filterItemsObject.toJSONString(), new TypeReference<List<DatasetFilterItem>>() {
            });
        }
        return datesetFilterItems;
    }

    /**
     * Both result builders delegate to CalculateHelper, so the result format is defined there.
     */
    public static JSONObject dataResultSuccess(Object data) {
        return CalculateHelper.dataResultSuccess(data);
    }

    public static JSONObject dataResultFail(String msg) {
        return CalculateHelper.dataResultFail(msg);
    }

    /**
     * 过滤掉有错误提示的组件
     */
    public static List<JSONObject> filerErrorModules(List<JSONObject> allModules) {
        // Null entries are dropped. Modules with no stored result are kept, and modules with a
        // result are kept only when its "code" equals "0001", ignoring case.
        List<JSONObject> modules = new ArrayList<>(allModules.size());
        for (JSONObject moduleProperties : allModules) {
            if (moduleProperties == null) {
                continue;
            }
            JSONObject dataResult = getDataResultObject(moduleProperties);
            if (dataResult == null) {//没有数据计算结果的放入集合
                modules.add(moduleProperties);
                continue;
            }
            if ("0001".equalsIgnoreCase(dataResult.getString("code"))) {
                modules.add(moduleProperties);
            }
        }
        return modules;
    }

    /**
     * Returns null when "dataResult" is absent or null. Any other value is cast to JSONObject, so
     * a value of another type throws ClassCastException.
     */
    public static JSONObject getDataResultObject(JSONObject moduleProperties) {
        Object moduleObject = moduleProperties.get("dataResult");
        if (moduleObject == null) {
            return null;
        }
        JSONObject dataResult = (JSONObject) moduleObject;
        if (dataResult == null) {
            return null;
        }
        return dataResult;
    }
}

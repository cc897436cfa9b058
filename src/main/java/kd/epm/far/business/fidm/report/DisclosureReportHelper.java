/*
 * Static helpers for disclosure reports stored as "fidm_report" records. They load a report,
 * resolve its dimensions and remembered members by model type, and merge its chapter documents
 * into one file. They also rename, delete, change the flow status of and save chapters for a
 * report. The model type from ModelStrategyEx decides whether the work goes to the EMR, EB or BCM
 * helpers. saveReport, deleteReport and setReportFlowStatus call hasWritePermission before
 * changing anything, and it needs both report-level and template-level write permission.
 */
package kd.epm.far.business.fidm.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.far.business.bcm.BCMReportHelper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.enums.MyReportStatusEnum;
import kd.epm.far.business.common.enums.OpenWordEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.common.model.dto.ModelInfo;
import kd.epm.far.business.common.perm.PermissionHelper;
import kd.epm.far.business.common.util.PlatUtil;
import kd.epm.far.business.common.util.ResultInfo;
import kd.epm.far.business.common.util.StringExUitls;
import kd.epm.far.business.eb.EBReportHelper;
import kd.epm.far.business.emr.EMRReportHelper;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.base.DisclosureLogHelper;
import kd.epm.far.business.fidm.base.ISaveOperation;
import kd.epm.far.business.fidm.perm.PermClassReportHelper;
import kd.epm.far.business.fidm.template.DisclosureTemplateHelper;
import kd.epm.far.business.fidm.web.WebModuleRefreshHelper;
import kd.epm.far.business.fidm.word.MergeDocUtils;
import kd.epm.far.business.fidm.word.dto.MergeDocFileItem;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.log.oplog.OperationName;
import kd.epm.far.common.common.log.oplog.OperationResult;
import kd.epm.far.common.common.util.LongUtil;
import kd.epm.far.common.common.util.QFBuilder;

public class DisclosureReportHelper {

    protected static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(DisclosureReportHelper.class);

    /**
     * Field names of the BCM dimension members on a report. getOldRecentMembers reads the report
     * with them, and changeDimNumber2F7Sign returns them for models that are not EB.
     */
    private static final String BCM_ENTITY = "bcmentity";
    /**
     * The EPM variants below are returned by changeDimNumber2F7Sign only for EB models.
     */
    private static final String EPM_ENTITY = "epmentity";
    private static final String BCM_FY = "year";
    private static final String EPM_PERIOD = "budgetperiod";
    private static final String BCM_PERIOD = "period";
    private static final String BCM_SCENARIO = "scenario";
    private static final String VERSION = "version";
    private static final String SCENARIO = "scenario";
    private static final String FIELD_MODEL = "model";
    private static final String FIELD_ISPREVIEW = "ispreview";
    private static final String FIELD_STATUS = "status";
    private static final String FIELD_ISARCHIVED = "isarchived";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_REPORT = "report";

    /**
     * Dimension numbers used by BCM-style models; EPMDIM holds those used by budget (EB) models.
     */
    public static final List<String> BCMDIM = new ArrayList<>(Arrays.asList("Scenario",
            "Year", "Period", "Entity"));
    public static final Set<String> EPMDIM = new HashSet<>(Arrays.asList("Entity",
            "BudgetPeriod", "Version"));

    /**
     * Same as getReport(reportId, true): a missing report raises a KDBizException instead of
     * returning null.
     */
    public static DynamicObject getReport(Long reportId){
        return getReport(reportId,true);
    }

    public static DynamicObject getReport(Long reportId,boolean showException){
        // Only the listed fields are queried, so callers such as getModelDisplayInfoEx must read
        // only these, for example model.id or ebdataset.
        DynamicObject reportDy = QueryServiceHelper.queryOne("fidm_report",
                "id,name,docurl,status,isedit,modifytime,creator.id,creator.name,model.id,ebdataset,template.id",
                new QFilter("id","=",reportId).toArray());
        // With showException false, a missing report gives null and the caller must check for it.
        if(showException && reportDy == null){
            logger.error("report id not exist:"+reportId);
            throw new KDBizException(ResManager.loadKDString("我的报告数据不存在。",
                    "DisclosureReportHelper_0",
                    "epm-far-business",
                    new Object[0]));
        }
        return reportDy;
    }


    /**
     * The number is lower-cased first, so matching ignores case. EB models map to EPM names and
     * every other type maps to BCM names. A number outside the switch gives "". For example,
     * "BudgetPeriod" with EB gives "budgetperiod", but "Year" with EB gives "" because EB has no
     * year case.
     */
    public static String changeDimNumber2F7Sign(String dimNumber,String modeltype){
        dimNumber = StringExUitls.toLowerCase(dimNumber);
        String result = "";
        if(DisModelTypeEnum.EB.getType().equalsIgnoreCase(modeltype)){
            switch (dimNumber){
                case "entity":result=EPM_ENTITY;break;
                case "budgetperiod":result=EPM_PERIOD;break;
                case "version":result=VERSION;break;
            }
        }else {
            switch (dimNumber){
                case "entity":result = BCM_ENTITY;break;
                case "year":result = BCM_FY;break;
                case "period":result = BCM_PERIOD;break;
                case "scenario":result = BCM_SCENARIO;break;
            }
        }
        return result;
    }

    /**
     * EMR models read their dimensions from the report through the EMR helper; every other model
     * type goes to the BCM helper.
     */
    public static List<DimensionInfo> getDimList(Long dmModelId, Long reportId){
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
        if(modelStrategyEx.getModelTypeEnum() == DisModelTypeEnum.EMR){
            return EMRReportHelper.getReportDims(reportId);
        }
        return BCMReportHelper.getDimList(dmModelId,reportId);
    }

    public static DynamicObjectCollection getReportDims(Long reportId){
        DynamicObjectCollection reportDims = QueryServiceHelper.query("fidm_report_dim",
                "id,dimid,dimmemberid,dimtype",
                new QFilter[]{new QFilter("report","=",reportId)});

        return reportDims;
    }

    /**
     * Rebuilds the dimension members last used by a report. The four fixed member fields come
     * first, then the "dim.member" pairs in paramnumber. A null or non-positive id gives an empty
     * list. Any exception is logged, and whatever was collected so far is returned.
     */
    public static List<DimensionInfo> getOldRecentMembers(Long dmModelId,Long reportId){
        List<DimensionInfo> dimensionInfos = new ArrayList<>(16);
        if(reportId != null && reportId > 0){
            try{
                ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
                // The members found below are appended to the DimensionInfo objects obtained from
                // this list.
                List<DimensionInfo> allDimList = modelStrategyEx.getDim().getDimList();
                DynamicObject report = BusinessDataServiceHelper.loadSingle(reportId,"fidm_report");
                if(report != null){
                    // Fixed fields go in the order entity, year, period, scenario. A field left
                    // empty on the report adds no dimension.
                    DimensionInfo entity = getDimensionInfo(allDimList,report.getDynamicObject(BCM_ENTITY),"Entity");
                    if(entity != null){
                        dimensionInfos.add(entity);
                    }
                    DimensionInfo year = getDimensionInfo(allDimList,report.getDynamicObject(BCM_FY),"Year");
                    if(year != null){
                        dimensionInfos.add(year);
                    }
                    DimensionInfo period = getDimensionInfo(allDimList,report.getDynamicObject(BCM_PERIOD),"Period");
                    if(period != null){
                        dimensionInfos.add(period);
                    }
                    DimensionInfo scenario = getDimensionInfo(allDimList,report.getDynamicObject(BCM_SCENARIO),"Scenario");
                    if(scenario != null){
                        dimensionInfos.add(scenario);
                    }
                    String paramnumber = report.getString("paramnumber");
                    if(StringUtils.isNotEmpty(paramnumber)){
                        // Entries are separated by ";" and split at the first ".". For example,
                        // "Account.A100;Entity.E1" adds Account with member A100 when the model
                        // has an Account dimension. Entity is skipped if the entity field already
                        // supplied it. "Dim.a.b" gives dimension "Dim" and member "a.b". Entries
                        // with no dot are ignored.
                        String[] dimMemberArray = paramnumber.split(";");
                        for(String dimData:dimMemberArray){
                            int splitIndex = dimData.indexOf(".");
                            if(splitIndex >= 0){
                                String dimNumber = dimData.substring(0,splitIndex);
                                String memberNumber = dimData.substring(splitIndex+1,dimData.length());
                                DimensionInfo current = DimensionUtils.getDimByNumber(allDimList,dimNumber);
                                if(current == null ){
                                    continue;
                                }
                                // Matching is case-insensitive. The first source that supplies a
                                // dimension wins, so a fixed field or an earlier entry is never
                                // overridden.
                                DimensionInfo find = dimensionInfos.stream().filter(m->m.getNumber().equalsIgnoreCase(dimNumber)).findFirst().orElse(null);
                                if(find == null){
                                    if(StringUtils.isNotEmpty(dimNumber) && StringUtils.isNotEmpty(memberNumber) ){
                                        DimMemberInfo member = modelStrategyEx.getDimMember().findMemberByNumber(dimNumber,memberNumber,false);
                                        // Unknown member numbers are dropped silently, and the
                                        // dimension is then not added either.
                                        if(member != null){
                                            current.getMembers().add(member);
                                            dimensionInfos.add(current);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }catch(Exception ex){
                logger.error(ex);
            }

            return dimensionInfos;
        }
        return dimensionInfos;
    }

    /**
     * Returns null when the report field is empty or the model has no dimension with that number.
     * Otherwise the converted member is appended to the model dimension, which is returned.
     */
    private static DimensionInfo getDimensionInfo(List<DimensionInfo> allDimList, DynamicObject memberDy, String dimNumber){
        if(memberDy != null){
            DimensionInfo entity = DimensionUtils.getDimByNumber(allDimList,dimNumber);
            if(entity != null){
                entity.getMembers().add(DimensionUtils.convertToMemberInfo(memberDy));
                return entity;
            }
        }
        return null;
    }

    /**
     * 按章节合并生成报告
     * @param reportId 　报告id
     * @param strTips　提示信息
     * @return 合并后的报告地址
     */
    public static String mergeReport(Long reportId,List<String> strTips){
        // A null id returns null. A failed merge returns "", so callers can tell the two cases
        // apart.
        if (Objects.isNull(reportId)) {
            return null;
        }
        DynamicObject rpt=BusinessDataServiceHelper.loadSingle(reportId, "fidm_report");
        Long dmModelId = rpt.getLong("model.id");
        // Only the chapters that PermClassReportHelper reports as valid for this report are
        // merged. They are loaded sorted by "sequence", and that order decides their order in the
        // merged document.
        List<Long> chapterids=PermClassReportHelper.getValiadChaptersByReport(dmModelId,reportId);
        QFBuilder qf=new QFBuilder("model", "=", dmModelId);
        qf.add(new QFilter("id","in",chapterids));
        DynamicObject[] chapters = BusinessDataServiceHelper.load("fidm_chapter", "id,name,previewurl",
                qf.toArray(), "sequence");
        // index is increased before use, so seq runs 1..n. For three chapters the seq values are
        // 1, 2 and 3, in sequence order.
        int index = 0;
        List<MergeDocFileItem> fileItems = new ArrayList<>(chapters.length);
        for (DynamicObject chapter : chapters) {
            index++;
            MergeDocFileItem fileItem = new MergeDocFileItem();
            fileItem.setTempFile(false);
            // The chapter's previewurl, which saveReportChapter sets, is the source document for
            // each part.
            fileItem.setUrl(chapter.getString("previewurl"));
            fileItem.setName(chapter.getString("name"));
            fileItem.setSeq(index);
            fileItems.add(fileItem);
        }
        String docUrl = "";
        // Any failure in merging or saving is logged and not rethrown. The report's stored docurl
        // then stays as it was and "" is returned.
        try{
            byte[] fileData = MergeDocUtils.merge(fileItems,strTips);
            InputStream finalInputStream = new ByteArrayInputStream(fileData);
            //保存合并后的文件，获取地址
            docUrl = DisclosureFileHelper.saveAsNew(finalInputStream,"fidm","fidm_webpreview",reportId, rpt.getString("name"));
            // docurl is written back only after the merged file has been saved and has an address.
            rpt.set("docurl", docUrl);
            SaveServiceHelper.save(new DynamicObject[]{rpt});
        }catch(Exception e){
            logger.error(ResManager.loadKDString("按章节合并生成报告异常。", "DisclosureReportHelper_1", "epm-far-business", new Object[0]),e);
        }
        return docUrl;
    }

    /**
     * True when a non-preview report (ispreview "0") of the model already uses the template.
     */
    public static boolean existsReport(long modelId, long templateId) {
        List<QFilter> qFilters = new ArrayList<>(6);
        qFilters.add(new QFilter(FIELD_MODEL, "=", modelId));
        qFilters.add(new QFilter(FIELD_ISPREVIEW, "=", "0"));
        qFilters.add(new QFilter("template", "=", templateId));

        return QueryServiceHelper.exists("fidm_report", qFilters.toArray(new QFilter[0]));
    }

    /**
     * Checks run in this order: the report exists in the model and is not a preview, write
     * permission, name validity for the model type, not committed, not audited, not archived. The
     * first failure is returned as a ResultInfo and nothing is saved.
     */
    public static ResultInfo saveReport(long modelId, long reportId, String name, long permClassId) {
        List<QFilter> qFilters = new ArrayList<>(6);
        qFilters.add(new QFilter(FIELD_MODEL, "=", modelId));
        qFilters.add(new QFilter("id", "=", reportId));
        qFilters.add(new QFilter(FIELD_ISPREVIEW, "=", "0"));

        DynamicObject report = BusinessDataServiceHelper.loadSingle("fidm_report", qFilters.toArray(new QFilter[0]));
        if (report == null) {
            return ResultInfo.fail(ResManager.loadKDString("报告已不存在。", "ReportServiceHelper_0", "epm-far-business", new Object[0]));
        }

        if (!hasWritePermission(modelId, reportId)) {
            return ResultInfo.fail(ResManager.loadKDString("您没有该报告的读写权限。", "ReportServiceHelper_4", "epm-far-business", new Object[0]));
        }

        String modelType = (new ModelStrategyEx(Long.valueOf(modelId))).getModel().getModelInfo().getModelType();
        ResultInfo checkResult = DisclosureReportNameHelper.checkReportName(modelId, report, name, modelType);
        if (Boolean.FALSE.equals(checkResult.isSuccess())) {
            return checkResult;
        }

        if (MyReportStatusEnum.COMMITED.getValue().equals(report.getString(FIELD_STATUS))) {
            return ResultInfo.fail(ResManager.loadKDString("已提交的报告不可编辑。", "ReportServiceHelper_1", "epm-far-business", new Object[0]));
        }

        if (MyReportStatusEnum.AUDITED.getValue().equals(report.getString(FIELD_STATUS))) {
            return ResultInfo.fail(ResManager.loadKDString("已审核的报告不可编辑。", "ReportServiceHelper_2", "epm-far-business", new Object[0]));
        }

        // Archiving is read from the separate isarchived field, not from status, so an archived
        // report is rejected whatever its status.
        if (MyReportStatusEnum.ARCHIVED.getValue().equals(report.getString("isarchived"))) {
            return ResultInfo.fail(ResManager.loadKDString("已归档的报告不可编辑。", "ReportServiceHelper_3", "epm-far-business", new Object[0]));
        }

        // 保存报告名称及权限类
        PlatUtil.executeWithTXNew(tx -> {
            report.set(FIELD_NAME, name);
            report.set("modifier", RequestContext.get().getCurrUserId());
            report.set("modifytime", TimeServiceHelper.now());
            SaveServiceHelper.save(report.getDynamicObjectType(), new Object[]{report});

            PermissionHelper.savePermClassEntity(modelId, reportId, "fidm_report", permClassId, OperationStatus.EDIT);
        });

        return ResultInfo.success(reportId);
    }

    /**
     * Only reports whose status is UNCOMMIT or BACKED can be deleted. The other checks match
     * saveReport, apart from the model filter: the report is loaded by id alone.
     */
    public static ResultInfo deleteReport(long dmModelId, long reportId) {
        DynamicObject report = BusinessDataServiceHelper.loadSingle(reportId, "fidm_report");
        if (report == null) {
            return ResultInfo.fail(ResManager.loadKDString("报告已不存在。", "ReportServiceHelper_0", "epm-far-business", new Object[0]));
        }

        if (!hasWritePermission(dmModelId, reportId)) {
            return ResultInfo.fail(ResManager.loadKDString("您没有该报告的读写权限。", "ReportServiceHelper_4", "epm-far-business", new Object[0]));
        }

        if (!MyReportStatusEnum.UNCOMMIT.getValue().equals(report.getString(FIELD_STATUS))
                && !MyReportStatusEnum.BACKED.getValue().equals(report.getString(FIELD_STATUS))) {
            return ResultInfo.fail(ResManager.loadKDString("只能删除状态为未提交的报告。", "ReportServiceHelper_5", "epm-far-business", new Object[0]));
        }

        // Model info is loaded before the transaction so the operation log can be written on both
        // success and failure.
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(Long.valueOf(dmModelId));
        ModelInfo modelInfo = modelStrategyEx.getModel().getModelInfo();

        try{
            PlatUtil.executeWithTXNew(tx -> {
                // Chapter modules are removed first, then the report's dimension rows, then the
                // report record. The permission class entry is saved last, with class id 0.
                ReportChapterHelper.delChapterModule(reportId);

                DeleteServiceHelper.delete("fidm_report_dim", new QFilter[]{new QFilter(FIELD_REPORT, "=", reportId)});

                DeleteServiceHelper.delete("fidm_report", new QFilter[]{new QFilter("id", "=", reportId)});
                PermissionHelper.savePermClassEntity(dmModelId, reportId, "fidm_report", 0L, OperationStatus.EDIT);
            });
            // Success is logged only after the transaction block returns. A failure is logged,
            // then rethrown to the caller.
            DisclosureLogHelper.writeReportOper(OperationResult.SUCCESS, modelInfo, report, OperationName.DELETE_REPORT);
        }catch (Exception ex) {
            DisclosureLogHelper.writeReportOper(OperationResult.FAILURE, modelInfo, report, OperationName.DELETE_REPORT);
            logger.error("dm delete report fail", ex);
            throw ex;
        }

        return ResultInfo.success(reportId);
    }

    /**
     * 设置报告流程状态
     * @param modelId 模型id
     * @param reportId 报告id
     * @param operateType 操作类型
     * @param remark 备注
     * @return 操作结果
     */
    public static ResultInfo setReportFlowStatus(long modelId, long reportId, String operateType, String remark) {
        // Only a KDBizException from updateFlowStatus becomes a failed result with its message;
        // other exceptions propagate.
        if (!hasWritePermission(modelId, reportId)) {
            return ResultInfo.fail(ResManager.loadKDString("您没有该报告的读写权限。", "ReportServiceHelper_4", "epm-far-business", new Object[0]));
        }

        try {
            ReportFlowStatusHelper.updateFlowStatus(reportId, operateType, remark);
        } catch (KDBizException e) {
            return ResultInfo.fail(e.getMessage());
        }

        return ResultInfo.success(reportId);
    }

    public static Tuple<Boolean, String> saveReportChapter(final Long reportId,
                                                           final Long chapterId,
                                                           final ISaveOperation saveOperation,
                                                           final JSONArray itemList,
                                                           final int saveWordType){

        // A missing chapter aborts with a KDBizException before anything is changed.
        final DynamicObject chapter = BusinessDataServiceHelper.loadSingle(chapterId,"fidm_chapter");
        if (chapter==null){
            throw new KDBizException(ResManager.loadKDString("章节数据不存在。", "DisclosureServiceHelper_3", "epm-far-business", new Object[0]));
        }

        Long dmModelId = chapter.getLong("model.id");
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
        ModelInfo modelInfo = modelStrategyEx.getModel().getModelInfo();

        // itemList passes through resetDataResultByWebData before its entries are matched to
        // modules below.
        WebModuleRefreshHelper.resetDataResultByWebData(itemList);

        DynamicObjectCollection chapterModules = chapter.getDynamicObjectCollection("entryentity");
        List<DynamicObject> saveNewModules = new ArrayList<>(chapterModules.size());
        // Module id 0 marks an entry without a module and is skipped. distinct() loads a module
        // used by several entries only once.
        List<Long> moduleIds = chapterModules.stream().map(row -> row.getLong("module.id"))
                .filter(id -> !id.equals(0L))
                .distinct().collect(Collectors.toList());
        DynamicObject[] moduleList = BusinessDataServiceHelper.load(moduleIds.toArray(),
                EntityMetadataCache.getDataEntityType("fidm_modulerepository"));
        for (DynamicObject module : moduleList) {
            String moduleId = module.getString("id");
            // Each module takes the first JSON item whose "id" equals its id, ignoring case. That
            // item becomes its properties. Modules with no matching item are not saved.
            JSONObject itemObject = (JSONObject) itemList.stream().filter(m -> moduleId.equalsIgnoreCase(((JSONObject) m).getString("id"))).findFirst().orElse(null);
            if (itemObject != null) {
                module.set("properties",itemObject.toJSONString());
                module.set("modifier", RequestContext.get().getCurrUserId());
                module.set("modifytime", TimeServiceHelper.now());
                saveNewModules.add(module);
            }
        }

        // The new document address comes from the save operation. It becomes the chapter's
        // previewurl, which mergeReport later reads.
        String  newFileUrl = saveOperation.getUrl(chapter);
        chapter.set("previewurl", newFileUrl);
        chapter.set("savewordtype", saveWordType);
        // comefrom is derived from saveWordType converted to a string.
        chapter.set("comefrom", OpenWordEnum.getComefromByType(String.valueOf(saveWordType)).getType());
        chapter.set("modifytime", TimeServiceHelper.now());
        // A missing report is not an error: the modules and chapter are still saved, and the log
        // receives a null report.
        DynamicObject report = BusinessDataServiceHelper.loadSingle(reportId,"fidm_report");
        if (report!=null){
            report.set("modifier", RequestContext.get().getCurrUserId());
            report.set("modifytime", new Date());
        }
        // TX.required covers all three saves. On any failure the transaction is marked for
        // rollback and a failure log is written. The error is then rethrown as a KDBizException
        // that carries the original message.
        try(TXHandle tx =TX.required()){
            try {
                // 模块属性
                SaveServiceHelper.save(saveNewModules.toArray(new DynamicObject[0]));

                // 章节
                SaveServiceHelper.save(new DynamicObject[]{chapter});

                // 报告
                if (report != null){
                    SaveServiceHelper.save(new DynamicObject[]{report});
                }
                DisclosureLogHelper.writeReportChapter(OperationResult.SUCCESS, OperationName.SAVE, modelInfo, report,chapter);
            } catch (Exception e) {
                tx.markRollback();
                DisclosureLogHelper.writeReportChapter(OperationResult.FAILURE, OperationName.SAVE, modelInfo, report,chapter);
                throw new KDBizException(e, new ErrorCode("", e.getMessage()), new Object[0]);
            }
        }

        // Always returns true with the new URL; failures surface as exceptions, never as false.
        return new Tuple(true,newFileUrl);
    }

    /**
     * 通过报告获取章节列表
     * @param reportId 报告id
     * @return 章节id集合
     */
    public static List<Long> getChapterInfoByReport(Long reportId) {
        // An invalid id gives an empty list rather than null.
        if (!LongUtil.isvalidLong(reportId)) {
            return new ArrayList<>(100);
        }

        DynamicObject reportDy = BusinessDataServiceHelper.loadSingle(reportId, "fidm_report");
        if (reportDy != null) {
            DynamicObjectCollection entryentitys = reportDy.getDynamicObjectCollection("entryentity");
            // Chapter ids come back in the report's entry order, one per entry row.
            return entryentitys.stream().map(x -> x.getLong("chapter.id")).collect(Collectors.toList());
        }

        return new ArrayList<>(100);
    }

    /**
     * 判断报告读写权限
     * @param modelId 模型id
     * @param reportId 报告id
     * @return 是否有读写权限
     */
    public static boolean hasWritePermission(long modelId, long reportId) {
        // A report missing from the cache lookup means no permission. Otherwise both the report
        // permission and the template permission must allow writing.
        DynamicObject report = BusinessDataServiceHelper.loadSingleFromCache(reportId, "fidm_report");
        if (report != null) {
            boolean result = PermissionHelper.hasWritePerm(modelId, "fidm_report", reportId);
            if (result){
                result =  DisclosureTemplateHelper.hasWritePermission(modelId, report.getLong("template.id"));
            }
            return result;
        }
        return false;
    }
    
    public static ModelDisplayInfoEx getModelDisplayInfoEx(Long reportId) {
        // getReport throws when the report does not exist, so the rest of the method always has a
        // report.
        DynamicObject report = getReport(reportId);
        Long dmModelId = report.getLong("model.id");
        report.getString("ebdataset");
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
        // EMR and EB models get display info from their own helpers. Every other type uses the
        // model strategy's display info.
        if (modelStrategyEx.getModelTypeEnum().getType().equalsIgnoreCase(DisModelTypeEnum.EMR.getType())) {
            return EMRReportHelper.getModelDisplayInfoEx(reportId);
        }else if (modelStrategyEx.getModelTypeEnum().getType().equalsIgnoreCase(DisModelTypeEnum.EB.getType())) {
            return EBReportHelper.getModelDisplayInfoEx(reportId);
        }
        return modelStrategyEx.getDisplayInfoEx();
    }
}

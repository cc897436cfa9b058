/*
 * Reads, checks, saves, deletes and reorders disclosure report templates stored as "fidm_template"
 * records, together with the chapters in "fidm_chapter" that point at them. saveTemplate decides
 * between a new and an existing record, checks number, name, description and catalog, and rebuilds
 * both dimension entry collections through setTemplateDimMembers. Only then does it save and
 * record the permission class. The status change, delete and update paths all go through
 * hasWritePermission first, which needs permission on the template and on its catalog. Ordering
 * rests on the "sequence" field: getMaxDesq and getMaxSequence hand out the next value,
 * repalceSequence swaps two values, and repairSequence renumbers a model whose leading templates
 * have degenerate values.
 */
package kd.epm.far.business.fidm.template;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.config.DMConfigServiceHelper;
import kd.epm.far.business.common.enums.AppCatalogTypeEnum;
import kd.epm.far.business.common.enums.ChapterComeFromEnum;
import kd.epm.far.business.common.enums.DiscTemplateCatalogTypeEnum;
import kd.epm.far.business.common.enums.OpenWordEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.perm.PermissionHelper;
import kd.epm.far.business.common.util.FarNumberRule;
import kd.epm.far.business.common.util.PlatUtil;
import kd.epm.far.business.common.util.ResultInfo;
import kd.epm.far.business.epmclient.EpmTemplateServiceHelper;
import kd.epm.far.business.fidm.report.DisclosureReportHelper;
import kd.epm.far.business.fidm.template.dto.Template;
import kd.epm.far.business.fidm.template.dto.TemplateDimension;
import kd.epm.far.common.common.Pair;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;
import kd.epm.far.common.common.util.LongUtil;
import kd.epm.far.common.common.util.QFBuilder;

/**
 * 披露报告模板帮助类
 */
public class DisclosureTemplateHelper {
    /**
     * Shared logger. It records missing template ids just before the business exception is thrown,
     * and it logs the exceptions that the sequence methods catch and swallow.
     */
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(DisclosureTemplateHelper.class);

    /**
     * Sort order used by repairSequence for both of its loads. Templates are ordered by sequence,
     * and number breaks ties, so templates sharing one sequence value still come out in a fixed
     * order.
     */
    public static String ListOrderString = "sequence asc, number asc";

    /**
     * Convenience overload with showException set to true, so an unknown id throws instead of
     * returning null.
     */
    public static DynamicObject getTemplate(Long templateId){
        return getTemplate(templateId,true);
    }

    /**
     * Queries only a light projection (id, number, name, model id, ebdataset), not the full
     * entity. When showException is false, a missing record yields null rather than an exception.
     */
    public static DynamicObject getTemplate(Long templateId,boolean showException){
        DynamicObject templateDy = QueryServiceHelper.queryOne("fidm_template",
                "id,number,name,model.id,ebdataset", new QFilter("id","=",templateId).toArray());
        if(showException && templateDy == null){
            logger.error("dm template id not exist:" + templateId);
            throw new KDBizException(ResManager.loadKDString("报告模板数据不存在。",
                    "DisclosureServiceHelper_7", "epm-far-business", new Object[0]));
        }
        return templateDy;
    }

    /**
     * Convenience overload that throws when the id is valid but no record exists.
     */
    public static Template getTemplateDto(Long templateId){
        return getTemplateDto(templateId, true);
    }

    /**
     * Builds a Template DTO from the fully loaded entity, so reference fields such as the catalog
     * name and the creator name can be read. An id that LongUtil.isvalidLong rejects returns null
     * even when showException is true.
     */
    public static Template getTemplateDto(Long templateId,boolean showException){
        if(!LongUtil.isvalidLong(templateId)){
            return null;
        }
        DynamicObject dy = BusinessDataServiceHelper.loadSingle(templateId,"fidm_template");
        if(dy == null){
            if(showException){
                logger.error("dm template id not exist:" + templateId);
                throw new KDBizException(ResManager.loadKDString("报告模板数据不存在。",
                        "DisclosureServiceHelper_7", "epm-far-business", new Object[0]));
            }
            return null;
        }
        Template template = new Template();
        template.setModelId(dy.getLong("model.id"));
        template.setId(dy.getLong("id"));
        template.setNumber(dy.getString("number"));
        template.setName(dy.getString("name"));
        template.setCatalogId(dy.getLong("templatecatalog.id"));
        template.setDseq(dy.getInt("sequence"));
        template.setStatus(dy.getBoolean("status"));
        template.setDescription(dy.getString("description"));
        template.setPermClassId(dy.getLong("permclass.id"));
        template.setPermClassNumber(dy.getString("permclass.number"));
        template.setCatalogName(dy.getString("templatecatalog.name"));
        template.setCreateTime(dy.getDate("createtime"));
        template.setCreator(dy.getString("creator.name"));
        template.setModifyTime(dy.getDate("modifytime"));
        template.setModifier(dy.getString("modifier.name"));
        // True as soon as the report name rule entry has at least one row.
        template.setHasReportNameRule(!dy.getDynamicObjectCollection("reportnamedefined").isEmpty());
        // Runs an extra query against fidm_chapter on every call, so building a DTO costs more
        // than one load.
        template.setHasChapter(templateHasChapter(templateId));

        // Default member rows carry a dimension, a member and a view. When the defdimension
        // reference is null, dimensionId is left unset on the DTO instead of failing.
        DynamicObjectCollection dimDatas = dy.getDynamicObjectCollection("defmembentry");
        List<TemplateDimension> dimensions = new ArrayList<>(dimDatas.size());
        for(DynamicObject dimRow : dimDatas){
            TemplateDimension dimension = new TemplateDimension();
            dimension.setId(dimRow.getLong("id"));
            if(dimRow.getDynamicObject("defdimension") != null){
                dimension.setDimensionId(dimRow.getDynamicObject("defdimension").getLong("id"));
            }
            dimension.setMemberId(dimRow.getLong("defmemberid"));
            dimension.setDseq(dimRow.getInt("seq"));
            dimension.setDimensionType(dimRow.getString("defdimtype"));
            dimension.setViewId(dimRow.getLong("defviewid"));
            dimensions.add(dimension);
        }
        template.setTemplateDimensions(dimensions);

        // Parameter rows carry only a dimension and its type. No member or view is read from them.
        dimDatas = dy.getDynamicObjectCollection("parammembentry");
        dimensions = new ArrayList<>(dimDatas.size());
        for(DynamicObject dimRow : dimDatas){
            TemplateDimension dimension = new TemplateDimension();
            dimension.setId(dimRow.getLong("id"));
            if(dimRow.getDynamicObject("paramdimension") != null){
                dimension.setDimensionId(dimRow.getDynamicObject("paramdimension").getLong("id"));
            }
            dimension.setDseq(dimRow.getInt("seq"));
            dimension.setDimensionType(dimRow.getString("paramdimtype"));
            dimensions.add(dimension);
        }
        template.setTemplateParamDimensions(dimensions);

        return template;
    }

    /**
     * True when at least one chapter references the template. It fetches the matching rows and
     * counts them instead of using an exists check.
     */
    private static Boolean templateHasChapter(Long templateId){
        List<QFilter> qFilters = new ArrayList<>(6);
        qFilters.add(new QFilter("template","=",templateId));
        DynamicObjectCollection chapters = QueryServiceHelper.query("fidm_chapter",
                "template", qFilters.toArray(new QFilter[0]));
        return chapters.size() > 0;
    }

    /**
     * Returns the catalog reference object itself. It returns null both when the template is
     * missing and when the template has no catalog.
     */
    public static DynamicObject getTemplateCataLog(Long templateId) {
        String selectField = "templatecatalog";
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add(new QFilter("id", "=", templateId));
        DynamicObject template = BusinessDataServiceHelper.loadSingle("fidm_template", selectField, qfBuilder.toArray());
        if (template != null && template.getDynamicObject("templatecatalog") != null) {
            return template.getDynamicObject("templatecatalog");
        }
        return null;
    }

    /**
     * Builds the option list for a report name rule. Each parameter dimension becomes an item
     * whose value is "dim" plus its map key, listed in the map's iteration order. The fixed items
     * then follow in the order val, dsq, dat, tna, tnm.
     */
    public static List<ComboItem> getDimCombols(Map<String,String> paramDimMap,boolean hasdsq){
        List<ComboItem> fieldData = new ArrayList<>(16);
        for(Map.Entry<String,String> paramDim : paramDimMap.entrySet()){
            ComboItem comboItem = new ComboItem(new LocaleString(paramDim.getValue()), "dim" + paramDim.getKey());
            fieldData.add(comboItem);
        }
        fieldData.add(new ComboItem(new LocaleString(ResManager.loadKDString("常量","DisclosureTemplateHelper_4", "epm-far-business", new Object[0])),"val"));

        ComboItem desq= new ComboItem(new LocaleString(ResManager.loadKDString("流水号","DisclosureTemplateHelper_5", "epm-far-business", new Object[0])),"dsq");
        // When hasdsq is true, the serial number item stays in the list but is marked invisible
        // rather than removed.
        if(hasdsq){
            desq.setItemVisible(false);
        }
        fieldData.add(desq);

        fieldData.add(new ComboItem(new LocaleString(ResManager.loadKDString("系统日期","DisclosureTemplateHelper_6", "epm-far-business", new Object[0])),"dat"));
        fieldData.add(new ComboItem(new LocaleString(ResManager.loadKDString("模板名称","DisclosureTemplateHelper_7", "epm-far-business", new Object[0])),"tna"));
        fieldData.add(new ComboItem(new LocaleString(ResManager.loadKDString("模板编码","DisclosureTemplateHelper_8", "epm-far-business", new Object[0])),"tnm"));

        return fieldData;
    }

    /**
     * Checks a template form before save: number and name must be present, the number must match
     * the pattern, and the name must not contain '%'. The number must also be unique within the
     * model among templates whose catalog type belongs to the given app.
     */
    public static void checkSave(Long dmModelId ,IDataModel iDataModel,String appId) {
        String number = iDataModel.getValue("number").toString();
        String name = iDataModel.getValue("name").toString();

        if (StringUtils.isEmpty(number) || StringUtils.isEmpty(name)){
            throw new KDBizException(ResManager.loadKDString("请输入编码和名称。","DisclosureTemplateHelper_15", "epm-far-business", new Object[0]));
        }
        // The number may contain only ASCII letters, digits, dots and hyphens. The extra checks
        // reject two dots in a row and a leading dot or hyphen, for example "A-1.2" passes while
        // "A..B", ".A" and "-A" fail.
        Matcher matcherNumber = Pattern.compile("^(?!_)[-a-zA-Z0-9.]+$").matcher(number);
        if ((!matcherNumber.matches()) || number.contains("..") || number.startsWith(".") || number.startsWith("-") ) {
            throw new KDBizException(ResManager.loadKDString("编码只可包含半角数字、半角字母、半角小数点、半角横线，不可以小数点、半角横线开头，小数点不可连续。",
                "DisclosureTemplateHelper_0", "epm-far-business", new Object[0]));
        }
        // The name must be one or more characters that are not '%'. The same double-dot and
        // leading dot or hyphen rules as the number also apply, so "-Q1" is rejected here too.
        Matcher matcherName = Pattern.compile("[^%]+").matcher(name);
        if (!matcherName.matches() || name.contains("..") || name.startsWith(".") || name.startsWith("-")) {
            throw new KDBizException(ResManager.loadKDString("名称不可包含特殊字符“%“。",
                "DisclosureTemplateHelper_1", "epm-far-business", new Object[0]));
        }
        Object id = iDataModel.getValue("id");
        QFilter qf = new QFilter("model","=",dmModelId);
        qf.and("number", "=", number);
        qf.and("templatecatalog.catalogtype", "=", DiscTemplateCatalogTypeEnum.getCatalogByAppId(appId).getType());
        // An unsaved record reports id "0". Only a saved record excludes its own id, so it does
        // not collide with itself.
        if(!"0".equals(id.toString())){
            qf.and("id", "!=", id);
        }

        if (QueryServiceHelper.exists("fidm_template", qf.toArray())) {
            throw new KDBizException(ResManager.loadKDString("编码已存在。","DisclosureTemplateHelper_2", "epm-far-business", new Object[0]));
        }
    }

    /**
     * Maps a localized display text to its stored code "1" to "5". The text is compared with the
     * current locale's wording, so any other non-empty value, including a code that is already
     * stored, passes through unchanged. Null or empty input gives "".
     */
    public static String changeValueTypeItem(String valueType){
        if(ResManager.loadKDString("编码","DisclosureTemplateHelper_10", "epm-far-business", new Object[0])
            .equals(valueType)){
            return "1";
        }else if (ResManager.loadKDString("名称","DisclosureTemplateHelper_11", "epm-far-business", new Object[0]).equals(valueType)){
            return "2";
        }else if(ResManager.loadKDString("日","DisclosureTemplateHelper_12", "epm-far-business", new Object[0]).equals(valueType)){
            return "3";
        }else if(ResManager.loadKDString("月+日","DisclosureTemplateHelper_13", "epm-far-business", new Object[0]).equals(valueType)){
            return "4";
        }else if(ResManager.loadKDString("年+月+日","DisclosureTemplateHelper_14", "epm-far-business", new Object[0]).equals(valueType)){
            return "5";
        }else if (!StringUtils.isEmpty(valueType)){
            return valueType;
        }
        return "";
    }

    /**
     * Inverse of changeValueTypeItem. It turns codes "1" to "5" into localized text and gives ""
     * for anything else, null included.
     */
    public static String changeValuetoText(String valueType){
        if("1".equals(valueType)){
            return ResManager.loadKDString("编码","DisclosureTemplateHelper_10", "epm-far-business", new Object[0]);
        }else if ("2".equals(valueType)){
            return ResManager.loadKDString("名称","DisclosureTemplateHelper_11", "epm-far-business", new Object[0]);
        }else if("3".equals(valueType)){
            return ResManager.loadKDString("日","DisclosureTemplateHelper_12", "epm-far-business", new Object[0]);
        }else if("4".equals(valueType)){
            return ResManager.loadKDString("月+日","DisclosureTemplateHelper_13", "epm-far-business", new Object[0]);
        }else if("5".equals(valueType)){
            return ResManager.loadKDString("年+月+日","DisclosureTemplateHelper_14", "epm-far-business", new Object[0]);
        }
        return "";
    }

    /**
     * Returns the ids of the template's parameter dimensions, ordered by the model's dimension
     * sort key map. The outer loop walks the map entries and the inner loop matches rows by
     * dimension number. Parameter dimensions whose number does not appear in the map are left out.
     */
    public static List<String> getTemplateDimKey(Long dmModelId,Long templateId){
        List<String> dimensionIds = new ArrayList<>(16);
        DynamicObject template = BusinessDataServiceHelper.loadSingle(templateId,
                "fidm_template");
        DynamicObjectCollection parammembentry = template.getDynamicObjectCollection("parammembentry");
        Map<Integer, String> desqList = new ModelStrategyEx(dmModelId).getDim().getDimSortKey();
        for(Map.Entry<Integer, String> desq : desqList.entrySet()){
            for(DynamicObject doc : parammembentry){
                String dimNum = doc.getDynamicObject("paramdimension").getString("number");
                if(dimNum.equals(desq.getValue())){
                    String dimensionId = doc.getDynamicObject("paramdimension").getString("id");
                    dimensionIds.add(dimensionId);
                }
            }
        }
        return dimensionIds;
    }

    /**
     * 设置模板状态
     */
    public static ResultInfo setTemplateStatus(long modelId, long templateId, boolean enable) {
        // Only templates in this model with outputtype "1" and the FIDM catalog type are found. A
        // template outside that scope gets the same "missing or no permission" failure as one the
        // user cannot write.
        List<QFilter> qFilters = new ArrayList<>(6);
        qFilters.add(new QFilter("model", "=", modelId));
        qFilters.add(new QFilter("outputtype", "=", String.valueOf(1)));
        qFilters.add(new QFilter("templatecatalog.catalogtype", "=", AppCatalogTypeEnum.FIDM_CATALOG.getType()));
        qFilters.add(new QFilter("id", "=", templateId));
        DynamicObject template = BusinessDataServiceHelper.loadSingle("fidm_template", qFilters.toArray(new QFilter[]{}));
        if (template == null || (!hasWritePermission(modelId, templateId))) {
            return ResultInfo.fail(ResManager.loadKDString("模板已不存在或无权限。", "DisclosureTemplateHelper_16", "epm-far-business", new Object[0]));
        }

        // Status is stored as the string "1" or "0", and the modifier and modify time are
        // refreshed together with it.
        template.set("status", enable ? "1" : "0");
        template.set("modifier", RequestContext.get().getCurrUserId());
        template.set("modifytime", TimeServiceHelper.now());

        SaveServiceHelper.save(new DynamicObject[]{template});
        return ResultInfo.success(templateId);
    }

    /**
     * 删除模板
     */
    public static ResultInfo deleteTemplate(long modelId, long templateId) {
        // This lookup filters only by model and id, without the outputtype and catalog type
        // filters used by the status and save paths.
        List<QFilter> qFilters = new ArrayList<>(6);
        qFilters.add(new QFilter("model", "=", modelId));
        qFilters.add(new QFilter("id", "=", templateId));
        DynamicObject template = BusinessDataServiceHelper.loadSingle("fidm_template", qFilters.toArray(new QFilter[]{}));
        if (template == null  || (!hasWritePermission(modelId, templateId))) {
            return ResultInfo.fail(ResManager.loadKDString("模板已不存在或无权限。", "DisclosureTemplateHelper_16", "epm-far-business", new Object[0]));
        }

        // An enabled template must be disabled first, and one with generated reports must have
        // those reports removed first. Both checks run before any deletion starts.
        if ("1".equals(template.getString("status"))) {
            return ResultInfo.fail(ResManager.loadKDString("该模板已经启用，不可以删除。", "DisclosureTemplateHelper_17", "epm-far-business", new Object[0]));
        }

        if (DisclosureReportHelper.existsReport(modelId, templateId)) {
            return ResultInfo.fail(ResManager.loadKDString("该模板已经生成报告，请先删除报告再删除模板。", "DisclosureTemplateHelper_18", "epm-far-business", new Object[0]));
        }

        // Runs in a new transaction so the template, its permission record, the chapter dependents
        // and the chapters are removed together. The permission class is reset to 0 with EDIT
        // status.
        PlatUtil.executeWithTXNew(tx -> {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("fidm_template"), new Object[]{templateId});
            PermissionHelper.savePermClassEntity(modelId, templateId, "fidm_template", 0L, OperationStatus.EDIT);

            // 连带删除其拥有的章节
            QFilter chapterFilter = new QFilter("model", "=", modelId).and("template", "=", templateId);
            // Chapters are loaded before they are deleted, because their ids and module references
            // are needed to delete the dependent rows.
            DynamicObject[] chapters = BusinessDataServiceHelper.load("fidm_chapter", "id,entryentity", chapterFilter.toArray());
            List<Long> chapterIds = new ArrayList<>(chapters.length);
            List<Long> moduleIds = new ArrayList<>(6);
            for(DynamicObject chapter : chapters){
                chapterIds.add(chapter.getLong("id"));
                DynamicObjectCollection chapterModules = chapter.getDynamicObjectCollection("entryentity");
                // Entry rows without a module (id 0) are skipped and duplicates are dropped within
                // one chapter. The same id can still appear twice across chapters, which does no
                // harm in an "in" filter.
                List<Long> mIds = chapterModules.stream().map(e -> e.getLong("module.id")).filter(e -> !e.equals(0L)).distinct().collect(Collectors.toList());
                if (!mIds.isEmpty()) {
                   moduleIds.addAll(mIds);
                }
            }
            // Skipped when the template has no chapters, so no "in" filter is built over an empty
            // list. Variables and datasets are matched by chapter id, and datasets use "discmodel"
            // as the model field.
            if (!chapterIds.isEmpty()) {
                QFilter variableFilter = new QFilter("model", "=", modelId).and("chapterid", "in", chapterIds);
                DeleteServiceHelper.delete("fidm_disc_variable", variableFilter.toArray());
                QFilter datasetFilter = new QFilter("discmodel", "=", modelId).and("chapterid", "in", chapterIds);
                DeleteServiceHelper.delete("fidm_dataset", datasetFilter.toArray());

                if (!moduleIds.isEmpty()) {
                    QFilter moduleFilter = new QFilter("model", "=", modelId).and("id", "in", moduleIds);
                    DeleteServiceHelper.delete("fidm_modulerepository", moduleFilter.toArray());
                }
            }

            // Chapters are deleted last, once their ids and module ids have been collected.
            DeleteServiceHelper.delete("fidm_chapter", chapterFilter.toArray());
        });

        return ResultInfo.success(templateId);
    }


    /**
     * 保存模板，新增或更新
     * @param modelId 模型id
     * @param templateId 模板id
     * @param number 模板编码
     * @param name 模板名称
     * @param catalogId 模板分类id
     * @param permClassId 模板权限分类
     * @param description 描述
     * @param defmembentry 缺省成员
     * @param parammembentry 参数成员
     * @param isAutoNumberName 编码名称为空时，是否自动设置默认值
     */
    public static ResultInfo saveTemplate(long modelId, long templateId, String number, String name, long catalogId,
                                                  long permClassId, String description,
                                                  List<Map<String, Object>> defmembentry,
                                                  List<Map<String, Object>> parammembentry,
                                                  boolean isAutoNumberName) {
        // One user id and one timestamp are used for both the create and modify fields, so a new
        // record gets equal created and modified times.
        final long userId = RequestContext.get().getCurrUserId();
        Date now = TimeServiceHelper.now();
        OperationStatus operationStatus = OperationStatus.EDIT;

        DynamicObject template;
        // A templateId of zero or less means a new template. With isAutoNumberName, only a blank
        // number or a blank name is replaced by the defaults from EpmTemplateServiceHelper.
        if (templateId <= 0) {
            if (isAutoNumberName) {
                Pair<String, String> numberName = EpmTemplateServiceHelper.getDefaultTemplateNumberName(modelId);
                if (StringUtils.isEmpty(number)) {
                    number = numberName.p1;
                }
                if (StringUtils.isEmpty(name)) {
                    name = numberName.p2;
                }
            }

            operationStatus = OperationStatus.ADDNEW;
            // The id is generated up front, so the permission record saved at the end uses the
            // same id as the new entity.
            templateId = GlobalIdUtil.genGlobalLongId();
            template = BusinessDataServiceHelper.newDynamicObject("fidm_template");
            template.set("id", templateId);
            template.set("model", modelId);
            template.set("outputtype", "1");
            template.set("status", "0");
            // A new template goes to the end of its catalog: if the highest sequence in catalog X
            // is 7, it gets 8.
            template.set("sequence", getMaxDesq(modelId, catalogId));
            template.set("creator", userId);
            template.set("createtime", now);

        }else {
            // An existing template is looked up with the same scope as setTemplateStatus. A
            // template outside that scope or without write permission fails here, before any field
            // is changed.
            List<QFilter> qFilters = new ArrayList<>(6);
            qFilters.add(new QFilter("model", "=", modelId));
            qFilters.add(new QFilter("outputtype", "=", String.valueOf(1)));
            qFilters.add(new QFilter("templatecatalog.catalogtype", "=", AppCatalogTypeEnum.FIDM_CATALOG.getType()));
            qFilters.add(new QFilter("id", "=", templateId));
            template = BusinessDataServiceHelper.loadSingle("fidm_template", qFilters.toArray(new QFilter[]{}));
            if (template == null ||  (!hasWritePermission(modelId, templateId))) {
                return ResultInfo.fail(ResManager.loadKDString("模板已不存在或无权限。", "DisclosureTemplateHelper_16", "epm-far-business", new Object[0]));
            }
        }
        // Validation runs after the auto-fill, so a new template saved with isAutoNumberName false
        // and a blank number fails here.
        if (StringUtils.isEmpty(number)) {
            return ResultInfo.fail(ResManager.loadKDString("模板编码不能为空。", "DisclosureTemplateHelper_19", "epm-far-business", new Object[0]));
        }

        // Uniqueness excludes the template's own id. A newly generated id matches no stored row,
        // so for new records this is a plain duplicate check.
        if (existsTemplate(modelId, templateId, number)) {
            return ResultInfo.fail(ResManager.loadKDString("模板编码已存在。", "DisclosureTemplateHelper_20", "epm-far-business", new Object[0]));
        }

        if(!FarNumberRule.checkNumber(number)){
            return ResultInfo.fail(ResManager.loadKDString("编码不可包含半角数字、半角字母、半角小数点、半角横线和半角下划线以外的字符，不可以半角小数点、半角横线和半角下划线开头，小数点之间必须有其他字符，请修改后重试。",
                    "DisclosureTemplateHelper_21", "epm-far-business", new Object[0]));
        }

        if (StringUtils.isEmpty(name)) {
            return ResultInfo.fail(ResManager.loadKDString("模板名称不能为空。", "DisclosureTemplateHelper_22", "epm-far-business", new Object[0]));
        }

        // Length limits are 50 characters for the number and 100 for the name. A description is
        // checked against 100 only when it is not empty.
        if (number.length() > 50) {
            return ResultInfo.fail(ResManager.loadKDString("模板编码长度不能超过50。", "DisclosureTemplateHelper_28", "epm-far-business", new Object[0]));
        }

        if (name.length() > 100) {
            return ResultInfo.fail(ResManager.loadKDString("模板名称长度不能超过100。", "DisclosureTemplateHelper_29", "epm-far-business", new Object[0]));
        }

        if (StringUtils.isNotEmpty(description) && description.length() > 100) {
            return ResultInfo.fail(ResManager.loadKDString("模板描述说明长度不能超过100。", "DisclosureTemplateHelper_30", "epm-far-business", new Object[0]));
        }

        // 校验一下分类
        List<Long> catalogIds = new ArrayList<>(1);
        catalogIds.add(catalogId);
        // Catalog id 0 fails at once. Otherwise an empty result from
        // TemplateCatalogHelper.getCatalogs for this catalog also fails with "missing or no
        // permission".
        if (catalogId == 0 || (TemplateCatalogHelper.getCatalogs(modelId, catalogIds, true).isEmpty())) {
            return ResultInfo.fail(ResManager.loadKDString("分类已不存在或无权限。", "DisclosureTemplateHelper_23", "epm-far-business", new Object[0]));
        }

        template.set("number", number);
        template.set("name", name);
        template.set("templatecatalog", catalogId);
        template.set("permclass", permClassId);
        template.set("description", description);
        template.set("modifier", userId);
        template.set("modifytime", now);

        // Both dimension entry collections are rebuilt on the in-memory entity. A failure returns
        // before the save, so nothing is written to the store.
        ResultInfo result = setTemplateDimMembers(modelId, template, defmembentry, parammembentry);
        if (Boolean.FALSE.equals(result.isSuccess())) {
            return result;
        }

        // The template is saved before its permission class is recorded, with ADDNEW for a new
        // template and EDIT for an existing one.
        SaveServiceHelper.save(new DynamicObject[]{template});
        PermissionHelper.savePermClassEntity(modelId, templateId, "fidm_template", permClassId, operationStatus);
        return ResultInfo.success(templateId);
    }

    /**
     * True when another template in the same scope (model, outputtype "1", FIDM catalog type)
     * already uses this number.
     */
    private static boolean existsTemplate(long modelId, long id, String number) {
        List<QFilter> qFilters = new ArrayList<>(6);
        qFilters.add(new QFilter("model", "=", modelId));
        qFilters.add(new QFilter("outputtype", "=", String.valueOf(1)));
        qFilters.add(new QFilter("templatecatalog.catalogtype", "=", AppCatalogTypeEnum.FIDM_CATALOG.getType()));
        qFilters.add(new QFilter("number", "=", number));
        qFilters.add(new QFilter("id", "!=", id));
        return QueryServiceHelper.exists("fidm_template", qFilters.toArray(new QFilter[]{}));
    }

    /**
     * 获取下一个位置
     */
    public static int getMaxDesq(long modelId,long catalogId){
        List<QFilter> qFilters = new ArrayList<>(6);
        qFilters.add(new QFilter("model", "=", modelId));
        qFilters.add(new QFilter("outputtype", "=", String.valueOf(1)));
        qFilters.add(new QFilter("templatecatalog.catalogtype", "=", AppCatalogTypeEnum.FIDM_CATALOG.getType()));
        qFilters.add(new QFilter("templatecatalog", "=",catalogId));
        DynamicObjectCollection dys = QueryServiceHelper.query("fidm_template", "sequence", qFilters.toArray(new QFilter[]{}), "sequence desc", 1);
        if (dys != null && !dys.isEmpty()) {
            return ((DynamicObject)dys.get(0)).getInt("sequence") + 1;
        }
        return 1;
    }

    /**
     * Clears both entry collections and appends one row per input map, reading the keys
     * DimensionId, MemberId, Dseq and DimensionType. Every row gets a fresh global id, so row ids
     * change on each save. Default rows must name a member that exists in the dimension's entity,
     * while parameter rows are checked only for the dimension.
     */
    private static ResultInfo setTemplateDimMembers(long modelId, DynamicObject template, List<Map<String, Object>> defmembentry, List<Map<String, Object>> parammembentry){
        DynamicObjectCollection dimDefDatas = template.getDynamicObjectCollection("defmembentry");
        DynamicObjectCollection dimParamDatas = template.getDynamicObjectCollection("parammembentry");
        dimDefDatas.clear();
        dimParamDatas.clear();

        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(modelId);
        List<DimensionInfo> allDimensions = modelStrategyEx.getDim().getDimList();

        for (Map<String, Object> member : defmembentry) {
            DimensionInfo dim = DimensionUtils.getDimById(allDimensions, LongUtil.toLong(member.get("DimensionId")));
            // Returns on the first bad row. The collections are then left partly filled, but
            // saveTemplate stops without saving.
            if (dim == null) {
                return ResultInfo.fail(ResManager.loadKDString("维度不存在。", "DisclosureTemplateHelper_24", "epm-far-business", new Object[0]));
            }

            DimMemberInfo memberInfo = modelStrategyEx.getDimMember().findMemberById(dim.getEntityName(), LongUtil.toLong(member.get("MemberId")));
            if (memberInfo == null) {
                return ResultInfo.fail(String.format(ResManager.loadKDString("维度%s的成员不存在。", "DisclosureTemplateHelper_25", "epm-far-business", new Object[0]), dim.getName()));
            }

            DynamicObject dy = dimDefDatas.addNew();
            dy.set("id", GlobalIdUtil.genGlobalLongId());
            // The raw map values are stored as given. Only the copies converted with
            // LongUtil.toLong are used for the lookups.
            dy.set("defdimension", member.get("DimensionId"));
            dy.set("defmemberid", member.get("MemberId"));
            dy.set("seq", member.get("Dseq"));
            dy.set("defdimtype", member.get("DimensionType"));
        }

        for (Map<String, Object> member : parammembentry) {
            DimensionInfo dim = DimensionUtils.getDimById(allDimensions, LongUtil.toLong(member.get("DimensionId")));
            if (dim == null) {
                return ResultInfo.fail(ResManager.loadKDString("维度不存在。", "DisclosureTemplateHelper_24", "epm-far-business", new Object[0]));
            }

            DynamicObject dy = dimParamDatas.addNew();
            dy.set("id", GlobalIdUtil.genGlobalLongId());
            dy.set("paramdimension", member.get("DimensionId"));
            dy.set("seq", member.get("Dseq"));
            dy.set("paramdimtype", member.get("DimensionType"));
        }

        return ResultInfo.success();
    }

    /**
     * Sets every chapter of the template to the given save-Word type and marks it as coming from
     * FIDM. getTemplate throws when the template id does not exist.
     */
    public static void updateTempateSaveWordType(Long templateId, OpenWordEnum openWordEnum) {
        DynamicObject templateDy = getTemplate(templateId);
        Long modelId = templateDy.getLong("model.id");
        QFBuilder qf = new QFBuilder("model","=",modelId);
        qf.and("template","=",templateId);
        // Only the three fields being changed are loaded, and all chapters are written in one save
        // call.
        DynamicObject[] chapters = BusinessDataServiceHelper.load("fidm_chapter",
                "id,savewordtype,comefrom",qf.toArray(),"sequence");
        for(DynamicObject chapter : chapters){
            chapter.set("savewordtype",openWordEnum.getTypeToInt());
            chapter.set("comefrom",ChapterComeFromEnum.FIDM.getType());
        }
        SaveServiceHelper.save(chapters);
    }

    /**
     * An invalid id gives an empty list without querying. Otherwise it returns the ids of all
     * chapters that reference the template.
     */
    public static List<Long> getChapterInfoByTemplate(Long templateId){
        if(!LongUtil.isvalidLong(templateId)){
            return new ArrayList<>(100);
        }
        DynamicObjectCollection chapters = QueryServiceHelper.
            query("fidm_chapter","id",new QFilter("template","=",templateId).toArray());
        return chapters.stream().map(m->m.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Write access needs three things: the template must exist (read from the cache), the user
     * must hold template write permission, and the user must hold write permission on the
     * template's catalog. A missing template gives false.
     */
    public static boolean hasWritePermission(long modelId, long templateId) {
        DynamicObject template = BusinessDataServiceHelper.loadSingleFromCache(templateId, "fidm_template");
        if (template != null) {
            boolean result = PermissionHelper.hasWritePerm(modelId, "fidm_template", templateId);
            if (result) {
                // 判断目录的控权
                return TemplateCatalogHelper.hasWritePermission(modelId, template.getLong("templatecatalog.id"));
            }
            return result;
        }
        return false;
    }

    /**
     * Builds one display text per template id. Each template's distinct chapter save-Word types
     * are collected into a set and turned into text by OpenWordEnum.getText.
     */
    public static Map<Long,String> getTemplateOpenWordType(List<Long> templateIds){
        // The configured default is read before the query and applies to every id whose text ends
        // up empty.
        String defaultOpenType = DMConfigServiceHelper.getAndCheckOpenWordEnum();

        DynamicObjectCollection chapters = QueryServiceHelper.query("fidm_chapter",
            "id,template.id,savewordtype",new QFilter("template","in",templateIds).toArray());
        Map<Long, Set<String>> templateSavewordTypes = new HashMap<>(templateIds.size());
        for(DynamicObject chapter : chapters){
            Long templateId = chapter.getLong("template.id");
            Set<String> list = templateSavewordTypes.get(templateId);
            if(list == null){
                list = new HashSet<>(10);
                templateSavewordTypes.put(templateId ,list);
            }
            list.add(chapter.getString("savewordtype"));
        }

        Map<Long,String> templateWords = new HashMap<>(templateSavewordTypes.size());
        for(Map.Entry<Long, Set<String>> template : templateSavewordTypes.entrySet()){
            Set<String> editType = 
                template.getValue().stream().collect(Collectors.toSet());
            templateWords.put(template.getKey(), OpenWordEnum.getText(editType));
        }
        // Templates with no chapters, or whose text came out empty, get the name of the configured
        // default. For example, ids [10, 20] with chapters only under 10 give 20 the default name.
        for(Long templateId : templateIds){
            String text = templateWords.get(templateId);
            if(StringUtils.isEmpty(text)){
                templateWords.put(templateId,OpenWordEnum.getByType(defaultOpenType).getName());
            }
        }
        return templateWords;
    }

    // 修复排序 sequence
    public static void repairSequence(Long dmModelId){
        // Loads the first three FIDM templates of the model in list order. Only when all three
        // have a sequence below 2 does it renumber every FIDM template in the model as 1..n in
        // that order. For example, sequences 1,1,1,5 become 1,2,3,4, while a first three of 0,1,3
        // leaves everything unchanged.
        try{
            int notNomarl = 3;
            List<QFilter> qFilters = new ArrayList<>(6);
            qFilters.add(new QFilter("model","=",dmModelId));
            qFilters.add(new QFilter("templatecatalog.catalogtype", "=", AppCatalogTypeEnum.FIDM_CATALOG.getType()));
            DynamicObject[] templates = BusinessDataServiceHelper.load("fidm_template",
                    "id,name,number,sequence", qFilters.toArray(new QFilter[]{}),
                    ListOrderString, notNomarl);
            // A model with fewer than three templates is never renumbered.
            if(templates.length < notNomarl){
                return;
            }
            int existNotNomarl = 0;

            for(DynamicObject tempalte : templates){
                if(tempalte.getInt("sequence") < 2){
                    existNotNomarl++;
                }
            }
            if(existNotNomarl < notNomarl){
                return;
            }

            List<QFilter> qAllFilters = new ArrayList<>(6);
            qAllFilters.add(new QFilter("model","=",dmModelId));
            qAllFilters.add(new QFilter("templatecatalog.catalogtype", "=", AppCatalogTypeEnum.FIDM_CATALOG.getType()));
            DynamicObject[] allTemplates = BusinessDataServiceHelper.load("fidm_template",
                    "id,name,number,sequence", qAllFilters.toArray(new QFilter[]{}), ListOrderString);
            int sequence = 0;
            // The counter spans all catalogs of the model, unlike getMaxDesq, which works per
            // catalog.
            for(DynamicObject tempalte : allTemplates){
                sequence++;
                tempalte.set("sequence", sequence);
            }
            SaveServiceHelper.save(allTemplates);

        }catch(Exception ex){
            logger.error("fidm template repair sequence fail", ex);
        }
    }

    // 替换排序
    public static  boolean repalceSequence(Long fisrtId, Long secondId){
        // Swaps the sequence values of two templates and stamps both as modified. It returns false
        // for a null id, for a missing record, or when any exception is caught and logged.
        try{
            if(fisrtId == null || secondId == null){
                return false;
            }
            DynamicObject first = BusinessDataServiceHelper.loadSingle(fisrtId, "fidm_template");
            DynamicObject second = BusinessDataServiceHelper.loadSingle(secondId, "fidm_template");
            if(first == null || second == null){
                return false;
            }
            int firstSequence = first.getInt("sequence");
            int secondSequence = second.getInt("sequence");
            first.set("sequence", secondSequence);
            first.set("modifytime", TimeServiceHelper.now());
            first.set("modifier", RequestContext.get().getUserId());

            second.set("sequence", firstSequence);
            second.set("modifytime", TimeServiceHelper.now());
            second.set("modifier", RequestContext.get().getUserId());
            List<DynamicObject> templates = new ArrayList<>(2);
            templates.add(first);
            templates.add(second);

            // Both records go into one save call, so the swap is written as a single batch.
            SaveServiceHelper.save(templates.toArray(new DynamicObject[0]));
            return true;
        }catch(Exception ex){
            logger.error("fidm template repalce sequence fail", ex);
            return false;
        }
    }

    // 获取最新的SEQ
    public static int getMaxSequence(Long dmModelId){
        // Next sequence across the whole model's FIDM templates, without a catalog or outputtype
        // filter. For example, the highest value 12 gives 13, and no templates gives 1.
        List<QFilter> qFilters = new ArrayList<>(6);
        qFilters.add(new QFilter("model", "=", dmModelId));
        qFilters.add(new QFilter("templatecatalog.catalogtype", "=", AppCatalogTypeEnum.FIDM_CATALOG.getType()));
        DynamicObjectCollection list =  QueryServiceHelper.query("fidm_template", "sequence",
                qFilters.toArray(new QFilter[]{}), "sequence desc", 1);
        if(list.size() > 0){
            return list.get(0).getInt("sequence") + 1;
        }
        return 1;
    }

}

/*
 * Reads, updates and creates records of the fidm_model entity and seeds a model's supporting data.
 * getDiscModelStatus and updateDiscModelStatus both select models with an id-in filter built by
 * QFBuilder. createDMModel builds an unsaved model record from a source model. createPrepareData
 * adds catalog roots and admin permission for the current user for a model id, choosing the FAR
 * set or the other set by application id.
 */
package kd.epm.far.business.common.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.enums.DiscTemplateCatalogTypeEnum;
import kd.epm.far.business.common.module.ModuleServiceHelper;
import kd.epm.far.business.common.perm.FarFunPermissionHelper;
import kd.epm.far.business.far.utils.MyAnalysisService;
import kd.epm.far.business.fidm.chapter.DisclosureChapterHelper;
import kd.epm.far.business.fidm.template.TemplateCatalogHelper;
import kd.epm.far.common.common.enums.ApplicationTypeEnum;
import kd.epm.far.common.common.util.LongUtil;
import kd.epm.far.common.common.util.QFBuilder;

public class DiscModelService {
    /**
     * The result is keyed by model id; ids with no matching record are absent, and each returned
     * object carries only id, name, number and status.
     */
    public static Map<Long, DynamicObject> getDiscModelStatus(Object[] primaryKeyValues) {
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("id", "in", primaryKeyValues);
        Map<Long, DynamicObject> result = new HashMap<>(primaryKeyValues.length);
        DynamicObject[] dos = QueryServiceHelper.query("fidm_model", "id,name,number,status", qfBuilder.toArray()).toArray(new DynamicObject[]{});
        for (DynamicObject object : dos) {
            result.put(object.getLong("id"), object);
        }
        return result;
    }

    /**
     * Only models whose status differs from isEnable are loaded, so models already in that state
     * keep their modifier and modify time; the rest are stamped with the current user and time and
     * saved together.
     */
    public static void updateDiscModelStatus(String isEnable, Object[] primaryKeyValues) {
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("id", "in", primaryKeyValues);
        qfBuilder.add("status", "!=", isEnable);
        DynamicObject[] dos = BusinessDataServiceHelper.load("fidm_model", "id,nuber,name,status,modifier,modifytime", qfBuilder.toArray());
        Arrays.stream(dos).forEach(p -> {
            p.set("status", isEnable);
            p.set("modifier", RequestContext.get().getCurrUserId());
            p.set("modifytime", TimeServiceHelper.now());
        });

        SaveServiceHelper.save(dos);
    }

    public static void createPrepareData(Long dmModelId, String appId) {
        // Nothing is seeded unless the id passes LongUtil.isvalidLong.
        if (!LongUtil.isvalidLong(dmModelId)) {
            return;
        }
        // Both module catalog roots are added whatever the application.
        ModuleServiceHelper.addCatalogRoot(dmModelId, "1");
        ModuleServiceHelper.addCatalogRoot(dmModelId, "2");
        // Only the FAR application id gets FAR admin permission, the FAR template catalog and the
        // analysis catalog; any other id, null included, gets the other admin permission, the
        // template catalog and the chapter catalog.
        if (ApplicationTypeEnum.FAR.getAppnum().equals(appId)) {
            FarFunPermissionHelper.addFarAdminPermission(dmModelId, RequestContext.get().getCurrUserId());
            TemplateCatalogHelper.addCatalogRoot(dmModelId, DiscTemplateCatalogTypeEnum.FAR_CATALOG);

            //添加我的分析
            MyAnalysisService.createMyAnalysisCatalogRoot(dmModelId);
        } else {
            FarFunPermissionHelper.addFidmAdminPermission(dmModelId, RequestContext.get().getCurrUserId());
            TemplateCatalogHelper.addCatalogRoot(dmModelId, DiscTemplateCatalogTypeEnum.TMPL_CATALOG);
            // 根据模型ID生成分类数据
            DisclosureChapterHelper.getAndCreateChapterCatalogRoot(dmModelId);

        }

    }

    /**
     * Builds a new fidm_model object that shares the source model's id and takes its number from
     * shownumber; the object is only returned, not saved here.
     */
    public static DynamicObject createDMModel(DynamicObject source, ApplicationTypeEnum app, String modelType, Long userId) {
        DynamicObject dmmodel = BusinessDataServiceHelper.newDynamicObject("fidm_model");
        dmmodel.set("id", source.getLong("id"));
        dmmodel.set("number", source.getString("shownumber"));
        dmmodel.set("name", source.getString("name"));
        dmmodel.set("creator", userId);
        dmmodel.set("createtime", TimeServiceHelper.now());
        // Status defaults to "0" and is overwritten with "1" when app is FAR.
        dmmodel.set("status", "0");
        if (Objects.equals(app, ApplicationTypeEnum.FAR)) {
            dmmodel.set("status", "1");
        }
        dmmodel.set("modeltype", modelType);
        // The source entity name is chosen from modeltype: EB maps to epm_model, EMR to
        // epbs_model, and any other value to bcm_model; in every branch, model points at the
        // source id.
        if (DisModelTypeEnum.EB.getType().equals(dmmodel.getString("modeltype"))) {
            dmmodel.set("modelsourcetype", "epm_model");
            dmmodel.set("model", source.getLong("id"));
        } else if (DisModelTypeEnum.EMR.getType().equals(dmmodel.getString("modeltype"))) {
            dmmodel.set("modelsourcetype", "epbs_model");
            dmmodel.set("model", source.getLong("id"));
        } else {
            dmmodel.set("modelsourcetype", "bcm_model");
            dmmodel.set("model", source.getLong("id"));
        }
        dmmodel.set("apptype", "0");
        return dmmodel;
    }
}

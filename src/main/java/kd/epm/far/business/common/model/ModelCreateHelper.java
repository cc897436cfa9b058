/*
 * Registers models read from EB, BCM or EMR sources as fidm_model records for the FAR or FIDM
 * application, and removes them again. getList and getModel pick a data reader by model type.
 * saveModel either builds a new fidm_model row or, when the model is held only by the other
 * application, marks it Common. It then saves the row, an administrator permission row and an
 * operation log in one transaction, and only after that creates catalog roots and admin
 * permissions. deleteModel runs checkModelRelated, deletes the row or reverts a Common model to
 * the remaining application, and clears permission data. The apptype field records which
 * applications use a model.
 */
package kd.epm.far.business.common.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.common.dataset.catalog.DatasetCatalogHelper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.enums.DiscTemplateCatalogTypeEnum;
import kd.epm.far.business.common.enums.ModelInfoAppTypeEnum;
import kd.epm.far.business.common.model.adapter.ModelAdapter;
import kd.epm.far.business.common.model.dto.ModelDisplayInfo;
import kd.epm.far.business.common.model.dto.ModelInfo;
import kd.epm.far.business.common.module.ModuleServiceHelper;
import kd.epm.far.business.common.perm.FarFunPermissionHelper;
import kd.epm.far.business.eb.EBDataReader;
import kd.epm.far.business.emr.EMRDataReader;
import kd.epm.far.business.emr.api.EMRMsServiceHelper;
import kd.epm.far.business.far.utils.MyAnalysisService;
import kd.epm.far.business.fidm.chapter.DisclosureChapterHelper;
import kd.epm.far.business.fidm.template.TemplateCatalogHelper;
import kd.epm.far.common.common.enums.ApplicationTypeEnum;
import kd.epm.far.common.common.enums.Permission.UserTypeEnum;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.log.oplog.AnalysisOpLogHelper;
import kd.epm.far.common.common.log.oplog.AnalysisOpLogParam;
import kd.epm.far.common.common.log.oplog.OperationCategory;
import kd.epm.far.common.common.log.oplog.OperationName;
import kd.epm.far.common.common.log.oplog.OperationResult;
import kd.epm.far.common.common.util.GlobalIdUtil;
import kd.epm.far.common.common.util.LongUtil;
import kd.epm.far.common.common.util.QFBuilder;
import kd.epm.far.common.common.util.RunUtils;

public class ModelCreateHelper {

    /**
     * Used only by the rollback paths of saveModel and deleteModel, to keep the original exception
     * before a generic KDBizException replaces it.
     */
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(true,ModelCreateHelper.class);

    /**
     * EB goes to EBDataReader and EMR to EMRDataReader. RPT and any other value go to
     * BCMDataReader, including null, since equals on the enum type string returns false for null.
     * An unknown type therefore never fails here.
     */
    public static ModelDisplayInfo getModel(Long modelId,String modelType){
        ModelDisplayInfo displayInfo = null;
        if(DisModelTypeEnum.EB.getType().equals(modelType)){
            displayInfo = EBDataReader.getModelInfo(modelId);
        }else if(DisModelTypeEnum.RPT.getType().equals(modelType)){
            displayInfo = BCMDataReader.getModelInfo(modelId);
        }else if(DisModelTypeEnum.EMR.getType().equals(modelType)){
            displayInfo = EMRDataReader.getModelInfo(modelId);
        }else{
            displayInfo = BCMDataReader.getModelInfo(modelId);
        }
        return displayInfo;
    }

    /**
     * RPT and the default branch both call BCMDataReader.getModelCreateDisplayList, but with true
     * and false respectively, so they may return different lists. EMR is served by
     * EMRMsServiceHelper rather than EMRDataReader. The initial one-slot list is always replaced
     * by one of the branches.
     */
    public static List<ModelDisplayInfo> getList(String modelType){
        List<ModelDisplayInfo> list=new ArrayList<>(1);
        if(DisModelTypeEnum.EB.getType().equals(modelType)){
            list = EBDataReader.getModelCreateDisplayList();
        }else if(DisModelTypeEnum.RPT.getType().equals(modelType)){
            list = BCMDataReader.getModelCreateDisplayList(true);
        }else if(DisModelTypeEnum.EMR.getType().equals(modelType)){
            list = EMRMsServiceHelper.getModelList(true);
        }else{
            list = BCMDataReader.getModelCreateDisplayList(false);
        }
        // Stamps the caller's modelType on every item. createDMModel later maps that value to
        // modelsourcetype, so an unknown type read through BCM keeps its own label.
        for(ModelDisplayInfo item : list){
            item.setModeltype(modelType);
        }
        //sort by number
        list = list.stream().sorted(Comparator.comparing(ModelDisplayInfo::getNumber)).collect(Collectors.toList());
        return list;
    }

    /**
     * The display info id doubles as the fidm_model id. A null ModelInfo is taken as "no row yet",
     * and otherwise the existing row is loaded by that same id.
     */
    public static void saveModel(ApplicationTypeEnum appTypeEnum, ModelDisplayInfo modelDisplayInfo,Long userId){
        Long modelId = modelDisplayInfo.getId();
        ModelInfo modelInfo = ModelAdapter.getModelInfo(modelId,false);
        DynamicObject dmModelDy=null;
        if(modelInfo ==null){
            dmModelDy = createDMModel(modelDisplayInfo,appTypeEnum.getAppnum(),userId);
        }else{
            dmModelDy = BusinessDataServiceHelper.loadSingle(modelId,"fidm_model");
            String apptype = dmModelDy.getString("apptype");
            // Rejection rules: a Common row is always refused. A FIDM row is refused when FIDM
            // asks again, and a FAR row when FAR asks again, each with key ModelCreateHelper_0.
            // Example: a row with FAR apptype requested by FIDM passes every check and becomes
            // Common below. apptype is compared case-sensitively, while appnum is compared
            // ignoring case.
            if(ModelInfoAppTypeEnum.Common.getType().equals(apptype)){
                throw new KDBizException(ResManager.loadKDString("\u60a8\u9009\u62e9\u7684\u4f53\u7cfb\u5df2\u7ecf\u5b58\u5728\uff0c\u540c\u4e00\u4e2a\u4f53\u7cfb\u53ea\u80fd\u5173\u8054\u751f\u6210\u4e00\u6b21\u3002","ModelCreateHelper_0",
                        "epm-far-business",new Object[]{}));
            }else if(ModelInfoAppTypeEnum.FIDM.getType().equals(apptype) && ApplicationTypeEnum.FIDM.getAppnum().equalsIgnoreCase(appTypeEnum.getAppnum())){
                throw new KDBizException(ResManager.loadKDString("\u60a8\u9009\u62e9\u7684\u4f53\u7cfb\u5df2\u7ecf\u5b58\u5728\uff0c\u540c\u4e00\u4e2a\u4f53\u7cfb\u53ea\u80fd\u5173\u8054\u751f\u6210\u4e00\u6b21\u3002","ModelCreateHelper_0",
                        "epm-far-business",new Object[]{}));
            }else if(ModelInfoAppTypeEnum.FAR.getType().equals(apptype) && ApplicationTypeEnum.FAR.getAppnum().equalsIgnoreCase(appTypeEnum.getAppnum())){
                throw new KDBizException(ResManager.loadKDString("\u60a8\u9009\u62e9\u7684\u4f53\u7cfb\u5df2\u7ecf\u5b58\u5728\uff0c\u540c\u4e00\u4e2a\u4f53\u7cfb\u53ea\u80fd\u5173\u8054\u751f\u6210\u4e00\u6b21\u3002","ModelCreateHelper_0",
                        "epm-far-business",new Object[]{}));
            }
            //model already used by the other application: now shared by both
            dmModelDy.set("apptype",ModelInfoAppTypeEnum.Common.getType());
        }

        // markRollback undoes the model row and the permission row together if the save, the admin
        // insert or the success log throws. The cause goes to the logger, and the caller only sees
        // a KDBizException with key ModelCreateHelper_1.
        try(TXHandle tx = TX.required()){
            try{
                // Saves either the new row from createDMModel or the loaded row with apptype
                // switched to Common.
                SaveServiceHelper.save(new DynamicObject[]{dmModelDy});
                // A new bcm_modelperm row is added for this application on every successful save,
                // also when the model becomes shared.
                saveModelAdmin(modelId,appTypeEnum.getAppnum(),userId);
                writeCreateOperationLog(appTypeEnum.getAppnum(), modelDisplayInfo.getNumber(), OperationResult.SUCCESS);
            }catch(Exception e){
                tx.markRollback();
                logger.error("create model failed",e);
                writeCreateOperationLog(appTypeEnum.getAppnum(), modelDisplayInfo.getNumber(), OperationResult.FAILURE);
                throw new KDBizException(ResManager.loadKDString("\u521b\u5efa\u4f53\u7cfb\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002","ModelCreateHelper_1",
                        "epm-far-business",new Object[]{}));
            }

        }
        // Runs after the try-with-resources has closed the transaction, so catalog and permission
        // setup is outside the rollback. It runs for both new and newly shared models.
        createPrepareData(modelId,appTypeEnum.getAppnum(),userId);

    }


    /**
     * The result is set after the builder chain. The model number is the only format parameter,
     * and the form number is fixed to fidm_model.
     */
    private static void writeCreateOperationLog(String appId,String modelNumber,OperationResult result) {
        AnalysisOpLogParam logParam = new AnalysisOpLogParam()
                .buildOpCategory( OperationCategory.MODEL )
                .buildOpName( OperationName.CREATE_MODEL )
                .buildFormNumber( "fidm_model" )
                .buildAppId( appId)
                .buildFormatParams(new Object[]{modelNumber});
        logParam.setResult(result);
        AnalysisOpLogHelper.writeOperationLog(logParam);
    }


    /**
     * Only builds the object; saveModel saves it. id and model both take the display id.
     * modelsourcetype maps EB to epm_model and EMR to epbs_model; every other type, including RPT,
     * maps to bcm_model.
     */
    protected static DynamicObject createDMModel(ModelDisplayInfo modelDisplayInfo,String appNum,Long userId){
        DynamicObject dmmodel = BusinessDataServiceHelper.newDynamicObject("fidm_model");
        dmmodel.set("id",modelDisplayInfo.getId());
        dmmodel.set("number",modelDisplayInfo.getNumber());
        dmmodel.set("name",modelDisplayInfo.getName());
        dmmodel.set("creator",userId);
        dmmodel.set("createtime", TimeServiceHelper.now());
        dmmodel.set("model",modelDisplayInfo.getId());
        dmmodel.set("modeltype",modelDisplayInfo.getModeltype());
        if(DisModelTypeEnum.EB.getType().equals(dmmodel.getString("modeltype"))){
            dmmodel.set("modelsourcetype","epm_model");
        }else if(DisModelTypeEnum.EMR.getType().equals(dmmodel.getString("modeltype"))){
            dmmodel.set("modelsourcetype","epbs_model");
        }else{
            dmmodel.set("modelsourcetype","bcm_model");
        }
        // status is "1" in both branches. The FAR apptype is chosen only when appNum equals FAR's
        // appnum ignoring case; any other value, such as FIDM or an unknown number, yields FIDM.
        if(ApplicationTypeEnum.FAR.getAppnum().equalsIgnoreCase(appNum)){
            dmmodel.set("status","1");
            dmmodel.set("apptype",ModelInfoAppTypeEnum.FAR.getType());
        } else {
            dmmodel.set("status","1");
            dmmodel.set("apptype",ModelInfoAppTypeEnum.FIDM.getType());
        }
        return dmmodel;
    }


    /** Registers the given user as administrator of the model for the application. */
    protected static void saveModelAdmin(Long modelId,String appId,Long userId){
        // The user is read only for the display name. If no bos_user row matches, username falls
        // back to the id as text.
        DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache("bos_user","id,number,name", new QFilter("id","=",userId).toArray());
        DynamicObject modelPerm = BusinessDataServiceHelper.newDynamicObject("bcm_modelperm");
        // The permission header and its entry each get a fresh global id, so calling this again
        // for the same model and app adds another row rather than updating one.
        modelPerm.set("id", GlobalIdUtil.genGlobalLongId());
        modelPerm.set("fidmmodel", modelId);
        modelPerm.set("createtime", TimeServiceHelper.now());
        modelPerm.set("modifytime", TimeServiceHelper.now());
        modelPerm.set("creator", userId);
        modelPerm.set("modifier", userId);
        modelPerm.set("username", (user != null ? user.get("name") : userId.toString()));
        modelPerm.set("app", appId);

        // One entry with seq 1 and type USER grants the same user, so the record both names the
        // administrator and holds the grant.
        DynamicObjectCollection permEntrys = modelPerm.getDynamicObjectCollection("modelpermentry");
        DynamicObject permEntryItem = new DynamicObject(permEntrys.getDynamicObjectType());
        permEntryItem.set("id", GlobalIdUtil.genGlobalLongId());
        permEntryItem.set("seq", 1);
        permEntryItem.set("etype", UserTypeEnum.USER.getName());
        permEntryItem.set("eusers", userId);
        permEntrys.add(permEntryItem);

        SaveServiceHelper.save(new DynamicObject[]{modelPerm});
    }

    /**
     * Creates the catalog roots and admin permissions of a new model; failures are only logged.
     */
    public static void createPrepareData(Long dmModelId,String appId,Long userId){
        // Ids rejected by LongUtil.isvalidLong produce no catalog or permission data.
        if(!LongUtil.isvalidLong(dmModelId)){
            return;
        }
        // Each setup call gets its own wrapper and message, so the calls are issued one after
        // another whatever the previous one did. The first three run for every application.
        RunUtils.executeWithOutExption(()->ModuleServiceHelper.addCatalogRoot(dmModelId,"1"),"Module.addCatalogRoot fidm fail");
        RunUtils.executeWithOutExption(()->ModuleServiceHelper.addCatalogRoot(dmModelId,"2"),"Module.addCatalogRoot far fail");
        RunUtils.executeWithOutExption(()->DatasetCatalogHelper.getAndCreateChapterCatalogRoot(dmModelId),"Module.addDatasetCatelog far fail");

        // This is an exact equals on appId, whereas createDMModel compares ignoring case. Only the
        // FAR number gets the FAR admin permission, template catalog and analysis catalog.
        // Everything else gets the FIDM set.
        if(ApplicationTypeEnum.FAR.getAppnum().equals(appId)) {

            RunUtils.executeWithOutExption(()->FarFunPermissionHelper.addFarAdminPermission(dmModelId,userId),"Perm.addFarAdminPermission far fail");
            RunUtils.executeWithOutExption(() -> TemplateCatalogHelper.addCatalogRoot(dmModelId, DiscTemplateCatalogTypeEnum.FAR_CATALOG),"Template.addCatalogRoot far fail");
            RunUtils.executeWithOutExption(() -> MyAnalysisService.createMyAnalysisCatalogRoot(dmModelId),"Analysis.createMyAnalysisCatalogRoot far fail");

        }else{
            RunUtils.executeWithOutExption(()-> FarFunPermissionHelper.addFidmAdminPermission(dmModelId,userId),"Perm.addFidmAdminPermission fidm fail");
            RunUtils.executeWithOutExption(()->TemplateCatalogHelper.addCatalogRoot(dmModelId, DiscTemplateCatalogTypeEnum.TMPL_CATALOG),"Template.addCatalogRoot fidm fail");
            RunUtils.executeWithOutExption(()->DisclosureChapterHelper.getAndCreateChapterCatalogRoot(dmModelId),"ChaptergetAndCreateChapterCatalogRoot fidm fail");
        }
    }

    /**
     * Checks run in a fixed order and the first match throws: enabled status, variables, datasets,
     * templates, chapters, reports, module repository and theme analysis. The method never returns
     * false. A missing fidm_model row skips only the status check, and dependents are still
     * checked.
     */
    public static boolean checkModelRelated(Long dmModelId){
        QFilter qFilter = new QFilter("model", "=", dmModelId);
        DynamicObject dm= QueryServiceHelper.queryOne("fidm_model","id,status", new QFilter("id","=",dmModelId).toArray());
        if(dm!=null){
            //only a disabled model (status 0) may be deleted
            if(!"0".equals(dm.getString("status"))){
                throw new KDBizException(ResManager.loadKDString("\u5df2\u542f\u7528\u4f53\u7cfb\u4e0d\u53ef\u5220\u9664\u3002", "DiscModelListPlugin_26", "epm-far-business",
                        new Object[0]));
            }
        }

        // Variables are matched on the model field, like qFilter. Datasets below are matched on
        // discmodel instead.
        if(QueryServiceHelper.exists("fidm_disc_variable",new QFilter[]{new QFilter("model", "=", dmModelId)})){
            throw new KDBizException(ResManager.loadKDString("\u8be5\u4f53\u7cfb\u4e0b\u5b58\u5728\u53d8\u91cf\uff0c\u4e0d\u53ef\u5220\u9664\u3002", "DiscModelListPlugin_6", "epm-far-business",
                    new Object[0]));
        }
        if(QueryServiceHelper.exists("fidm_dataset",new QFilter[]{new QFilter("discmodel", "=", dmModelId)})){
            throw new KDBizException(ResManager.loadKDString("\u8be5\u4f53\u7cfb\u4e0b\u5b58\u5728\u6570\u636e\u96c6\uff0c\u4e0d\u53ef\u5220\u9664\u3002", "DiscModelListPlugin_7", "epm-far-business",
                    new Object[0]));
        }
        if(QueryServiceHelper.exists("fidm_template",new QFilter[]{qFilter})){
            throw new KDBizException(ResManager.loadKDString("\u8be5\u4f53\u7cfb\u4e0b\u5b58\u5728\u6a21\u677f\uff0c\u4e0d\u53ef\u5220\u9664\u3002", "DiscModelListPlugin_8", "epm-far-business",
                    new Object[0]));
        }

        if(QueryServiceHelper.exists("fidm_chapter",new QFilter[]{qFilter})){
            throw new KDBizException(ResManager.loadKDString("\u8be5\u4f53\u7cfb\u4e0b\u5b58\u5728\u7ae0\u8282\uff0c\u4e0d\u53ef\u5220\u9664\u3002", "DiscModelListPlugin_10", "epm-far-business",
                    new Object[0]));
        }
        if(QueryServiceHelper.exists("fidm_report",new QFilter[]{qFilter})){
            throw new KDBizException(ResManager.loadKDString("\u8be5\u4f53\u7cfb\u4e0b\u5b58\u5728\u62a5\u544a\uff0c\u4e0d\u53ef\u5220\u9664\u3002", "DiscModelListPlugin_11", "epm-far-business",
                    new Object[0]));
        }

        if(QueryServiceHelper.exists("fidm_modulerepository",new QFilter[]{qFilter})){
            throw new KDBizException(ResManager.loadKDString("\u8be5\u4f53\u7cfb\u4e0b\u5b58\u5728\u7ec4\u4ef6\uff0c\u4e0d\u53ef\u5220\u9664\u3002", "DiscModelListPlugin_9", "epm-far-business",
                    new Object[0]));
        }
        if(QueryServiceHelper.exists("far_themeanalysis",new QFilter[]{qFilter})){
            throw new KDBizException(ResManager.loadKDString("\u8be5\u4f53\u7cfb\u4e0b\u5b58\u5728\u4e3b\u9898\u5206\u6790\uff0c\u4e0d\u53ef\u5220\u9664\u3002", "DiscModelListPlugin_27", "epm-far-business",
                    new Object[0]));
        }
        return true;
    }


    /**
     * Removes the model from the given application; a model shared by both applications is only detached.
     * @param applicationTypeEnum application the model is removed from
     * @param dmModelId model id
     */
    public static void deleteModel(ApplicationTypeEnum applicationTypeEnum,Long dmModelId){
        // Invalid ids and missing rows return silently. Blocking dependents or an enabled status
        // surface as KDBizException from checkModelRelated before anything is changed.
        if(!LongUtil.isvalidLong(dmModelId)){
            return;
        }
        // Runs before the row is loaded, so dependents block a detach from a shared model just as
        // they block a full delete.
        checkModelRelated(dmModelId);
        DynamicObject dmModelDy = BusinessDataServiceHelper.loadSingle(dmModelId,"fidm_model");
        if(dmModelDy==null){
            return;
        }
        String number = dmModelDy.getString("number");
        String apptype = dmModelDy.getString("apptype");
        boolean isDelete = false;
        // Example: a Common row removed by FIDM becomes FAR, and removed by FAR becomes FIDM.
        // Other enum values leave it Common but still take the update path. Any non-Common apptype
        // deletes the row, whichever application asks.
        if(ModelInfoAppTypeEnum.Common.getType().equalsIgnoreCase(apptype)){
            if(applicationTypeEnum == ApplicationTypeEnum.FIDM){
                dmModelDy.set("apptype",ModelInfoAppTypeEnum.FAR.getType());
            }else if(applicationTypeEnum == ApplicationTypeEnum.FAR){
                dmModelDy.set("apptype",ModelInfoAppTypeEnum.FIDM.getType());
            }
        }else{
            isDelete = true;
        }
        // The delete or update, the removal of administrators and the success log share one
        // transaction. On failure they roll back together and key ModelCreateHelper_2 is thrown.
        try (TXHandle tx = TX.required()) {
            try{
                if (isDelete) {
                    DeleteServiceHelper.delete("fidm_model", new QFilter[]{new QFilter("id", "=", dmModelId)});
                } else {
                    SaveServiceHelper.update(new DynamicObject[]{dmModelDy});
                }
                deleteModelAdmin(applicationTypeEnum.getAppnum(),dmModelId);
                writeDeleteOperationLog(applicationTypeEnum.getAppnum(),number, OperationResult.SUCCESS);
            }catch(Exception e){
                tx.markRollback();
                logger.error("delete model failed",e);
                writeDeleteOperationLog(applicationTypeEnum.getAppnum(),number,OperationResult.FAILURE);
                throw new KDBizException(ResManager.loadKDString("\u5220\u9664\u4f53\u7cfb\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002","ModelCreateHelper_2",
                        "epm-far-business",new Object[]{}));
            }

        }

        // These calls run after the transaction and are not rolled back with it. A full delete
        // clears every permission user of the model, while a detach removes only the permissions
        // of the calling application.
        if (isDelete) {
            FarFunPermissionHelper.delDmPermUserByModelId(dmModelId);
        } else {
            FarFunPermissionHelper.dmDeletePermByModelId(dmModelId,applicationTypeEnum.getAppnum());
        }
        // Role assignments are removed using the id that FarFunPermissionHelper.getAppID resolves
        // from the appnum, rather than the appnum itself.
        String appId = FarFunPermissionHelper.getAppID(applicationTypeEnum.getAppnum());
        FarFunPermissionHelper.delDmPermUserRoleByModelId(dmModelId,appId);
    }


    /**
     * Deletes the model administrators of the application and the model's permission data.
     * @param appId application number
     * @param dmModelId model id
     */
    protected static void deleteModelAdmin(String appId,Long dmModelId){
        // Administrator rows are filtered by both model and app, so a detach keeps the other
        // application's administrators.
        QFBuilder modelAdmin = new QFBuilder();
        modelAdmin.add(new QFilter("fidmmodel", "=", dmModelId));
        modelAdmin.add(new QFilter("app", "=", appId));
        DeleteServiceHelper.delete("bcm_modelperm", modelAdmin.toArray());

        // These three tables are filtered by model only, so their rows go for every application,
        // including on a detach.
        QFilter permFilter = new QFilter("fidmmodel", "=", dmModelId);
        DeleteServiceHelper.delete("bcm_auth_info", new QFilter[]{permFilter});
        DeleteServiceHelper.delete("bcm_permclass_entity", new QFilter[]{permFilter});
        DeleteServiceHelper.delete("bcm_permissionclass", new QFilter[]{permFilter});
    }

    /**
     * Same parameters as writeCreateOperationLog but with DELETE_MODEL, and here protected rather
     * than private.
     */
    protected static void writeDeleteOperationLog(String appId,String modelNumber,OperationResult result) {
        AnalysisOpLogParam logParam = new AnalysisOpLogParam()
                .buildOpCategory( OperationCategory.MODEL )
                .buildOpName( OperationName.DELETE_MODEL )
                .buildFormNumber( "fidm_model" )
                .buildAppId( appId)
                .buildFormatParams(new Object[]{modelNumber});
        logParam.setResult(result);
        AnalysisOpLogHelper.writeOperationLog(logParam);
    }
}

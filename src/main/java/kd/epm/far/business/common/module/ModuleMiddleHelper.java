/*
 * Converts a report component from one domain's form to another's by way of a shared middle
 * entity. The id-based entry point reads the stored component's origin and maps it to a
 * ModuleConvertEnum. It then loads the source through that domain's service and passes a filled
 * MiddleModuleInput to the input-based overload. That overload turns the source into an
 * IMiddleModuleEntity with a converter class chosen by the source service. Unless the target wants
 * the middle entity itself, it then builds the target with a converter chosen by the target
 * service. Converter tips are gathered in one list, and exceptions raised during conversion come
 * back as a failed MiddleModuleResult rather than propagating.
 */
package kd.epm.far.business.common.module;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.enums.ComeFromEnum;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleConvert;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleEntity;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleService;
import kd.epm.far.business.common.module.middle.base.MiddleModuleInput;
import kd.epm.far.business.common.module.middle.base.MiddleModuleResult;
import kd.epm.far.business.epmclient.module.EpmModuleMiddleService;
import kd.epm.far.business.epmclient.module.dto.BaseModule;
import kd.epm.far.business.far.module.middle.base.AnalysisModuleMiddleService;
import kd.epm.far.business.fidm.module.middle.base.DiscModuleMiddleService;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.LongUtil;

//传入组件类型，执行转换返回组件。
public class ModuleMiddleHelper {


    /**
     * Records unexpected exceptions with their stack traces before they are replaced by a
     * localized message in the result.
     */
    private static  WatchLogger logger = BcmLogFactory.getWatchLogInstance(true, ModuleMiddleHelper.class);

    /**
     * Each domain pairs a numeric type with the class of its native component: JSONObject for Fidm
     * and Far, BaseModule for EpmClient. convertToThird compares entityClass with
     * IMiddleModuleEntity to decide whether a target-side conversion step runs.
     */
    public enum ModuleConvertEnum  {
        Fidm( 1, JSONObject.class),
        Far(2, JSONObject.class),
        EpmClient(3, BaseModule.class);

        int type = 1;
        Class entityClass;
        ModuleConvertEnum(int type, Class entityClass) {
            this.type = type;
            this.entityClass = entityClass;

        }

        public Class getEntityClass() {
            return entityClass;
        }
    }


    /**
     * Builds a new service instance on every call. All three constants are mapped, so the
     * KDBizException branch is reached for null, and callers turn that into a failed result.
     */
    public static IMiddleModuleService getService(ModuleConvertEnum convertEnum){

        IMiddleModuleService iBaseModuleService = null;
        if(convertEnum == ModuleConvertEnum.Fidm){
            iBaseModuleService= new DiscModuleMiddleService();
        }
        else if(convertEnum == ModuleConvertEnum.Far){
            iBaseModuleService= new AnalysisModuleMiddleService();
        }
        else if(convertEnum == ModuleConvertEnum.EpmClient){
            iBaseModuleService= new EpmModuleMiddleService();
        }
        else{
            throw new KDBizException(ResManager.loadKDString("目标领域转换服务不存在或未注册。", "ModuleMiddleHelper_1", "epm-far-business",  new Object[0]));
        }

        return iBaseModuleService;
    }

    /**
     * The source domain comes from the stored record's comefrom column, not from the caller. A
     * missing row throws "component not found", which the caller reports as a failed result. For
     * example, a record whose comefrom maps to FAR yields Far.
     */
    private static ModuleConvertEnum getModuleConvertEnum(Long moduleId){

            ModuleConvertEnum moduleConvertEnum = null;

            DynamicObject moduleDy = QueryServiceHelper.queryOne("fidm_modulerepository", "id,scope,comefrom"
                    , new QFilter("id", "=", moduleId).toArray());
            if (moduleDy == null) {
                throw new KDBizException(ResManager.loadKDString("组件不存在", "DisclosureServiceHelper_1", "epm-far-business", new Object[0]));
            }


        return  comefromToModuleConvertType(ComeFromEnum.getComeFromByType(moduleDy.getString("comefrom")));

    }

    /**
     * The input is filled before validation so that even a failed result carries the caller's
     * arguments. dmModelId must pass LongUtil.isvalidLong, and moduleId and end must be non-null.
     * canSameConvert is passed as false, so a component already stored in the end domain is
     * returned as loaded, without conversion.
     */
    public static MiddleModuleResult convertToThird(Long dmModelId,Long moduleId, ModuleConvertEnum end, boolean propertyCheck){
        MiddleModuleInput input = new MiddleModuleInput();
        try {
            input.setModuleId(moduleId);
            input.setDmModelId(dmModelId);
            input.setEnd(end);
            input.setPropertyCheck(propertyCheck);

            if (!LongUtil.isvalidLong(dmModelId) || moduleId == null || end == null) {
                return fail(input, ResManager.loadKDString("输入参数有误。",  "ModuleMiddleHelper_2", "epm-far-business",  new Object[0]));
            }

            ModuleConvertEnum begin =  getModuleConvertEnum(moduleId);
            input.setBegin(begin);

            IMiddleModuleService beginSerivce = getService(input.getBegin());
            // The source module is the one loaded by the source domain's service.
            input.setSourceModule(beginSerivce.getModule(dmModelId,moduleId));

            return convertToThird(input, false);
        } catch (KDBizException kdEx) {
            return fail(input, kdEx.getMessage());
        } catch (Exception ex) {
            String msg = ResManager.loadKDString("组件转换异常，请查看详情日志。", "ModuleMiddleHelper_3", "epm-far-business",  new Object[0]);
            logger.error(msg, ex);
            return fail(input, msg);
        }
    }


    /**
     * Requires a valid model id, a source module, and both begin and end, or it fails with the
     * invalid-input message. With canSameConvert false, begin equal to end returns the source
     * untouched. With true, a Far-to-Far call still round-trips through the middle entity and the
     * converters.
     */
    public static MiddleModuleResult convertToThird(MiddleModuleInput input, boolean canSameConvert){
        if(LongUtil.isvalidLong(input.getDmModelId()) && input.getSourceModule() != null
                && input.getBegin() != null && input.getEnd() != null){

            // One list is shared by both converter steps, so a successful result lists source-side
            // tips before target-side tips.
            List<String> tips = new ArrayList<String>(100);

            if (input.getBegin() == input.getEnd() && !canSameConvert) {
                return success(input, input.getSourceModule(), tips);
            }


            try {
                IMiddleModuleService beginSerivce = getService(input.getBegin());

                IMiddleModuleEntity middle = null;
                // A source that is already a middle entity skips the first step. Otherwise the
                // source service picks the converter class from the module's content.
                if(input.getSourceModule() instanceof IMiddleModuleEntity){
                    middle = (IMiddleModuleEntity)input.getSourceModule();
                }
                else{
                    Class beginConvertClass = beginSerivce.getClassByModule(input.getSourceModule());

                    middle = toMiddle(beginConvertClass, input, tips);
                }

                Object resultEntity = null;
                // A target whose entity class is IMiddleModuleEntity receives the middle entity
                // directly. Otherwise the target service chooses the converter from the middle
                // entity's content.
                if (input.getEnd().getEntityClass().equals(IMiddleModuleEntity.class)) {
                    resultEntity = middle;
                } else {
                    IMiddleModuleService endSerivce = getService(input.getEnd());
                    Class endConvertClass = endSerivce.getClassByMiddle(middle);
                    resultEntity = toModule(endConvertClass,input, middle, tips);
                }
                return success(input, resultEntity, tips);
            } catch (KDBizException kdEx) {
                return fail(input, kdEx.getMessage());
            } catch (Exception ex) {
                String msg = ResManager.loadKDString("组件转换异常，请查看详情日志。", "ModuleMiddleHelper_3", "epm-far-business",  new Object[0]);
                logger.error(msg, ex);
                return fail(input, msg);
            }
        }
        else{
            return fail(input, ResManager.loadKDString("输入参数有误。",  "ModuleMiddleHelper_2", "epm-far-business",  new Object[0]));
        }
    }


    /**
     * Creates the converter reflectively through its no-argument constructor on each call, so its
     * tips belong to this conversion only. A null class yields a null middle entity, which is then
     * passed on to the target step. Business exceptions pass through unchanged, while creation
     * failures and other errors are logged and rethrown with distinct messages.
     */
    private static IMiddleModuleEntity toMiddle(Class moduleClass, MiddleModuleInput input, List<String> tips) {
        try {
            if (moduleClass == null) {
                return null;
            }
            IMiddleModuleConvert iBaseModuleConvert = null;
            try {
                iBaseModuleConvert = (IMiddleModuleConvert) moduleClass.newInstance();
            } catch (Exception ex) {
                logger.error("dm toMiddle createmodule fail", ex);
                throw new KDBizException(ResManager.loadKDString("创建组件转化器失败（转中间组件实体）。", "ModuleMiddleHelper_4", "epm-far-business",  new Object[0]));

            }

            // The converter's output must implement IMiddleModuleEntity. A ClassCastException here
            // is caught below and reported as a middle-conversion failure.
            IMiddleModuleEntity IShareModuleEntity = (IMiddleModuleEntity)iBaseModuleConvert.toMiddle(input, input.getSourceModule());
            if (iBaseModuleConvert.getTips() != null) {
                tips.addAll(iBaseModuleConvert.getTips());
            }
            return IShareModuleEntity;
        } catch (KDBizException bizEx) {
            throw bizEx;
        } catch (Exception ex) {
            logger.error("dm toMiddle fail", ex);
            throw new KDBizException(ResManager.loadKDString("组件转化失败（转中间组件实体）。", "ModuleMiddleHelper_5", "epm-far-business",  new Object[0]));
        }
    }


    /**
     * Like toMiddle, a non-business failure during conversion is logged and rethrown as a
     * business exception, so the caller reports a failed result.
     */
    private static Object toModule(Class moduleClass,MiddleModuleInput input, IMiddleModuleEntity middle, List<String> tips) {
        try {
            if (moduleClass == null) {
                // A null converter class gives a null target, which convertToThird still wraps as
                // a success with a null result.
                return null;
            }
            IMiddleModuleConvert iBaseModuleConvert = null;
            try {
                iBaseModuleConvert = (IMiddleModuleConvert) moduleClass.newInstance();
            } catch (Exception ex) {
                logger.error("dm toMiddle createmodule fail", ex);
                throw new KDBizException(ResManager.loadKDString("创建组件转化器失败（转领域组件实体）。", "ModuleMiddleHelper_6", "epm-far-business",  new Object[0]));
            }
            // The target converter receives the whole input, so it can read the dimension model id
            // and the propertyCheck flag alongside the middle entity.
            Object module = iBaseModuleConvert.toModule(input, middle);
            if (iBaseModuleConvert.getTips() != null) {
                tips.addAll(iBaseModuleConvert.getTips());
            }

            return module;
        } catch (KDBizException bizEx) {
            throw bizEx;
        }
        catch (Exception ex) {
            logger.error("dm toMiddle fail", ex);
            throw new KDBizException(ResManager.loadKDString("组件转换异常，请查看详情日志。", "ModuleMiddleHelper_3", "epm-far-business",  new Object[0]));
        }
    }

    /**
     * The failed result's tips hold only this message. Tips collected by converters before the
     * failure are not included, because that list is not passed in.
     */
    private static MiddleModuleResult fail(MiddleModuleInput input, String msg) {
        List<String> tips = new ArrayList<String>(10);
        tips.add(msg);
        MiddleModuleResult result = new MiddleModuleResult();
        result.setSuccess(false);
        result.setTips(tips);
        result.setInput(input);
        return result;
    }

    /**
     * Stores the shared tips list itself rather than a copy made here, so its order is the order
     * in which the converters added to it.
     */
    private static MiddleModuleResult success(MiddleModuleInput input, Object resultEntity, List<String> tips) {
        MiddleModuleResult result = new MiddleModuleResult();
        result.setSuccess(true);
        result.setTips(tips);
        result.setInput(input);
        result.setResult(resultEntity);
        return result;
    }

    /**
     * CM and FIDM both map to Fidm, and any other value also falls back to Fidm. A null argument
     * makes the switch throw NullPointerException, which the id-based convertToThird reports as a
     * generic conversion failure.
     */
    public static ModuleConvertEnum comefromToModuleConvertType(ComeFromEnum comeFrom) {
        switch (comeFrom) {
            case CM:
            case FIDM:
                return ModuleConvertEnum.Fidm;
            case FAR:
                return ModuleConvertEnum.Far;
            case EPMC:
                return ModuleConvertEnum.EpmClient;
            default:
                return ModuleConvertEnum.Fidm;
        }
    }


}

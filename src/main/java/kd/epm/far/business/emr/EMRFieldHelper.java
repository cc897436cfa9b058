/*
 * Looks up the field descriptions of an EMR model and business model pair and turns them into
 * DimensionInfo objects. Most lookups fetch the full field list from EMRMsServiceHelper and then
 * search it in memory by id or number. The list-taking overloads let a caller fetch once and
 * search many times. Dimension fields are those whose dimension id passes LongUtil.isvalidLong.
 * getDimList keeps its converted list in ThreadCache per model and business-model pair.
 */
package kd.epm.far.business.emr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.emr.api.EMRMsServiceHelper;
import kd.epm.far.business.emr.dto.EMRDimDisplayInfo;
import kd.epm.far.business.emr.dto.EMRFieldDisplayInfo;
import kd.epm.far.common.common.cache.CacheKey;
import kd.epm.far.common.common.util.LongUtil;

public class EMRFieldHelper {

    private static final Log logger = LogFactory.getLog(EMRFieldHelper.class);

    /**
     * Takes the model id and business model id from the display info, then delegates to the
     * four-argument lookup.
     */
    public static EMRFieldDisplayInfo getFieldBean(ModelDisplayInfoEx modelInfo,Long fieldId,boolean showException){
        return getFieldBean(modelInfo.getModelDisplayInfo().getId(),modelInfo.getEmrBizModel(),fieldId,showException);
    }

    /**
     * Passes showException as true, so a missing field raises a KDBizException instead of
     * returning null.
     */
    public static EMRFieldDisplayInfo getFieldBean(Long modelId,Long bizModelId,Long fieldId){
        return getFieldBean(modelId,bizModelId,fieldId,true);
    }
    /**
     * Fetches every field and returns the first whose id equals fieldId. A null fieldId matches
     * nothing, because equals(null) is false. With showException false, a missing field comes back
     * as null.
     */
    public static EMRFieldDisplayInfo getFieldBean(Long modelId,Long bizModelId,Long fieldId,boolean showException){
        List<EMRFieldDisplayInfo> fieldDisplayInfos = EMRMsServiceHelper.getFieldBeans(modelId,bizModelId);
        EMRFieldDisplayInfo find = fieldDisplayInfos.stream().filter(m -> m.getId().equals(fieldId)).findFirst().orElse(null);
        if (showException) {
            if (find == null) {
                throw new KDBizException(ResManager.loadKDString("字段数据不存在。", "EMR_02", "epm-far-business"));
            }
        }
        return find;
    }

    /**
     * Works like the id lookup but matches on the exact, case-sensitive number. With several equal
     * numbers, the first in service order wins.
     */
    public static EMRFieldDisplayInfo getFieldBeanByNumber(Long modelId,Long bizModelId,String fieldNumber,boolean showException){
        List<EMRFieldDisplayInfo> fieldDisplayInfos = EMRMsServiceHelper.getFieldBeans(modelId,bizModelId);
        EMRFieldDisplayInfo find = fieldDisplayInfos.stream().filter(m -> m.getNumber().equals(fieldNumber)).findFirst().orElse(null);
        if (showException) {
            if (find == null) {
                throw new KDBizException(ResManager.loadKDString("字段数据不存在。", "EMR_02", "epm-far-business"));
            }
        }
        return find;
    }

    /**
     * Searches a list the caller already holds, so looping callers avoid a service call per
     * lookup. Returns null when nothing matches and never throws for a missing field.
     */
    public static EMRFieldDisplayInfo getFieldBean(List<EMRFieldDisplayInfo> fieldDisplayInfos,Long fieldId){
        EMRFieldDisplayInfo find = fieldDisplayInfos.stream().filter(m -> m.getId().equals(fieldId)).findFirst().orElse(null);
        return find;
    }

    public static EMRFieldDisplayInfo getFieldBeanByNumber(List<EMRFieldDisplayInfo> fieldDisplayInfos,String fieldNumber){
        EMRFieldDisplayInfo find = fieldDisplayInfos.stream().filter(m -> m.getNumber().equals(fieldNumber)).findFirst().orElse(null);
        return find;
    }

    public static List<EMRFieldDisplayInfo> getFieldBeans(Long modelId,Long bizModelId){
        return EMRMsServiceHelper.getFieldBeans(modelId,bizModelId);
    }

    public static List<EMRFieldDisplayInfo> getMainFieldBeans(Long modelId,Long bizModelId){
        return EMRMsServiceHelper.getMainFieldBeans(modelId,bizModelId);
    }

    /**
     * Keeps only the fields whose dimension id passes LongUtil.isvalidLong, in service order. A
     * null or empty service result gives an empty list rather than null.
     */
    public static List<EMRFieldDisplayInfo> getDimFields(Long modelId,Long bizModelId){
        List<EMRFieldDisplayInfo> dimFields = new ArrayList<>(100);

        List<EMRFieldDisplayInfo> allFileds = EMRMsServiceHelper.getFieldBeans(modelId,bizModelId);

        if(allFileds == null || allFileds.size() == 0){
            return dimFields;
        }

        for(EMRFieldDisplayInfo fieldBean : allFileds){
            if(!LongUtil.isvalidLong(fieldBean.getDimensionId())){
                continue;
            }
            dimFields.add(fieldBean);
        }

        return dimFields;
    }

    /**
     * The cache key joins the base prefix, the model id, a fixed tag and the business model id, so
     * each pair gets its own ThreadCache entry. The supplier runs only when ThreadCache invokes
     * it. Unlike getDimFields, the supplier converts every field, with no dimension-id filter. A
     * null argument returns a new empty list and skips the cache.
     */
    public static List<DimensionInfo> getDimList(ModelDisplayInfoEx modelDisplayInfoEx){
        if(modelDisplayInfoEx != null){
            return ThreadCache.get(CacheKey.BasePrefixString+modelDisplayInfoEx.getModelDisplayInfo().getId()+"EMRDimensionList"+modelDisplayInfoEx.getEmrBizModel(), ()->{
                List<DimensionInfo> list = new ArrayList<>(16);
                List<EMRFieldDisplayInfo> emrFieldDisplayInfoList = getFieldBeans(modelDisplayInfoEx.getModelDisplayInfo().getId(),modelDisplayInfoEx.getEmrBizModel());
                for (EMRFieldDisplayInfo field: emrFieldDisplayInfoList){
                    list.add(convertToDimensionInfo(field));
                }
                return list;
            });
        }else{
            return new ArrayList<>(16);
        }
    }

    /**
     * Copies id, name, number, member model (as entity name) and dseq. The number fills both
     * number and short number, so a field numbered "Entity" gets "Entity" for each. A null field
     * gives null.
     */
    public static DimensionInfo convertToDimensionInfo(EMRFieldDisplayInfo field){
        if(field == null){
            return null;
        }
        DimensionInfo info = new DimensionInfo();
        info.setId(field.getId());
        info.setName(field.getName());
        info.setNumber(field.getNumber());
        info.setShortNumber(field.getNumber());
        info.setEntityName(field.getMembermodel());
        info.setDseq(field.getDseq());
        return info;
    }

    /**
     * Fetches the dimensions of the model and converts each one in order. The result is presized
     * to the source size.
     */
    public static List<DimensionInfo> getDimensions(Long dmModelId) {
        List<EMRDimDisplayInfo> dimDisplayInfos = EMRMsServiceHelper.getDimensions(dmModelId);
        List<DimensionInfo> dimensionInfoList = new ArrayList<>(dimDisplayInfos.size());
        for (EMRDimDisplayInfo dimDisplayInfo : dimDisplayInfos){
            dimensionInfoList.add(convertToDimensionInfoEX(dimDisplayInfo));
        }
        return dimensionInfoList;
    }

    /**
     * Mirrors convertToDimensionInfo for dimension records, including copying the number into the
     * short number.
     */
    public static DimensionInfo convertToDimensionInfoEX(EMRDimDisplayInfo dimDisplayInfo){
        if(dimDisplayInfo == null){
            return null;
        }
        DimensionInfo info = new DimensionInfo();
        info.setId(dimDisplayInfo.getId());
        info.setName(dimDisplayInfo.getName());
        info.setNumber(dimDisplayInfo.getNumber());
        info.setShortNumber(dimDisplayInfo.getNumber());
        info.setEntityName(dimDisplayInfo.getMembermodel());
        info.setDseq(dimDisplayInfo.getDseq());

        return info;
    }
}

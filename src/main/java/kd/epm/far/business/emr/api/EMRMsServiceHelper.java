/*
 * Client for the "emr" microservice. Each public method packs its arguments into a JSON string and
 * calls invokeService with an action code. invokeService calls FIDMMsService.execute in app
 * "epm"/"emr" and returns the response's data map, which the method converts into DTOs. A response
 * with success false becomes a KDBizException carrying the service's message. The public methods
 * pass KDBizException through unchanged, and they log any other exception and replace it with a
 * localized KDBizException. Field, main-field and dimension lookups are memoized per thread in
 * ThreadCache.
 */
package kd.epm.far.business.emr.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.model.dto.ModelDisplayInfo;
import kd.epm.far.business.emr.dto.EMRAnalysisDataResult;
import kd.epm.far.business.emr.dto.EMRAnalysisDataResultRow;
import kd.epm.far.business.emr.dto.EMRDatasetCalcInput;
import kd.epm.far.business.emr.dto.EMRDimDisplayInfo;
import kd.epm.far.business.emr.dto.EMRFieldDisplayInfo;
import kd.epm.far.business.emr.dto.EMRMemberDisplayInfo;
import kd.epm.far.business.emr.dto.EMRMemberPermInput;
import kd.epm.far.business.emr.dto.EMRModelDomainDisplayInfo;
import kd.epm.far.business.emr.dto.EMRReportExportDto;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.cache.CacheKey;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.msservice.MsServiceHelper;
import kd.epm.far.common.common.util.LongUtil;

public class EMRMsServiceHelper {
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(EMRMsServiceHelper.class);

    /**
     * 调用管报体系微服务
     */
    private static Map<String, Object> invokeService(String action, String input){
        // The service receives one map argument holding the action code and the already serialised
        // input JSON.
        Map<String, String> param = new HashMap<>(2);
        param.put("action", action);
        param.put("input", input);
        try{
            Map<String, Object> result = (Map<String, Object>)MsServiceHelper.invokeService("epm", "emr", "FIDMMsService", "execute", new Object[] { param });
            // The request is logged only after the call returns, so a call that throws is not
            // logged here.
            logger.debug("inokeService: " + JSON.toJSONString(param));
            // A failed call is turned into a KDBizException whose text is the service's own
            // message.
            if(!(Boolean)result.get("success")){
                throw new KDBizException(result.get("message").toString());
            }
            // Returns the response's "data" map; callers then read "rows" or a nested "data" entry
            // from it.
            return (Map<String, Object>)result.get("data");
        } catch (KDBizException kdBizException){
            throw kdBizException;
        } catch (Exception ex) {
            throw ex;
        }
    }
    /**
     * 获取数据模型列表
     * @param isPerm - 显示经过模型权限过滤的数据
     */
    public static List<ModelDisplayInfo> getModelList(boolean isPerm){
        try{
            JSONObject input = new JSONObject();
            input.put("isPerm", isPerm);
            // A null data map yields null; otherwise each entry of "rows" is converted to
            // ModelDisplayInfo.
            Map<String, Object> result = (Map<String, Object>)invokeService("GETMODELLIST", input.toJSONString());
            if(result == null) return null;
            return DisclosureJsonHelper.convertList((List)result.get("rows"), ModelDisplayInfo.class);
        } catch (KDBizException kdBizException){
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用管报体系列表查询失败，详情请查看日志。", "EMRMsServiceHelper_0", "epm-far-business", new Object[0]);
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }
    /**
     *  @return - true-关联模型或扩展多模型 false-独立模型
     *  @param modelId - 数据模型id
     *  @param bizModelId - 业务模型id
     */
    public static boolean isRelationModelOrExtMultiModel(Long modelId, Long bizModelId){
        try{
            JSONObject input = new JSONObject();
            input.put("modelId", modelId);
            input.put("bizModelId", bizModelId);
            Map<String, Object> result = (Map<String, Object>)invokeService("ISRELATIONMODELOREXTMULTIMODEL", input.toJSONString());
            // A missing result or missing data counts as true, meaning related or extended
            // multi-model; otherwise only "1" gives true, so "0" or any other value gives false.
            if(result == null || result.get("data") == null) return true;
            return "1".equalsIgnoreCase(result.get("data").toString());
        } catch (KDBizException kdBizException){
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用管报体系数据模型类型的查询失败，详情请查看日志。", "EMRMsServiceHelper_1", "epm-far-business", new Object[0]);
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }
    /**
     * 获取模型字段列表
     * @param modelId - 数据模型id
     * @param bizModelId - 业务模型id
     */
    public static List<EMRFieldDisplayInfo> getFieldBeans(Long modelId, Long bizModelId){
        // Invalid model or business model ids return an empty list without calling the service or
        // touching the cache.
        if(!LongUtil.isvalidLong(modelId)) return new ArrayList<>(1);
        if(!LongUtil.isvalidLong(bizModelId)) return new ArrayList<>(1);
        // The key is CacheKey.PrefixString followed by "emr", bizModelId and the method name
        // joined by "#". For example, bizModelId 7 gives PrefixString + "emr#7#getFieldBeans".
        // modelId is not part of the key, so within one thread the first list loaded for a
        // bizModelId is reused for any modelId.
        return (List<EMRFieldDisplayInfo>)ThreadCache.get(
                CacheKey.PrefixString + Joiner.on("#").join("emr", bizModelId, "getFieldBeans"), () -> {
                    try{
                        JSONObject input = new JSONObject();
                        input.put("modelId", modelId);
                        input.put("bizModelId", bizModelId);
                        Map<String, Object> result = (Map<String, Object>)invokeService("GETFIELDBEANS", input.toJSONString());
                        if(result == null) return null;
                        return DisclosureJsonHelper.convertList((List)result.get("rows"), EMRFieldDisplayInfo.class);
                    } catch (KDBizException kdBizException){
                        throw kdBizException;
                    } catch (Exception ex) {
                        String tips = ResManager.loadKDString("调用管报体系数据模型的字段列表查询失败，详情请查看日志。", "EMRMsServiceHelper_2", "epm-far-business", new Object[0]);
                        logger.error(tips, ex);
                        throw new KDBizException(tips);
                    }
                });

    }
    /**
     * 获取模型统管维字段列表
     * @param modelId - 数据模型id
     * @param bizModelId - 业务模型id
     */
    public static List<EMRFieldDisplayInfo> getMainFieldBeans(Long modelId, Long bizModelId){
        if(!LongUtil.isvalidLong(modelId)) return new ArrayList<>(1);
        if(!LongUtil.isvalidLong(bizModelId)) return new ArrayList<>(1);
        return (List<EMRFieldDisplayInfo>)ThreadCache.get(
                CacheKey.PrefixString + Joiner.on("#").join("emr", bizModelId, "getMainFieldBeans"), () -> {
                    try{
                        JSONObject input = new JSONObject();
                        input.put("modelId", modelId);
                        input.put("bizModelId", bizModelId);
                        Map<String, Object> result = (Map<String, Object>)invokeService("GETMAINFIELDBEANS", input.toJSONString());
                        if(result == null) return null;
                        return DisclosureJsonHelper.convertList((List)result.get("rows"), EMRFieldDisplayInfo.class);
                    } catch (KDBizException kdBizException){
                        throw kdBizException;
                    } catch (Exception ex) {
                        String tips = ResManager.loadKDString("调用管报体系数据模型的统管维查询失败，详情请查看日志。", "EMRMsServiceHelper_3", "epm-far-business", new Object[0]);
                        logger.error(tips, ex);
                        throw new KDBizException(tips);
                    }
                });

    }
    /**
     * 获取模型字段默认成员列表
     * @param modelId - 数据模型id
     * @param bizModelId - 业务模型id
     */
    public static List<EMRMemberDisplayInfo> getDefaultMembers(Long modelId, Long bizModelId){
        // Unlike the field lookups, this one has no id validation and no caching, so every call
        // goes to the service.
        try{
            JSONObject input = new JSONObject();
            input.put("modelId", modelId);
            input.put("bizModelId", bizModelId);
            Map<String, Object> result = (Map<String, Object>)invokeService("GETDEFAULTMEMBERS", input.toJSONString());
            if(result == null) return null;
            return DisclosureJsonHelper.convertList((List)result.get("rows"), EMRMemberDisplayInfo.class);
        } catch (KDBizException kdBizException){
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用管报体系数据模型的默认维度成员列表查询失败，详情请查看日志。", "EMRMsServiceHelper_4", "epm-far-business", new Object[0]);
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }
    /**
     * 获取模型字段成员
     * @param modelId - 数据模型id
     * @param dimensionId - 维度id
     * @param memberId - 成员id
     */
    public static EMRMemberDisplayInfo getMemeber(Long modelId, Long dimensionId, Long memberId){
        try{
            JSONObject input = new JSONObject();
            input.put("modelId", modelId);
            input.put("dimensionId", dimensionId);
            input.put("memberId", memberId);
            Map<String, Object> result = (Map<String, Object>)invokeService("GETMEMBERBYID", input.toJSONString());
            if(result == null) return null;
            // A single member is read from the nested "data" entry rather than from "rows".
            return DisclosureJsonHelper.convert(result.get("data"), EMRMemberDisplayInfo.class);
        } catch (KDBizException kdBizException){
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用管报体系的维度成员查询失败，详情请查看日志。", "EMRMsServiceHelper_5", "epm-far-business", new Object[0]);
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }
    /**
     * 根据编码获取模型字段成员
     * @param modelId - 数据模型id
     * @param bizModelId - 业务模型id
     * @param fieldId - 维度id
     * @param memberNumber - 成员number
     */
    public static EMRMemberDisplayInfo getMemberByNumber(Long modelId, Long bizModelId, Long fieldId, String memberNumber){
        try{
            JSONObject input = new JSONObject();
            input.put("modelId", modelId);
            input.put("bizModelId", bizModelId);
            input.put("fieldId", fieldId);
            input.put("memberNumber", memberNumber);
            // The member is looked up by its number within the given field, not by its id.
            Map<String, Object> result = (Map<String, Object>)invokeService("GETMEMBERBYNUMBER", input.toJSONString());
            if(result == null) return null;
            return DisclosureJsonHelper.convert(result.get("data"), EMRMemberDisplayInfo.class);
        } catch (KDBizException kdBizException){
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用管报体系的根据编码查询维度成员查询失败，详情请查看日志。", "EMRMsServiceHelper_6", "epm-far-business", new Object[0]);
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }
    /**
     * 获取管报体系数据
     */
    public static EMRAnalysisDataResult calcQuery(EMRDatasetCalcInput calcInput){
        try{
            // The whole calc input DTO is serialised as the request body.
            Map<String, Object> result = invokeService("CALCQUERY", JSON.toJSONString(calcInput));
            if(result == null) return null;
            EMRAnalysisDataResult dataResult = DisclosureJsonHelper.convert(result.get("data"), EMRAnalysisDataResult.class);
            // 处理一下selectFieldMap
            if(dataResult != null){
                // Maps each selected field name to its column position: selectFields [a, b, c]
                // gives {a=0, b=1, c=2}. If a name repeats, the later position overwrites the
                // earlier one.
                Map<String, Integer> selectFieldMap = new HashMap<>(dataResult.getSelectFields().size());
                for(int i=0;i<dataResult.getSelectFields().size();i++){
                    selectFieldMap.put(dataResult.getSelectFields().get(i), i);
                }
                dataResult.setSelectFieldMap(selectFieldMap);
                // Every row receives the same map instance, so rows can find their column values
                // by field name.
                for(EMRAnalysisDataResultRow row : dataResult.getRows()){
                    row.setSelectFieldMap(dataResult.getSelectFieldMap());
                }
            }
            return dataResult;
        } catch (KDBizException kdBizException){
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用管报体系的取数失败，详情请查看日志。", "EMRMsServiceHelper_7", "epm-far-business", new Object[0]);
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }

    public static List<Long> getDimSimpleItemByIds(EMRMemberPermInput input){
        try{
            Map<String, Object> result = invokeService("GETDIMSIMPLEITEMBYIDS", JSON.toJSONString(input));
            // Returns null when the result or its "rows" entry is missing; otherwise the rows are
            // written out as text and parsed back as a list of Long ids.
            if(result == null || result.get("rows") == null ) return null;
            return JSONArray.parseArray(result.get("rows").toString(), Long.class);
        } catch (KDBizException kdBizException){
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用管报体系的成员范围接口，详情请查看日志。", "EMRMsServiceHelper_8", "epm-far-business", new Object[0]);
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }

    /**
     * 获取偏移后的维度成员
     */
    public static EMRMemberDisplayInfo getYearOffsetAndNewPeriod(Long modelId, Long bizModelId, Long fieldId, Long memberId, int offset){
        try{
            JSONObject input = new JSONObject();
            input.put("modelId", modelId);
            input.put("bizModelId", bizModelId);
            input.put("fieldId", fieldId);
            input.put("memberId", memberId);
            // The offset goes to the service unchanged, and the shifted member is built from the
            // returned "data" entry.
            input.put("offset", offset);
            Map<String, Object> result = (Map<String, Object>)invokeService("GETYEAROFFSETANDNEWPERIOD", input.toJSONString());
            if(result == null) return null;
            return DisclosureJsonHelper.convert(result.get("data"), EMRMemberDisplayInfo.class);
        } catch (KDBizException kdBizException){
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用管报体系的维度偏移失败，详情请查看日志。", "EMRMsServiceHelper_9", "epm-far-business", new Object[0]);
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }
    /**
     * 获取管报体系的业务模型列表
     */
    public static List<EMRModelDomainDisplayInfo> getModelDomains(Long modelId){
        try{
            JSONObject input = new JSONObject();
            input.put("modelId", modelId);
            Map<String, Object> result = (Map<String, Object>)invokeService("GETMODELDOMAINS", input.toJSONString());
            if(result == null) return null;
            // The business model list is converted from "rows" for the given data model.
            return DisclosureJsonHelper.convertList((List)result.get("rows"), EMRModelDomainDisplayInfo.class);
        } catch (KDBizException kdBizException){
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用管报体系的查询业务模型失败，详情请查看日志。", "EMRMsServiceHelper_10", "epm-far-business", new Object[0]);
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }

    /**
     * 获取模型维度列表
     * @param modelId - 数据模型id
     */
    public static List<EMRDimDisplayInfo> getDimensions(Long modelId){
        // An invalid model id returns an empty list before any service call or cache access.
        if(!LongUtil.isvalidLong(modelId)) return new ArrayList<>(1);
        return (List<EMRDimDisplayInfo>)ThreadCache.get(
                CacheKey.PrefixString + Joiner.on("#").join("emr", modelId, "getDimensions"), () -> {
                    try{
                        JSONObject input = new JSONObject();
                        input.put("modelId", modelId);
                        Map<String, Object> result = (Map<String, Object>)invokeService("GETDIMENSIONS", input.toJSONString());
                        if(result == null) return null;
                        return DisclosureJsonHelper.convertList((List)result.get("rows"), EMRDimDisplayInfo.class);
                    } catch (KDBizException kdBizException){
                        throw kdBizException;
                    } catch (Exception ex) {
                        String tips = ResManager.loadKDString("调用管报体系数据模型的维度列表失败，详情请查看日志。", "EMRMsServiceHelper_11", "epm-far-business", new Object[0]);
                        logger.error(tips, ex);
                        throw new KDBizException(tips);
                    }
                });
    }

    /**
     * 获取管报模板字段
     */
    public static EMRReportExportDto getTemplateFields(Long modelId, Long rptSchemeId, Long templateId){
        try{
            JSONObject input = new JSONObject();
            input.put("modelId", modelId);
            input.put("rptSchemeId", rptSchemeId);
            input.put("templateId", templateId);
            Map<String, Object> result = (Map<String, Object>)invokeService("GETTEMPLATEFIELDS", input.toJSONString());
            if(result == null) return null;
            // The template field info is converted from the nested "data" entry into an export
            // DTO.
            return DisclosureJsonHelper.convert(result.get("data"), EMRReportExportDto.class);
        } catch (KDBizException kdBizException){
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用管报体系的获取模板字段信息失败，详情请查看日志。", "EMRMsServiceHelper_12", "epm-far-business", new Object[0]);
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }

    /**
     * 导出报表
     */
    public static String exportReport(EMRReportExportDto exportDto){
        try{
            Map<String, Object> result = invokeService("EXPORTREPORT", JSON.toJSONString(exportDto));
            if(result == null) return null;
            // The export call's "data" entry is converted to a String, and a null data map gives
            // null.
            return TypeUtils.convertToString(result.get("data"));
        } catch (KDBizException kdBizException){
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用管报体系的导出报表失败，详情请查看日志。", "EMRMsServiceHelper_13", "epm-far-business", new Object[0]);
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }
}

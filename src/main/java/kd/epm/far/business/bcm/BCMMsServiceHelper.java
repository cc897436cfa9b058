/*
 * Static wrappers around one remote business service: each public method packs its arguments into
 * a map or DTO, serializes it with fastjson, and hands it to the private invokeService together
 * with an action name. invokeService wraps that pair in an "action"/"input" envelope, calls
 * FIDMMsService.execute, turns a false "success" flag into a KDBizException carrying the service
 * message, and returns the response's "data" map. Each caller then reads one key of that map and
 * converts it into a typed result. A missing data map gives null, false or an empty map in most
 * methods. A KDBizException reaches the caller unchanged, while other failures are usually logged
 * and replaced by a localized KDBizException. The only state is the shared logger, plus the
 * per-thread cache used by the two-argument getTemplateData.
 */
package kd.epm.far.business.bcm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.dto.BCMCurrencyDto;
import kd.epm.far.business.bcm.dto.BCMMember;
import kd.epm.far.business.bcm.dto.BCMMemberTreeNode;
import kd.epm.far.business.bcm.dto.BCMPerm;
import kd.epm.far.business.bcm.dto.BcmTemplateVo;
import kd.epm.far.business.bcm.dto.ExtendsQueryInfo;
import kd.epm.far.business.bcm.dto.ExtendsResultSet;
import kd.epm.far.business.bcm.dto.MemberRangeInput;
import kd.epm.far.business.bcm.dto.MemberRangeResult;
import kd.epm.far.business.bcm.dto.OlapResultSet;
import kd.epm.far.business.bcm.dto.OlapSQLBuilder;
import kd.epm.far.business.bcm.dto.ReportDimResult;
import kd.epm.far.business.bcm.dto.ReportSectionAreaInfo;
import kd.epm.far.business.bcm.dto.ReportSectionResult;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.gl.dto.GlColumnVo;
import kd.epm.far.common.common.enums.DimTypesEnum;
import kd.epm.far.common.common.enums.PermEnum;
import kd.epm.far.common.common.enums.RangeEnum;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.msservice.MsServiceHelper;
import kd.epm.far.common.common.util.LongUtil;

import org.apache.commons.collections4.map.MultiKeyMap;

/**
 * bcm微服务
 */
public class BCMMsServiceHelper {


    /**
     * Shared by every method: it records the stack of each wrapped failure and a debug line for
     * each request sent by invokeService.
     */
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(BCMMsServiceHelper.class);

    /**
     * 多维库查询
     *
     * @param sqlBuilder sql语句
     * @return resultSet 查询结果
     */
    public static OlapResultSet olapQueryData(OlapSQLBuilder sqlBuilder) {
        try {
            // The whole builder becomes the request input. The "rows" list is handed to
            // OlapResultSet together with that same builder.
            Map<String, Object> result = invokeService("OLAPQUERYDATA", JSON.toJSONString(sqlBuilder));
            // A null here means the call succeeded but the response had no data map, so callers
            // must be ready for a null result set.
            if (null == result) {
                return null;
            }
            return new OlapResultSet(sqlBuilder, (List<Object[]>) result.get("rows"));
        } catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        } catch (Exception ex) {
            // This branch catches serialization, transport and cast failures. The stack goes only
            // to the log, and the caller sees a localized text. The KDBizException branch above is
            // matched first, so business messages from the service keep their own wording.
            String tips = ResManager.loadKDString("调用多维库查询失败，详情请查看日志。", "BCMServiceHelper_0", "epm-far-business");
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }

    /**
     * 获取报表区域
     *
     * @param templateId 模板ID
     * @return 区域
     */
    public static Map<String, Object> getAreaByTemplateId(Long templateId) {
        try {
            // The capacity of 2 is only an initial size. Maps that get more entries, as in
            // getTemplateData, simply grow.
            Map<String, Object> input = new HashMap<>(2);
            input.put("templateId", templateId);
            Map<String, Object> result = invokeService("GETAREABYTEMPLATEID", JSON.toJSONString(input));
            if (null == result) {
                return null;
            }
            return (Map<String, Object>) result.get("result");
        } catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("获取报表模板区域失败。", "BCMServiceHelper_8", "epm-far-business");
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }

    /**
     * 获取多版本拆分填报数据
     *
     * @param templateId 模板ID
     * @param extendNumber 拆分版本
     * @param dimMap 主体 流程等上下文信息
     * @param orgs 主体上下文信息
     * @return 模板数据信息
     */
    public static Object getTemplateData(Long templateId, String extendNumber, Map<String, String> dimMap, List<String> orgs) {
        try {
            Map<String, Object> input = new HashMap<>(2);
            input.put("templateId", templateId);
            input.put("dimMap", dimMap);
            input.put("extendNumber", extendNumber);
            // The org list is serialized to a JSON string and stored under the entity dimension's
            // number. In the outer JSON it therefore arrives as a quoted string rather than as an
            // array.
            input.put(DimTypesEnum.ENTITY.getNumber(), SerializationUtils.toJsonString(orgs));
            Map<String, Object> result = invokeService("GETTEMPLATEDATA", JSON.toJSONString(input));
            if (null == result) {
                return null;
            }
            // The "data" value is returned as it came from the service, with no conversion, so its
            // shape is whatever the service produced.
            return  result.get("data");
        } catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("获取报表数据失败。", "BCMServiceHelper_10", "epm-far-business");
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }
    /**
     * 获取表数据
     *
     * @param templateId 模板ID
     * @param dimMap 主体 流程等上下文信息
     * @return 模板数据信息
     */
    public static BcmTemplateVo getTemplateData(Long templateId, Map<String, String> dimMap) {
       // The key joins a prefix, the id and the JSON of dimMap. For example, id 12 gives
       // "getTemplateData12" followed by the map's JSON. Calls on the same thread with the same id
       // and an equally serialized map therefore share one result.
       String key = "getTemplateData" +  templateId + SerializationUtils.toJsonString(dimMap);
        // The remote call sits inside the supplier given to ThreadCache.get, so within one thread
        // a repeated request under the same key can be served from the cache instead of the
        // service.
        return  (BcmTemplateVo) ThreadCache.get( key,() -> {
            try {
                Map<String, Object> input = new HashMap<>(2);
                // Unlike the other methods, the id is sent as a string. A null templateId throws a
                // NullPointerException here, which the generic catch turns into the localized
                // error.
                input.put("templateId", templateId.toString());
                input.put("dimMap", dimMap);
                Map<String, Object> result = invokeService("GETTEMPLATEDATANEW", JSON.toJSONString(input));
                if (null == result) {
                    return null;
                }
                // The untyped "data" tree is written back to JSON and parsed again, so that
                // fastjson can bind it to the BcmTemplateVo fields.
                return JSONObject.parseObject(JSON.toJSONString(result.get("data")), BcmTemplateVo.class);
            } catch (KDBizException kdBizException) {
                //前台异常
                throw kdBizException;
            } catch (Exception ex) {
                String tips = ResManager.loadKDString("获取报表数据失败。", "BCMServiceHelper_10", "epm-far-business");
                logger.error(tips, ex);
                throw new KDBizException(tips);
            }
        });
    }

    /**
     * 获取数据源字段信息
     * @param mateTypeNumber 数据源类型
     * @param mateSrcNumber 数据源编码
     * @return 字段信息
     */
    public static List<GlColumnVo> getMateSourceCols(String mateTypeNumber, String mateSrcNumber) {
        try {
            Map<String, Object> input = new HashMap<>(2);
            input.put("type", mateTypeNumber);
            input.put("number", mateSrcNumber);
            Map<String, Object> result = invokeService("GETDATASOURCECOLUMNS", JSON.toJSONString(input));
            if (null == result) {
                return null;
            }
            Object data = result.get("data");
            // A response with no "data" key also yields null, so callers cannot tell it apart from
            // a missing data map.
            if( data == null ) {
                return null;
            }
            // The anonymous TypeReference keeps the generic element type. Without it, fastjson
            // would leave the elements as JSONObject instead of GlColumnVo.
            List<GlColumnVo> glColumnVos = JSON.parseObject(JSON.toJSONString(data), new TypeReference<List<GlColumnVo>>() {});
            return glColumnVos;
        } catch (KDBizException kdBizException) {
            // Unlike the other methods, business exceptions are logged here before being rethrown.
            logger.error("getMateSourceCols : ", kdBizException);

            throw kdBizException;
        }
        catch (Exception ex) {
            logger.error("getMateSourceCols : ", ex);
            // The caller gets a fixed, non-localized text; the real cause is only in the log
            // written just above.
            String tip = "GetMateSourceCols is Exception";
            throw new KDBizException(tip);
        }
    }


    /**
     * 获取报表模板
     *
     * @param modelId 模型ID
     * @return 模板
     */
    public static Map<Long, String> getTemplate(Long modelId) {
        try {
            Map<String, Object> input = new HashMap<>(2);
            input.put("modelId", modelId);
            // The input holds only the model id. The "result" entry is returned under an unchecked
            // cast, so its actual key and value types are whatever the response carried.
            Map<String, Object> result = invokeService("GETTEMPLATE", JSON.toJSONString(input));
            if (null == result) {
                return null;
            }
            return (Map<Long, String>) result.get("result");
        } catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("获取报表模板失败。", "BCMServiceHelper_9", "epm-far-business");
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }

    }

    /**
     * 拓展维库查询
     *
     * @param extendsQueryInfo 拓展查询信息
     * @return ExtendsResultSet 返回结果
     */
    public static ExtendsResultSet extendsQueryData(ExtendsQueryInfo extendsQueryInfo) {
        try {
            Map<String, Object> result = invokeService("EXTENDSQUERYDATA", JSON.toJSONString(extendsQueryInfo));
            if (null == result) {
                return null;
            }
            // The rows are paired with the original query info so that ExtendsResultSet receives
            // both the query and its data.
            List<Object[]> rows = (List<Object[]>) result.get("rows");

            return new ExtendsResultSet(extendsQueryInfo, rows);
        } catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用拓展维库查询失败，详情请查看日志。", "BCMServiceHelper_1", "epm-far-business");
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }

    /**
     * 获取报表切片页签中的维度
     *
     * @param componentId 组件ID
     * @return ReportDimResult 返回结果
     */
    public static ReportDimResult reportDimResultQueryData(Long componentId) {
        try {
            Map<String, Object> input = new HashMap<>(2);
            input.put("componentId", componentId);
            Map<String, Object> result = invokeService("reportDimResultQueryData", JSON.toJSONString(input));
            if (null == result) {
                return null;
            }
            // The casts to List, LinkedHashSet and String are checked at runtime. A value of
            // another type raises ClassCastException, which falls into the generic catch and
            // becomes the localized error.
            return new ReportDimResult((List) result.get("dimValues"), (LinkedHashSet) result.get("dimKeys"), (String) result.get("pageDim"));
        } catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用报表切片维度查询失败，详情请查看日志。", "BCMServiceHelper_2", "epm-far-business");
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }

    /**
     * 获取报表切片页签是否包含浮动区域
     *
     * @param componentId 组件ID
     * @return 是否包含浮动区域
     */
    public static boolean reportsectionCheckArea(Long componentId) {
        try {
            Map<String, Object> input = new HashMap<>(2);
            input.put("componentId", componentId);
            Map<String, Object> result = invokeService("reportsectionCheckArea", JSON.toJSONString(input));
            if (null == result) {
                // A missing data map is read as "no floating area" rather than as an error.
                return false;
            }
            // The unboxing cast needs "isFloat" to be present: a null value throws a
            // NullPointerException, which is reported through the generic catch.
            return (boolean) result.get("isFloat");
        } catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用报表切片否存在浮动区域失败，详情请查看日志。", "BCMServiceHelper_4", "epm-far-business");
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }

    /**
     * 查询报表切片excel数据
     *
     * @param params 参数
     * @return ReportSectionResult 返回结果
     */
    public static ReportSectionResult getExcelDataByReportsection(Map<String, Object> params) {
        try {
            Map<String, Object> result = invokeService("getExcelDataByReportsection", JSON.toJSONString(params));
            if (null == result) {
                return null;
            }
            // Without excel bytes the whole result is null, even when area data is present.
            if (null == result.get("excelData")) {
                return null;
            }
            ReportSectionResult reportSectionResult = new ReportSectionResult();
            reportSectionResult.setExcelData((byte[]) result.get("excelData"));
            // The area data arrives as a JSON string. It is parsed into ReportSectionAreaInfo
            // objects only when the string is non-empty; otherwise the result keeps no area data.
            String areaData = TypeUtils.getMapValueString(result, "areaData");
            if (StringUtils.isNotEmpty(areaData)) {
                reportSectionResult.setAreaData(JSON.parseArray(areaData, ReportSectionAreaInfo.class));
            }
            return reportSectionResult;
        } catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用报表切片维度查询失败，详情请查看日志。", "BCMServiceHelper_2", "epm-far-business");
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }


    /**
     * 查询报表切片excel模板数据
     *
     * @param params 参数
     * @return excel模板数据
     */
    public static byte[] getTemplateExcelByReportsection(Map<String, Object> params) {
        try {
            Map<String, Object> result = invokeService("getTemplateExcelByReportsection", JSON.toJSONString(params));
            if (null == result) {
                return null;
            }
            // The bytes are returned as they came; null is returned both for a missing data map
            // and for a missing "excelData" entry.
            if (null == result.get("excelData")) {
                return null;
            }
            return (byte[]) result.get("excelData");
        } catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用报表切片模板数据查询失败，详情请查看日志。", "BCMServiceHelper_11", "epm-far-business");
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }

    /**
     * 根据维度成员编码查询维度信息
     *
     * @param modelNum 模型编码
     * @param dimNum 维度编码
     * @param number 成员编码
     * @return BCMMember
     */
    public static BCMMember findMemberByNumber(String modelNum, String dimNum, String number) {
        // All three codes must be non-empty. Otherwise null is returned without any remote call,
        // just as when the service finds nothing.
        if (StringUtils.isNotEmpty(modelNum) && StringUtils.isNotEmpty(dimNum)
            && StringUtils.isNotEmpty(number)) {
            try {
                Map<String, Object> input = new HashMap<>(2);
                input.put("modelNum", modelNum);
                input.put("dimNum", dimNum);
                input.put("number", number);
                Map<String, Object> result = invokeService("findMemberByNumber", JSON.toJSONString(input));
                if (null == result) {
                    return null;
                }
                // The whole data map, not a nested key, is bound to BCMMember.
                return JSON.parseObject(JSON.toJSONString(result), new TypeReference<BCMMember>() {});
            } catch (KDBizException kdBizException) {
                //前台异常
                throw kdBizException;
            } catch (Exception ex) {
                String tips = ResManager.loadKDString("调用维度成员查询失败，详情请查看日志。", "BCMServiceHelper_5", "epm-far-business");
                logger.error(tips, ex);
                throw new KDBizException(tips);
            }
        }
        return null;
    }

    /**
     * 根据维度成员Id查询维度信息
     *
     * @param modelId 模型ID
     * @param entityNumber 维度编码
     * @param memberId 成员Id
     * @return BCMMember
     */
    public static BCMMember findMemberById(Long modelId, String entityNumber, Long memberId) {
        // Both ids must pass LongUtil.isvalidLong and the entity number must be non-empty, or the
        // method returns null without calling the service.
        if (LongUtil.isvalidLong(modelId) && StringUtils.isNotEmpty(entityNumber)
            && LongUtil.isvalidLong(memberId)) {
            try {
                Map<String, Object> input = new HashMap<>(2);
                input.put("modelId", modelId);
                input.put("entityNumber", entityNumber);
                input.put("memberId", memberId);
                Map<String, Object> result = invokeService("findMemberById", JSON.toJSONString(input));
                if (null == result) {
                    return null;
                }
                return JSON.parseObject(JSON.toJSONString(result), new TypeReference<BCMMember>() {});
            } catch (KDBizException kdBizException) {
                //前台异常
                throw kdBizException;
            } catch (Exception ex) {
                String tips = ResManager.loadKDString("调用维度成员查询失败，详情请查看日志。", "BCMServiceHelper_5", "epm-far-business");
                logger.error(tips, ex);
                throw new KDBizException(tips);
            }
        }
        return null;
    }

    /**
     * 获取统计范围内的成员列表
     * @param modelNum     模型编码
     * @param dimNumber  维度编码
     * @param memberNumber  起点成员
     * @param range        统计范围
     */
    public static Set<String> batchGetMemberNumbers(String modelNum, String dimNumber, String memberNumber, RangeEnum range) {
        try {
            Map<String, Object> input = new HashMap<>(2);
            input.put("modelNum", modelNum);
            input.put("dimNum", dimNumber);
            input.put("number", memberNumber);
            // A null range throws a NullPointerException here, which is reported through the
            // generic catch. The action name sent is "batchGetMembers", not the method's own name.
            input.put("range", range.getNumber());
            Map<String, Object> result = invokeService("batchGetMembers", JSON.toJSONString(input));
            if (null == result) {
                return null;
            }
            // Binding to a Set drops duplicate member numbers returned by the service.
            return JSON.parseObject(JSON.toJSONString(result.get("result")), new TypeReference<Set<String>>() {});
        } catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用维度成员查询失败，详情请查看日志。", "BCMServiceHelper_5", "epm-far-business");
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }
    /**
     * 查询维度成员权限
     *
     * @param modelId 模型ID
     * @param dimId 维度ID
     * @return BCMPerm
     */
    public static BCMPerm getMemberPerm(Long modelId, Long dimId) {
        try {
            Map<String, Object> input = new HashMap<>(2);
            input.put("modelId", modelId);
            input.put("dimId", dimId);
            Map<String, Object> result = invokeService("getMemberPerm", JSON.toJSONString(input));
            // There is no null check on the response here. A missing data map or "defaultPerm"
            // ends in a NullPointerException, which surfaces as the localized error rather than as
            // a null result.
            BCMPerm bcmPerm = new BCMPerm();
            bcmPerm.setDefaultPerm(Integer.valueOf(result.get("defaultPerm").toString()));
            // Each PermEnum constant reads the entry keyed by its numeric value as text; a value
            // of 1, for instance, reads key "1". Absent keys hand null to buildPerms.
            for (PermEnum value : PermEnum.values()) {
                Object permValue = result.get(String.valueOf(value.getValue()));
                bcmPerm.buildPerms(value, permValue);
            }
            return bcmPerm;
        } catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用维度成员权限查询失败，详情请查看日志。", "BCMServiceHelper_6", "epm-far-business");
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }

    /**
     * 批量获取有权限的成员
     * @param modelNum 模型编码
     * @param dimNum  维度编码
     * @param members  成员
     * @return 有权限的成员编码
     */
    public static Set<String> filterHasPermMember(String modelNum, String dimNum, Set<String> members) {
        try {
            Map<String, Object> input = new HashMap<>(2);
            input.put("modelNum", modelNum);
            input.put("dimNum", dimNum);
            input.put("members", members);
            Map<String, Object> result = invokeService("filterHasPermMember", JSON.toJSONString(input));
            if (null == result) {
                return null;
            }
            return JSON.parseObject(JSON.toJSONString(result.get("result")), new TypeReference<Set<String>>() {});
        } catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        } catch (Exception ex) {
            // Other failures are not logged here, and the caller sees the raw exception message,
            // which can be null.
            throw new KDBizException(ex.getMessage());
        }
    }


    /**
     * 获取统计范围内的成员列表(参考范围类型获取统计范围)
     * @param input 参数
     * @return List<MemberRangeResult>
     */
    public static List<MemberRangeResult> batchGetMembersByIds(MemberRangeInput input) {
        try {
            Map<String, Object> result = invokeService("batchGetMembersByIds", JSON.toJSONString(input));
            if (null == result) {
                return null;
            }
            // The "result" array is re-serialized and parsed into MemberRangeResult objects; a
            // missing entry gives whatever parseArray returns for the text "null".
            return JSON.parseArray(JSON.toJSONString(result.get("result")), MemberRangeResult.class);
        } catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        } catch (Exception ex) {
            String tips = ResManager.loadKDString("调用维度成员查询失败，详情请查看日志。", "BCMServiceHelper_5", "epm-far-business");
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }

    /**
     * 根据维度成员编码查询维度信息
     *
     * @param modelNum    模型编码
     * @param dimNum    维度编码
     * @param number 成员编码
     * @return BCMMemberTreeNode
     */
    public static BCMMemberTreeNode memberReaderfindMemberByNumber(String modelNum,String dimNum,String number) {
        try {
            // LinkedHashMap keeps the parameters in insertion order in the serialized JSON.
            Map<String, Object> params = new LinkedHashMap<>(5);
            params.put("modelNum",modelNum);
            params.put("dimNum",dimNum);
            params.put("number",number);
            Map<String, Object> result = invokeService("MEMBERREADERFINDMEMBERBYNUMBER", JSON.toJSONString(params));
            if (null == result) {
                return null;
            }
            if (null == result.get("member")) {
                return null;
            }
            // The member value is parsed from its toString output, so this works only when that
            // output is JSON text for a member object.
            return JSONObject.parseObject(result.get("member").toString(), BCMMemberTreeNode.class);
        }catch (KDBizException kdBizException) {
            //前台异常
            throw kdBizException;
        }catch (Exception ex) {
            String tips = ResManager.loadKDString("调用维度成员查询接口失败，详情请查看日志。", "BCMServiceHelper_12", "epm-far-business");
            logger.error(tips, ex);
            throw new KDBizException(tips);
        }
    }

    /**
     * 处理组织过程币别查询
     * @param cubeNumber 多维体
     * @param entitys 主体编码集合
     * @param currencys 币别集合
     * @param processs  流程集合
     * @return  MultiKeyMap
     */
    public static MultiKeyMap<String,Object> handleECDC(String cubeNumber,List<String> entitys,List<String> currencys,List<String> processs,Boolean bpall){
        try {
            Map<String, Object> params = new LinkedHashMap<>(5);
            params.put("cubeNumber",cubeNumber);
            params.put("entitys",entitys);
            params.put("currencys",currencys);
            params.put("processs",processs);
            params.put("bpall",bpall);
            Map<String, Object> result = invokeService("HANDLEECDC", JSON.toJSONString(params));
            // Unlike the other lookups, no data yields an empty map, so callers can read from it
            // without a null check.
            if (null == result || null == result.get("result")) {
                return new MultiKeyMap<>();
            }
            List<BCMCurrencyDto> dtoList = JSONArray.parseArray(result.get("result").toString(), BCMCurrencyDto.class);
            MultiKeyMap<String,Object> currencyresult = new MultiKeyMap<>();
            for (BCMCurrencyDto dto : dtoList) {
                // Entries are keyed by the (entity, process) pair. If two DTOs share, say, entity
                // "E1" and process "P1", the later currency list overwrites the earlier one.
                currencyresult.put(dto.getEntity(),dto.getProcess(),dto.getCurrencyList());
            }
            return currencyresult;
        }catch (KDBizException kdBizException) {
            throw kdBizException;
        }catch (Exception ex) {
            logger.error("BCMServiceHelper",ex);
            throw new KDBizException(ResManager.loadKDString("调用组织过程币别查询接口失败，详情请查看日志。", "BCMServiceHelper_13", "epm-far-business"));
        }
    }

    /**
     * 公共调用方法
     */
    private static Map<String, Object> invokeService(String action, String input) {
        // Every remote request uses this two-entry envelope: the action selects the service
        // operation, and the input carries the already-serialized JSON arguments.
        Map<String, String> param = new HashMap<>(2);
        param.put("action", action);
        param.put("input", input);
        try {
            // The envelope is passed as the only argument to the "execute" method of FIDMMsService
            // under the "fi"/"bcm" service route. The response is then treated as a map holding
            // success, message and data.
            Map<String, Object> result = (Map<String, Object>) MsServiceHelper.invokeService("fi", "bcm", "FIDMMsService", "execute", new Object[]{param});
            // The request is logged only after the call returns, so a call that throws inside
            // MsServiceHelper leaves no debug line here.
            logger.debug("inokeService: "+ JSON.toJSONString(param));
            // "success" must be present, because unboxing a null throws a NullPointerException. On
            // failure, a null "message" would also throw here instead of producing the business
            // exception.
            if (!(Boolean) result.get("success")) {
                throw new KDBizException(result.get("message").toString());
            }
            // This may return null when the service sent no data; every caller checks for that
            // except getMemberPerm.
            return (Map<String, Object>) result.get("data");
        } catch (KDBizException kdBizException) {
            // Both catches rethrow unchanged, so turning failures into localized messages is left
            // to each public caller.
            throw kdBizException;
        } catch (Exception ex) {
            throw ex;
        }
    }
}

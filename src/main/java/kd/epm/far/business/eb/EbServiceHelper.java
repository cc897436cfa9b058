/*
 * Calls the budget application's remote services through DispatchServiceHelper for datasets,
 * dimensions, members, query data and report sections. Each call packs its arguments into a map or
 * JSON string. The list and batch lookups convert the untyped reply into typed DTOs by writing it
 * to JSON and parsing it back with fastjson. The dataset, dimension, member, batch member and
 * model lookups are wrapped in ThreadCache under keys built from CacheKey.PrefixString and the
 * arguments, so a key must cover every argument that changes the result. Every remote call turns a
 * KDBizException into a new one with the same message, and any other exception into a localized
 * KDBizException.
 */
package kd.epm.far.business.eb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.eb.dto.EbBatchMember;
import kd.epm.far.business.eb.dto.EbDataset;
import kd.epm.far.business.eb.dto.EbDim;
import kd.epm.far.business.eb.dto.EbMember;
import kd.epm.far.business.eb.dto.EbRptSectionExecMsResult;
import kd.epm.far.business.eb.dto.EbRptSectionExecParam;
import kd.epm.far.common.common.cache.CacheKey;
import kd.epm.far.common.common.enums.RangeEnum;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.apache.commons.lang.StringUtils;

public class EbServiceHelper {

    private static WatchLogger log = BcmLogFactory.getWatchLogInstance(true, EbServiceHelper.class);

    /**
     * Key prefixes, one per cached lookup, keep entries of different lookups apart even when their
     * arguments match.
     */
    private static final String GET_EB_DATASET_CACHE_KEY = "get_eb_dataset_cache_key";
    private static final String GET_EB_DIM_CACHE_KEY = "get_eb_dim_cache_key";
    private static final String GET_EB_MEMBER_CACHE_KEY = "get_eb_member_cache_key";
    private static final String GET_EB_BATCH_MEMBER_CACHE_KEY = "get_eb_batch_member_cache_key";
    private static final String GEET_EB_MODEL = "get_eb_model";

    /**
     * 获取指定体系下的数据集合
     *
     * @param modelNum 体系编码
     * @return 返回体系下所有的数据集
     */
    public static List<EbDataset> getDataset(String modelNum) {
        // The key is the prefix plus the model number, so one entry holds every dataset of that
        // model.
        return (List<EbDataset>) ThreadCache.get(CacheKey.PrefixString
                + GET_EB_DATASET_CACHE_KEY + modelNum, () -> {
            Map<String, Object> map = new HashMap<>(16);
            map.put("modelNumber", modelNum);

            try {
                Object returnValue = DispatchServiceHelper.invokeBizService("epm", "eb", "DataSetService", "query", new Object[]{map});
                // Serializing the reply and parsing it back with a TypeReference converts the
                // untyped service result into a List of EbDataset, whatever map or list type the
                // service returned.
                return JSON.parseObject(JSON.toJSONString(returnValue),
                        new TypeReference<List<EbDataset>>() {
                        }, new Feature[0]);
            } catch (KDBizException e) {
                // Rethrowing with just the message keeps the service's text for the user; other
                // failures get the generic localized message.
                throw new KDBizException(e.getMessage());
            } catch (Exception e) {
                throw new KDBizException(ResManager.loadKDString("获取预算数据集异常", "EbServiceHelper_01", "epm-far-business", new Object[]{}));
            }
        });
    }

    public static List<EbDim> getDim(Long modelId, String datasetNum) {
        // Resolves the model's shownumber from its id, then delegates to the number-based
        // overload; an unknown id throws with the dimension error message before any remote call.
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "shownumber", new QFilter[]{
                new QFilter("id", "=", modelId)
        });
        if (Objects.isNull(model)) {
            throw new KDBizException(ResManager.loadKDString("获取预算维度异常", "EbServiceHelper_02", "epm-far-business", new Object[]{}));
        }

        return getDim(model.getString("shownumber"), datasetNum);
    }

    /**
     * 获取指定体系以及数据集下的维度
     *
     * @param modelNum   体系编码
     * @param datasetNum 数据集编码
     * @return 返回体系以及数据集下所有维度的信息
     */
    public static List<EbDim> getDim(String modelNum, String datasetNum) {
        // Model and dataset numbers are concatenated into the key, so each pair gets its own
        // cached dimension list.
        return (List<EbDim>) ThreadCache.get(CacheKey.PrefixString
                + GET_EB_DIM_CACHE_KEY + modelNum + datasetNum, () -> {
            Map<String, Object> map = new HashMap<>(16);
            map.put("modelNumber", modelNum);
            map.put("datasetNumber", datasetNum);

            try {
                Object returnValue = DispatchServiceHelper.invokeBizService("epm", "eb", "DimensionService", "query", new Object[]{map});
                return JSON.parseObject(JSON.toJSONString(returnValue),
                        new TypeReference<List<EbDim>>() {
                        }, new Feature[0]);
            } catch (KDBizException e) {
                throw new KDBizException(e.getMessage());
            } catch (Exception e) {
                throw new KDBizException(ResManager.loadKDString("获取预算维度异常", "EbServiceHelper_02", "epm-far-business", new Object[]{}));
            }
        });
    }


    /**
     * 获取指定维度成员下级数范围
     *
     * @param modelNum     体系标识
     * @param datasetNum   数据集编码
     * @param dimNum       维度编码
     * @param memberNumber 成员编码
     * @param rangeEnum    范围
     * @return 范围内的成员
     */
    public static List<EbMember> getMember(String modelNum, String datasetNum,
                                           String dimNum, String memberNumber, RangeEnum rangeEnum) {
        // The key includes every request argument, with the range given by its int value, so
        // different ranges of one member are cached apart.
        return (List<EbMember>) ThreadCache.get(CacheKey.PrefixString
                + GET_EB_MEMBER_CACHE_KEY + modelNum + datasetNum + dimNum + memberNumber + rangeEnum.getValue(), () -> {
            Map<String, Object> map = new HashMap<>(16);
            map.put("modelNumber", modelNum);
            map.put("datasetNumber", datasetNum);
            // When the member number equals the dataset number, memberNumber is left out of the
            // request and the service gets only model, dataset, dimension and range.
            if (!Objects.equals(datasetNum, memberNumber)) {
                map.put("memberNumber", memberNumber);
            }

            map.put("dimNumber", dimNum);
            // The range goes over the wire as its int value, not the enum name.
            map.put("range", rangeEnum.getValue());
            try {
                Object returnValue = DispatchServiceHelper.invokeBizService("epm", "eb", "MemberService", "queryByDataset", new Object[]{map});
                return JSON.parseObject(JSON.toJSONString(returnValue),
                        new TypeReference<List<EbMember>>() {
                        }, new Feature[0]);
            } catch (KDBizException e) {
                throw new KDBizException(e.getMessage());
            } catch (Exception e) {
                throw new KDBizException(
                        ResManager.loadKDString("获取预算维度成员异常", "EbServiceHelper_03", "epm-far-business", new Object[]{}));
            }
        });
    }

    /**
     * @param plainText 原字符串
     * @return 32位十六进制的MD5摘要
     */
    public static String stringToMD5(String plainText) {
        byte[] secretBytes;
        try {
            // MD5 always yields 16 bytes; NoSuchAlgorithmException is turned into a KDBizException
            // so callers need not handle a checked exception.
            secretBytes = MessageDigest.getInstance("md5").digest(plainText.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new KDBizException(ResManager.loadKDString(
                    "没有这个md5算法。", "StringUtilst_0", "fi-bcm-common", new Object[]{}));
        }
        // BigInteger with signum 1 reads the bytes as a positive number, and toString(16) drops
        // leading zeros: a digest whose first byte is 0x0a prints 31 digits, so the loop pads one
        // zero to reach 32.
        StringBuilder md5code = new StringBuilder(new BigInteger(1, secretBytes).toString(16));
        while (md5code.length() < 32) {
            md5code.insert(0, "0");
        }
        return md5code.toString();
    }


    public static EbBatchMember batchGetMembers(String modelNum, String datasetNum,
                                                List<Map<String, String>> members) {
        StringBuilder sb = new StringBuilder();
        // The key lists model, dataset and each member's dimension, member number and range,
        // separated by #, so member order changes the key.
        sb.append(GET_EB_BATCH_MEMBER_CACHE_KEY).append("#").append(modelNum).append("#").append(datasetNum).append("#");
        members.forEach(memberMap -> {
            sb.append(memberMap.get("dimNumber")).append(memberMap.get("memberNumber")).append(memberMap.get("range")).append("#");
        });
        // Hashing the long key to MD5 bounds its length to 32 characters whatever the number of
        // members.
        String md5Key = stringToMD5(sb.toString());
        return (EbBatchMember) ThreadCache.get(CacheKey.PrefixString
                + md5Key, () -> {
            Map<String, Object> params = new HashMap<>();
            params.put("modelNumber", modelNum);
            params.put("datasetNumber", datasetNum);
            params.put("isCheckMain", "0");
            params.put("isShortNumber", "1");
            params.put("isToMainMessage", "1");
            params.put("members", members);

            try {
                // The members list goes to the service as given; only its dimNumber, memberNumber
                // and range entries feed the cache key, so other entries do not separate cache
                // entries.
                Object returnValue = DispatchServiceHelper.invokeBizService("epm", "eb", "MemberService", "batchQueryByDataset", new Object[]{params});
                EbBatchMember ebBatchMember = JSON.parseObject(JSON.toJSONString(returnValue),
                        new TypeReference<EbBatchMember>() {
                        }, new Feature[0]);
                // A non-blank message in the reply is treated as failure; the KDBizException
                // thrown here is caught just below and rethrown with the same message.
                if (StringUtils.isNotBlank(ebBatchMember.getMessage())) {
                    throw new KDBizException(ebBatchMember.getMessage());
                }
                return ebBatchMember;
            } catch (KDBizException e) {
                throw new KDBizException(e.getMessage());
            } catch (Exception e) {
                throw new KDBizException(ResManager.loadKDString("校验预算维度成员异常", "EbServiceHelper_05", "epm-far-business", new Object[]{}));
            }
        });

    }


    /**
     * 获取预算结果
     *
     * @param modelNumber   体系编码
     * @param dataSetNumber 数据集编码
     * @param dimMemberMap  维度编码与成员编码集合的映射
     * @return 查询结果
     */
    public static Object getReslut(String modelNumber, String dataSetNumber, Map<String, List<String>> dimMemberMap) {
        // No cache here: every call reaches the service, and the raw reply is returned without
        // conversion.
        Map<String, Object> params = new HashMap<>();
        params.put("modelNumber", modelNumber);
        params.put("datasetNumber", dataSetNumber);
        params.put("data", dimMemberMap);

        try {
            Object returnValue = DispatchServiceHelper.invokeBizService("epm", "eb", "ShrekService", "queryData", new Object[]{params});
            if (returnValue != null) {
                String str = JSON.toJSONString(returnValue);
                // Only the log copy is cut to 5000 characters; the caller still gets the full
                // reply.
                if(str!=null && str.length() > 5000){
                    str = str.substring(0, 5000);
                }
                log.info("eb dataset result: " +  str);
            }

            return returnValue;
        } catch (KDBizException e) {
            throw new KDBizException(e.getMessage());
        } catch (Exception e) {

            log.error("eb dataset result: " + e.getMessage());
            throw new KDBizException(ResManager.loadKDString("获取预算数据结果异常", "EbServiceHelper_04", "epm-far-business", new Object[]{}));
        }
    }


    /**
     * 预算报表取数
     * @param execParam 切片计算参数
     * @return 切片计算结果
     */
    public static EbRptSectionExecMsResult execRptSection(EbRptSectionExecParam execParam) {
        try {
            // The parameter object is sent as a JSON string, and the reply is read back from its
            // toString form into EbRptSectionExecMsResult.
            Object result = DispatchServiceHelper.invokeBizService("epm", "eb", "RptSectionService", "execRptSection", new Object[]{SerializationUtils.toJsonString(execParam)});
            log.error("eb execRptSection result: " + (result == null ? "" : result.toString()));
            // A null reply returns null rather than an empty result.
            if (result == null) {
                return null;
            }
            return SerializationUtils.fromJsonString(result.toString(), EbRptSectionExecMsResult.class);
        } catch (KDBizException e) {
            throw new KDBizException(e.getMessage());
        } catch (Exception e) {
            log.error("eb execRptSection result: " + e.getMessage());
            throw new KDBizException(ResManager.loadKDString("获取预算报表切片计算结果失败，详情请查看日志。", "EbServiceHelper_07", "epm-far-business", new Object[]{}));
        }
    }

    /**
     * 获取预算报表所有切片实际引用的维度信息
     * @param rptSectionIds 切片id集合
     * @return 维度信息
     */
    public static String getRefDimParams(List<Long> rptSectionIds) {
        try {
            // The id list is passed as is, and the reply is returned as its string form, or null
            // when the service returns nothing.
            Object result = DispatchServiceHelper.invokeBizService("epm", "eb", "RptSectionService", "getRefDimParams", new Object[]{rptSectionIds});
            log.error("eb execRptSection result: " + (result == null ? "" : result.toString()));
            if (result == null) {
                return null;
            }
            return result.toString();
        } catch (KDBizException e) {
            throw new KDBizException(e.getMessage());
        } catch (Exception e) {
            log.error("eb getRefDimParams result: " + e.getMessage());
            throw new KDBizException(ResManager.loadKDString("获取预算报表切片维度相关信息失败。", "EbServiceHelper_08", "epm-far-business", new Object[]{}));
        }
    }


    /**
     * 根据预算体系 id 获取体系
     * @param modelId 体系id
     * @return 体系
     */
    public static DynamicObject getModel(Long modelId) {
        // Only shownumber is queried, so the cached record holds no other field; the key is the
        // prefix plus the model id.
        return (DynamicObject) ThreadCache.get(CacheKey.PrefixString
                + GEET_EB_MODEL + modelId, () -> {
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("epm_model", "shownumber", new QFilter[]{
                    new QFilter("id", "=", modelId)
            });
            // A missing model throws rather than returning null.
            if (Objects.isNull(dynamicObject)) {
                throw new KDBizException(ResManager.loadKDString("预算体系不存在。", "EbServiceHelper_09", "epm-far-business", new Object[]{}));
            }
            return dynamicObject;
        });
    }
}

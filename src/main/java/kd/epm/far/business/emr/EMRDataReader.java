/*
 * Wraps reads of EMR model data behind static methods: the model record from "epbs_model",
 * business data models from "emr_bizmodel", and their grouping under sub-domains fetched from
 * EMRMsServiceHelper. Single business-model lookups by id or by number are memoized in ThreadCache
 * under keys built from "emr", the ids and a method tag, so repeat calls in the same thread skip
 * the query. Lookups mostly come in pairs, where the shorter form passes showException=true. That
 * flag turns a missing record into a KDBizException instead of a null result. The getModelInfoEx
 * overloads combine a model and a business model into one ModelDisplayInfoEx.
 */
package kd.epm.far.business.emr;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.dto.ModelDisplayInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.emr.api.EMRMsServiceHelper;
import kd.epm.far.business.emr.dto.EMRBizModelInfo;
import kd.epm.far.business.emr.dto.EMRModelDomainDisplayInfo;
import kd.epm.far.common.common.cache.CacheKey;
import kd.epm.far.common.common.util.LongUtil;

/**
 * 数据读取，怎么调用这过服务，这里封装好！
 *
 */
public class EMRDataReader {

    private static final Log logger = LogFactory.getLog(EMRDataReader.class);
    /**
     * Only these fields are loaded for a model. convertModel reads exactly id, name and
     * shownumber, so any field it uses must be listed here.
     */
    private static final String MODEL_PROPERTIES = "id,name,shownumber";

    /**
     * 获取模型定义
     * @param modelId   模型id
     * @return  模型定义
     */
    public static DynamicObject getModel(Long modelId){
        // Throws when a valid id has no record. It still returns null for an invalid id, because
        // the two-argument overload checks validity before anything else.
        return getModel(modelId,true);
    }

    /**
     * 获取模型子领域
     * @param modelId   模型id
     * @return  含业务数据模型的子领域列表
     */
    public static List<EMRModelDomainDisplayInfo> getModelDomains(Long modelId) {
        // Sub-domains keep the order the service returns them in. A domain with no matching
        // business model is dropped, and each kept domain has setBizModelInfos called with its
        // matching subset.
        List<EMRModelDomainDisplayInfo> list = new ArrayList<>(100);
        List<EMRBizModelInfo> bizModelInfos = EMRDataReader.getBizModels(modelId);
        List<EMRModelDomainDisplayInfo> domainDisplayInfos = EMRMsServiceHelper.getModelDomains(modelId);
        for(EMRModelDomainDisplayInfo domainDisplayInfo : domainDisplayInfos) {
            // Matches each domain id against every business model's businessdomainid, scanning the
            // whole list once per domain. For example, 3 domains over 10 models make 30
            // comparisons.
            List<EMRBizModelInfo> finds = bizModelInfos.stream().filter(m->domainDisplayInfo.getId().equals(m.getBusinessDomainId())).collect(Collectors.toList());
            if(finds.size() > 0) {
                domainDisplayInfo.setBizModelInfos(finds);
                list.add(domainDisplayInfo);
            }
        }
        return list;
    }

    /**
     * 获取业务数据模型
     * @param modelId   模型id
     * @return  业务数据模型列表
     */
    public static List<EMRBizModelInfo> getBizModels(Long modelId) {
        List<EMRBizModelInfo> tableRowInfos = new ArrayList<>(100);
        // An invalid model id yields an empty list rather than null, so callers can iterate
        // without a null check.
        if (!LongUtil.isvalidLong(modelId)) {
            return tableRowInfos;
        }

        QFilter qFilter = new QFilter("model", "=", modelId);
        // Only records whose enable value is "1" or "0" are returned, sorted by dseq ascending.
        // This is the same enable rule that getBizModelQFilter builds.
        qFilter.and("enable", "in", Arrays.asList("1","0"));
        DynamicObjectCollection dyList = QueryServiceHelper.query("emr_bizmodel",   "id,number,name,businessdomainid", new QFilter[]{qFilter}, "dseq asc");
        for (DynamicObject dy : dyList) {
            EMRBizModelInfo bizModelInfo = new EMRBizModelInfo();
            bizModelInfo.setId(dy.getLong("id"));
            bizModelInfo.setName(dy.getString("name"));
            bizModelInfo.setNumber(dy.getString("number"));
            bizModelInfo.setBusinessDomainId(dy.getLong("businessdomainid"));

            tableRowInfos.add(bizModelInfo);
        }
        return tableRowInfos;
    }

    /**
     * 按编码获取业务数据模型
     * @param modelId   模型id
     * @param bizModelNumebr   业务数据模型编码
     * @return  业务数据模型
     */
    public static EMRBizModelInfo getBizModelByNumber(Long modelId,String bizModelNumebr){
        return getBizModelByNumber(modelId,bizModelNumebr,true);
    }

    /**
     * The invalid-model-id and empty-number checks run before the cache lookup, so they never
     * touch ThreadCache. Each case either throws the same "data model does not exist" message or
     * returns null, depending on showException.
     */
    public static EMRBizModelInfo getBizModelByNumber(Long modelId,String bizModelNumebr,boolean showException) {
        if (!LongUtil.isvalidLong(modelId)) {
            if(showException) {
                throw new KDBizException(ResManager.loadKDString("数据模型不存在。", "EMR_01", "epm-far-business", new Object[0]));
            }else{
                return null;
            }
        }
        if (StringUtils.isEmpty(bizModelNumebr)) {
            if(showException) {
                throw new KDBizException(ResManager.loadKDString("数据模型不存在。", "EMR_01", "epm-far-business", new Object[0]));
            }else{
                return null;
            }
        }
        // The key is the prefix plus "emr#<modelId>#<number>#getBizModel". For example, model 10
        // with number "BM01" gives "emr#10#BM01#getBizModel" after the prefix.
        EMRBizModelInfo result = (EMRBizModelInfo) ThreadCache.get(CacheKey.PrefixString + Joiner.on("#").join("emr", modelId, bizModelNumebr, "getBizModel"), () -> {
            QFilter qFilter = new QFilter("model", "=", modelId);
            qFilter.and("number", "=", bizModelNumebr);

            // Unlike getBizModels, this query applies no enable filter and does not load
            // businessdomainid, so the returned info carries no business domain id.
            DynamicObject bizModelDy = QueryServiceHelper.queryOne("emr_bizmodel", "id,number,name", qFilter.toArray());
            if (bizModelDy == null) {
                return null;
            }
            EMRBizModelInfo bizModelInfo = new EMRBizModelInfo();
            bizModelInfo.setId(bizModelDy.getLong("id"));
            bizModelInfo.setNumber(bizModelDy.getString("number"));
            bizModelInfo.setName(bizModelDy.getString("name"));
            return bizModelInfo;
        });
        // When showException is false, a missing record simply comes back as null.
        if(showException) {
            if(result == null) {
                logger.error("fidm getBizModelByNumber id not exist:" + bizModelNumebr);
                throw new KDBizException(ResManager.loadKDString("数据模型不存在。", "EMR_01", "epm-far-business", new Object[0]));
            }
        }

        return result;
    }

    /**
     * 获取业务数据模型
     * @param bizModelId   业务数据模型id
     * @return  业务数据模型
     */
    public static EMRBizModelInfo getBizModel(Long bizModelId){
        return getBizModel(bizModelId,true);
    }

    /**
     * A null id returns null even when showException is true. Only a non-null id with no record
     * throws.
     */
    public static EMRBizModelInfo getBizModel(Long bizModelId,boolean showException) {
        if (bizModelId == null) {
            return null;
        }
        // This key has three parts ("emr#<bizModelId>#getBizModel"), while the by-number key has
        // four, so the two lookups keep separate ThreadCache entries.
        EMRBizModelInfo result = (EMRBizModelInfo) ThreadCache.get(CacheKey.PrefixString + Joiner.on("#").join("emr", bizModelId,  "getBizModel"), () -> {
            QFilter qFilter = new QFilter("id", "=", bizModelId);

            DynamicObject bizModelDy = QueryServiceHelper.queryOne("emr_bizmodel", "id,number,name", qFilter.toArray());
            if (bizModelDy == null) {
                return null;
            }
            EMRBizModelInfo bizModelInfo = new EMRBizModelInfo();
            bizModelInfo.setId(bizModelDy.getLong("id"));
            bizModelInfo.setNumber(bizModelDy.getString("number"));
            bizModelInfo.setName(bizModelDy.getString("name"));
            return bizModelInfo;
        });
        if(showException) {
            if(result == null) {
                logger.error("fidm getBizModel id not exist:" + bizModelId);
                throw new KDBizException(ResManager.loadKDString("数据模型不存在。", "EMR_01", "epm-far-business", new Object[0]));
            }
        }

        return result;
    }


    /**
     * 获取业务数据模型过滤条件
     * @param modelId   模型id
     * @return  过滤条件
     */
    public static QFilter getBizModelQFilter(Long modelId) {
        // Applies the same model and enable conditions as getBizModels, returned as a filter so
        // callers can run their own queries.
        QFilter filter = new QFilter("model", "=", modelId);
        filter.and(new QFilter("enable", "in", Arrays.asList("1","0")));
        return filter;
    }

    /**
     * 判断模型是否被关联建模或被扩展维模型关联。
     *
     * @param modelId   模型id
     * @param bizModelId   业务数据模型id
     * @return  是否被关联
     */
    public static boolean isRelationModelOrExtMultiModel(Long modelId,Long bizModelId){
        return EMRMsServiceHelper.isRelationModelOrExtMultiModel(modelId,bizModelId);
    }

    /**
     * An invalid id returns null whatever showException is set to. The record is read through the
     * platform's business-data cache rather than by a direct query.
     */
    public static DynamicObject getModel(Long modelId,boolean showException){
        if(!LongUtil.isvalidLong(modelId)) {
            return null;
        }
        DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache(modelId, "epbs_model",MODEL_PROPERTIES);

        if(showException) {
            if(model == null) {
                logger.error("emr modelId id not exist:" + modelId);
                throw new KDBizException(ResManager.loadKDString("体系数据不存在。", "BCMDataReader_0", "epm-far-business", new Object[0]));
            }
        }
        return model;
    }


    public static ModelDisplayInfo getModelInfo(Long modelId){
        return getModelInfo(modelId,true);
    }

    public static ModelDisplayInfo getModelInfo(Long modelId,boolean showException){
        // When showException is false and the model is missing, convertModel receives null and
        // returns null.
        DynamicObject modelDy = getModel(modelId,showException);
        return  convertModel(modelDy);
    }

    /**
     * The model type is always set to the EMR type, and the displayed number comes from
     * shownumber.
     */
    public static ModelDisplayInfo convertModel(DynamicObject model){
        if(model == null) { return null; }
        ModelDisplayInfo displayInfo = new ModelDisplayInfo();
        displayInfo.setId(model.getLong("id"));
        displayInfo.setName(model.getString("name"));
        displayInfo.setNumber(model.getString("shownumber"));
        displayInfo.setModeltype(DisModelTypeEnum.EMR.getType());
        return displayInfo;
    }

    /**
     * The model is looked up first, so with showException true a missing model throws before the
     * business model is checked. With showException false, a missing part on either side yields
     * null.
     */
    public static ModelDisplayInfoEx getModelInfoEx(Long emrModelId, String bizModelNumber, boolean showException) {
        ModelDisplayInfoEx modelInfoEx = null;
        ModelDisplayInfo modelInfo = getModelInfo(emrModelId, showException);

        EMRBizModelInfo emrBizModelInfo = getBizModelByNumber(emrModelId,bizModelNumber,showException);
        if(modelInfo!=null && emrBizModelInfo!=null ) {
            modelInfoEx = new ModelDisplayInfoEx(modelInfo);
            modelInfoEx.setEmrBizModel(emrBizModelInfo.getId());
        }
        return modelInfoEx;
    }

    /**
     * Behaves like the number-based overload, except that a null bizModelId yields null even with
     * showException true, because getBizModel returns early for a null id.
     */
    public static ModelDisplayInfoEx getModelInfoEx(Long emrModelId, Long bizModelId,boolean showException) {
        ModelDisplayInfoEx modelInfoEx = null;
        ModelDisplayInfo modelInfo = getModelInfo(emrModelId, showException);

        EMRBizModelInfo emrBizModelInfo = getBizModel(bizModelId,showException);
        if(modelInfo!=null && emrBizModelInfo!=null ) {
            modelInfoEx = new ModelDisplayInfoEx(modelInfo);
            modelInfoEx.setEmrBizModel(emrBizModelInfo.getId());
        }
        return modelInfoEx;
    }
}

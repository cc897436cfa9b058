/*
 * Looks up consolidation models, their dimensions and their members by number. Member lookups go
 * through the consolidation service and are cached per thread. Model lookups go to BCMDataReader
 * or bcm_model. Dimension lists are queried from bcm_dimension through the model's number, ordered
 * by dseq, and turned into maps keyed by short number.
 */
package kd.epm.far.business.bcm.dimension;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.bcm.BCMMsServiceHelper;
import kd.epm.far.business.bcm.dto.BCMMemberTreeNode;
import kd.epm.far.common.common.cache.CacheKey;

/**
 * 合并体系（编码即多维库 cube）的维度与成员读取
 */
public class BCMMemberReader {

    /**
     * 成员不存在时返回 BCMMemberTreeNode.NotFoundTreeNode，按线程缓存
     */
    public static BCMMemberTreeNode findMemberByNumber(String modelNumber, String dimNumber, String memberNumber) {
        // The key joins model, dimension and member with "|" to keep triples distinct. A missing
        // member is stored as NotFoundTreeNode rather than null, so the miss is cached too and
        // later lookups in the same thread don't call the service again.
        return (BCMMemberTreeNode) ThreadCache.get(CacheKey.PrefixString + "BCMMemberReader" + modelNumber + "|" + dimNumber + "|" + memberNumber, () -> {
            BCMMemberTreeNode node = BCMMsServiceHelper.memberReaderfindMemberByNumber(modelNumber, dimNumber, memberNumber);
            return node == null ? BCMMemberTreeNode.NotFoundTreeNode : node;
        });
    }

    /**
     * 体系不存在时抛出异常，id 无效时返回空串
     */
    public static String findModelNumberById(Long modelId) {
        return BCMDataReader.findModelNumberById(modelId);
    }

    /**
     * Returns null when no model has that show number.
     */
    public static String findModelNumberByShowNum(String showNumber) {
        DynamicObject model = BCMDataReader.getModelByShowNumber(showNumber);
        return model == null ? null : model.getString("number");
    }

    /**
     * Returns null, not zero, when no model has that number, so callers must check before
     * unboxing.
     */
    public static Long findModelIdByNum(String modelNumber) {
        DynamicObject model = QueryServiceHelper.queryOne("bcm_model", "id", new QFilter("number", "=", modelNumber).toArray());
        return model == null ? null : model.getLong("id");
    }

    public static DynamicObject getDimensionDynById(Long dimId) {
        return QueryServiceHelper.queryOne("bcm_dimension", "id,number,name,shortnumber,membermodel", new QFilter("id", "=", dimId).toArray());
    }

    /**
     * 维度简码 -> 维度编码，按维度排序
     */
    public static Map<String, String> getDimensionShortNumber2NumberMap(String modelNumber) {
        // A short number that appears twice keeps the dimension that comes later in dseq order.
        Map<String, String> map = new LinkedHashMap<>(16);
        for (DynamicObject dim : queryDimensions(modelNumber)) {
            map.put(dim.getString("shortnumber"), dim.getString("number"));
        }
        return map;
    }

    /**
     * 维度简码 -> "编码;名称;id;"，按维度排序
     */
    public static Map<String, String> getDimensionNumber2nameMap(String modelNumber) {
        Map<String, String> map = new LinkedHashMap<>(16);
        for (DynamicObject dim : queryDimensions(modelNumber)) {
            // Each value ends with ";". For example, number D1, name N and id 5 give "D1;N;5;",
            // which splits into three fields.
            map.put(dim.getString("shortnumber"), dim.getString("number") + ";" + dim.getString("name") + ";" + dim.getLong("id") + ";");
        }
        return map;
    }

    /**
     * Filters through the model reference's number, so both maps follow that model's dseq order.
     */
    private static Iterable<DynamicObject> queryDimensions(String modelNumber) {
        return QueryServiceHelper.query("bcm_dimension", "id,number,name,shortnumber",
                new QFilter("model.number", "=", modelNumber).toArray(), "dseq");
    }
}

/*
 * Reads budget dimensions from epm_dimension and their members. A dimension row's membermodel
 * names the entity that holds its members, so member lookups first find the dimension and then
 * query that entity. Results are turned into DimMemberInfo, or into maps of dimensions, optionally
 * limited to the dimensions of a dataset known to EbServiceHelper.
 */
package kd.epm.far.business.eb;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.eb.dto.EbDim;
import kd.epm.far.common.common.util.QFBuilder;

/**
 * 预算体系维度（epm_dimension）与成员的读取
 */
public class EBDimensionHelper {

    private static final String DIM_ENTITY = "epm_dimension";
    /**
     * membermodel is the entity name that member queries use as their source.
     */
    private static final String DIM_PROPERTIES = "id,number,name,shortnumber,dseq,membermodel";

    /**
     * 按维度编码、成员编码找成员；维度或成员不存在时返回 null
     */
    public static DimMemberInfo findMemberByNumber(Long modelId, String dimNumber, String memberNumber) {
        QFBuilder dimQf = new QFBuilder("model", "=", modelId);
        dimQf.and("number", "=", dimNumber);
        // Only the id and the member entity are needed for the second query.
        DynamicObject dim = QueryServiceHelper.queryOne(DIM_ENTITY, "id,membermodel", dimQf.toArray());
        if (dim == null) {
            return null;
        }
        QFBuilder qf = new QFBuilder("model", "=", modelId);
        qf.and("dimension", "=", dim.getLong("id"));
        qf.and("number", "=", memberNumber);
        // Filtering by model and dimension id stops a member with the same number in another
        // dimension from matching.
        return toMemberInfo(QueryServiceHelper.queryOne(dim.getString("membermodel"), "id,number,name", qf.toArray()));
    }

    /**
     * The caller names the member entity. The model condition makes an id from another model give
     * null.
     */
    public static DimMemberInfo getDimMemberById(Long modelId, String entityNumber, Long memberId) {
        QFBuilder qf = new QFBuilder("id", "=", memberId);
        qf.and("model", "=", modelId);
        return toMemberInfo(QueryServiceHelper.queryOne(entityNumber, "id,number,name", qf.toArray()));
    }

    /**
     * A missing row becomes null, so callers get null for any member that is not found.
     */
    private static DimMemberInfo toMemberInfo(DynamicObject member) {
        if (member == null) {
            return null;
        }
        DimMemberInfo memberInfo = new DimMemberInfo();
        memberInfo.setId(member.getLong("id"));
        memberInfo.setNumber(member.getString("number"));
        memberInfo.setName(member.getString("name"));
        return memberInfo;
    }

    /**
     * 维度排序号 -> 维度编码，按排序号
     */
    public static Map<Integer, String> getDimSortKey(Long modelId) {
        Map<Integer, String> sortKey = new LinkedHashMap<>(16);
        // Rows come sorted by dseq, so map order follows it; a repeated dseq keeps the last
        // number.
        for (DynamicObject dim : QueryServiceHelper.query(DIM_ENTITY, "number,dseq", new QFilter("model", "=", modelId).toArray(), "dseq")) {
            sortKey.put(dim.getInt("dseq"), dim.getString("number"));
        }
        return sortKey;
    }

    /**
     * 体系下的维度，键为维度id；给了数据集时只取数据集中的维度
     *
     * @param extraFields 另外要取的字段，逗号分隔，可为空
     */
    public static Map<Object, DynamicObject> getBudgetDyoByModelId(Long modelId, String datasetNumber, String extraFields) {
        // Example: extraFields "description" gives
        // "id,number,name,shortnumber,dseq,membermodel,description".
        String fields = StringUtils.isEmpty(extraFields) ? DIM_PROPERTIES : DIM_PROPERTIES + "," + extraFields;
        QFBuilder qf = new QFBuilder("model", "=", modelId);
        if (StringUtils.isNotEmpty(datasetNumber)) {
            // Dimensions are matched by number against the ones the budget service lists for the
            // dataset.
            Set<String> dimNumbers = EbServiceHelper.getDim(modelId, datasetNumber).stream().map(EbDim::getNumber).collect(Collectors.toSet());
            qf.and("number", "in", dimNumbers);
        }
        // The map is keyed by each dimension's primary key, as the method documents.
        return BusinessDataServiceHelper.loadFromCache(DIM_ENTITY, fields, qf.toArray());
    }
}

/*
 * Reads a consolidation model's dimensions from bcm_dimension. They come back either as Dimension
 * objects ordered by dseq or as a dseq-to-number map built from that list. The class also finds a
 * dimension's member entity from the dimension number alone, and fetches one dimension row by
 * number and model from an entity the caller chooses. Model-number and short-number lookups are
 * passed on to BCMMemberReader. Every method runs its own query, and nothing is cached between
 * calls.
 */
package kd.epm.far.business.bcm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.bcm.dimension.BCMMemberReader;
import kd.epm.far.business.bcm.dto.Dimension;
import kd.epm.far.common.common.util.QFBuilder;

/**
 * 合并体系维度（bcm_dimension）的读取
 */
public class BCMDimensionHelper {

    private static final String DIM_ENTITY = "bcm_dimension";

    /**
     * 维度排序号 -> 维度编码，按排序号
     */
    public static Map<Integer, String> getDimSortKey(Long modelId) {
        // The LinkedHashMap keeps the dseq order from getDimensions. If two dimensions share a
        // dseq, the later one's number replaces the earlier one under that key.
        Map<Integer, String> sortKey = new LinkedHashMap<>(16);
        for (Dimension dimension : getDimensions(modelId)) {
            sortKey.put(dimension.getDseq(), dimension.getNumber());
        }
        return sortKey;
    }

    /**
     * 体系下的维度，按排序号
     */
    public static List<Dimension> getDimensions(Long modelId) {
        List<Dimension> dimensions = new ArrayList<>(16);
        // The query filters by model and sorts by dseq, so the list is already in dimension order.
        // A model with no dimensions gives an empty list.
        for (DynamicObject dy : QueryServiceHelper.query(DIM_ENTITY, "id,number,name,shortnumber,dseq",
                new QFilter("model", "=", modelId).toArray(), "dseq")) {
            Dimension dimension = new Dimension();
            dimension.setId(dy.getLong("id"));
            dimension.setNumber(dy.getString("number"));
            dimension.setName(dy.getString("name"));
            dimension.setShortNumber(dy.getString("shortnumber"));
            dimension.setDseq(dy.getInt("dseq"));
            dimensions.add(dimension);
        }
        return dimensions;
    }

    /**
     * 维度成员所在的实体；同编码的维度在各体系下成员实体相同
     */
    public static String getDimMembEntityNumByDimNum(String dimNumber) {
        // Filters by number only, across all models, and takes one matching row; this relies on
        // same-numbered dimensions sharing one member entity. Returns null when no dimension has
        // that number.
        DynamicObject dim = QueryServiceHelper.queryOne(DIM_ENTITY, "membermodel", new QFilter("number", "=", dimNumber).toArray());
        return dim == null ? null : dim.getString("membermodel");
    }

    /**
     * The entity to query is passed in rather than fixed to DIM_ENTITY, so the caller decides
     * where to look. Returns null when no row matches both number and model.
     */
    public static DynamicObject getDimByNumber(String dimNumber, Long modelId, String dimEntity) {
        QFBuilder qf = new QFBuilder("number", "=", dimNumber);
        qf.and("model", "=", modelId);
        return QueryServiceHelper.queryOne(dimEntity, "id,number,name,shortnumber,dseq,membermodel", qf.toArray());
    }

    /**
     * Delegates to BCMMemberReader, which in turn delegates to BCMDataReader.
     */
    public static String findModelNumberById(Long modelId) {
        return BCMMemberReader.findModelNumberById(modelId);
    }

    public static Map<String, String> getDimensionShortNumber2NumberMap(String modelNumber) {
        return BCMMemberReader.getDimensionShortNumber2NumberMap(modelNumber);
    }
}

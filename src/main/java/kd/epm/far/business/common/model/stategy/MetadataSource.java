/*
 * Builds columns for an integration metadata schema loaded by id. Each property row becomes a
 * ColumnInfo with a running index, and REF rows pull in the referenced schema's properties as
 * "parent.child" children. columnWithOutLevel lists each parent followed by its children, or is
 * the same list as column when no REF resolves. Which data types count as measures depends on the
 * schema type: ENTITY schemas use METADATANUMTYPE, TABLE schemas use TABLENUMTYPE, and any other
 * schema type leaves no column marked as a measure.
 */
package kd.epm.far.business.common.model.stategy;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.far.business.common.model.dto.ColumnInfo;

import org.apache.commons.collections.CollectionUtils;

/**
 * 集成信息， abstractObject适配器
 *
 */
public class MetadataSource extends AbstractSource {
    public static final String PROP_ENTRYENTITY = "prop_entryentity";
    public static final String PROP_NAME = "prop_name";
    public static final String PROP_LABEL = "prop_label";
    public static final String DATA_TYPE = "data_type";
    public static final String DATA_SCHEMA = "data_schema";

    /**
     * Matching is case-sensitive: "integer" is a measure only for ENTITY, "int" and "bigint" only
     * for TABLE, and "decimal" for both.
     */
    public static final Set<String> METADATANUMTYPE = Sets.newHashSet("decimal", "integer");
    public static final Set<String> TABLENUMTYPE = Sets.newHashSet("bigint", "int", "decimal");

    public MetadataSource(Long id) {
        this.id = id;
    }

    @Override
    public AbstractSource init() {
        DynamicObject metadata = BusinessDataServiceHelper.loadSingle(id, "isc_metadata_schema");
        if (Objects.isNull(metadata)) {
            throw new KDBizException(ResManager.loadKDString("未获取到集成对象。", "AbstractSource_01",
                "epm-far-business", new Object[0]));
        }
        // number is the schema's full_name.
        this.number = metadata.getString("full_name"); // 实体名称作为number
        String metadataType = metadata.getString("type");
        // This empty set stays in place for schema types other than ENTITY and TABLE.
        Set<String> measureSet = Sets.newHashSetWithExpectedSize(1);
        if ("ENTITY".equals(metadataType)) {
            measureSet = METADATANUMTYPE;
        } else if ("TABLE".equals(metadataType)) {
            measureSet = TABLENUMTYPE;
        }
        DynamicObjectCollection columnDys = metadata.getDynamicObjectCollection(PROP_ENTRYENTITY);
        this.column = Lists.newArrayListWithCapacity(16);
        boolean hasLevel = false;

        int index = 0;
        for (DynamicObject columnDy : columnDys) {
            String number = columnDy.getString(PROP_NAME);
            String type = columnDy.getString(DATA_TYPE);
            // 非空，则data_schema指向另一个元数据表
            String propDataSchema = columnDy.getString(DATA_SCHEMA);
            ColumnInfo columnInfo = new ColumnInfo(number, columnDy.getString(PROP_LABEL), type,
                measureSet.contains(type), index);
            column.add(columnInfo);
            index++;

            // The child schema is looked up by number through the cache. If none matches, the
            // parent records the unresolved number through setInvalidNumber, gets no children, and
            // the loop continues.
            if ("REF".equals(type)) {
                DynamicObject childMetadata = BusinessDataServiceHelper.loadSingleFromCache("isc_metadata_schema",
                    new QFilter[]{new QFilter("number", "=", propDataSchema)});
                if (Objects.isNull(childMetadata)) {
                    columnInfo.setInvalidNumber(propDataSchema);
                    continue;
                }
                // Set only when a REF resolves, even if the child schema has no properties.
                hasLevel = true;
                DynamicObjectCollection childColumnDys = childMetadata.getDynamicObjectCollection(PROP_ENTRYENTITY);

                List<ColumnInfo> childColumns = Lists.newArrayListWithCapacity(16);
                for (DynamicObject childColumnDy : childColumnDys) {
                    // Child measure flags use the parent schema's measureSet, not the child
                    // schema's own type.
                    String childNumber = number + "." + childColumnDy.getString(PROP_NAME);
                    String childType = childColumnDy.getString(DATA_TYPE);
                    ColumnInfo childColumnInfo =
                        new ColumnInfo(childNumber, childColumnDy.getString(PROP_LABEL),
                            childType, measureSet.contains(childType), index);
                    childColumns.add(childColumnInfo);
                    // Children share the top-level counter, e.g. a REF parent at 0 with two
                    // children uses 1 and 2, so the next column gets 3.
                    index++;
                }
                columnInfo.setColumns(childColumns);
            }
        }
        // 过滤层级
        if (!hasLevel) {
            // Both fields now point to one list object.
            this.columnWithOutLevel = this.column;
            return this;
        }
        this.columnWithOutLevel = Lists.newArrayListWithCapacity(16);
        // Flattening order: columns A (REF with x, y) and B give A, A.x, A.y, B.
        for (ColumnInfo columnInfo : this.column) {
            this.columnWithOutLevel.add(columnInfo);
            if (CollectionUtils.isNotEmpty(columnInfo.getColumns())) {
                this.columnWithOutLevel.addAll(columnInfo.getColumns());
            }
        }
        return this;
    }
}

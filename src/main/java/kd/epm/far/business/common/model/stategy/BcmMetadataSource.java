/*
 * Builds the column list for a BCM integration data source record loaded by id. Each entry row
 * becomes a ColumnInfo with a running index, and a REF row pulls in the referenced data source's
 * rows as child columns named parent.child. columnWithOutLevel then holds a flat list of each
 * parent followed by its children. When no REF resolves, columnWithOutLevel is the very same list
 * as column. init must run before the getters return anything.
 */
package kd.epm.far.business.common.model.stategy;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.model.dto.ColumnInfo;

import org.apache.commons.collections.CollectionUtils;

/**
 * 集成信息， abstractObject适配器
 *
 */
public class BcmMetadataSource extends AbstractSource {
    /**
     * Field keys of the entry rows read from the bcm_isdatasource record.
     */
    public static final String ENTRYENTITY = "entryentity";
    public static final String PROP_NAME = "field";
    public static final String PROP_LABEL = "itemname";
    public static final String DATA_TYPE = "datatype";
    public static final String DATA_SCHEMA = "subitem";
    public static final String MEASURE = "measure";

    public BcmMetadataSource(Long id) {
        this.id = id;
    }

    @Override
    public AbstractSource init() {
        // A missing record throws KDBizException instead of leaving the fields empty.
        DynamicObject metadata = BusinessDataServiceHelper.loadSingle(id, "bcm_isdatasource");
        if (Objects.isNull(metadata)) {
            throw new KDBizException(ResManager.loadKDString("未获取到集成对象。", "AbstractSource_01",
                "epm-far-business", new Object[0]));
        }
        // number is taken from the record's name field, not from a number field.
        this.number = metadata.getString("name");
        DynamicObjectCollection columnDys = metadata.getDynamicObjectCollection(ENTRYENTITY);
        this.column = Lists.newArrayListWithCapacity(16);
        boolean hasLevel = false;

        int index = 0;
        for (DynamicObject columnDy : columnDys) {
            String number = columnDy.getString(PROP_NAME);
            String type = columnDy.getString(DATA_TYPE);
            boolean isMeasure = columnDy.getBoolean(MEASURE);
            String joinfield = columnDy.getString("joinfield");
            // Each column has at most one join field; an empty joinfield gives an empty list.
            List<String> joinFields = Lists.newArrayListWithExpectedSize(1);
            if (StringUtils.isNotEmpty(joinfield)) {
                joinFields.add(joinfield);
            }
            // 非空，则指向另一个元数据表
            Object subitem = columnDy.get(DATA_SCHEMA);
            String entityNumber = null;
            // subitem is cast to DynamicObject, and its number names the referenced data source
            // used for REF lookups below.
            if (Objects.nonNull(subitem)) {
                entityNumber = ((DynamicObject) subitem).getString("number");
            }
            ColumnInfo columnInfo = new ColumnInfo(number, columnDy.getString(PROP_LABEL), type, isMeasure, index, entityNumber, joinFields);
            column.add(columnInfo);
            index++;

            // For REF columns the child data source is looked up by number through the cache. If
            // none matches, the parent records the unresolved number through setInvalidNumber,
            // gets no children, and the loop moves on.
            if ("REF".equals(type)) {
                if (Objects.nonNull(subitem)) {
                    entityNumber = ((DynamicObject) subitem).getString("number");
                }
                DynamicObject childMetadata = BusinessDataServiceHelper.loadSingleFromCache("bcm_isdatasource",
                    new QFilter[]{new QFilter("number", "=", entityNumber)});
                if (Objects.isNull(childMetadata)) {
                    columnInfo.setInvalidNumber(entityNumber);
                    continue;
                }
                // Set only when a REF actually resolves, even if that child source has no rows.
                hasLevel = true;
                DynamicObjectCollection childColumnDys = childMetadata.getDynamicObjectCollection(ENTRYENTITY);

                List<ColumnInfo> childColumns = Lists.newArrayListWithCapacity(16);
                for (DynamicObject childColumnDy : childColumnDys) {
                    // Child numbers are prefixed with the parent's, e.g. parent "org" and child
                    // field "name" give "org.name"; children get no join fields and no entity
                    // number.
                    String childNumber = number + "." + childColumnDy.getString(PROP_NAME);
                    boolean isMeasureChild = childColumnDy.getBoolean(MEASURE);
                    ColumnInfo childColumnInfo = new ColumnInfo(childNumber, childColumnDy.getString(PROP_LABEL),
                        childColumnDy.getString(DATA_TYPE), isMeasureChild, index);
                    childColumns.add(childColumnInfo);
                    // Children share the top-level counter, e.g. a REF parent at 0 with two
                    // children uses 1 and 2, so the next top-level column gets 3.
                    index++;
                }
                columnInfo.setColumns(childColumns);
            }
        }
        // 过滤层级
        if (!hasLevel) {
            // Both fields now point to one list object, so a change through either shows in the
            // other.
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

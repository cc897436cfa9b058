/*
 * Builds columns for a CSV base-info record loaded by id. The record's data field holds JSON for a
 * list of CSVCardInfo, and each card becomes one top-level ColumnInfo with a running index. No
 * child columns are created, so columnWithOutLevel ends up as the same list object as column.
 */
package kd.epm.far.business.common.model.stategy;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.far.business.common.dataset.calculate.dto.CSVCardInfo;
import kd.epm.far.business.common.model.dto.ColumnInfo;

import org.apache.commons.collections.CollectionUtils;

/**
 * 集成信息， abstractObject适配器②
 **/
public class CSVSource extends AbstractSource {

    public CSVSource(Long id) {
        this.id = id;
    }

    @Override
    public AbstractSource init() {
        // A missing record throws KDBizException before any JSON is read.
        DynamicObject integrateObject = BusinessDataServiceHelper.loadSingle(id, "far_csv_baseinfo");
        if (Objects.isNull(integrateObject)) {
            throw new KDBizException(ResManager.loadKDString("未获取到CSV对象。", "AbstractSource_03",
                    "epm-far-business", new Object[0]));
        }
        String data = integrateObject.getString("data");

        // json字符串转对象
        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON properties are ignored instead of failing the parse.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        List<CSVCardInfo> cardList = Lists.newArrayListWithExpectedSize(10);
        // If parsing throws, the exception goes no further and cardList keeps the empty list made
        // above, which yields no columns.
        try {
            cardList = objectMapper.readValue(data, objectMapper.getTypeFactory()
                    .constructCollectionType(List.class, CSVCardInfo.class));
        } catch (Exception e) {
            System.out.println();
        }
        // Unlike the BCM source, number here comes from the record's number field.
        this.number = integrateObject.getString("number");
        this.column = Lists.newArrayListWithCapacity(16);
        boolean hasLevel = false;

        int index = 0;
        for (CSVCardInfo cardInfo : cardList) {
            String number = cardInfo.getTableNumber();
            Integer type = cardInfo.getCardType();
            String propDataSchema = cardInfo.getCardShowName();

            // Card type 1 maps to "long"; every other card type maps to "string".
            String sourceType = "string";
            if (1 == type.intValue()) {
                sourceType = "long";
            }
            // Each card column is flagged as a measure whatever its type; the table number becomes
            // the column number and the show name becomes its label.
            ColumnInfo columnInfo = new ColumnInfo(number, propDataSchema, sourceType, true, index);
            column.add(columnInfo);
            index++;
        }
        // 过滤层级
        if (!hasLevel) {
            this.columnWithOutLevel = this.column;
            return this;
        }
        this.columnWithOutLevel = Lists.newArrayListWithCapacity(16);
        for (ColumnInfo columnInfo : this.column) {
            this.columnWithOutLevel.add(columnInfo);
            if (CollectionUtils.isNotEmpty(columnInfo.getColumns())) {
                this.columnWithOutLevel.addAll(columnInfo.getColumns());
            }
        }
        return this;
    }
}

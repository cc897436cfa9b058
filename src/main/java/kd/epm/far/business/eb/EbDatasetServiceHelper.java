/*
 * Looks up an eb_dataset record by model id and dataset number through the cached loader. It
 * returns either the record's own id or the id of the business model it references.
 */
package kd.epm.far.business.eb;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.far.common.common.util.LongUtil;

public class EbDatasetServiceHelper {
    public static Long getDatasetId(Long modelId, String ebDataset) {
       Long datasetId = null;
        // An invalid model id returns null without querying; a dataset number with no match also
        // yields null.
        if (!LongUtil.isvalidLong(modelId)) {
            return datasetId;
        }

        QFilter filter = new QFilter("model", "=", modelId).and("number", "=", ebDataset);
        DynamicObject dy = BusinessDataServiceHelper.loadSingleFromCache("eb_dataset", "id,model,businessmodel", new QFilter[]{filter});
        if(dy != null){
            datasetId = dy.getLong("id");
        }
        return datasetId;
    }

    /**
     * 根据体系id 以及数据集编码获取业务模型id
     * @param modelId 体系id
     * @param ebDataset 数据集编码
     * @return 业务模型id
     */
    public static Long getBizModelByDataset(Long modelId, String ebDataset){
        Long busModelId = null;
        if ( ! LongUtil.isvalidLong(modelId)) {
            return busModelId;
        }

        QFilter filter = new QFilter("model", "=", modelId).and("number", "=", ebDataset);
        DynamicObject dy = BusinessDataServiceHelper.loadSingleFromCache("eb_dataset", "id,model,businessmodel",
                new QFilter[]{filter});
        if(dy == null){
            return null;
        }
        DynamicObject buzDy = dy.getDynamicObject("businessmodel");
        // A dataset with no business model set returns null rather than failing.
        if(buzDy == null){
            return null;
        }
        return buzDy.getLong("id");
    }
}

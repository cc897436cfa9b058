/*
 * Builds a FarDataSet with both formPreview and clearGroupBy passed as true.
 */
package kd.epm.far.business.common.dataset;

import com.alibaba.fastjson.JSONObject;

public class DataJointDataSet extends FarDataSet {

    public DataJointDataSet(Long datasetId, JSONObject jsonObject) {
        super(datasetId, jsonObject, true, true);
    }

}

/*
 * Extends the model mock bundle with EB datasets and a map of dimension member lists keyed by
 * Long, keeping the parent's model, dimensions and table names.
 */
package kd.epm.far.business.mock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.eb.dto.EbDataset;

/**
 * eb mock数据
 */
public class EBModelMockData extends BCMModelMockData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * eb数据集
     **/
    private List<EbDataset> ebDatasets = new ArrayList<>(1);

    /**
     * Starts empty and, like the lists, is returned and replaced by reference without copying.
     */
    private Map<Long, List<DimMemberInfo>> dimMaps = new HashMap<>(1);

    public List<EbDataset> getEbDatasets() {
        return ebDatasets;
    }

    public void setEbDatasets(List<EbDataset> ebDatasets) {
        this.ebDatasets = ebDatasets;
    }

    public Map<Long, List<DimMemberInfo>> getDimMaps() {
        return dimMaps;
    }

    public void setDimMaps(Map<Long, List<DimMemberInfo>> dimMaps) {
        this.dimMaps = dimMaps;
    }
}

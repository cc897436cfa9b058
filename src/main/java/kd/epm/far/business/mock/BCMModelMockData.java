/*
 * Bundles a model's display information with its dimension list and related table names into one
 * serializable mock-data object. Both lists start empty, and the getters and setters hand over the
 * field references themselves, so whoever fills the object edits the very lists it holds.
 */
package kd.epm.far.business.mock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfo;

public class BCMModelMockData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 模型
     **/
    private ModelDisplayInfo model;

    /**
     * 维度
     **/
    private List<DimensionInfo> dimensionInfos = new ArrayList<>(100);

    /**
     * 模型相关表
     **/
    private List<String> tableNames = new ArrayList<>(100);

    public ModelDisplayInfo getModel() {
        return model;
    }

    public void setModel(ModelDisplayInfo model) {
        this.model = model;
    }

    /**
     * Returns the live list rather than a copy, so adding to the result changes this object.
     */
    public List<DimensionInfo> getDimensionInfos() {
        return dimensionInfos;
    }

    /**
     * Replaces the list outright; a null argument is stored as is and later returned by the
     * getter.
     */
    public void setDimensionInfos(List<DimensionInfo> dimensionInfos) {
        this.dimensionInfos = dimensionInfos;
    }

    public List<String> getTableNames() {
        return tableNames;
    }

    public void setTableNames(List<String> tableNames) {
        this.tableNames = tableNames;
    }
}

/*
 * Carries the options for opening an EB member picker: the model and dimension to browse, an
 * optional view, single or multiple selection, display switches, preselected members and a
 * caption. EBMSF7OpenHelper.openF7 reads these values to build the picker's parameters and to
 * choose how the picker is opened.
 */
package kd.epm.far.business.eb.f7.dto;

import java.util.List;

public class EBF7Parameter {

    /**
     * Used to look up the model's display info and its dimension list. If no model matches, the
     * picker is not opened.
     */
    private Long modelId;
    /**
     * Matched against the model's dimension list by id. If it is not found, the picker is not
     * opened.
     */
    private Long dimensionId;

    /**
     * Passed through unchanged as "viewId", so a null value stays null in the parameters.
     */
    private Long viewId;

    /**
     * Also decides which remote open method is called and which show-parameter type is created.
     */
    private boolean multiSelect;

    private boolean canSelectRoot;
    private boolean enableView;
    private boolean showCustomProperty;
    private String customCommFilters;

    /**
     * A null or empty list means no preselection is sent.
     */
    private List<EBSelectF7Range> selectRange;

    /**
     * Overrides the service-provided caption when it is non-empty.
     */
    private String caption;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(Long dimensionId) {
        this.dimensionId = dimensionId;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isCanSelectRoot() {
        return canSelectRoot;
    }

    public void setCanSelectRoot(boolean canSelectRoot) {
        this.canSelectRoot = canSelectRoot;
    }

    public boolean isEnableView() {
        return enableView;
    }

    public void setEnableView(boolean enableView) {
        this.enableView = enableView;
    }

    public boolean isShowCustomProperty() {
        return showCustomProperty;
    }

    public void setShowCustomProperty(boolean showCustomProperty) {
        this.showCustomProperty = showCustomProperty;
    }

    public String getCustomCommFilters() {
        return customCommFilters;
    }

    public void setCustomCommFilters(String customCommFilters) {
        this.customCommFilters = customCommFilters;
    }

    public List<EBSelectF7Range> getSelectRange() {
        return selectRange;
    }

    public void setSelectRange(List<EBSelectF7Range> selectRange) {
        this.selectRange = selectRange;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}

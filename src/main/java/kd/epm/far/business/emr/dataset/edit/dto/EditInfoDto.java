/*
 * Bundles a dataset's edit state into one object: base info, data range rows and display settings.
 * All three start as fresh empty instances, so a new object can be filled in or serialized without
 * null checks.
 */
package kd.epm.far.business.emr.dataset.edit.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 管报数据集的编辑信息，以 JSON 存在数据集的 data 中
 */
public class EditInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private BaseInfoAreaDto baseInfo = new BaseInfoAreaDto();
    /**
     * A dataset with no range rows keeps an empty list here rather than null.
     */
    private List<DataRangeRowDto> dataRangeRows = new ArrayList<>(1);
    private DisplayInfoDto displayInfo = new DisplayInfoDto();

    public BaseInfoAreaDto getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BaseInfoAreaDto baseInfo) {
        this.baseInfo = baseInfo;
    }

    public List<DataRangeRowDto> getDataRangeRows() {
        return dataRangeRows;
    }

    public void setDataRangeRows(List<DataRangeRowDto> dataRangeRows) {
        this.dataRangeRows = dataRangeRows;
    }

    public DisplayInfoDto getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(DisplayInfoDto displayInfo) {
        this.displayInfo = displayInfo;
    }
}

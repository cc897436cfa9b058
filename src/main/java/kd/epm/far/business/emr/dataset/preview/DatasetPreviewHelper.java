/*
 * Builds the input for a dataset preview member picker. It loads the dataset's edit model and
 * takes the model and business model ids from its base info. Each data range row flagged as a
 * dimension value becomes one picker item carrying the row's field id and name. Other rows are
 * skipped, so the item list can be empty.
 */
package kd.epm.far.business.emr.dataset.preview;

import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.model.extend.base.F7StyleEnum;
import kd.epm.far.business.emr.dataset.edit.EMRDatasetEditHelper;
import kd.epm.far.business.emr.dataset.edit.dto.DataRangeRowDto;
import kd.epm.far.business.emr.dataset.edit.dto.EditInfoDto;
import kd.epm.far.business.emr.f7.dto.ModelExtendF7Input;
import kd.epm.far.business.emr.f7.dto.ModelExtendF7ItemInput;
import kd.epm.far.business.emr.f7.dto.ModelExtendInfo;

public class DatasetPreviewHelper {
    public static ModelExtendF7Input getPreviewF7FiledInput(Long dsId) {
        EditInfoDto editInfoDto = EMRDatasetEditHelper.getModel(dsId, true);
        ModelExtendInfo extendInfo = new ModelExtendInfo(editInfoDto.getBaseInfo().getEmrModelId(), editInfoDto.getBaseInfo().getEmrBizmodelId());

        // The list is sized to the full row count as an upper bound, since only the dimension rows
        // are added to it.
        List<ModelExtendF7ItemInput> f7Items = new ArrayList<>(editInfoDto.getDataRangeRows().size());
        for (DataRangeRowDto rowDto : editInfoDto.getDataRangeRows()) {
            if (rowDto.isDimVal()) {
                ModelExtendF7ItemInput f7Item = new ModelExtendF7ItemInput(rowDto.getFieldId(), rowDto.getFieldName(),
                        true, true, new ArrayList(1), F7StyleEnum.DatasetPreview.getIndex());
                f7Items.add(f7Item);
            }
        }
        return new ModelExtendF7Input(extendInfo, f7Items);
    }
}

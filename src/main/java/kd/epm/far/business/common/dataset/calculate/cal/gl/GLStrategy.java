/*
 * Turns a dataset definition into a GL handler: it parses the definition's JSON data, rejects it
 * if the parsed object, its GL settings or its column list is missing, and picks a balance or
 * voucher handler by the GL type.
 */
package kd.epm.far.business.common.dataset.calculate.cal.gl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Objects;

import kd.bos.exception.KDBizException;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.enums.DatasetGlEnum;

public class GLStrategy {

    public static IGLHandler getStrategy(DatasetDto dto, boolean fromPreview) {
        if (StringUtils.isBlank(dto.getData()))
            throw new KDBizException("data is empty");
        // The anonymous TypeReference subclass gives fastjson the target type; a JSON literal null
        // parses to null, which the next check catches.
        DatasetDataVo datasetDataVo = JSON.parseObject(dto.getData(), new TypeReference<DatasetDataVo>() {
        });

        if (Objects.isNull(datasetDataVo) || Objects.isNull(datasetDataVo.getDatasetGLVo()))
            throw new KDBizException("data is empty");

        if (CollectionUtils.isEmpty(datasetDataVo.getColumns()))
            throw new KDBizException("data column is empty");

        // Constants are compared first, so a null GL type fails both matches and ends in the
        // unknown-type exception rather than a NullPointerException.
        if (DatasetGlEnum.BALANCE.getType().equals(datasetDataVo.getDatasetGLVo().getType()))
            return new GLBalanceHandler(dto, datasetDataVo, fromPreview);
        else if (DatasetGlEnum.VOUCHER.getType().equals(datasetDataVo.getDatasetGLVo().getType()))
            return new GLVoucherHandler(dto, datasetDataVo, fromPreview);
        else
            throw new KDBizException("unknown gl type");

    }

}

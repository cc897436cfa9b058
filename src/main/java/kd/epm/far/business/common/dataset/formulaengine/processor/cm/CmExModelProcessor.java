/*
 * Resolves the formula's extension-model argument by number to a database id within the dataset's
 * data source model, and writes the number back when the formula is rebuilt. The dto's data source
 * id must already be set before process runs, because the lookup filters on it. An unknown number
 * is rejected with formula error 208.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.cm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.IParamProcessor;

public class CmExModelProcessor implements IParamProcessor {

    @Override
    public void process(String param, DatasetDto dto) {
        // The resolved number is stored only after the id lookup succeeds, so a failed lookup
        // leaves the dto's extension-model fields unchanged.
        String newParam = resolveParam(param);
        Long extendsModelId = getExtendsModelId(newParam, dto);
        dto.setExtendsModelId(extendsModelId);
        dto.setExtendsModelNumber(newParam);
    }

    @Override
    public void toFormulaString(List<String> formulaParams, DatasetDto dto) {
        addFormulaParams(formulaParams, getExtendsModelNumber(dto));
    }

    private String getExtendsModelNumber(DatasetDto dto) {
        if (StringUtils.isNotEmpty(dto.getExtendsModelNumber())) {
            return dto.getExtendsModelNumber();
        }
        return "";
    }

    /**
     * Queries bcm_extendsmodel for the single row whose model is the dto's data source and whose
     * number equals the argument, and reads only its id.
     */
    private Long getExtendsModelId(String param, DatasetDto dto) {
        // 查询扩展模型
        DynamicObject extendsmodel =
            BusinessDataServiceHelper.loadSingle("bcm_extendsmodel", "id",
                new QFilter[] {new QFilter("model", "=", dto.getDataSrcId()).and(new QFilter("number", "=", param))});
        // No matching row, such as a number that belongs to another model, is a formula error and
        // not a null id.
        if (extendsmodel == null) {
            throw new InvalidFormulaException(FormulaError.CODE_208.getCode(),
                String.format(FormulaError.CODE_208.getMsg(), param));
        }
        return extendsmodel.getLong("id");
    }

}

/*
 * Computes a dataset's value for a calculation input. It loads the dataset definition, dispatches
 * by dataset type to the multi-row or single-value calculation, and wraps the outcome in a
 * DatasetCalcResult tagged with a DatasetResultTypeEnum code. A business exception becomes an
 * error result carrying its message, unless DatasetCalResultHelper judges it acceptable as empty,
 * in which case an empty list or zero is returned instead. Any other exception is logged and
 * reported with a generic localized message.
 */
package kd.epm.far.business.emr.dataset.calc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.far.business.common.dataset.calculate.DatasetCalResultHelper;
import kd.epm.far.business.emr.dataset.base.DatasetResultTypeEnum;
import kd.epm.far.business.emr.dataset.calc.dto.DatasetCalcInput;
import kd.epm.far.business.emr.dataset.calc.dto.DatasetCalcResult;
import kd.epm.far.business.emr.dataset.edit.EMRDatasetEditHelper;
import kd.epm.far.business.emr.dataset.edit.dto.EditInfoDto;
import kd.epm.far.business.far.enums.DataSetTypeEnum;
import kd.epm.far.business.fidm.util.TypeUtils;

/**
 * 数据集取数
 */
public class DatasetCalcHelper{

    /**
     * Written to only for unexpected, non-business exceptions in getResult.
     */
    private final static Log log = LogFactory.getLog(DatasetCalcHelper.class);


    /**
     * 默认成功时候的结果（字符串）
     */
    protected static DatasetCalcResult getSuccessResult(DatasetCalcInput input,String resultStr) {
        // Each factory sets the original input and a type code, and puts a payload of the matching
        // Java type in data, so readers can cast data by the code.
        DatasetCalcResult result = new DatasetCalcResult();
        result.setInput(input);
        result.setResultType(DatasetResultTypeEnum.String.getType());
        result.setData(resultStr);
        return result;
    }

    /**
     * 默认成功时候的结果（数值）
     */
    protected static DatasetCalcResult getSuccessResult(DatasetCalcInput input, BigDecimal resultStr) {
        DatasetCalcResult result = new DatasetCalcResult();
        result.setInput(input);
        result.setResultType(DatasetResultTypeEnum.BigDecimal.getType());
        result.setData(resultStr);
        return result;
    }
    /**
     * 默认成功时候的结果（多行）
     */
    private static DatasetCalcResult getSuccessResult(DatasetCalcInput input, List<Map<String,Object>> resultStr) {
        DatasetCalcResult result = new DatasetCalcResult();
        result.setInput(input);
        result.setResultType(DatasetResultTypeEnum.List.getType());
        result.setData(resultStr);
        return result;
    }

    /**
     * 默认失败时候的结果
     */
    protected static DatasetCalcResult getErrorResult(DatasetCalcInput input, String error) {
        DatasetCalcResult result = new DatasetCalcResult();
        result.setInput(input);
        result.setResultType(DatasetResultTypeEnum.Error.getType());
        result.setData(error);
        return result;
    }

    /**
     * 通过变量读取结果,如果有错误，提供错误信息
     */
    public static DatasetCalcResult getResult(DatasetCalcInput input){
        // Declared outside the try so the catch block can tell whether the definition loaded; if
        // it is still null, loading itself failed and no zero-result fallback is tried.
        EditInfoDto editInfoDto = null;
        try {
            editInfoDto = EMRDatasetEditHelper.getDataset(input.getDatasetId());
            // The type is compared without regard to case; a multi-row dataset yields a List
            // result.
            if (DataSetTypeEnum.MULTIPLE_ROW.getType().equalsIgnoreCase(editInfoDto.getBaseInfo().getType())) {
                return getSuccessResult(input,DatasetMultiCalcHelper.calc(input,editInfoDto));
            } else if(DataSetTypeEnum.SINGLE_VALUED.getType().equalsIgnoreCase(editInfoDto.getBaseInfo().getType())){
                Object val = DatasetSingleCalcHelper.calc(input,editInfoDto);
                // Numeric values become BigDecimal results, and anything else becomes a string,
                // with null mapped to "".
                if(TypeUtils.isNumber(val)){
                    return getSuccessResult(input,TypeUtils.convertToDecimal(val));
                }
                return getSuccessResult(input,val==null?"":val.toString());
            }else{
                // Thrown inside the try, so the KDBizException handler below turns it into an
                // error result, or into a zero result if checkZeroResult accepts it.
                throw new KDBizException(ResManager.loadKDString("暂不支持此类型的数据集取数。","EMR_Dataset_9","epm-far-business", new Object[0]));
            }
        }catch(KDBizException kdBizException){
            //如果符合规则，返回支持空的结果
            if(editInfoDto!=null){
                DatasetCalcResult calcResult = checkZeroResult(editInfoDto,input,kdBizException);
                if(calcResult!=null){
                    return calcResult;
                }
            }
            return getErrorResult(input,kdBizException.getMessage());
        }catch(Exception ex) {
            // The full stack goes to the log, while the caller only sees a generic localized
            // message instead of the exception text.
            log.error("emr DatasetDataResult getResult fail",ex);
            return getErrorResult(input,ResManager.loadKDString("数据集计算异常，请查看详情日志。","EMR_Dataset_10","epm-far-business", new Object[0]));
        }
    }

    /**
     * 允许部分的结果为空，方便可以取到数据
     */
    protected static DatasetCalcResult checkZeroResult(EditInfoDto editInfoDto, DatasetCalcInput input,KDBizException kdBizException) {
        DatasetCalcResult result = null;
        // Whether the exception may count as an empty result is decided entirely by
        // DatasetCalResultHelper.
        if(editInfoDto!=null&& DatasetCalResultHelper.checkZeroResult(kdBizException)){
            if (DataSetTypeEnum.MULTIPLE_ROW.getType().equalsIgnoreCase(editInfoDto.getBaseInfo().getType())) {
                // Multi-row datasets get an empty list and single-value datasets get zero; any
                // other type falls through and returns null, so the caller reports the error.
                return getSuccessResult(input,new ArrayList(1));
            } else if(DataSetTypeEnum.SINGLE_VALUED.getType().equalsIgnoreCase(editInfoDto.getBaseInfo().getType())){
                return getSuccessResult(input,new BigDecimal(0));
            }
        }
        return result;
    }

}

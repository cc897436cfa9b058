/*
 * Picks the parameter handler that fits a formula's data source, either from a parameter string or
 * from a DatasetDto. The string overload reads the formula type from the first parameter. The
 * DatasetDto overload reads the dataset's data source type. In the string path, each type and its
 * _MUTI variant map to the same handler class. Unsupported types raise CODE_201. Any other failure
 * is logged and rethrown as InvalidFormulaException with CODE_299. Callers therefore only need to
 * handle InvalidFormulaException.
 */
package kd.epm.far.business.common.dataset.formulaengine;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.paramhandler.AbsParamHandler;
import kd.epm.far.business.common.dataset.formulaengine.paramhandler.CmExParamHandlerImp;
import kd.epm.far.business.common.dataset.formulaengine.paramhandler.CmIscParamHandlerImp;
import kd.epm.far.business.common.dataset.formulaengine.paramhandler.CmParamHandlerImp;
import kd.epm.far.business.common.dataset.formulaengine.paramhandler.DsyncParmaHandlerImp;
import kd.epm.far.business.common.dataset.formulaengine.paramhandler.EPMVoucherParamHandlerImp;
import kd.epm.far.business.common.dataset.formulaengine.paramhandler.EbParamHandlerImp;
import kd.epm.far.business.common.dataset.formulaengine.paramhandler.ISCParamHandlerImp;
import kd.epm.far.business.common.dataset.formulaengine.paramhandler.RptParamHandlerImp;
import kd.epm.far.business.common.dataset.formulaengine.util.FormulaEnumType;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 *  解析参数json和数据集类型的策略类，根据不同的策略得到不同的参数处理类
 */
public class FormulaStrategy implements IDataFormula {

    private final WatchLogger logger = BcmLogFactory.getWatchLogInstance(this.getClass());

    public AbsParamHandler getStrategy(String paramJson) throws InvalidFormulaException, Exception {
        AbsParamHandler absParamHandler = null;
        try {
            List<String> params = beforeResolve(paramJson);

            // The first parameter, with double quotes removed, names the formula type. An empty
            // list throws IndexOutOfBoundsException, and a null enum makes the switch throw
            // NullPointerException. Both reach the generic catch and become CODE_299.
            FormulaEnumType dataType =  FormulaEnumType.getFormulaEnumByNumber(removeDoubleQuotes(params.get(0)));

            switch(dataType) {
                case CM:
                case CM_MUTI:
                    // Each handler receives the full parameter list, including the type element at
                    // index 0.
                    absParamHandler = new CmParamHandlerImp(params);
                    break;
                case RPT:
                case RPT_MUTI:
                    absParamHandler = new RptParamHandlerImp(params);
                    break;
                case CM_EXT:
                case CM_EXT_MUTI:
                    absParamHandler = new CmExParamHandlerImp(params);
                    break;
                case EB:
                case EB_MUTI:
                    absParamHandler = new EbParamHandlerImp(params);
                    break;
                case ISC:
                case ISC_MUTI:
                    absParamHandler = new ISCParamHandlerImp(params);
                    break;
                case EPDM:
                case EPDM_MUTI:
                    absParamHandler = new EPMVoucherParamHandlerImp(params);
                    break;
                case CM_ISC:
                case CM_ISC_MUTI:
                    absParamHandler = new CmIscParamHandlerImp(params);
                    break;
                case DSYNC:
                case DSYNC_MUTI:
                    absParamHandler = new DsyncParmaHandlerImp(params);
                    break;
                default:
                    // Reached for enum constants with no case above. The message includes the
                    // type's number.
                    throw new InvalidFormulaException(FormulaError.CODE_201.getCode(),
                            String.format(FormulaError.CODE_201.getMsg(), dataType.getNumber()));
            }

        }catch (InvalidFormulaException e){
            // This catch comes before the generic one, so a CODE_201 raised by the default branch
            // is rewrapped as an InvalidFormulaException instead of being turned into CODE_299.
            this.logger.error(String.format("FormulaStrategy.getStrategy-InvalidFormulaException--%s",e));
            throw new InvalidFormulaException(e);
        }catch (Exception e){
            this.logger.error(String.format("FormulaStrategy.getStrategy-Exception--%s",e));
            throw new InvalidFormulaException(FormulaError.CODE_299.getCode(),e);
        }

        return absParamHandler;
    }

    /**
     * 根据完整公式和指定数据集类型的解析策略
     * @param dto
     * @return
     * @throws InvalidFormulaException
     * @throws Exception
     */
    public AbsParamHandler getStrategy(DatasetDto dto) throws InvalidFormulaException, Exception {

        // A null dto is rejected before the try block, with CODE_201 and an empty type in the
        // message. This path is not logged.
        if(dto == null){
            throw new InvalidFormulaException(FormulaError.CODE_201.getCode(), String.format(FormulaError.CODE_201.getMsg(),""));
        }

        AbsParamHandler absParamHandler = null;
        try {
            String dataSrcType = dto.getDataSrcType();
            // If the type string maps to no constant, the null enum makes the switch throw
            // NullPointerException, which is reported as CODE_299.
            DataSrcTypeEnum typeEnum = DataSrcTypeEnum.getByType(dataSrcType);

            switch(typeEnum) {
                case MERGE_MODEL:
                    // The extended handler needs both an extends model id and a non-empty extends
                    // model number. For example, an id with a blank number falls back to
                    // CmParamHandlerImp.
                    if(dto.getExtendsModelId()!=null && StringUtils.isNotEmpty(dto.getExtendsModelNumber())){
                        absParamHandler = new CmExParamHandlerImp(dto);
                    }else{
                        absParamHandler = new CmParamHandlerImp(dto);
                    }
                    break;
                case RPT_MODEL:
                    absParamHandler = new RptParamHandlerImp(dto);
                    break;
                case EB_MODEL:
                    absParamHandler = new EbParamHandlerImp(dto);
                    break;
                case ISC_METADATA:
                    absParamHandler = new ISCParamHandlerImp(dto);
                    break;
                case EPM_VOUCHER:
                    absParamHandler = new EPMVoucherParamHandlerImp(dto);
                    break;
                case BCM_ISC_METADATA:
                    absParamHandler = new CmIscParamHandlerImp(dto);
                    break;
                default:
                    // Unlike the string overload, this switch has no DSYNC case. Constants without
                    // a case fail here, and the message includes the raw dataSrcType string.
                    throw new InvalidFormulaException(FormulaError.CODE_201.getCode(),
                            String.format(FormulaError.CODE_201.getMsg(), dataSrcType));
            }

        }catch (InvalidFormulaException e){
            this.logger.error(String.format("FormulaStrategy.getStrategy-toFormulaString-InvalidFormulaException--%s",e));
            // Same ordering as the string overload: CODE_201 from the default branch is kept apart
            // from the generic CODE_299 wrapping.
            throw new InvalidFormulaException(e);
        }catch (Exception e){
            this.logger.error(String.format("FormulaStrategy.getStrategy-toFormulaString-Exception--%s",e));
            throw new InvalidFormulaException(FormulaError.CODE_299.getCode(),e);
        }

        return absParamHandler;
    }

}

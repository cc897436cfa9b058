/*
 * Marks a calculation that produced a zero result by throwing a `KDBizException` with the
 * `ZERORESULT` error code, and recognizes such an exception again by that code.
 */
package kd.epm.far.business.common.dataset.calculate;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.dataset.calculate.base.CalcResultCodeEnum;

public class DatasetCalResultHelper {

    /**
     * The code set here is the one `checkZeroResult` looks for.
     */
    public static void throwZeroResult(String message){
        throw new KDBizException(new ErrorCode(CalcResultCodeEnum.ZERORESULT.getNumber(),message), new Object[0]);
    }

    /***
     * 判断异常是否为计算结果为零
     * @param kdBizException
     * @return
     */
    public static boolean checkZeroResult(KDBizException kdBizException){
        // A null exception or a null error code counts as not zero. Codes match without regard to
        // case.
        if(kdBizException == null){
            return false;
        }
        if(kdBizException.getErrorCode() == null){
            return false;
        }
        if (CalcResultCodeEnum.ZERORESULT.getNumber().equalsIgnoreCase(kdBizException.getErrorCode().getCode())){
          return true;
        }
        return false;
    }
}

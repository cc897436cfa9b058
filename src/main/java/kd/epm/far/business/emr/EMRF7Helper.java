/*
 * Handles callbacks from the shared F7 picker. receiveMessage logs the payload and reacts only to
 * the "f7_propertychanged" operation. It converts the payload to a ModelExtendControlF7ItemValue
 * through DisclosureJsonHelper and passes it to the caller's handler. The two public converters
 * turn a picker's open result into the model or dimension result type in the same way.
 */
package kd.epm.far.business.emr;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.epbs.common.bean.IContext;
import kd.epm.far.business.emr.f7.base.IF7ReceiveMessageOper;
import kd.epm.far.business.emr.f7.command.ModelDimExtendOpenResult;
import kd.epm.far.business.emr.f7.command.ModelExtendOpenResult;
import kd.epm.far.business.emr.f7.dto.ModelExtendControlF7ItemValue;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;

/**
 * 处理F7方法
 */
public class EMRF7Helper {
    private static final Log logger = LogFactory.getLog(EMRF7Helper.class);


    /**
     * 接收公共F7回调
     * @param context           回调参数
     * @param afterReceiveMessage    确定回调方法
     * @return  结果
     */
    public static boolean receiveMessage(IContext context, IF7ReceiveMessageOper afterReceiveMessage) {
        // The return value tells the caller whether the message was consumed. It is true for a
        // property change even when conversion yields null or no handler is given, and false for
        // any other operation.
        try {
            // Logging has its own try block, so a payload that cannot be serialized to JSON only
            // logs an error and does not abort the callback.
            try {
                logger.info("EMRF7Helper receiveMessage : " + JSON.toJSONString(context.getData()));
            } catch (Exception ex) {
                logger.error("EMRF7Helper receiveMessage log error", ex);
            }


            // 只处理表单F7控件变动消息
            if ("f7_propertychanged".equalsIgnoreCase(context.getOpKey())) {
                ModelExtendControlF7ItemValue f7ItemValue = EMRF7Helper.convertToF7ItemValue(context.getData());

                if (f7ItemValue != null) {
                    if (afterReceiveMessage != null) afterReceiveMessage.after(f7ItemValue);
                }
                return true;
            }
            return false;
        } catch (KDBizException kdBizException) {
            throw kdBizException;
        } catch (Exception ex) {
            logger.error("EMRF7Helper receiveMessage fail", ex);
            throw new KDBizException(ResManager.loadKDString("操作异常，请联系运维人员处理。", "EMR_Dataset_29", "epm-far-business", new Object[0]));
        }
    }

    /**
     * 转换为 F7选择数据
     */
    protected static ModelExtendControlF7ItemValue convertToF7ItemValue(Object obj) {
        return DisclosureJsonHelper.convert(obj, ModelExtendControlF7ItemValue.class);
    }


    /**
     * 打开F7选择框返回
     * @param obj   返回
     * @return  结果返回
     */
    public static ModelExtendOpenResult convertToF7Result(Object obj) {
        return DisclosureJsonHelper.convert(obj, ModelExtendOpenResult.class);
    }

    /**
     * 打开F7选择框返回
     * @param obj   返回
     * @return  结果返回
     */
    public static ModelDimExtendOpenResult convertToF7DimResult(Object obj) {
        return DisclosureJsonHelper.convert(obj, ModelDimExtendOpenResult.class);
    }
}

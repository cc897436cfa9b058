/*
 * Callback contract: an implementation handles the selector value passed to after once members
 * have been chosen.
 */
package kd.epm.far.business.emr.f7.base;

import kd.epm.far.business.emr.f7.dto.ModelExtendControlF7ItemValue;

/**
* @Description 接收选择结果事件处理
*/
public interface IF7ReceiveMessageOper {

    public void after(ModelExtendControlF7ItemValue message);

}

/*
 * Registers the inherited business microservice under the EpbsBizCommonMsService alias and adds no
 * behavior of its own.
 */
package kd.epm.far.business.common.upgrade;

import kd.epm.epbs.business.mservice.EpbsBizCommonMsServiceImpl;
import kd.epm.epbs.common.annotation.SDKMsService;

@SDKMsService(alias = "EpbsBizCommonMsService")
public class BizCommonMsServiceImpl extends EpbsBizCommonMsServiceImpl {
}

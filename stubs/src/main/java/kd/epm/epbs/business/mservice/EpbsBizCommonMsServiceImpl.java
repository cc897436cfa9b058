// Stand-in for the base library: the common business micro-service that apps register under their own alias.
package kd.epm.epbs.business.mservice;

public class EpbsBizCommonMsServiceImpl {
}

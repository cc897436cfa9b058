package kd.epm.far.business.common.module.middle.base;

/**
 * A module in the middle form shared by every domain.
 */
public interface IMiddleModuleEntity {
}

package kd.epm.far.business.common.module.middle.base;

/**
 * The module service of one domain: loads its modules and names the converter for a module.
 */
public interface IMiddleModuleService {

	/**
	 * The stored module in this domain's form.
	 */
	Object getModule(Long dmModelId, Long moduleId);

	/**
	 * The converter class for a module of this domain, or null when the kind has none.
	 */
	Class getClassByModule(Object module);

	/**
	 * The converter class that turns the middle module into this domain's form, or null.
	 */
	Class getClassByMiddle(IMiddleModuleEntity middle);
}

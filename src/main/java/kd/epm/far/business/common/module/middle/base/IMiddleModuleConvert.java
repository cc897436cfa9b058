/*
 * Contract for a two-way converter between a domain's module and the shared middle form; both
 * directions get the conversion input, and the tips are read after a call.
 */
package kd.epm.far.business.common.module.middle.base;

import java.util.List;

/**
 * Converts one kind of module between a domain form T and the middle form M. It is created by
 * reflection, so it needs a public no-argument constructor.
 */
public interface IMiddleModuleConvert<M extends IMiddleModuleEntity, T> {

	/**
	 * Notes on what the last conversion could not carry over.
	 */
	List<String> getTips();

	T toModule(MiddleModuleInput input, M source);

	M toMiddle(MiddleModuleInput input, T source);
}

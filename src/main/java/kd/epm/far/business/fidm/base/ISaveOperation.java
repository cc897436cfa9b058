/*
 * Hook called on chapter save that stores the document and returns its url.
 */
package kd.epm.far.business.fidm.base;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stores a chapter's document when the chapter is saved and returns the document's url.
 */
@FunctionalInterface
public interface ISaveOperation {

	String getUrl(DynamicObject chapter);
}

/*
 * Lets a caller edit each module's JSON in place during a chapter copy.
 */
package kd.epm.far.business.fidm.base;

import com.alibaba.fastjson.JSONObject;

/**
 * Changes a module's properties while a chapter is copied.
 */
@FunctionalInterface
public interface ICopyOperation {

	void changeModule(Long chapterId, JSONObject module);
}

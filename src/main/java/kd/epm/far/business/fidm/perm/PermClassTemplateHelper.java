/*
 * Gives the user's permission code on a report template and the template's chapters, using the
 * base helper's checks.
 */
package kd.epm.far.business.fidm.perm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.common.common.enums.Permission.DataTypeEnum;

/**
 * Permissions of report templates and of the chapters they hold.
 */
public class PermClassTemplateHelper extends PermClassBaseHelper {

	/**
	 * The current user's permission code on the template; a deleted template has none.
	 */
	public static String getTemplatePerm(Long templateId) {
		// The caller gives only the template id, so the model id needed by getPerm is read from
		// the template row.
		DynamicObject template = QueryServiceHelper.queryOne("fidm_template", "id,model.id", new QFilter("id", "=", templateId).toArray());
		if (template == null) {
			return DataTypeEnum.NOPERM.getIndex();
		}
		// getPerm checks existence again before the permission lookups.
		return getPerm(template.getLong("model.id"), "fidm_template", templateId);
	}

	/**
	 * The template's chapters in sequence order; none when the user has no permission on the
	 * template.
	 */
	public static List<Long> getValiadChaptersByTemplate(Long dmModelId, Long templateId) {
		// Without permission, an empty list is returned and chapters are not queried.
		if (isNoPerm(dmModelId, "fidm_template", templateId)) {
			return new ArrayList<>(1);
		}
		// Chapters have to match both the model and the template; they are ordered by sequence.
		QFilter qf = new QFilter("model", "=", dmModelId);
		qf.and("template", "=", templateId);
		return getIds("fidm_chapter", qf.toArray(), "sequence");
	}
}

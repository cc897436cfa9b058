/*
 * Hands out the ST_OnOff "on" value typed as Object.
 */
package kd.epm.far.business.fidm.word.poi;

import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STOnOff1;

/**
 * ooxml开关属性(ST_OnOff)的取值
 */
public class PoiOoxmlUpdateUtil {
	public static Object getOn() {
		return STOnOff1.ON;
	}
}

package kd.epm.far.business.far.calculate;

import java.util.Map;

/**
 * A calculation of an analysis module over its dataset result.
 */
public interface ICalculate {

	/**
	 * The module data; an "errorMsg" entry tells why there is none.
	 */
	Map<String, Object> calculate();
}

/*
 * Holds the one database route for consolidation tables, created when the class loads.
 */
package kd.epm.far.common.common;

import kd.bos.db.DBRoute;

public class BCMConstant {

	/**
	 * The database route of the consolidation tables.
	 */
	public static final DBRoute DBROUTE = DBRoute.of("bcm");
}

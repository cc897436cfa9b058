/*
 * Transaction helper that runs caller code in its own new transaction.
 */
package kd.epm.far.business.common.util;

import java.util.function.Consumer;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

/**
 * Platform helpers.
 */
public class PlatUtil {

	/**
	 * Runs the action in a new transaction; an exception marks it for rollback and is thrown on.
	 */
	public static void executeWithTXNew(Consumer<TXHandle> action) {
		try (TXHandle tx = TX.requiresNew()) {
			try {
				action.accept(tx);
			} catch (RuntimeException | Error ex) {
				tx.markRollback();
				throw ex;
			}
		}
	}
}

// Stand-in for the host platform: a transaction scope; a rolled-back transaction undoes its saves, deletes and SQL.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TXHandle implements AutoCloseable {
	private final TXHandle root;
	private final TXHandle previous;
	private boolean rollback;
	private final List<Runnable> undo = new ArrayList<>();
	private final Map<String, Connection> connections = new LinkedHashMap<>();

	TXHandle(TXHandle root, TXHandle previous) {
		this.root = root == null ? this : root;
		this.previous = previous;
	}

	TXHandle root() {
		return root;
	}

	public void markRollback() {
		root.rollback = true;
	}

	/** Registers how to undo a change made inside this transaction. */
	public void onRollback(Runnable action) {
		root.undo.add(action);
	}

	/** The connection this transaction uses for a database route. */
	public Map<String, Connection> connections() {
		return root.connections;
	}

	@Override
	public void close() {
		TX.CURRENT.set(previous);
		if (root != this) {
			return;
		}
		if (rollback) {
			for (int i = undo.size() - 1; i >= 0; i--) {
				undo.get(i).run();
			}
		}
		for (Connection c : connections.values()) {
			try {
				if (rollback) {
					c.rollback();
				} else {
					c.commit();
				}
				c.close();
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

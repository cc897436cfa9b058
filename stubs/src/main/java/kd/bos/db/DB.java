// Stand-in for the host platform: runs the given SQL through JDBC on the in-memory H2 database of the route.
package kd.bos.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import host.HostStore;
import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

public class DB {
	private interface Work<T> {
		T run(Connection c) throws Exception;
	}

	private static <T> T with(DBRoute route, Work<T> work) {
		TXHandle tx = TX.current();
		try {
			if (tx != null) {
				Connection c = tx.connections().get(route.getRouteKey());
				if (c == null) {
					c = HostStore.connection(route.getRouteKey());
					c.setAutoCommit(false);
					tx.connections().put(route.getRouteKey(), c);
				}
				return work.run(c);
			}
			try (Connection c = HostStore.connection(route.getRouteKey())) {
				return work.run(c);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; params != null && i < params.length; i++) {
			if (params[i] instanceof SqlParameter) {
				SqlParameter p = (SqlParameter) params[i];
				ps.setObject(i + 1, p.getValue(), p.getDbType());
			} else {
				ps.setObject(i + 1, params[i]);
			}
		}
		return ps;
	}

	public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
		return query(route, sql, null, handler);
	}

	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		return with(route, c -> {
			try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
				return handler.handle(rs);
			}
		});
	}

	public static int update(DBRoute route, String sql, Object[] params) {
		return with(route, c -> {
			try (PreparedStatement ps = prepare(c, sql, params)) {
				return ps.executeUpdate();
			}
		});
	}

	public static boolean execute(DBRoute route, String sql) {
		return with(route, c -> {
			try (Statement st = c.createStatement()) {
				return st.execute(sql);
			}
		});
	}

	public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
		return with(route, c -> {
			try (PreparedStatement ps = c.prepareStatement(sql)) {
				for (Object[] params : paramsList) {
					for (int i = 0; i < params.length; i++) {
						ps.setObject(i + 1, params[i]);
					}
					ps.addBatch();
				}
				return ps.executeBatch();
			}
		});
	}

	public static boolean exitsTable(DBRoute route, String table) {
		return getColumnNames(route, table).length > 0;
	}

	public static String[] getColumnNames(DBRoute route, String table) {
		return with(route, c -> {
			List<String> names = new ArrayList<>();
			DatabaseMetaData md = c.getMetaData();
			try (ResultSet rs = md.getColumns(null, null, null, null)) {
				while (rs.next()) {
					if (rs.getString("TABLE_NAME").equalsIgnoreCase(table)) {
						names.add(rs.getString("COLUMN_NAME").toLowerCase());
					}
				}
			}
			return names.toArray(new String[0]);
		});
	}

	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
		return with(route, c -> {
			try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
				ResultSetMetaData md = rs.getMetaData();
				int n = md.getColumnCount();
				String[] names = new String[n];
				DataType[] types = new DataType[n];
				for (int i = 0; i < n; i++) {
					names[i] = md.getColumnLabel(i + 1).toLowerCase();
					types[i] = typeOf(md.getColumnType(i + 1));
				}
				List<Object[]> rows = new ArrayList<>();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++) {
						row[i] = rs.getObject(i + 1);
						if (types[i] == DataType.LongType && row[i] instanceof Number) {
							row[i] = ((Number) row[i]).longValue();
						} else if (types[i] == DataType.IntegerType && row[i] instanceof Number) {
							row[i] = ((Number) row[i]).intValue();
						} else if (types[i] == DataType.BigDecimalType && row[i] instanceof Number && !(row[i] instanceof BigDecimal)) {
							row[i] = new BigDecimal(row[i].toString());
						}
					}
					rows.add(row);
				}
				return Algo.create(algoKey).createDataSet(new CollectionInput(RowMetaFactory.createRowMeta(names, types), rows));
			}
		});
	}

	private static DataType typeOf(int sqlType) {
		switch (sqlType) {
			case Types.BIGINT:
				return DataType.LongType;
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return DataType.IntegerType;
			case Types.DECIMAL:
			case Types.NUMERIC:
				return DataType.BigDecimalType;
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				return DataType.DoubleType;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return DataType.StringType;
			default:
				return DataType.AnyType;
		}
	}
}

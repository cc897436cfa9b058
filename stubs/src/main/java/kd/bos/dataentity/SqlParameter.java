// Stand-in for the host platform: a typed SQL parameter.
package kd.bos.dataentity;

public class SqlParameter {
	private final int dbType;
	private final Object value;

	public SqlParameter(String name, int dbType, Object value) {
		this.dbType = dbType;
		this.value = value;
	}

	public int getDbType() {
		return dbType;
	}

	public Object getValue() {
		return value;
	}
}

/*
 * Only a holder for two nested code enums. Permission.DataTypeEnum is a different type from the
 * top-level DataTypeEnum, so imports must name the intended one.
 */
package kd.epm.far.common.common.enums;

public class Permission {

	/**
	 * Data permission codes; "1" is no permission, as in the permission maps of the permission
	 * classes.
	 */
	public enum DataTypeEnum {

		NOPERM("1"),
		READONLY("2"),
		WRITEIN("3");

		private final String index;

		DataTypeEnum(String index) {
			this.index = index;
		}

		public String getIndex() {
			return index;
		}
	}

	/**
	 * Kinds of grantee in a model permission entry (etype).
	 */
	public enum UserTypeEnum {

		USER("user");

		private final String name;

		UserTypeEnum(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}

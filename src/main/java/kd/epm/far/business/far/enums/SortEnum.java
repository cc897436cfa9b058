package kd.epm.far.business.far.enums;

/**
 * Sort kind of a module node in the shared module form.
 */
public enum SortEnum {

	custom,

	NAME_ASC,

	NAME_DESC,

	MONEY_ASC,

	MONEY_DESC
}

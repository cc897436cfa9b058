/*
 * Turns relative currency members into concrete currency numbers for each entity of a formula.
 * handleECDC loads every entity of the model once through queryEntities. For each entity as
 * written, it then picks the entity's own, parent and DC currency and maps every requested
 * currency to one of them.
 */
package kd.epm.far.business.common.other;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.MultiKeyMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Resolves the relative currencies of consolidation formulas per entity: EC is the entity's own
 * currency and PC its parent's. DC is the parent's currency only when the entity is written
 * "parent_child" (the parent before "_"), otherwise the entity's own; that is why DC with
 * consolidation processes needs the parent_child form.
 */
public class DmCurrencyUtil {

	private static final String EC = "EC";
	private static final String DC = "DC";
	private static final String PC = "PC";
	private static final String ORG_RELA_SIGN = "_";

	/**
	 * Maps (entity member as written, currency member as written) to the currency number it stands
	 * for. Entities not found in the model are left out; a currency that is not EC, DC or PC stands
	 * for itself.
	 *
	 * @param cube the consolidation model number
	 * @param processs the process members of the formula and allProcess whether it asks for every
	 *            process; the currencies do not depend on them
	 */
	public static MultiKeyMap<String, Object> handleECDC(String cube, List<String> entitys, List<String> currencys,
			List<String> processs, boolean allProcess) {
		MultiKeyMap<String, Object> result = new MultiKeyMap<>();
		Map<String, String[]> orgs = queryEntities(cube);
		for (String entity : entitys) {
			// The split is at the first _, so A_B_C reads as parent A and entity B_C, and a name
			// without _ is looked up whole.
			int index = entity.indexOf(ORG_RELA_SIGN);
			String number = index < 0 ? entity : entity.substring(index + 1);
			String[] org = orgs.get(number);
			if (org == null) {
				continue;
			}
			String ownCurrency = org[0];
			String parentCurrency = org[1] == null ? ownCurrency : org[1];
			String dcCurrency = ownCurrency;
			// A written parent that exists in the model also overrides the tree parent for PC.
			// Example: C in USD under a tree parent in CNY, with P in EUR. C gives EC USD, PC CNY,
			// DC USD; P_C gives EC USD, PC EUR, DC EUR. If P is unknown, P_C resolves like C.
			if (index >= 0 && orgs.containsKey(entity.substring(0, index))) {
				parentCurrency = orgs.get(entity.substring(0, index))[0];
				dcCurrency = parentCurrency;
			}
			for (String currency : currencys) {
				String resolved = currency;
				if (EC.equalsIgnoreCase(currency)) {
					resolved = ownCurrency;
				} else if (PC.equalsIgnoreCase(currency)) {
					resolved = parentCurrency;
				} else if (DC.equalsIgnoreCase(currency)) {
					resolved = dcCurrency;
				}
				// The key keeps the currency as written while the match ignores case, so ec and EC
				// are separate keys with the same value.
				result.put(entity, currency, resolved);
			}
		}
		return result;
	}

	/**
	 * Entity number to {own currency number, parent's currency number}.
	 */
	private static Map<String, String[]> queryEntities(String cube) {
		Map<String, String[]> orgs = new HashMap<>(16);
		for (DynamicObject org : QueryServiceHelper.query("bcm_entitymembertree",
				"number,currency.number,parent.currency.number", new QFilter("model.number", "=", cube).toArray())) {
			// When the tree holds several rows with the same number, the last row read wins; a
			// missing parent currency comes back as null, and PC then falls back to the entity's
			// own currency.
			orgs.put(org.getString("number"),
					new String[]{org.getString("currency.number"), org.getString("parent.currency.number")});
		}
		return orgs;
	}
}

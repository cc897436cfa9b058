// Stand-in for the host platform: a decimal field.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
	public DecimalProp(String name, String displayName) {
		super(name, displayName);
	}

	@Override
	public Class<?> getPropertyType() {
		return BigDecimal.class;
	}
}

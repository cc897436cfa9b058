// Stand-in for the host platform: a field of an entity.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;

public interface IDataEntityProperty {
	String getName();

	LocaleString getDisplayName();

	Class<?> getPropertyType();

	/** The type of the rows holding the field (an entry's type for an entry field). */
	MainEntityType getParent();
}

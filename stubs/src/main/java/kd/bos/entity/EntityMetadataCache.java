// Stand-in for the host platform: the entity types by name.
package kd.bos.entity;

public class EntityMetadataCache {
	public static MainEntityType getDataEntityType(String entityName) {
		// No metadata is loaded here: any name, known or not, gives a new type built from that
		// name, unlike the platform, which loads the entity's metadata.
		return new MainEntityType(entityName);
	}
}

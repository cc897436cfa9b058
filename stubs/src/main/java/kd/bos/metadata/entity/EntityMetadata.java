// Stand-in for the host platform: the designer metadata of an entity.
package kd.bos.metadata.entity;

public class EntityMetadata {
}

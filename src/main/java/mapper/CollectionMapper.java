package mapper;

/**
 * How a collection field is mapped to XML (answered by ReflectionProvider.getCollectionMapper).
 */
public interface CollectionMapper {
}

package mapper;

/**
 * How a field is mapped to XML (answered by ReflectionProvider.getFieldMapper).
 */
public interface FieldMapper {
}

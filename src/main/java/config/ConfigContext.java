package config;

/**
 * Settings shared by the reflection providers.
 */
public class ConfigContext {

    /** Loader for the classes named in documents. */
    public ClassLoader classLoader;
}

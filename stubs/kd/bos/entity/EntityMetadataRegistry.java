package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's metadata look-up: bill number to bill type. The host registers
 * the types of its bills before the module is first called.
 */
public class EntityMetadataRegistry {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>(16);

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /**
     * @return the bill type, or null where the host has not registered it
     */
    public static MainEntityType getDataEntityType(String number) {
        return TYPES.get(number);
    }
}

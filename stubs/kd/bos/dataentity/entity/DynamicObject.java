package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's data row: the values of one bill head, entry row or referenced
 * object (currency, unit), set by the caller, and the row it belongs to.
 */
public class DynamicObject {

    private final DynamicObjectType dataEntityType;

    private final Object parent;

    private final Map<String, Object> values = new HashMap<>(16);

    public DynamicObject(DynamicObjectType dataEntityType) {
        this(dataEntityType, null);
    }

    public DynamicObject(DynamicObjectType dataEntityType, Object parent) {
        this.dataEntityType = dataEntityType;
        this.parent = parent;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public Object getParent() {
        return parent;
    }

    public Object get(String name) {
        return values.get(name);
    }

    /**
     * A missing value reads as 0.
     */
    public long getLong(String name) {
        Object value = values.get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public DynamicObject set(String name, Object value) {
        values.put(name, value);
        return this;
    }
}

package kd.bos.dataentity.entity;

/**
 * Stand-in for the host platform's data type: only the type's name (the bill number or the entry
 * key) is kept.
 */
public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

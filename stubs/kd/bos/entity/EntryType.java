package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectType;

/**
 * Stand-in for the host platform's entry type: rows under a bill head, named by the entry key.
 */
public class EntryType extends DynamicObjectType {

    public EntryType(String name) {
        super(name);
    }
}

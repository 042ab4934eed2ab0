package kd.bos.entity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectType;

/**
 * Stand-in for the host platform's bill type: its number and the fields that sit on the bill head.
 */
public class MainEntityType extends DynamicObjectType {

    private final Set<String> headFields;

    public MainEntityType(String name, String... headFields) {
        super(name);
        this.headFields = new HashSet<>(Arrays.asList(headFields));
    }

    public boolean isHeadField(String field) {
        return headFields.contains(field);
    }
}

package kd.bos.entity;

/**
 * Stand-in for the host platform's sub-entry type: rows under an entry row.
 */
public class SubEntryType extends EntryType {

    public SubEntryType(String name) {
        super(name);
    }
}

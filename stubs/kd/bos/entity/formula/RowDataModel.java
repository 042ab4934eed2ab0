package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/**
 * Stand-in for the host platform's row model: reads a field of the current row, else of the rows
 * above it, and follows a dotted path such as settlecurrency.amtprecision into the referenced
 * object.
 */
public class RowDataModel {

    private DynamicObject rowContext;

    /**
     * The stand-in reads the rows themselves, so the entry name and the bill type are not kept.
     */
    public RowDataModel(String entryName, MainEntityType mainType) {
    }

    public void setRowContext(DynamicObject rowContext) {
        this.rowContext = rowContext;
    }

    public Object getValue(String field) {
        String[] path = field.split("\\.");
        Object value = null;
        for (Object row = rowContext; value == null && row instanceof DynamicObject;
                row = ((DynamicObject) row).getParent()) {
            value = ((DynamicObject) row).get(path[0]);
        }
        for (int i = 1; i < path.length; i++) {
            if (!(value instanceof DynamicObject)) {
                return null;
            }
            value = ((DynamicObject) value).get(path[i]);
        }
        return value;
    }
}

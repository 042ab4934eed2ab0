package kd.mpscmm.msbd.algorithm.model.bill.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.formula.RowDataModel;
import kd.mpscmm.msbd.algorithm.model.bill.CalBillModelConfig;
import kd.mpscmm.msbd.algorithm.model.bill.FieldInfo;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalBillModel;

/**
 * Wraps one entry row so calculation expressions can read fields by model key. Keys mapped in
 * config are read from the row or its bill head; other keys fall back to a RowDataModel.
 */
public class MappingBillEntryModel implements ICalBillModel {
    private String billEntity;
    private DynamicObject obj;
    private RowDataModel rowDataModel;
    private CalBillModelConfig config;

    /**
     * Primary key of the wrapped row, read from its "id" property.
     */
    public Long getPkId() {
        return obj.getLong("id");
    }

    public MappingBillEntryModel(CalBillModelConfig config, String billEntity, DynamicObject obj) {
        this.billEntity = billEntity;
        this.obj = obj;
        this.config = config;
    }

    @Override
    public String getBillEntity() {
        return billEntity;
    }

    @Override
    public Object getValue(String field) {
        FieldInfo mappingField = config.getFieldInfoByModelKey(field);
        if (mappingField == null) {
            // The RowDataModel is built on the first unmapped key, bound to obj once, and reused
            // on later calls.
            if(rowDataModel == null) {
                // A sub-entry row sits two parents below the head (sub-entry, entry, head), and a
                // plain entry row sits one below. The cast fails if that parent is not a main
                // entity.
                if (obj.getDataEntityType() instanceof SubEntryType) {
                    // 第三层分录
                    rowDataModel = new RowDataModel(obj.getDataEntityType().getName(), (MainEntityType) ((DynamicObject) ((DynamicObject) obj.getParent())
                        .getParent()).getDataEntityType());
                } else {
                    rowDataModel = new RowDataModel(obj.getDataEntityType().getName(), (MainEntityType) ((DynamicObject) obj.getParent()).getDataEntityType());
                }
                rowDataModel.setRowContext(obj);
            }
            return rowDataModel.getValue(field);
        }else if(mappingField.isHeadField()){
            // Head fields are read from the bill head, two parents above a sub-entry row.
            DynamicObject head = (DynamicObject) obj.getParent();
            if (obj.getDataEntityType() instanceof SubEntryType) {
                head = (DynamicObject) head.getParent();
            }
            return head.get(mappingField.getFieldKey());
        } else  {
            return obj.get(mappingField.getFieldKey());
        }
    }

    public DynamicObject getObj() {
        return obj;
    }
}

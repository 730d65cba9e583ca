package com.garnelio.phone.bean;

/**
 * Who a diverted call came through, from the engine's "diversion" event:
 * line, account, name, number, then the reason fields.
 */
public class TransferCallEntity {
    private String name;
    private String number;

    public static TransferCallEntity create(Object[] objArray) {
        TransferCallEntity entity = new TransferCallEntity();
        entity.name = objArray[2] == null ? null : String.valueOf(objArray[2]);
        entity.number = objArray[3] == null ? null : String.valueOf(objArray[3]);
        return entity;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}

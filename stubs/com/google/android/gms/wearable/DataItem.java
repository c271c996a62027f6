// Stand-in for Google Play services' com.google.android.gms.wearable.DataItem: the bytes a watch wrote.
package com.google.android.gms.wearable;

public class DataItem {

    private final byte[] data;

    public DataItem(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}

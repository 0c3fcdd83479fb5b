/*
 * Info record holding a MakeUpsData2 that starts as a fresh instance and can be replaced,
 * including by null.
 */
package com.elnenor.beauty.data;

public class MakeUpsInfo extends BaseInfo {


    private static final long serialVersionUID = 1977581847094911549L;
    public MakeUpsData2 data = new MakeUpsData2();

    public MakeUpsData2 getData() {
        return data;
    }

    public void setData(MakeUpsData2 data) {
        this.data = data;
    }
}

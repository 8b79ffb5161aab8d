package org.lanteno.lanteno.utilities;

public interface Callback {

    void getJSONData(String response);

    void getData(String data1, String data2);
}

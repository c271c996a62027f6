package net.talrolor.panic.button.beanclass;

/**
 * The "data" object of the get_crimes reply: success and the crimes found.
 */
public class MapData {
    private String success;
    private Data[] data;

    public String getSuccess() {
        return success;
    }

    public Data[] getData() {
        return data;
    }
}

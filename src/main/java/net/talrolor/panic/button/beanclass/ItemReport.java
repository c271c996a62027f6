package net.talrolor.panic.button.beanclass;

/**
 * The get_crimes reply: {"data": {...}, "message": "..."}, read by Gson.
 */
public class ItemReport {
    private MapData data;
    private String message;

    public MapData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}

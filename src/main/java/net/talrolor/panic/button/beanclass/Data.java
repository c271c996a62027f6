/*
 * Each field holds one key of a crime record and is filled only by deserializing, since no
 * constructor or setter assigns it. Each getter returns its field as is, or null when the reply
 * lacked that key. Coordinates, date and time are all strings, so callers parse them.
 */
package net.talrolor.panic.button.beanclass;

/**
 * One reported crime from the get_crimes reply. Field names follow the reply's keys.
 */
public class Data {
    private String crime_id;
    private String dbName;
    private String security_company_name;
    private String photo;
    private String lat;
    private String lng;
    private String actual;
    private String date;
    private String time;
    private String type;
    private String description;

    public String getCrime_id() {
        return crime_id;
    }

    public String getDbName() {
        return dbName;
    }

    public String getSecurity_company_name() {
        return security_company_name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getActual() {
        return actual;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}

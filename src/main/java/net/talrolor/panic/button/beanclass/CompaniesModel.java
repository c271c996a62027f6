/*
 * Holds the five values of one company, set once by the constructor; no getters are declared, so
 * nothing outside the class reads them.
 */
package net.talrolor.panic.button.beanclass;

/**
 * One security company from the companies list.
 */
public class CompaniesModel {
    private String companyName;
    private String isResponderPartner;
    private String image;
    private String country;
    private String securityNumber;

    public CompaniesModel(String companyName, String isResponderPartner, String image, String country, String securityNumber) {
        this.companyName = companyName;
        this.isResponderPartner = isResponderPartner;
        this.image = image;
        this.country = country;
        this.securityNumber = securityNumber;
    }
}

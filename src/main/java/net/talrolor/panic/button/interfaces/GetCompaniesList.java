/*
 * Callback that receives either a list of company models or a plain list of strings.
 */
package net.talrolor.panic.button.interfaces;

import java.util.ArrayList;

import net.talrolor.panic.button.beanclass.CompaniesModel;

public interface GetCompaniesList {
    void processCompaniesList(ArrayList<CompaniesModel> companiesModels);
    void processList(ArrayList<String> list);
}

package com.yc.wanjia.region;

/** A country row for the sorted country-code list: its index letter and spellings. */
public class CountrySortModel extends CountryModel {

    public String sortLetters;
    /**
     * Each row gets its own token object when it is created.
     */
    public CountrySortToken sortToken = new CountrySortToken();

    public CountrySortModel(String countryName, String countryNumber, String countrySortKey) {
        super(countryName, countryNumber, countrySortKey);
    }
}

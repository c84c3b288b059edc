/*
 * Holds a country's name, dialling number, sort key and photo. The constructor derives
 * simpleCountryNumber by removing hyphens and whitespace, so "+1 - 242" becomes "+1242". A null
 * number leaves it null.
 */
package com.yc.wanjia.region;

import android.graphics.drawable.Drawable;

public class CountryModel {

    public String countryName;
    public String countryNumber;
    public Drawable contactPhoto;
    public String simpleCountryNumber;
    public String countrySortKey;

    public CountryModel(String countryName, String countryNumber, String countrySortKey) {
        super();
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySortKey = countrySortKey;
        if (countryNumber != null)
            simpleCountryNumber = countryNumber.replaceAll("\\-|\\s", "");
    }
 
    


}

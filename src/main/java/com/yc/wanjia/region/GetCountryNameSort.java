package com.yc.wanjia.region;

/** Sorting helper for the country-code list; LoginActivity only creates it. */
public class GetCountryNameSort {
}

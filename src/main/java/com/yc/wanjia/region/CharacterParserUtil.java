package com.yc.wanjia.region;

/** Spelling parser for the country-code list; LoginActivity only creates it. */
public class CharacterParserUtil {
}

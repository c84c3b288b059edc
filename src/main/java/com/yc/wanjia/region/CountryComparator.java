/*
 * Orders country entries by sortLetters, putting "@" first, "#" last and all other letters in
 * String order.
 */
package com.yc.wanjia.region;

import java.util.Comparator;

public class CountryComparator implements Comparator<CountrySortModel>{
	@Override
	public int compare(CountrySortModel lhs, CountrySortModel rhs) {
		// Equal letters return 0 first, so two "#" entries tie.
		if(lhs.sortLetters.equals(rhs.sortLetters)){
			return 0;
		}else if(lhs.sortLetters.equals("@")
				|| rhs.sortLetters.equals("#")){
			return -1;
		}else if(lhs.sortLetters.equals("#")
				|| rhs.sortLetters.equals("@")){
			return 1;
		}else {
			return lhs.sortLetters.compareTo(rhs.sortLetters);
		}
	}

}

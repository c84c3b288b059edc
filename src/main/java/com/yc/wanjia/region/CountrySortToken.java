/*
 * Holds a short spelling, a full spelling and a name, each starting empty rather than null.
 */
package com.yc.wanjia.region;

public class CountrySortToken {
	/**
	 * 简拼
	 */
   public String simpleSpell;
   /**
    * 全拼
    */
   public String wholeSpell;
   
   
   /*sql sortkey*/
   public String chName;
   
   public CountrySortToken(){
	   simpleSpell = "";
	   wholeSpell = "";
	   chName="";
   }
   
}

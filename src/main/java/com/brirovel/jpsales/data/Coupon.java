/*
 * Holds one coupon entry; Gson fills these public fields by matching names in the downloaded JSON.
 */
package com.brirovel.jpsales.data;

public class Coupon {
    public String company_logo;
    public String company_name;
    public String short_desc;
    public String tags;
    public String category;
    public String download;
    public String valid_from;
    public String valid_to;
}

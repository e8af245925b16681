/*
 * Gson target for the rates JSON: a base code, a timestamp in seconds, and eight per-currency
 * rates.
 */
package com.brirovel.jpsales.data;

public class Rates {
    public String base;
    public long timestamp;
    public allrates rates;
    public class allrates{
        public double USD;
        public double HKD;
        public double KRW;
        public double CNY;
        public double GBP;
        public double EUR;
        public double JPY;
        public double TWD;
    }
}

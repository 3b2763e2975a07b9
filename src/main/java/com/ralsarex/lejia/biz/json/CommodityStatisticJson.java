/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.ralsarex.lejia.biz.json;

public class CommodityStatisticJson {
}

/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.calneno.cn.model;

public class PrescripionInfo
{
}

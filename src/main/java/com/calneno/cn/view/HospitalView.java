/*
 * Declares an empty class with no fields or methods.
 */
package com.calneno.cn.view;

public class HospitalView  {
}

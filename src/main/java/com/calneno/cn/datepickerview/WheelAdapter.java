package com.calneno.cn.datepickerview;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
    /**返回项目数量  */  
    public int getItemsCount();  
      
    /**返回指定的项目文本 */  
    public String getItem(int index);  
      
    /**返回最大文本长度 */  
    public int getMaximumLength();  
}

/*
 * Tracks how many copies of one page are left to print. remain starts at quantity, is lowered by
 * decrease or recomputed by setQuantityProgress, and isFinish reports when it reaches zero. equals
 * compares pageIndex and quantity, while hashCode uses only pageIndex, so equal tasks hash alike.
 */
package com.melbebex.www.jcprintersdk.printer;

import com.melbebex.www.jcprintersdk.log.PrintLog;

/**
 * <p>打印任务</p>
 */
public class PagePrintTask
{
    private final int pageIndex;
    public int quantity;
    public int remain;
    public Object pageData;
    public byte[] rfid = null;
    public int templateWidth;
    public int templateHeight;

    public PagePrintTask(int totalPageIndex, Object data, int totalQuantity)
    {
        this.pageIndex = totalPageIndex;
        this.pageData = data;
        this.quantity = totalQuantity;
        this.remain = totalQuantity;
    }

    /**
     * 模板打印成功一次，remain减一，最后结果大于等于0
     */
    public void decrease()
    {
        // Decrements first and then clamps, so a remain of 0 stays at 0.
        remain = Math.max(0, --remain);
    }

    /**
     * 根据已打印的份数更新剩余份数remain
     */
    public void setQuantityProgress(int progress)
    {
        // The result is not clamped. Progress above quantity makes remain negative, which isFinish
        // still treats as done, and getQuantityProgress then returns that progress.
        remain = quantity - progress;
       PrintLog.debug(PagePrintTask.class.getSimpleName(),"setQuantityProgress","remain:" + remain);
    }

    public boolean isFinish()
    {
        return remain <= 0;
    }

    /**
     * 获取模板已打印的份数
     */
    public int getQuantityProgress()
    {
        return quantity - remain;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    @Override
    public String toString()
    {
        return "pageIndex: " + pageIndex +
                ",quantity: " + quantity +
                ",remain: " + remain;
    }

    @Override
    public int hashCode()
    {
        return pageIndex;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof PagePrintTask))
        {
            return false;
        }
        PagePrintTask anotherTask = (PagePrintTask) obj;
        return this.pageIndex == anotherTask.pageIndex && this.quantity == anotherTask.quantity;
    }
}

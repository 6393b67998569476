/*
 * Supplies the H1 print task as a lazily created singleton that inherits all H10 printing
 * behaviour and overrides only the page-size step. That step caps the copy count against maxPacket
 * before sending the page dimensions.
 */
package com.melbebex.www.jcprintersdk.printer.h1;

import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.h10.H10V3PrintTask;

public class H1V3PrintTask extends H10V3PrintTask {
    protected static final String TAG = "H1V3PrintTask";

    /**
     * volatile makes the double-checked locking below publish a fully constructed instance.
     */
    private static volatile H1V3PrintTask h1V3PrintTask = null;

    public static H1V3PrintTask getInstance() {
        if (h1V3PrintTask == null) {
            synchronized (H1V3PrintTask.class) {
                if (h1V3PrintTask == null) {
                    h1V3PrintTask = new H1V3PrintTask();
                }
            }
        }
        return h1V3PrintTask;
    }

    @Override
    protected void sendPageSize(PagePrintTask task) {
        PageData pageData = (PageData) task.pageData;
        int quantity = task.quantity;
        //页面高度超过maxPacket时只发送1份
        int newQuantity = (pageData.pageHeight > maxPacket) ? 1 : quantity;
        // Holding DataSend.sendDataLock keeps this command from interleaving with other code that
        // sends under the same lock.
        synchronized (DataSend.sendDataLock) {
            int state = DataSend.sendPageSize(pageData.pageHeight,
                    pageData.pageWidth, newQuantity, 0, pageData.isDivide,
                    outputStream, inputStream, printCallback);
            // Any nonzero reply aborts the task with printer error 5642.
            if (state != 0)
                throw new JCPrinter.PrinterException(5642);
        }
    }
}

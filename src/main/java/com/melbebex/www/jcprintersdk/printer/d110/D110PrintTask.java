/*
 * Runs D110 print jobs on top of D11PrintTask: printPage sends one page's commands, then polls the
 * input stream for page numbers and turns each into a progress callback, while pause and cancelJob
 * stop the job from another thread. Both sides share printState, the printLock monitor and the
 * mCurrentPage and mPausePage counters, and the 10 ms waits on printLock are where pause or cancel
 * can take the lock. Every reply is scanned for abnormal responses 1 to 8 before a page number is
 * parsed.
 */
package com.melbebex.www.jcprintersdk.printer.d110;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrintTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 注释：D110打印任务
 */

public class D110PrintTask extends D11PrintTask
{

    private static final String TAG = "D110PrintTask";

    /**
     * Double-checked lazy singleton held in the inherited sSMTPrintTask field; if that field
     * already holds an instance, it is returned as is, whatever its concrete class.
     */
    public static D11PrintTask getInstance()
    {
        if (sSMTPrintTask == null)
        {
            synchronized (D110PrintTask.class)
            {
                if (sSMTPrintTask == null)
                {
                    sSMTPrintTask = new D110PrintTask();
                }
            }
        }
        return sSMTPrintTask;
    }

    @Override
    public void pause(InputStream is, OutputStream os)
    {
        PrintLog.debug(D110PrintTask.class.getSimpleName(),"pause", "begin");
        // In state 4, which printPage and the abnormal-response checks set, nothing is in flight,
        // so pause only moves to state 2 and reports success without talking to the printer.
        if (printState.get() == 4)
        {
            printState.set(2);
            HeartBeatConstant.getInstance().setBeat(true);
            printCallback.onPause(true);
        }
        else
        {
            // Recorded before the early return, so a repeated pause refreshes it too; the drain in
            // waitPrintQuantityResponseFinaly stops once mCurrentPage passes this value.
            mPausePage = mCurrentPage;
            if (printState.get() == 2) { return; }
            printState.set(2);

                synchronized (printLock)
                {
                    // Drains page numbers still arriving before cancelling, so progress up to the
                    // pause is reported; for example, paused at page 3, a reply of 4 is counted
                    // and reported, and the next poll sees 4 > 3 and stops.
                    waitLastProgressResponse();
                    if (!cancelPrint())
                    {
                        printCallback.onPause(false);
                    }
                    else
                    {
                        // Success needs both cancelPrint and sendEndJob to succeed, and only then
                        // is the heartbeat restarted.
                        if (sendEndJob())
                        {
                            printCallback.onPause(true);
                            HeartBeatConstant.getInstance().setBeat(true);
                        }
                        else
                        {
                            printCallback.onPause(false);
                        }
                    }
                }

        }
        PrintLog.debug(D110PrintTask.class.getSimpleName(),"pause", "end");
    }

    @Override
    public boolean cancelJob(OutputStream os, InputStream is, PrintCallback l)
    {
        PrintLog.debug(D11PrintTask.class.getSimpleName(),"cancelJob", "begin");
        try
        {

                // Setting state 3 and the DataSend cancel flag under printLock makes printPage's
                // progress loop, which requires state 1, end at its next check.
                synchronized (printLock)
                {
                    printState.set(3);
                    DataSend.sCancelJob = true;
                    boolean endPrintWaitPage;
                    try
                    {
                        // Any failure here, not only I/O, is rethrown as 5632; the reset to state
                        // 0 below is then skipped and the state stays 3.
                        endPrintWaitPage = endPrintWaitPage(os, is);
                    }
                    catch (Exception e)
                    {
                        PrintLog.debug("D110PrintTask","cancelJob", "取消任务结束和等待页码抛出异常Constant.ErrorCode.COMMUNICATION_EXCEPTION");
                        throw new JCPrinter.PrinterException(5632);
                    }
                    finally
                    {
                        printLock.notify();
                    }
                    printState.set(0);
                    mPausePage = 0;
                    mCurrentPage = 0;
                    return endPrintWaitPage;
                }
        }
        finally
        {
            // Runs even when the exception propagates: clears the ignored-error list printPage
            // set, drops the page task so the wait loops stop, restarts the heartbeat and zeroes
            // the page counters.
            DataProcess.setIgnoredErrors(new byte[] {});
            pagePrintTask = null;
            HeartBeatConstant.getInstance().setBeat(true);
            mPausePage = 0;
            mCurrentPage = 0;
            PrintLog.debug(D11PrintTask.class.getSimpleName(),"cancelJob", "end");
        }
    }




    /**
     * 暂停打印时，等待最后一页页码
     */
    private void waitLastProgressResponse()
    {
        PrintLog.debug(D110PrintTask.class.getSimpleName(),"waitLastProgressResponse", "begin");
        // A PrinterException from a timeout or an abnormal response ends the drain quietly, so
        // pause can still try to cancel the job.
        try
        {
            // Each positive page number decrements the task's remaining copies and fires a
            // progress callback; the first non-positive result, no new page or the pause page
            // already passed, ends the loop.
            while (pagePrintTask != null && !pagePrintTask.isFinish())
            {

                    synchronized (printLock)
                    {
                        if (waitPrintProgressFinaly(inputStream) > 0)
                        {
                            pagePrintTask.decrease();
                            PrintLog.debug(D110PrintTask.class.getSimpleName(),"waitLastProgressResponse", "onProgress:" + pagePrintTask.getQuantityProgress());
                            callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                            try
                            {
                                printLock.wait(10);
                            } catch (InterruptedException e)
                            {
                                Thread.currentThread().interrupt();
                            }
                            continue;
                        }
                        break;
                    }
            }
        } catch (JCPrinter.PrinterException ignored)
        {
        }
        PrintLog.debug(D110PrintTask.class.getSimpleName(),"waitLastProgressResponse", "end");
    }

    @Override
    protected int waitPrintProgressFinaly(InputStream is) {
        try {
            return waitPrintQuantityResponseFinaly(is, 0, 0);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    private int getPageNumber(InputStream is)
    {
        try
        {
            byte[] data = new byte[is.available()];
            DataSend.readData(is, data);
            // Checks abnormal responses 1 to 8 in order; the first match sets the global exit flag
            // and state 4 and throws i shifted left by 8, so a match at 3 throws 768.
            for (int i = 1; i <= 8; i++)
            {
                if (DataCheck.isContainData(data, DataGenerator.generateAbnormalResponse(i)))
                {

                    Constant.isExceptionExitPrint = true;

                    printState.set(4);
                    throw new JCPrinter.PrinterException(i << 8);
                }
            }
            return checkPrintQuantity(data);
        }
        catch (IOException e)
        {
            throw new JCPrinter.PrinterException(5632);
        }
    }


    @Override
    protected void printPage() {
        PrintLog.debug(D11PrintTask.class.getSimpleName(),"printPage", "begin");
        try {
            //关闭心跳
            HeartBeatConstant.getInstance().setBeat(false);
            //设置等待的异常状态
            DataProcess.setIgnoredErrors(new byte[]{10});
            // The start command is sent only from state 0, and the page commands below run only if
            // the state is 1 afterwards.
            if (printState.get() == 0)
            {
                sendPrintStart();
            }

            if (printState.get() == 1)
            {

                    synchronized (printLock)
                    {
                        // Commands go out as clear, page start, size, copy count from the task's
                        // remaining copies, bitmap data and end page; the progress wait then runs
                        // while still holding printLock.
                        sendPrintClear();
                        sendPageStart();
                        sendPageSize(pageData);
                        sendPrintTimes(pagePrintTask.remain);
                        sendPrintData(pageData);
                        sendEndPage();
                        waitProgressResponse();
                        // If pause or cancel changed the state during the wait, a short wait hands
                        // printLock to that thread, which may be blocked on it.
                        if (printState.get() == 2 || printState.get() == 3)
                        {
                            try
                            {
                                printLock.wait(10);
                            }
                            catch (Exception ignored)
                            {
                            }
                        }
                    }

            }
        }
        catch (JCPrinter.PrinterException e)
        {
            // Any printer error sets state 4, which ends the wait loops and makes later pause
            // calls skip the printer; the heartbeat stays off until pause or cancelJob turns it
            // on.
            printState.set(4);
            handleException(e);
        }
        finally
        {

                synchronized (printLock)
                {
                    printLock.notifyAll();
                }
            PrintLog.debug(D11PrintTask.class.getSimpleName(),"printPage", "end");
        }
    }





    @Override
    protected int waitPrintProgress(InputStream is)
    {
        try
        {
            waitPrintQuantityResponse(is, 0, 0);
            byte[] tagData = new byte[is.available()];
            DataSend.readData(is, tagData);
            for (int i = 1; i <= 8; i++)
            {
                if (DataCheck.isContainData(tagData, DataGenerator.generateAbnormalResponse(i)))
                {
                    Constant.isExceptionExitPrint = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(i << 8);
                }
            }
            return checkPrintQuantity(tagData);
        }
        catch (IOException e)
        {
            throw new JCPrinter.PrinterException(5632);
        }
    }


    private void waitProgressResponse() {
        PrintLog.debug(D11PrintTask.class.getSimpleName(),"waitProgressResponse", "begin");
        // Loops only while copies remain and the state is 1, so a pause, a cancel or an error ends
        // it at the next check.
        while (pagePrintTask != null && !pagePrintTask.isFinish() && printState.get() == 1) {

                synchronized (printLock)
                {
                    int printPage = waitPrintProgress(inputStream);
                    if (printPage > 0)
                    {
                        mCurrentPage = printPage;
                        PrintLog.debug(D110PrintTask.class.getSimpleName(),"waitProgressResponse", "收到页码后，剩余张数：" + pagePrintTask.remain);
                        pagePrintTask.decrease();
                        PrintLog.debug(D11PrintTask.class.getSimpleName(),"waitProgressResponse", "onProgress:" + pagePrintTask.getQuantityProgress());
                        callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                    }
                    try
                    {
                        // Waiting on printLock instead of sleeping releases the monitor for 10 ms,
                        // the window in which pause or cancelJob can take it and change the state.
                        printLock.wait(10);
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                    }

                }

        }

        PrintLog.debug(D11PrintTask.class.getSimpleName(),"waitProgressResponse", "剩余张数：" + (pagePrintTask != null ? pagePrintTask.remain : "null") + "  当前份数:" + quantity + " 当前页数:" + pageIndex);

        PrintLog.debug(D11PrintTask.class.getSimpleName(),"waitProgressResponse", "end");
    }



    private void waitPrintQuantityResponse(InputStream is, int time, int size) throws IOException
    {
        while (size == 0 )
        {
            int status = printState.get();
            // In state 4 it returns with no data, and in state 2 it returns only if nothing has
            // arrived yet; the caller then reads an empty buffer.
            if (status == 4) { return; }
            size = is.available();
            if (size == 0)
            {
                if (status == 2) { return; }
            }
            // time grows before the check, so the 5644 throw comes on the 1001st pass, after about
            // 1000 sleeps of 10 ms, roughly 10 seconds; an interrupt only cuts one sleep short.
            time++;
            try
            {
                if (time > 1000) { throw new JCPrinter.PrinterException(5644); }
                Thread.sleep(10L);
            }
            catch (InterruptedException ignored) {
            }
        }
    }

    private int waitPrintQuantityResponseFinaly(InputStream is, int time, int size) throws IOException
    {
        PrintLog.debug(D110PrintTask.class.getSimpleName(),"waitPrintQuantityResponse", "begin");
        while (size == 0 && printState.get() != 4)
        {
            PrintLog.debug(D110PrintTask.class.getSimpleName(),"waitPrintQuantityResponse", "currentPage:" + mCurrentPage + "  pausePage:" + mPausePage);
            // Once a page number beyond the page at pause has been seen, returns -1 so the drain
            // stops; with mCurrentPage at 0 this never fires. Polls run every 100 ms, and 5644 is
            // thrown after 100 of them.
            if (mCurrentPage > 0 && mCurrentPage > mPausePage) return -1;
            size = is.available();
            time++;
            try
            {
                if (time > 100) { throw new JCPrinter.PrinterException(5644); }
                Thread.sleep(100);
                int printQuantity = getPageNumber(is);
                if (printQuantity < 0)
                {
                    size = 0;
                    continue;
                }
                // Stored so the check at the top ends the drain on the next call; a result of 0 is
                // returned too and stops the drain because it is not positive.
                mCurrentPage = printQuantity;
                PrintLog.debug(D110PrintTask.class.getSimpleName(),"waitPrintQuantityResponse", "end");
                return printQuantity;
            }
            catch (InterruptedException e)
            {
                throw new JCPrinter.PrinterException(5632);
            }
        }
        PrintLog.debug(D110PrintTask.class.getSimpleName(),"waitPrintQuantityResponse", "end");
        return -1;
    }
}

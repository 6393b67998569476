/*
 * Tests the reply handling of DataCheck and DataSend by feeding them frames shaped like a
 * printer's answers. The frame helper builds replies with a correct checksum, so a test can
 * corrupt or cut one on purpose. The Printer class turns a list of canned replies into a stream
 * pair in which each write makes the next reply readable.
 */
package com.melbebex.www.jcprintersdk.data

import com.android.jckdcs.testing.AppTestRunner
import com.melbebex.www.jcprintersdk.Constant
import com.melbebex.www.jcprintersdk.printer.JCPrinter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayDeque

/** The reply checks that the B3S print path rests on, fed the frames a printer answers with. */
@RunWith(AppTestRunner::class)
class FrameCheckTest {

    /** `55 55 CMD LEN DATA CHK AA AA`, CHK the XOR of CMD, LEN and the data. */
    private fun frame(cmd: Int, vararg data: Int): ByteArray {
        // Example: frame(0x10, 3) starts from 0x10 xor 1, the length, and folds in 3, giving CHK
        // 0x12.
        val chk = data.fold(cmd xor data.size) { a, b -> a xor b }
        // toByte keeps the low eight bits, so values above 0x7F such as 0xAA become negative
        // bytes.
        return (listOf(0x55, 0x55, cmd, data.size) + data.toList() + listOf(chk, 0xAA, 0xAA)).map { it.toByte() }.toByteArray()
    }

    /** A printer that answers each frame written to it with the next scripted reply. */
    private class Printer(vararg replies: ByteArray) {
        private val script = ArrayDeque(replies.toList())
        private var pending = ByteArrayInputStream(ByteArray(0))
        val output = object : OutputStream() {
            // Single bytes go through the array write, so each one also uses up a reply.
            override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)
            override fun write(b: ByteArray, off: Int, len: Int) {
                // The written bytes are ignored, and each write of any length only makes the next
                // reply readable. Once the script runs out, the input reads as empty.
                pending = ByteArrayInputStream(script.pollFirst() ?: ByteArray(0))
            }
        }
        val input = object : InputStream() {
            override fun available() = pending.available()
            override fun read() = pending.read()
            override fun read(b: ByteArray, off: Int, len: Int) = pending.read(b, off, len)
        }
    }

    private fun startPage(printer: Printer) = DataSend.printPageStartInstructionSend(printer.output, printer.input, 2, null)

    @Test
    fun parameterRepliesAreReadOnlyFromWholeFrames() {
        val density = Constant.GET_PARAMETER_COMMAND_WORD[0].toInt()
        assertEquals(3, DataCheck.checkPrinterInfo(0, frame(density, 3)))
        assertEquals(Constant.GET_NO_SUPPORT_INT, DataCheck.checkPrinterInfo(0, Constant.PRINTER_NOT_SUPPORTED))
        assertEquals(Constant.PRINTER_BUSY, DataCheck.checkPrinterInfo(0, Constant.PRINTER_IS_BUSY))
        // Index 5 is CHK here (55 55 CMD 1 3 CHK), so adding one breaks only the checksum.
        val badChecksum = frame(density, 3).also { it[5] = (it[5] + 1).toByte() }
        assertEquals(Constant.GET_FAIL_INT, DataCheck.checkPrinterInfo(0, badChecksum))
        // Six bytes keep everything up to CHK but drop the AA AA tail.
        assertEquals(Constant.GET_FAIL_INT, DataCheck.checkPrinterInfo(0, frame(density, 3).copyOf(6)))
        // The nine-byte frame cut to seven loses its tail, and no data is expected back.
        assertEquals(null, DataCheck.parseContainHeadData(frame(0x48, 1, 0).copyOf(7), byteArrayOf(0x55, 0x55, 0x48)))
    }

    @Test
    fun pageStartIsGrantedRetriedAfterARefusalAndFailsOnAnErrorFrame() {
        assertEquals(0, startPage(Printer(Constant.ALLOW_PAGE_PRINT)))
        // The refusal must lead to a second write, because only that write makes the grant
        // readable.
        assertEquals(0, startPage(Printer(Constant.REFUSE_PAGE_PRINT, Constant.ALLOW_PAGE_PRINT)))
        assertEquals(-3, startPage(Printer(Constant.PRINTER_NOT_SUPPORTED)))
        val corruptGrant = Constant.ALLOW_PAGE_PRINT.copyOf().also { it[5] = 0 }
        // Only a non-zero result is required here, not a particular code.
        assertNotEquals(0, startPage(Printer(corruptGrant, corruptGrant)))
        try {
            startPage(Printer(frame(0xDB, 2)))
            fail("an error frame ends the page")
        } catch (e: JCPrinter.PrinterException) {
            // The data byte 2 is expected in the high byte of the code: 2 shl 8 is 0x200.
            assertEquals(2 shl 8, e.errorCode)
        }
    }

    @Test
    fun aPageWidthAcknowledgementAlreadyWaitingCountsAsAccepted() {
        // The acknowledgement is in the stream before anything is written, and the written bytes
        // go to a throwaway buffer.
        val waiting = ByteArrayInputStream(Constant.RECEIVED_PAGE_WIDTH)
        assertEquals(0, DataSend.printPageWidthInstructionSend(384, ByteArrayOutputStream(), waiting, null))
    }

    @Test
    fun aResendRequestIsActedOnBeforeEveryRowHasArrived() {
        val lineCheck = frame(Constant.QUERY_PRINTER_CHECK_LINE_HEAD[2].toInt() and 0xff, 0, 100, 3) // 100 rows in, send again
        // With a null first argument nothing can be written back, yet 3 is expected even though
        // only half of the 200 rows are in.
        assertEquals(3, DataCheck.printCheckDataDataResend(null, ByteArrayInputStream(lineCheck), 200, false))
    }
}

/*
 * Stand-in for the Dothantech printer SDK (com.dothantech.printer), a vendor library that can't be
 * had. Only the members the printer SDK calls exist. No Dothantech printer is ever found: the
 * upgrade reports failure at once.
 */
package com.dothantech.printer;

/**
 * A Dothantech printer as its SDK sees it.
 */
public interface IDzPrinter {

    /**
     * @return false when the upgrade could not start
     */
    boolean upgrade(String filePath, IActionCallback callback);

    enum AddressType {
        SPP, BLE, WiFi, USB
    }

    /**
     * 打印机地址
     */
    class PrinterAddress {
        public final String macAddress;
        public final AddressType addressType;

        public PrinterAddress(String macAddress, AddressType addressType) {
            this.macAddress = macAddress;
            this.addressType = addressType;
        }
    }

    /**
     * 打印机信息
     */
    class PrinterInfo {
        public String deviceName = "";
        public String deviceAddress = "";
        public String deviceVersion = "";
        public String softwareVersion = "";
        public int deviceDPI = 0;
        /**
         * 打印宽度(mm)
         */
        public int deviceWidth = 0;
    }

    enum PrinterState {
        Disconnected, Connecting, Connected, Connected2, Printing, Working
    }

    enum PrintProgress {
        Connected, StartCopy, DataEnded, Success, Failed
    }

    enum PrintFailReason {
        IsRotating, VolTooLow, VolTooHigh, TphNotFound, TphTooHot, TphTooCold, TphOpened, CoverOpened,
        No_Paper, No_Ribbon, Unmatched_Ribbon, Usedup_Ribbon, Usedup_Ribbon2, Cancelled, Timeout, Other, IsPrinting
    }

    enum GeneralProgress {
        Success, Success2, Failed, Timeout, Progress
    }

    enum ProgressInfo {
        DeviceNotFound, DataSending
    }

    interface IActionCallback {
        void onProgress(GeneralProgress progress, Object data);
    }

    final class Factory {
        private static final IDzPrinter INSTANCE = new IDzPrinter() {
            @Override
            public boolean upgrade(String filePath, IActionCallback callback) {
                if (callback != null) {
                    callback.onProgress(GeneralProgress.Failed, null);
                }
                return false;
            }
        };

        private Factory() {
        }

        public static IDzPrinter getInstance() {
            return INSTANCE;
        }
    }
}

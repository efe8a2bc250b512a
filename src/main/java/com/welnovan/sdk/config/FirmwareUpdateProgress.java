package com.welnovan.sdk.config;

public enum FirmwareUpdateProgress {
    /**
     * called before connect Welnovan device<br>
     * <br><b>data</b><br>null<br>
     * <br><b>return</b><br>true - cancel update, false otherwise<br>
     */
    ConnectDevice,
    /**
     * called before prepare Welnovan device<br>
     * <br><b>data</b><br>firmware name<br>
     * <br><b>return</b><br>true - cancel update, false otherwise<br>
     */
    PrepareDevice,
    /**
     * called before download firmware image file<br>
     * <br><b>data</b><br>null<br>
     * <br><b>return</b><br>true - cancel update, false otherwise<br>
     */
    LoadImage,
    /**
     * called before identify firmware image file on Welnovan device<br>
     * <br><b>data</b><br>targetVersion [String]<br>
     * <br><b>return</b><br>true - cancel update, false otherwise<br>
     */
    IdentifyImage,
    /**
     * called before transfer firmware image file to Welnovan device<br>
     * <br><b>data</b><br>percent [int]<br>
     * <br><b>return</b><br>true - cancel update, false otherwise<br>
     */
    TransferImage,
    /**
     * called before activate transfered firmware image file on Welnovan device<br>
     * <br><b>data</b><br>null<br>
     * <br><b>return</b><br>true - cancel update, false otherwise<br>
     */
    ActivateImage
}

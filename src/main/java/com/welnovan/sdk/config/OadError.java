/*
 * Firmware-update error codes, with one enum per update stage and a general one, all implementing
 * the marker interface Error so that a single Error value, as held by OadException, can carry any
 * of them.
 */
package com.welnovan.sdk.config;

class OadError {
    /**
     * A marker with no methods, used only as a common type.
     */
    interface Error {}

    enum PrepareDevice implements Error {
        General
    }

    /**
     * The image-loading stage has three groups of errors, nested under LoadImage.
     */
    interface LoadImage {
    enum TargetVersion implements Error {
        CanNotDetermineTargetFirmware
        , UnsupportedVersionFormat
    }

    enum Verify implements Error {
        InvalidImageVersion
        , CanNotReadFile
        , CanNotParseFile
    }

    /**
     * Failures while getting, checking and saving the image file.
     */
    enum FirmwareStorage implements Error {
        CanNotRetrieveDownloadData
        , CanNotDownloadFile
        , CanNotVerifyFile
        , CanNotStoreFile
        , CanNotCreateDirectory
        , CanNotRenameFile
        , DownloadUrlIsExpired
        , FileDoesNotExist
        , FileUrlInvalid
    }
    }

    enum IdentifyImage implements Error {
        General
    }

    enum TransferImage implements Error {
        General
    }

    enum ActivateImage implements Error {
        General
    }

    enum General implements Error {
        Unknown
        , Unauthorized
    }
}

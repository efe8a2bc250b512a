package com.welnovan.sdk.config;

/**
 * Each update stage has its own enum of errors, so a code carries its stage by type alone.
 */
class OadError {
    interface Error {}

    enum PrepareDevice implements Error {
        General
    }

    /**
     * The dollar sign is part of the enum name and is used as it stands.
     */
    enum LoadImage$TargetVersion implements Error {
        CanNotDetermineTargetFirmware
        , UnsupportedVersionFormat
    }

    enum LoadImage$Verify implements Error {
        InvalidImageVersion
        , CanNotReadFile
        , CanNotParseFile
    }

    enum LoadImage$FirmwareStorage implements Error {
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

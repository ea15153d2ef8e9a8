package com.cyletra.eid.sdk.apdu;

import com.cyletra.eid.sdk.data.eiduai.UaiInfo;

import java.util.ArrayList;

/** The files of one eID file-system version, as CardSession reads them. */
abstract class FileSystem {
    /** Card information (0FFE, 24 bytes). */
    UaiInfo.FileInfo cardInfoFile;
    /** Container map: the mask of containers in use (0FFD, 2 bytes). */
    UaiInfo.FileInfo containerMapFile;
    /** Container records, 60 bytes each (0FFF). */
    UaiInfo.FileInfo containerFile;
    /** Number of container records (3001, 1 byte). */
    UaiInfo.FileInfo containerCountFile;
    /** Number of container records, -1 until read from containerCountFile. */
    int containerCount;
    // Each list is named after the ID of its first file
    ArrayList<UaiInfo.FileInfo> files1011;
    /**
     * Nothing here assigns these lists, so each is null until set elsewhere. containerCount
     * likewise starts at 0, not -1, until something sets it.
     */
    ArrayList<UaiInfo.FileInfo> files1012;
    ArrayList<UaiInfo.FileInfo> files1013;
    ArrayList<UaiInfo.FileInfo> files1211;
    ArrayList<UaiInfo.FileInfo> files1212;
    ArrayList<UaiInfo.FileInfo> files1213;
    ArrayList<UaiInfo.FileInfo> files1311;
    ArrayList<UaiInfo.FileInfo> files1312;
    ArrayList<UaiInfo.FileInfo> files1313;
    ArrayList<UaiInfo.FileInfo> files21D1;
    ArrayList<UaiInfo.FileInfo> files21D3;
}

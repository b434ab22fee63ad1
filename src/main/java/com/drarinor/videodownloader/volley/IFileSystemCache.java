/*
 * Receives the parser once the file-cache read has been tried.
 */
package com.drarinor.videodownloader.volley;

public interface IFileSystemCache {
    void onFileSystemCache(IParsable inParsable);
}
